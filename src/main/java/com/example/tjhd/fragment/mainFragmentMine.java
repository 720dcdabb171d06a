/*
 * Shows the signed-in user's profile tab: cached name, phone and avatar, the cache-folder size, a
 * points tier banner and a server-driven menu of modules. On view creation and each time the tab
 * is shown again, postGetUserTask fetches the points data, styles the banner through initIdentity
 * and then chains into UserGetMenu, which fills the adapter and closes the loading dialog. The
 * user_type and mall_group it stores are later read by the menu filter and by click handlers to
 * choose titles and extras. Menu clicks are dispatched by module id, and two of them first call
 * checkMyWorker to pick a screen. EventBus events refresh the points data or the profile header.
 */
package com.example.tjhd.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseFragment;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.adapter.MineCollcetAdapter;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.enterprise.MyEnterpriseActivity;
import com.example.tjhd.eventbus.MainToggleMine;
import com.example.tjhd.fragment.mine.CustomerManagementWebActivity;
import com.example.tjhd.fragment.mine.MineInfoActivity;
import com.example.tjhd.fragment.mine.MineInfoEvent;
import com.example.tjhd.fragment.mine.reportActivity;
import com.example.tjhd.fragment.mine.school.MyIntegralActivity;
import com.example.tjhd.fragment.mine.school.schoolListActivity;
import com.example.tjhd.fragment.mine.security_deposit.MineSecurityDepositActivity;
import com.example.tjhd.my_activity.FileSizeUtil;
import com.example.tjhd.my_activity.activity.AboutActivity;
import com.example.tjhd.project_details.event.refreshAuth;
import com.example.tjhd.project_details.settlementManagement.ContactLetterActivity;
import com.example.tjhd.workers_management.InviteWorkersCodeActivity;
import com.example.tjhd.workers_management.WorkTeamActivity;
import com.example.tjhd.workers_management.WorkersManagementActivity;
import com.example.tjhd.workers_management.WorkersTypeActivity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.umeng.socialize.net.dplus.cache.DplueCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment must be created before its view because onCreate registers the EventBus subscriber and
 * the result launcher that later handlers rely on.
 */
public class mainFragmentMine extends BaseFragment {
    /**
     * Root view from onCreateView; initView looks up every widget from it, so it must be set
     * before onViewCreated runs.
     */
    private View v;

    // 我的 控件
    private RelativeLayout rela_mine_cache, rela_mine_about;
    private RecyclerView recy_information;
    private TextView tx_mine_name, tx_mine_phone, tx_mine_cache;
    private ImageView mine_setting, ima_mine_head;
    /**
     * Full avatar URL, assigned only when the stored avatar is neither empty nor the literal text
     * "null"; otherwise it keeps its earlier value, which is null before the first assignment.
     */
    private String mAvatar,strLoad;

    // sp 变量
    private String mPhone, mUsername;

    private TextView mIntegralText, mIntegralTextGo, mIntegralRulesText;
    private ImageView mBgImage, mBgIconImage, mIntegralRulesImage;
    private LinearLayout mIntegralLinear, mIntegralRulesLinear;

    // 自定义启动Launcher
    private ActivityResultLauncher<Intent> registerPointResult;

    private RelativeLayout mRelativeReport;

    private View mSchoolRelativeView;
    private RelativeLayout mSchoolRelative;

    /**
     * Inflates the layout with the activity's inflater and no parent, and keeps the result in v
     * for initView.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.main_fragment_mine, null);
        return v;
    }

    /**
     * Registration happens here because the Activity Result API requires launchers to be
     * registered before the fragment reaches STARTED; registering inside a click handler would
     * throw.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册eventBus
        EventBus.getDefault().register(this);
        // 自定义启动Launcher回调
        registerPointResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // 判断回调
            if (result.getResultCode() == Activity.RESULT_OK) {
                // The points screen reports the new total in the "point" extra; only an OK result
                // updates the banner text, so backing out leaves the old value.
                String stringExtra = result.getData().getStringExtra("point");

                mIntegralText.setText("当前积分 " + stringExtra);
            }
        });
    }

    /**
     * initView must run before initViewOper, since it creates mAdapter and finds the views that
     * initViewOper attaches listeners to; the request is async, so its callback always runs after
     * both.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        postGetUserTask();
        initViewOper();

    }

    /**
     * Refreshes the points and menu every time the tab is shown again, so changes made on other
     * screens appear without recreating the fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {//不在最前端界面显示
            StatisticsBase.onPause();
        } else {//重新显示时显示
            StatisticsBase.onResume(this.getClass().getName());
            postGetUserTask();
        }

    }

    /**
     * 获取用户积分信息 积分Api
     */
    private void postGetUserTask() {
        // The loading dialog opened here is closed by UserGetMenu's callback on success, or
        // directly in the error and failure branches below.
        Util.showdialog(getActivity(),"");
        HashMap<String, String> map = new HashMap<>();

        // Sends an empty parameter map; the method name string selects the server action.
        Call<ResponseBody> porCall = ApiManager.getInstance().create(ApiService.class).postApp_Point_GetUserTask("App.Point.GetUserTask", map);
        porCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(body);

                // Only code "200" carries data; "10101" wipes stored preferences, finishes all
                // tracked activities and opens login; any other code shows the server message.
                if (code_result.equals("200")) {
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(body).getJSONObject("data");
                    } catch (JSONException e) {
                    }

                    // Stored in fields so initIdentity's rules link, the framework-agreement title
                    // and the menu filter can read them after this callback returns.
                    mall_group = Utils_Json.getStrVal(jsonObject, "mall_group");

                    user_type = Utils_Json.getStrVal(jsonObject, "user");
                    // Only "contractor" users get a tier; for example point_level "2" maps to the
                    // silver label, which initIdentity turns into the silver drawables and
                    // colours, while an unknown level leaves the label empty and hides the banner.
                    if (user_type.equals("contractor")) {
                        String point = Utils_Json.getStrVal(jsonObject, "point");
                        String point_level = Utils_Json.getStrVal(jsonObject, "point_level");

                        mIntegralText.setText("当前积分 " + point);

                        String str_identity = "";
                        switch (point_level) {
                            case "1":
                                str_identity = "铜匠";
                                break;
                            case "2":
                                str_identity = "银匠";
                                break;
                            case "3":
                                str_identity = "金匠";
                                break;
                        }

                        // The empty-string check in initIdentity is what hides the banner, so
                        // unmatched levels fall through to that case.
                        initIdentity(str_identity);
                    } else if (user_type.equals("normal")) {
                        // 设置不同背景图
                        initIdentity("");
                    }else if (user_type.equals("material")) {
                        // 设置不同背景图
                        mBgImage.setVisibility(View.VISIBLE);
                        // Material users get the silver background but no tier icon and no points
                        // row, without going through initIdentity.
                        mBgImage.setBackgroundResource(R.drawable.main_fragment_mine_bg_silver);

                        mBgIconImage.setVisibility(View.GONE);

                        mIntegralLinear.setVisibility(View.GONE);
                    }
                    // The menu is requested only after a successful points call, so user_type is
                    // already set when UserGetMenu filters items.
                    UserGetMenu();
                } else if (code_result.equals("10101")) {
                    // The dialog is dismissed here because UserGetMenu, which normally closes it,
                    // is not called on this path.
                    Util.dialog_dismiss();
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Util.dialog_dismiss();
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure only closes the dialog; the banner keeps whatever it showed
                // before.
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * 积分等级界面
     *
     * @param str_identity 积分等级名称
     */
    private void initIdentity(String str_identity) {
        // An empty tier name hides the background, icon and points row; any non-empty name shows
        // all three before styling them.
        if (str_identity.isEmpty()) {
            mBgImage.setVisibility(View.GONE);
            mBgIconImage.setVisibility(View.GONE);
            mIntegralLinear.setVisibility(View.GONE);

        } else {
            mBgImage.setVisibility(View.VISIBLE);
            mBgIconImage.setVisibility(View.VISIBLE);
            mIntegralLinear.setVisibility(View.VISIBLE);

            // Each tier sets the same ten properties so switching between tiers on a refresh fully
            // overwrites the previous look; a name outside these three cases keeps the previous
            // styling.
            switch (str_identity) {
                case "金匠":
                    mBgImage.setBackgroundResource(R.drawable.main_fragment_mine_bg_gold);
                    mBgIconImage.setImageResource(R.drawable.main_fragment_mine_bg_gold_icon);
                    mIntegralLinear.setBackgroundResource(R.drawable.a_gold_round);
                    mIntegralText.setTextColor(getResources().getColor(R.color.c4D1B06));
                    mIntegralTextGo.setTextColor(getResources().getColor(R.color.cFFE9C5));
                    mIntegralTextGo.setBackgroundResource(R.drawable.a_gold_text_round);
                    mIntegralRulesText.setTextColor(getResources().getColor(R.color.c4D1B06));
                    mIntegralRulesImage.setImageResource(R.drawable.main_fragment_mine_bg_gold_right);
                    tx_mine_name.setTextColor(getResources().getColor(R.color.c4D1B06));
                    tx_mine_phone.setTextColor(getResources().getColor(R.color.c4D1B06));
                    break;
                case "银匠":
                    mBgImage.setBackgroundResource(R.drawable.main_fragment_mine_bg_silver);
                    mBgIconImage.setImageResource(R.drawable.main_fragment_mine_bg_silver_icon);
                    mIntegralLinear.setBackgroundResource(R.drawable.a_silver_round);
                    mIntegralText.setTextColor(getResources().getColor(R.color.c414E59));
                    mIntegralTextGo.setTextColor(getResources().getColor(R.color.cEAF1F7));
                    mIntegralTextGo.setBackgroundResource(R.drawable.a_silver_text_round);
                    mIntegralRulesText.setTextColor(getResources().getColor(R.color.c414E59));
                    mIntegralRulesImage.setImageResource(R.drawable.main_fragment_mine_bg_silver_right);
                    tx_mine_name.setTextColor(getResources().getColor(R.color.c414E59));
                    tx_mine_phone.setTextColor(getResources().getColor(R.color.c414E59));
                    break;
                case "铜匠":
                    mBgImage.setBackgroundResource(R.drawable.main_fragment_mine_bg_copper);
                    mBgIconImage.setImageResource(R.drawable.main_fragment_mine_bg_copper_icon);
                    mIntegralLinear.setBackgroundResource(R.drawable.a_copper_round);
                    mIntegralText.setTextColor(getResources().getColor(R.color.c712912));
                    mIntegralTextGo.setTextColor(getResources().getColor(R.color.cFFEADC));
                    mIntegralTextGo.setBackgroundResource(R.drawable.a_copper_text_round);
                    mIntegralRulesText.setTextColor(getResources().getColor(R.color.c712912));
                    mIntegralRulesImage.setImageResource(R.drawable.main_fragment_mine_bg_copper_right);
                    tx_mine_name.setTextColor(getResources().getColor(R.color.c712912));
                    tx_mine_phone.setTextColor(getResources().getColor(R.color.c712912));
                    break;
            }

            // 积分去提升埋点
            mIntegralTextGo.setOnClickListener(view -> {
                StatisticsBase.insertData("去提升");
                // Launched through registerPointResult rather than startActivity so the returned
                // "point" extra can update the banner.
                Intent intent = new Intent(getActivity(), MyIntegralActivity.class);
                // 跳转到积分界面,关闭后返回并刷新积分
                registerPointResult.launch(intent);
            });

            // 积分规则 跳转契约书
            mIntegralRulesLinear.setOnClickListener(view -> {
                // 积分规则埋点
                StatisticsBase.insertData("积分规则");
                StatisticsBase.setCurrent_page("积分规则");
                Intent intent = new Intent(getActivity(), ContactLetterActivity.class);
                // mall_group "6" selects a different rules title; any other value, including the
                // empty default, uses the general title.
                if (mall_group.equals("6")) {
                    intent.putExtra("title", "应急维保积分规则");
                } else {
                    intent.putExtra("title", "积分规则");
                }
                startActivity(intent);
            });
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mRelativeReport = v.findViewById(R.id.main_fragment_mine_report);
        mine_setting = v.findViewById(R.id.mine_setting);
        ima_mine_head = v.findViewById(R.id.ima_mine_head);
        tx_mine_name = v.findViewById(R.id.tx_mine_name);
        tx_mine_phone = v.findViewById(R.id.tx_mine_phone);

        recy_information = v.findViewById(R.id.recy_information);
        //解决数据加载不完的问题
        recy_information.setLayoutManager(new LinearLayoutManager(getActivity()){
            // Returning false stops the list from scrolling itself, so vertical drags are left to
            // the surrounding layout.
            @Override
            public boolean canScrollVertically() {
                //解决数据加载不完的问题
                return false;
            }
        });
        // The adapter starts with null data until UserGetMenu supplies the filtered rows;
        // initViewOper attaches its click listener afterwards.
        mAdapter = new MineCollcetAdapter(getActivity());
        mAdapter.updataList(null);
        recy_information.setAdapter(mAdapter);

        rela_mine_cache = v.findViewById(R.id.rela_mine_cache);
        tx_mine_cache = v.findViewById(R.id.tx_mine_cache);

        rela_mine_about = v.findViewById(R.id.rela_mine_about);

        // 积分
        mBgImage = v.findViewById(R.id.main_fragment_mine_bg);
        mBgIconImage = v.findViewById(R.id.main_fragment_mine_bg_icon);
        mIntegralLinear = v.findViewById(R.id.main_fragment_mine_integral_linear);
        mIntegralText = v.findViewById(R.id.main_fragment_mine_integral_text);
        mIntegralTextGo = v.findViewById(R.id.main_fragment_mine_integral_go);
        mIntegralRulesLinear = v.findViewById(R.id.main_fragment_mine_integral_rules_linear);
        mIntegralRulesText = v.findViewById(R.id.main_fragment_mine_integral_rules_text);
        mIntegralRulesImage = v.findViewById(R.id.main_fragment_mine_integral_rules_right);


        mSchoolRelative = v.findViewById(R.id.main_fragment_mine_school);
        mSchoolRelativeView = v.findViewById(R.id.main_fragment_mine_school_view);

        // 取值给控件
        SharedPreferences userInfo = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Reads the locally cached profile; empty defaults keep the text views blank when nothing
        // is stored.
        mAvatar = userInfo.getString("avatar", "");
        mUsername = userInfo.getString("username", "");
        mPhone = userInfo.getString("phone", "");
        tx_mine_name.setText(mUsername);
        tx_mine_phone.setText(mPhone);

        if (!mAvatar.equals("null") && !mAvatar.equals("")) {
            strLoad = "https://oss.files.example/" + mAvatar;
        }

        // Loads the avatar cropped to a circle, using the default head drawable when the load
        // fails.
        Glide.with(getActivity()).load(strLoad).apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.drawable.act_head_bg)).into(ima_mine_head);

        show_cache();
    }

    /**
     * Shows the size only when both storage permissions are already granted; it never requests
     * them, so the label stays as laid out otherwise.
     */
    private void show_cache() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            File path = new File(mPath);
            String fileOrFilesSize = FileSizeUtil.getAutoFileOrFilesSize(path.getPath());
            // Only the first character is tested: a size string starting with "0" blanks the
            // label, any other string is shown in full.
            String substring = fileOrFilesSize.substring(0, 1);
            if (substring.equals("0")) {
                tx_mine_cache.setText("");
            } else {
                tx_mine_cache.setText(fileOrFilesSize);
            }
        }
    }

    /**
     * mPath is an instance-field initializer, so it is already set when initView calls show_cache
     * even though it is declared further down.
     */
    private MineCollcetAdapter mAdapter;
    private String mPath = Util.getInnerSDCardPath() + "/青木/";
    /**
     * Both start empty so equals checks in click handlers work before the points call returns.
     */
    private String mall_group = "";
    private String user_type = "";

    /**
     * 跳转到不同功能界面
     */
    private void initViewOper() {

        mSchoolRelative.setOnClickListener(view -> {
            // 学堂埋点
            StatisticsBase.insertData("青木学堂");
            Intent intent = new Intent(getActivity(), schoolListActivity.class);
            startActivity(intent);
        });
        // The adapter reports each row's module id and auth value; ids without a branch below do
        // nothing beyond recording the id.
        mAdapter.setOnItemClickListener((module_id, auth) -> {
            // Recorded for every click, before branching, so the shared collector knows the last
            // used module.
            ActivityCollectorTJ.useModuleId = module_id;
            if (module_id.equals("106")) {
                // 邀请工人
                StatisticsBase.insertData("邀请工人");
                StatisticsBase.setCurrent_page("邀请工人");
                Intent intent = new Intent(getActivity(), InviteWorkersCodeActivity.class);
                intent.putExtra("username", mUsername);
                intent.putExtra("phone", mPhone);
                startActivity(intent);
            } else if (module_id.equals("107")) {
                // 工人管理
                StatisticsBase.insertData("工人管理");
                // Worker management and joined teams share checkMyWorker; the API name passed in
                // decides both the request and the screen opened afterwards.
                checkMyWorker("V3Tj.Worker.MyWorker", auth);
            } else if (module_id.equals("109")) {
                StatisticsBase.insertData("工种类别");
                Intent intent = new Intent(getActivity(), WorkersTypeActivity.class);
                startActivity(intent);
            } else if (module_id.equals("108")) {
                // 我加入的工队
                StatisticsBase.insertData("我加入的工队");
                checkMyWorker("V3Tj.Worker.ConstructorList", auth);
            } else if (module_id.equals("505")) {
                // 我的保证金
                StatisticsBase.insertData("我的保证金");
                Intent intent = new Intent(getActivity(), MineSecurityDepositActivity.class);
                intent.putExtra("user_type", user_type);
                startActivity(intent);
            } else if (module_id.equals("659")) {
                // 我的企业
                StatisticsBase.insertData("我的企业");
                Intent intent = new Intent(getActivity(), MyEnterpriseActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            } else if (module_id.equals("506")) {
                // 框架协议埋点
                StatisticsBase.insertData("框架协议");
                StatisticsBase.setCurrent_page("框架协议");
                Intent intent = new Intent(getActivity(), ContactLetterActivity.class);
                // Material users take priority over mall_group; for example a material user with
                // mall_group "6" still gets the material title.
                if ("material".equals(user_type)) {
                    intent.putExtra("title", "材料商家框架协议");
                } else if (mall_group.equals("6")) {
                    intent.putExtra("title", "应急维保框架协议");
                } else {
                    intent.putExtra("title", "框架协议");
                }
                startActivity(intent);
            }else if (module_id.equals("909")){
                startActivity(new Intent(getActivity(), CustomerManagementWebActivity.class));
            }
        });

        //违规举报
        mRelativeReport.setOnClickListener(view -> {
            // 违规举报埋点
            StatisticsBase.insertData("违规举报");
            Intent intent = new Intent(getActivity(), reportActivity.class);
            startActivity(intent);
        });

        // 进入设置页面
        mine_setting.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), MineInfoActivity.class);
            startActivity(intent);
        });

        // 清空缓存
        rela_mine_cache.setOnClickListener(view -> {
            // The button label passed here is the text later compared in onButtonClick, so both
            // must stay identical.
            Util.show_button_Dialog(getActivity(), "是否清空缓存?", "确定", "取消", "");
            // The listener is set right after showing the dialog and is replaced each time another
            // dialog sets its own.
            Util.setOnButtonClickListener(new Util.OnButtonClickListener() {
                @Override
                public void onButtonClick(String button) {
                    if (button.equals("确定")) {
                        File mFile = new File(mPath);
                        // For a directory, each direct child is deleted and the label cleared; the
                        // folder itself stays.
                        if (mFile.isDirectory()) {
                            File[] files = mFile.listFiles();
                            for (int i = 0; files != null && i < files.length; i++) {
                                DplueCache.deleteFile(files[i]);
                            }
                            tx_mine_cache.setText("");
                        } else {
                            // If the path is a plain file or missing, it is removed and recreated
                            // as a directory; the size label is left unchanged on this path.
                            mFile.delete();
                            mFile.mkdirs();
                        }
                    }
                }
            });
        });

        // 关于界面
        rela_mine_about.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Delivered on the main thread and re-runs the whole points-then-menu chain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void XXX(refreshAuth event) {
        postGetUserTask();
    }

    /**
     * Uses the default posting thread mode, so it runs on whichever thread posted the event.
     */
    @Subscribe
    public void onEvent(MainToggleMine event) {
        postGetUserTask();
    }

    /**
     * Reused across refreshes: cleared on each successful menu call and handed to the adapter as
     * the same list.
     */
    private ArrayList<JSONObject> mDataS = new ArrayList<>();

    // 获取菜单
    private void UserGetMenu() {
        // Asks for the "app" menu; the response array holds one object per module.
        Call<ResponseBody> PorCall = ApiManager.getInstance().create(ApiService.class).postEnterprise_User_GetMenu("Enterprise.User.GetMenu", "app");
        PorCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(body);
                // Closes the loading dialog opened by postGetUserTask, whatever the result code.
                Util.dialog_dismiss();

                if (code_result.equals("200")) {
                    // Clearing before parsing means a parse error part way leaves only the items
                    // read so far.
                    mDataS.clear();

                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String attribute = Utils_Json.getStrVal(jsonObject1, "attribute");
                            // Keeps only items whose attribute is "ROUTE" and whose auth is not
                            // "BAN".
                            if (attribute.equals("ROUTE")) {
                                String auth = Utils_Json.getStrVal(jsonObject1, "auth");
                                if (!auth.equals("BAN")) {
                                    // These ids are always excluded; for material users "109" is
                                    // added, so an item with id "109" shows for a contractor but
                                    // not for a material user.
                                    String [] norData = new String[]{"105", "431", "874", "882"};
                                    Set set = new HashSet<>(Arrays.asList(norData));
                                    if ("material".equals(user_type)){
                                        set.add("109");
                                    }
                                    String strVal = Utils_Json.getStrVal(jsonObject1, "id");
                                    if(!set.contains(strVal)){
                                        mDataS.add(jsonObject1);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }

                    // The separator view is hidden when no item survives the filter.
                    mSchoolRelativeView.setVisibility(mDataS.isEmpty() ? View.GONE : View.VISIBLE);
                    mAdapter.updataList(mDataS);
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }


    /**
     * 判断进入工人管理还是我加入的工队
     *
     * @param url 接口名
     */
    private void checkMyWorker(String url, String auth) {
        // Always passes "1" and "20" with the chosen API name; only whether the returned items
        // array is empty is used.
        Call<ResponseBody> PorCall = ApiManager.getInstance().create(ApiService.class).postV3Tj_Worker_MyWorker(url, "1", "20");
        PorCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(body);

                if (code_result.equals("200")) {
                    // Starts as an empty array so a parse failure is treated the same as having no
                    // members.
                    JSONArray items = new JSONArray();

                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        items = jsonObject.getJSONObject("data").getJSONArray("items");
                    } catch (JSONException e) {
                    }

                    // 无成员
                    if (items.length() == 0) {
                        // 工人管理用户
                        if (url.equals("V3Tj.Worker.MyWorker")) {
                            // The worker-management path offers to share the invite code when the
                            // team has no members; the joined-teams path only shows a notice.
                            Util.show_button_Dialog(getActivity(), "您的工队暂无成员，快分享工队二维码邀请成员加入吧！", "立即分享", "暂不分享", "");
                            Util.setOnButtonClickListener(new Util.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(String button) {
                                    if (button.equals("立即分享")) {
                                        StatisticsBase.insertData("工人管理-暂无成员-立即分享");

                                        Intent intent = new Intent(getActivity(), InviteWorkersCodeActivity.class);
                                        intent.putExtra("username", mUsername);
                                        intent.putExtra("phone", mPhone);
                                        startActivity(intent);
                                    } else if (button.equals("暂不分享")) {
                                        StatisticsBase.insertData("工人管理-暂无成员-暂不分享");
                                    }
                                }
                            });
                        }else {
                            // Single-button notice; nothing else happens after it is dismissed.
                            Util.show_remind_Dialog(getActivity(), "您暂无加入的工队，快联系工长加入工队吧！", "", "知道了");
                        }
                    } else {
                        // 工人管理用户
                        if (url.equals("V3Tj.Worker.MyWorker")) {
                            // The menu row's auth value is forwarded only to worker management.
                            Intent intent = new Intent(getActivity(), WorkersManagementActivity.class);
                            intent.putExtra("auth", auth);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), WorkTeamActivity.class);
                            startActivity(intent);
                        }
                    }
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(body));
                }
            }

            // Failures are ignored silently, so a click with no network opens nothing.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * 修改信息响应
     *
     * @param event 信息修改事件
     */
    @Subscribe
    public void onEvent(MineInfoEvent event) {
        // 取值给控件
        SharedPreferences userInfo = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Re-reads the same preferences as initView after the info screen saves changes.
        mAvatar = userInfo.getString("avatar", "");
        mUsername = userInfo.getString("username", "");
        mPhone = userInfo.getString("phone", "");
        tx_mine_name.setText(mUsername);
        tx_mine_phone.setText(mPhone);
        if (!mAvatar.equals("null") && !mAvatar.equals("")) {
            strLoad = "https://oss.files.example/" + mAvatar;
        }
        // Unlike initView, this load sets no error drawable.
        Glide.with(getActivity()).load(strLoad).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ima_mine_head);
    }

    /**
     * Unregisters in onDestroy to match the registration in onCreate, so the fragment stops
     * receiving events once destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
