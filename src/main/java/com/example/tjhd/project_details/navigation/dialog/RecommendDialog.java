/*
 * A simple dialog without a title bar that shows a given title and message; its button only closes
 * it.
 */
package com.example.tjhd.project_details.navigation.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.example.tjhd.R;

/**
 * The smart recommendation the navigation calendar brings for a project (its notice): the title,
 * the message and a button that closes it.
 */
public class RecommendDialog extends Dialog {
    private final String title;
    private final String msg;
    private final String msg_content;//提示的id
    private final String project_id;

    public RecommendDialog(Activity act, String title, String msg, String msg_content, String project_id) {
        super(act);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.title = title;
        this.msg = msg;
        this.msg_content = msg_content;
        this.project_id = project_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_dialog);
        ((TextView) findViewById(R.id.recommend_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.recommend_dialog_content)).setText(msg);
        // The button does nothing but close the dialog.
        findViewById(R.id.recommend_dialog_button).setOnClickListener(v -> dismiss());
    }
}
