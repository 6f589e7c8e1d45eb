/*
 * Maps the integer passed to the login screen to the page it opens first, login for 0 and register
 * for 1; fromCode falls back to login for any other value.
 */
package com.baidu.androidstore.passport.ui;

/**
 * 描述：定义传入参数的值，用于启动哪个启动界面，如启动登录界面或注册界面
 * 
 */
public enum StartPage {
    START_LOGIN_PAGE(0), START_REGISTER_PAGE(1);

    private int code = 0;

    StartPage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static StartPage fromCode(int code) {
        switch (code) {
        case 0:
            return START_LOGIN_PAGE;
        case 1:
            return START_REGISTER_PAGE;
        }
        return START_LOGIN_PAGE;
    }
}
