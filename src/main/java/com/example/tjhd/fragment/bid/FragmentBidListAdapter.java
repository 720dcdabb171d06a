/*
 * Shows a list of bids built from raw JSON objects, using one row type that holds a name, a status
 * text and a labelled time. The tab string passed with each upDataList call recolours every row.
 * The "未参与" tab greys status, name and time, and the "投标报名" tab greys any row whose status is
 * "未报名". Under the other tabs the name and time keep their normal colours and the status is
 * coloured by its text. A row tap reports the position, status, bid_id and status text to the
 * listener registered by setOnItemClickListener.
 */
package com.example.tjhd.fragment.bid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentBidListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private static final int TYPE_ITEM = 0;                                     //item
    private OnItemClickListener mListener;
    /**
     * Null until the first upDataList call; getItemCount treats that state as 0 rows.
     */
    private ArrayList<JSONObject> items;
    /**
     * Read on every bind, and set only by upDataList, so switching tabs needs a new upDataList
     * call, which also redraws all rows.
     */
    private String mTab;

    public FragmentBidListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The list and the tab are replaced together and every row is rebound. A null list becomes an
     * empty one; any other list is kept by reference.
     */
    public void upDataList(ArrayList<JSONObject> array, String tab) {
        this.items = array == null ? new ArrayList<>() : array;
        this.mTab = tab;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_fragment_bid_list_item, parent, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder mHolder = (ItemViewHolder) holder;
            // Only the last row shows the spacer view, which leaves a gap after the final item.
            mHolder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);              //底部间隙View

            JSONObject item = items.get(position);
            String name = Utils_Json.getStrVal(item, "name");
            String showTimeName = Utils_Json.getStrVal(item, "show_time_name");
            String showTime = Utils_Json.getStrVal(item, "show_time");
            String statusText = Utils_Json.getStrVal(item, "status_text");
            String status = Utils_Json.getStrVal(item, "status");
            String bidId = Utils_Json.getStrVal(item, "bid_id");

            int colorsId;
            // Outside the 未参与 tab the status colour follows the text: for example "已报名" gives
            // c1CCD9D, "待报名" gives cFFA200, "未报名" gives cD8D8D8, and any text not listed gives
            // c999999. Inside 未参与 every status is c999999.
            if (!mTab.equals("未参与")) {
                if (statusText.equals("未投标") || statusText.equals("已投标") || statusText.equals("待报名")) {
                    colorsId = R.color.cFFA200;
                } else if (statusText.equals("已中标") || statusText.equals("已报名")) {
                    colorsId = R.color.c1CCD9D;
                } else if (statusText.equals("未报名")) {
                    colorsId = R.color.cD8D8D8;
                } else {
                    colorsId = R.color.c999999;
                }
            } else {
                colorsId = R.color.c999999;
            }

            mHolder.mNameTv.setText(name);
            // 投标报名    未报名显示灰色
            if (mTab.equals("投标报名")) {
                // In the 投标报名 tab, a "未报名" row gets cD8D8D8 for its name, time and status alike,
                // so the whole row appears dimmed.
                mHolder.mNameTv.setTextColor(mContext.getResources().getColor(statusText.equals("未报名") ? R.color.cD8D8D8 : R.color.c1C1C1E));
            } else {
                // 未参与显示灰色
                mHolder.mNameTv.setTextColor(mContext.getResources().getColor(mTab.equals("未参与") ? R.color.c999999 : R.color.c1C1C1E));
            }
            mHolder.mStateTv.setText(statusText);
            mHolder.mStateTv.setTextColor(mContext.getResources().getColor(colorsId));
            // The label and the time are joined with a full-width colon, and the time first goes
            // through DateUtils.DeleteSeconds.
            mHolder.mTimeTv.setText(showTimeName + "：" + DateUtils.DeleteSeconds(showTime));
            // 投标报名    未报名显示灰色
            if (mTab.equals("投标报名")) {
                mHolder.mTimeTv.setTextColor(mContext.getResources().getColor(statusText.equals("未报名") ? R.color.cD8D8D8 : R.color.c666666));
            } else {
                // 未参与显示灰色
                mHolder.mTimeTv.setTextColor(mContext.getResources().getColor(mTab.equals("未参与") ? R.color.c999999 : R.color.c666666));
            }

            // The click reports the position and the values captured at this bind; nothing is read
            // again at click time.
            holder.itemView.setOnClickListener(v -> mListener.onItemClick(position, status, bidId, statusText));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mNameTv, mStateTv, mTimeTv;
        View mView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mNameTv = itemView.findViewById(R.id.adapter_fragment_bid_list_item_name);
            mStateTv = itemView.findViewById(R.id.adapter_fragment_bid_list_item_state);
            mTimeTv = itemView.findViewById(R.id.adapter_fragment_bid_list_item_time);
            mView = itemView.findViewById(R.id.adapter_fragment_bid_list_item_view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String status, String bidId, String statusText);
    }
}
