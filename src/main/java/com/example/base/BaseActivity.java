package com.example.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.statistics.StatisticsBase;

import android.content.Intent;

/**
 * The screens' base: `act` is the screen itself, it joins ActivityCollectorTJ while open and
 * records its page visits through StatisticsBase.
 */
public class BaseActivity extends FragmentActivity {
    protected BaseActivity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        ActivityCollectorTJ.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsBase.onResume(getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsBase.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorTJ.removeActivity(this);
    }

    /** Opens another screen. */
    public void startAct(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** Makes the view a back button that closes this screen. */
    public void finishAct(View view) {
        view.setOnClickListener(v -> finish());
    }

    /** For screens that set themselves up in two steps (views and data, then behaviour); nothing by default. */
    protected void initDatas() {
    }

    protected void processLogic() {
    }

    /** The view's text, trimmed. */
    public String getTvText(TextView textView) {
        return textView.getText().toString().trim();
    }
}
