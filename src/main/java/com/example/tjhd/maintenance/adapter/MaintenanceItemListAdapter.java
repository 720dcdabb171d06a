/*
 * Binds maintenance work orders as cards in a RecyclerView, with one layout for each of three
 * tabs: repair orders ("维修"), payment requests ("请款") and settlements ("结算"). upDataList hands
 * over the rows, the repair-or-emergency type and the tab name, then redraws the list.
 * onBindViewHolder reads each row's JSONObject and builds a list of label/value pairs for a nested
 * TextFileAdapter. It also colours the status text and shows or hides the countdown hint, score
 * and project sections. Tapping the card or any detail row sends the order's code, enterprise id,
 * dispatch id and tab name to the registered OnItemClickListener.
 */
package com.example.tjhd.maintenance.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devnn.floatraingbar.library.FloatRatingBar;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field that onBindViewHolder reads is set in upDataList, so that method must run before the
 * adapter is bound.
 */
public class MaintenanceItemListAdapter extends RecyclerView.Adapter<MaintenanceItemListAdapter.ViewHolder> {
    private Activity act;
    /**
     * Stays null until upDataList runs, and getItemCount reads its size, so the list must be
     * supplied before the RecyclerView asks for a count.
     */
    private ArrayList<Data> items;
    /**
     * Called with no null check on every tap, so a listener must be registered before the user can
     * tap a card.
     */
    private OnItemClickListener mListener;
    /**
     * Compared with "0" to pick the repair or emergency labels in the repair and payment tabs. The
     * settlement tab ignores it and reads the type from each row's JSON instead.
     */
    private String type;
    /**
     * Selects the branch in onBindViewHolder. It must be exactly "维修", "请款" or "结算"; any other
     * value binds nothing, so recycled cards keep their old content.
     */
    private String mTabName;

    public MaintenanceItemListAdapter(Activity activity) {
        this.act = activity;
    }

    /**
     * A null list is replaced by an empty one so that getItemCount returns 0 instead of failing.
     * The list is stored as given, not copied, and notifyDataSetChanged redraws every card.
     */
    public void upDataList(ArrayList<Data> list, String type, String name) {   //0维修 1应急
        if (list != null) {
            this.items = list;
        } else {
            this.items = new ArrayList<>();
        }
        this.type = type;
        mTabName = name;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }


    /**
     * Every card uses the same layout whatever the tab; the branches in onBindViewHolder only
     * decide what is filled in and what is hidden.
     */
    @NonNull
    @Override
    public MaintenanceItemListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_maintenance_item_list, parent, false);
        return new MaintenanceItemListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MaintenanceItemListAdapter.ViewHolder holder, int position) {

        // The extra bottom view shows only under the final card. For example, with 5 rows, only
        // position 4 shows it.
        if (position == items.size() - 1) {
            holder.mView.setVisibility(View.VISIBLE);
        } else {
            holder.mView.setVisibility(View.GONE);
        }

        Data data = items.get(position);
        JSONObject mObject = data.getJsonObject();

        // Tab names are matched as exact literals, and each branch below reads its own JSON field
        // names.
        if (mTabName.equals("维修")) {
            String content = Utils_Json.getStrVal(mObject, "content");
            String status = Utils_Json.getStrVal(mObject, "status");
            String project_name = Utils_Json.getStrVal(mObject, "project_name");
            String expire_date = Utils_Json.getStrVal(mObject, "expire_date");
            String created_at = Utils_Json.getStrVal(mObject, "created_at");
            String contact_person = Utils_Json.getStrVal(mObject, "contact_person");
            String contact_number = Utils_Json.getStrVal(mObject, "contact_number");
            String repairWorkTime = Utils_Json.getStrVal(mObject, "repair_work_time");
            String repairPlan = Utils_Json.getStrVal(mObject, "repair_plan");
            String checkTime = Utils_Json.getStrVal(mObject, "check_time");
            String closeRemark = Utils_Json.getStrVal(mObject, "close_remark");
            String code = Utils_Json.getStrVal(mObject, "code");
            String expectedAcceptTime = Utils_Json.getStrVal(mObject, "expected_accept_time");
            String expectedVisitTime = Utils_Json.getStrVal(mObject, "expected_visit_time");
            String visitTime = Utils_Json.getStrVal(mObject, "visit_time");
            String enterpriseEid = Utils_Json.getStrVal(mObject, "enterprise_eid");
            String dispatchId = Utils_Json.getStrVal(mObject, "dispatch_id");
            // getJSONObject throws if the key is missing or is not an object. The exception is
            // swallowed and the value stays null, which is then passed to Utils_Json.getStrVal as
            // is.
            JSONObject maintenance_user = null;
            try {
                maintenance_user = mObject.getJSONObject("maintenance_user");
            } catch (JSONException e) {
            }
            String zw_nickname = Utils_Json.getStrVal(maintenance_user, "nickname");
            String zw_phone = Utils_Json.getStrVal(maintenance_user, "phone");
            JSONObject curr_ent_info = null;
            try {
                curr_ent_info = mObject.getJSONObject("curr_ent_info");
            } catch (JSONException e) {
            }
            String cd_contact = Utils_Json.getStrVal(curr_ent_info, "contact");
            String cd_contact_number = Utils_Json.getStrVal(curr_ent_info, "contact_number");
            String cd_work_type = Utils_Json.getStrVal(curr_ent_info, "work_type");


            holder.mTvName.setText(content);
            int statusInt;
            // Green for finished, grey for the five closed, refused, timed-out or returned states,
            // and orange for every status still in progress.
            if (status.equals("已完成")) {
                statusInt = R.color.cFF1ACD9D;
            } else if (status.equals("已关闭") || status.equals("已拒单") || status.equals("超时未接单")
                    || status.equals("超时未上门") || status.equals("已退回")) {
                statusInt = R.color.c999999;
            } else {
                statusInt = R.color.cFFA200;
            }
            holder.mTvStatus.setText(status);
            holder.mTvStatus.setTextColor(act.getResources().getColor(statusInt));


            ArrayList<TextFileData> mList = new ArrayList<>();
            // Cards are reused by the RecyclerView, so the hint, score and project sections are
            // hidden first. Otherwise a card showing a finished order's score could carry that
            // score over to a pending order bound into the same holder.
            holder.mLinearHint.setVisibility(View.GONE);
            holder.mLinearScore.setVisibility(View.GONE);
            holder.mLinearProject.setVisibility(View.GONE);
            // The pending-dispatch layout adds the warranty expiry date only when type is "0".
            if (status.equals("待派单")) {
                if (type.equals("0")) {
                    mList.add(new TextFileData(9, "质保到期日期：", DateUtils.DeleteSeconds(expire_date)));
                }
                mList.add(new TextFileData(9, "报修时间：", DateUtils.DeleteSeconds(created_at)));
                mList.add(new TextFileData(9, "对接人：", contact_person + "-" + contact_number));
                mList.add(new TextFileData(9, "维修经理：", zw_nickname + "-" + zw_phone));
                mList.add(new TextFileData(9, "项目名称：", project_name));
            } else if (status.equals("待接单") || status.equals("待上门") || status.equals("待维修")) {
                // Before the visit happens, the expected visit time is shown; once the order is
                // waiting for repair, the actual visit time is used.
                if (status.equals("待接单") || status.equals("待上门")) {
                    mList.add(new TextFileData(9, "上门时间：", DateUtils.DeleteSeconds(expectedVisitTime)));
                } else {
                    mList.add(new TextFileData(9, "上门时间：", DateUtils.DeleteSeconds(visitTime)));
                }
                mList.add(new TextFileData(9, "对接人：", contact_person + "-" + contact_number));
                mList.add(new TextFileData(9, "维修工队：", "(" + cd_work_type + ") " + cd_contact + "-" + cd_contact_number));
                mList.add(new TextFileData(9, "项目名称：", project_name));

                if (status.equals("待接单") || status.equals("待上门")) {
                    if (status.equals("待接单")) {//接单截止倒计时
                        // The accept countdown hint appears only when getCountdownText returns
                        // text, which is when between 1 second and 61 minutes minus 1 second
                        // remain. Otherwise the hint stays hidden from the reset above.
                        String acceptCountdownText = getCountdownText(data.getAccept_countdown_time());
                        if (!acceptCountdownText.isEmpty()) {
                            holder.mLinearHint.setVisibility(View.VISIBLE);
                            holder.mTvHint.setText("距离接单截止时间（" + DateUtils.DeleteSeconds(expectedAcceptTime) + "）" + acceptCountdownText);
                            holder.mTvHint.setTextColor(act.getResources().getColor(R.color.cFFA200));
                            holder.mImageHint.setImageResource(R.drawable.adapter_request_payout_list_item_g);
                        }
                    } else { //上门时间倒计时
                        // The visit hint covers both a time remaining under 24 hours and a delay
                        // of up to 60 minutes. Any other value yields empty text and no hint.
                        String visitCountdownText = getVisitCountdownTime(data.getVisit_countdown_time());
                        if (!visitCountdownText.isEmpty()) {
                            holder.mLinearHint.setVisibility(View.VISIBLE);
                            // getVisitCountdownTime puts "已超时" only in its overdue text, so that
                            // substring is what switches the hint to red with the red icon.
                            if (visitCountdownText.contains("已超时")) {
                                holder.mTvHint.setText("距离上门时间（" + DateUtils.DeleteSeconds(expectedVisitTime) + "）" + visitCountdownText);
                                holder.mTvHint.setTextColor(act.getResources().getColor(R.color.cFF5050));
                                holder.mImageHint.setImageResource(R.drawable.adapter_maintenance_item_list_red);
                            } else {
                                holder.mTvHint.setText("距离上门时间（" + DateUtils.DeleteSeconds(expectedVisitTime) + "）" + visitCountdownText);
                                holder.mTvHint.setTextColor(act.getResources().getColor(R.color.cFFA200));
                                holder.mImageHint.setImageResource(R.drawable.adapter_request_payout_list_item_g);
                            }
                        }
                    }
                }
            } else if (status.equals("待验收")) {
                mList.add(new TextFileData(9, "维修时间：", DateUtils.DeleteSeconds(repairWorkTime)));
                mList.add(new TextFileData(9, "维修方案：", repairPlan));
                mList.add(new TextFileData(9, "维修工队：", "(" + cd_work_type + ") " + cd_contact + "-" + cd_contact_number));
                mList.add(new TextFileData(9, "项目名称：", project_name));

            } else if (status.equals("已完成")) {
                // Only the finished state shows the score row and a separate project line, so here
                // the project name is not added to the detail list.
                mList.add(new TextFileData(9, "验收时间：", DateUtils.DeleteSeconds(checkTime)));
                mList.add(new TextFileData(9, "验收人：", zw_nickname + "-" + zw_phone));
                mList.add(new TextFileData(9, "维修工队：", "(" + cd_work_type + ") " + cd_contact + "-" + cd_contact_number));
                holder.mLinearScore.setVisibility(View.VISIBLE);
                String eva_score = Utils_Json.getStrVal(mObject, "eva_score");
                // A literal "null" text from the JSON is turned into "0", so Float.parseFloat gets
                // a number and the rating bar shows empty stars.
                if (eva_score.equals("null")) {
                    eva_score = "0";
                }
                holder.mScoreFloat.setRate(Float.parseFloat(eva_score));
                holder.mTvScoreNumber.setText(Util.keepDecimal_one(eva_score));
                holder.mLinearProject.setVisibility(View.VISIBLE);
                holder.mTvProject.setText(project_name);
            } else if (status.equals("已关闭") || status.equals("超时未接单") || status.equals("超时未上门")) {
                // The closed and the two timed-out states share a layout; refused and returned
                // orders differ only in the label for the same close_remark value.
                mList.add(new TextFileData(9, "工单关闭原因：", closeRemark));
                mList.add(new TextFileData(9, "项目名称：", project_name));
            } else if (status.equals("已拒单")) {
                mList.add(new TextFileData(9, "拒单原因：", closeRemark));
                mList.add(new TextFileData(9, "项目名称：", project_name));
            } else if (status.equals("已退回")) {
                mList.add(new TextFileData(9, "工单退回原因：", closeRemark));
                mList.add(new TextFileData(9, "项目名称：", project_name));
            }
            // The nested adapter is handed a new list on every bind, so no detail rows from an
            // earlier order remain.
            holder.mAdapter.upDataList(mList);
            // A tap on a detail row and a tap on the rest of the card report the same order, so
            // the whole card acts as one target.
            holder.mAdapter.setOnItemClickListener(name -> {
                mListener.onItemClick(code, enterpriseEid, dispatchId, "维修");
            });
            holder.itemView.setOnClickListener(v -> {
                mListener.onItemClick(code, enterpriseEid, dispatchId, "维修");
            });
        } else if (mTabName.equals("请款")) {//请款
            // Payment rows keep their fields at the top level, and the order code comes from
            // maintenance_code rather than code.
            String maintenanceContent = Utils_Json.getStrVal(mObject, "content");
            String paidActualAmount = Utils_Json.getStrVal(mObject, "paid_actual_amount");
            String plan_date = Utils_Json.getStrVal(mObject, "plan_date");
            String last_pay_date = Utils_Json.getStrVal(mObject, "last_pay_date");
            String code = Utils_Json.getStrVal(mObject, "maintenance_code");
            String maintenance_created_at = Utils_Json.getStrVal(mObject, "maintenance_created_at");
            String projectName = Utils_Json.getStrVal(mObject, "project_name");
            String statusName = Utils_Json.getStrVal(mObject, "status_name");
            String dispatchId = Utils_Json.getStrVal(mObject, "dispatch_id");
            String enterpriseEid = Utils_Json.getStrVal(mObject, "enterprise_eid");
            String payableAmount = Utils_Json.getStrVal(mObject, "payable_amount");
            JSONObject ent_info = null;
            try {
                ent_info = mObject.getJSONObject("ent_info");
            } catch (JSONException e) {
            }

            String work_type = Utils_Json.getStrVal(ent_info, "work_type");
            String contact = Utils_Json.getStrVal(ent_info, "contact");
            String contact_number = Utils_Json.getStrVal(ent_info, "contact_number");

            holder.mTvName.setText(maintenanceContent);
            int statusInt;
            // Only "已付款" turns green; every other payment status, including unknown ones, is
            // orange.
            if (statusName.equals("已付款")) {
                statusInt = R.color.cFF1ACD9D;
            } else {
                statusInt = R.color.cFFA200;
            }
            holder.mTvStatus.setText(statusName);
            holder.mTvStatus.setTextColor(act.getResources().getColor(statusInt));

            // The same reset as in the repair tab, since this tab never uses the hint, score or
            // project sections.
            ArrayList<TextFileData> mList = new ArrayList<>();
            holder.mLinearHint.setVisibility(View.GONE);
            holder.mLinearScore.setVisibility(View.GONE);
            holder.mLinearProject.setVisibility(View.GONE);


            // The amount strings go through Util.keepDecimal and get a "元" suffix; the label reads
            // repair or emergency settlement depending on type.
            mList.add(new TextFileData(9, type.equals("0") ? "维修结算款：" : "应急结算款：", Util.keepDecimal(payableAmount) + "元"));
            mList.add(new TextFileData(9, "实际到账金额：", Util.keepDecimal(paidActualAmount) + "元"));
            // An unpaid request shows its planned date; every other status shows the last actual
            // payment date. Both go through DateUtils.changeYearsMoonDayT rather than
            // DeleteSeconds.
            if (statusName.equals("待付款")) {
                mList.add(new TextFileData(9, "计划到账日期：", DateUtils.changeYearsMoonDayT(plan_date)));
            } else {
                mList.add(new TextFileData(9, "实际到账日期：", DateUtils.changeYearsMoonDayT(last_pay_date)));
            }

            mList.add(new TextFileData(9, type.equals("0") ? "维修编号：" : "应急编号：", code));
            mList.add(new TextFileData(9, "报修时间：", DateUtils.DeleteSeconds(maintenance_created_at)));
            mList.add(new TextFileData(9, "维修工队：", "(" + work_type + ") " + contact + "-" + contact_number));
            mList.add(new TextFileData(9, "项目名称：", projectName));


            holder.mAdapter.upDataList(mList);
            holder.mAdapter.setOnItemClickListener(name1 -> {
                mListener.onItemClick(code, enterpriseEid, dispatchId, "请款");
            });
            holder.itemView.setOnClickListener(v -> {
                mListener.onItemClick(code, enterpriseEid, dispatchId, "请款");
            });
        } else if (mTabName.equals("结算")) {//结算
            // Settlement rows nest the order's content, code, type and creation time inside
            // maintenance_info, while status, amounts and project stay at the top level.
            JSONObject mMaintenance_Object = null;
            try {
                mMaintenance_Object = mObject.getJSONObject("maintenance_info");
            } catch (JSONException e) {
            }
            String maintenanceContent = Utils_Json.getStrVal(mMaintenance_Object, "content");
            String code = Utils_Json.getStrVal(mMaintenance_Object, "code");
            String maintenance_type = Utils_Json.getStrVal(mMaintenance_Object, "type");
            String maintenance_created_at = Utils_Json.getStrVal(mMaintenance_Object, "created_at");
            String status = Utils_Json.getStrVal(mObject, "status");
            String settlementAmount = Utils_Json.getStrVal(mObject, "settlement_amount");
            String projectName = Utils_Json.getStrVal(mObject, "project_name");
            // This tab reads eid rather than enterprise_eid, and that value goes to the listener
            // as the enterprise id.
            String eid = Utils_Json.getStrVal(mObject, "eid");
            String dispatchId = Utils_Json.getStrVal(mObject, "dispatch_id");

            JSONObject ent_info = null;
            try {
                ent_info = mObject.getJSONObject("ent_info");
            } catch (JSONException e) {
            }
            String work_type = Utils_Json.getStrVal(ent_info, "work_type");
            String contact = Utils_Json.getStrVal(ent_info, "contact");
            String contact_number = Utils_Json.getStrVal(ent_info, "contact_number");


            ArrayList<TextFileData> mList = new ArrayList<>();
            holder.mLinearHint.setVisibility(View.GONE);
            holder.mLinearScore.setVisibility(View.GONE);
            holder.mLinearProject.setVisibility(View.GONE);

            holder.mTvName.setText(maintenanceContent);
            // Settled is green, approval refused is red, and anything else is orange.
            int statusInt;
            if (status.equals("已结算")) {
                statusInt = R.color.cFF1ACD9D;
            } else if (status.equals("审批拒绝")) {
                statusInt = R.color.cFF5050;
            } else {
                statusInt = R.color.cFFA200;
            }
            holder.mTvStatus.setText(status);
            holder.mTvStatus.setTextColor(act.getResources().getColor(statusInt));

            mList.add(new TextFileData(9, "结算申报金额：", Util.keepDecimal(settlementAmount) + "元"));
            // The confirmed amount is listed only once the settlement is "已结算"; before that, only
            // the declared amount appears.
            if (status.equals("已结算")) {
                String settlementConfirmAmount = Utils_Json.getStrVal(mObject, "settlement_confirm_amount");
                mList.add(new TextFileData(9, "结算确认金额：", Util.keepDecimal(settlementConfirmAmount) + "元"));

            }
            // The label is chosen by the JSON type field of the nested order, not by the adapter's
            // type field.
            mList.add(new TextFileData(9, maintenance_type.equals("0") ? "维修编号：" : "应急编号：", code));
            mList.add(new TextFileData(9, "报修时间：", DateUtils.DeleteSeconds(maintenance_created_at)));
            mList.add(new TextFileData(9, "维修工队：", "(" + work_type + ") " + contact + "-" + contact_number));
            mList.add(new TextFileData(9, "项目名称：", projectName));

            // A current responsible person is shown only while the settlement is still in
            // progress, not when it is refused or settled.
            if (!status.equals("审批拒绝") && !status.equals("已结算")) {
                JSONObject mObjectUser = null;
                try {
                    // The two checking states name the repair user and every later state names the
                    // cost user. If that object is missing, the exception is swallowed and null
                    // goes to getStrVal.
                    if (status.equals("待核项") || status.equals("待确认")) {
                        mObjectUser = mObject.getJSONObject("repair_user");
                    } else {
                        mObjectUser = mObject.getJSONObject("cost_user");
                    }
                } catch (JSONException e) {

                }
                String zw_nickname = Utils_Json.getStrVal(mObjectUser, "nickname");
                String zw_phone = Utils_Json.getStrVal(mObjectUser, "phone");
                mList.add(new TextFileData(9, "当前责任人：", zw_nickname + "-" + zw_phone));
            }

            holder.mAdapter.upDataList(mList);
            holder.mAdapter.setOnItemClickListener(name1 -> {
                mListener.onItemClick(code, eid, dispatchId, "结算");
            });
            holder.itemView.setOnClickListener(v -> {
                mListener.onItemClick(code, eid, dispatchId, "结算");
            });
        }
    }

    /**
     * Turns a remaining time in seconds into whole minutes, rounded down. For example, 1800 gives
     * "还有 30 min", 3659 gives 60 minutes and is still shown, and 3660 gives 61 and returns empty.
     * Zero or negative input also returns empty.
     */
    public static String getCountdownText(int timestamp) {
        if (timestamp > 0) {
            int minutes = timestamp / 60;

            if (minutes > 60) {
                return "";
            }
            return "还有 " + minutes + " min";
        }
        return "";
    }


    /**
     * Formats the time until the expected visit from a number of seconds, which may be negative
     * once the visit is late. Callers treat an empty result as "show no hint".
     */
    public static String getVisitCountdownTime(int timestamp) {
        if (timestamp > 0) { // 未超时
            int minutes = timestamp / 60;
            int hours = minutes / 60;
            // For example, 5400 seconds gives 90 minutes, so hours = 1 and remainingMinutes = 30,
            // and the text is "还剩 1h30min".
            int remainingMinutes = minutes % 60;

            // 86400 seconds or more (a full day) gives no text; 59 seconds gives 0 minutes and
            // reads "还剩 0min".
            if (hours >= 24) { // 24小时及以上
                return "";
            }
            if (hours > 0) {
                return "还剩 " + hours + "h" + remainingMinutes + "min";
            } else {
                return "还剩 " + remainingMinutes + "min";
            }
        } else if (timestamp < 0) { // 已超时
            // The sign is flipped so that the same division gives the delay. For example, -1800
            // becomes 1800, which is 30 minutes and "已超时 30 min"; a delay above 60 minutes returns
            // empty.
            timestamp = -timestamp; // 取绝对值
            int minutes = timestamp / 60;

            if (minutes > 60) {
                return "";
            }

            return "已超时 " + minutes + " min";
        }

        // Exactly zero seconds is neither remaining nor overdue, so no text is produced.
        return "";
    }


    /**
     * Depends on items having been set by upDataList first.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, because the nested layout manager and TextFileAdapter are built with the outer
     * Activity.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName, mTvStatus, mTvHint, mTvScoreNumber, mTvProject;
        TextFileAdapter mAdapter;
        LinearLayout mLinearHint, mLinearScore, mLinearProject;
        FloatRatingBar mScoreFloat;
        View mView;
        ImageView mImageHint;

        public ViewHolder(View view) {
            super(view);
            mTvName = view.findViewById(R.id.adapter_maintenance_item_list_name);
            mTvStatus = view.findViewById(R.id.adapter_maintenance_item_list_status);
            mLinearHint = view.findViewById(R.id.adapter_maintenance_item_list_hint_linear);
            mTvHint = view.findViewById(R.id.adapter_maintenance_item_list_hint);
            mImageHint = view.findViewById(R.id.adapter_maintenance_item_list_hint_image);
            mView = view.findViewById(R.id.adapter_maintenance_item_list_view);
            mLinearScore = view.findViewById(R.id.adapter_maintenance_item_list_score_head_linear);
            mScoreFloat = view.findViewById(R.id.adapter_maintenance_item_list_score_float);
            mTvScoreNumber = view.findViewById(R.id.adapter_maintenance_item_list_score_number);
            mLinearProject = view.findViewById(R.id.adapter_maintenance_item_list_project_linear);
            mTvProject = view.findViewById(R.id.adapter_maintenance_item_list_project);
            RecyclerView mRecycler = view.findViewById(R.id.adapter_maintenance_item_list_recycler);

            // Vertical scrolling is turned off so that the nested detail list lays out all its
            // rows inside the card and the outer list does all the scrolling.
            mRecycler.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            // Each holder owns one nested adapter, created empty here, which onBindViewHolder
            // refills on every bind.
            mAdapter = new TextFileAdapter(act);
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }

    /**
     * One list row: the order's JSONObject plus two countdowns in seconds, supplied by the caller.
     * The countdowns are read only for orders awaiting acceptance or awaiting a visit.
     */
    public static class Data {
        JSONObject jsonObject;
        /**
         * Passed to getCountdownText, which divides it by 60, so it counts seconds.
         */
        private int accept_countdown_time;//接单倒计时
        /**
         * Passed to getVisitCountdownTime; a negative value means the visit is overdue.
         */
        private int visit_countdown_time;//上门时间倒计时

        public Data(JSONObject jsonObject, int accept_countdown_time, int visit_countdown_time) {
            this.jsonObject = jsonObject;
            this.accept_countdown_time = accept_countdown_time;
            this.visit_countdown_time = visit_countdown_time;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public void setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public int getAccept_countdown_time() {
            return accept_countdown_time;
        }

        public void setAccept_countdown_time(int accept_countdown_time) {
            this.accept_countdown_time = accept_countdown_time;
        }

        public int getVisit_countdown_time() {
            return visit_countdown_time;
        }

        public void setVisit_countdown_time(int visit_countdown_time) {
            this.visit_countdown_time = visit_countdown_time;
        }
    }

    /**
     * Receives the order code, an enterprise id, the dispatch id and the tab literal ("维修", "请款"
     * or "结算") for the tapped card. The tab literal tells the caller which kind of order was
     * opened.
     */
    public interface OnItemClickListener {
        void onItemClick(String code, String enterpriseEid, String dispatchId, String name);
    }

}
