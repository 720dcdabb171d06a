package com.example.tjhd.fragment.interf;

/**
 * How a main-page tab reports a count to the main page: the tab's title and its number (the
 * to-do tab sends "待办" with its open items, which the main page shows as the badge).
 */
public interface IFragmentCallback {
    void sendMsgToActivity(String title, int number);
}
