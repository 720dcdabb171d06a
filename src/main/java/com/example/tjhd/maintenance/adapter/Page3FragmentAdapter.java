/*
 * Shows a list of JSON records, each holding a nested "maintenance" object, as rows with status,
 * content, code, report time, project name, invoice amount and current managers. upDataList has to
 * be called before the list is laid out, because items stays null until then and getItemCount
 * reads its size. The status string picks the text colours. A click hands the row's "id" to the
 * listener given to setOnItemClickListener, so that listener must be set before any row is tapped.
 */
package com.example.tjhd.maintenance.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.maintenance.maintenanceMattersDetailActivity;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page3FragmentAdapter extends RecyclerView.Adapter<Page3FragmentAdapter.ViewHolder> {
    /**
     * Used only to resolve colour resources while binding.
     */
    private Activity act;
    private ArrayList<JSONObject> items;
    private OnItemClickListener mListener;

    public Page3FragmentAdapter(Activity act) {
        this.act = act;
    }

    /**
     * A null argument becomes an empty list; otherwise the caller's list itself is kept, not
     * copied, so later changes to it need another call to refresh the rows.
     */
    public void upDataList(ArrayList<JSONObject> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_page3_fragment_item, parent, false));
    }

    @Override
    @SuppressLint({"SetTextI18n", "ResourceType"})
    public void onBindViewHolder(@NonNull Page3FragmentAdapter.ViewHolder holder, int position) {
        // Only the last row shows this view; with 5 items only position 4 does.
        holder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
        JSONObject object = items.get(position);
        JSONObject maintenance = null;
        // If "maintenance" is missing or not an object, the exception is ignored and maintenance
        // stays null, and that null is what the next three getStrVal calls receive.
        try {
            maintenance = object.getJSONObject("maintenance");
        } catch (JSONException e) {}
        String id = Utils_Json.getStrVal(object, "id");
        String status = Utils_Json.getStrVal(object, "status");
        String content = Utils_Json.getStrVal(maintenance, "content");
        String code = Utils_Json.getStrVal(maintenance, "code");
        String created_at = Utils_Json.getStrVal(maintenance, "created_at");
        String project_name = Utils_Json.getStrVal(object, "project_name");
        String amount = Utils_Json.getStrVal(object, "amount");
        JSONArray manager = Utils_Json.getJSONArrayVal(object, "manager");
        // Joins manager entries with commas in array order, so ["A","B","C"] gives "A,B,C"; an
        // entry that throws on read is skipped.
        String managers = "";
        for (int i = 0; i < manager.length(); i++) {
            try {
                String data = manager.getString(i);
                if (!managers.isEmpty()) {
                    data = managers + "," + data;
                }
                managers = data;
            } catch (JSONException e) {
            }
        }

        // Defaults: color1 for the status, color2 for code, time, project and amount, color3 for
        // the manager line, color4 for the content.
        int color1 = R.color.c333333;
        int color2 = R.color.c666666;
        int color3 = R.color.c999999;
        int color4 = R.color.c333333;
        // A withdrawn status greys all four; the other three listed statuses recolour only the
        // status text, and any other status keeps the defaults.
        if (status.equals("已撤回")) {
            color1 = R.color.cCCCCCC;
            color2 = R.color.cCCCCCC;
            color3 = R.color.cCCCCCC;
            color4 = R.color.cCCCCCC;
        } else if (status.equals("待审批")) {
            color1 = R.color.cFFA800;
        } else if (status.equals("审批通过")) {
            color1 = R.color.c00C49D;
        } else if (status.equals("审批拒绝")) {
            color1 = R.color.cE42121;
        }

        holder.mTvState.setText(status);
        holder.mTvState.setTextColor(act.getResources().getColor(color1));
        holder.mTvName.setTextColor(act.getResources().getColor(color4));
        holder.mTvCode.setTextColor(act.getResources().getColor(color2));
        holder.mTvTime.setTextColor(act.getResources().getColor(color2));
        holder.mTvProjectName.setTextColor(act.getResources().getColor(color2));
        holder.mTvPrice.setTextColor(act.getResources().getColor(color2));
        // Hidden when no manager name was read; both branches set visibility so a recycled row
        // never keeps the previous state.
        if (managers.isEmpty()) {
            holder.mTvPerson.setVisibility(View.GONE);
        } else {
            holder.mTvPerson.setVisibility(View.VISIBLE);
            holder.mTvPerson.setText("当前责任人：" + managers);
            holder.mTvPerson.setTextColor(act.getResources().getColor(color3));
        }
        holder.mTvName.setText(content);
        holder.mTvPrice.setText("本次发票金额：" + amount + "元");
        // The prefix returned by getOrderPrefix chooses the label: "WX" gives the repair-number
        // label, any other prefix the emergency-number label.
        boolean b = "WX".equals(maintenanceMattersDetailActivity.getOrderPrefix(code));
        holder.mTvCode.setText((b ? "维修编号：" : "应急编号：") + code);
        holder.mTvTime.setText("报修时间：" + DateUtils.DeleteSeconds(created_at));
        holder.mTvProjectName.setText("项目名称：" + project_name);

        // The id is captured on each bind, so a recycled holder reports the id of the row it
        // currently shows.
        holder.itemView.setOnClickListener(v -> {
            mListener.onItemClick(id);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;//维修事项
        TextView mTvState;//状态
        TextView mTvCode;//编号
        TextView mTvTime;//报修时间
        TextView mTvProjectName;//项目名称
        TextView mTvPrice;//价格
        TextView mTvPerson;//当前责任人
        /**
         * Separator whose visibility is set in onBindViewHolder from the row position.
         */
        View mView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_page3_fragment_item_name);
            mTvState = itemView.findViewById(R.id.adapter_page3_fragment_item_state);
            mTvCode = itemView.findViewById(R.id.adapter_page3_fragment_item_code);
            mTvTime = itemView.findViewById(R.id.adapter_page3_fragment_item_time);
            mTvProjectName = itemView.findViewById(R.id.adapter_page3_fragment_item_project_name);
            mTvPrice = itemView.findViewById(R.id.adapter_page3_fragment_item_price);
            mTvPerson = itemView.findViewById(R.id.adapter_page3_fragment_item_person);
            mView = itemView.findViewById(R.id.adapter_collect_money_item_view);
        }
    }

    /**
     * Receives the clicked row's "id" field as read by getStrVal.
     */
    public interface OnItemClickListener {
        void onItemClick(String id);
    }
}
