package com.example.tjhd.fragment.mine;

/** Posted on the EventBus once the user's profile ("userInfo" preferences) was changed; the "mine" tab shows it again. */
public class MineInfoEvent {
}
