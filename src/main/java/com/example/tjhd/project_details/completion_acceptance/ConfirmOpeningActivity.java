package com.example.tjhd.project_details.completion_acceptance;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.tjhd.R;

/**
 * A project's opening confirmation (extra global_id), in its plainest form: the screen naming
 * the project whose opening is to be confirmed.
 */
public class ConfirmOpeningActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_opening);
        ImageView finish = findViewById(R.id.activity_confirm_opening_finish);
        TextView content = findViewById(R.id.activity_confirm_opening_content);
        finish.setOnClickListener(v -> finish());
        content.setText("项目：" + getIntent().getStringExtra("global_id"));
    }
}
