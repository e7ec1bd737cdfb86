package com.pritatix.jbz.session;

import android.content.Context;
import android.text.TextUtils;

import b.b.a.e;
import b.b.a.r;

import com.pritatix.jbz.task.model.UserInfo;
import com.pritatix.jbz.util.DesUtils;
import com.pritatix.jbz.util.JsonReflector;
import com.pritatix.jbz.util.KeyValueStore;

public class UserInfoStore {
    private UserInfo userInfo;
    private static UserInfoStore instance;

    private UserInfoStore() {
    }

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
            String userInfoJson = KeyValueStore.get(context, "user_pref", "userInfo");
            if (!TextUtils.isEmpty(userInfoJson)) {
                userInfoJson = DesUtils.decryptFromHex(userInfoJson, "YOUR_DES_KEY");
                if(!TextUtils.isEmpty( userInfoJson)){
                    userInfo =  new e().a(userInfoJson, UserInfo.class);
                    return userInfo;
                }
            }
        } catch (r e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveUserInfo(Context context, UserInfo user) {


        try {
            userInfo= user;
            String userInfoJson =JsonReflector.toJsonString(user);
            String loginKey = DesUtils.encryptToHex(userInfoJson,"YOUR_DES_KEY");
            if(!TextUtils.isEmpty( loginKey)) {
                KeyValueStore.put(context, "user_pref", "userInfo", loginKey);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    public void clearUserInfo(Context context){
        KeyValueStore.remove(context,"user_pref","userInfo");
        userInfo =null;
    }
}
