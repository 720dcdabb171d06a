package com.example.tjhd.project_details.completion_acceptance;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.tjhd.R;

/**
 * A confirmed opening (extras code, type), in its plainest form: the confirmation's code under
 * the given type as title.
 */
public class ConfirmOpeningDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_opening_details);
        ImageView finish = findViewById(R.id.activity_confirm_opening_details_finish);
        TextView content = findViewById(R.id.activity_confirm_opening_details_content);
        finish.setOnClickListener(v -> finish());
        String title = getIntent().getStringExtra("type");
        if (title != null) ((TextView) findViewById(R.id.activity_confirm_opening_details_title)).setText(title);
        content.setText("单号：" + getIntent().getStringExtra("code"));
    }
}
