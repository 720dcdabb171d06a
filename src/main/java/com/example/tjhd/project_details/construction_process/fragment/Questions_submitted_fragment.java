/*
 * Fragment that lists a project's problem reports, loading them page by page from the
 * V3En.ProblemBills.Items call, filtered by a search keyword, a status and a "pending with me"
 * flag. Pull-to-refresh, load-more, each search edit, a filter dialog result and a return from the
 * detail or create screens all set page and call initUrl. The response goes to analysis, which
 * replaces the list on page 1 and appends otherwise. The create button shows only for "RW" auth
 * when the server reports hidden_create_button as "false", and it is hidden while the soft
 * keyboard is open.
 */
package com.example.tjhd.project_details.construction_process.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseFragment;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.construction_process.alert.Screening_Dialog;
import com.example.tjhd.questions_submitted.Add_question_Activity;
import com.example.tjhd.questions_submitted.Look_question_Activity;
import com.example.tjhd.questions_submitted.adapter.Questions_submitted_list_adapter;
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

public class Questions_submitted_fragment extends BaseFragment implements BaseInterface, OnRefreshLoadMoreListener {

    private View v;
    private RecyclerView mRecycler;
    private Questions_submitted_list_adapter mAdapter;
    private LinearLayoutManager mLin;
    /**
     * One JSON string per report item, accumulated across pages.
     */
    private ArrayList<String> mDatas = new ArrayList<>();
    /**
     * page is 1-based; page_size (30) is also the threshold analysis uses to decide whether more
     * pages exist.
     */
    private int page = 1, page_size = 30;
    private TextView mTv_name, mSo_textview;
    private String keyword = "";
    private BaseEditText mSo_edittext;
    private ImageView mImage_sx;
    private RelativeLayout mImage_so_relative, mRelative;
    private TextView mTv_sx;
    private String global_id, project_id, project_name, mType;
    private Screening_Dialog mDialog_screening;
    /**
     * Selection state string exchanged with Screening_Dialog: set to "[]" in initData, then
     * replaced by whatever the dialog returns.
     */
    private String mJson = "";
    private Button mButton;
    private LinearLayout mTitle_linear, mNodata_linear, mTv_sx_linear, mTipsLinear;
    private String auth = "";
    /**
     * Server flag read from each successful response; empty until the first one arrives, which
     * keeps both the create button and the tips hidden.
     */
    private String hidden_create_button = "";
    private SmartRefreshLayout mSmartRefresh;
    //筛选条件：状态
    private String status = "";
    //筛选条件：是否待我处理
    private String with_me = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_construction_questions, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must come first, since initData writes to the views and starts a request whose
        // callback uses mAdapter and mSmartRefresh.
        initView();
        initData();
        initViewOper();
        set_Prevent_bounce();
    }

    @Override
    public void initView() {
        mSmartRefresh = v.findViewById(R.id.fragment_construction_questions_smartRefresh);
        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        mSmartRefresh.setEnableAutoLoadMore(true);
        mSmartRefresh.setEnableRefresh(true);

        mTitle_linear = v.findViewById(R.id.fragment_construction_questions_title_linear);
        mRecycler = v.findViewById(R.id.fragment_construction_questions_recyclerView);
        mSo_textview = v.findViewById(R.id.fragment_construction_questions_so_textview);
        mSo_edittext = v.findViewById(R.id.fragment_construction_questions_so_edittext);
        mImage_sx = v.findViewById(R.id.fragment_construction_questions_sx_image);
        mTv_sx = v.findViewById(R.id.fragment_construction_questions_sx_tv);
        mTv_name = v.findViewById(R.id.fragment_construction_questions_name);
        mNodata_linear = v.findViewById(R.id.fragment_construction_questions_nodata);
        mButton = v.findViewById(R.id.fragment_construction_questions_button);
        mTv_sx_linear = v.findViewById(R.id.fragment_construction_questions_sx_tv_linear);
        mImage_so_relative = v.findViewById(R.id.fragment_construction_questions_so_relative);
        mRelative = v.findViewById(R.id.fragment_construction_questions_relative);
        mTipsLinear = v.findViewById(R.id.fragment_construction_questions_TipsLinear);

        mLin = new LinearLayoutManager(getActivity());
        mRecycler.setLayoutManager(mLin);
        mAdapter = new Questions_submitted_list_adapter(getActivity());
        // Starts the adapter with no data and a count of 0 until the first response arrives.
        mAdapter.updataList(null, 0, "");
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Parameters come from the host activity's intent, not from fragment arguments.
        Intent intent = getActivity().getIntent();
        project_id = intent.getStringExtra("project_id");
        project_name = intent.getStringExtra("project_name");
        global_id = intent.getStringExtra("global_id");
        mType = "问题提报";
        auth = intent.getStringExtra("auth");
        mButton.setText("新建" + mType);

        mTv_name.setText(project_name);
        // Starts with no filters, so refresh_screen_ui shows the neutral grey look.
        mJson = "[]";
        refresh_screen_ui();

        initUrl();
        mTitle_linear.setVisibility(View.VISIBLE);
        mSo_textview.setVisibility(View.VISIBLE);
        mSo_edittext.setVisibility(View.GONE);
    }

    /**
     * The filter label and icon turn blue when either status or with_me is set, and grey when both
     * are empty.
     */
    private void refresh_screen_ui() {
        if (with_me.isEmpty() && status.isEmpty()) {
            mTv_sx.setTextColor(Color.parseColor("#444444"));
            mImage_sx.setImageResource(R.drawable.fragment_construction_task_sx);
        } else {
            mTv_sx.setTextColor(Color.parseColor("#409DFE"));
            mImage_sx.setImageResource(R.drawable.fragment_construction_task_sx_lan);
        }
    }

    private void initUrl() {
        Util.showdialog(getActivity(), "");
        // Only non-empty criteria are put into the map; an empty keyword or filter is left out,
        // not sent as "".
        Map<String, String> sort = new HashMap<>();
        if (!keyword.isEmpty()) {
            sort.put("keyword", keyword);
        }
        if (!status.isEmpty()) {
            sort.put("status", status);
        }
        if (!with_me.isEmpty()) {
            sort.put("with_me", with_me);
        }

        // Captures the page this request is for, so the callback can tell whether page has moved
        // on since it was sent.
        int requestPage = page;
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3En_ProblemBills_Items("V3En.ProblemBills.Items", global_id, "1", page + "", page_size + "", sort);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(json);
                // Runs before the code check, so the spinner and the refresh animation end on
                // every server answer, including errors.
                finishRefresh();
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    analysis(json);
                } else if (code.equals("10101")) {
                    //清除sp
                    Utils_Sp.DeleteAll(getContext());
                    //清除当前activity
                    ActivityCollectorTJ.finishAll(getActivity());
                    //跳转
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                } else {
                    // Rolls back a failed load-more: if page 3 fails while page is still 3, page
                    // becomes 2 and the next load-more asks for 3 again. Page-1 failures, or cases
                    // where page has changed since, are left alone.
                    if (requestPage > 1 && page == requestPage) page = requestPage - 1;
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request hides the progress dialog and ends the refresh or load-more
                // animation.
                if (requestPage > 1 && page == requestPage) page = requestPage - 1;
                finishRefresh();
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Uses the current page, not the request's page, to decide between replacing and appending.
     */
    private void analysis(String json) {
        if (page == 1) {
            mDatas.clear();
        }
        JSONObject object = null;
        try {
            object = new JSONObject(json).getJSONObject("data");
            JSONArray items = object.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                mDatas.add(items.get(i).toString());
            }
            // Load-more stays on only after a full page: 30 items keeps it enabled, 12 disables
            // it.
            mSmartRefresh.setEnableLoadMore(items.length() < page_size ? false : true);
        } catch (JSONException e) {
        }
        hidden_create_button = Utils_Json.getStrVal(object, "hidden_create_button");
        // Redraws with the full accumulated list even when parsing stopped part-way, keeping any
        // items added before the error.
        mAdapter.updataList(mDatas, mDatas.size(), mType);
        mNodata_linear.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
        setAddButton();
    }

    private void setAddButton() {
        // Both conditions must hold, so a missing or "true" flag hides the button. The tips row
        // shows only for an explicit "true".
        if (auth.equals("RW") && hidden_create_button.equals("false")) {
            mButton.setVisibility(View.VISIBLE);
        } else {
            mButton.setVisibility(View.GONE);
        }

        mTipsLinear.setVisibility(hidden_create_button.equals("true") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViewOper() {
        // Opens the report's detail with its document number. Request code 1 makes
        // onActivityResult reload the list on return.
        mAdapter.setOnItemClickListener((position, docNo) -> {
            Intent intent = new Intent(getActivity(), Look_question_Activity.class);
            intent.putExtra("code", docNo);
            intent.putExtra("xm_id", project_id);
            startActivityForResult(intent, 1);
        });


        // The create screen gets an empty code and the button's own text as its title, and it uses
        // the same request code 1.
        mButton.setOnClickListener(view -> {
            StatisticsBase.insertData("新建问题提报");
            Intent intent = new Intent(getActivity(), Add_question_Activity.class);
            intent.putExtra("project_id", project_id);
            intent.putExtra("title", mButton.getText().toString().trim());
            intent.putExtra("global_id", global_id);
            intent.putExtra("code", "");
            startActivityForResult(intent, 1);
        });

        mSo_edittext.setOnMyFocusChangeListenerr(new BaseEditText.OnMyClickListener() {
            @Override
            public void onMyClick() {
            }
        });

        mSo_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    mSo_textview.setVisibility(View.VISIBLE);
                    mSo_edittext.setVisibility(View.GONE);
                    keyword = "";
                } else {
                    keyword = editable.toString();
                }
                page = 1;
                initUrl();
            }
        });


        mImage_so_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsBase.insertDataNoDuration("搜索");
                mSo_textview.setVisibility(View.GONE);
                mSo_edittext.setVisibility(View.VISIBLE);
                //设置可获得焦点
                mSo_edittext.setFocusable(true);
                mSo_edittext.setFocusableInTouchMode(true);
                //请求获得焦点
                mSo_edittext.requestFocus();
                //调用系统输入法
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mSo_edittext, 0);
            }
        });

        mTv_sx_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is created on each tap and given the current mJson, so it receives
                // the previous selection.
                mDialog_screening = new Screening_Dialog(getActivity(), mType, mJson);
                mDialog_screening.setCancelable(false);
                mDialog_screening.setCanceledOnTouchOutside(false);
                mDialog_screening.show();
                mDialog_screening.setOnMyClickListener(new Screening_Dialog.OnMyClickListener() {
                    @Override
                    public void onMyClick(String status_str, String with_me_str, boolean b, String mJson_str) {
                        mJson = mJson_str;
                        status = status_str;
                        with_me = with_me_str;
                        refresh_screen_ui();
                        page = 1;
                        initUrl();
                    }
                });

                // Window attributes are set after show(): a transparent background, the full
                // screen width and a match-parent height.
                Window dialogWindow = mDialog_screening.getWindow();
                dialogWindow.setBackgroundDrawableResource(com.example.tjhd.R.color.transparent);
                WindowManager m = getActivity().getWindowManager();
                Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                WindowManager.LayoutParams p = mDialog_screening.getWindow().getAttributes();  //获取对话框当前的参数值
                p.width = d.getWidth(); //宽度根据屏幕大小来定
                p.height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(p);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads page 1 on any result code, including a cancelled return, from either the detail
        // or the create screen.
        if (requestCode == 1) {
            page = 1;
            initUrl();
        }
    }

    /**
     * Detects the soft keyboard from changes in mRelative's bottom edge (i3 is the new bottom, i7
     * the old one), using a quarter of the screen height as the threshold.
     */
    private void set_Prevent_bounce() {
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        final int h = d.getHeight();//为获取屏幕高
        mRelative.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int
                    i4, int i5, int i6, int i7) {
                // With a height of 2000 the threshold is 500: the bottom shrinking from 1800 to
                // 1100 (a change of 700) counts as the keyboard opening and hides the button. A
                // zero bottom, as on the first layout, is ignored.
                if (i7 != 0 && i3 != 0 && i7 - i3 > h / 4) {
                    mButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mButton.setVisibility(View.GONE);
                        }
                    }, 100L);
                } else if (i7 != 0 && i3 != 0 && i3 - i7 > h / 4) {    //收起软键盘
                    mButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // On the keyboard closing, the normal visibility rule is reapplied
                            // instead of simply showing the button.
                            setAddButton();
                        }
                    }, 100L);
                }
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Advances the page before the request; initUrl rolls it back if that page fails.
        page++;
        initUrl();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        initUrl();
    }

    /*
     * 关闭刷新
     * */
    private void finishRefresh() {
        // Ends whichever animation is running. Requests started by search or the filter dialog
        // leave the layout idle, so this does nothing for them.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        } else if (mSmartRefresh.getState() == RefreshState.Loading) {
            mSmartRefresh.finishLoadMore();
        }
    }
}
