/*
 * Renders settlement records from JSON objects in one of two row layouts, chosen for the whole
 * list by the type string given to upDataList: "结算初审" rows use ViewHolderItem, and any other type
 * uses ViewHolder. The tag passed to the constructor decides which extra fields a row shows, such
 * as the group tag and supplier under "分包结算". The caller supplies data through upDataList and a
 * listener through setOnItemClickListener. First-review rows report code, status, id and type name
 * on click, while the other rows report only their code. First-review rows that have settlement
 * conditions also open a SettlementRequestDialog listing them.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.completion_settlement.dialog.SettlementRequestDialog;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletionSettlementListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<JSONObject> items;
    private OnItemClickListener mListener;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM_JSS = 2;
    /**
     * Compared in getItemViewType, so it picks one layout for every row at once; the empty default
     * selects TYPE_ITEM_JSS.
     */
    private String type = "";
    /**
     * Host activity used to build and size the settlement-condition dialog.
     */
    private Activity act;
    /**
     * Compared against "竣工结算" and "分包结算" in both bind branches; in the first-review layout any
     * other value leaves the tag and vendor views as the layout or an earlier bind left them.
     */
    private String mTag;

    public CompletionSettlementListAdapter(Activity act,String tag) {
        this.act = act;
        this.mTag = tag;
    }

    /**
     * Replaces the list reference and the type, then redraws everything. Because the type fixes
     * the view type of all rows, switching it swaps the layout of every row. A null list becomes
     * empty, so getItemCount returns 0.
     */
    public void upDataList(ArrayList<JSONObject> items, String type) {
        // 数据为空时，创建新的空 ArrayList 避免空指针异常
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        this.type = type;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    // 创建子项ViewHolder
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the two type constants are expected here, since getItemViewType returns nothing
        // else.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_completion_settlement_list_item, parent, false);
            return new ViewHolderItem(view);
        } else if (viewType == TYPE_ITEM_JSS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sett_iement_list_item, parent, false);
            return new ViewHolder(view);
        }
        return null;
    }

    // 绑定数据到子项View
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint({"RecyclerView", "RecycleView"}) int position) {
        if (holder instanceof ViewHolderItem) {
            ViewHolderItem viewHolderItem = (ViewHolderItem) holder;
            // Only the last row shows mView: with 3 items only position 2 gets VISIBLE and the
            // others GONE. Both states are set because holders are recycled between positions.
            viewHolderItem.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
            JSONObject jsonObject = items.get(position);
            String typeName = Utils_Json.getStrVal(jsonObject, "type_name");
            String status = Utils_Json.getStrVal(jsonObject, "status");
            String contract_name = Utils_Json.getStrVal(jsonObject, "contract_name");
            String code = Utils_Json.getStrVal(jsonObject, "code");
            String id = Utils_Json.getStrVal(jsonObject, "id");
            JSONArray settle_condition = Utils_Json.getJSONArrayVal(jsonObject, "settle_condition");

            // An empty condition array hides the whole count block and attaches no click handler
            // to the image.
            if (settle_condition.length() == 0) {
                viewHolderItem.mTvRequestLinear.setVisibility(View.GONE);
            } else {
                viewHolderItem.mTvRequestLinear.setVisibility(View.VISIBLE);
                ArrayList<JSONObject> settleConditionList = new ArrayList<>();
                int requestInt = 0;
                // Counts the conditions whose status string equals "true" while copying them for
                // the dialog. With three conditions of which two are "true", the row shows "2" and
                // "/3".
                for (int i = 0; i < settle_condition.length(); i++) {
                    JSONObject jsonObjects = null;
                    try {
                        jsonObjects = settle_condition.getJSONObject(i);
                        settleConditionList.add(jsonObjects);
                    } catch (JSONException e) {
                    }
                    String status1 = Utils_Json.getStrVal(jsonObjects, "status");
                    if (status1.equals("true")) {
                        requestInt = requestInt + 1;
                    }
                }
                viewHolderItem.mTvRequest.setText(requestInt + "");
                viewHolderItem.mTvRequest2.setText("/" + settle_condition.length());
                // The lambda captures this row's list, so the dialog shows the conditions of the
                // row that was tapped. The dialog cannot be dismissed by back or by an outside
                // touch, and Util.setDialogWindow gets 0.85 only after show().
                viewHolderItem.mImageView.setOnClickListener(v -> {
                    SettlementRequestDialog settlementRequestDialog = new SettlementRequestDialog(act, settleConditionList);
                    settlementRequestDialog.setCancelable(false);
                    settlementRequestDialog.setCanceledOnTouchOutside(false);
                    settlementRequestDialog.show();
                    Util.setDialogWindow(act, settlementRequestDialog, 0.85);

                });
            }

            // Under "竣工结算" the tag and supplier lines are hidden; under "分包结算" they show left_name
            // and company_name from the row.
            if (mTag.equals("竣工结算")) {
                viewHolderItem.mTagTv.setVisibility(View.GONE);
                viewHolderItem.mTvVendor.setVisibility(View.GONE);
            } else if (mTag.equals("分包结算")) {
                viewHolderItem.mTagTv.setVisibility(View.VISIBLE);
                viewHolderItem.mTvVendor.setVisibility(View.VISIBLE);
                String left_name = Utils_Json.getStrVal(jsonObject, "left_name");
                String company_name = Utils_Json.getStrVal(jsonObject, "company_name");
                viewHolderItem.mTagTv.setText(left_name);
                viewHolderItem.mTvVendor.setText("供应商：     " + company_name);
            }

            viewHolderItem.mTvName.setText(typeName);

            // Status picks the text color: "待初审" and "已初审" each get their own color, and every
            // other status shares a third.
            if (status.equals("待初审")) {
                viewHolderItem.mTvStatus.setTextColor(Color.parseColor("#FFFFA200"));
            } else if (status.equals("已初审")) {
                viewHolderItem.mTvStatus.setTextColor(Color.parseColor("#FF1CCD9D"));
            } else {
                viewHolderItem.mTvStatus.setTextColor(Color.parseColor("#FFCCCCCC"));
            }
            viewHolderItem.mTvStatus.setText(status);
            viewHolderItem.mTvContractName.setText(contract_name);

            // Amount and creation time appear only once the record is "已初审"; ctime passes through
            // DateUtils.DeleteSeconds before display, and both views are hidden again for other
            // statuses because holders are reused.
            if (status.equals("已初审")) {
                String settlement_amount = Utils_Json.getStrVal(jsonObject, "settlement_amount");
                String ctime = Utils_Json.getStrVal(jsonObject, "ctime");
                viewHolderItem.mTvAmount.setVisibility(View.VISIBLE);
                viewHolderItem.mTvTime.setVisibility(View.VISIBLE);
                viewHolderItem.mTvAmount.setText("结算初审金额：" + settlement_amount + "元");
                viewHolderItem.mTvTime.setText("创建时间：" + DateUtils.DeleteSeconds(ctime));
            } else {
                viewHolderItem.mTvAmount.setVisibility(View.GONE);
                viewHolderItem.mTvTime.setVisibility(View.GONE);
            }

            // The listener has to be set before a row is tapped, because the handler calls it
            // directly; it receives the values read above for this row.
            holder.itemView.setOnClickListener(v -> {
                mListener.onItemClick(code, status, id, typeName);
            });
        } else if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
            JSONObject jsonObject = items.get(position);
            String code = Utils_Json.getStrVal(jsonObject, "code");
            String status = Utils_Json.getStrVal(jsonObject, "status");
            String settlement_confirm_amount = Utils_Json.getStrVal(jsonObject, "settlement_confirm_amount");
            String completed_check_date = Utils_Json.getStrVal(jsonObject, "completed_check_date");
            String retention_expiration_date = Utils_Json.getStrVal(jsonObject, "retention_expiration_date");
            String is_retention_money = Utils_Json.getStrVal(jsonObject, "is_retention_money");
            String confirm_name = Utils_Json.getStrVal(jsonObject, "confirm_name");

            int color;
            // Only "已生效" gets the c00C49D color and every other status gets cFFA800; the resource
            // is resolved through the application context.
            if (status.equals("已生效")) {
                color = R.color.c00C49D;
            } else {
                color = R.color.cFFA800;
            }
            viewHolder.mStatusTv.setText(status);
            viewHolder.mStatusTv.setTextColor(MyApplication.getContext().getResources().getColor(color));
            viewHolder.mAmountTv.setText("结算确认金额：" + settlement_confirm_amount + "元");
            viewHolder.mDateTv.setText("竣工日期：" + completed_check_date);
            //是否扣质保
            if (is_retention_money.equals("1")) {
                viewHolder.mExpireDateTv.setVisibility(View.VISIBLE);
                // When is_retention_money is "1" the expiry line is always shown, but with an
                // empty completed_check_date it shows only the label and leaves out
                // retention_expiration_date.
                if (completed_check_date.isEmpty()) {
                    viewHolder.mExpireDateTv.setText("质保到期日期：");
                } else {
                    viewHolder.mExpireDateTv.setText("质保到期日期：" + retention_expiration_date);
                }
            } else {
                viewHolder.mExpireDateTv.setVisibility(View.GONE);
            }
            //当前责任人
            if (status.equals("已生效")) {
                viewHolder.mPersonTv.setVisibility(View.GONE);
            } else {
                viewHolder.mPersonTv.setVisibility(View.VISIBLE);
                viewHolder.mPersonTv.setText("当前责任人：" + confirm_name);
            }

            String contract_name = Utils_Json.getStrVal(jsonObject, "contract_name");
            // Under "分包结算" the row is titled "结算确认书" and shows the group name that
            // Util.get_mall_group_name derives from mall_group, plus the supplier. Under any other
            // tag it is titled "结算书", hides the tag, and reuses mVendorTv for the contract type.
            if (mTag.equals("分包结算")) {
                viewHolder.mNameTv.setText("结算确认书");
                viewHolder.mTagTv.setVisibility(View.VISIBLE);
                String company_name = Utils_Json.getStrVal(jsonObject, "company_name");
                String mall_group = Utils_Json.getStrVal(jsonObject, "mall_group");
                String left_name = Util.get_mall_group_name(mall_group);
                viewHolder.mTagTv.setText(left_name);
                viewHolder.mVendorTv.setText("供应商：" + company_name);
                viewHolder.mContractNameTv.setText("合同名称：" + contract_name);
            } else {
                viewHolder.mNameTv.setText("结算书");
                viewHolder.mTagTv.setVisibility(View.GONE);
                String type_name = Utils_Json.getStrVal(jsonObject, "type_name");
                viewHolder.mVendorTv.setText("合同类型：" + type_name);
                viewHolder.mContractNameTv.setText("合同名称：" + contract_name);
            }

            // These rows report only their code, which arrives in the parameter named uid.
            viewHolder.itemView.setOnClickListener(v -> {
                mListener.onItemClickJSS(code);
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Depends only on the list-wide type and not on position, so all rows share one layout.
        if (type.equals("结算初审")) {
            return TYPE_ITEM;
        } else {
            return TYPE_ITEM_JSS;
        }
    }

    /**
     * Holder for "结算初审" rows; mTvRequest and mTvRequest2 hold the met count and the total of
     * settlement conditions, and mTvRequestLinear wraps both.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {
        TextView mTvName, mTvStatus, mTvRequest, mTvRequest2, mTvContractName, mTvAmount, mTvTime, mTagTv, mTvVendor;
        ImageView mImageView;
        LinearLayout mTvRequestLinear;
        View mView;

        public ViewHolderItem(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_completion_settlement_list_item_name);
            mTvStatus = itemView.findViewById(R.id.adapter_completion_settlement_list_item_status);
            mTvRequest = itemView.findViewById(R.id.adapter_completion_settlement_list_item_request);
            mTvRequest2 = itemView.findViewById(R.id.adapter_completion_settlement_list_item_request2);
            mImageView = itemView.findViewById(R.id.adapter_completion_settlement_list_item_image);
            mTvContractName = itemView.findViewById(R.id.adapter_completion_settlement_list_item_contract_name);
            mTvAmount = itemView.findViewById(R.id.adapter_completion_settlement_list_item_amount);
            mTvTime = itemView.findViewById(R.id.adapter_completion_settlement_list_item_time);
            mView = itemView.findViewById(R.id.adapter_completion_settlement_list_item_view);
            mTagTv = itemView.findViewById(R.id.adapter_completion_settlement_list_item_name_tag);
            mTvVendor = itemView.findViewById(R.id.adapter_completion_settlement_list_item_vendor);
            mTvRequestLinear = itemView.findViewById(R.id.adapter_completion_settlement_list_item_request_linear);
        }
    }

    /**
     * Holder for every other type; outside "分包结算" mVendorTv is used for the contract-type line.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mNameTv, mStatusTv, mAmountTv, mDateTv, mExpireDateTv, mPersonTv, mTagTv, mVendorTv, mContractNameTv;
        View mView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mNameTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_name);
            mStatusTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_status);
            mAmountTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_amount);
            mDateTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_date);
            mExpireDateTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_expire_date);
            mPersonTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_person);
            mView = itemView.findViewById(R.id.adapter_sett_iement_list_item_view);
            mTagTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_name_tag);
            mVendorTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_expire_vendor);
            mContractNameTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_expire_contract_name);
        }
    }

    /**
     * Callbacks into the host: onItemClick serves first-review rows and onItemClickJSS serves the
     * other layout.
     */
    public interface OnItemClickListener {
        void onItemClick(String code, String status, String id, String type_name);

        void onItemClickJSS(String uid);
    }
}
