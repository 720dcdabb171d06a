/*
 * Runs a project's construction navigation screen. It shows a header with durations, progress bars
 * and state, a day selector with previous and next buttons, a list of modules, and a main list
 * whose content depends on the chosen module and date. When the view is ready, initView builds the
 * adapters, and initData reads global_id from the host activity's intent and asks
 * DisposeNavigationData for the calendar. The calendar callback stores the date range, the
 * selected date and project_id, then handoffDatesUI requests the header. The header callback
 * stores the shut dates and method_version_id, then calls refreshData to load the list. Each
 * detail screen launched through registerResult triggers another refreshData("") when it returns.
 */
package com.example.tjhd.project_details.navigation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseFragment;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.R;
import com.example.tjhd.fragment.backlog.adapter.BacklogTabAdapter;
import com.example.tjhd.fragment.backlog.utils.BacklogTabItem;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.add_date_Dialog;
import com.example.tjhd.project_details.material_control.material_control_details_Activity;
import com.example.tjhd.project_details.material_control_new.MaterialNewDetailsActivity;
import com.example.tjhd.project_details.navigation.DisposeNavigationData;
import com.example.tjhd.project_details.navigation.ProgressGanttChartActivity;
import com.example.tjhd.project_details.navigation.adapter.NavigationAdapter;
import com.example.tjhd.project_details.navigation.adapter.NavigationTagAdapter;
import com.example.tjhd.project_details.navigation.adapter.StarDecoration;
import com.example.tjhd.project_details.navigation.construction_method.ConstructionMethodDetailsActivity;
import com.example.tjhd.project_details.navigation.data.NavigationData;
import com.example.tjhd.project_details.navigation.data.NavigationTag;
import com.example.tjhd.project_details.navigation.dialog.DelaysDialog;
import com.example.tjhd.project_details.navigation.dialog.RecommendDialog;
import com.example.tjhd.project_details.navigation.interf.FragmentCallback;
import com.example.utils.Utils_Json;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.wz.caldroid.date_bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationFragment extends BaseFragment implements BaseInterface {

    private LinearLayout mLinear,//大的背景View
            mBeforeLinear,//点击切换前一天
            mAfterLinear,//点击切换后一天
            mTopLinear,//点击切换到开始界面
            mCalendarLinear,//点击切换日期
            mCheckProgressLinear;//点击查看进度

    private TextView mProjectNameTv,//项目名称
            mBeforeTv,//前一天日期显示
            mCalendarTv,//选择日期显示
            mAfterTv,//后一天日期显示
            mContractDurationTv,//合同工期
            mCurrentDurationTv,//用时工期
            mStateTv,//状态
            mRelativeText;
    private RecyclerView mModuleRecycler, mRecycler, mRecyclerTag;
    private TextView mTvPlan, mTvActual;//实际日期与计划日期
    private View mView, mViewPlan, mViewActual;//进度条数值
    private ImageView mBeforeImage,//前一天箭头
            mAfterImage,//后一天箭头
            mFinish,//关闭页面
            mRelativeImage, mRelativeImageBg;
    /**
     * Root view inflated in onCreateView; initView finds every child through it, so initView only
     * works after onCreateView has run.
     */
    private View v;
    private NavigationAdapter mAdapter;
    private BacklogTabAdapter mModuleAdapter;
    private NavigationTagAdapter mTagAdapter;
    /**
     * Decoration on mRecycler that is kept only for "施工管控" and only while the SGGK listener
     * reports false; every other path removes it.
     */
    private StarDecoration mStarDecoration;
    /**
     * Supplied by the host through setFragmentCallback; the top button uses it to switch the host
     * to item 0, so it must be set before that button is tapped.
     */
    private FragmentCallback iFragmentCallback;
    /**
     * mModuleName starts empty and is set to "关键路径" by the first header callback. Until then,
     * refreshData matches no case.
     */
    private String mModuleName = "", project_name = "", address = "", duty = "";

    private ArrayList<NavigationData> mItems = new ArrayList<>();
    private ArrayList<NavigationTag> mItemTags = new ArrayList<>();
    /**
     * Must stay in yyyy-MM-dd form, because the previous/next handlers parse it with that pattern.
     */
    private String selectedDate = "";//选择的日期

    private String calendar_start_date = "";//施工导航日期开始日期
    private String calendar_end_date = "";//施工导航日期结束日期
    /**
     * Compared against the literal "true"; any other value counts as a current project.
     */
    private String is_history_project = "";//施工导航日期是否是历史项目

    /**
     * While true, the previous, next and calendar clicks return at once.
     */
    private boolean isAbnormalData = false;//日历日期是否异常

    private String project_id;

    private String global_id;//施工导航接口的蓝图id

    /**
     * Keys are date strings. A non-null value marks that day "停" in the date picker. The map stays
     * null until the first header callback.
     */
    private Map<String, String> shut_date_map;//停计划日期

    private String method_version_id = "";//工艺id--版本id（这个id与接口对接）

    /**
     * Every result, whatever its result code, reloads the current module with no tag filter.
     */
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because the Activity Result API requires registration before the
        // fragment is started.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            refreshData("");
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_navigation, null);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first: initData's callbacks and initViewOper's listeners use the
        // adapters and views it creates.
        initView();
        initData();
        initViewOper();
    }

    /**
     * 智能推荐弹窗
     */
    private void showRecommendDialog(String msg, String msg_content) {
        // Non-cancellable dialog that is also passed project_id; Util.setDialogWindow sizes it
        // with factor 0.8 after show.
        RecommendDialog addNewDialog = new RecommendDialog(getActivity(), "智能推荐", msg, msg_content, project_id);
        addNewDialog.setCancelable(false);
        addNewDialog.setCanceledOnTouchOutside(false);
        addNewDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        addNewDialog.show();
        Util.setDialogWindow(getActivity(), addNewDialog, 0.8);
    }

    @Override
    public void initData() {
        // Created here because handoffDatesUI, refreshData and refreshDataUI all go through this
        // instance, so they rely on initData having run.
        disposeNavigationData = new DisposeNavigationData(getActivity());
        Intent intent = getActivity().getIntent();
        global_id = intent.getStringExtra("global_id");//施工导航接口的蓝图id
        mStarDecoration = new StarDecoration(getActivity());

        // The reply arrives through the calendar listener registered just below.
        disposeNavigationData.postConstructionNavigationCalendar(global_id);
        disposeNavigationData.setOnmCalendarClickListener((start_date, end_date, date, is_history, data, data_content, abnormalData, projectId) -> {
            calendar_start_date = start_date;//施工导航日期开始日期
            calendar_end_date = end_date;//施工导航日期结束日期
            selectedDate = date;//默认选中的日期
            is_history_project = is_history;//施工导航日期是否是历史项目
            isAbnormalData = abnormalData;//日历日期是否异常
            project_id = projectId;//项目id

            // A non-empty recommendation text opens the recommend dialog before the dates UI is
            // refreshed.
            if (!data.isEmpty()) {
                showRecommendDialog(data, data_content);
            }

            // Starts the chain: handoffDatesUI requests the header, and the header listener then
            // loads the list.
            handoffDatesUI();
        });


        disposeNavigationData.setOnHeaderClickListener((shut_date, json) -> {
            shut_date_map = shut_date;
            //刷新顶部UI
            disposeNavigationData.navigationHeaderUI(mContractDurationTv, mCurrentDurationTv, mStateTv, mViewActual, mViewPlan, mView, mTvPlan, mTvActual, json, mProjectNameTv);
            project_name = mProjectNameTv.getText().toString();
            // Chooses the default module the first time only; a module the user has picked is kept
            // across later header reloads.
            if (mModuleName.isEmpty()) {
                mModuleName = "关键路径";
            }
            // If the JSON cannot be parsed or has no "data" object, objData stays null and is
            // handed to getStrVal as is.
            JSONObject objData = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                objData = jsonObject.getJSONObject("data");
            } catch (JSONException e) {
            }
            method_version_id = Utils_Json.getStrVal(objData, "method_version_id");

            // Reloads the current module without a tag filter, using the newly stored date and
            // ids.
            refreshData("");
        });
    }

    private DisposeNavigationData disposeNavigationData;

    /**
     * Shows the selected date, updates the previous/next buttons for the calendar range, and
     * requests the header for project_id and selectedDate. The header reply in turn reloads the
     * list.
     */
    private void handoffDatesUI() {
        mCalendarTv.setText(selectedDate);
        //前后切换按钮日期
        disposeNavigationData.buttonBeforeAfter(mBeforeImage, mBeforeTv, mAfterImage, mAfterTv, calendar_start_date, calendar_end_date, selectedDate);
        //获取br5的头部字段
        disposeNavigationData.postConstructionNavigationHeader(project_id, selectedDate);
    }

    /**
     * Called by the host with a page position. Page 0 hides the relative text and image, and any
     * other page shows them. The null check skips the call if it comes before initView.
     */
    public void onPageScrolled(int position) {
        if (mRelativeText != null && mRelativeImage != null) {
            if (position == 0) {
                mRelativeText.setVisibility(View.INVISIBLE);
                mRelativeImage.setVisibility(View.INVISIBLE);
            } else {
                mRelativeText.setVisibility(View.VISIBLE);
                mRelativeImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initViewOper() {
        //点击切换到开始界面
        mTopLinear.setOnClickListener(view -> {
            iFragmentCallback.setCurrentItem(0);
        });

        //工管管控查看停计划使其置灰
        disposeNavigationData.setOnSGGKClickListener(isShow -> {
            if (isShow) {
                if (hasItemDecoration(mRecycler, mStarDecoration)) {
                    mRecycler.removeItemDecoration(mStarDecoration);
                }
            } else {
                if (!hasItemDecoration(mRecycler, mStarDecoration)) {
                    mRecycler.addItemDecoration(mStarDecoration);
                }
            }
        });

        //点击事件
        mAdapter.setOnItemClickListener(new NavigationAdapter.OnItemClickListener() {

            //材料管理item点击
            @Override
            public void onItemCLGKClick(int position, String code, String status) {
                // The status string goes through Util.convertInt. For example, "2" or "3" opens
                // MaterialNewDetailsActivity, while "1" opens material_control_details_Activity
                // with the project fields from setData and the header.
                if (Util.convertInt(status) >= 2) {
                    Intent intent = new Intent(getActivity(), MaterialNewDetailsActivity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("is_jump_materials_list", false);
                    intent.putExtra("statistics_current_module", "智能导航");
                    registerResult.launch(intent);
                } else {
                    Intent intent = new Intent(getActivity(), material_control_details_Activity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("project_name", project_name);
                    intent.putExtra("address", address);
                    intent.putExtra("global_id", global_id);
                    intent.putExtra("project_id", project_id);
                    intent.putExtra("duty", duty);
                    intent.putExtra("mType", "");
                    intent.putExtra("show_button", true);
                    registerResult.launch(intent);
                }
            }

            //跟进落实item点击
            @Override
            public void onItemGJLJClick(int position, String item) {
                // Opens a non-cancellable DelaysDialog for the clicked item's text and project_id.
                DelaysDialog addNewDialog = new DelaysDialog(getActivity(), project_id, item);
                addNewDialog.setCancelable(false);
                addNewDialog.setCanceledOnTouchOutside(false);
                addNewDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                addNewDialog.show();
                Util.setAttributes(getActivity(), addNewDialog);
            }

            //质量管控item点击
            @Override
            public void onItemZLGKClick(JSONObject json) {
                //进入质量管控详情页面
                Intent intent = new Intent(getActivity(), ConstructionMethodDetailsActivity.class);
                // The quality item's JSON is passed on as a string extra.
                intent.putExtra("json", json.toString());
                registerResult.launch(intent);
            }
        });

        // Builds a comma-joined filter from the selected tags in mItemTags, the list given to the
        // loaders together with mTagAdapter. Selected tags A and C give "A,C"; no selection gives
        // "", which is the same as no filter.
        mTagAdapter.setOnItemClickListener(position -> {
            String tag = "";
            for (int i = 0; i < mItemTags.size(); i++) {
                if (mItemTags.get(i).isSelected()) {
                    if (tag.isEmpty()) {
                        tag = mItemTags.get(i).getName();
                    } else {
                        tag += "," + mItemTags.get(i).getName();
                    }
                }
            }
            refreshData(tag);
        });

        //点击跳转到进度页
        mCheckProgressLinear.setOnClickListener(view -> {
            StatisticsBase.insertData("查看进度");
            StatisticsBase.setCurrent_page("查看进度");
            Intent intent = new Intent(getActivity(), ProgressGanttChartActivity.class);
            intent.putExtra("project_id", project_id);
            // The Gantt screen always gets type "P0" here.
            intent.putExtra("pType", "P0");
            startActivity(intent);
        });

        //点击后往前或往后走一天
        mBeforeLinear.setOnClickListener(view -> {
            if (isAbnormalData) return;
            // Acts only when the label's text color equals c666666; any other color leaves the
            // click ignored.
            if (mBeforeTv.getCurrentTextColor() == getResources().getColor(R.color.c666666)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Parses with the yyyy-MM-dd pattern, steps back through Util.getPreviousDay
                    // and formats again. On a ParseException selectedDate is left as it was, but
                    // handoffDatesUI still runs.
                    selectedDate = dateFormat.format(Util.getPreviousDay(dateFormat.parse(selectedDate)));
                } catch (ParseException e) {
                }
                handoffDatesUI();
            }
        });
        mAfterLinear.setOnClickListener(view -> {
            if (isAbnormalData) return;
            if (mAfterTv.getCurrentTextColor() == getResources().getColor(R.color.c666666)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Same as the previous-day step but through Util.getAfterDay.
                    selectedDate = dateFormat.format(Util.getAfterDay(dateFormat.parse(selectedDate)));
                } catch (ParseException e) {
                }
                handoffDatesUI();
            }
        });

        mFinish.setOnClickListener(view -> {
            getActivity().finish();
        });

        //底部导航栏
        mModuleAdapter.setOnItemClickListener((position, item) -> {
            // Switching module drops any tag filter and records the module name for statistics
            // without a duration.
            mModuleName = item.getName();
            refreshData("");
            StatisticsBase.insertDataNoDuration(mModuleName);
        });

        //点击弹窗选择日期
        mCalendarLinear.setOnClickListener(view -> {
            if (isAbnormalData) return;
            // Shows a loading dialog that is closed by the date dialog's onDismiss.
            Util.showdialog(getActivity(), "");
            loadDataInBackground();
        });
    }

    /**
     * Loads the main list for mModuleName, with tag as the comma-joined filter, which only the
     * construction and material loaders take. For a history project the first two modules show a
     * single placeholder item and close the loading dialog themselves, since no request is made. A
     * name matching no case, such as "" from the blank tab, loads nothing.
     */
    private void refreshData(String tag) {
        switch (mModuleName) {
            case "关键路径":
                if (is_history_project.equals("true")) {
                    mItems.clear();
                    // Item type 4 is the placeholder row used for history projects.
                    mItems.add(new NavigationData(4, null, "历史项目暂不支持"));
                    mAdapter.updataList(mItems);
                    Util.dialog_dismiss();
                } else {
                    //获取关键路径
                    disposeNavigationData.postV3EnConstructionCriticalRoute(mRecyclerTag, mAdapter, mItems, project_id, mRecycler, selectedDate);
                }
                break;
            case "施工管控":
                if (is_history_project.equals("true")) {
                    if (hasItemDecoration(mRecycler, mStarDecoration)) {
                        mRecycler.removeItemDecoration(mStarDecoration);
                    }
                    mItems.clear();
                    mItems.add(new NavigationData(4, null, "历史项目暂不支持"));
                    mAdapter.updataList(mItems);
                    Util.dialog_dismiss();
                } else {
                    //获取施工执行
                    disposeNavigationData.postV3EnConstructionControl(tag, mRecyclerTag, mTagAdapter, mItemTags, mAdapter, mItems, project_id, selectedDate);
                }
                break;
            case "材料管控":
                //获取材料管控
                disposeNavigationData.postTaskSnapshotMaterials(tag, mRecyclerTag, mTagAdapter, mItemTags, mAdapter, mItems, global_id, selectedDate);
                break;
            case "质量管控":
                // Quality control uses only method_version_id; it ignores both tag and
                // selectedDate.
                disposeNavigationData.postEnterpriseGetMethodList(mRecyclerTag, mAdapter, mItems, method_version_id);
                break;
        }
        // The star decoration belongs only to "施工管控", so every other module removes it here.
        if (!mModuleName.equals("施工管控")) {
            //去除星星
            if (hasItemDecoration(mRecycler, mStarDecoration)) {
                mRecycler.removeItemDecoration(mStarDecoration);
            }
        }
    }

    /**
     * Linear scan that compares by identity, so it finds this exact instance and not an equal one.
     */
    public boolean hasItemDecoration(RecyclerView recyclerView, RecyclerView.ItemDecoration itemDecoration) {
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            if (recyclerView.getItemDecorationAt(i) == itemDecoration) {
                return true;
            }
        }
        return false;
    }

    /*
    后台加载数据
     */
    void loadDataInBackground() {
        // Builds the picker on the UI thread: one date_bean for each date that Util.getDates
        // returns for the calendar range. The bean is marked "停" when shut_date_map holds a
        // non-null value for that date, and flagged when it equals selectedDate.
        new Thread(() -> PictureThreadUtils.runOnUiThread(() -> {
            ArrayList<date_bean> infos = new ArrayList<>();
            List<String> dates = Util.getDates(calendar_start_date, calendar_end_date, true);
            for (int i = 0; i < dates.size(); i++) {
                String date = dates.get(i);
                String state = "";
                if (shut_date_map != null) {
                    if (shut_date_map.get(date) != null) {
                        state = "停";
                    }
                }
                infos.add(new date_bean(date, state, selectedDate.equals(date), false));
            }
            add_date_Dialog dialog = new add_date_Dialog(getActivity(), infos, selectedDate);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            dialog.show();
            Util.setAttributes(getActivity(), dialog);
            // Picking a date repeats the header-then-list chain through handoffDatesUI; closing
            // the dialog dismisses the loading dialog shown by the calendar click.
            dialog.setOnMyClickListener(new add_date_Dialog.OnMyClickListener() {
                @Override
                public void onMyClick(String date, String content) {
                    selectedDate = date;
                    handoffDatesUI();
                }

                @Override
                public void onDismiss() {
                    Util.dialog_dismiss();
                }
            });
        })).start();
    }

    public void setFragmentCallback(FragmentCallback iFragmentCallback) {
        this.iFragmentCallback = iFragmentCallback;
    }

    @Override
    public void initView() {
        mRelativeImageBg = v.findViewById(R.id.fragment_navigation_relative_image_bg);
        mRelativeText = v.findViewById(R.id.fragment_navigation_relative_text);
        mRelativeImage = v.findViewById(R.id.fragment_navigation_relative_image);
        mLinear = v.findViewById(R.id.fragment_navigation_linear);
        mProjectNameTv = v.findViewById(R.id.fragment_navigation_project_name);
        mBeforeLinear = v.findViewById(R.id.fragment_navigation_before);
        mBeforeImage = v.findViewById(R.id.fragment_navigation_before_image);
        mBeforeTv = v.findViewById(R.id.fragment_navigation_before_text);
        mCalendarLinear = v.findViewById(R.id.fragment_navigation_calendar);
        mCalendarTv = v.findViewById(R.id.fragment_navigation_calendar_tv);
        mAfterLinear = v.findViewById(R.id.fragment_navigation_after);
        mAfterImage = v.findViewById(R.id.fragment_navigation_after_image);
        mAfterTv = v.findViewById(R.id.fragment_navigation_after_text);
        mContractDurationTv = v.findViewById(R.id.fragment_navigation_contract_duration);
        mCurrentDurationTv = v.findViewById(R.id.fragment_navigation_current_duration);
        mCheckProgressLinear = v.findViewById(R.id.fragment_navigation_check_progress);
        mStateTv = v.findViewById(R.id.fragment_navigation_state);
        mViewActual = v.findViewById(R.id.fragment_navigation_project_sj_progress_view);
        mViewPlan = v.findViewById(R.id.fragment_navigation_project_jh_progress_view);
        mTvPlan = v.findViewById(R.id.fragment_navigation_project_jh_progress_tv);
        mTvActual = v.findViewById(R.id.fragment_navigation_project_sj_progress_tv);
        mView = v.findViewById(R.id.fragment_navigation_progress_view);
        mModuleRecycler = v.findViewById(R.id.fragment_navigation_moduleRecycler);
        mRecycler = v.findViewById(R.id.fragment_navigation_recyclerView);
        mFinish = (ImageView) v.findViewById(R.id.fragment_navigation_finish);
        mTopLinear = (LinearLayout) v.findViewById(R.id.fragment_navigation_relative_top_linear);

        mModuleRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mModuleAdapter = new BacklogTabAdapter(getActivity(), "导航");
        ArrayList<BacklogTabItem> items = new ArrayList<>();
        // These four names must match refreshData's switch cases exactly. The boolean flags are
        // passed to BacklogTabAdapter as they stand.
        items.add(new BacklogTabItem(false, false, true, "关键路径", 0));
        items.add(new BacklogTabItem(true, false, false, "施工管控", 0));
        items.add(new BacklogTabItem(false, false, false, "材料管控", 0));
        items.add(new BacklogTabItem(false, false, false, "质量管控", 0));
        //占位
        items.add(new BacklogTabItem(false, false, false, "", 0));
        mModuleAdapter.updataList(items);
        mModuleRecycler.setAdapter(mModuleAdapter);

        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new NavigationAdapter(getActivity());
        mAdapter.updataList(null);
        mRecycler.setAdapter(mAdapter);

        mRecyclerTag = v.findViewById(R.id.fragment_navigation_recyclerView_tag);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerTag.setLayoutManager(linearLayoutManager);
        mTagAdapter = new NavigationTagAdapter();
        mTagAdapter.updataList(null);
        mRecyclerTag.setAdapter(mTagAdapter);
    }

    /**
     * address and duty are used only as extras for material_control_details_Activity.
     */
    public void setData(String address, String duty) {
        this.address = address;
        this.duty = duty;
    }

    /**
     * Re-requests the header for the current project and date. Its listener then calls
     * refreshData(""), so the list is reloaded too and any tag filter is reset.
     */
    public void refreshDataUI() {
        disposeNavigationData.postConstructionNavigationHeader(project_id, selectedDate);
    }
}
