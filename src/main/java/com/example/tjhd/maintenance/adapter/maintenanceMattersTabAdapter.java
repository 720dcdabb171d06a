/*
 * Shows a horizontal strip of tabs, each a third of the list's width, built from TabItemData with
 * a label, a count and a selected flag. The caller hands over the list with upDataList. The
 * adapter then changes the selected flags on those same objects when a tab is tapped, so the
 * caller's list reflects the current choice. Tapping an unselected tab makes it the only selected
 * one and reports it through onItemClick. Tapping the tab that is already selected turns its arrow
 * image and reports onItemShowScreening instead. Both tap paths call the listener, so
 * setOnItemClickListener has to be called before the first tap.
 */
package com.example.tjhd.maintenance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.fragment.project.TabItemData;

import java.util.ArrayList;

public class maintenanceMattersTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<TabItemData> items;
    /**
     * The only view type getItemViewType returns, so the first branch of onCreateViewHolder is the
     * one used.
     */
    private static final int TYPE_ITEM = 0;  //普通Item View

    public maintenanceMattersTabAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Keeps the given list by reference rather than copying it. A null list becomes an empty one,
     * so getItemCount returns 0.
     */
    public void upDataList(ArrayList<TabItemData> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View mView = LayoutInflater.from(mContext).inflate(R.layout.adapter_maintenance_matters_tab_item, parent, false);
            ItemViewHolder mViewHolder = new ItemViewHolder(mView);
            // Width is read once, when the holder is created, and uses integer division: a 1000 px
            // parent gives 333 px tabs. A holder keeps that width even if the parent is later
            // resized.
            int containerWidth = parent.getWidth();
            ViewGroup.LayoutParams params = mViewHolder.itemView.getLayoutParams();
            params.width=containerWidth / 3;
            return mViewHolder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // The selected tab gets dark bold text and a visible arrow and indicator. Other tabs
            // get grey normal text, and their arrow and indicator are made invisible rather than
            // gone, so a tab keeps the same size either way.
            TabItemData data = items.get(position);
            ((ItemViewHolder) holder).mTvContent.setText(Util.handleText(data.getContent(), 4));
            ((ItemViewHolder) holder).mTvContent.setTextColor(Color.parseColor(data.isSelect() ? "#1C1C1E" : "#666666"));
            ((ItemViewHolder) holder).mTvContent.setTypeface(Typeface.defaultFromStyle((data.isSelect() ? Typeface.BOLD : Typeface.NORMAL)));
            ((ItemViewHolder) holder).mTvNumber.setText(formatNumber99(data.getNumber()));
            ((ItemViewHolder) holder).mTvNumber.setTextColor(Color.parseColor(data.isSelect() ? "#1C1C1E" : "#666666"));
            ((ItemViewHolder) holder).mTvNumber.setTypeface(Typeface.defaultFromStyle((data.isSelect() ? Typeface.BOLD : Typeface.NORMAL)));

            // Rotation is reset to 0 here because a tap on the selected tab turns the arrow 180
            // degrees directly on the view. The next rebind after a selection change puts it back.
            if(data.isSelect()){
                ((ItemViewHolder) holder).mImageView.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mImageView.setRotation(0);
            }else{
                ((ItemViewHolder) holder).mImageView.setVisibility(View.INVISIBLE);
            }
            ((ItemViewHolder) holder).mView.setVisibility(data.isSelect() ? View.VISIBLE : View.INVISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Second tap on the current tab: only the arrow view is turned, with no
                    // rebind, and the flags in the list are left as they are.
                    if(items.get(position).isSelect()){
                        ((ItemViewHolder) holder).mImageView.setRotation(180);
                        mListener.onItemShowScreening(position);
                    }else{
                        // Clears every other flag so that exactly one tab is selected. All rows
                        // are then rebound to repaint colours, fonts and arrows.
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setSelect(i == position);
                        }
                        mListener.onItemClick(position,items.get(position));
                        notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * Caps a count for display: "150" gives "99+" and "042" gives "42". Text that does not parse
     * as an int, such as "abc" or null, is returned unchanged, because the parse failure is
     * caught.
     */
    public static String formatNumber99(String input) {
        try {
            int number = Integer.parseInt(input);
            if (number > 99) {
                return "99+";
            } else {
                return String.valueOf(number);
            }
        } catch (Exception e) {
            return input;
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

    /**
     * Holds the four views of one tab, looked up once for each inflated layout.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvContent, mTvNumber;
        ImageView mImageView;
        View mView;
        public ItemViewHolder(View view) {
            super(view);
            mTvContent = view.findViewById(R.id.adapter_maintenance_matters_tab_item_content);
            mTvNumber = view.findViewById(R.id.adapter_maintenance_matters_tab_item_number);
            mView = view.findViewById(R.id.adapter_maintenance_matters_tab_item_view);
            mImageView = view.findViewById(R.id.adapter_maintenance_matters_tab_item_image);
        }
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The caller receives either a selection change with the tapped item, or a repeat tap on the
     * selected tab with only its position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, TabItemData data);
        void onItemShowScreening(int position);
    }
}
