/*
 * Ends the submission flow: the back icon and 返回 both close this screen, and 查看详情 opens the new
 * application's detail.
 */
package com.example.tjhd.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;

/**
 * Shown once an adjustment application has been submitted. The "id" extra is the new
 * application's id: 查看详情 opens its detail (MyEnterpriseActivity in detail mode), 返回 closes.
 */
public class ApplicationSuccessfulActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private Button mDetailsButton;
    private Button mBackButton;
    /**
     * Null if the extra is missing; it is passed on unchanged.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_successful);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_application_successful_finish);
        mDetailsButton = findViewById(R.id.activity_application_successful_details);
        mBackButton = findViewById(R.id.activity_application_successful_back);
    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra("id");
    }

    @Override
    public void initViewOper() {
        finishAct(mFinish);
        finishAct(mBackButton);
        mDetailsButton.setOnClickListener(v -> {
            Intent intent = new Intent(act, MyEnterpriseActivity.class);
            // Type "2" with the id opens MyEnterpriseActivity as a detail; ApplyRecordActivity
            // sends the same extras for a row.
            intent.putExtra("type", "2");
            intent.putExtra("id", id);
            startActivity(intent);
            // Finishing here means back from the detail skips this confirmation screen.
            finish();
        });
    }
}
