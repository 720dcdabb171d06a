package com.example.tjhd.api;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/** Reads a response's body as text; an HTTP error's body when there is no success body. */
public class responseCode {
    public static String getBodyString(Response<ResponseBody> response) {
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        if (body == null) {
            return "";
        }
        try {
            return body.string();
        } catch (IOException e) {
            return "";
        }
    }
}
