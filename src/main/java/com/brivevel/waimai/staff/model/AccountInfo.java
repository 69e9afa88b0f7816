/*
 * Keeps the logged-in User in Hawk storage under one key, reached through one lazily created
 * shared instance. Login status also depends on the static User.token.
 */
package com.brivevel.waimai.staff.model;

import com.orhanobut.hawk.Hawk;

public class AccountInfo {

    private static final String KEY_MINE = "account_msg";
    private static AccountInfo instance = null;

    //懒汉模式单例
    public static AccountInfo getInstance() {
        if (instance == null) {
            instance = new AccountInfo();
        }
        return instance;
    }

    public void saveAccount(User mine) {
        Hawk.put(KEY_MINE, mine);
    }

    public User loadAccount() {
        return Hawk.get(KEY_MINE);
    }

    public void clearAccount() {
        android.util.Log.e("++++clear++++", "+++++++");
        Hawk.delete(KEY_MINE);
    }

    /**
     * True only when a User is stored and the static token has been set in this process. Either
     * check alone is not enough.
     */
    public boolean isLogin() {
        return loadAccount() != null && User.token != null;
    }

}
