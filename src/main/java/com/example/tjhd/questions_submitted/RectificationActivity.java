/*
 * Shows a paged, filterable list of problem bills for one plot, fetched from the
 * "V3En.ProblemBills.Items" endpoint and drawn by RectificationAdapter. Every query input lives in
 * a field: the category tab (main_id), the search keyword, the dialog filters (status, with_me)
 * and the page number. Each change resets or advances page and calls initUrl, which builds the
 * request from those fields. jiexi parses a good reply, replaces or extends the row list, fills
 * the per-category counts and decides whether the create button and tips bar show. Every screen
 * opened from here returns through registerResult, which reloads page 1.
 */
package com.example.tjhd.questions_submitted;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.construction_process.alert.Screening_Dialog;
import com.example.tjhd.questions_submitted.adapter.RectificationAdapter;
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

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

/**
 * 销项整改列表
 */
public class RectificationActivity extends BaseActivity implements BaseInterface, OnRefreshLoadMoreListener {

    private LinearLayout mTitle_linear;//标题栏
    private RelativeLayout mRelative;
    private TextView mTvTitle;//标题
    private Button mButton; //新建整改
    private RecyclerView mRecycler;
    private SmartRefreshLayout mSmartRefresh;
    private LinearLayoutManager mLin;
    private RectificationAdapter mAdapter;
    private LinearLayout mNodata_linear; //暂无数据

    private RelativeLayout mImage_so_relative;//搜索键
    private TextView mSo_textview;//搜索textview
    private BaseEditText mSo_edittext;//搜索edittext

    /**
     * Raw JSON text of each item row, gathered across pages. jiexi swaps in a new list when page
     * is 1 and appends otherwise, and it stays null until the first good reply is parsed.
     */
    private ArrayList<String> mDatas;
    /**
     * Search text sent as "keyword". An empty value means the parameter is left out of the
     * request, not sent blank.
     */
    private String keyword = ""; //关键词
    /**
     * Filter selections as JSON text, handed to Screening_Dialog so it reopens with the earlier
     * choices. initData starts it as "[]" and the dialog callback replaces it.
     */
    private String mJson = ""; //筛选
    private LinearLayout mTv_sx_linear;
    private TextView mTv_sx;
    private ImageView mImage_sx;

    /**
     * status and with_me are set by the filter dialog callback. Each is sent only when non-empty,
     * and refresh_screen_ui turns the filter label blue when either one is set.
     */
    private String status = ""; //状态
    private String with_me = ""; //筛选条件

    private Screening_Dialog mDialog_screening; //筛选

    private TextView fragment_construction_questions_name;
    private RelativeLayout rela_rectification_all;
    private TextView tx_rectification_all;
    private TextView tx_rectification_all_number;
    private View view_all;
    private RelativeLayout rela_rectification_preparation;
    private TextView tx_rectification_preparation;
    private TextView tx_rectification_preparation_number;
    private View view_preparation;
    private RelativeLayout rela_rectification_waterproof;
    private TextView tx_rectification_waterproof;
    private TextView tx_rectification_waterproof_number;
    private View view_waterproof;
    private RelativeLayout rela_rectification_take;
    private TextView tx_rectification_take;
    private TextView tx_rectification_take_number;
    private View view_take;
    private RelativeLayout rela_rectification_finish;
    private TextView tx_rectification_finish;
    private TextView tx_rectification_finish_number;
    private View view_finish;
    private RelativeLayout rela_rectification_other;
    private TextView tx_rectification_other;
    private TextView tx_rectification_other_number;
    private View view_other;

    /**
     * Category tab filter sent as "main_id": "" for the first tab, "1" to "5" for the middle tabs
     * and "0" for the last tab. jiexi shows the create button only while it is "0", and the create
     * screen receives this value.
     */
    private String main_id = "";
    /**
     * Set only when the intent's type is "99". Otherwise it stays null and is passed as null to
     * both the adapter and the filter dialog.
     */
    private String mType; //类型，type为99时是销项整改
    private ActivityResultLauncher<Intent> registerResult;

    private RelativeLayout rela_rectification_shipments;
    private TextView tx_rectification_shipments;
    private TextView tx_rectification_shipments_number;
    private View view_shipments;
    private LinearLayout mTipsLinear;
    /**
     * Copied from each parsed reply. The string "false" is one condition for showing the create
     * button, and "true" shows the tips bar.
     */
    private String hidden_create_button="";
    private String project_id;  //项目ID
    private String global_id;   //地块ID
    private String project_name;//项目名称
    private String auth;//权限，RW可编辑
    private ImageView ima_acceptance_finish; //返回
    /**
     * page is 1-based and every filter, tab or search change resets it to 1. page_size is sent
     * with each request and also decides in jiexi whether pull-up loading stays on.
     */
    private int page=1;
    private int page_size=30;
    /**
     * initUrl increments this for each request. A callback whose captured number no longer matches
     * ignores its reply.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rectification);
        // initView must run first because initData and initViewOper use the views and the adapter
        // it creates. initResult registers the launcher while onCreate runs, as AndroidX requires
        // before the activity starts, and the launcher is only used later from click handlers.
        initView();
        initData();
        initViewOper();
        set_Prevent_bounce();
        initResult();
    }

    /**
     * Whatever result code the launched screen returns, the list reloads from page 1, so changes
     * made there show up here.
     */
    private void initResult(){
        registerResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    page=1;
                    initUrl();
                });
    }

    @Override
    public void initView() {
        // The refresh layout calls back onRefresh for pull-down and onLoadMore for pull-up or auto
        // load. jiexi turns load-more on or off after each reply.
        mSmartRefresh = (SmartRefreshLayout) findViewById(R.id.activity_rectification_smartRefresh);
        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        mSmartRefresh.setEnableAutoLoadMore(true);
        mSmartRefresh.setEnableRefresh(true);
        mTvTitle = (TextView) findViewById(R.id.activity_rectification_title);
        ima_acceptance_finish =(ImageView)findViewById(R.id.ima_acceptance_finish);
        rela_rectification_all = (RelativeLayout) findViewById(R.id.rela_rectification_all);
        tx_rectification_all = (TextView) findViewById(R.id.tx_rectification_all);
        tx_rectification_all_number = (TextView) findViewById(R.id.tx_rectification_all_number);


        rela_rectification_preparation = (RelativeLayout) findViewById(R.id.rela_rectification_preparation);
        tx_rectification_preparation = (TextView) findViewById(R.id.tx_rectification_preparation);
        tx_rectification_preparation_number = (TextView) findViewById(R.id.tx_rectification_preparation_number);


        rela_rectification_waterproof = (RelativeLayout) findViewById(R.id.rela_rectification_waterproof);
        tx_rectification_waterproof = (TextView) findViewById(R.id.tx_rectification_waterproof);
        tx_rectification_waterproof_number = (TextView) findViewById(R.id.tx_rectification_waterproof_number);

        rela_rectification_take = (RelativeLayout) findViewById(R.id.rela_rectification_take);
        tx_rectification_take = (TextView) findViewById(R.id.tx_rectification_take);
        tx_rectification_take_number = (TextView) findViewById(R.id.tx_rectification_take_number);


        rela_rectification_finish = (RelativeLayout) findViewById(R.id.rela_rectification_finish);
        tx_rectification_finish = (TextView) findViewById(R.id.tx_rectification_finish);
        tx_rectification_finish_number = (TextView) findViewById(R.id.tx_rectification_finish_number);


        rela_rectification_shipments = (RelativeLayout) findViewById(R.id.rela_rectification_shipments);
        tx_rectification_shipments = (TextView) findViewById(R.id.tx_rectification_shipments);
        tx_rectification_shipments_number = (TextView) findViewById(R.id.tx_rectification_shipments_number);
        view_shipments = findViewById(R.id.view_shipments);


        rela_rectification_other = (RelativeLayout) findViewById(R.id.rela_rectification_other);
        tx_rectification_other = (TextView) findViewById(R.id.tx_rectification_other);
        tx_rectification_other_number = (TextView) findViewById(R.id.tx_rectification_other_number);

        view_all = findViewById(R.id.view_all);
        view_preparation = findViewById(R.id.view_preparation);
        view_waterproof = findViewById(R.id.view_waterproof);
        view_take = findViewById(R.id.view_take);
        view_finish=findViewById(R.id.view_finish);
        view_other=findViewById(R.id.view_other);


        mTitle_linear =(LinearLayout)findViewById(R.id.fragment_construction_questions_title_linear);
        fragment_construction_questions_name =(TextView)findViewById(R.id.fragment_construction_questions_name);
        mSo_textview =(TextView)findViewById(R.id.fragment_construction_questions_so_textview);
        mTv_sx =(TextView)findViewById(R.id.fragment_construction_questions_sx_tv);
        //筛选
        mImage_sx =(ImageView)findViewById(R.id.fragment_construction_questions_sx_image);
        mSo_edittext =(BaseEditText)findViewById(R.id.fragment_construction_questions_so_edittext);
        //筛选
        mTv_sx_linear =(LinearLayout)findViewById(R.id.fragment_construction_questions_sx_tv_linear);
        mRecycler =(RecyclerView)findViewById(R.id.activity_rectification_recyclerView);
        //无数据
        mNodata_linear =(LinearLayout)findViewById(R.id.activity_rectification_noData);
        mImage_so_relative =(RelativeLayout)findViewById(R.id.fragment_construction_questions_so_relative);
        mButton =(Button)findViewById(R.id.button_rectification);
        mRelative =(RelativeLayout)findViewById(R.id.fragment_construction_questions_relative);
        mTipsLinear=findViewById(R.id.activity_rectification_TipsLinear);
        mLin = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(mLin);

        mAdapter = new RectificationAdapter(this);
        // Gives the adapter an empty state with no rows until the first reply arrives.
        mAdapter.updataList(null,0,"");
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        Intent mImatent =getIntent();
        // The project id, plot id and auth from the intent are reused in every request and in
        // every screen this list opens.
        project_id =mImatent.getStringExtra("project_id");//项目id
        project_name =mImatent.getStringExtra("project_name");//项目name
        global_id =mImatent.getStringExtra("global_id");//地块id
        String city_name =mImatent.getStringExtra("titleName");
        mTvTitle.setText(city_name);
        auth =mImatent.getStringExtra("auth");//权限，RW可编辑

        String type =mImatent.getStringExtra("type");
        // The escaped label stored here is what the adapter and the filter dialog receive as the
        // type.
        if(type.equals("99")){
            mType="\u9500\u9879\u6574\u6539";
        }
        //接收项目名称  并设置
        fragment_construction_questions_name.setText(project_name);
        // Sets the filter JSON before the first request and paints the filter label in its neutral
        // state, because status and with_me both start empty.
        mJson="[]";
        refresh_screen_ui(); //刷新筛选ui
        initUrl();
        //设置搜索
        mSo_textview.setVisibility(View.VISIBLE);
        mSo_edittext.setVisibility(View.GONE);
    }

    private void refresh_screen_ui() {
        // A grey label and plain icon mean no filter is active. A blue label and blue icon mean at
        // least one is set. For example, status "1" with with_me "" gives blue.
        if (with_me.equals("") && status.equals("")) {
            mTv_sx.setTextColor(Color.parseColor("#444444"));
            mImage_sx.setImageResource(R.drawable.fragment_construction_task_sx);
        } else {
            mTv_sx.setTextColor(Color.parseColor("#409DFE"));
            mImage_sx.setImageResource(R.drawable.fragment_construction_task_sx_lan);
        }
    }
    @Override
    public void initViewOper() {
        // Records a statistics event, then opens Add_question_Activity with an empty code and the
        // current main_id. The button's own text is used as the title.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsBase.insertData("\u65b0\u5efa\u9500\u9879\u6574\u6539");
                Intent mintent=new Intent(act, Add_question_Activity.class);
                mintent.putExtra("project_id",project_id);
                mintent.putExtra("title",mButton.getText().toString().trim());
                mintent.putExtra("global_id",global_id);
                mintent.putExtra("code","");
                mintent.putExtra("main_id",main_id);
                registerResult.launch(mintent);
            }
        });
        // A row click passes the row's code and an action label. Only two escaped labels are
        // handled. The first opens Look_question_Activity with the code. The second reopens
        // Add_question_Activity with the code but no main_id. Any other label does nothing.
        mAdapter.setOnItemClickListener(new RectificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String code, String status) {
                if(status.equals("\u8be6\u60c5")){
                    Intent mintent=new Intent(act, Look_question_Activity.class);
                    mintent.putExtra("code",code);
                    mintent.putExtra("xm_id",project_id);
                    registerResult.launch(mintent);
                }else if (status.equals("\u518d\u6b21\u53d1\u8d77")) {
                    StatisticsBase.insertData("\u518d\u6b21\u53d1\u8d77");
                    Intent mintent=new Intent(act, Add_question_Activity.class);
                    mintent.putExtra("project_id",project_id);
                    mintent.putExtra("title",mButton.getText().toString().trim());
                    mintent.putExtra("global_id",global_id);
                    mintent.putExtra("code",code);
                    registerResult.launch(mintent);
                }

            }
        });
        //返回
        ima_acceptance_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each tab handler follows the same pattern. It shows only its own underline view and
        // gives its own cell the #F4F4F4 background and #409DFE text, while the others go white
        // with #999999 text. Then it sets main_id and reloads from page 1.
        rela_rectification_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setVisibility(View.VISIBLE);
                view_preparation.setVisibility(View.GONE);
                view_waterproof.setVisibility(View.GONE);
                view_take.setVisibility(View.GONE);
                view_finish.setVisibility(View.GONE);
                view_shipments.setVisibility(View.GONE);
                view_other.setVisibility(View.GONE);
                mButton.setVisibility(View.GONE);

                rela_rectification_all.setBackgroundColor(Color.parseColor("#F4F4F4"));
                rela_rectification_preparation.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_waterproof.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_take.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_finish.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_other.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_shipments.setBackgroundColor(Color.parseColor("#FFFFFF"));

                tx_rectification_all.setTextColor(Color.parseColor("#409DFE"));
                tx_rectification_all_number.setTextColor(Color.parseColor("#409DFE"));

                tx_rectification_preparation.setTextColor(Color.parseColor("#999999"));
                tx_rectification_preparation_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_waterproof .setTextColor(Color.parseColor("#999999"));
                tx_rectification_waterproof_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_take.setTextColor(Color.parseColor("#999999"));
                tx_rectification_take_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_finish.setTextColor(Color.parseColor("#999999"));
                tx_rectification_finish_number.setTextColor(Color.parseColor("#999999"));


                tx_rectification_shipments.setTextColor(Color.parseColor("#999999"));
                tx_rectification_shipments_number.setTextColor(Color.parseColor("#999999"));


                tx_rectification_other.setTextColor(Color.parseColor("#999999"));
                tx_rectification_other_number.setTextColor(Color.parseColor("#999999"));

                // An empty main_id leaves the parameter out, so this tab lists all categories.
                main_id="";
                page=1;
                initUrl(); //刷新
            }
        });

        rela_rectification_preparation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setVisibility(View.GONE);
                view_preparation.setVisibility(View.VISIBLE);
                view_waterproof.setVisibility(View.GONE);
                view_take.setVisibility(View.GONE);
                view_finish.setVisibility(View.GONE);
                view_shipments.setVisibility(View.GONE);
                view_other.setVisibility(View.GONE);
                mButton.setVisibility(View.GONE);

                rela_rectification_all.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_preparation.setBackgroundColor(Color.parseColor("#F4F4F4"));
                rela_rectification_waterproof.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_take.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_finish.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_other.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_shipments.setBackgroundColor(Color.parseColor("#FFFFFF"));

                tx_rectification_all.setTextColor(Color.parseColor("#999999"));
                tx_rectification_all_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_preparation.setTextColor(Color.parseColor("#409DFE"));
                tx_rectification_preparation_number.setTextColor(Color.parseColor("#409DFE"));

                tx_rectification_waterproof .setTextColor(Color.parseColor("#999999"));
                tx_rectification_waterproof_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_take.setTextColor(Color.parseColor("#999999"));
                tx_rectification_take_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_finish.setTextColor(Color.parseColor("#999999"));
                tx_rectification_finish_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_shipments.setTextColor(Color.parseColor("#999999"));
                tx_rectification_shipments_number.setTextColor(Color.parseColor("#999999"));


                tx_rectification_other.setTextColor(Color.parseColor("#999999"));
                tx_rectification_other_number.setTextColor(Color.parseColor("#999999"));

                // This tab sends main_id "1". The button hidden above stays hidden after the
                // reply, because jiexi only shows it for "0".
                main_id="1";
                page=1;
                initUrl(); //刷新

            }
        });

        rela_rectification_waterproof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setVisibility(View.GONE);
                view_preparation.setVisibility(View.GONE);
                view_waterproof.setVisibility(View.VISIBLE);
                view_take.setVisibility(View.GONE);
                view_finish.setVisibility(View.GONE);
                view_shipments.setVisibility(View.GONE);
                view_other.setVisibility(View.GONE);
                mButton.setVisibility(View.GONE);

                rela_rectification_all.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_preparation.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_waterproof.setBackgroundColor(Color.parseColor("#F4F4F4"));
                rela_rectification_take.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_finish.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_other.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_shipments.setBackgroundColor(Color.parseColor("#FFFFFF"));

                tx_rectification_all.setTextColor(Color.parseColor("#999999"));
                tx_rectification_all_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_preparation.setTextColor(Color.parseColor("#999999"));
                tx_rectification_preparation_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_waterproof .setTextColor(Color.parseColor("#409DFE"));
                tx_rectification_waterproof_number.setTextColor(Color.parseColor("#409DFE"));

                tx_rectification_take.setTextColor(Color.parseColor("#999999"));
                tx_rectification_take_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_finish.setTextColor(Color.parseColor("#999999"));
                tx_rectification_finish_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_shipments.setTextColor(Color.parseColor("#999999"));
                tx_rectification_shipments_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_other.setTextColor(Color.parseColor("#999999"));
                tx_rectification_other_number.setTextColor(Color.parseColor("#999999"));

                // This tab sends main_id "2".
                main_id="2";
                page=1;
                initUrl(); //刷新
            }
        });

        rela_rectification_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setVisibility(View.GONE);
                view_preparation.setVisibility(View.GONE);
                view_waterproof.setVisibility(View.GONE);
                view_take.setVisibility(View.VISIBLE);
                view_finish.setVisibility(View.GONE);
                view_shipments.setVisibility(View.GONE);
                view_other.setVisibility(View.GONE);
                mButton.setVisibility(View.GONE);

                rela_rectification_all.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_preparation.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_waterproof.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_take.setBackgroundColor(Color.parseColor("#F4F4F4"));
                rela_rectification_finish.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_other.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_shipments.setBackgroundColor(Color.parseColor("#FFFFFF"));

                tx_rectification_all.setTextColor(Color.parseColor("#999999"));
                tx_rectification_all_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_preparation.setTextColor(Color.parseColor("#999999"));
                tx_rectification_preparation_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_waterproof .setTextColor(Color.parseColor("#999999"));
                tx_rectification_waterproof_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_take.setTextColor(Color.parseColor("#409DFE"));
                tx_rectification_take_number.setTextColor(Color.parseColor("#409DFE"));

                tx_rectification_finish.setTextColor(Color.parseColor("#999999"));
                tx_rectification_finish_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_shipments.setTextColor(Color.parseColor("#999999"));
                tx_rectification_shipments_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_other.setTextColor(Color.parseColor("#999999"));
                tx_rectification_other_number.setTextColor(Color.parseColor("#999999"));

                // This tab sends main_id "3".
                main_id="3";
                page=1;
                initUrl(); //刷新
            }
        });

        rela_rectification_shipments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setVisibility(View.GONE);
                view_preparation.setVisibility(View.GONE);
                view_waterproof.setVisibility(View.GONE);
                view_take.setVisibility(View.GONE);
                view_finish.setVisibility(View.GONE);
                view_shipments.setVisibility(View.VISIBLE);
                view_other.setVisibility(View.GONE);
                mButton.setVisibility(View.GONE);

                rela_rectification_all.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_preparation.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_waterproof.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_take.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_finish.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_other.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_shipments.setBackgroundColor(Color.parseColor("#F4F4F4"));

                tx_rectification_all.setTextColor(Color.parseColor("#999999"));
                tx_rectification_all_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_preparation.setTextColor(Color.parseColor("#999999"));
                tx_rectification_preparation_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_waterproof .setTextColor(Color.parseColor("#999999"));
                tx_rectification_waterproof_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_take.setTextColor(Color.parseColor("#999999"));
                tx_rectification_take_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_finish.setTextColor(Color.parseColor("#999999"));
                tx_rectification_finish_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_shipments.setTextColor(Color.parseColor("#409DFE"));
                tx_rectification_shipments_number.setTextColor(Color.parseColor("#409DFE"));

                tx_rectification_other.setTextColor(Color.parseColor("#999999"));
                tx_rectification_other_number.setTextColor(Color.parseColor("#999999"));

                // This tab sends main_id "5", although it sits before the "4" tab in this listener
                // order.
                main_id="5";
                page=1;
                initUrl(); //刷新
            }
        });

        rela_rectification_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setVisibility(View.GONE);
                view_preparation.setVisibility(View.GONE);
                view_waterproof.setVisibility(View.GONE);
                view_take.setVisibility(View.GONE);
                view_finish.setVisibility(View.VISIBLE);
                view_shipments.setVisibility(View.GONE);
                view_other.setVisibility(View.GONE);
                mButton.setVisibility(View.GONE);

                rela_rectification_all.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_preparation.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_waterproof.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_take.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_finish.setBackgroundColor(Color.parseColor("#F4F4F4"));
                rela_rectification_other.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_shipments.setBackgroundColor(Color.parseColor("#FFFFFF"));

                tx_rectification_all.setTextColor(Color.parseColor("#999999"));
                tx_rectification_all_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_preparation.setTextColor(Color.parseColor("#999999"));
                tx_rectification_preparation_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_waterproof .setTextColor(Color.parseColor("#999999"));
                tx_rectification_waterproof_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_take.setTextColor(Color.parseColor("#999999"));
                tx_rectification_take_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_finish.setTextColor(Color.parseColor("#409DFE"));
                tx_rectification_finish_number.setTextColor(Color.parseColor("#409DFE"));

                tx_rectification_shipments.setTextColor(Color.parseColor("#999999"));
                tx_rectification_shipments_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_other.setTextColor(Color.parseColor("#999999"));
                tx_rectification_other_number.setTextColor(Color.parseColor("#999999"));

                // This tab sends main_id "4".
                main_id="4";
                page=1;
                initUrl(); //刷新
            }
        });

        // Unlike the other tab handlers, this one does not hide mButton. Because main_id becomes
        // "0", jiexi shows the button on reply when auth is "RW" and hidden_create_button is
        // "false".
        rela_rectification_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setVisibility(View.GONE);
                view_preparation.setVisibility(View.GONE);
                view_waterproof.setVisibility(View.GONE);
                view_take.setVisibility(View.GONE);
                view_finish.setVisibility(View.GONE);
                view_shipments.setVisibility(View.GONE);
                view_other.setVisibility(View.VISIBLE);

                rela_rectification_all.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_preparation.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_waterproof.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_take.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_finish.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rela_rectification_other.setBackgroundColor(Color.parseColor("#F4F4F4"));
                rela_rectification_shipments.setBackgroundColor(Color.parseColor("#FFFFFF"));

                tx_rectification_all.setTextColor(Color.parseColor("#999999"));
                tx_rectification_all_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_preparation.setTextColor(Color.parseColor("#999999"));
                tx_rectification_preparation_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_waterproof .setTextColor(Color.parseColor("#999999"));
                tx_rectification_waterproof_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_take.setTextColor(Color.parseColor("#999999"));
                tx_rectification_take_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_finish.setTextColor(Color.parseColor("#999999"));
                tx_rectification_finish_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_shipments.setTextColor(Color.parseColor("#999999"));
                tx_rectification_shipments_number.setTextColor(Color.parseColor("#999999"));

                tx_rectification_other.setTextColor(Color.parseColor("#409DFE"));
                tx_rectification_other_number.setTextColor(Color.parseColor("#409DFE"));
                main_id="0";
                page=1;
                initUrl(); //刷新
            }
        });

        // The focus callback is registered with an empty body, so focus changes trigger nothing
        // here.
        mSo_edittext.setOnMyFocusChangeListenerr(new BaseEditText.OnMyClickListener() {
            @Override
            public void onMyClick() {
            }
        });

        mSo_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s){
                // Each edit, including every keystroke, sends a new page-1 request, and requestSeq
                // keeps only the newest reply. Clearing the text collapses the field back to the
                // label and drops the keyword, so the full list returns.
                if (s.toString().equals("")){
                    mSo_textview.setVisibility(View.VISIBLE);
                    mSo_edittext.setVisibility(View.GONE);
                    keyword ="";
                }else {
                    keyword =s.toString();
                }
                page=1;
                initUrl(); //刷新
            }
        });
        //搜索框
        mImage_so_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the label for the edit field, focuses it and asks the input method to show
                // the keyboard. The text watcher above does the actual searching.
                StatisticsBase.insertDataNoDuration("\u641c\u7d22");
                mSo_textview.setVisibility(View.GONE);
                mSo_edittext.setVisibility(View.VISIBLE);

                mSo_edittext.setFocusable(true);//获取焦点
                mSo_edittext.setFocusableInTouchMode(true);
                mSo_edittext.requestFocus();//光标放到eidttext中

                // 打开软键盘
                InputMethodManager inputManager = (InputMethodManager) RectificationActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mSo_edittext, 0);
            }
        });
        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // On the first touch of any gesture on the list, an empty search field collapses
                // back to the label and the keyboard is hidden. Returning the superclass result
                // leaves scrolling and row clicks to the list.
                if (e.getAction()==MotionEvent.ACTION_DOWN){
                    if(mSo_edittext.getText().toString().equals("")){
                        mSo_textview.setVisibility(View.VISIBLE);
                        mSo_edittext.setVisibility(View.GONE);
                    }
                    Util.hideSoftInput(mRecycler, RectificationActivity.this);
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });

        //筛选
        mTv_sx_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap from mType and the last mJson, so earlier
                // selections carry over. Back and outside touches cannot dismiss it, so it closes
                // only through its own controls.
                mDialog_screening =new Screening_Dialog(act,mType,mJson);
                mDialog_screening.setCancelable(false);
                mDialog_screening.setCanceledOnTouchOutside(false);
                mDialog_screening.show();
                mDialog_screening.setOnMyClickListener(new Screening_Dialog.OnMyClickListener() {
                    @Override
                    public void onMyClick(String status1, String with_me1, boolean is_my, String json) {
                        // The is_my argument is ignored. json, status and with_me replace the
                        // current filter, the label colour is updated, and the list restarts at
                        // page 1.
                        mJson =json;
                        status =status1;
                        with_me =with_me1;
                        refresh_screen_ui(); //刷新筛选UI
                        page=1;
                        initUrl(); //刷新
                    }
                });

                // Stretches the dialog to the full display width and full height over a
                // transparent background.
                Window window= mDialog_screening.getWindow();
                window.setBackgroundDrawableResource(R.color.transparent);
                WindowManager.LayoutParams layoutParams = mDialog_screening.getWindow().getAttributes();
                layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
            }
        });
    }

    private void initUrl() {
        // Shows the loading dialog, then puts only the non-empty filters into the map. For
        // example, keyword "pipe" on the "2" tab with no dialog filter gives {keyword=pipe,
        // main_id=2}, and status and with_me are omitted.
        Util.showdialog(act,"");
        Map<String, String> map=new HashMap<>();
        if (!keyword.equals("")){
            map.put("keyword",keyword);
        }
        if (!status.equals("")){
            map.put("status",status);
        }
        if (!with_me.equals("")){
            map.put("with_me",with_me);
        }
        if (!main_id.equals("")){
            map.put("main_id",main_id);
        }
        // The page number and page size are sent as strings. The page number is 1-based.
        // Only the newest request's reply is used, so an older keyword's late reply is dropped.
        final int seq = ++requestSeq;
        // global_id and the fixed "2" are positional arguments of the endpoint. page and page_size
        // become strings by concatenation, e.g. page 2 gives "2" and size "30".
        ApiManager.getInstance().create(ApiService.class).postV3En_ProblemBills_Items("V3En.ProblemBills.Items",global_id,"2",""+page,""+page_size,map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A stale reply returns before closing the refresh indicator and the
                        // loading dialog. The newest request's reply does both.
                        if (seq != requestSeq) return;
                        finishRefresh();
                        String body =responseCode.getBodyString(response);
                        // The result code is read from the body. "200" is parsed. "10101" clears
                        // stored preferences, closes every tracked activity and opens
                        // LoginActivity. Any other code shows the server message.
                        String code =Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        if (code.equals("200")){
                            jiexi(body);
                        }else if(code.equals("10101")){
                            Utils_Sp.DeleteAll(RectificationActivity.this);
                            ActivityCollectorTJ.finishAll(RectificationActivity.this);
                            startActivity(new Intent(RectificationActivity.this, LoginActivity.class));
                        }else {
                            // An error reply keeps the rows already shown and steps page back. For
                            // example, page 3 failing returns page to 2, and the next pull-up asks
                            // for 3 again. Page 1 never drops below 1.
                            if (page>1) page--;
                            Util.showToast(RectificationActivity.this,Utils_Json.getCode_msg(body));
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a network failure the rows and counts stay, and the page number steps back.
                        if (seq != requestSeq) return;
                        if (page>1) page--;
                        Util.dialog_dismiss();
                        finishRefresh();
                    }
                });
    }

    private void jiexi(String body) {
        int all;
        int zb;
        int fs;
        int yb;
        int wg;
        int qt;
        String fh;
        // jiexi runs only for a "200" reply. Page 1 starts a fresh list, while later pages add to
        // the list built so far.
        if(page==1) {
            mDatas = new ArrayList<>();
        } //第一页时重新初始化
        try {
            JSONObject out=new JSONObject(body);
            JSONObject data = out.getJSONObject("data");
            hidden_create_button=Utils_Json.getStrVal(data,"hidden_create_button");

            JSONArray array =data.getJSONArray("items");
            // A full page suggests more may exist. With page_size 30, 30 items keep pull-up
            // loading on and 12 items turn it off.
            mSmartRefresh.setEnableLoadMore(array.length() >= page_size); //设置是否启用上拉加载更多
            //设置总数
            JSONObject data_total = data.getJSONObject("total_list");
            // Six counts are read with getInt, so a missing or non-numeric one throws into the
            // empty catch. That skips the rest of the block, including adding this page's rows. fh
            // is read as a string instead.
            all = data_total.getInt("all");
            zb = data_total.getInt("zb");
            fs= data_total.getInt("fs");
            yb= data_total.getInt("yb");
            wg= data_total.getInt("wg");
            qt= data_total.getInt("qt");
            fh=Utils_Json.getStrVal(data_total,"fh");
            // Each count is shown in parentheses, e.g. all = 12 becomes "(12)". The numbers come
            // from the server, not from the rows loaded so far.
            tx_rectification_all_number.setText("("+all+")");
            tx_rectification_preparation_number.setText("("+zb+")");
            tx_rectification_waterproof_number.setText("("+fs+")");
            tx_rectification_take_number.setText("("+yb+")");
            tx_rectification_finish_number.setText("("+wg+")");
            tx_rectification_other_number.setText("("+qt+")");
            tx_rectification_shipments_number.setText("("+fh+")");
            for (int i=0; i < array.length(); i++){
                // Each item is kept as its JSON text, and the adapter parses these strings itself.
                Object itm = array.get(i);
                mDatas.add(itm.toString());
            }
        }catch (JSONException e){
        }
        //创建 adapter ，并传数据
        if (mDatas !=null){
            // The adapter gets the whole accumulated list each time, with its size and mType, not
            // just the new page.
            mAdapter.updataList(mDatas,mDatas.size(),mType);
        }
        //判断是否包含数据
        if (mDatas !=null && !mDatas.isEmpty()){
            // The no-data panel shows when no rows have been gathered, including when page 1 comes
            // back with zero items.
            mNodata_linear.setVisibility(View.GONE);
        }else {
            mNodata_linear.setVisibility(View.VISIBLE);
        }
        //判断权限
        if( auth.equals("RW") &&  hidden_create_button.equals("false") && main_id.equals("0")){
            // The create button shows only when auth is "RW", hidden_create_button is "false" and
            // the "0" tab is selected. For example, auth "R" hides it on every tab.
            mButton.setVisibility(View.VISIBLE);
        }else {
            mButton.setVisibility(View.GONE);
        }


        // The tips bar shows only when the server sends "true". A missing or other value hides it.
        mTipsLinear.setVisibility(hidden_create_button.equals("true")?View.VISIBLE:View.GONE);
    }

    //防止弹框盖住button，进行适配
    private void set_Prevent_bounce(){
        // Treats a change in mRelative's bottom edge of more than a quarter of the display height
        // as the keyboard opening or closing. For example, a 2000 px display gives keyHeight 500.
        Display display = getWindowManager().getDefaultDisplay();
        final int keyHeight = display.getHeight()/4;
        // Changes where either bottom is 0 are skipped, so a layout with no earlier size is not
        // counted. A drop from 1800 to 1100 (700 > 500) hides the button, and a rise by the same
        // amount reapplies jiexi's rule.
        mRelative.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //通过布局底部位置的变化判断键盘弹出或关闭
                if ( oldBottom!= 0 && bottom!= 0 && (oldBottom - bottom) > keyHeight) {
                    //键盘弹出时，隐藏底部布局
                    mButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The 100 ms delay applies the change after the layout pass that
                            // reported the resize.
                            mButton.setVisibility(View.GONE);
                        }
                    },100);
                } else if (oldBottom != 0 && bottom!= 0 && (bottom- oldBottom) > keyHeight) {
                    //键盘关闭时，显示底部布局
                    mButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                // Reuses the same three conditions as jiexi, so closing the
                                // keyboard never shows the button where jiexi would hide it.
                                if( auth.equals("RW") &&  hidden_create_button.equals("false") && main_id.equals("0")){
                                    mButton.setVisibility(View.VISIBLE);
                                }else {
                                    mButton.setVisibility(View.GONE);
                                }
                        }
                    },100);
                }
            }
        });
    }
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Advances page before requesting. If the reply fails or carries an error code, initUrl's
        // callbacks step it back.
        page++;
        initUrl();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-down always restarts from page 1, so jiexi replaces the list rather than appending.
        page=1;
        initUrl();
    }


    private void finishRefresh() {
        // One callback serves both gestures, so the layout's current state picks which indicator
        // to end. In any other state nothing is called.
        if (mSmartRefresh.getState()== RefreshState.Refreshing){
            mSmartRefresh.finishRefresh();
        }else if (mSmartRefresh.getState()== RefreshState.Loading){
            mSmartRefresh.finishLoadMore();
        }
    }
}
