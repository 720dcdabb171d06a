/*
 * Shows the winning notice of one tender for one bidding enterprise. onCreate reads the two extras
 * and sets up the list with an adapter and a tip listener, then getAnnouncement posts
 * V3En.Bid.GetWinningAnnouncement and hands the reply to the adapter as three sections. The tip
 * weighs the scores by project group. For 装饰工程, scores of economic 80, evaluation 90 and
 * repurchase 70 give a total of 32+36+14=82. For any other group, the same first two scores give
 * 40+45=85.
 */
package com.example.tjhd.bid;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.fragment.bid.BidWinningAnnouncementAdapter;
import com.example.tjhd.fragment.bid.BidWinningData;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The winning notice of a tender (extras bid_id, partner_eid: the bidding enterprise): the
 * project, the winning result and how the scores compare, as BidWinningAnnouncementAdapter shows them.
 */
public class TendersBidNoticeActivity extends BaseActivity {
    /**
     * Both are read once from the intent in onCreate and sent unchanged with the request; a
     * missing extra stays null.
     */
    private String bid_id, partner_eid;
    private BidWinningAnnouncementAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenders_bid_notice);
        bid_id = getIntent().getStringExtra("bid_id");
        partner_eid = getIntent().getStringExtra("partner_eid");

        ((TextView) findViewById(R.id.activity_tenders_bid_notice_title)).setText("中标通知书");
        findViewById(R.id.activity_tenders_bid_notice_finish).setOnClickListener(v -> finish());
        RecyclerView recycler = findViewById(R.id.activity_tenders_bid_notice_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new BidWinningAnnouncementAdapter(act);
        // The adapter gets its list (null here) before it is attached and before the reply
        // arrives; the sections replace it once the request succeeds.
        mAdapter.upDataList(null);
        recycler.setAdapter(mAdapter);
        // the tip beside the scores: how the total is weighed for this kind of project
        mAdapter.setOnItemClickListener(group_name -> HintDialogBase.showDialog(act, group_name.equals("装饰工程")
                ? "总分=经济指标分*40%+评价指标分*40%+复购指标分*20%" : "总分=经济指标分*50%+评价指标分*50%", "知道了"));
        // Called last, so the adapter and its tip listener are in place before any reply can reach
        // them.
        getAnnouncement();
    }

    private void getAnnouncement() {
        Util.showdialog(act, "加载中...");
        ApiManager.getInstance().create(ApiService.class).postV3En_Bid_GetWinningAnnouncement("V3En.Bid.GetWinningAnnouncement", bid_id, partner_eid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Util.dialog_dismiss();
                String body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(body);
                // Only "200" fills the list. "10101" clears the stored preferences, calls
                // ActivityCollectorTJ.finishAll and opens LoginActivity. Any other code shows the
                // server's message.
                if (code.equals("200")) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(body).getJSONObject("data");
                    } catch (JSONException ignored) {
                    }
                    // If data could not be read, this list stays empty and still replaces the
                    // adapter's content. 项目信息 and 中标结果 use item type 1 with their own sub-object,
                    // while 评标结果 is type 2 and gets the whole data object, so the score comparison
                    // can read fields beyond those two.
                    ArrayList<BidWinningData> sections = new ArrayList<>();
                    if (data != null) {
                        sections.add(new BidWinningData(1, "项目信息", data.optJSONObject("projectInfo")));
                        sections.add(new BidWinningData(1, "中标结果", data.optJSONObject("winInfo")));
                        sections.add(new BidWinningData(2, "评标结果", data));
                    }
                    mAdapter.upDataList(sections);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the loading dialog; the list keeps what it had.
                Util.dialog_dismiss();
            }
        });
    }
}
