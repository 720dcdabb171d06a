// Stand-in for LFilePicker (com.leon:lfilepickerlibrary), which the registry does not serve: the same
// builder calls, but the picking is done by the system's document picker (see ui.LFilePickerActivity).
// The result is the usual one: RESULT_OK with the picked files' local paths under Constant.RESULT_INFO.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

public class LFilePicker {
    private Activity activity;
    private int requestCode;
    private boolean multiple;
    private String title = "";

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** The system picker chooses its own start folder; kept for the callers. */
    public LFilePicker withStartPath(String path) {
        return this;
    }

    /** The system picker chooses its own root; kept for the callers. */
    public LFilePicker withPathParent(String path) {
        return this;
    }

    public LFilePicker withMutilyMode(boolean multiple) {
        this.multiple = multiple;
        return this;
    }

    /** The chooser's title. */
    public LFilePicker withAddText(String text) {
        this.title = text;
        return this;
    }

    /** The system picker shows its own empty state; kept for the callers. */
    public LFilePicker withNotFoundBooks(String text) {
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, LFilePickerActivity.class)
                .putExtra(LFilePickerActivity.EXTRA_MULTIPLE, multiple)
                .putExtra(LFilePickerActivity.EXTRA_TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }
}
