package com.example.tjhd.project_details.completion_acceptance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.tjhd.R;

/**
 * A completion acceptance bill (extras: code, duty, type, global_id, showRight), in its plainest
 * form: the bill's code under the given type as title, and, when showRight is "true", the way on to
 * submitting the acceptance (AcceptanceSubmissionActivity with the code).
 */
public class AcceptanceRectificationDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acceptance_rectification_details);
        Intent intent = getIntent();
        String code = intent.getStringExtra("code");
        String type = intent.getStringExtra("type");
        ImageView finish = findViewById(R.id.activity_acceptance_rectification_details_finish);
        TextView title = findViewById(R.id.activity_acceptance_rectification_details_title);
        TextView content = findViewById(R.id.activity_acceptance_rectification_details_content);
        Button button = findViewById(R.id.activity_acceptance_rectification_details_button);
        finish.setOnClickListener(v -> finish());
        if (type != null) title.setText(type);
        content.setText("单号：" + code);
        button.setVisibility("true".equals(intent.getStringExtra("showRight")) ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            Intent submit = new Intent(act, AcceptanceSubmissionActivity.class);
            submit.putExtra("code", code);
            startActivity(submit);
            finish();
        });
    }
}
