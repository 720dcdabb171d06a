package com.example.auth;

/** A project menu entry's right for the signed-in user: "RW", "R" or "BAN". */
public class GetMenuAuth {
    private final String auth;

    public GetMenuAuth(String auth) {
        this.auth = auth;
    }

    public String getAuth() {
        return auth;
    }
}
