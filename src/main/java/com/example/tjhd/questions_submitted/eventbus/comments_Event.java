package com.example.tjhd.questions_submitted.eventbus;

/** Posted on the EventBus when a comment has been added, so the screens that list comments reload them. */
public class comments_Event {
    private final String daily_id;

    public comments_Event(String daily_id) {
        this.daily_id = daily_id;
    }

    public String getDaily_id() {
        return daily_id;
    }
}
