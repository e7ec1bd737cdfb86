/*
 * Holds the signed-in user for the process and persists it as DES-encrypted hex JSON in the
 * user_pref preferences under userInfo. getUserInfo serves the in-memory copy first, and reads and
 * decrypts the preference only when nothing is cached. saveUserInfo updates the cache and writes
 * the encrypted form, and clearUserInfo drops both.
 */
package com.pritatix.jbz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.pritatix.jbz.task.model.UserInfo;
import com.pritatix.jbz.util.DesUtils;
import com.pritatix.jbz.util.JsonReflector;
import com.pritatix.jbz.util.SharedPrefsHelper;

public class UserInfoStore {
    private UserInfo userInfo;
    private static UserInfoStore instance;

    private UserInfoStore() {
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public synchronized static UserInfoStore getInstance() {
        if (null == instance) {
            instance = new UserInfoStore();
        }
        return instance;
    }

    public UserInfo getUserInfo(Context context) {
        try {
            if(userInfo!=null){
              return userInfo;
            }
            String userInfoJson = (String) SharedPrefsHelper.getPref(context, "user_pref", "userInfo", "");
            if (!TextUtils.isEmpty(userInfoJson)) {
                // Must use the same key string as saveUserInfo. Only JsonSyntaxException is caught
                // here, so other errors from reading or decrypting reach the caller.
                userInfoJson = DesUtils.decryptFromHex(userInfoJson, "YOUR_DES_KEY");
                if(!TextUtils.isEmpty( userInfoJson)){
                    userInfo =  new Gson().fromJson(userInfoJson, UserInfo.class);
                    return userInfo;
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveUserInfo(Context context, UserInfo user) {


        try {
            // The cache is set before encryption. getUserInfo therefore returns the new user even
            // when the preference write is skipped because encryption produced an empty string.
            userInfo= user;
            String userInfoJson =JsonReflector.toJsonString(user);
            String encryptedUserInfo = DesUtils.encryptToHex(userInfoJson,"YOUR_DES_KEY");
            if(!TextUtils.isEmpty( encryptedUserInfo)) {
                SharedPrefsHelper.putPref(context, "user_pref", "userInfo", encryptedUserInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    public void clearUserInfo(Context context){
        SharedPrefsHelper.removePref(context,"user_pref","userInfo");
        userInfo =null;
    }
}
