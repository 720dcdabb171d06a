package com.example.tjhd.examination;

import android.os.Bundle;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;

/**
 * 考核页面: the assessment a point task leads to, named by the exam_name and content_name extras
 * (its callers also pass type, exam_id, form_id, content_id, myintegral and eid).
 */
public class AssessmentTitleActivity extends BaseActivity implements BaseInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_title);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_assessment_title_finish));
    }

    @Override
    public void initData() {
        String examName = getIntent().getStringExtra("exam_name");
        String contentName = getIntent().getStringExtra("content_name");
        ((TextView) findViewById(R.id.activity_assessment_title_title)).setText(examName == null || examName.isEmpty() ? "考核" : examName);
        ((TextView) findViewById(R.id.activity_assessment_title_content)).setText(contentName == null ? "" : contentName);
    }

    @Override
    public void initViewOper() {
    }
}
