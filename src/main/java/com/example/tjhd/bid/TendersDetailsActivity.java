/*
 * Shows one tender's details for a partner enterprise and lets the user take part, decline or view
 * the winning notice. initData reads the tender and enterprise ids from the launching Intent and
 * requests GetMyBidDetail; it also calls ReadBid unless message is "1". The response fills the
 * header texts, two file grids, the price comparison rows and the NewBidDetailsAdapter list.
 * enterprise_eid, rel_id, bid_schedule_id and is_pre are kept in fields because the button
 * handlers and postInitBidPrice send them on later, so those actions depend on a finished load.
 * Pull-to-refresh reloads the same detail, as does a RESULT_OK from any screen launched through
 * registerResult; the decline screen, started with request code 165487, can instead close this
 * screen and pass its result code back.
 */
package com.example.tjhd.bid;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.Util;
import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.image.NoScrollGridView;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.fragment.bid.BidCompute;
import com.example.tjhd.fragment.bid.GenerateBidListActivity;
import com.example.tjhd.fragment.bid.adapter.NewBidDetailsAdapter;
import com.example.tjhd.progress_fill.adapter.Image_File_GridAdapter;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends BaseActivity, whose act field is used as the Context in every request and listener, and
 * implements OnRefreshListener so the SmartRefreshLayout calls onRefresh here.
 */
public class TendersDetailsActivity extends BaseActivity implements OnRefreshListener {
    RelativeLayout rela_tenders_details_back;
    LinearLayout lin_tenders_details;
    TextView tx_tenders_details_code, tx_tenders_details_project, tx_tenders_details_area, tx_tenders_details_adress, tx_tenders_details_mobolization, tx_tenders_details_completed,
            tx_tenders_details_timedays, tx_tenders_details_construction, tx_tenders_details_position, tx_tenders_details_taxcost, tx_tenders_details_taxrate, tx_tenders_details_aftertax,
            tx_tenders_details_biddtime, tx_tenders_details_bidendtime, tx_tender_details_unit, tx_tenders_details_answer, tx_tenders_details_bidmark;
    private NoScrollGridView grid_tenders_details_quotation, grid_tenders_details_info;
    private Button but_bid_winning_notice;
    private LinearLayout lin_bid_winning_notice;
    private RecyclerView recytendersdetails;
    private LinearLayout lin_tenders_details_price_tax, lin_bids;
    TextView tx_tenders_details_price_tax;
    /**
     * The three guide values are filled from each detail response and reused in both the tender
     * section and the bid comparison rows; bid_id comes from the Intent and is sent with every
     * request.
     */
    private String guide_price, guide_price_tax, guide_tax, bid_id;
    private JSONObject price_file;
    /**
     * bid_price_tax here holds the tender-level value from the response; inside onTendersDetails a
     * local variable of the same name later shadows it.
     */
    private String other_file, bid_price_tax;
    /**
     * Starts empty and becomes the enterprise record's id after each successful load;
     * postInitBidPrice sends it, so pressing the bid button before any load finishes sends an
     * empty string.
     */
    private String rel_id = "";
    private TextView tx_details_bid_price, tx_details_bid_prices, tx_details_tax, tx_details_taxs, tx_detailsbid_afterprice, tx_detailsbid_afterprices,
            tx_tenders_details_bidtime, tx_tenders_details_bidpersons, tx_tenders_details_bidmarks;

    private LinearLayout lin_bidevaluation;
    private TextView tx_tenders_details_bidevaluation_time, tx_tenders_details_bidevaluation_person, tx_tenders_details_bidevaluation_result, tx_tenders_details_bidevaluation_mark;
    /**
     * Taken from the detail response and forwarded both to GenerateBidListActivity and to the
     * InitBidPrice request.
     */
    private String enterprise_eid = "";
    private String avg_score, competence_key;
    private String constructionId;
    private int task_page = 1;
    private Button but_tenders_details_no, but_tenders_details_bid;
    /**
     * Every launch through this launcher reloads the detail when the launched screen returns
     * RESULT_OK.
     */
    private ActivityResultLauncher<Intent> registerResult;
    /**
     * Intent extra; only the exact value "1" suppresses the ReadBid call in initData.
     */
    private String message;
    /**
     * Read from the enterprise record; the strings "null" and "0" both mean there is no price
     * schedule, which removes the schedule links from the list.
     */
    private String bid_schedule_id = "";
    private String point_level, composite_level;
    /**
     * "1" switches every heading and the bid button caption to the pre-tender wording; the value
     * is also forwarded to TendersParticiActivity.
     */
    private String is_pre;
    private String type;
    private TextView mTitleTv;
    private TextView mTitleRequestTv;
    private TextView mBidmarkHeadTv;
    private TextView mTitleFileTv;
    private TextView mTitleTenderTv;
    private TextView mBidTimeHeadTv;
    private TextView mBidpersonsHeadTv;
    private TextView mBidmarksHeadTv;
    private TextView mPriceHeadTv;
    /**
     * Shown only when the response has no usable quotation file, in place of the quotation grid.
     */
    private LinearLayout mProgressBarLinear;
    private RecyclerView mRecycler;
    private NewBidDetailsAdapter mAdapter;
    private SmartRefreshLayout mSmartRefresh;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tendersdetails);

        // Order matters: initView must run first because the response callbacks started by
        // initData write into the views it looks up, and initViewOper needs the mAdapter created
        // in initView.
        initView();
        initData();
        initViewOper();

        // Registered inside onCreate, before the activity is started, as the Activity Result API
        // requires; a RESULT_OK return re-fetches the detail so changes made on the launched
        // screen appear.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                onTendersDetails();
            }
        });
    }

    /**
     * Looks up every view by id and wires the refresh listener and the list adapter; all later
     * methods assume these fields are set.
     */
    private void initView() {

        mSmartRefresh = findViewById(R.id.swip_tenders_details_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);

        rela_tenders_details_back = findViewById(R.id.rela_tenders_details_back);
        tx_tenders_details_code = findViewById(R.id.tx_tenders_details_code);
        tx_tenders_details_project = findViewById(R.id.tx_tenders_details_project);
        tx_tenders_details_area = findViewById(R.id.tx_tenders_details_area);
        tx_tenders_details_adress = findViewById(R.id.tx_tenders_details_adress);
        tx_tenders_details_mobolization = findViewById(R.id.tx_tenders_details_mobolization);
        tx_tenders_details_completed = findViewById(R.id.tx_tenders_details_completed);
        tx_tenders_details_timedays = findViewById(R.id.tx_tenders_details_timedays);
        tx_tenders_details_construction = findViewById(R.id.tx_tenders_details_construction);
        tx_tenders_details_position = findViewById(R.id.tx_tenders_details_position);
        tx_tenders_details_taxcost = findViewById(R.id.tx_tenders_details_taxcost);
        tx_tenders_details_taxrate = findViewById(R.id.tx_tenders_details_taxrate);
        tx_tenders_details_aftertax = findViewById(R.id.tx_tenders_details_aftertax);
        tx_tenders_details_biddtime = findViewById(R.id.tx_tenders_details_biddtime);
        tx_tenders_details_bidendtime = findViewById(R.id.tx_tenders_details_bidendtime);
        tx_tender_details_unit = findViewById(R.id.tx_tender_details_unit);
        tx_tenders_details_answer = findViewById(R.id.tx_tenders_details_answer);
        tx_tenders_details_bidmark = findViewById(R.id.tx_tenders_details_bidmark);
        grid_tenders_details_quotation = findViewById(R.id.grid_tenders_details_quotation);
        grid_tenders_details_info = findViewById(R.id.grid_tenders_details_info);

        lin_bids = findViewById(R.id.lin_bids);
        tx_tenders_details_bidtime = findViewById(R.id.tx_tenders_details_bidtime);
        tx_tenders_details_bidpersons = findViewById(R.id.tx_tenders_details_bidpersons);
        tx_tenders_details_bidmarks = findViewById(R.id.tx_tenders_details_bidmarks);
        tx_details_bid_price = findViewById(R.id.tx_details_bid_price);
        tx_details_bid_prices = findViewById(R.id.tx_details_bid_prices);
        tx_details_tax = findViewById(R.id.tx_details_tax);
        tx_details_taxs = findViewById(R.id.tx_details_taxs);
        tx_detailsbid_afterprice = findViewById(R.id.tx_detailsbid_afterprice);
        tx_detailsbid_afterprices = findViewById(R.id.tx_detailsbid_afterprices);
        lin_bidevaluation = findViewById(R.id.lin_bidevaluation);
        tx_tenders_details_bidevaluation_time = findViewById(R.id.tx_tenders_details_bidevaluation_time);
        tx_tenders_details_bidevaluation_person = findViewById(R.id.tx_tenders_details_bidevaluation_person);
        tx_tenders_details_bidevaluation_result = findViewById(R.id.tx_tenders_details_bidevaluation_result);
        tx_tenders_details_bidevaluation_mark = findViewById(R.id.tx_tenders_details_bidevaluation_mark);

        lin_tenders_details_price_tax = findViewById(R.id.lin_tenders_details_price_tax);
        tx_tenders_details_price_tax = findViewById(R.id.tx_tenders_details_price_tax);
        lin_tenders_details = findViewById(R.id.lin_tenders_details);
        but_tenders_details_bid = findViewById(R.id.but_tenders_details_bid);
        but_tenders_details_no = findViewById(R.id.but_tenders_details_no);

        lin_bid_winning_notice = findViewById(R.id.lin_bid_winning_notice);
        but_bid_winning_notice = findViewById(R.id.but_bid_winning_notice);

        mTitleTv = findViewById(R.id.activity_tendersdetails_title);
        mTitleRequestTv = findViewById(R.id.activity_tendersdetails_title_request);
        mBidmarkHeadTv = findViewById(R.id.tx_tenders_details_bidmark_head);
        mTitleFileTv = findViewById(R.id.activity_tendersdetails_title_file);
        mTitleTenderTv = findViewById(R.id.activity_tendersdetails_title_tender);
        mBidTimeHeadTv = findViewById(R.id.tx_tenders_details_bidtime_head);
        mBidpersonsHeadTv = findViewById(R.id.tx_tenders_details_bidpersons_head);
        mBidmarksHeadTv = findViewById(R.id.tx_tenders_details_bidmarks_head);
        mPriceHeadTv = findViewById(R.id.tx_tenders_details_price_tv_head);
        mProgressBarLinear = findViewById(R.id.activity_tendersdetails_progressBar);
        mRecycler = findViewById(R.id.activity_tendersdetails_recycler);
        // Returning false from canScrollVertically means the RecyclerView never scrolls by itself,
        // leaving vertical drags to the views around it.
        manager = new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecycler.setLayoutManager(manager);
        mAdapter = new NewBidDetailsAdapter();
        // The adapter is given null before being attached; onTendersDetails replaces this with a
        // real list after each successful load.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    LinearLayoutManager manager;

    /**
     * Reads the launch extras; bid_id and constructionId are passed to every later request, so
     * they must be supplied by the caller.
     */
    private void initData() {
        Intent intent = getIntent();
        bid_id = intent.getStringExtra("bid_id");
        type = intent.getStringExtra("type");
        constructionId = intent.getStringExtra("constructionId");
        message = intent.getStringExtra("message");
        // Both branches load the detail; only when message is not "1", including when it is
        // absent, is ReadBid also called. For example, message "1" starts one request and message
        // null starts two.
        if (message != null && message.equals("1")) {
            onTendersDetails();
        } else {
            onTendersDetails();
            ReadBid();
        }
    }

    /**
     * The result code of this request is parsed but never acted on, and a network failure is
     * ignored, so nothing on screen depends on this call.
     */
    private void ReadBid() {
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3En_Bid_ReadBid("V3En.Bid.ReadBid", bid_id, constructionId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Utils_Json.getCode_result(responseCode.getBodyString(response));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Requests the detail for bid_id and renders it; a modal dialog stays up until the response or
     * a failure arrives.
     */
    private void onTendersDetails() {
        Util.showdialog(act, "");

        HashMap<String, String> map = new HashMap<>();
        // partner_eid in the body names the enterprise whose bid is shown, while bid_id travels as
        // a separate argument.
        map.put("partner_eid", constructionId);
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postGetMyBidDetail("V3En.Bid.GetMyBidDetail", bid_id, map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String response1 = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(response1);
                // The dialog and the refresh indicator are closed before the code is checked, so
                // they close on every outcome, errors included.
                Util.dialog_dismiss();

                finishRefresh();

                // The whole success branch sits in one try: a JSONException from any required key
                // such as data, other_file or enterprise jumps to the outer catch, and views not
                // yet reached keep whatever they showed before.
                if (code_result.equals("200")) {
                    JSONObject enterprise = null;
                    try {
                        JSONObject dateObject = new JSONObject(response1);
                        JSONObject bid_info = dateObject.getJSONObject("data");

                        // Kept in a field because the list click handler and postInitBidPrice send
                        // it later.
                        enterprise_eid = Utils_Json.getStrVal(bid_info, "enterprise_eid");
                        String code = Utils_Json.getStrVal(bid_info, "code"), name = Utils_Json.getStrVal(bid_info, "name"),
                                area = Utils_Json.getStrVal(bid_info, "area"), address = Utils_Json.getStrVal(bid_info, "address"), enterprise_name = Utils_Json.getStrVal(bid_info, "enterprise_name"),
                                plan_entry_date = Utils_Json.getStrVal(bid_info, "plan_entry_date"), completion_date = Utils_Json.getStrVal(bid_info, "completion_date"),
                                plan_cycle = Utils_Json.getStrVal(bid_info, "plan_cycle"),
                                construction_period = Utils_Json.getStrVal(bid_info, "construction_period"), store_location = Utils_Json.getStrVal(bid_info, "store_location");
                        guide_price = Utils_Json.getStrVal(bid_info, "guide_price");
                        guide_tax = Utils_Json.getStrVal(bid_info, "guide_tax");
                        guide_price_tax = Utils_Json.getStrVal(bid_info, "guide_price_tax");

                        String ctime = Utils_Json.getStrVal(bid_info, "ctime"), deadline = Utils_Json.getStrVal(bid_info, "deadline"),
                                contact_user = Utils_Json.getStrVal(bid_info, "contact_user"), remark = Utils_Json.getStrVal(bid_info, "remark"),
                                evalute_time = Utils_Json.getStrVal(bid_info, "evalute_time"), euser = Utils_Json.getStrVal(bid_info, "euser");
                        is_pre = Utils_Json.getStrVal(bid_info, "is_pre");

                        // Any value other than "1", including an empty string, selects the regular
                        // tender wording.
                        if (is_pre.equals("1")) {
                            mTitleTv.setText("预招标信息");
                            mTitleRequestTv.setText("预招标要求");
                            mBidmarkHeadTv.setText("预招标说明:");
                            mTitleFileTv.setText("预招标文件");
                            but_tenders_details_bid.setText("参与");
                            mTitleTenderTv.setText("投标报名信息");
                            mBidTimeHeadTv.setText("预投标时间 ：");
                            mBidpersonsHeadTv.setText("预投标人 ：");
                            mBidmarksHeadTv.setText("预投标说明 ：");
                            mPriceHeadTv.setText("预投标价");
                        } else {
                            mTitleTv.setText("招标信息");
                            mTitleRequestTv.setText("招标要求");
                            mBidmarkHeadTv.setText("招标说明:");
                            mTitleFileTv.setText("招标文件");
                            but_tenders_details_bid.setText("投标");
                            mTitleTenderTv.setText("投标信息");
                            mBidTimeHeadTv.setText("投标时间 ：");
                            mBidpersonsHeadTv.setText("投标人 ：");
                            mBidmarksHeadTv.setText("投标说明 ：");
                            mPriceHeadTv.setText("投标价");
                        }
                        tx_tenders_details_code.setText(code);
                        tx_tenders_details_project.setText(name);
                        tx_tender_details_unit.setText(enterprise_name);
                        tx_tenders_details_area.setText(Util.keepDecimal(area) + "㎡");
                        tx_tenders_details_adress.setText(address);
                        // Removing the last 9 characters drops a trailing " hh:mm:ss": a
                        // 19-character "YYYY-MM-DD hh:mm:ss" value becomes its first 10
                        // characters; a non-empty value is assumed to be at least 9 characters
                        // long.
                        if (!plan_entry_date.equals("")) {
                            tx_tenders_details_mobolization.setText(plan_entry_date.substring(0, plan_entry_date.length() - 9));
                        } else {
                            tx_tenders_details_mobolization.setText("");
                        }
                        if (!completion_date.equals("")) {
                            tx_tenders_details_completed.setText(completion_date.substring(0, completion_date.length() - 9));
                        } else {
                            tx_tenders_details_completed.setText("");
                        }
                        tx_tenders_details_timedays.setText(plan_cycle + "天");
                        tx_tenders_details_construction.setText(construction_period);
                        tx_tenders_details_position.setText(store_location);
                        // Guide prices go through keepDecimal_money and the guide tax rate through
                        // convertToIntString before the units are appended.
                        tx_tenders_details_taxcost.setText(Util.keepDecimal_money(guide_price) + "元");
                        tx_tenders_details_taxrate.setText(Util.convertToIntString(guide_tax) + "%");
                        tx_tenders_details_aftertax.setText(Util.keepDecimal_money(guide_price_tax) + "元");
                        // Dropping the last 3 characters removes ":ss" so times show to the
                        // minute, e.g. "YYYY-MM-DD hh:mm:ss" becomes "YYYY-MM-DD hh:mm".
                        if (!ctime.equals("")) {
                            tx_tenders_details_biddtime.setText(ctime.substring(0, ctime.length() - 3));
                        } else {
                            tx_tenders_details_biddtime.setText("");
                        }
                        if (!deadline.equals("")) {
                            tx_tenders_details_bidendtime.setText(deadline.substring(0, deadline.length() - 3));
                        } else {
                            tx_tenders_details_bidendtime.setText("");
                        }
                        tx_tenders_details_answer.setText(contact_user);
                        tx_tenders_details_bidmark.setText(remark);
                        // 投标报价单明细
                        try {
                            // getJSONObject throws when price_file is missing or not an object,
                            // for instance a JSON null or a string, so null here means there is no
                            // quotation file.
                            price_file = bid_info.getJSONObject("price_file");
                        } catch (JSONException e) {
                            price_file = null;
                        }
                        // Unlike price_file, other_file is read with getString outside an inner
                        // try, so a missing key aborts the rest of this branch.
                        other_file = bid_info.getString("other_file");

                        ArrayList<String> fileUrls = new ArrayList<>();
                        ArrayList<String> fileNames = new ArrayList<>();
                        // At most one quotation entry is built; without a url nothing is added and
                        // the grid stays hidden, while a missing name still adds the url with an
                        // empty name so both lists keep the same length and indexes.
                        if (price_file != null) {
                            try {
                                fileUrls.add(price_file.getString("url"));
                                String name_quotation = "";
                                try {
                                    name_quotation = price_file.getString("name");
                                } catch (JSONException e) {
                                    name_quotation = "";
                                }
                                fileNames.add(name_quotation);
                            } catch (JSONException e) {
                            }
                        }

                        // With no file the placeholder view replaces the grid; otherwise the
                        // transparent selector removes the default press highlight on grid items.
                        if (fileUrls.isEmpty()) {
                            mProgressBarLinear.setVisibility(View.VISIBLE);
                            grid_tenders_details_quotation.setVisibility(View.GONE);
                        } else {
                            mProgressBarLinear.setVisibility(View.GONE);
                            grid_tenders_details_quotation.setVisibility(View.VISIBLE);
                            grid_tenders_details_quotation.setSelector(new ColorDrawable(Color.TRANSPARENT));
                            grid_tenders_details_quotation.setAdapter(new Image_File_GridAdapter(act, fileUrls, fileNames, act));
                        }

                        // The listener is set even when the grid is hidden; the clicked position
                        // indexes fileUrls and fileNames together.
                        grid_tenders_details_quotation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                String path = fileUrls.get(position);
                                // Relative paths, those not starting with "http", get the fixed
                                // file host prefixed; the check assumes each path has at least 4
                                // characters.
                                if (!path.substring(0, 4).equals("http")) {
                                    path = "https://files.example/" + path;
                                }
                                String fileName = fileNames.get(position);
                                PictureVideoFilesLoadingUtil.FileLoading(act, path, fileName);
                            }
                        });

                        //  其他附件
                        ArrayList<String> fileInfoUrls = new ArrayList<>();
                        ArrayList<String> fileInfoNames = new ArrayList<>();
                        // Both an empty string and the literal text "null" mean no attachments,
                        // since org.json's getString turns a JSON null into "null".
                        if (!other_file.equals("") && !other_file.equals("null")) {//不为空
                            try {
                                // other_file is itself a JSON array encoded as a string; each
                                // element needs a url and may have a name. An element without a
                                // url stops the loop, but entries added before it are kept and
                                // still shown.
                                JSONArray other_file_jsonArray = new JSONArray(other_file);
                                for (int n = 0; n < other_file_jsonArray.length(); n++) {
                                    JSONObject json = other_file_jsonArray.getJSONObject(n);
                                    String url = json.getString("url");

                                    fileInfoUrls.add(url);

                                    String otherName = "";
                                    try {
                                        otherName = json.getString("name");
                                    } catch (JSONException e) {
                                        otherName = "";
                                    }
                                    fileInfoNames.add(otherName);
                                }
                            } catch (JSONException e) {

                            }
                        }

                        // The grid is hidden when no attachment could be read, including when the
                        // array failed to parse.
                        if (fileInfoUrls.size() == 0) {
                            grid_tenders_details_info.setVisibility(View.GONE);
                        } else {
                            grid_tenders_details_info.setVisibility(View.VISIBLE);
                            grid_tenders_details_info.setSelector(new ColorDrawable(Color.TRANSPARENT));
                            grid_tenders_details_info.setAdapter(new Image_File_GridAdapter(act, fileInfoUrls, fileInfoNames, act));
                        }

                        // Same handling as the quotation grid, over the attachment lists.
                        grid_tenders_details_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                String path = fileInfoUrls.get(position);
                                if (!path.substring(0, 4).equals("http")) {
                                    path = "https://files.example/" + path;
                                }
                                String fileName = fileInfoNames.get(position);
                                PictureVideoFilesLoadingUtil.FileLoading(act, path, fileName);
                            }
                        });

                        //  投标含税价
                        try {
                            // A missing bid_price_tax becomes empty and hides its row; when
                            // present the raw string is shown without keepDecimal_money.
                            bid_price_tax = bid_info.getString("bid_price_tax");
                        } catch (JSONException e) {
                            bid_price_tax = "";
                        }
                        if (!bid_price_tax.isEmpty()) {
                            lin_tenders_details_price_tax.setVisibility(View.VISIBLE);
                            tx_tenders_details_price_tax.setText(bid_price_tax);
                        } else {
                            lin_tenders_details_price_tax.setVisibility(View.GONE);
                        }

                        //  开始打包投标信息
                        String tuser = "", bid_price, bid_tax, bid_price_tax = "", status = "";
                        // The local bid_price_tax declared just above shadows the field, so from
                        // here on in this branch that name means the enterprise's value while the
                        // field keeps the tender's.
                        String result_remark;
                        String bid_time = "", bid_remark = "";
                        // A missing enterprise object throws to the outer catch, so neither the
                        // bid section nor the list is updated.
                        enterprise = bid_info.getJSONObject("enterprise");
                        // Keys are read in order and the first missing one jumps to the catch
                        // below, leaving later values and views as before; e.g. if result_remark
                        // is missing, status is already set but the button rows are not updated.
                        try {
                            avg_score = enterprise.getString("avg_score");
                            competence_key = enterprise.getString("competence_key");

                            bid_time = enterprise.getString("bid_time");
                            tuser = enterprise.getString("tuser");
                            bid_price = enterprise.getString("bid_price");
                            bid_tax = enterprise.getString("bid_tax");
                            bid_price_tax = enterprise.getString("bid_price_tax");
                            bid_remark = enterprise.getString("remark");

                            status = enterprise.getString("status");
                            result_remark = enterprise.getString("result_remark");

                            point_level = enterprise.getString("point_level");
                            composite_level = enterprise.getString("composite_level");

                            if (!bid_time.equals("")) {
                                tx_tenders_details_bidtime.setText(bid_time.substring(0, bid_time.length() - 3));
                            } else {
                                tx_tenders_details_bidtime.setText("");
                            }
                            tx_tenders_details_bidpersons.setText(tuser);
                            tx_tenders_details_bidmarks.setText(bid_remark);
                            // Left column shows the guide values, right column the bid's own; the
                            // bid tax goes through BidCompute.multiplyBy100 before integer
                            // formatting, while the guide tax only goes through keepDecimal.
                            tx_details_bid_price.setText("￥" + Util.keepDecimal_money(guide_price));
                            tx_details_bid_prices.setText("￥" + Util.keepDecimal_money(bid_price));
                            tx_details_tax.setText(Util.keepDecimal(guide_tax) + "%");
                            tx_details_taxs.setText(Util.convertToIntString(BidCompute.multiplyBy100(bid_tax)) + "%");
                            tx_detailsbid_afterprice.setText("￥" + Util.keepDecimal_money(guide_price_tax));
                            tx_detailsbid_afterprices.setText("￥" + Util.keepDecimal_money(bid_price_tax));

                            if (!evalute_time.equals("")) {
                                tx_tenders_details_bidevaluation_time.setText(evalute_time.substring(0, evalute_time.length() - 3));
                            } else {
                                tx_tenders_details_bidevaluation_time.setText("");
                            }

                            // Both rows are hidden first so a reload after a status change leaves
                            // no stale buttons: status "0" shows the take-part and decline
                            // buttons, "4" shows the winning-notice button, any other status shows
                            // neither.
                            lin_tenders_details.setVisibility(View.GONE);
                            lin_bid_winning_notice.setVisibility(View.GONE);
                            if (status.equals("0")) {//报名
                                lin_tenders_details.setVisibility(View.VISIBLE);
                            }else if (status.equals("4")){//中标
                                lin_bid_winning_notice.setVisibility(View.VISIBLE);
                            }

                            tx_tenders_details_bidevaluation_person.setText(euser);
                            tx_tenders_details_bidevaluation_mark.setText(result_remark);

                        } catch (JSONException e) {
                            // Only these two fields are reset here; views already updated before
                            // the failing key keep their new values.
                            avg_score = "";
                            competence_key = "";
                        }

                        // Read after the inner try, so it is set even when that try stopped early.
                        bid_schedule_id = Utils_Json.getStrVal(enterprise, "bid_schedule_id");
                        // Type 0 entries carry a section title with an empty value; type 1 entries
                        // are label and value rows.
                        ArrayList<NewBidDetailsAdapter.Data> list = new ArrayList<>();
                        //代表是投标或者中标信息
                        if (status.equals("1") || status.equals("4")) {
                            String bidTax = Utils_Json.getStrVal(enterprise, "bid_tax");
                            String bidPrice = Utils_Json.getStrVal(enterprise, "bid_price");

                            list.add(new NewBidDetailsAdapter.Data(0, "投标信息", ""));
                            list.add(new NewBidDetailsAdapter.Data(1, "投标指导价(除税)：", Util.keepDecimal_money(guide_price) + "元"));
                            // Styled text built by BidCompute.getFloatRatio from the bid price and
                            // the guide price, attached to the price row as its fourth argument.
                            SpannableStringBuilder floatRatio = BidCompute.getFloatRatio(bidPrice, guide_price, true);
                            list.add(new NewBidDetailsAdapter.Data(1, "投标报价(除税)：", Util.keepDecimal_money(bidPrice) + "元", floatRatio));
                            // The four-string form adds link text to the row; it is added only
                            // when a price schedule exists.
                            if (!bid_schedule_id.equals("null") && !bid_schedule_id.equals("0")) {
                                list.add(new NewBidDetailsAdapter.Data(1, "投标清单：", "", "查看投标清单"));
                            }
                            list.add(new NewBidDetailsAdapter.Data(1, "投标税率：", Util.convertToIntString(BidCompute.multiplyBy100(bidTax)) + "%"));
                            list.add(new NewBidDetailsAdapter.Data(1, "投标报价(含税)：", Util.keepDecimal_money(bid_price_tax) + "元"));
                            list.add(new NewBidDetailsAdapter.Data(1, "投标说明：", bid_remark));
                            // DeleteSeconds trims the bid time here, whereas the bid section above
                            // cuts the last 3 characters by hand.
                            list.add(new NewBidDetailsAdapter.Data(1, "投标时间：", DateUtils.DeleteSeconds(bid_time)));
                            list.add(new NewBidDetailsAdapter.Data(1, "投标人：", tuser));

                            if (status.equals("4")) {
                                // The winning company name comes from the tender object, while the
                                // winning person shown is the enterprise record's tuser.
                                String winName = Utils_Json.getStrVal(bid_info, "win_enterprise_name");
                                list.add(new NewBidDetailsAdapter.Data(0, "中标信息", ""));
                                list.add(new NewBidDetailsAdapter.Data(1, "中标人：", tuser));
                                list.add(new NewBidDetailsAdapter.Data(1, "中标单位：", winName));
                                if (!bid_schedule_id.equals("null") && !bid_schedule_id.equals("0")) {
                                    // The link to the winning schedule is offered only when a
                                    // schedule id exists; otherwise the same price row appears
                                    // without it.
                                    list.add(new NewBidDetailsAdapter.Data(1, "中标含税价：", Util.keepDecimal_money(bid_price_tax) + "元", "查看中标清单"));
                                } else {
                                    list.add(new NewBidDetailsAdapter.Data(1, "中标含税价：", Util.keepDecimal_money(bid_price_tax) + "元"));
                                }
                                list.add(new NewBidDetailsAdapter.Data(1, "定标时间：", DateUtils.DeleteSeconds(evalute_time)));
                                list.add(new NewBidDetailsAdapter.Data(1, "定标人：", euser));
                            }
                        }
                        // Replaces all rows on every successful load, so a refresh never appends
                        // duplicates.
                        mAdapter.upDataList(list);

                    } catch (JSONException e) {
                        // On a parse failure enterprise becomes null, so rel_id below is read from
                        // a null object.
                        enterprise = null;
                        price_file = null;
                    }
                    // Set after the try so it is updated on every 200 response, even when parsing
                    // stopped partway.
                    rel_id = Utils_Json.getStrVal(enterprise, "id");

                } else if (code_result.equals("10101")) {
                    // Code 10101 clears stored preferences, finishes every activity tracked by
                    // ActivityCollectorTJ and opens the login screen.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    Intent intent = new Intent(act, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Any other code shows the server's message and keeps the page's previous
                    // content.
                    Util.showToast(act, Utils_Json.getCode_msg(response1));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure closes the dialog and refresh indicator and shows a retry
                // message; the page keeps its previous content.
                Util.dialog_dismiss();
                finishRefresh();
                Util.showToast(act, "网络异常，请稍后重试");
            }
        });
    }

    /**
     * Wires all click handlers; the values they send are those of the most recent successful load.
     */
    private void initViewOper() {
        // The lambda's type parameter shadows the type field, so the value forwarded is the one
        // the adapter reports, not the Intent extra.
        mAdapter.setOnItemClickListener(type -> {
            Intent intent = new Intent(act, GenerateBidListActivity.class);
            intent.putExtra("id", bid_schedule_id);
            intent.putExtra("eid", enterprise_eid);
            intent.putExtra("type", type);
            // Launched through registerResult so a RESULT_OK return reloads the detail.
            registerResult.launch(intent);
        });

        rela_tenders_details_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The bid button does not open a screen directly; postInitBidPrice first gets a schedule
        // id from the server.
        but_tenders_details_bid.setOnClickListener(v -> postInitBidPrice());

        but_tenders_details_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a statistics event under the button's caption before opening the decline
                // screen.
                StatisticsBase.insertData("不参与");
                Intent intent = new Intent(TendersDetailsActivity.this, TendersParticiActivity.class);
                intent.putExtra("bid_id", bid_id);
                intent.putExtra("partner_eid", constructionId);
                intent.putExtra("is_pre", is_pre);
                // Request code 165487 ties this launch to onActivityResult below; it uses
                // startActivityForResult rather than registerResult, so its result closes this
                // screen instead of reloading it.
                startActivityForResult(intent, 165487);
            }
        });

        but_bid_winning_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsBase.insertData("中标通知书");
                // The notice button is reachable only when the enterprise status is "4", since its
                // row is hidden otherwise.
                Intent intent = new Intent(TendersDetailsActivity.this, TendersBidNoticeActivity.class);
                intent.putExtra("bid_id", bid_id);
                intent.putExtra("partner_eid", constructionId);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts bid_id, rel_id and enterprise_eid to InitBidPrice, then opens GenerateBidListActivity
     * in "编辑" mode on the id the server returns.
     */
    private void postInitBidPrice() {
        Util.showdialog(act, "加载中...");
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3En_BidPriceSchedule_InitBidPrice("V3En.BidPriceSchedule.InitBidPrice", bid_id, rel_id, enterprise_eid);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String response1 = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(response1);
                Util.dialog_dismiss();
                // On 200 the top-level "data" value is taken as the schedule id; if the body
                // cannot be parsed, bid_info is null and getStrVal receives null.
                if (code_result.equals("200")) {
                    JSONObject bid_info = null;
                    try {
                        bid_info = new JSONObject(response1);
                    } catch (JSONException e) {
                        bid_info = null;
                    }
                    String id = Utils_Json.getStrVal(bid_info, "data");
                    Intent intent = new Intent(act, GenerateBidListActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("eid", enterprise_eid);
                    intent.putExtra("type", "编辑");
                    // Launched through registerResult, so a RESULT_OK return reloads this screen's
                    // detail.
                    registerResult.launch(intent);
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    Intent intent = new Intent(act, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(response1));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure only closes the dialog; unlike onTendersDetails no message is shown.
                Util.dialog_dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //参与招标 (RESULT_OK: declined from a to-do item, back to the list)
        if (requestCode == 165487 && (resultCode == 165487 || resultCode == RESULT_OK)) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        onTendersDetails();
    }

    private void finishRefresh() {
        // The state check is needed because onTendersDetails also runs from initData and from
        // result callbacks, when no pull-to-refresh is in progress.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
