package com.example.tjhd.project_details.completion_acceptance;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.tjhd.R;

/**
 * Uploading the acceptance form of a passed completion acceptance (extras code, tag), in its
 * plainest form: the bill's code under the given tag as title.
 */
public class ReceiptSubmitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_submit);
        ImageView finish = findViewById(R.id.activity_receipt_submit_finish);
        TextView content = findViewById(R.id.activity_receipt_submit_content);
        finish.setOnClickListener(v -> finish());
        String title = getIntent().getStringExtra("tag");
        if (title != null) ((TextView) findViewById(R.id.activity_receipt_submit_title)).setText(title);
        content.setText("单号：" + getIntent().getStringExtra("code"));
    }
}
