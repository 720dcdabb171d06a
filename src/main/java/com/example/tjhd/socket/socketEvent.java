package com.example.tjhd.socket;

/** EventBus event: open (true) or close (false) the main page's message socket. */
public class socketEvent {
    private final boolean mBoolean;

    public socketEvent(boolean mBoolean) {
        this.mBoolean = mBoolean;
    }

    public boolean ismBoolean() {
        return mBoolean;
    }
}
