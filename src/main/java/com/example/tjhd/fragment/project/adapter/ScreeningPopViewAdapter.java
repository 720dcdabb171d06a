/*
 * RecyclerView adapter for the screening popup list. One row layout is used for every row, picked
 * from the type string given at construction. Each TabItemData is shown as its content and number,
 * and a selected item gets a highlight text color and a visible check image. Taps go to
 * OnItemClickListener with the bound position and item. upDataList replaces the whole list and
 * redraws all rows.
 */
package com.example.tjhd.fragment.project.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.fragment.project.TabItemData;

import java.util.ArrayList;

public class ScreeningPopViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ITEM_WX = 1;
    private Context mContext;
    private ArrayList<TabItemData> items;
    private OnItemClickListener mListener;
    private String type;

    public ScreeningPopViewAdapter(Context context, String type) {
        mContext = context;
        this.type = type;
    }

    /**
     * A null list becomes empty so counting and binding need no null checks. The caller's list is
     * kept by reference, not copied.
     */
    public void upDataList(ArrayList<TabItemData> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_screening_pop_view_item, parent, false);
            return new ItemViewHolder(v);
        } else if (viewType == TYPE_ITEM_WX) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_screening_pop_view_item_wx, parent, false);
            return new WXItemViewHolder(v);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {

            // Text joins content and number with two spaces, e.g. content "A" and number 3 give "A
            // 3".
            TabItemData data = items.get(position);
            ((ItemViewHolder) holder).mTvContent.setText(data.getContent() + "  " +data.getNumber());
            ((ItemViewHolder) holder).mTvContent.setTextColor(Color.parseColor(data.isSelect() ? "#409DFE" : "#1C1C1E"));
            ((ItemViewHolder) holder).mImageView.setVisibility(data.isSelect() ? View.VISIBLE : View.INVISIBLE);
            // The click reports the position captured at bind time; the listener must be set
            // before rows are tapped.
            holder.itemView.setOnClickListener(v -> {
                mListener.onItemClick(position, data);
            });
        } else if (holder instanceof WXItemViewHolder) {

            TabItemData data = items.get(position);
            ((WXItemViewHolder) holder).mTvContent.setText(data.getContent() + "  " +data.getNumber());
            ((WXItemViewHolder) holder).mTvContent.setTextColor(Color.parseColor(data.isSelect() ? "#409DFE" : "#666666"));
            ((WXItemViewHolder) holder).mImageView.setVisibility(data.isSelect() ? View.VISIBLE : View.INVISIBLE);
            // A selected last row gets the rounded drawable, and other selected rows get #409DFE
            // at alpha 0x1A. Unselected rows are reset to fully transparent so a recycled holder
            // does not keep an earlier highlight. Example: with 5 items, a selected row at
            // position 4 gets the drawable, and one at position 2 gets the tint.
            if(data.isSelect()){
                if(items.size() - 1 == position){
                    ((WXItemViewHolder) holder).mLinear.setBackgroundResource(R.drawable.a_blue_round8);
                } else {
                    ((WXItemViewHolder) holder).mLinear.setBackgroundColor(Color.parseColor("#1A409DFE"));
                }
            } else {
                ((WXItemViewHolder) holder).mLinear.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            }
            holder.itemView.setOnClickListener(v -> {
                mListener.onItemClick(position, data);
            });
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until upDataList has been called.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The choice depends only on type, not position, so all rows share one layout. Any other
        // type string falls back to TYPE_ITEM, and type must be non-null.
        if (type.equals("项目列表")) {
            return TYPE_ITEM;
        } else if (type.equals("维修事项")) {
            return TYPE_ITEM_WX;
        } else {

            return TYPE_ITEM;
        }
    }

    /**
     * Caches the content text and check image lookups for the default row layout.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvContent;
        ImageView mImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.adapter_screening_pop_view_item_content);
            mImageView = itemView.findViewById(R.id.adapter_screening_pop_view_item_yes);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TabItemData data);
    }

    /**
     * Holder for the alternate layout; it adds the row container whose background marks the
     * selection.
     */
    public class WXItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvContent;
        ImageView mImageView;
        LinearLayout mLinear;

        public WXItemViewHolder(View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.adapter_screening_pop_view_item_wx_content);
            mImageView = itemView.findViewById(R.id.adapter_screening_pop_view_item_wx_yes);
            mLinear = itemView.findViewById(R.id.adapter_screening_pop_view_item_wx_linear);
        }
    }
}
