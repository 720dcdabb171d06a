package com.example.tjhd.project_details.construction_process.progress.manual;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.tjhd.R;

/**
 * The details of a project's labour (extras: mproject_id, Type: 计划累计人工 or 实际累计人工), in its
 * plainest form: the page titled with the kind of labour, and no records.
 */
public class Manual_for_detailsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_for_details);
        ImageView finish = findViewById(R.id.activity_manual_for_details_finish);
        TextView title = findViewById(R.id.activity_manual_for_details_title);
        String type = getIntent().getStringExtra("Type");
        title.setText(type == null ? "" : type);
        finish.setOnClickListener(v -> finish());
    }
}
