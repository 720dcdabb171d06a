/*
 * Shows the photo list passed in the intent as a horizontal strip, opened at the tapped photo;
 * tapping any photo closes the screen. onCreate sets the layout before initDatas, which looks
 * views up by id and wires the adapter.
 */
package com.example.tjhd.project_details.material_tracking;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.tjhd.R;
import com.example.tjhd.project_details.material_tracking.adapter.OrderPhotoAdapter;

import java.util.ArrayList;

public class OrderPhotoActivity extends BaseActivity {
    RecyclerView recyPhotoDetails;
    private  int photoposition,total;
    private ArrayList<String> photolist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_details);
       initDatas();
        processLogic();
    }

    @Override
    protected void initDatas() {
        recyPhotoDetails = (RecyclerView) findViewById(R.id.recy_photo_details);
        Intent intent=getIntent();
        // position is the photo to open at and defaults to 0; photo is the list of entries handed
        // to OrderPhotoAdapter.
        photoposition = intent.getIntExtra("position",0);
        total = intent.getIntExtra("total",0);
       photolist=intent.getStringArrayListExtra("photo" );
        LinearLayoutManager manager = new LinearLayoutManager(OrderPhotoActivity.this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyPhotoDetails.setLayoutManager(manager);
        recyPhotoDetails.setHasFixedSize(true);
        recyPhotoDetails.setNestedScrollingEnabled(false);
        OrderPhotoAdapter orderPhotoAdapter = new OrderPhotoAdapter(this, photolist);
        recyPhotoDetails.setAdapter(orderPhotoAdapter);
        // Scrolling after setAdapter brings the requested photo into view first.
        manager.scrollToPosition(photoposition);
       // Any tap simply finishes the activity, returning to the screen that opened it.
       orderPhotoAdapter.setOnItemClickListener(new OrderPhotoAdapter.OnItemClickListener() {
           @Override
           public void onItemClick(int position) {
               finish();
           }
       });
    }

    @Override
    protected void processLogic() {

    }
}
