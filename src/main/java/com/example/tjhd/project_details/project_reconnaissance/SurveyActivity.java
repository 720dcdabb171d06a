/*
 * Shows one survey report as a row of page tabs above a pager of SurveyFragment pages, and loads,
 * edits, saves, submits, deletes and shares that report through the API. The detail request feeds
 * parsing_json, which builds one page and one tab per item, flattens the form values into addlist
 * and records in filllist whether each page is complete. The fragments' actions arrive through the
 * public Select, Change, AddView, ClearView and onFileChange methods, which keep addlist as the id
 * and value list that gets sent and set Change_edited. Saving sends the JSON of addlist with
 * status "未提交". Submitting first requires every page to pass its required check, then sends it
 * with "已生效" while a delayed popup covers the wait. The buttons that are shown, and the state flag
 * shared with the fragments and the tab adapter, follow from auth and model once the detail answer
 * arrives.
 */
package com.example.tjhd.project_details.project_reconnaissance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.base.Util_Share;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.fragment.backlog.BacklogJump;
import com.example.tjhd.project_details.project_reconnaissance.look_report.adapter.SurveyTypeAdapter;
import com.example.tjhd.project_details.project_reconnaissance.look_report.fragment.SurveyFragment;
import com.example.tjhd.project_details.project_reconnaissance.new_report.fragment.NoScrollViewPager;
import com.example.tjhd.project_details.project_reconnaissance.new_report.tool.ProjectMapAdressBean;
import com.example.tjhd.project_details.project_reconnaissance.new_report.tool.SetSurveyDetailsBean;
import com.example.tjhd.project_details.project_reconnaissance.new_report.tool.SurVeyFramentBean;
import com.example.tjhd.project_details.project_reconnaissance.new_report.tool.fwxc_data_classes;
import com.example.tjhd.project_details.project_reconnaissance.new_report.tool.softkeyboardlistener;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SurveyActivity extends BaseActivity implements BaseInterface {
    ImageView imaSurveyFinish;
    Button butEdit;
    Button butPreservation;
    Button butDelete;
    RecyclerView recySurveyType;
    Button butSurveyNext;
    TextView txSurveyName;
    NoScrollViewPager viewpagerSurvey;
    private String mproject_id;
    LinearLayout linSurveyNext;
    private String status;
    /**
     * Access level taken from the intent. auth.equals is called on it directly in the detail
     * callback, so the extra has to be present. Only "RW" unlocks the edit controls, and any other
     * value leaves the report read-only.
     */
    private String auth;
    private String type;
    private String survey_id;
    private String type_name;
    /**
     * Mode taken from the intent, 0 when the extra is absent. With auth "RW", 2 opens read-only
     * with an edit button, 1 opens editable with save and delete, and 0 shows save only. The
     * invite button also requires 1.
     */
    private int model;
    private SurveyTypeAdapter mAdapter;
    /**
     * Index of the page this activity last moved the pager to. The next button, a tab tap and a
     * failed submit change it, and onActivityResult forwards results to the fragment at this
     * index.
     */
    private int Titleindex = 0;
    public int state = 0;//1是查看，0是编辑
    /**
     * One fragment per item of the detail answer, kept in the same order as mDatas and filllist. A
     * page index therefore means the same in all three lists and as groupPos in the callbacks
     * below.
     */
    public ArrayList<SurveyFragment> fragment_list = new ArrayList<>();
    public ArrayList<String> mDatas;
    /**
     * Completeness flag for each page, handed to the tab adapter, where true means complete.
     * parsing_json seeds it from the server values, and later steps recompute it as the negation
     * of each fragment's CheckValue.
     */
    private ArrayList<Boolean> filllist = new ArrayList<>();
    private LinearLayoutManager manager;
    /**
     * Flat list of form item id and value pairs across all pages, whose Gson JSON is the items
     * argument of every save and submit. The change callbacks update an existing id in place and
     * append an entry only when the id is missing.
     */
    public List<SetSurveyDetailsBean> addlist = new ArrayList<>();
    private PopupWindow popupWindows;
    private Handler handler = new Handler();//弹窗延时显示
    /**
     * Set by every editing callback and by onActivityResult, and cleared only after a successful
     * "未提交" save. While it is true, the back arrow asks before leaving.
     */
    public boolean Change_edited = false;//是否有更改内容
    private String help_user_name = "";//申请人姓名
    private String help_user_phone = "";//申请人电话
    /**
     * Read from the detail answer. Once it equals "已生效", saves stop sending the helper name and
     * phone.
     */
    private String survey_status = "";//状态
    Button mInvitationButton;               //邀请
    private String project_name = ""; //项目名称
    /**
     * Both share_url and project_name come from the detail answer and feed the share and invite
     * buttons, so both stay empty until that answer arrives.
     */
    private String share_url = ""; //分享后地址
    Button mShareButton;//分享
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        // initView must run before initData, because initData writes to txSurveyName and the
        // detail callback toggles the buttons that initView looks up.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        imaSurveyFinish = (ImageView) findViewById(R.id.ima_survey_finish);
        butEdit = (Button) findViewById(R.id.but_edit);
        butPreservation = (Button) findViewById(R.id.but_preservation);
        butDelete = (Button) findViewById(R.id.but_delete);
        recySurveyType = (RecyclerView) findViewById(R.id.recy_survey_type);
        butSurveyNext = (Button) findViewById(R.id.but_survey_next);
        txSurveyName = (TextView) findViewById(R.id.tx_survey_name);
        viewpagerSurvey = (NoScrollViewPager) findViewById(R.id.viewpager_survey);
        linSurveyNext = (LinearLayout) findViewById(R.id.lin_survey_next);
        mShareButton = (Button) findViewById(R.id.activity_survey_share);
        mInvitationButton = (Button) findViewById(R.id.activity_survey_linear_invitation);
        Window window = getWindow();
        // ADJUST_PAN shifts the window so the focused field stays visible when the keyboard opens,
        // instead of resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        status = intent.getStringExtra("status");
        auth = intent.getStringExtra("auth");
        type = intent.getStringExtra("type");
        mproject_id = intent.getStringExtra("xm_id");
        survey_id = intent.getStringExtra("survey_id");
        type_name = intent.getStringExtra("type_name");
        model = intent.getIntExtra("model", 0);
        // The title is replaced only when type_name is non-empty and not the literal text "null";
        // otherwise it keeps the text from the layout.
        if (type_name != null && !type_name.equals("") && !type_name.equals("null")) {
            txSurveyName.setText(type_name);
        }
        // The detail request passes survey_id through Integer.parseInt, so from here on it has to
        // hold digits. A missing id becomes "0", a new report of the type.
        if (survey_id == null || survey_id.equals("") || survey_id.equals("null")) {
            survey_id = "0";
        }
        // This is the only network load. Pages, tabs and button visibility are all built in its
        // callback, so until it answers there are no pages and mDatas is still null.
        onGetSurveyDetailNew();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Util.mReportMap is read through the class name, so it is a static map; this screen
        // empties it when it is destroyed.
        Util.mReportMap.clear();
        // A popup still waiting for its 700 ms would otherwise show over a window that is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initViewOper() {
        // Builds the invitation text around type_name, with a null name becoming empty, and hands
        // it to Util_Share.shareToWeChat together with the share_url and project_name from the
        // detail answer.
        mInvitationButton.setOnClickListener(v->{
            String textName;
            if (type_name == null){
                textName ="";
            }else {
                textName = type_name;
            }
            String content = "您有一条项目【"+textName+"】协助邀请，请及时处理";
            Util_Share.shareToWeChat(act,content,share_url, "",project_name);
        });
        mShareButton.setOnClickListener(v->{
            // The share dialog uses the title currently shown, which is the intent's type_name or
            // the layout default.
            String contentString = getTvText(txSurveyName);
            Util_Share.showDialog(act,project_name, share_url,"", contentString,"踏勘");
        });
        // When the keyboard hides, focus moves to the next button, which takes it away from the
        // field that was being edited.
        softkeyboardlistener.setListener(act, new softkeyboardlistener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
            }

            @Override
            public void keyBoardHide(int height) {
                //隐藏
                butSurveyNext.setFocusable(true);
                butSurveyNext.setFocusableInTouchMode(true);
                butSurveyNext.requestFocus();
            }
        });
        imaSurveyFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With unsaved edits, the user can either save, in which case the screen closes
                // only after the save succeeds, or leave without saving. With no edits it closes
                // at once.
                if (Change_edited) {
                    Util.show_button_Dialog(act, "是否保存当前填写的内容？", "确定保存", "暂不保存", "");
                    Util.setOnButtonClickListener(diaType -> {
                        if (diaType.equals("确定保存")) {
                            Gson gson = new Gson();
                            String j = gson.toJson(addlist);
                            onSetProjectSurvey("未提交", j);
                        } else {
                            finish();
                        }
                    });
                } else {
                    finish();
                }
            }
        });
        butEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to editing: state 0 goes to every fragment and to the tab adapter so
                // they redraw as editable, the save button and next panel appear, and edit, share
                // and delete are hidden.
                state = 0;
                butEdit.setVisibility(View.GONE);
                mShareButton.setVisibility(View.GONE);
                butPreservation.setVisibility(View.VISIBLE);
                butDelete.setVisibility(View.GONE);
                linSurveyNext.setVisibility(View.VISIBLE);
                for (int i = 0; i < fragment_list.size(); i++) {
                    fragment_list.get(i).ChangeEdi(state);
                }
                mAdapter.upEdi(state);
                mAdapter.notifyDataSetChanged();
            }
        });
        butPreservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Util.isClickAllowed gates repeated taps so one tap sends one save.
                if (Util.isClickAllowed()) {
                    StatisticsBase.insertDataNoDuration("保存");
                    Gson gson = new Gson();
                    String j = gson.toJson(addlist);
                    onSetProjectSurvey("未提交", j);
                }
            }
        });

        butDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsBase.insertData("删除");
                Util.show_button_Dialog(act, "是否删除？删除将无法恢复", "是", "否", "");
                Util.setOnButtonClickListener(diaType -> {
                    if (diaType.equals("是")) {
                        onDeleteSurveyNew();
                    }
                });
            }
        });
        butSurveyNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked example with three pages. From index 0 the index becomes 1 and the label
                // stays "下一步". From 1 it becomes 2, and since 2 + 1 equals 3 the label turns to
                // "提交". A tap on index 2 fails the test and submits.
                if (Titleindex + 1 < mDatas.size()) {
                    Titleindex++;
                    // Before the pager moves, every page's completeness is recomputed so the tabs
                    // can flag pages that still have empty values.
                    for (int i = 0; i < fragment_list.size(); i++) {
                        //存在为空时,
                        filllist.set(i, !fragment_list.get(i).CheckValue());
                    }
                    mAdapter.setrefresh(Titleindex, filllist);
                    mAdapter.notifyDataSetChanged();
                    viewpagerSurvey.setCurrentItem(Titleindex, true);
                    if (Titleindex + 1 == mDatas.size()) {
                        butSurveyNext.setText("提交");
                    } else {
                        butSurveyNext.setText("下一步");
                    }
                } else {
                    StatisticsBase.insertData("提交");
                    //直接提交
                    //都有值再提交
                    String pdcontxet = "";
                    int Falseindex = 0;
                    for (int i = 0; i < fragment_list.size(); i++) {
                        pdcontxet = fragment_list.get(i).CheckRequri();
                        if (pdcontxet.isEmpty()) {
                        } else {
                            Falseindex = i;
                            break;
                        }
                    }
                    if (pdcontxet.isEmpty()) {
                        // The popup must exist before a "已生效" request is sent, because both
                        // callbacks of that request dismiss popupWindows. The popup itself appears
                        // only after a 700 ms delay, and not once the answer has come.
                        uploadPopu();
                        Gson gson = new Gson();
                        String j = gson.toJson(addlist);
                        onSetProjectSurvey("已生效", j);
                    } else {
                        // Jumps back to the first incomplete page. For example, with three pages
                        // and the second one failing, Titleindex becomes 1 and the label is "下一步",
                        // since 1 + 1 is not 3.
                        Util.showToast(act, "请填写" + pdcontxet);
                        Titleindex = Falseindex;
                        for (int i = 0; i < fragment_list.size(); i++) {
                            //存在为空时,
                            filllist.set(i, !fragment_list.get(i).CheckValue());
                        }
                        mAdapter.setrefresh(Titleindex, filllist);
                        mAdapter.notifyDataSetChanged();
                        viewpagerSurvey.setCurrentItem(Titleindex, true);
                        if (Titleindex + 1 == mDatas.size()) {
                            butSurveyNext.setText("提交");
                        } else {
                            butSurveyNext.setText("下一步");
                        }
                    }
                }
            }
        });
    }


    /**
     * 踏勘数据接口
     */
    private void onGetSurveyDetailNew() {
        // The loading dialog closes in both callbacks. need_share_url set to "1" is sent with the
        // request, and parsing_json later reads share_url from the answer.
        Util.showdialog(act, "");
        Map<String, String> para = new HashMap<>();
        para.put("need_share_url", "1");
        ApiService postLogin = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = postLogin.postV3En_ProjectSurvey_GetSurveyDetailNew("V3En.ProjectSurvey.GetSurveyDetailNew", mproject_id, Integer.parseInt(survey_id), type, para);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response); //结果
                String codeStr = Utils_Json.getCode_result(result);//最外层状态码
                Util.dialog_dismiss();
                // Only code 200 builds the pages. Code 10101 clears stored preferences through
                // Utils_Sp.DeleteAll, closes every activity tracked by ActivityCollectorTJ and
                // opens LoginActivity. Any other code shows the server's message.
                if (codeStr.equals("200")) {
                    if (auth.equals("RW")) {
                        //   可编辑
                        if (model == 2) {
                            // 全部查看
                            state = 1;//查看
                            butEdit.setVisibility(View.VISIBLE);
                            mShareButton.setVisibility(View.VISIBLE);
                            butPreservation.setVisibility(View.GONE);
                            butDelete.setVisibility(View.GONE);
                        } else if (model == 1) {
                            state = 0;
                            butEdit.setVisibility(View.GONE);
                            mShareButton.setVisibility(View.GONE);
                            butPreservation.setVisibility(View.VISIBLE);
                            butDelete.setVisibility(View.VISIBLE);
                        } else if (model == 0) {
                            //增加权限
                            butEdit.setVisibility(View.GONE);
                            mShareButton.setVisibility(View.GONE);
                            butPreservation.setVisibility(View.VISIBLE);
                            butDelete.setVisibility(View.GONE);
                        }
                        if (state == 1) {
                            linSurveyNext.setVisibility(View.GONE);
                        } else {
                            linSurveyNext.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Without "RW" the report is read-only and every action button is hidden.
                        state = 1;//查看
                        butEdit.setVisibility(View.GONE);
                        mShareButton.setVisibility(View.GONE);
                        butPreservation.setVisibility(View.GONE);
                        butDelete.setVisibility(View.GONE);
                    }
                    // parsing_json runs after state is settled, because it passes state to the new
                    // tab adapter.
                    parsing_json(result);
                } else if (codeStr.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(result));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });

    }

    /*
     * 解析数据
     * */
    private void parsing_json(String result) {
        // A body that is not JSON, or that has no "data" object, leaves XM null. A missing
        // survey_info becomes an empty object, so survey_info is non-null when the helper fields
        // are read from it.
        JSONObject XM = null;
        try {
            JSONObject json = new JSONObject(result);
            XM = json.getJSONObject("data");
        } catch (JSONException e) {
        }
        JSONArray items = Utils_Json.getJSONArrayVal(XM, "items");
        JSONArray project_manager_uids = Utils_Json.getJSONArrayVal(XM, "project_manager_uids");//项目经理ID
        JSONArray project_admin_uids = Utils_Json.getJSONArrayVal(XM, "project_admin_uids");//项目负责人ID
        JSONObject survey_info;
        try {
            survey_info = XM.getJSONObject("survey_info");
        } catch (JSONException e) {
            survey_info = new JSONObject();
        }
        help_user_name = Utils_Json.getStrVal(survey_info, "help_user_name");
        help_user_phone = Utils_Json.getStrVal(survey_info, "help_user_phone");
        survey_status = Utils_Json.getStrVal(XM, "survey_status");
        String uid = Utils_Sp.get_uid(act);
        // The invite button needs the current uid from Utils_Sp.get_uid to be in the manager or
        // admin uid list, and model to be 1. For example, uid "42" with project_admin_uids ["42"]
        // shows the button under model 1 but hides it under model 2.
        boolean contains = containsUid(project_manager_uids, uid) || containsUid(project_admin_uids, uid);
        if (contains && model == 1) {
            mInvitationButton.setVisibility(View.VISIBLE);
        }else {
            mInvitationButton.setVisibility(View.GONE);
        }
        project_name = Utils_Json.getStrVal(XM,"project_name");
        share_url = Utils_Json.getStrVal(XM, "share_url");
        // Each entry of items becomes one tab title, which is the item's JSON text, and one
        // SurveyFragment built from its index, the project id and survey_info. An entry that fails
        // to read is skipped in both lists, which keeps them aligned.
        mDatas = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            try {
                mDatas.add(items.get(i).toString());
                SurveyFragment construction1 = SurveyFragment.getInstance(i,
                        mproject_id,
                        survey_info
                );
                fragment_list.add(construction1);
            } catch (JSONException e) {
            }
        }
        // A single page has no next step, so the button starts as submit.
        if (mDatas.size() == 1){
            butSurveyNext.setText("提交");
        }else {
            butSurveyNext.setText("下一步");
        }
        // filllist and addlist are rebuilt from scratch. Each page starts as complete and is
        // marked incomplete by a required value that is null, empty or the text "null".
        filllist.clear();
        addlist.clear();
        for (int i = 0; i < mDatas.size(); i++) {
            filllist.add(true);
            JSONArray children = new JSONArray();
            try {
                JSONObject jsonObject = new JSONObject(mDatas.get(i));
                children = jsonObject.getJSONArray("children");
                for (int j = 0; j < children.length(); j++) {
                    JSONObject jsonObject1 = new JSONObject(children.get(j).toString());
                    String Layouttype = jsonObject1.getString("layout_type");
                    // Items under a "页内二级标题" group sit one level deeper. Only the required ones
                    // among them enter addlist here, and only when their linkage logic lets them
                    // show. Other children always enter addlist, and only a required empty one
                    // marks the page incomplete.
                    if (Layouttype.equals("页内二级标题")){
                        JSONArray children2 = jsonObject1.getJSONArray("children");
                        for (int k = 0; k < children2.length(); k++) {
                            JSONObject jsonObject12 = new JSONObject(children2.get(k).toString());
                            String id = jsonObject12.getString("id");
                            String value = jsonObject12.getString("value");
                            String required = jsonObject12.getString("required");
                            JSONArray logic = jsonObject12.getJSONArray("logic");
                            List<List<SurVeyFramentBean.Childbean.LogicBean>> logicList = new Gson().fromJson(logic.toString(),
                                    new TypeToken<List<List<SurVeyFramentBean.Childbean.LogicBean>>>() {
                                    }.getType());
                            // A non-required group item gets no entry here. AddView and the change
                            // callbacks append an entry for any id that is missing.
                            if (!required.equals("1")) {
                                continue;
                            }
                            //根据联动逻辑判断该项是否显示
                            boolean show = true;
                            // For each logic bean whose triggers name this item's id, its
                            // conditions are checked against the other items of the same group,
                            // and show takes the result of the last such bean. An AND condition is
                            // only evaluated when its expression is "eq", and it fails as soon as
                            // the sibling carrying the condition's form_item_id holds a different
                            // option value. The OR conditions hold when the sibling of one of them
                            // holds its option value. If no trigger names this id, the item stays
                            // shown.
                            for (int a = 0; a < logicList.size(); a++) {
                                for (int b = 0; b < logicList.get(a).size(); b++) {
                                    SurVeyFramentBean.Childbean.LogicBean logicBean = logicList.get(a).get(b);
                                    for (int c = 0; c < logicBean.getTrigger().size(); c++) {
                                        if (logicBean.getTrigger().get(c).getForm_item_id().intValue() != Integer.parseInt(id)) {
                                            continue;
                                        }
                                        // Example: item 12 has a bean with trigger form_item_id 12
                                        // and one AND "eq" condition on item 7 with option value
                                        // "1". If sibling 7 holds "2", match becomes false and so
                                        // does show, so item 12 neither enters addlist nor marks
                                        // the page incomplete, even when it is empty.
                                        boolean match = true;
                                        boolean orMatch = false;
                                        for (int d = 0; d < logicBean.getCondition().size(); d++) {
                                            SurVeyFramentBean.Childbean.LogicBean.ConditionBean condition = logicBean.getCondition().get(d);
                                            if (condition.getRelation().equals("AND")) {
                                                if (!condition.getExpression().equals("eq")) {
                                                    continue;
                                                }
                                                for (int m = 0; m < children2.length(); m++) {
                                                    JSONObject other = new JSONObject(children2.get(m).toString());
                                                    String otherId = other.getString("id");
                                                    String otherValue = other.getString("value");
                                                    if (condition.getForm_item_id().intValue() == Integer.parseInt(otherId)
                                                            && !condition.getOption_value().equals(otherValue)) {
                                                        match = false;
                                                        break;
                                                    }
                                                }
                                                if (!match) {
                                                    break;
                                                }
                                            } else if (condition.getRelation().equals("OR") && !orMatch) {
                                                for (int m = 0; m < children2.length(); m++) {
                                                    JSONObject other = new JSONObject(children2.get(m).toString());
                                                    String otherId = other.getString("id");
                                                    String otherValue = other.getString("value");
                                                    if (condition.getForm_item_id().intValue() == Integer.parseInt(otherId)
                                                            && condition.getOption_value().equals(otherValue)) {
                                                        match = true;
                                                        orMatch = true;
                                                        break;
                                                    }
                                                    // Each sibling that does not satisfy this OR
                                                    // condition resets match to false. match therefore
                                                    // ends true only when a satisfying sibling is found,
                                                    // which also breaks the loop.
                                                    match = false;
                                                }
                                            }
                                        }
                                        show = match;
                                    }
                                }
                            }
                            if (show) {
                                SetSurveyDetailsBean bean = new SetSurveyDetailsBean();
                                bean.setForm_item_id(id);
                                bean.setValue(value);
                                addlist.add(bean);
                                //校验数据是否完整
                                if (value == null || value.equals("") || value.equals("null")) {
                                    filllist.set(i, false);
                                }
                            }
                        }
                    }else {
                        String id = jsonObject1.getString("id");
                        String value = jsonObject1.getString("value");
                        boolean required = jsonObject1.getString("required").equals("1");
                        //校验数据是否完整
                        if (required) {
                            if (value == null || value.equals("") || value.equals("null")) {
                                filllist.set(i, false);
                            }
                        }
                        SetSurveyDetailsBean bean = new SetSurveyDetailsBean();
                        bean.setForm_item_id(id);
                        bean.setValue(value);
                        addlist.add(bean);
                    }
                }
            } catch (JSONException e) {
                children = new JSONArray();
            }
        }
        // Setting one span per page puts all tabs in a single row of equal-width cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(act, mDatas.size());
        recySurveyType.setLayoutManager(gridLayoutManager);
        mAdapter = new SurveyTypeAdapter(act,0,state);
        mAdapter.updataList(null, null);
        recySurveyType.setAdapter(mAdapter);
        // The pager gets the same fragment_list instance. An offscreen limit equal to the page
        // count keeps every page's fragment retained while another page is shown.
        viewpagerSurvey.setAdapter(new Construction_Adapter(getSupportFragmentManager(), fragment_list));
        viewpagerSurvey.setOffscreenPageLimit(fragment_list.size());
        mAdapter.updataList(mDatas, filllist);
        mAdapter.setOnItemClickListener(new SurveyTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tab tap moves straight to that page without the animated scroll the next
                // button uses, and recomputes every page's completeness first.
                Titleindex = position;
                for (int i = 0; i < fragment_list.size(); i++) {
                    //存在为空时,
                    filllist.set(i, !fragment_list.get(i).CheckValue());
                }
                if (Titleindex + 1 < mDatas.size()) {
                    butSurveyNext.setText("下一步");
                } else {
                    butSurveyNext.setText("提交");
                }

                mAdapter.setrefresh(position, filllist);
                mAdapter.notifyDataSetChanged();
                viewpagerSurvey.setCurrentItem(position);
            }

        });
    }


    /**
     * Pager adapter over a fixed list of fragments that already exist. getItem returns the list
     * entry instead of creating a new fragment, and the count follows the list size.
     */
    class Construction_Adapter extends FragmentPagerAdapter {
        private List<SurveyFragment> frags;


        public Construction_Adapter(FragmentManager fm, List<SurveyFragment> frags) {
            super(fm);
            this.frags = frags;
        }

        @Override
        public SurveyFragment getItem(int position) {
            return frags.get(position);
        }

        @Override
        public int getCount() {
            return frags.size();
        }
    }

    /**
     * Returns false for a null array or a null uid. Otherwise each element's getString text is
     * compared with targetUid, and elements that fail to read are skipped, so a numeric 42 in the
     * array matches the uid "42".
     */
    public static boolean containsUid(JSONArray array, String targetUid) {
        if (array == null || targetUid == null) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                String uid = array.getString(i);
                if (targetUid.equals(uid)) {
                    return true;
                }
            } catch (JSONException e) {
            }
        }
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result counts as an edit. It is then passed to the fragment at Titleindex,
        // the page this activity last moved the pager to.
        Change_edited = true;
        fragment_list.get(Titleindex).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 删除接口
     */
    private void onDeleteSurveyNew() {
        // Deletes by survey_id. Success needs code 200 and a data field that is boolean true,
        // which returns RESULT_OK to the caller and closes the screen. A 200 whose data is false
        // or unreadable, or a network failure, leaves the screen open with no message.
        ApiService postLogin = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = postLogin.postV3En_ProjectSurvey_DeleteSurveyNew("V3En.ProjectSurvey.DeleteSurveyNew", survey_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response); //结果
                String codeStr = Utils_Json.getCode_result(result);//状态码
                if (codeStr.equals("200")) {
                    try {
                        //解析data
                        JSONObject json = new JSONObject(result);
                        if (json.getBoolean("data") == true) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (JSONException e) {
                        JSONArray msg = new JSONArray();
                    }
                } else if (codeStr.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(result));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

    }

    /**
     * 修改踏勘接口
     */
    private void onSetProjectSurvey(String status, String items) {
        // status is "未提交" for a save and "已生效" for a submit, and items is the JSON of addlist. The
        // helper name and phone are added only when a name is known, is not the text "null", and
        // the report is not already "已生效".
        Util.showdialog(act, "");
        ApiService postLogin = ApiManager.getInstance().create(ApiService.class);
        Map<String, String> param = new HashMap<>();
        if (!help_user_name.isEmpty() && !help_user_name.equals("null")) {
            if (!survey_status.equals("已生效")) {
                param.put("help_user_name", help_user_name);
                param.put("help_user_phone", help_user_phone);
            }
        }
        Call<ResponseBody> call = postLogin.postV3En_ProjectSurvey_SetProjectSurvey("V3En.ProjectSurvey.SetProjectSurvey", survey_id, mproject_id, status, type, items, param);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only the submit path shows the popup, so only that status cancels its pending
                // show and dismisses it.
                if (status.equals("已生效")) {
                    handler.removeCallbacksAndMessages(null);
                    popupWindows.dismiss();
                }
                String result = responseCode.getBodyString(response); //结果
                String codeStr = Utils_Json.getCode_result(result);//最外层状态码
                Util.dialog_dismiss();
                if (codeStr.equals("200")) {
                    // On a save, the answer's data text is stored as survey_id and Change_edited
                    // is cleared before the screen closes.
                    if (status.equals("未提交")) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            survey_id = obj.getString("data");
                            Change_edited = false;
                            Util.showToast(act, "踏勘数据保存成功");
                        } catch (JSONException e) {
                        }
                    } else {
                        // On a submit, MyApplication.isEnterpriseBacklog decides how BacklogJump
                        // learns of the success: 1 starts it with this activity, 2 calls its
                        // static setter, and any other value skips it.
                        if (MyApplication.isEnterpriseBacklog==1){
                            BacklogJump backlog = new BacklogJump(act);
                            backlog.startOperationSuccess();
                        }
                        if (MyApplication.isEnterpriseBacklog==2){
                            BacklogJump.setOperationSuccess();
                        }
                        Util.showToast(act, "踏勘数据提交成功");
                    }
                    // A successful save and a successful submit both return RESULT_OK and close
                    // the screen. A non-200 answer keeps the screen open with everything the user
                    // entered.
                    setResult(RESULT_OK);
                    finish();
                } else if (codeStr.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(result));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // After a network failure, the dialog closes and, on a submit, so does the popup.
                // The screen stays open and no message is shown, so the user can try again.
                Util.dialog_dismiss();
                if (status.equals("已生效")) {
                    handler.removeCallbacksAndMessages(null);
                    popupWindows.dismiss();
                }
            }
        });
    }


    /*
     * 选择选项
     * */
    public void SelectOption(String id, String type, String key, String contents, int groupPos,
                             int childPos, int StringTag) {
        // Writes nothing to addlist. It only marks an edit and forwards the choice to
        // SelectOptions of the page at groupPos.
        Change_edited = true;
        fragment_list.get(groupPos).SelectOptions(id, type, key, contents, childPos, StringTag);
    }

    public void SelectText(String id, String value, int groupPos, int childPos) {
        Change_edited = true;
        // Every addlist entry with this id takes the new value, and a new entry is appended only
        // when none matched. This keeps one entry per id when the list started with one.
        int insert = 0;
        for (int i = 0; i < addlist.size(); i++) {
            if (addlist.get(i).getForm_item_id().equals(id)) {
                insert++;
                addlist.get(i).setValue(value);
            }
        }
        if (insert == 0) {
            SetSurveyDetailsBean bean = new SetSurveyDetailsBean();
            bean.setForm_item_id(id);
            bean.setValue(value);
            addlist.add(bean);
        }

    }

    public void SelectTime(String id, String value, int groupPos, int childPos) {
        // Same update as SelectText. Unlike ChangeText, the value is not sent back to any
        // fragment.
        Change_edited = true;
        int insert = 0;
        for (int i = 0; i < addlist.size(); i++) {
            if (addlist.get(i).getForm_item_id().equals(id)) {
                insert++;
                addlist.get(i).setValue(value);
            }
        }
        if (insert == 0) {
            SetSurveyDetailsBean bean = new SetSurveyDetailsBean();
            bean.setForm_item_id(id);
            bean.setValue(value);
            addlist.add(bean);
        }

    }

    public void ChangeNum(String id, String string, int groupPos, int childPos) {
        Change_edited = true;
        Gson gson = new Gson();
        String value = string;
        // Normalises the number text before storing it. ".5" becomes "0.5". "3.5" becomes "3.50",
        // because its second-to-last character is the dot. "05" loses the leading zero and becomes
        // "5.00". "12" becomes "12.00" when Util.isNumeric accepts it. "3.25" is kept as it is.
        if (value.contains(".")) {
            if (value.startsWith(".") && value.trim().length() > 1) {//.xx
                value = 0 + value;
            } else if (value.length() > 1 && value.substring(value.length() - 2, value.length() - 1).equals(".")) {//x.x
                value = value + 0;
            }
        } else {
            if (value.startsWith("0") && value.trim().length() > 1) {
                if (!value.substring(1, 2).equals(".")) {
                    String s = value.subSequence(1, value.length()).toString();
                    value = s + ".00";//不是带小数的那么就是正常多余一位的前一位的0去掉后保存
                }
            } else {
                if (Util.isNumeric(value)) {
                    value = value + ".00";
                }
            }
        }
        int insert = 0;
        for (int i = 0; i < addlist.size(); i++) {
            if (addlist.get(i).getForm_item_id().equals(id)) {
                insert++;
                addlist.get(i).setValue(value);
            }
        }
        if (insert == 0) {
            SetSurveyDetailsBean bean = new SetSurveyDetailsBean();
            bean.setForm_item_id(id);
            bean.setValue(value);
            addlist.add(bean);
        }
        // The page at groupPos receives the normalised text, so what it shows matches what will be
        // sent.
        fragment_list.get(groupPos).ChangeText(id, value, childPos);
    }

    public void ChangeText(String id, String value, int groupPos, int childPos) {
        // Ids "10001" and "10002" also update help_user_name and help_user_phone, which
        // onSetProjectSurvey sends on a save. The value is then stored like any other field and
        // sent back to the page at groupPos.
        if (id.equals("10001")) {
            help_user_name = value;
        } else if (id.equals("10002")) {
            help_user_phone = value;
        }
        Change_edited = true;
        Gson gson = new Gson();
        int insert = 0;
        for (int i = 0; i < addlist.size(); i++) {
            if (addlist.get(i).getForm_item_id().equals(id)) {
                insert++;
                addlist.get(i).setValue(value);
            }
        }
        if (insert == 0) {
            SetSurveyDetailsBean bean = new SetSurveyDetailsBean();
            bean.setForm_item_id(id);
            bean.setValue(value);
            addlist.add(bean);
        }
        fragment_list.get(groupPos).ChangeText(id, value, childPos);
    }

    /**
     * The stored value is the JSON of a ProjectMapAdressBean read from STR, with value as its
     * address. Without a usable STR, a new bean holds the address.
     */
    public void ChangeMapText(String id, String value, int groupPos, int childPos, String STR) {
        Change_edited = true;
        Gson gson = new Gson();
        ProjectMapAdressBean Item = new ProjectMapAdressBean();
        if (STR != null && !STR.equals("") && !STR.equals("null")) {
            Item = gson.fromJson(STR, ProjectMapAdressBean.class);
        }
        Item.setValue(value);
        int insert = 0;
        for (int i = 0; i < addlist.size(); i++) {
            if (addlist.get(i).getForm_item_id().equals(id)) {
                insert++;
                addlist.get(i).setValue(gson.toJson(Item));
            }
        }
        if (insert == 0) {
            SetSurveyDetailsBean bean = new SetSurveyDetailsBean();
            bean.setForm_item_id(id);
            bean.setValue(gson.toJson(Item));
            addlist.add(bean);
        }
        // The page receives the raw address and STR, not the JSON text stored in addlist.
        fragment_list.get(groupPos).ChangeMapText(id, value, childPos, STR);
    }

    /**
     * Removes only the first entry with this id, and does not mark the report as edited.
     */
    public void ClearView(String id) {
        for (int i = 0; i < addlist.size(); i++) {
            if (addlist.get(i).getForm_item_id().equals(id)) {
                addlist.remove(i);
                break;
            }
        }
    }

    /**
     * Adds an entry only for an id not yet in addlist, so an existing value is never overwritten
     * here. A null Str stores an empty value. For type "files", Str is read as a list of FileBean,
     * and a parse failure yields an empty list stored as "[]". Any other type stores Str
     * unchanged.
     */
    public void AddView(String id, String Str, String type) {
        boolean found = false;
        for (int i = 0; i < addlist.size(); i++) {
            if (addlist.get(i).getForm_item_id().equals(id)) {
                found = true;
                break;
            }
        }
        if (!found) {
            SetSurveyDetailsBean bean = new SetSurveyDetailsBean();
            bean.setForm_item_id(id);
            if (Str == null) {
                bean.setValue("");
            } else {
                if (type.equals("files")) {
                    ArrayList<fwxc_data_classes.FileBean> listmodel = new ArrayList<>();
                    if (Str.isEmpty() || Str.equals("null")) {
                        bean.setValue("");
                    } else {
                        Gson gson = new Gson();
                        try {
                            listmodel = jsonToArrayList(Str, fwxc_data_classes.FileBean.class);
                        } catch (Exception e) {
                            listmodel = new ArrayList<>();
                        }
                        //字符处理
                        for (int i = 0; i < listmodel.size(); i++) {
                            String oldurl = listmodel.get(i).getUrl();
                            // Each file url loses the fixed storage host prefix before the list is
                            // stored, so addlist holds only the rest of the path.
                            if (oldurl.contains("https://oss.vendor.example/")) {
                                String newurl = oldurl.replace("https://oss.vendor.example/", "");
                                listmodel.get(i).setUrl(newurl);
                            }
                        }
                        bean.setValue(gson.toJson(listmodel));
                    }
                } else {
                    bean.setValue(Str);
                }
            }
            addlist.add(bean);
        }
    }

    public void ChangeTwoText(String id, String value, int groupPos, int childPos) {
        // Same update pattern as ChangeText, without the helper fields, and the value goes to the
        // page's ChangeTwoText.
        Change_edited = true;
        int insert = 0;
        for (int i = 0; i < addlist.size(); i++) {
            if (addlist.get(i).getForm_item_id().equals(id)) {
                insert++;
                addlist.get(i).setValue(value);
            }
        }
        if (insert == 0) {
            SetSurveyDetailsBean bean = new SetSurveyDetailsBean();
            bean.setForm_item_id(id);
            bean.setValue(value);
            addlist.add(bean);
        }
        fragment_list.get(groupPos).ChangeTwoText(id, value, childPos);
    }

    /**
     * Updates only the first entry with the id, or appends one. Unlike the other editing
     * callbacks, it leaves Change_edited as it is.
     */
    public void onFileChange(String id, String value) {
        boolean found = false;
        for (int i = 0; i < addlist.size(); i++) {
            if (addlist.get(i).getForm_item_id().equals(id)) {
                found = true;
                addlist.get(i).setValue(value);
                break;
            }
        }
        if (!found) {
            SetSurveyDetailsBean bean = new SetSurveyDetailsBean();
            bean.setForm_item_id(id);
            bean.setValue(value);
            addlist.add(bean);
        }
    }

    public void SelectFiles(String id, int groupPos, int state, int childPos, String PAth) {
        // Marks an edit and forwards the file selection to the page at groupPos. addlist is not
        // touched here.
        Change_edited = true;
        fragment_list.get(groupPos).SelectFiles(id, state, childPos, PAth);
    }

    public void FilesDelet(String id, int groupPos, int childPos, int position, int Type) {
        // Marks an edit and forwards the file removal to the page at groupPos. addlist is not
        // touched here.
        Change_edited = true;
        fragment_list.get(groupPos).FilesDelet(id, childPos, position, Type);
    }

    /**
     * Parses json as a list of Gson JsonObjects and then converts each one to clazz. Malformed
     * json makes Gson throw, and AddView catches that.
     */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjects = new Gson().fromJson(json, type);
        ArrayList<T> arrayList = new ArrayList<>();
        for (JsonObject jsonObject : jsonObjects) {
            arrayList.add(new Gson().fromJson(jsonObject, clazz));
        }
        return arrayList;
    }

    /**
     * After 700 ms, unless the submit's answer cancels it first, shows a fixed 300 by 130 pixel
     * popup over this window and dims the window to half alpha. The dismiss listener restores full
     * alpha.
     */
    public void uploadPopu() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_surveyitem, null, false);
        popupWindows = new PopupWindow(contentView,
                300,
                130);
        popupWindows.setContentView(contentView);
        popupWindows.setOutsideTouchable(false);
        // lp is the window's attribute object, shared by the delayed show and the dismiss
        // listener. The show sets its alpha to 0.5 and the dismiss sets it back to 1.0.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        popupWindows.setOnDismissListener(() -> {
            lp.alpha = 1.0f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
        });
        View rootview = getWindow().getDecorView();
        // The show is queued on handler, so the submit's callbacks and onDestroy can cancel it
        // with removeCallbacksAndMessages if it has not run yet.
        handler.postDelayed(new Runnable() {
            public void run() {
                lp.alpha = 0.5f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
                popupWindows.showAtLocation(rootview, Gravity.CENTER, 0, 0);
            }
        }, 700);
    }
}
