/*
 * Shows the activity_main_message_list layout and runs the three BaseInterface setup steps in
 * order. initData and initViewOper are empty, and initView looks up one view without storing it.
 */
package com.example.tjhd.fragment.message;

import android.os.Bundle;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;

public class mainMessageListActivity extends BaseActivity implements BaseInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_message_list);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        findViewById(R.id.activity_main_message_list_fragment);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewOper() {

    }
}
