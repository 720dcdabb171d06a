package com.example.tjhd.project_details.material_control;

import android.os.Bundle;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.project_details.material_control_new.MaterialNewDetailsActivity;

/**
 * A material's details in the older form (extras code, project_name, address, global_id, duty,
 * mType, show_button): the project it belongs to above the material's details.
 */
public class material_control_details_Activity extends BaseActivity implements BaseInterface {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_material_details_finish));
    }

    @Override
    public void initData() {
        String project = getIntent().getStringExtra("project_name");
        String address = getIntent().getStringExtra("address");
        ((TextView) findViewById(R.id.activity_material_details_project)).setText(
                (project == null ? "" : project) + (address == null || address.isEmpty() ? "" : "（" + address + "）"));
        MaterialNewDetailsActivity.postDetail(this, getIntent().getStringExtra("code"));
    }

    @Override
    public void initViewOper() {
    }
}
