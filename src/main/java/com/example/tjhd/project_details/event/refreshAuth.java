package com.example.tjhd.project_details.event;

/** Posted on the EventBus when the user's menu rights may have changed; the "mine" tab reloads its points and menu. */
public class refreshAuth {
}
