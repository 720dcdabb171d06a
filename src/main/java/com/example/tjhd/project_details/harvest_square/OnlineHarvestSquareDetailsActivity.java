/*
 * Shows the quota items of one record as professions in a horizontal tag strip, each with a count,
 * over a list of type groups for the selected profession. The items come from the JSON in the
 * "quota_items" extra, or from the GetItems request when that extra is empty. Both paths store the
 * array in itemsJSONArray and call analysisItems. A tag click, an edit to the search text or the
 * differences toggle each change one of keyword, difference or select_position, then run
 * analysisItems again over the stored array. No new request is made, and both lists are rebuilt
 * from scratch each time.
 */
package com.example.tjhd.project_details.harvest_square;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.harvest_square.adapter.HarvestSquareTagAdapter;
import com.example.tjhd.project_details.harvest_square.adapter.OnlineHarvestSquareAdapter;
import com.example.tjhd.project_details.harvest_square.adapter.OnlineHarvestSquareItemAdapter;
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收方成果 - 线上收方-明细
 */
public class OnlineHarvestSquareDetailsActivity extends BaseActivity implements BaseInterface {
    private HarvestSquareTagAdapter mAdapterTag;
    /**
     * One entry per top-level item, whatever the filters, each carrying the number of its items
     * that pass the current filters.
     */
    private ArrayList<HarvestSquareTagAdapter.SquareTagData> mDatasTag = new ArrayList<>();

    private OnlineHarvestSquareAdapter mAdapter;
    /**
     * Holds groups of the selected profession only; the other professions appear just as counts in
     * the tag strip.
     */
    private ArrayList<OnlineHarvestSquareAdapter.Data> itemsData = new ArrayList<>();

    private BaseEditText mEditSearch;
    /**
     * An empty keyword means no name filter; otherwise quota_name must contain it as a
     * case-sensitive substring.
     */
    private String keyword = "";

    private RecyclerView mRecyclerTop, mRecycler;

    private LinearLayout mLinearNoData,mLinearYes;

    private String id = "";
    /**
     * Kept so every filter change can rebuild the lists without a request; while it is null,
     * analysisItems returns at once.
     */
    private JSONArray itemsJSONArray;

    /**
     * When true, only items whose real_quantity text differs from their plan_quantity text are
     * kept; the comparison is on strings, so "1" and "1.0" count as different.
     */
    private boolean difference = false;
    private ImageView mLinearYesImage;

    /**
     * Index into the top-level items array, which is also the tag index; it is kept across every
     * rebuild.
     */
    private int select_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_harvest_square_details);
        // initView must run first, because initData can reach analysisItems, which uses the
        // adapters created there.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_online_harvest_square_details_finish));

        mEditSearch = findViewById(R.id.activity_online_harvest_square_details_search);
        mLinearYes = findViewById(R.id.activity_online_harvest_square_details_yes_linear);
        mLinearYesImage = findViewById(R.id.activity_online_harvest_square_details_yes);
        mRecyclerTop = findViewById(R.id.activity_online_harvest_square_details_recycler_top);
        mRecycler = findViewById(R.id.activity_online_harvest_square_details_recycler);
        mLinearNoData = findViewById(R.id.activity_online_harvest_square_details_noData_linear);

        LinearLayoutManager managerTop = new LinearLayoutManager(act);
        managerTop.setOrientation(LinearLayout.HORIZONTAL);
        mRecyclerTop.setLayoutManager(managerTop);
        mAdapterTag = new HarvestSquareTagAdapter(false);
        // Both adapters are attached before any data exists; analysisItems supplies the real lists
        // later.
        mAdapterTag.upDataList(null);
        mRecyclerTop.setAdapter(mAdapterTag);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new OnlineHarvestSquareAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // This id is only used by postGetItems when no items arrive with the intent.
        id = getIntent().getStringExtra("id");
        String items = getIntent().getStringExtra("quota_items");
        if (items.isEmpty()){
            postGetItems();
        }else{
            JSONObject jsonObject = null;
            try {
                // If parsing fails, jsonObject stays null and is passed to getJSONArrayVal as is.
                jsonObject = new JSONObject(items);
            } catch (JSONException e) {
            }
            itemsJSONArray = Utils_Json.getJSONArrayVal(jsonObject, "items");
            analysisItems(itemsJSONArray);
        }

    }

    /**
     * Shows a dialog and requests the items for id with "scene". Code 200 takes data.items, stores
     * it and builds the lists. Code 10101 clears stored preferences, closes all activities and
     * opens login. Other codes show the server message, and a network failure only closes the
     * dialog.
     */
    private void postGetItems() {
        Util.showdialog(act, "");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3Tj_Scene_GetItems("V3Tj.Scene.GetItems", id, "scene");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String code_str = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(code_str);
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(code_str).getJSONObject("data");
                    } catch (JSONException e) {
                    }
                    itemsJSONArray = Utils_Json.getJSONArrayVal(jsonObject, "items");
                    analysisItems(itemsJSONArray);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(code_str));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Walks three levels: profession, then type, then quota item. Each item is tested against the
     * current filters. A profession's count adds up the kept items of all its types, whether or
     * not it is selected. Only the selected profession's types that still have a kept item become
     * groups.
     */
    private void analysisItems(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        mDatasTag.clear();
        itemsData.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObj = null;
            try {
                itemObj = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
            }
            String profession_name = Utils_Json.getStrVal(itemObj, "profession_name");

            JSONArray jsonArray1 = Utils_Json.getJSONArrayVal(itemObj, "children");
            int quota_error = 0;
            for (int j = 0; j < jsonArray1.length(); j++) {
                JSONObject itemObj1 = null;
                try {
                    itemObj1 = jsonArray1.getJSONObject(j);
                } catch (JSONException e) {
                }
                String type_name = Utils_Json.getStrVal(itemObj1, "type_name");

                JSONArray jsonArray2 = Utils_Json.getJSONArrayVal(itemObj1, "children");
                ArrayList<OnlineHarvestSquareItemAdapter.itemData> itemData = new ArrayList<>();
                for (int k = 0; k < jsonArray2.length(); k++) {
                    JSONObject itemObj2 = null;
                    try {
                        itemObj2 = jsonArray2.getJSONObject(k);
                    } catch (JSONException e) {
                    }
                    String unique_code = Utils_Json.getStrVal(itemObj2, "unique_code");
                    String remark = Utils_Json.getStrVal(itemObj2, "remark");
                    String real_quantity = Utils_Json.getStrVal(itemObj2, "real_quantity");
                    String quota_name = Utils_Json.getStrVal(itemObj2, "quota_name");
                    String plan_quantity = Utils_Json.getStrVal(itemObj2, "plan_quantity");
                    String quota_unit = Utils_Json.getStrVal(itemObj2, "quota_unit");
                    // An item is kept when (keyword is empty or quota_name contains it) and
                    // (difference is off or the two quantities differ). For example, with
                    // difference on, real "6" and plan "5" is kept, while "5" and "5" is dropped.
                    if (keyword.isEmpty()) {
                        if (difference) {
                            if (!real_quantity.equals(plan_quantity)) {
                                itemData.add(new OnlineHarvestSquareItemAdapter.itemData(unique_code, quota_name, real_quantity, plan_quantity, quota_unit, remark));
                            }
                        } else {
                            itemData.add(new OnlineHarvestSquareItemAdapter.itemData(unique_code, quota_name, real_quantity, plan_quantity, quota_unit, remark));
                        }
                    } else {
                        if (difference) {
                            if (!real_quantity.equals(plan_quantity)) {
                                if (quota_name.contains(keyword)){
                                    itemData.add(new OnlineHarvestSquareItemAdapter.itemData(unique_code, quota_name, real_quantity, plan_quantity, quota_unit, remark));
                                }
                            }
                        } else {
                            if (quota_name.contains(keyword)){
                                itemData.add(new OnlineHarvestSquareItemAdapter.itemData(unique_code, quota_name, real_quantity, plan_quantity, quota_unit, remark));
                            }
                        }
                    }
                }
                // Adds up across all types of this profession, so the tag shows 3 when two types
                // keep 1 and 2 items.
                quota_error = quota_error + itemData.size();
                if (select_position == i){
                    // A selected type with no kept items is left out rather than shown as an empty
                    // group.
                    if (!itemData.isEmpty()){
                        itemsData.add(new OnlineHarvestSquareAdapter.Data(type_name, itemData));
                    }
                }
            }
            // Every tag is added unselected; the selection is set only after the loop.
            mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData(profession_name, quota_error + "", false));
        }

        if (!mDatasTag.isEmpty()){
            // Only the tag at select_position is marked, so exactly one tag is highlighted after
            // each rebuild.
            mDatasTag.get(select_position).setSelected(true);
        }

        mAdapterTag.upDataList(mDatasTag);
        mAdapter.upDataList(itemsData);
        // The no-data view reflects only the selected profession, so it can show while other tags
        // have non-zero counts.
        mLinearNoData.setVisibility(itemsData.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViewOper() {
        mLinearYes.setOnClickListener(new OnClick());
        mAdapterTag.setOnItemClickListener((s, position) -> {
            // Changing the selection keeps keyword and difference, so the new profession is shown
            // under the same filters.
            select_position = position;
            analysisItems(itemsJSONArray);
        });
        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // A touch-down on the list takes focus away from the search box; returning the
                // superclass result leaves scrolling and clicks to the list.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    Util.clearFocus(mEditSearch, act);
                }
                return super.onInterceptTouchEvent(rv,e);
            }
        });
        mEditSearch.setOnMyFocusChangeListenerr(() -> {
        });
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds both lists from the full stored array, not from the previous
                // filtered result.
                keyword = s.toString();
                analysisItems(itemsJSONArray);
            }
        });
    }

    /**
     * Handles the differences toggle: it flips difference, swaps the check icon to match, then
     * rebuilds with the other filters unchanged.
     */
    private class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_online_harvest_square_details_yes_linear:
                    if (difference){
                        difference = false;
                        mLinearYesImage.setImageResource(R.drawable.activity_settlement_change_detail_no);
                    }else{
                        difference = true;
                        mLinearYesImage.setImageResource(R.drawable.activity_settlement_change_detail_yes);
                    }
                    analysisItems(itemsJSONArray);
                    break;
            }
        }
    }
}
