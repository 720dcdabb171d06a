/*
 * Lays out a material's stages as label and connector cells in one row. upDataList stores the
 * cells and the row width and counts the labels. onCreateViewHolder fixes every label at
 * subItemWidth, and onBindViewHolder sizes each connector from the label count so that labels and
 * connectors together fill the width. Each cell's status picks its colour, and a tap passes the
 * cell's position, text and status to the listener.
 */
package com.example.tjhd.project_details.material_control_new.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.material_control_new.data.ListSubItemData;

import java.util.ArrayList;

/**
 * A material's stage strip, laid out across one row: each stage label (type 1) is subItemWidth
 * wide and the connectors (type 2) share the width left over. A stage passed (status 3) shows
 * green, the current one (2) orange, one still to come (1) grey.
 */
public class MaterialControlListSubItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_LINE = 2;

    private final Activity mActivity;
    /**
     * The width in pixels given to every label's layout params, and taken off the row width before
     * connectors are sized.
     */
    private final int subItemWidth;
    private ArrayList<ListSubItemData> items = new ArrayList<>();
    /**
     * Set only in upDataList, so that call must come before binding for connectors to get a width.
     */
    private int totalWidth;
    /**
     * Counts the cells of type 1. All other cells are counted as connectors when widths are shared
     * out.
     */
    private int textNumber;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position, String text, int status);
    }

    public MaterialControlListSubItemAdapter(Activity activity, int subItemWidth) {
        this.mActivity = activity;
        this.subItemWidth = subItemWidth;
    }

    /** The cells and the row's width, which the connectors share after the labels. */
    public void upDataList(ArrayList<ListSubItemData> items, int width) {
        this.items = items == null ? new ArrayList<>() : items;
        this.totalWidth = width;
        textNumber = 0;
        for (ListSubItemData d : this.items) {
            if (d.getType() == TYPE_TEXT) {
                textNumber++;
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The cell's type becomes the view type. onCreateViewHolder treats anything other than 2
        // as a label.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LINE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_material_control_list_sub_item_line, parent, false);
            return new LineHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_material_control_list_sub_item, parent, false);
        // The width is set once, when the view is created, so every label has the same width
        // regardless of its text.
        view.getLayoutParams().width = subItemWidth;
        return new TextHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListSubItemData data = items.get(position);
        // Only 3 and 2 have their own colours. Any other status, not just 1, is grey.
        int color = data.getStatus() == 3 ? R.color.c00C49D : data.getStatus() == 2 ? R.color.cFFA200 : R.color.cCCCCCC;
        if (holder instanceof TextHolder) {
            TextView tv = ((TextHolder) holder).mTextTv;
            tv.setText(data.getText());
            tv.setTextColor(mActivity.getResources().getColor(color));
        } else {
            // A connector is coloured by the stage before it: passed when that stage is passed.
            ((LineHolder) holder).mLine.setBackgroundResource(data.getStatus() == 3 ? R.color.c00C49D : R.color.cCCCCCC);
            // For example, a 300-pixel row with subItemWidth 60, 3 labels and 2 connectors gives
            // (300 - 180) / 2 = 60 per connector. Integer division drops the remainder. Labels
            // wider than the row give connectors of 0, not a negative width.
            int lines = items.size() - textNumber;
            holder.itemView.getLayoutParams().width = lines <= 0 ? 0 : Math.max(0, (totalWidth - subItemWidth * textNumber) / lines);
        }
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // The position is the one captured at bind time, reported together with that
                // cell's text and status.
                mListener.onItemClick(position, data.getText(), data.getStatus());
            }
        });
    }

    class TextHolder extends RecyclerView.ViewHolder {
        final TextView mTextTv;

        TextHolder(View itemView) {
            super(itemView);
            mTextTv = itemView.findViewById(R.id.adapter_material_control_list_sub_item_text);
            // The same size and weight the row measured subItemWidth with.
            mTextTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            mTextTv.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    class LineHolder extends RecyclerView.ViewHolder {
        final View mLine;

        LineHolder(View itemView) {
            super(itemView);
            mLine = itemView.findViewById(R.id.adapter_material_control_list_sub_item_line_view);
        }
    }
}
