/*
 * Lets the user pick which change items count toward a settlement and shows the summed
 * tax-inclusive price and schedule impact of the picks. Items arrive as a JSON array string in
 * "list", preselected ids as comma-separated "change_id", plus "type", which picks the price field
 * totalled, and "tag". When tag is "已生效" the screen is read-only: every item is totalled,
 * select-all and the confirm button are hidden, and back closes without asking. Otherwise items_id
 * holds the selected ids, compute recalculates after each change, and the button returns the
 * joined ids and total as the result.
 */
package com.example.tjhd.project_details.completion_settlement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.completion_settlement.adapter.NewCompletionSettlementChangeAdapter;
import com.example.utils.Utils_Json;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 新建完成结算 变更界面
 * */
public class NewCompletionSettlementChangeActivity extends BaseActivity implements BaseInterface {

    private ImageView mFinish;
    private TextView mTvTax;
    private TextView mTvDuration;
    private LinearLayout mLinearSelect;
    private TextView mImageSelectTv;
    private ImageView mImageSelect;
    private RecyclerView mRecycler;
    private NewCompletionSettlementChangeAdapter mAdapter;
    private Button mButton;

    //参数
    private ArrayList<JSONObject> items = new ArrayList<>();
    /**
     * Ids of the selected items; compute totals only items whose "id" is in this list unless the
     * screen is read-only.
     */
    private ArrayList<String> items_id = new ArrayList<>();

    private boolean isSelectAll = false;
    private String tag;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_completion_settlement_change);

        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_new_completion_settlement_change_finish);
        mTvTax = findViewById(R.id.activity_new_completion_settlement_change_tax);
        mTvDuration = findViewById(R.id.activity_new_completion_settlement_change_duration);
        mLinearSelect = findViewById(R.id.activity_new_completion_settlement_change_select);
        mImageSelectTv = findViewById(R.id.activity_new_completion_settlement_change_select_image_tv);
        mImageSelect = findViewById(R.id.activity_new_completion_settlement_change_select_image);
        mRecycler = findViewById(R.id.activity_new_completion_settlement_change_recycler);
        mButton = findViewById(R.id.activity_new_completion_settlement_change_button);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new NewCompletionSettlementChangeAdapter(act);
        // tag and type are still null at this point, because initData runs after initView; the
        // call in initData supplies their real values.
        mAdapter.upDataList(null,items_id,tag,type);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String list = intent.getStringExtra("list");
        String change_id = intent.getStringExtra("change_id");
        type = intent.getStringExtra("type");
        tag = intent.getStringExtra("tag");

        // Malformed JSON stops parsing, and items keeps the entries read before the error.
        try {
            JSONArray array = new JSONArray(list);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                items.add(jsonObject);
            }
        } catch (JSONException ignored) {
        }

        // change_id and tag must be present because isEmpty and equals are called on them; "a,b"
        // becomes the selection ["a", "b"].
        if (!change_id.isEmpty()){
            items_id = new ArrayList<>(Arrays.asList(change_id.split(",")));
        }

        mAdapter.upDataList(items,items_id,tag,type);
        //计算
        compute();
        if (tag.equals("已生效")){
            mImageSelectTv.setText("变更明细");
            mImageSelect.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
        }else {
            mImageSelectTv.setText("全选变更明细");
            mImageSelect.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViewOper() {
        //全选返回
        mButton.setOnClickListener(view -> {
            // Ids are joined back into the same comma-separated form that arrived in "change_id".
            String id="";
            if (!items_id.isEmpty()) {
                id = String.join(",", items_id);
            }
            // An empty selection always returns "0.00"; otherwise the shown total is returned with
            // its "元" suffix removed, e.g. "120.50元" returns "120.50".
            String tax = items_id.isEmpty()?"0.00":mTvTax.getText().toString().trim();
            if (tax.contains("元")){
                tax= tax.replace("元","");
            }
            Intent intent=new Intent();
            intent.putExtra("change_id",id);
            intent.putExtra("change_price",tax);
            // Back and the confirm dialog finish without setResult, so only this button hands a
            // selection back.
            setResult(RESULT_OK,intent);
            finish();
        });

        //计算 选择的
        mAdapter.setOnItemClickListener(str -> {
            // Any item click in the adapter triggers a recompute; the string passed to the
            // callback is not used.
            compute();

        });

        //全选
        mLinearSelect.setOnClickListener(view -> {
            if (tag.equals("已生效")){
                //不可执行操作
                return;
            }
            // Toggles select-all: turning it off clears the selection, turning it on replaces it
            // with every item's id in list order; compute then syncs the icon and totals and the
            // adapter is refreshed.
            if (isSelectAll) {
                isSelectAll = false;
                mImageSelect.setImageResource(R.drawable.adapter_navigation_item_gjlj_wks);
                items_id.clear();
            } else {
                isSelectAll = true;
                mImageSelect.setImageResource(R.drawable.adapter_navigation_item_gjlj_tq);
                items_id.clear();
                for (int i = 0; i < items.size(); i++) {
                    JSONObject jsonObject = items.get(i);
                    String net_id = Utils_Json.getStrVal(jsonObject,"id");
                    items_id.add(net_id);
                }
            }
            //计算
            compute();
            mAdapter.upDataList(items,items_id,tag,type);
        });

        //返回
        mFinish.setOnClickListener(view -> {
            // Read-only screens close at once; editable ones ask first, since leaving discards the
            // selection.
            if (tag.equals("已生效")){
                finish();
            }else {
                //提示框
                String text = "确认返回后将不会保存当前操作，是否继续？";
                HintDialogBase.showDialog(act,text,"确认返回","取消");
                HintDialogBase.setOnClickListener(str -> {
                    if (str.equals("确认返回")){
                        finish();
                    }
                });
            }
        });

    }

    private void compute(){
        // Select-all state comes from counts alone, e.g. 3 items and 3 ids shows it checked; with
        // no items and no ids it is also checked.
        if (items_id.size() == items.size()){
            isSelectAll = true;
            mImageSelect.setImageResource(R.drawable.adapter_navigation_item_gjlj_tq);
        }else {
            isSelectAll = false;
            mImageSelect.setImageResource(R.drawable.adapter_navigation_item_gjlj_wks);
        }

        //发包结算 取价格含税
        double price2_tax_total = 0;
        //竣工结算 取成本合计（含税）
        double price_tax_total = 0;
        //日期差（变更影响工期（天））
        double days_total = 0;


        for (int i = 0; i < items.size(); i++) {
            JSONObject jsonObject = items.get(i);
            String net_id = Utils_Json.getStrVal(jsonObject,"id");

            // Read-only screens total every item, while editable ones total only the selected
            // items.
            if (tag.equals("已生效")){
                String price2_tax = Utils_Json.getStrVal(jsonObject,"price2_tax");
                // Blank or "null" values are skipped; any other text goes to Double.parseDouble,
                // which throws on non-numeric input.
                if (!price2_tax.equals("null") && !price2_tax.isEmpty()) {
                    price2_tax_total = Util.add(price2_tax_total,Double.parseDouble(price2_tax));
                }

                String price_tax = Utils_Json.getStrVal(jsonObject,"price_tax");
                if (!price_tax.equals("null") && !price_tax.isEmpty()) {
                    price_tax_total = Util.add(price_tax_total,Double.parseDouble(price_tax));
                }

                String days = Utils_Json.getStrVal(jsonObject,"days");
                if (!days.equals("null") && !days.isEmpty()) {
                    days_total = Util.add(days_total,Double.parseDouble(days));
                }

            }else {
                if (items_id.contains(net_id)){

                    String price2_tax = Utils_Json.getStrVal(jsonObject,"price2_tax");
                    if (!price2_tax.equals("null") && !price2_tax.isEmpty()) {
                        price2_tax_total = Util.add(price2_tax_total,Double.parseDouble(price2_tax));
                    }

                    String price_tax = Utils_Json.getStrVal(jsonObject,"price_tax");
                    if (!price_tax.equals("null") && !price_tax.isEmpty()) {
                        price_tax_total = Util.add(price_tax_total,Double.parseDouble(price_tax));
                    }

                    String days = Utils_Json.getStrVal(jsonObject,"days");
                    if (!days.equals("null") && !days.isEmpty()) {
                        days_total = Util.add(days_total,Double.parseDouble(days));
                    }
                }


            }

        }

        //影响工期
        int days_total_int = (int)days_total;
        String duration = "";
        int color = R.color.cCCCCCC;
        // The int cast above truncates toward zero, and a negative total means delay: -3.5 days
        // becomes -3 and shows "延期3天", 0 shows "正常0天", 2 shows "提前2天".
        if (days_total_int < 0){
            duration = "延期" + Math.abs(days_total_int) + "天";
            color = R.color.cFFA200;
        }else if (days_total_int == 0){
            duration = "正常" + days_total_int + "天";
            color = R.color.c409dfe;
        }else if (days_total_int > 0){
            duration = "提前" + days_total_int + "天";
            color = R.color.c00C49D;
        }
        mTvDuration.setText(duration);
        mTvDuration.setTextColor(getResources().getColor(color));

        //税
        if (type.equals("FBJS")) {
            mTvTax.setText(Util.keepDecimal(price2_tax_total) + "元");
        }else if (type.equals("JGJS")) {
            mTvTax.setText(Util.keepDecimal(price_tax_total) + "元");
        }
    }
}
