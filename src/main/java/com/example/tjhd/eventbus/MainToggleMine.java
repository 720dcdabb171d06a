package com.example.tjhd.eventbus;

/** EventBus event: the main page switches to its "我的" (mine) tab, which refreshes itself. */
public class MainToggleMine {
}
