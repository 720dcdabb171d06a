/*
 * Shows a three-level JSON tree of quantity items passed in by the launching Intent (top-level
 * groups, their type groups, and leaf items), lets the user filter and edit it, and posts the
 * edited leaves to a save endpoint. onCreate runs initView, initData and initViewOper in that
 * order: views and empty adapters first, then parsing the Intent into itemsJSONArray, then the
 * listeners. analysisItems rebuilds the tag strip and the list from itemsJSONArray on every tag,
 * filter or search change, laying values from inputMap over the JSON. saveAnalysisItems takes one
 * flat snapshot of every leaf. postSceneSave merges inputMap into that snapshot, serializes it
 * with Gson, sends it, and opens the details screen on success.
 */
package com.example.tjhd.project_details.harvest_square;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.harvest_square.adapter.HarvestSquareTagAdapter;
import com.example.tjhd.project_details.harvest_square.adapter.OnlineHarvestSquareAdapter;
import com.example.tjhd.project_details.harvest_square.adapter.OnlineHarvestSquareItemAdapter;
import com.example.tjhd.project_details.harvest_square.tools.inputMapData;
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineHarvestSquareActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private BaseEditText mEditSearch;
    private LinearLayout mLinearYes;
    private ImageView mLinearYesImage;
    private RecyclerView mRecyclerTop;
    private RecyclerView mRecycler;
    private Button mButton;
    private HarvestSquareTagAdapter mAdapterTag;
    private OnlineHarvestSquareAdapter mAdapter;
    private LinearLayout mLinearNoData;

    /**
     * One tag per top-level item, holding its name and the count of its leaves that pass the
     * current filters.
     */
    private ArrayList<HarvestSquareTagAdapter.SquareTagData> mDatasTag = new ArrayList<>();
    /**
     * Search text set in afterTextChanged; an empty string means no search filter is applied.
     */
    private String keyword = "";
    private String global_id = "";
    /**
     * Filled only for "insert" and sent only when non-empty.
     */
    private String data_version_ids = "";
    private String contract_id = "";
    /**
     * Empty for "insert" and taken from the Intent for "edit"; postSceneSave sends it only when
     * non-empty.
     */
    private String id = "";

    /**
     * When true, only leaves whose real_quantity text differs from plan_quantity are listed.
     */
    private boolean difference = false;

    /**
     * Keyed by unique_code; the same instance is handed to OnlineHarvestSquareAdapter, and this
     * class reads it in analysisItems, the save button check and postSceneSave.
     */
    private Map<String, inputMapData> inputMap = new HashMap<>();
    private ArrayList<OnlineHarvestSquareAdapter.Data> itemsData = new ArrayList<>();
    /**
     * Index into itemsJSONArray of the top-level item whose type groups are listed; also the index
     * of the selected tag.
     */
    private int select_position = 0;//当前第一个选中

    /**
     * Source tree for every rebuild; this class only reads it, so each filter change starts again
     * from the unfiltered data.
     */
    private JSONArray itemsJSONArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_harvest_square);
        initView();
        initData();
        initViewOper();
    }


    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_online_harvest_square_finish);
        mEditSearch = findViewById(R.id.activity_online_harvest_square_search);
        mLinearYes = findViewById(R.id.activity_online_harvest_square_yes_linear);
        mLinearYesImage = findViewById(R.id.activity_online_harvest_square_yes);
        mRecyclerTop = findViewById(R.id.activity_online_harvest_square_recycler_top);
        mRecycler = findViewById(R.id.activity_online_harvest_square_recycler);
        mButton = findViewById(R.id.activity_online_harvest_square_button);
        mLinearNoData = findViewById(R.id.activity_online_harvest_square_noData_linear);

        // Horizontal tag strip, given an empty list until initData parses the Intent.
        LinearLayoutManager mLayoutManagerTop = new LinearLayoutManager(act);
        mLayoutManagerTop.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerTop.setLayoutManager(mLayoutManagerTop);
        mAdapterTag = new HarvestSquareTagAdapter(false);
        mAdapterTag.upDataList(null);
        mRecyclerTop.setAdapter(mAdapterTag);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
        mRecycler.setLayoutManager(mLayoutManager);
        // Passing inputMap here lets values held by the adapter reach analysisItems and
        // postSceneSave without copying.
        mAdapter = new OnlineHarvestSquareAdapter(act, inputMap);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent mIntent = act.getIntent();
        global_id = mIntent.getStringExtra("global_id");
        String jsonObject_text = mIntent.getStringExtra("jsonObject");
        String tag = mIntent.getStringExtra("tag");
        contract_id = mIntent.getStringExtra("contract_id");

        JSONObject jsonObject = null;
        // "insert" reads items and data_version_ids from the top-level object; "edit" reads items
        // from under "data" and takes id from the Intent instead.
        if (tag.equals("insert")) {//新建
            try {
                jsonObject = new JSONObject(jsonObject_text);
            } catch (JSONException e) {
            }
            data_version_ids = Utils_Json.getStrVal(jsonObject, "data_version_ids");
            itemsJSONArray = Utils_Json.getJSONArrayVal(jsonObject, "items");
            id = "";
        } else if (tag.equals("edit")) {//在已有单据上编辑，取data
            try {
                jsonObject = new JSONObject(jsonObject_text).getJSONObject("data");
            } catch (JSONException e) {
            }
            itemsJSONArray = Utils_Json.getJSONArrayVal(jsonObject, "items");
            id = mIntent.getStringExtra("id");
        }

        // Starts on the first tag before the first build.
        select_position = 0;
        analysisItems(itemsJSONArray);

        // The snapshot is taken once from the unfiltered array, so postSceneSave sends every leaf,
        // including those hidden by the current filters.
        saveAnalysisItems(itemsJSONArray);
    }

    /**
     * One entry per leaf in document order; postSceneSave overwrites their quantities and remarks
     * in place before sending.
     */
    ArrayList<saveData> saveArrayList = new ArrayList<>();

    /**
     * Walks the same items > children > children levels as analysisItems, but with no filters and
     * no inputMap overlay.
     */
    private void saveAnalysisItems(JSONArray itemsJSONArray) {
        for (int i = 0; i < itemsJSONArray.length(); i++) {
            JSONObject itemJsonObject = null;
            try {
                itemJsonObject = itemsJSONArray.getJSONObject(i);
            } catch (JSONException e) {
            }
            JSONArray childrenJSONArray1 = Utils_Json.getJSONArrayVal(itemJsonObject, "children");
            for (int j = 0; j < childrenJSONArray1.length(); j++) {
                JSONObject childrenJsonObject1 = null;
                try {
                    childrenJsonObject1 = childrenJSONArray1.getJSONObject(j);
                } catch (JSONException e) {
                }
                JSONArray childrenJSONArray2 = Utils_Json.getJSONArrayVal(childrenJsonObject1, "children");

                for (int k = 0; k < childrenJSONArray2.length(); k++) {
                    JSONObject childrenJsonObject2 = null;
                    try {
                        childrenJsonObject2 = childrenJSONArray2.getJSONObject(k);
                    } catch (JSONException e) {
                    }

                    String unique_code = Utils_Json.getStrVal(childrenJsonObject2, "unique_code");
                    String real_quantity = Utils_Json.getStrVal(childrenJsonObject2, "real_quantity");
                    String remark = Utils_Json.getStrVal(childrenJsonObject2, "remark");

                    saveArrayList.add(new saveData(unique_code, real_quantity, remark));
                }
            }
        }
    }

    private void analysisItems(JSONArray itemsJSONArray) {
        // Both lists are cleared because this runs again on every tag, filter and search change.
        mDatasTag.clear();
        itemsData.clear();

        for (int i = 0; i < itemsJSONArray.length(); i++) {
            JSONObject itemJsonObject = null;
            try {
                itemJsonObject = itemsJSONArray.getJSONObject(i);
            } catch (JSONException e) {
            }
            String profession_name = Utils_Json.getStrVal(itemJsonObject, "profession_name");
            JSONArray childrenJSONArray1 = Utils_Json.getJSONArrayVal(itemJsonObject, "children");

            // Counts the visible leaves across all type groups of this top-level item, so each
            // tag's badge is filled even when that tag is not selected.
            int countTemp = 0;
            for (int j = 0; j < childrenJSONArray1.length(); j++) {
                JSONObject childrenJsonObject1 = null;
                try {
                    childrenJsonObject1 = childrenJSONArray1.getJSONObject(j);
                } catch (JSONException e) {
                }
                String type_name = Utils_Json.getStrVal(childrenJsonObject1, "type_name");
                JSONArray childrenJSONArray2 = Utils_Json.getJSONArrayVal(childrenJsonObject1, "children");

                ArrayList<OnlineHarvestSquareItemAdapter.itemData> childrenDatas = new ArrayList<>();
                for (int k = 0; k < childrenJSONArray2.length(); k++) {
                    JSONObject childrenJsonObject2 = null;
                    try {
                        childrenJsonObject2 = childrenJSONArray2.getJSONObject(k);
                    } catch (JSONException e) {
                    }

                    String unique_code = Utils_Json.getStrVal(childrenJsonObject2, "unique_code");
                    String remark = Utils_Json.getStrVal(childrenJsonObject2, "remark");
                    String real_quantity = Utils_Json.getStrVal(childrenJsonObject2, "real_quantity");


                    // Non-empty values in inputMap replace the JSON values, so edits survive a
                    // rebuild; an empty string in the map leaves the JSON value in place.
                    inputMapData mData = inputMap.get(unique_code);
                    if (mData != null) {
                        String remarkTemp = mData.getRemark();
                        if (remarkTemp != null && !remarkTemp.isEmpty()) {
                            remark = remarkTemp;
                        }

                        String real_quantityTemp = mData.getActual_quantity();
                        if (real_quantityTemp != null && !real_quantityTemp.isEmpty()) {
                            real_quantity = real_quantityTemp;
                        }
                    }

                    String quota_name = Utils_Json.getStrVal(childrenJsonObject2, "quota_name");
                    String plan_quantity = Utils_Json.getStrVal(childrenJsonObject2, "plan_quantity");
                    String quota_unit = Utils_Json.getStrVal(childrenJsonObject2, "quota_unit");

                    // A leaf is kept when (keyword is empty or quota_name contains it) and
                    // (difference is off or real_quantity differs from plan_quantity). Example:
                    // plan "10" with real "10" is hidden in difference mode and real "12" is
                    // shown; since the test is string equality, "10.0" against "10" also counts as
                    // a difference.
                    if (keyword.isEmpty()) {//无搜索过滤
                        if (difference) {//只看差异
                            if (!real_quantity.equals(plan_quantity)) {//输入量 和 计划量 有差异
                                childrenDatas.add(
                                        new OnlineHarvestSquareItemAdapter.itemData(
                                                unique_code, quota_name, real_quantity, plan_quantity, quota_unit, remark)
                                );
                            }
                        } else {//全部显示
                            childrenDatas.add(
                                    new OnlineHarvestSquareItemAdapter.itemData(
                                            unique_code, quota_name, real_quantity, plan_quantity, quota_unit, remark)
                            );
                        }
                    } else {//有搜索过滤
                        if (difference) {//只看差异
                            if (!real_quantity.equals(plan_quantity)) {//输入量 和 计划量 有差异
                                // contains is a case-sensitive substring match on the quota name
                                // only.
                                if (quota_name.contains(keyword)) {
                                    childrenDatas.add(
                                            new OnlineHarvestSquareItemAdapter.itemData(
                                                    unique_code, quota_name, real_quantity, plan_quantity, quota_unit, remark)
                                    );
                                }
                            }
                        } else {//全部显示
                            if (quota_name.contains(keyword)) {
                                childrenDatas.add(
                                        new OnlineHarvestSquareItemAdapter.itemData(
                                                unique_code, quota_name, real_quantity, plan_quantity, quota_unit, remark)
                                );
                            }
                        }
                    }
                }

                // Added for every type group, selected or not, so the tag counts reflect the
                // filters for all top-level items.
                countTemp += childrenDatas.size();

                // Only the selected top-level item feeds the list, and type groups left with no
                // visible leaves are dropped.
                if (select_position == i) {
                    if (!childrenDatas.isEmpty()) {
                        itemsData.add(
                                new OnlineHarvestSquareAdapter.Data(type_name, childrenDatas)
                        );
                    }
                }
            }

            mDatasTag.add(
                    new HarvestSquareTagAdapter.SquareTagData(profession_name, countTemp + "", false)
            );

        }

        // Relies on select_position being a valid index; it is either 0 or a position from a tag
        // click.
        if (!mDatasTag.isEmpty()) {
            mDatasTag.get(select_position).setSelected(true);
        }

        mAdapterTag.upDataList(mDatasTag);
        mAdapter.upDataList(itemsData);

        // The empty view shows when the selected top-level item has no visible leaves after
        // filtering.
        if (itemsData.isEmpty()) {//没有数据，显示无数据图标
            mLinearNoData.setVisibility(View.VISIBLE);
        } else {
            mLinearNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {
            // Blocks the save when any map entry holds an empty actual quantity; a null quantity
            // passes, as does any leaf with no entry in the map.
            for (Map.Entry<String, inputMapData> entry : inputMap.entrySet()) {
                inputMapData value = entry.getValue();

                if (value.getActual_quantity() != null && value.getActual_quantity().isEmpty()) {
                    ToastUtils.show("请输入实际工程量");
                    return;
                }
            }

            postSceneSave();
        });

        // Switching tags only changes which top-level item is listed; the filters and keyword stay
        // as they are.
        mAdapterTag.setOnItemClickListener((selectString, position) -> {
            select_position = position;
            analysisItems(itemsJSONArray);
        });

        mLinearYes.setOnClickListener(v -> {
            // The save button is shown only when neither the difference filter nor a search is
            // active, so saving is offered only from the full, unfiltered view.
            if (difference) {
                if (keyword.isEmpty()) {
                    mButton.setVisibility(View.VISIBLE);
                } else {
                    mButton.setVisibility(View.GONE);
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

        // ACTION_DOWN on the list drops focus from the search box; returning the default result
        // lets the touch still reach the rows.
        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    Util.clearFocus(mEditSearch, act);
                }
                return super.onInterceptTouchEvent(rv, e);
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
                // Every text change updates the keyword, applies the same button rule as the
                // difference toggle, and rebuilds the list.
                keyword = s.toString();

                if (keyword.isEmpty()) {
                    if (difference) {
                        mButton.setVisibility(View.GONE);
                    } else {
                        mButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    mButton.setVisibility(View.GONE);
                }

                analysisItems(itemsJSONArray);
            }
        });

        // The listener is registered after showing the dialog, and the screen closes only when the
        // returned label equals the confirm text.
        mFinish.setOnClickListener(v -> {//返回按钮点击事件
            HintDialogBase.showDialog(
                    act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消"
            );
            HintDialogBase.setOnClickListener(s -> {
                if (s.equals("确认返回")) {
                    finish();
                }
            });
        });
    }

    /**
     * Gson writes these three field names as the JSON keys of each element in online_scene_items.
     */
    public static class saveData {
        String unique_code;
        String real_quantity;
        String remark;

        public saveData(String unique_code, String real_quantity, String remark) {
            this.unique_code = unique_code;
            this.real_quantity = real_quantity;
            this.remark = remark;
        }

        public String getUnique_code() {
            return unique_code;
        }

        public void setUnique_code(String unique_code) {
            this.unique_code = unique_code;
        }

        public String getReal_quantity() {
            return real_quantity;
        }

        public void setReal_quantity(String real_quantity) {
            this.real_quantity = real_quantity;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    private void postSceneSave() {
        // The progress dialog opened here is closed in both onResponse and onFailure.
        Util.showdialog(act, "");
        // Unlike analysisItems, any non-null value from inputMap overwrites the snapshot,
        // including an empty string, so clearing a remark clears it in the request.
        for (int i = 0; i < saveArrayList.size(); i++) {
            String unique_code = saveArrayList.get(i).getUnique_code();

            inputMapData mData = inputMap.get(unique_code);

            if (mData != null) {
                String remark = mData.getRemark();
                if (remark != null) {
                    saveArrayList.get(i).setRemark(remark);
                }

                String real_quantity = mData.getActual_quantity();
                if (real_quantity != null) {
                    saveArrayList.get(i).setReal_quantity(real_quantity);
                }
            }
        }

        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        if (!data_version_ids.isEmpty()) {
            map.put("data_version_ids", data_version_ids);
        }
        if (!id.isEmpty()) {
            map.put("id", id);
        }
        // The whole snapshot, one object per leaf, is sent as a single JSON array string.
        map.put("online_scene_items", gson.toJson(saveArrayList));

        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Scene_Save("V3Tj.Scene.Save", global_id, "2", contract_id, map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String bodyResponse = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(bodyResponse);
                        // Dismissed before branching, so every response code closes the dialog.
                        Util.dialog_dismiss();

                        // The "data" field of the reply is passed as the id to the details screen,
                        // and this screen closes so back does not return to the edits.
                        if (code.equals("200")) {//提交/保存成功
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(bodyResponse);
                            } catch (JSONException e) {
                            }
                            String data = Utils_Json.getStrVal(jsonObject, "data");

                            Intent newIntent = new Intent(act, PaperHarvestSquareDetailsActivity.class);
                            newIntent.putExtra("id", data);
                            startActivity(newIntent);

                            finish();
                        } else if (code.equals("10101")) {//需要登录，跳登录
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            // Any other code shows the server message and leaves the screen and
                            // its edits open.
                            Util.showToast(act,
                                    Utils_Json.getCode_msg(bodyResponse)
                            );
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure closes the progress dialog and shows a message, and
                        // the edits stay on screen.
                        Util.dialog_dismiss();
                        Util.showToast(act, "网络异常，保存失败");
                    }
                });
    }
}
