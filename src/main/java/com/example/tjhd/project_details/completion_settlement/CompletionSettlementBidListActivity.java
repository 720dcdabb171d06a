/*
 * Shows a completion-settlement bid list built from the JSON in the launching intent. The user can
 * filter it by quota name and, for three-level data, by profession tab and by rows whose real
 * quantity differs from the planned one. Values typed into rows live in the static inputMap, keyed
 * by unique_code. The three-level parser overlays those values on the JSON, recomputing the
 * difference and the sum price. Three-level data is also flattened into the static saveArrayList,
 * and the confirm button refreshes it from inputMap before returning a difference count. Both
 * parsers end by calling calculate_price, which totals the visible sum prices and applies the tax.
 */
package com.example.tjhd.project_details.completion_settlement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.completion_settlement.adapter.CompletionSettlementBidListAdapter;
import com.example.tjhd.project_details.completion_settlement.data.SettlementUtil;
import com.example.tjhd.project_details.harvest_square.OnlineHarvestSquareActivity;
import com.example.tjhd.project_details.harvest_square.adapter.HarvestSquareTagAdapter;
import com.example.tjhd.project_details.harvest_square.tools.inputMapData;
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.utils.Utils_Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is rebuilt from itemsJSONArray on every filter change rather than patched in place,
 * so the JSON stays the single source and inputMap supplies the edits.
 */
public class CompletionSettlementBidListActivity extends BaseActivity implements BaseInterface {

    private ImageView mFinish;
    private RecyclerView mRecycler;
    private RecyclerView mRecyclerTop;
    private BaseEditText mEditSearch;
    private Button mButton;
    private LinearLayout mLinearYes;
    private ImageView mLinearYesImage;
    private CompletionSettlementBidListAdapter mAdapter;
    private HarvestSquareTagAdapter mAdapterTag;
    /**
     * One tag per profession, carrying the profession name and the number of its items that pass
     * the current filters.
     */
    private ArrayList<HarvestSquareTagAdapter.SquareTagData> mDatasTag = new ArrayList<>();
    private LinearLayout mLinearNoData;
    private TextView mBeforeTaxTv, mTaxTv, mAfterTaxTv;
    /**
     * Current search text. Empty means no name filter; otherwise a quota is kept only if its
     * quota_name contains this text.
     */
    private String keyword = "";
    /**
     * Static, so entries outlive this activity instance until cleared. The back-confirm path is
     * the only place in this class that clears it, and the adapter receives it in edit mode.
     */
    public static Map<String, inputMapData> inputMap = new HashMap<>();
    /**
     * Static list with one entry per quota of three-level data, rebuilt by saveAnalysisItems and
     * updated by the confirm button.
     */
    public static ArrayList<OnlineHarvestSquareActivity.saveData> saveArrayList = new ArrayList<>();
    private String data_version_ids = "";
    private String contract_id = "";
    private String id = "";
    private String tax = "";
    private String type = "";
    private String tree_level = "";//"2" 时清单为两级结构
    /**
     * Kept after parsing so the tab, difference and keyword handlers can rebuild the list from the
     * original JSON.
     */
    private JSONArray itemsJSONArray;
    private TextView mTitleTv;
    /**
     * When true, analysisItems keeps only quotas whose real quantity string differs from
     * plan_quantity. This flag is only toggled in three-level mode.
     */
    private boolean difference = false;
    /**
     * Groups currently shown by the adapter. calculate_price sums exactly these, so the totals
     * follow the active filters.
     */
    private ArrayList<CompletionSettlementBidListAdapter.Data> itemsData = new ArrayList<>();
    /**
     * Index of the selected profession tab. Only analysisItems reads it, and only that
     * profession's divisions become visible groups.
     */
    private int select_position = 0;
    int count_difference = 0;//差异总数量count_difference
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completion_settlement_bid_list);
        // Order matters: initData needs the views and the tag adapter from initView, and
        // initViewOper attaches listeners to the adapter that initData creates.
        initView();
        initData();
        initViewOper();
    }
    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_completion_settlement_bid_list_finish);
        mEditSearch = findViewById(R.id.activity_completion_settlement_bid_list_search);
        mLinearYes = findViewById(R.id.activity_completion_settlement_bid_list_yes_linear);
        mLinearYesImage = findViewById(R.id.activity_completion_settlement_bid_list_yes);
        mRecyclerTop = findViewById(R.id.activity_completion_settlement_bid_list_recycler_top);
        mRecycler = findViewById(R.id.activity_completion_settlement_bid_list_recycler);
        mButton = findViewById(R.id.activity_completion_settlement_bid_list_button);
        mLinearNoData = findViewById(R.id.activity_completion_settlement_bid_list_noData_linear);
        mBeforeTaxTv = findViewById(R.id.activity_completion_settlement_bid_list_before_tax);
        mTaxTv = findViewById(R.id.activity_completion_settlement_bid_list_tax);
        mAfterTaxTv = findViewById(R.id.activity_completion_settlement_bid_list_after_tax);
        mTitleTv = findViewById(R.id.activity_completion_settlement_bid_list_title);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerTop.setLayoutManager(linearLayoutManager);

        mAdapterTag = new HarvestSquareTagAdapter(false);
        // Starts with no tags until analysisItems fills mDatasTag.
        mAdapterTag.upDataList(null);
        mRecyclerTop.setAdapter(mAdapterTag);
    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        String items = intent.getStringExtra("quota_items");
        type = intent.getStringExtra("type");
        tree_level = intent.getStringExtra("tree_level");

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        // With type "详情" the adapter gets null instead of inputMap and the save button is hidden.
        // Every other type gets the shared inputMap and a visible button.
        if (type.equals("详情")) {
            mButton.setVisibility(View.GONE);
            mAdapter = new CompletionSettlementBidListAdapter(act, null);
        } else {
            mButton.setVisibility(View.VISIBLE);
            mAdapter = new CompletionSettlementBidListAdapter(act, inputMap);
        }
        // The list starts empty; the parse below fills it.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);

        JSONObject jsonObject = null;
        // If quota_items is not valid JSON, the exception is swallowed and jsonObject stays null
        // for the reads below.
        try {
            jsonObject = new JSONObject(items);
        } catch (JSONException e) {
        }
        data_version_ids = Utils_Json.getStrVal(jsonObject, "data_version_ids");
        tax = Utils_Json.getStrVal(jsonObject, "tax");
        itemsJSONArray = Utils_Json.getJSONArrayVal(jsonObject, "items");

        // Two-level data has no division layer. The difference toggle is hidden, the title
        // changes, and the tag row keeps its empty list.
        if (tree_level.equals("2")) {
            analysisItemsTwo(itemsJSONArray);
            mLinearYes.setVisibility(View.GONE);
            mTitleTv.setText("清单明细");
        } else {
            // Three-level mode opens on the first profession tab. analysisItems fills the screen,
            // and saveAnalysisItems separately fills saveArrayList from the same array.
            select_position = 0;
            analysisItems(itemsJSONArray);
            saveAnalysisItems(itemsJSONArray);
            mLinearYes.setVisibility(View.VISIBLE);
            mTitleTv.setText("中标清单");
        }

    }

    /**
     * Walks every profession, division and quota regardless of tab, keyword or difference filter,
     * and appends one saveData per quota. Because the list is cleared first, repeated calls do not
     * accumulate entries.
     */
    private void saveAnalysisItems(JSONArray itemsJSONArray) {
        saveArrayList.clear();
        for (int i = 0; i < itemsJSONArray.length(); i++) {//专业列表
            JSONObject objectT = null;
            try {
                objectT = itemsJSONArray.getJSONObject(i);
            } catch (JSONException ignored) {
            }
            JSONArray JSONArrayT = Utils_Json.getJSONArrayVal(objectT, "children");
            for (int m = 0; m < JSONArrayT.length(); m++) {//区划列表
                JSONObject objectF = null;
                try {
                    objectF = JSONArrayT.getJSONObject(m);
                } catch (JSONException ignored) {
                }
                JSONArray JSONArrayF = Utils_Json.getJSONArrayVal(objectF, "children");


                for (int f = 0; f < JSONArrayF.length(); f++) {//定额列表
                    JSONObject objectS = null;
                    try {
                        objectS = JSONArrayF.getJSONObject(f);
                    } catch (JSONException ignored) {
                    }
                    String unique_code = Utils_Json.getStrVal(objectS, "unique_code");
                    String real_quantity = Utils_Json.getStrVal(objectS, "real_quantity");
                    String remark = Utils_Json.getStrVal(objectS, "remark");

                    // A non-empty remark in inputMap replaces the JSON remark. A non-empty actual
                    // quantity replaces real_quantity and adds one to count_difference when it
                    // differs as text. Example: JSON "5" with entry "7" counts 1 and saves "7"; an
                    // entry of "5" saves "5" and counts nothing.
                    inputMapData inputMapData = inputMap.get(unique_code);
                    if (inputMapData != null) {
                        String remarkT = inputMapData.getRemark();
                        if (remarkT != null && !remarkT.isEmpty()) {
                            remark = remarkT;
                        }
                        String actual_quantity = inputMapData.getActual_quantity();
                        if (actual_quantity != null && !actual_quantity.isEmpty()) {
                            if (!actual_quantity.equals(real_quantity)) {
                                count_difference++;
                            }
                            real_quantity = actual_quantity;
                        }
                    }
                    OnlineHarvestSquareActivity.saveData saveDataT = new OnlineHarvestSquareActivity.saveData(unique_code, real_quantity, remark);
                    saveArrayList.add(saveDataT);
                }
            }
        }
    }


    /**
     * Rebuilds tags for every profession but item groups only for the profession at
     * select_position. Both lists are cleared first so repeated calls replace the previous state.
     */
    private void analysisItems(JSONArray itemsJSONArray) {
        mDatasTag.clear();
        itemsData.clear();
        for (int i = 0; i < itemsJSONArray.length(); i++) {//专业列表
            JSONObject objectT = null;
            try {
                objectT = itemsJSONArray.getJSONObject(i);
            } catch (JSONException ignored) {
            }
            String profession_name = Utils_Json.getStrVal(objectT, "profession_name");
            JSONArray JSONArrayT = Utils_Json.getJSONArrayVal(objectT, "children");
            // Running count of filtered quotas across all divisions of this profession, used as
            // the tag's number.
            int itemAll = 0;
            for (int m = 0; m < JSONArrayT.length(); m++) {//区划列表
                JSONObject objectF = null;
                try {
                    objectF = JSONArrayT.getJSONObject(m);
                } catch (JSONException ignored) {
                }
                String type_name = Utils_Json.getStrVal(objectF, "type_name");
                JSONArray JSONArrayF = Utils_Json.getJSONArrayVal(objectF, "children");
                ArrayList<CompletionSettlementBidListAdapter.itemData> itemsDataT = new ArrayList<>();

                for (int f = 0; f < JSONArrayF.length(); f++) {//定额列表
                    JSONObject objectS = null;
                    try {
                        objectS = JSONArrayF.getJSONObject(f);
                    } catch (JSONException ignored) {
                    }

                    String unique_code = Utils_Json.getStrVal(objectS, "unique_code");
                    String remark = Utils_Json.getStrVal(objectS, "remark");
                    String real_quantity = Utils_Json.getStrVal(objectS, "real_quantity");
                    String quota_name = Utils_Json.getStrVal(objectS, "quota_name");
                    String plan_quantity = Utils_Json.getStrVal(objectS, "plan_quantity");
                    String quota_unit = Utils_Json.getStrVal(objectS, "quota_unit");
                    String quantity_diff = Utils_Json.getStrVal(objectS, "quantity_diff");
                    String quota_price = Utils_Json.getStrVal(objectS, "quota_price");
                    String sum_price = Utils_Json.getStrVal(objectS, "sum_price");

                    // Applies the user's entries. A non-empty actual quantity becomes
                    // real_quantity, and quantity_diff and sum_price are recomputed from it.
                    // Example: actual 12, plan 10, price 3.5 gives diff 2 and sum 7.
                    inputMapData inputMapData = inputMap.get(unique_code);
                    if (inputMapData != null) {
                        String remarkT = inputMapData.getRemark();
                        if (remarkT != null && !remarkT.isEmpty()) {
                            remark = remarkT;
                        }
                        String actual_quantity = inputMapData.getActual_quantity();
                        if (actual_quantity != null && !actual_quantity.isEmpty()) {
                            real_quantity = actual_quantity;
                            quantity_diff = SettlementUtil.subtractStrings(actual_quantity, plan_quantity).toString();
                            sum_price = SettlementUtil.multiplyStrings(quantity_diff, quota_price).toString();
                        }
                    }

                    // Four filter cases: all rows; differing rows only; name matches only; or rows
                    // that both differ and match the name. Difference is a plain string comparison
                    // of real_quantity and plan_quantity after the overlay.
                    if (keyword.isEmpty()) {
                        if (difference) {
                            if (!real_quantity.equals(plan_quantity)) {
                                CompletionSettlementBidListAdapter.itemData itemData = new CompletionSettlementBidListAdapter.itemData(unique_code, quota_name,
                                        real_quantity, plan_quantity, quota_unit, remark, quantity_diff, quota_price, sum_price);
                                itemsDataT.add(itemData);
                            }
                        } else {
                            CompletionSettlementBidListAdapter.itemData itemData = new CompletionSettlementBidListAdapter.itemData(unique_code, quota_name,
                                    real_quantity, plan_quantity, quota_unit, remark, quantity_diff, quota_price, sum_price);
                            itemsDataT.add(itemData);
                        }
                    } else {
                        if (difference) {
                            if (!real_quantity.equals(plan_quantity)) {
                                if (quota_name.contains(keyword)) {
                                    CompletionSettlementBidListAdapter.itemData itemData = new CompletionSettlementBidListAdapter.itemData(unique_code, quota_name,
                                            real_quantity, plan_quantity, quota_unit, remark, quantity_diff, quota_price, sum_price);
                                    itemsDataT.add(itemData);
                                }
                            }
                        } else {
                            if (quota_name.contains(keyword)) {
                                CompletionSettlementBidListAdapter.itemData itemData = new CompletionSettlementBidListAdapter.itemData(unique_code, quota_name,
                                        real_quantity, plan_quantity, quota_unit, remark, quantity_diff, quota_price, sum_price);
                                itemsDataT.add(itemData);
                            }
                        }
                    }


                }
                // Counted for every division, selected or not, so unselected tags still show
                // filtered totals.
                itemAll += itemsDataT.size();
                if (select_position == i) {
                    // Divisions with no remaining quotas are dropped, so an empty selected
                    // profession leaves itemsData empty and shows the no-data view.
                    if (!itemsDataT.isEmpty()) {
                        CompletionSettlementBidListAdapter.Data data = new CompletionSettlementBidListAdapter.Data(
                                type_name, itemsDataT);
                        itemsData.add(data);
                    }
                }
            }
            HarvestSquareTagAdapter.SquareTagData squareTagData = new HarvestSquareTagAdapter.SquareTagData(
                    profession_name, "" + itemAll, false);
            mDatasTag.add(squareTagData);
        }
        // Only the tag at select_position is marked selected; each tag is built with false above.
        if (!mDatasTag.isEmpty()) {
            mDatasTag.get(select_position).setSelected(true);
        }
        mAdapterTag.upDataList(mDatasTag);
        mAdapter.upDataList(itemsData);
        mLinearNoData.setVisibility(itemsData.isEmpty() ? View.VISIBLE : View.GONE);
        calculate_price();
    }

    /**
     * Two-level variant in which each profession holds quotas directly and becomes one group. It
     * does not overlay inputMap, apply the difference filter or build tags, so rows and sums come
     * straight from the JSON.
     */
    private void analysisItemsTwo(JSONArray itemsJSONArray) {
        itemsData.clear();
        for (int i = 0; i < itemsJSONArray.length(); i++) {//专业列表
            JSONObject objectT = null;
            try {
                objectT = itemsJSONArray.getJSONObject(i);
            } catch (JSONException ignored) {
            }
            String profession_name = Utils_Json.getStrVal(objectT, "profession_name");
            JSONArray JSONArrayT = Utils_Json.getJSONArrayVal(objectT, "children");
            ArrayList<CompletionSettlementBidListAdapter.itemData> itemsDataT = new ArrayList<>();

            for (int f = 0; f < JSONArrayT.length(); f++) {//定额列表
                JSONObject objectS = null;
                try {
                    objectS = JSONArrayT.getJSONObject(f);
                } catch (JSONException ignored) {
                }
                String unique_code = Utils_Json.getStrVal(objectS, "unique_code");
                String remark = Utils_Json.getStrVal(objectS, "remark");
                String real_quantity = Utils_Json.getStrVal(objectS, "real_quantity");
                String quota_name = Utils_Json.getStrVal(objectS, "quota_name");
                String plan_quantity = Utils_Json.getStrVal(objectS, "plan_quantity");
                String quota_unit = Utils_Json.getStrVal(objectS, "quota_unit");
                String quantity_diff = Utils_Json.getStrVal(objectS, "quantity_diff");
                String quota_price = Utils_Json.getStrVal(objectS, "quota_price");
                String sum_price = Utils_Json.getStrVal(objectS, "sum_price");

                if (keyword.isEmpty()) {
                    CompletionSettlementBidListAdapter.itemData itemData = new CompletionSettlementBidListAdapter.itemData(unique_code, quota_name,
                            real_quantity, plan_quantity, quota_unit, remark, quantity_diff, quota_price, sum_price);
                    itemsDataT.add(itemData);
                } else {
                    // Same case-sensitive substring match on quota_name as in the three-level
                    // parser.
                    if (quota_name.contains(keyword)) {
                        CompletionSettlementBidListAdapter.itemData itemData = new CompletionSettlementBidListAdapter.itemData(unique_code, quota_name,
                                real_quantity, plan_quantity, quota_unit, remark, quantity_diff, quota_price, sum_price);
                        itemsDataT.add(itemData);
                    }
                }
            }
            // Professions with no matching quotas are left out of the list.
            if (!itemsDataT.isEmpty()) {
                CompletionSettlementBidListAdapter.Data data = new CompletionSettlementBidListAdapter.Data(
                        profession_name, itemsDataT);
                itemsData.add(data);
            }
        }
        mAdapter.upDataList(itemsData);
        mLinearNoData.setVisibility(itemsData.isEmpty() ? View.VISIBLE : View.GONE);
        calculate_price();
    }

    @Override
    public void initViewOper() {
        // Moves focus off the list and hides the keyboard before inputMap is read.
        mButton.setOnClickListener(view -> {
            mRecycler.clearFocus();
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getCurrentFocus();
            if (imm != null && v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            // Updates each saved row from inputMap. Unlike saveAnalysisItems, only null is skipped
            // here, so an empty remark or quantity string also overwrites the saved value.
            for (int i = 0; i < saveArrayList.size(); i++) {
                String unique_code = saveArrayList.get(i).getUnique_code();
                inputMapData inputMapData = inputMap.get(unique_code);
                if (inputMapData != null) {
                    String remark = inputMapData.getRemark();
                    if (remark != null) {
                        saveArrayList.get(i).setRemark(remark);
                    }
                    String actual_quantity = inputMapData.getActual_quantity();
                    if (actual_quantity != null) {
                        // A difference is counted against the row's currently saved real quantity;
                        // if the value is unchanged, nothing is added.
                        if (!actual_quantity.equals(saveArrayList.get(i).getReal_quantity())) {
                            count_difference++;
                        }
                        saveArrayList.get(i).setReal_quantity(actual_quantity);
                    }
                }
            }
            // The count is returned as a string extra under "count_difference" with RESULT_OK.
            // inputMap and saveArrayList stay populated in their static fields.
            Intent intent = new Intent();
            intent.putExtra("count_difference", "" + count_difference);
            setResult(RESULT_OK, intent);
            finish();
        });
        // Edits in the adapter trigger a recount of the displayed totals.
        mAdapter.setOnItemClickListener(new CompletionSettlementBidListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                calculate_price();
            }
        });
        // Switching tabs keeps the keyword and difference filters and rebuilds only the
        // three-level view.
        mAdapterTag.setOnItemClickListener(new HarvestSquareTagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String key, int select_position) {
                CompletionSettlementBidListActivity.this.select_position = select_position;
                analysisItems(itemsJSONArray);
            }
        });
        // Toggles the difference filter. The save button reappears only in edit mode with an empty
        // keyword, matching the rule in afterTextChanged: it is shown only when the full
        // unfiltered list is visible.
        mLinearYes.setOnClickListener(view -> {
            if (difference) {
                if (!type.equals("详情") && keyword.isEmpty()) {
                    mButton.setVisibility(View.VISIBLE);
                }
                difference = false;
                mLinearYesImage.setImageResource(R.drawable.activity_settlement_change_detail_no);
            } else {
                mButton.setVisibility(View.GONE);
                difference = true;
                mLinearYesImage.setImageResource(R.drawable.activity_settlement_change_detail_yes);
            }
            analysisItems(itemsJSONArray);
        });
        // A touch-down on the list removes focus from the search box. The super call returns the
        // default, so list items still receive their touches.
        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    Util.clearFocus(mEditSearch, act);
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });
        mEditSearch.setOnMyFocusChangeListenerr(() -> {});
        // Each text change stores the keyword, updates button visibility by the same rule as the
        // difference toggle, and rebuilds whichever parser tree_level selects.
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                if (keyword.isEmpty()) {
                    if (!type.equals("详情") && !difference) {
                        mButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    mButton.setVisibility(View.GONE);
                }
                if (tree_level.equals("2")) {
                    analysisItemsTwo(itemsJSONArray);
                } else {
                    analysisItems(itemsJSONArray);
                }
            }
        });
        // In "详情" mode back simply finishes. In edit mode a dialog asks first; choosing "确认返回"
        // clears inputMap so unsaved entries are discarded, while the other choice keeps the
        // screen open.
        mFinish.setOnClickListener(view -> {
            if (type.equals("详情")) {
                finish();
            } else {
                HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
                HintDialogBase.setOnClickListener(method -> {
                    if (method.equals("确认返回")) {
                        inputMap.clear();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Sums sum_price over the rows now in itemsData, so filtered-out rows are excluded from the
     * total. Example: rows with 7 and 3 give a before-tax total of 10, and calcAfterTax combines
     * that with the JSON tax rate.
     */
    private void calculate_price() {
        // Starts at "0", so an empty list shows a zero before-tax total.
        String beforeTax = "0";
        for (int i = 0; i < itemsData.size(); i++) {//专业列表
            ArrayList<CompletionSettlementBidListAdapter.itemData> items = itemsData.get(i).getItems();
            for (int m = 0; m < items.size(); m++) {
                String sum_price = items.get(m).getSum_price();
                beforeTax = SettlementUtil.addStrings(sum_price, beforeTax).toString();
            }
        }
        // Before-tax and the tax rate pass through Util.keepDecimal, while the after-tax string
        // below is shown as calcAfterTax returns it.
        mBeforeTaxTv.setText("税前总价：" + Util.keepDecimal(beforeTax) + "元");
        mTaxTv.setText("税率：" + Util.keepDecimal(tax) + "%");
        String afterTax = SettlementUtil.calcAfterTax(beforeTax, tax).toString();
        mAfterTaxTv.setText("税后总价：" + afterTax + "元");
    }
}
