package com.example.tjhd.my_activity.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.base.BaseActivity;
import com.example.tjhd.R;

/** One picture full screen (extra url: an address or a local path); a tap closes it. */
public class ShowImageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        ImageView image = findViewById(R.id.activity_show_image_image);
        image.setOnClickListener(v -> finish());
        Glide.with(this).load(getIntent().getStringExtra("url")).into(image);
    }
}
