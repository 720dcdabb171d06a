package com.example.tjhd.my_activity.activity;

import android.os.Bundle;

import com.example.base.BaseActivity;
import com.example.tjhd.R;
import com.example.tjhd.my_activity.fragment.project_file_fragment_one;

/**
 * Picks files of a project (extra project_id): the list is project_file_fragment_one, whose
 * static lists hold the checked files. 确定 turns their keys into addresses at the file host and
 * answers with result code 188 (the callers' code for "files picked"); leaving otherwise answers
 * RESULT_CANCELED.
 */
public class project_file_Activity extends BaseActivity {
    /** The result code of a confirmed pick. */
    public static final int RESULT_PICKED = 188;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_file);
        findViewById(R.id.activity_project_file_finish).setOnClickListener(v -> finish());
        findViewById(R.id.activity_project_file_button).setOnClickListener(v -> {
            project_file_fragment_one.toHostAddresses();
            setResult(RESULT_PICKED);
            finish();
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_project_file_container,
                            project_file_fragment_one.newInstance(getIntent().getStringExtra("project_id")))
                    .commit();
        }
    }
}
