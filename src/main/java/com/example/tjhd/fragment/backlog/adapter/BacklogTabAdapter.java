package com.example.tjhd.fragment.backlog.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.fragment.backlog.utils.BacklogTabItem;

import java.util.ArrayList;

/**
 * A strip of tabs (BacklogTabItem): the selected tab is white and joins the content; the tabs
 * beside it are grey with the corner towards it rounded. type "导航" is the navigation's module
 * column (tabs stacked, content to their right); any other type is a row of tabs above the
 * content. A tab's number shows on a badge when above 0. A tap selects the tab and reports it.
 */
public class BacklogTabAdapter extends RecyclerView.Adapter<BacklogTabAdapter.ItemViewHolder> {
    private final Activity act;
    private final String type;
    private ArrayList<BacklogTabItem> items = new ArrayList<>();
    private OnItemClickListener mListener;

    public BacklogTabAdapter(Activity act, String type) {
        this.act = act;
        this.type = type;
    }

    public void updataList(ArrayList<BacklogTabItem> list) {
        this.items = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    /** A filled shape of the colour with the eight corner radii (px) of GradientDrawable.setCornerRadii. */
    public static GradientDrawable setShapeColor(int color, int r1, int r2, int r3, int r4, int r5, int r6, int r7, int r8) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{r1, r2, r3, r4, r5, r6, r7, r8});
        return drawable;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_backlog_tab_item, parent, false);
        // the column's tabs are as wide as the column, the row's as high as the row
        if ("导航".equals(type)) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        BacklogTabItem item = items.get(position);
        holder.mName.setText(item.getName());
        holder.mName.setTextColor(act.getResources().getColor(item.isSelected() ? R.color.c409dfe : R.color.c666666));
        if (item.getNumber() > 0) {
            holder.mNumber.setVisibility(View.VISIBLE);
            holder.mNumber.setText(item.getNumber() > 99 ? "99+" : String.valueOf(item.getNumber()));
        } else {
            holder.mNumber.setVisibility(View.GONE);
        }
        int r = Util.dp2px(act, 8);
        int white = act.getResources().getColor(R.color.white);
        int grey = act.getResources().getColor(R.color.cF5F5F5);
        boolean column = "导航".equals(type);
        if (item.isSelected()) {
            holder.itemView.setBackground(setShapeColor(white, 0, 0, 0, 0, 0, 0, 0, 0));
        } else if (item.isAfterSelected()) {
            // below the selected tab its top-right corner, right of it its bottom-left corner
            holder.itemView.setBackground(column ? setShapeColor(grey, 0, 0, r, r, 0, 0, 0, 0)
                    : setShapeColor(grey, 0, 0, 0, 0, 0, 0, r, r));
        } else if (item.isBeforeSelected()) {
            // above the selected tab, or left of it, its bottom-right corner
            holder.itemView.setBackground(setShapeColor(grey, 0, 0, 0, 0, r, r, 0, 0));
        } else {
            holder.itemView.setBackground(setShapeColor(grey, 0, 0, 0, 0, 0, 0, 0, 0));
        }
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (p == RecyclerView.NO_POSITION) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(i == p);
                items.get(i).setAfterSelected(i == p + 1);
                items.get(i).setBeforeSelected(i == p - 1);
            }
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onItemClick(p, items.get(p));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mName, mNumber;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.adapter_backlog_tab_item_name);
            mNumber = itemView.findViewById(R.id.adapter_backlog_tab_item_number);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, BacklogTabItem item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
