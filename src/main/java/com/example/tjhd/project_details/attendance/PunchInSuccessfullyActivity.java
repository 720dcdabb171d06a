/*
 * Shows the confirmation after a successful clock-in and picks the image and the time format from
 * the "type" intent extra. One type uses DateUtils.GetCurrentTime with the seconds removed. The
 * other formats the device clock as hours and minutes. Any other value leaves the image and time
 * views at their layout defaults.
 */
package com.example.tjhd.project_details.attendance;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PunchInSuccessfullyActivity extends BaseActivity implements BaseInterface {
    private TextView mTvTime;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_in_successfully);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        //返回
        ImageView view = findViewById(R.id.activity_punch_in_successfully_finish);
        finishAct(view);

        mTvTime = (TextView) findViewById(R.id.activity_punch_in_successfully_time);
        mImageView = (ImageView) findViewById(R.id.activity_punch_in_successfully_image);
    }

    @Override
    public void initData() {
        //维修打卡/项目打卡
        String type = getIntent().getStringExtra("type");
        if (type.equals("\u7ef4\u4fee\u6253\u5361")) {
            mImageView.setBackgroundResource(R.drawable.activity_punch_in_successfully_image);
            String getCurrentTime = DateUtils.GetCurrentTime();
            mTvTime.setText("\u6253\u5361\u65f6\u95f4 " + DateUtils.DeleteSeconds(getCurrentTime));
        }
        //项目打卡
        else if (type.equals("\u9879\u76ee\u6253\u5361")) {
            mImageView.setBackgroundResource(R.drawable.activity_punch_in_successfully_bg);
            // The pattern gives 24-hour time in the default locale, so 2:05 pm shows as 14:05.
            String format = new SimpleDateFormat("HH:mm").format(new Date());
            mTvTime.setText("\u6253\u5361\u65f6\u95f4 " + format);
        }
    }

    @Override
    public void initViewOper() {

    }
}
