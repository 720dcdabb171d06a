/*
 * Shows a list of NavigationTag chips in a RecyclerView, drawing selected tags in blue and the
 * rest in grey, and reports each tap through OnItemClickListener. Each tag's module picks one of
 * two view types. Tags whose module equals one fixed string act as a single-choice group: a tap
 * clears every tag's selection, then selects the tapped one. All other tags toggle only their own
 * selection. Both types inflate the same layout and differ only in this click rule. Selection is
 * stored on the NavigationTag objects in the list given to updataList, which is kept rather than
 * copied, so the caller's list reflects every change.
 */
package com.example.tjhd.project_details.navigation.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.navigation.data.NavigationTag;

import java.util.ArrayList;

public class NavigationTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: getItemViewType returns one of them and onCreateViewHolder branches on it.
     */
    private static final int TYPE_ITEM = 1,TYPE_material = 2;
    private ArrayList<NavigationTag> items;

    public void updataList(ArrayList<NavigationTag> data) {
        // A null argument becomes an empty list, so getItemCount reports zero. The list passed in
        // is stored as is, so the caller's later edits appear on the next rebind.
        if (data == null) data = new ArrayList<>();
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            final View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_navigation_tag_item, parent, false);
            return new mItemViewHolder(view);
        } else if (viewType == TYPE_material) {
            final View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_navigation_tag_item, parent, false);
            return new mItem_materialViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof mItemViewHolder) {
            final NavigationTag item = items.get(position);
            final mItemViewHolder itemViewHolder = (mItemViewHolder) holder;
            itemViewHolder.mContentTv.setText(item.getName());
            setBackgroundResource(item.isSelected(),itemViewHolder.mContentTv);
            itemViewHolder.mContentTv.setOnClickListener(view -> {
                // Clears every tag, including tags of the other view type, so afterwards only the
                // tapped tag is selected. notifyDataSetChanged then rebinds all rows so each one
                // redraws its colors.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(false);
                }
                items.get(position).setSelected(true);
                notifyDataSetChanged();
                mListener.onItemClick( position);
            });
        }else if (holder instanceof mItem_materialViewHolder){
            final NavigationTag item = items.get(position);
            final mItem_materialViewHolder itemViewHolder = (mItem_materialViewHolder) holder;
            itemViewHolder.mContentTv.setText(item.getName());
            setBackgroundResource(item.isSelected(),itemViewHolder.mContentTv);
            itemViewHolder.mContentTv.setOnClickListener(view -> {
                // Flips only this tag, so several of these tags can be selected at once. For
                // example, tapping a tag that is already selected unselects it.
                items.get(position).setSelected(!item.isSelected());
                notifyDataSetChanged();
                mListener.onItemClick( position);
            });
        }
    }

    /**
     * Selected tags get blue text on a blue rounded background; unselected tags get dark text on a
     * grey one.
     */
    private void setBackgroundResource(boolean isSelected, TextView tv) {
        if (isSelected) {
            tv.setTextColor(Color.parseColor("#409DFE"));
            tv.setBackgroundResource(R.drawable.a_blue_tw_round);
        } else {
            tv.setTextColor(Color.parseColor("#1C1C1E"));
            tv.setBackgroundResource(R.drawable.a_grey_tw_round);
        }
    }

    @Override
    public int getItemCount() {
        // Stays zero until updataList has been called.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a module exactly equal to this fixed string selects the single-choice type; any
        // other module selects the toggle type.
        final String module = items.get(position).getModule();
        if (module.equals("\u65bd\u5de5\u7ba1\u63a7"))
            return TYPE_ITEM;
        else
            return TYPE_material;
    }

    public class mItemViewHolder extends RecyclerView.ViewHolder {
        TextView mContentTv;

        public mItemViewHolder(View view) {
            super(view);
            mContentTv = (TextView) view.findViewById(R.id.adapter_navigation_tag_item_tv);
        }
    }
    public class mItem_materialViewHolder extends RecyclerView.ViewHolder {
        TextView mContentTv;

        public mItem_materialViewHolder(View view) {
            super(view);
            mContentTv = (TextView) view.findViewById(R.id.adapter_navigation_tag_item_tv);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mListener = l;
    }

    /**
     * Called after the selection change and redraw for both view types, with the adapter position
     * of the tapped row.
     */
    private OnItemClickListener mListener;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
