/*
 * Shows WinningResult items as columns whose widths add up to the width given to upDataList. Each
 * column shows a name, the winner's score and the user's own score. upDataList sets the list and
 * the width together and redraws.
 */
package com.example.tjhd.fragment.bid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

/**
 * The winning announcement's scores as columns side by side, sharing the given width equally: each
 * column the score's name, the winner's score and the user's own enterprise's.
 */
public class BidWinningResultAdapter extends RecyclerView.Adapter<BidWinningResultAdapter.ViewHolder> {
    private final Activity act;
    private ArrayList<WinningResult> items = new ArrayList<>();
    /**
     * Stays 0 until the first upDataList, so any column drawn before then has zero width.
     */
    private int width;

    public BidWinningResultAdapter(Activity act) {
        this.act = act;
    }

    /** A null list shows no columns; width is the row's width in pixels. */
    public void upDataList(ArrayList<WinningResult> list, int width) {
        // The list is kept as the caller's own object, not a copy.
        this.items = list == null ? new ArrayList<>() : list;
        this.width = width;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.adapter_bid_winning_result_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WinningResult result = items.get(position);
        // Integer division, so 1000 px over 3 columns gives each column 333 px and leaves 1 px
        // unused. Bind runs only for existing positions, so items.size() is at least 1 here. The
        // width is set again on every bind because a recycled view may carry a width from an older
        // list.
        holder.itemView.getLayoutParams().width = width / items.size();
        holder.mNameTv.setText(result.getName());
        holder.mMiddleTv.setText(result.getMiddle_score());
        holder.mMyTv.setText(result.getMy_score());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mNameTv, mMiddleTv, mMyTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mNameTv = itemView.findViewById(R.id.adapter_bid_winning_result_item_name);
            mMiddleTv = itemView.findViewById(R.id.adapter_bid_winning_result_item_middle);
            mMyTv = itemView.findViewById(R.id.adapter_bid_winning_result_item_my);
        }
    }
}
