/*
 * Renders a bid-award announcement as a vertical list with two kinds of rows, chosen for each
 * entry by BidWinningData.getType(). Text sections turn fields of the entry's JSON object into
 * label/value lines for a nested TextFileAdapter. A score table compares the winning unit with the
 * user's own unit through a nested horizontal BidWinningResultAdapter. upDataList has to be called
 * before rows can be bound, because view-type lookup and binding both read the list it stores.
 * Tapping the score table's tip area hands the project's group_name to the listener set through
 * setOnItemClickListener.
 */
package com.example.tjhd.fragment.bid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidWinningAnnouncementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes: onCreateViewHolder inflates a row only for 1 and 2, and getItemViewType
     * returns the entry's own type, so BidWinningData types have to use these values.
     */
    private static final int TYPE_RECYCLER = 1;                  //item
    private static final int TYPE_ACCEPT = 2;                     //结果

    private Activity act;
    private OnItemClickListener mListener;
    /**
     * Null until the first upDataList call; getItemCount reports 0 rows in that state.
     */
    private ArrayList<BidWinningData> items;

    public BidWinningAnnouncementAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Replaces the whole list and rebinds every row. A null argument becomes an empty list; any
     * other list is kept by reference, not copied.
     */
    public void upDataList(ArrayList<BidWinningData> array) {
        items = array == null ? new ArrayList<>() : array;
        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_RECYCLER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bid_winning_announcement_item, parent, false);
            return new mVH_RECYCLER(view);
        } else if (viewType == TYPE_ACCEPT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bid_winning_announcement_result, parent, false);
            return new mVH_ACCEPT(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both row kinds read the same entry. Its JSON object holds the section fields for text
        // rows, and projectInfo plus bidEvaluationResult for the score row.
        BidWinningData data = items.get(position);
        JSONObject jsonObject = data.getJsonObject();
        if (holder instanceof mVH_RECYCLER) {
            mVH_RECYCLER mHolder = (mVH_RECYCLER) holder;
            mHolder.mNameTv.setText(data.getName());
            String ss;
            ArrayList<TextFileData> fileDataList = new ArrayList<>();
            // The section title picks the fields shown: "项目信息" yields eight label/value lines,
            // "中标结果" yields three, and any other title leaves the nested list empty.
            if (data.getName().equals("项目信息")){
                String code = Utils_Json.getStrVal(jsonObject,"code");
                String project_name = Utils_Json.getStrVal(jsonObject,"project_name");
                String enterprise_name = Utils_Json.getStrVal(jsonObject,"enterprise_name");
                String address = Utils_Json.getStrVal(jsonObject,"address");
                String group_name = Utils_Json.getStrVal(jsonObject,"group_name");
                String area = Utils_Json.getStrVal(jsonObject,"area");
                String plan_cycle = Utils_Json.getStrVal(jsonObject,"plan_cycle");
                String bid_method = Utils_Json.getStrVal(jsonObject,"bid_method");
                ss = "项目编号：";fileDataList.add(new TextFileData(1,ss,code));
                ss = "项目名称：";fileDataList.add(new TextFileData(1,ss,project_name));
                ss = "招标人：    ";fileDataList.add(new TextFileData(1,ss,enterprise_name));
                ss = "项目地址：";fileDataList.add(new TextFileData(1,ss,address));
                ss = "项目类型：";fileDataList.add(new TextFileData(1,ss,group_name));
                // Units are appended to the raw string, so an area of 120 shows as 120㎡ and a
                // plan_cycle of 90 shows as 90天.
                ss = "项目面积：";fileDataList.add(new TextFileData(1,ss,area+"㎡"));
                ss = "项目工期：";fileDataList.add(new TextFileData(1,ss,plan_cycle+"天"));
                ss = "招标方式：";fileDataList.add(new TextFileData(1,ss,bid_method));
            }else if (data.getName().equals("中标结果")){
                String enterprise_name = Utils_Json.getStrVal(jsonObject,"enterprise_name");
                String bid_price = Utils_Json.getStrVal(jsonObject,"bid_price");
                String evalute_date = Utils_Json.getStrVal(jsonObject,"evalute_date");
                ss = "中标单位：";fileDataList.add(new TextFileData(1,ss,enterprise_name));
                // The price goes through Util.keepDecimal before 元 is appended, and the date goes
                // through DateUtils.changeYearsMoonDay.
                ss = "中标价格（除税）：";fileDataList.add(new TextFileData(1,ss,Util.keepDecimal(bid_price)+"元"));
                ss = "公告日期：";fileDataList.add(new TextFileData(1,ss, DateUtils.changeYearsMoonDay(evalute_date)));
            }
            // Each bind rebuilds the nested lines from scratch, so a recycled holder never keeps
            // lines from the entry it showed before.
            mHolder.mAdapter.upDataList(fileDataList);
        } else if (holder instanceof mVH_ACCEPT) {
            JSONObject projectInfo = null;
            try {
                // If projectInfo is missing, the exception is ignored and projectInfo stays null;
                // group_name below is then read from that null value.
                projectInfo = jsonObject.getJSONObject("projectInfo");
            } catch (JSONException e) {
            }
            JSONArray bidEvaluationResult = Utils_Json.getJSONArrayVal(jsonObject, "bidEvaluationResult");

            String group_name = Utils_Json.getStrVal(projectInfo, "group_name");

            // Each WinningResult is one column of the table, holding a label and two scores that
            // start empty. A unit that is absent from bidEvaluationResult therefore keeps blank
            // scores.
            WinningResult economic_indicator = new WinningResult("经济指标分", "", "");
            WinningResult evaluation_index = new WinningResult("评价指标分", "", "");
            WinningResult purchase_index = new WinningResult("复购指标分", "", "");
            WinningResult total_score = new WinningResult("总分", "", "");
            // Rows are matched by bidEnName: "中标单位" fills the middle scores and "我的单位" fills the
            // user's scores. Other names are skipped, and a repeated name overwrites the earlier
            // one. A JSONException stops the loop but keeps the scores already set.
            try {
                for (int a = 0; a < bidEvaluationResult.length(); a++) {
                    JSONObject object = bidEvaluationResult.getJSONObject(a);
                    String enName = Utils_Json.getStrVal(object, "bidEnName");
                    String score1 = Utils_Json.getStrVal(object, "fi_score");//经济指标分
                    String score2 = Utils_Json.getStrVal(object, "ev_score");//评价指标分
                    String score3 = Utils_Json.getStrVal(object, "re_score");//复购指标分
                    String score4 = Utils_Json.getStrVal(object, "score");//总分
                    if (enName.equals("中标单位")) {
                        economic_indicator.setMiddle_score(score1);
                        evaluation_index.setMiddle_score(score2);
                        purchase_index.setMiddle_score(score3);
                        total_score.setMiddle_score(score4);
                    } else if (enName.equals("我的单位")) {
                        economic_indicator.setMy_score(score1);
                        evaluation_index.setMy_score(score2);
                        purchase_index.setMy_score(score3);
                        total_score.setMy_score(score4);
                    }
                }
            }catch (JSONException e){
            }
            // Column order is economic, then evaluation, then the optional repurchase column, so
            // the total column always comes last.
            ArrayList<WinningResult> data2 = new ArrayList<>();
            data2.add(economic_indicator);
            data2.add(evaluation_index);
            String tipStr2;
            // Only the "装饰工程" type gets the repurchase column and the 40/40/20 note; every other
            // type gets two indicators and the 50/50 note. For example, scores 80, 90 and 70 under
            // the first note give 32 + 36 + 14 = 82. The total shown comes from the score field,
            // not from this formula.
            if (group_name.equals("装饰工程")) {
                data2.add(purchase_index);
                tipStr2 = "注：总分=经济指标分*40%+评价指标分*40%+复购指标分*20%";
            } else {
                tipStr2 = "注：总分=经济指标分*50%+评价指标分*50%";
            }
            data2.add(total_score);
            mVH_ACCEPT mHolder2 = (mVH_ACCEPT) holder;
            // The table is filled after the row has been laid out, because a view's width is 0
            // before layout. The holder is cast again inside the callback to hand the measured
            // width of mRelative to the nested adapter.
            mHolder2.mRelative.post(() -> {
                mVH_ACCEPT mAcceptHolder = (mVH_ACCEPT) holder;
                mAcceptHolder.mAdapter.upDataList(data2, mAcceptHolder.mRelative.getWidth());
            });

            mHolder2.mHintTv.setText(tipStr2);
            // The listener receives the same group_name that chose the note text above.
            mHolder2.mLinearTip.setOnClickListener(v -> mListener.onItemClick(group_name));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the data entry itself, so the kind and order of rows follow the list
        // passed to upDataList.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class mVH_RECYCLER extends RecyclerView.ViewHolder {
        TextView mNameTv;
        TextFileAdapter mAdapter;

        public mVH_RECYCLER(View itemView) {
            super(itemView);
            RecyclerView mRecycler = itemView.findViewById(R.id.adapter_bid_winning_announcement_item_recycler);
            mNameTv = itemView.findViewById(R.id.adapter_bid_winning_announcement_item_name);
            // Vertical scrolling is turned off, so the nested list never scrolls by itself and
            // scrolling is left to the outer list.
            LinearLayoutManager mManager = new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            mRecycler.setLayoutManager(mManager);
            mAdapter = new TextFileAdapter(act);
            // Seeds the nested adapter with a null list until the first bind supplies real lines.
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }

    public class mVH_ACCEPT extends RecyclerView.ViewHolder {
        BidWinningResultAdapter mAdapter;
        RelativeLayout mRelative;
        LinearLayout mLinearTip;
        TextView mHintTv;

        public mVH_ACCEPT(View itemView) {
            super(itemView);
            RecyclerView mRecycler = itemView.findViewById(R.id.adapter_bid_winning_announcement_result_recycler);
            mRelative = itemView.findViewById(R.id.adapter_bid_winning_announcement_result_relative);
            mLinearTip = itemView.findViewById(R.id.adapter_bid_winning_announcement_result_tip);
            mHintTv = itemView.findViewById(R.id.adapter_bid_winning_announcement_result_hint);
            // Horizontal layout with scrolling turned off keeps the score columns fixed within the
            // row.
            LinearLayoutManager mManager = new LinearLayoutManager(act) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };
            mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecycler.setLayoutManager(mManager);
            mAdapter = new BidWinningResultAdapter(act);
            // Seeded with no data and a width of 0; the real width arrives through the call posted
            // in onBindViewHolder.
            mAdapter.upDataList(null, 0);
            mRecycler.setAdapter(mAdapter);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives the project type of the bound score row when its tip area is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(String group_name);
    }
}
