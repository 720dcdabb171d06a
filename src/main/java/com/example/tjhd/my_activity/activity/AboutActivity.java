/*
 * Shows the app's label, read from its application info, and its version name from
 * Util.getVerName, prefixed with 版本.
 */
package com.example.tjhd.my_activity.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.R;

/** 关于我们: the app's name and version. */
public class AboutActivity extends BaseActivity implements BaseInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_about_finish));
    }

    /**
     * The label comes from the package manager, so it matches the label the app is installed
     * under.
     */
    @Override
    public void initData() {
        ((TextView) findViewById(R.id.activity_about_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        ((TextView) findViewById(R.id.activity_about_version)).setText("版本 " + Util.getVerName(act));
    }

    /**
     * Nothing to wire beyond the back view set up in initView.
     */
    @Override
    public void initViewOper() {
    }
}
