package com.example.tjhd.my_activity.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.base.BaseActivity;
import com.example.tjhd.R;
import com.example.tjhd.my_activity.fragment.project_file_fragment_one;
import com.example.tjhd.my_activity.fragment.project_file_fragment_two;

/**
 * Picks files of a project (extra project_id): the tabs 项目文件 (project_file_fragment_one) and
 * 项目资料 (project_file_fragment_two, the data folders); project_file_fragment_one's static lists
 * hold the checked files. 确定 turns their keys into addresses at the file host and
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
        TextView tabOne = findViewById(R.id.activity_project_file_tab_one);
        TextView tabTwo = findViewById(R.id.activity_project_file_tab_two);
        tabOne.setOnClickListener(v -> show(project_file_fragment_one.newInstance(getIntent().getStringExtra("project_id")), tabOne, tabTwo));
        tabTwo.setOnClickListener(v -> show(project_file_fragment_two.newInstance(getIntent().getStringExtra("project_id")), tabTwo, tabOne));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_project_file_container,
                            project_file_fragment_one.newInstance(getIntent().getStringExtra("project_id")))
                    .commit();
        }
    }

    /** Shows a tab's list (the checks stay in the static lists whichever list made them). */
    private void show(Fragment fragment, TextView tab, TextView other) {
        tab.setTextColor(getResources().getColor(R.color.c1C1C1E));
        other.setTextColor(getResources().getColor(R.color.c999999));
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_project_file_container, fragment).commit();
    }
}
