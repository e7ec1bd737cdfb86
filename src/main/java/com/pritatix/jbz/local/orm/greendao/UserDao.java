/*
 * Maps User objects to a SQLite table named USER through greenDAO's AbstractDao. The static
 * methods create or drop the table, and bindValues writes id, username and userpwd into statement
 * slots 1 to 3. readKey and readEntity rebuild the key or the whole object from cursor columns
 * starting at an offset, and updateKeyAfterInsert copies the row id SQLite assigned back onto the
 * object. Four things must stay in the same order: the column order in CREATE TABLE, the bind
 * indexes 1 to 3, the cursor offsets +0 to +2 and the Properties ordinals 0 to 2.
 */
package com.pritatix.jbz.local.orm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pritatix.jbz.local.orm.greendao.entity.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    /**
     * With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "USER", so calling it
     * again on an existing table does not raise an error.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERNAME\" TEXT," + // 1: username
                "\"USERPWD\" TEXT);"); // 2: userpwd
    }
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Bindings are cleared first because null fields are skipped, not bound. A skipped slot
        // then stays SQL NULL instead of holding the previous entity's value. For example, a User
        // with a null id leaves slot 1 empty, so the AUTOINCREMENT _id column gets a new value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String userpwd = entity.getUserpwd();
        if (userpwd != null) {
            stmt.bindString(3, userpwd);
        }
    }

    /**
     * Same binding as the SQLiteStatement overload, for greenDAO's own statement type; the two
     * must be kept in sync.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String userpwd = entity.getUserpwd();
        if (userpwd != null) {
            stmt.bindString(3, userpwd);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the _id column is SQL NULL, otherwise the long key at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // userpwd
        );
        return entity;
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // rowId is the id SQLite produced on insert; setting it on the entity lets later updates
        // and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Property descriptors hold the ordinal, Java type, field name, primary-key flag and column
     * name, used to build greenDAO queries against these columns.
     */
    public static class Properties{
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Userpwd = new Property(2, String.class, "userpwd", false, "USERPWD");
    }

}
