package com.example.tjhd.eventbus;

/** EventBus event: a sign-in finished while the main page is open, so it rebuilds its tabs for the new menu rights. */
public class Login_Eventbus {
}
