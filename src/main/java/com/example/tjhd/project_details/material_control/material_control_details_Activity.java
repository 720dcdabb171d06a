/*
 * Shows the project line, then loads the material through MaterialNewDetailsActivity.postDetail,
 * which fills the views of the layout the two screens share. The listener passed in decides
 * whether the 下单 button appears, from the loaded status. Every return from the order screen calls
 * postDetail again, so the button follows the material's new status.
 */
package com.example.tjhd.project_details.material_control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.project_details.material_control.dailyRecord.materialPlaceOrderActivity;
import com.example.tjhd.project_details.material_control_new.MaterialNewDetailsActivity;
import com.example.utils.Utils_Json;

/**
 * A material's details in the older form (extras code, project_name, address, global_id,
 * project_id, duty, mType, show_button): the project it belongs to above the material's details.
 * With show_button, a material waiting on 下单 (status 待下单) shows the 下单 button, which opens
 * its order; the details are loaded again when the order page closes.
 */
public class material_control_details_Activity extends BaseActivity implements BaseInterface {
    private TextView mButton;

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
        mButton = findViewById(R.id.activity_material_details_button);
    }

    @Override
    public void initData() {
        String project = getIntent().getStringExtra("project_name");
        String address = getIntent().getStringExtra("address");
        ((TextView) findViewById(R.id.activity_material_details_project)).setText(
                (project == null ? "" : project) + (address == null || address.isEmpty() ? "" : "（" + address + "）"));
        postDetail();
    }

    private void postDetail() {
        // The flag is read again on each load, and the button shows only when the flag is set and
        // the status is 待下单.
        boolean show_button = getIntent().getBooleanExtra("show_button", false);
        MaterialNewDetailsActivity.postDetail(this, getIntent().getStringExtra("code"), data ->
                mButton.setVisibility(show_button && Utils_Json.getStrVal(data, "status").equals("待下单") ? View.VISIBLE : View.GONE));
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {
            Intent intent = new Intent(act, materialPlaceOrderActivity.class);
            // The three extras are passed on as received, nulls included. The order screen turns
            // missing values into "".
            intent.putExtra("code", getIntent().getStringExtra("code"));
            intent.putExtra("global_id", getIntent().getStringExtra("global_id"));
            intent.putExtra("project_id", getIntent().getStringExtra("project_id"));
            startActivityForResult(intent, 1);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The reload does not look at resultCode, so backing out of the order screen also
            // fetches the details again.
            postDetail();
        }
    }
}
