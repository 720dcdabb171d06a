package com.example.tjhd.socket;

import android.content.Context;

import com.example.utils.LogUtil;

/**
 * The main page's message socket to the backend. The socket service is not part of this build,
 * so opening and closing only keep the state (its messages are read by nothing in the app).
 */
public class Socket {
    private final Context context;
    private boolean open;

    public Socket(Context context) {
        this.context = context;
    }

    /** Opens the socket; reconnect asks to open it again after it drops. */
    public void init_Socket(boolean reconnect) {
        open = true;
        LogUtil.e("Socket", "open (reconnect=" + reconnect + ")");
    }

    public void closeConnect() {
        if (open) {
            LogUtil.e("Socket", "closed");
        }
        open = false;
    }
}
