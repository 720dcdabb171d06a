/*
 * Feeds a RecyclerView with point-task rows built from JSON objects. upDataList swaps in the whole
 * list and redraws it. onBindViewHolder fills each row's texts and chooses the button's text,
 * colours and click action from the item's status. Taps leave through the listener given to
 * setOnItemClickListener, which must be set before a row with status "0" or "1" is tapped, because
 * the click handlers call it directly.
 */
package com.example.tjhd.fragment.mine.school.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The point tasks of 我的积分: name, description and points, with the task's action by its status:
 * "0" 去完成 (opens its assessment), "1" 领取 (claims the points), "2" 已领取 (nothing to do).
 */
public class MyIntegralAdapter extends RecyclerView.Adapter<MyIntegralAdapter.ViewHolder> {

    private final Activity act;
    /**
     * Starts empty, so getItemCount is 0 until the first upDataList.
     */
    private ArrayList<JSONObject> items = new ArrayList<>();
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onReceiveClick(String point_id);

        void onGoFinishClick(String exam_id, String exam_name, String form_id, String content_id, String content_name);
    }

    public MyIntegralAdapter(Activity act) {
        this.act = act;
    }

    public void upDataList(ArrayList<JSONObject> data) {
        // A null list becomes an empty one. The caller's list is kept as it is, not copied, so
        // later changes made by the caller show up on the next notify.
        items = data == null ? new ArrayList<>() : data;
        // Redraws every row, because the new list may differ from the old one in any position.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent so it gets the parent's layout params, but it is
        // not attached: RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(act).inflate(R.layout.adapter_my_integral_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject item = items.get(position);
        holder.mTvName.setText(Utils_Json.getStrVal(item, "name"));
        holder.mTvContent.setText(Utils_Json.getStrVal(item, "description"));
        // For example, a point of "10" shows as "+10积分".
        holder.mTvPoint.setText("+" + Utils_Json.getStrVal(item, "point") + "积分");
        String status = Utils_Json.getStrVal(item, "status");
        // Status is compared as text. Any value other than "0" or "1", including an empty one,
        // falls through to the claimed style.
        if (status.equals("0")) {
            holder.mTvButton.setText("去完成");
            holder.mTvButton.setTextColor(act.getResources().getColor(R.color.white));
            holder.mTvButton.setBackgroundResource(R.drawable.button_on_bg);
            // The lambda captures the bound item, so a tap sends that row's exam and content
            // fields.
            holder.mTvButton.setOnClickListener(v -> mListener.onGoFinishClick(Utils_Json.getStrVal(item, "exam_id"),
                    Utils_Json.getStrVal(item, "exam_name"), Utils_Json.getStrVal(item, "form_id"),
                    Utils_Json.getStrVal(item, "content_id"), Utils_Json.getStrVal(item, "content_name")));
        } else if (status.equals("1")) {
            holder.mTvButton.setText("领取");
            holder.mTvButton.setTextColor(act.getResources().getColor(R.color.white));
            holder.mTvButton.setBackgroundResource(R.drawable.button_on_bg);
            // Claiming needs only the task's point_id.
            holder.mTvButton.setOnClickListener(v -> mListener.onReceiveClick(Utils_Json.getStrVal(item, "point_id")));
        } else {
            holder.mTvButton.setText("已领取");
            holder.mTvButton.setTextColor(act.getResources().getColor(R.color.c666666));
            holder.mTvButton.setBackgroundResource(R.drawable.button_off_bg);
            // Holders are reused, so the old click action must be removed here. Otherwise a
            // claimed row would still fire the action of whatever item the holder showed before.
            holder.mTvButton.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each row's four text views once, so binding does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        TextView mTvContent;
        TextView mTvPoint;
        TextView mTvButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_my_integral_item_name);
            mTvContent = itemView.findViewById(R.id.adapter_my_integral_item_content);
            mTvPoint = itemView.findViewById(R.id.adapter_my_integral_item_point);
            mTvButton = itemView.findViewById(R.id.adapter_my_integral_item_button);
        }
    }
}
