package com.example.tjhd.fragment.backlog;

import android.app.Activity;

import com.example.application.MyApplication;

/**
 * What a screen opened from the to-do list does after its operation succeeded
 * (MyApplication.isEnterpriseBacklog 1 or 2): the success is recorded so the to-do list reloads
 * when it shows again, and in mode 1 the screen goes back to the to-do list.
 */
public class BacklogJump {
    /** Set by a successful operation started from the to-do list; the list reloads on its return. */
    private static boolean operationSuccess;

    private final Activity act;

    public BacklogJump(Activity act) {
        this.act = act;
    }

    /** Mode 1: records the success, leaves the to-do mode and closes the screen, back to the list. */
    public void startOperationSuccess() {
        setOperationSuccess();
        MyApplication.isEnterpriseBacklog = 0;
        act.setResult(Activity.RESULT_OK);
        act.finish();
    }

    /** Mode 2: records the success; the screen itself goes on as usual. */
    public static void setOperationSuccess() {
        operationSuccess = true;
    }

    /** Whether an operation succeeded since the to-do list last asked; asking clears it. */
    public static boolean takeOperationSuccess() {
        boolean success = operationSuccess;
        operationSuccess = false;
        return success;
    }
}
