/*
 * Shows the details of one construction method, passed in as a JSON string in the "json" intent
 * extra. The name becomes the title, the check text becomes the standard, and the attached images
 * fill a grid. onCreate runs initView before initData, so the views are found before data is
 * written into them. The "image" field is itself parsed as a JSON array of objects with url and
 * name. These are kept as two parallel lists for the grid adapter.
 */
package com.example.tjhd.project_details.navigation.construction_method;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.image.NoScrollGridView;
import com.example.tjhd.R;
import com.example.tjhd.progress_fill.adapter.Image_File_GridAdapter;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConstructionMethodDetailsActivity extends BaseActivity implements BaseInterface {
    private TextView mTvTitle, mTvStandard;
    private NoScrollGridView mNoScrollGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_construction_method_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        final ImageView iv = findViewById(R.id.activity_construction_method_details_finish);
        finishAct(iv);
        mTvTitle = findViewById(R.id.activity_construction_method_details_title);
        mTvStandard = findViewById(R.id.activity_construction_method_details_standard);
        mNoScrollGridView = findViewById(R.id.activity_construction_method_details_grid);
    }

    @Override
    public void initData() {
        final String jsonStr = getIntent().getStringExtra("json");
        JSONObject json = null;
        // A parse error is ignored, so json stays null and name, check and image are then all read
        // through Utils_Json from that null object.
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException ignored) {
        }
        final String name = Utils_Json.getStrVal(json, "name");
        final String check = Utils_Json.getStrVal(json, "check");
        final String image = Utils_Json.getStrVal(json, "image");
        mTvTitle.setText(name);
        mTvStandard.setText(check);

        final ArrayList<String> urls = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        // If image does not parse as an array, both lists stay empty. A bad entry stops the loop,
        // but the entries read before it are kept.
        try {
            final JSONArray images = new JSONArray(image);
            for (int i = 0; i < images.length(); i++) {
                final JSONObject object = images.getJSONObject(i);
                final String url = Utils_Json.getStrVal(object, "url");
                final String imageName = Utils_Json.getStrVal(object, "name");
                // url and name are added as a pair, so index i in both lists always refers to the
                // same image.
                urls.add(url);
                names.add(imageName);
            }
        } catch (JSONException err) {

        }

        // With no images the grid is hidden rather than shown empty, which also covers the case
        // where parsing failed.
        if (urls.isEmpty()) {
            mNoScrollGridView.setVisibility(View.GONE);
        } else {
            mNoScrollGridView.setVisibility(View.VISIBLE);
            // A transparent selector removes the tap highlight from the grid cells.
            mNoScrollGridView.setSelector(new ColorDrawable(0));
            mNoScrollGridView.setAdapter(new Image_File_GridAdapter(act,urls,names,act));
        }
    }

    @Override
    public void initViewOper() {

    }
}
