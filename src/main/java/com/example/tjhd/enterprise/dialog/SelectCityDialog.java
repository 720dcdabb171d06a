/*
 * A bottom dialog for picking cities from a province → city hierarchy fetched from the server; it
 * runs in a "单选" (single) or "多选" (multiple) mode chosen by selectType. onCreate builds the views,
 * applies the mode, and seeds the chosen tags from selectContent. It then requests the region
 * tree, and each click in SelectCityDialogAdapter either drills into a province or toggles a city.
 * Chosen cities are kept as "province-city" strings (or "全国") in tagFlowItems, a list the adapter
 * shares for drawing check marks. The result goes out through OnDismissClickListener as one
 * string; the listener must be set before any button or city is clicked.
 */
package com.example.tjhd.enterprise.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.enterprise.RegionHelper;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 *@Purpose:服务城市选择
 *
 */
public class SelectCityDialog extends AlertDialog implements BaseInterface {

    private Activity act;
    private String title;
    private TextView mTvTitle;
    private ImageView mFinish;
    private TextView mProvinceTv;
    private TextView mCityTv;
    private RecyclerView mRecycler;
    private TagFlowLayout mTagFlowLayout;
    private Button mResetButton;
    private Button mButton;
    private LinearLayout mTagFlowLayoutLinear;
    /**
     * Compared with the exact strings "单选" and "多选"; any other value hides no views and makes the
     * buttons and item clicks do nothing.
     */
    public String selectType;//单选 多选
    /**
     * Read once in initData to seed tags, and in single mode searched by substring to
     * pre-highlight a city.
     */
    public String selectContent;//已选择的城市，如"全国，上海市"
    /**
     * Passed to RegionHelper.getRegionProvinces when the region tree loads, to narrow which
     * provinces are listed.
     */
    public String minorContent;//次要城市已选择的内容
    /**
     * Full province list as loaded from the server, each entry holding its city names; stays null
     * until the request succeeds.
     */
    private ArrayList<SelectCityData> mItems;
    /**
     * Chosen entries in display order, each "province-city" or "全国"; the same list object is
     * handed to the tag layout and to the adapter, so changes here show in both once they are
     * notified.
     */
    private ArrayList<String> tagFlowItems=new ArrayList<>();
    private SelectCityDialogAdapter mAdapter;
    private OnDismissClickListener mListener;

    /**
     * Only stores the arguments; views are looked up later in onCreate, after setContentView.
     */
    public SelectCityDialog(Activity activity,String title,String selectType ,String selectContent,String minorContent) {
        super(activity);
        act=activity;
        this.title=title;
        this.selectType=selectType;
        this.selectContent=selectContent;
        this.minorContent=minorContent;
    }

    /**
     * initView must run before initData, because initData uses the tag layout's adapter and the
     * button views that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city_dialog_layout);

        this.initView();
        this.initData();
        this.initViewOper();
    }

    /**
     * Trimmed text of a label, used as the current city value passed to the adapter.
     */
    public  String getTvText(TextView tv){
        return tv.getText().toString().trim();
    }

    @Override
    public void initView() {
        mTvTitle=findViewById(R.id.select_city_dialog_layout_title);
        mFinish=findViewById(R.id.select_city_dialog_layout_finish);
        mProvinceTv=findViewById(R.id.select_city_dialog_layout_province);
        mCityTv=findViewById(R.id.select_city_dialog_layout_city);
        mRecycler=findViewById(R.id.select_city_dialog_layout_recycler);
        mTagFlowLayout=findViewById(R.id.select_city_dialog_layout_flowLayout);
        mTagFlowLayoutLinear=findViewById(R.id.select_city_dialog_layout_flowLayout_linear);
        mResetButton=findViewById(R.id.select_city_dialog_layout_reset);
        mButton=findViewById(R.id.select_city_dialog_layout_button);

        mTvTitle.setText(title);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter=new SelectCityDialogAdapter(act,title);
        // mItems is still null here, so the adapter starts empty until postGetRegionOption fills
        // it.
        mAdapter. upDataList(mItems,selectType,getTvText(mCityTv),tagFlowItems);
        mRecycler.setAdapter(mAdapter);

        // Each tag is inflated with a delete icon; removing a tag also returns the list to
        // province level.
        mTagFlowLayout.setAdapter(new TagAdapter<String>(tagFlowItems) {
            @Override
            public View getView(FlowLayout parent, int position, String name) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(act)
                        .inflate(R.layout.select_city_dialog_tag_layout, mTagFlowLayout, false);
                TextView textView = (TextView) layout.findViewById(R.id.select_city_dialog_tag_layout_name);
                ImageView deleteImage = (ImageView) layout.findViewById(R.id.select_city_dialog_tag_layout_delete);
                textView.setText(name);
                deleteImage.setOnClickListener(v -> {
                    // If the deleted tag's city part, e.g. "南京市" from "江苏省-南京市", equals the city
                    // label, that label is reset.
                    if (!getTvText(mCityTv).isEmpty()){
                        if (name.contains("-")){
                            if (name.split("-")[1].equals(getTvText(mCityTv))){
                                mCityTv.setText("请选择");
                            }
                        }
                    }
                    tagFlowItems.remove(name);
                    notifyDataChanged();

                    // Province and city labels go back to the province-level state, the same state
                    // the province label click produces.
                    mProvinceTv.setText("请选择");
                    mProvinceTv.setTextColor(act.getResources().getColor(R.color.c409dfe));
                    mCityTv.setText("");
                    String selectCity="";
                    // Leaves selectCity holding the last remaining tag, or "" when none remain.
                    for (int i = 0; i <tagFlowItems.size() ; i++) {
                        selectCity=tagFlowItems.get(i);
                    }
                    List<String> TempList=new ArrayList<>();
                    // "服务城市" lists every province; other titles narrow the provinces by the last
                    // tag, and an empty result from RegionHelper means no narrowing.
                    if (title.equals("服务城市")){
                        TempList=new ArrayList<>();
                    }else {
                        TempList= RegionHelper.getRegionProvinces(selectCity);//限制可选省份
                    }

                    ArrayList<SelectCityData> items=new ArrayList<>();
                    // The null check keeps this from failing when a tag is deleted before the
                    // region request has finished.
                    for (int i = 0; mItems != null && i <mItems.size() ; i++) {
                        String city=mItems.get(i).getName();
                        if (TempList.isEmpty()){
                            items.add(mItems.get(i));//范围内
                        }else {
                            if (TempList.contains(city)){
                                items.add(mItems.get(i));//范围内
                            }
                        }
                    }
                    mAdapter. upDataList(items,selectType,getTvText(mCityTv),tagFlowItems);
                });
                return layout;
            }
        });

    }

    @Override
    public void initData() {
        // Single mode has no tag strip or confirm button: a city click returns the result at once,
        // and the reset button returns "".
        if (selectType.equals("单选")){
            mTagFlowLayoutLinear.setVisibility(View.GONE);
            mResetButton.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.GONE);
        }else if (selectType.equals("多选")){
            mResetButton.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
            mTagFlowLayoutLinear.setVisibility(View.VISIBLE);

            // The full-width comma "，" is tried before ",", so "全国，上海市-上海市" gives two tags; a
            // string with neither separator becomes one tag, and an empty one adds none.
            if (selectContent.contains("，")){
                String[] nameList = selectContent.split("，");
                tagFlowItems.addAll(Arrays.asList(nameList));
            }else if (selectContent.contains(",")){
                String[] nameList = selectContent.split(",");
                tagFlowItems.addAll(Arrays.asList(nameList));
            }else {
                if (!selectContent.isEmpty()){
                    tagFlowItems.add(selectContent);
                }
            }

            // The tag adapter was built in initView over this same list, so it only needs
            // notifying.
            mTagFlowLayout.getAdapter().notifyDataChanged();

        }

        // Runs in both modes; the list stays empty until the response arrives.
        postGetRegionOption();
    }

    /**
     * 获取省市区域选项
     */
    public void postGetRegionOption(){
        // Shows a blocking progress dialog that every response path and onFailure dismiss; a
        // response code of "200" replaces mItems with the server's province list and pushes it to
        // the adapter.
        Util.showdialog(act,"");
        ApiManager.getInstance().create(ApiService.class).postTj_Region_GetRegionOption("Tj.Region.GetRegionOption"
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result);

                Util.dialog_dismiss();
                if (code.equals("200")){
                    mItems=new ArrayList<>();
                    // For "服务城市" a "全国" province whose one child is "全国" is put first, so it can
                    // be picked like a city.
                    if (title.equals("服务城市")){
                        ArrayList<String> children=new ArrayList<>();
                        children.add("全国");
                        SelectCityData data1 = new SelectCityData("全国",children);
                        mItems.add(data1);
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray dataArray = Utils_Json.getJSONArrayVal(json, "data");
                        //按次要城市限制可选省份
                        List<String> TempList= RegionHelper.getRegionProvinces(minorContent);
                        // Each data entry is a province with a "name" and a "children" array whose
                        // "name" values become its cities.
                        for (int i = 0; i <dataArray.length() ; i++) {
                            JSONObject entry = dataArray.getJSONObject(i);
                            String provinceName=Utils_Json.getStrVal(entry,"name");
                            ArrayList<String> children=new ArrayList<>();
                            JSONArray childrenArray = Utils_Json.getJSONArrayVal(entry, "children");
                            for (int j = 0; j <childrenArray.length() ; j++) {
                                JSONObject entry1 = childrenArray.getJSONObject(j);
                                children.add(Utils_Json.getStrVal(entry1,"name"));
                            }
                            // An empty restriction list keeps every province; otherwise only
                            // provinces it names are listed.
                            if (TempList.isEmpty()){
                                SelectCityData data1 = new SelectCityData(provinceName,children);
                                mItems.add(data1);
                            }else {
                                if (TempList.contains(provinceName)){
                                    SelectCityData data1 = new SelectCityData(provinceName,children);
                                    mItems.add(data1);
                                }
                            }
                        }
                    } catch (JSONException ignored) {
                    }

                    // Provinces parsed before a JSONException are still shown, because the
                    // exception is swallowed after the loop.
                    mAdapter. upDataList(mItems,selectType,getTvText(mCityTv),tagFlowItems);
                }else if (code.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    ToastUtils.show(Utils_Json.getCode_msg(result));
                }

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {
            // Joins tags with "，", e.g. ["全国","上海市-上海市"] gives "全国，上海市-上海市"; no tags gives "".
            String str="";
            for (int i = 0; i <tagFlowItems.size() ; i++) {
                if (str.isEmpty()){
                    str=tagFlowItems.get(i);
                }else {
                    str=str+"，"+tagFlowItems.get(i);
                }
            }
            mListener.onDismissClick(str);
            if (isShowing()) {
                dismiss();
            }
        });

        mResetButton.setOnClickListener(v -> {
            // Single mode reports an empty choice and closes; multiple mode clears every tag and
            // shows the full province list again without closing.
            if (selectType.equals("单选")){
                mListener.onDismissClick("");
                if (isShowing()) {
                    dismiss();
                }
            }else if (selectType.equals("多选")){
                tagFlowItems.clear();
                mTagFlowLayout.getAdapter().notifyDataChanged();

                mProvinceTv.setText("请选择");
                mProvinceTv.setTextColor(act.getResources().getColor(R.color.c409dfe));
                mCityTv.setText("");
                mAdapter. upDataList(mItems,selectType,getTvText(mCityTv),tagFlowItems);
            }
        });

        mAdapter.setOnItemClickListener(new SelectCityDialogAdapter.OnItemClickListener() {
            // A row with null children is a city row built below; a row with children is a
            // province from mItems.
            @Override
            public void onItemClick(SelectCityData item) {
                if (selectType.equals("单选")){
                    if (item.getChildren()==null){//城市
                        String provinceName=mProvinceTv.getText().toString().trim();
                        String cityName=item.getName();
                        // The result is built from the province label's text, e.g. "江苏省" and "南京市"
                        // give "江苏省-南京市".
                        String name=provinceName+"-"+cityName;

                        mListener.onDismissClick(name);
                        if (isShowing()) {
                            dismiss();
                        }
                    }else {//地区
                        // Drilling into a province: its name goes in the province label, and its
                        // cities replace the list as child-less rows.
                        mProvinceTv.setText(item.getName());
                        mProvinceTv.setTextColor(act.getResources().getColor(R.color.c333333));

                        mCityTv.setText("请选择");
                        ArrayList<SelectCityData> items=new ArrayList<>();
                        for (int i = 0; i <item.getChildren().size() ; i++) {
                            // Substring match against selectContent; when several cities match,
                            // the last one ends up in the city label and is highlighted by the
                            // adapter.
                            if (selectContent.contains(item.getChildren().get(i))){
                                mCityTv.setText(item.getChildren().get(i));
                            }
                            SelectCityData data1 = new SelectCityData(item.getChildren().get(i),null);
                            items.add(data1);
                        }
                        mAdapter. upDataList(items,selectType,getTvText(mCityTv),tagFlowItems);
                    }
                }else if (selectType.equals("多选")){
                    if (item.getChildren()==null){//城市
                        String provinceName=mProvinceTv.getText().toString().trim();
                        String cityName=item.getName();
                        String name=provinceName+"-"+cityName;
                        // Picking "全国" stores the bare "全国" rather than "全国-全国".
                        if (cityName.equals("全国")){
                            name="全国";
                        }

                        // Clicking a city already chosen removes it; otherwise it is added.
                        if (tagFlowItems.contains(name)){
                            tagFlowItems.remove(name);
                            mCityTv.setText("请选择");
                        }else {
                            // "全国" replaces every earlier choice; the adapter then locks the other
                            // "服务城市" rows.
                            if (cityName.equals("全国")){
                                tagFlowItems.clear();
                            }
                            mCityTv.setText(cityName);
                            tagFlowItems.add(name);
                        }

                        mTagFlowLayout.getAdapter().notifyDataChanged();
                        mAdapter.notifyDataSetChanged();
                    }else {//地区
                        mProvinceTv.setText(item.getName());
                        mProvinceTv.setTextColor(act.getResources().getColor(R.color.c333333));

                        mCityTv.setText("请选择");
                        ArrayList<SelectCityData> items=new ArrayList<>();
                        for (int i = 0; i <item.getChildren().size() ; i++) {
                            // Here tags are matched exactly as "province-city", so the label shows
                            // the last tagged city of this province.
                            String provinceCity=item.getName()+"-"+item.getChildren().get(i);
                            if (tagFlowItems.contains(provinceCity)){
                                mCityTv.setText(item.getChildren().get(i));
                            }
                            SelectCityData data1 = new SelectCityData(item.getChildren().get(i),null);
                            items.add(data1);
                        }
                        mAdapter. upDataList(items,selectType,getTvText(mCityTv),tagFlowItems);
                    }
                }

            }
        });

        mProvinceTv.setOnClickListener(v -> {
            // Already at province level, so there is nothing to go back from.
            if (mProvinceTv.getText().toString().trim().equals("请选择"))return;

            mProvinceTv.setText("请选择");
            mProvinceTv.setTextColor(act.getResources().getColor(R.color.c409dfe));
            mCityTv.setText("");
            String selectCity="";
            for (int i = 0; i <tagFlowItems.size() ; i++) {
                selectCity=tagFlowItems.get(i);
            }
            List<String> TempList=new ArrayList<>();
            if (title.equals("服务城市")){
                TempList=new ArrayList<>();
            }else {
                // Narrowed by the last tag, as in the tag delete handler.
                TempList= RegionHelper.getRegionProvinces(selectCity);//限制可选省份
            }
            ArrayList<SelectCityData> items=new ArrayList<>();
            for (int i = 0; i <mItems.size() ; i++) {
                String city=mItems.get(i).getName();
                if (TempList.isEmpty()){
                    items.add(mItems.get(i));//范围内
                }else {
                    if (TempList.contains(city)){
                        items.add(mItems.get(i));//范围内
                    }
                }
            }
            mAdapter. upDataList(items,selectType,getTvText(mCityTv),tagFlowItems);
        });

        mFinish.setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
            }
        });
    }

    /**
     * Receives the chosen cities as a "，"-joined string, one "province-city" or "全国" in single
     * mode, or "" after reset.
     */
    public interface OnDismissClickListener {
        void onDismissClick(String name);
    }
    public void setOnDismissClickListener(OnDismissClickListener listener){
        mListener=listener;
    }

}
