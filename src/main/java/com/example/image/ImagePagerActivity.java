/*
 * Shows a list of picture addresses in a ViewPager, one ImageView per page loaded by Glide. A
 * page-change listener keeps the "page/count" text in step. A missing list becomes empty, and the
 * start index is clamped into range before the first page is set.
 */
package com.example.image;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.example.base.BaseActivity;
import com.example.tjhd.R;

import java.util.ArrayList;

/**
 * Pictures full screen, one page each, swiped through: extras image_urls (addresses or local
 * paths) and image_index (the page to open at). Shows "page/count"; a tap on a picture closes it.
 */
public class ImagePagerActivity extends BaseActivity {
    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        urls = getIntent().getStringArrayListExtra("image_urls");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        TextView indicator = findViewById(R.id.activity_image_pager_indicator);
        ViewPager pager = findViewById(R.id.activity_image_pager_pager);
        // Pages are created and dropped as the pager needs them. Each ImageView is both the page's
        // view and the key returned to the pager, which is why isViewFromObject compares by
        // identity and destroyItem removes the object itself.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> finish());
                // Glide.with on the activity ties the load to the activity's lifecycle, so it
                // stops when the screen closes.
                Glide.with(ImagePagerActivity.this).load(urls.get(position)).into(image);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions count from 0, so position 2 of 5 shows "3/5".
                indicator.setText((position + 1) + "/" + urls.size());
            }
        });
        // Clamps the index into 0..size-1. With 5 pictures, 9 becomes 4 and -3 becomes 0; with
        // none, min gives -1 and max lifts it to 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra("image_index", 0), urls.size() - 1));
        pager.setCurrentItem(index, false);
        // The listener reacts only to later page changes, so the starting text is written here; an
        // empty list shows nothing.
        indicator.setText(urls.isEmpty() ? "" : (index + 1) + "/" + urls.size());
    }
}
