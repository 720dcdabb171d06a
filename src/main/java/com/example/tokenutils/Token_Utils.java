package com.example.tokenutils;

import android.content.Context;

import com.example.utils.Utils_Sp;

/** The tokens the app keeps for the signed-in user. */
public class Token_Utils {

    /** The sign-in token the backend gave out ("" when signed out). */
    public static String get_access_token(Context context) {
        return Utils_Sp.get_token(context);
    }

    /** The token the message broker (MQTT) takes as the user's password: the sign-in token. */
    public static String get_message_token(Context context) {
        return Utils_Sp.get_token(context);
    }
}
