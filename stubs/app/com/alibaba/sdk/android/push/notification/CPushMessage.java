package com.alibaba.sdk.android.push.notification;

/** Stand-in for Aliyun push's CPushMessage: a message (not a notification) sent through the push channel. */
public class CPushMessage {
}
