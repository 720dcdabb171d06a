/*
 * EventBus event carrying the redirect and type of an opened push notification, read through its
 * two getters.
 */
package com.example.push;

public class pushCallback {
    /**
     * 跳转
     */
    String redirect;
    /**
     * 类型
     */
    String type;


    public pushCallback(String redirect,String type) {
        this.redirect = redirect;
        this.type = type;
    }

    public String getRedirect() {
        return redirect;
    }

    public String getType() {
        return type;
    }
}
