/*
 * Confirmation screen shown after a report is accepted; only its button closes it.
 */
package com.example.tjhd.fragment.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.base.BaseActivity;
import com.example.tjhd.R;

public class reportSucceedActivity extends BaseActivity  {

    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_succeed);
        mButton = findViewById(R.id.activity_report_succeed_button);
        mButton.setOnClickListener(view -> finish());
    }

    /**
     * Empty override makes the system back key do nothing here.
     */
    @Override
    public void onBackPressed() {
    }
}
