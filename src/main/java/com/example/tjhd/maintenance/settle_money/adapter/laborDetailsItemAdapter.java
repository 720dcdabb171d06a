/*
 * Shows a list of rows in a RecyclerView using the adapter_labor_details_item layout, where each
 * row holds five strings. Callers build Data objects and pass them to updataList, which stores the
 * list and redraws everything. onBindViewHolder then copies string1 to string5 of each row into
 * the five TextViews, in that order. updataList has to run before the adapter is attached, because
 * mData starts unset and getItemCount reads its size.
 */
package com.example.tjhd.maintenance.settle_money.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

public class laborDetailsItemAdapter extends RecyclerView.Adapter<laborDetailsItemAdapter.Viewholder>{
    private ArrayList<Data> mData;

    /**
     * Replaces the whole list, and a null argument becomes an empty list, so updataList(null)
     * leaves zero rows. The caller's list is stored as is, so later changes the caller makes to it
     * reach the screen only after another notify.
     */
    public void updataList(ArrayList<Data> arrayList) {
        mData =(arrayList==null)?new ArrayList<Data>():arrayList;
        notifyDataSetChanged();
    }
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_labor_details_item,parent,false);
        Viewholder viewholder = new Viewholder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        // position comes from getItemCount, so it always lies between 0 and mData.size() - 1.
        Data data = mData.get(position);
        holder.mTv1.setText(data.getString1());
        holder.mTv2.setText(data.getString2());
        holder.mTv3.setText(data.getString3());
        holder.mTv4.setText(data.getString4());
        holder.mTv5.setText(data.getString5());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView mTv1;
        TextView mTv2;
        TextView mTv3;
        TextView mTv4;
        TextView mTv5;
        public Viewholder(@NonNull View itemView) {
            super(itemView);
            mTv1 = itemView.findViewById(R.id.adapter_labor_details_item_tv1);
            mTv2 = itemView.findViewById(R.id.adapter_labor_details_item_tv2);
            mTv3 = itemView.findViewById(R.id.adapter_labor_details_item_tv3);
            mTv4 = itemView.findViewById(R.id.adapter_labor_details_item_tv4);
            mTv5 = itemView.findViewById(R.id.adapter_labor_details_item_tv5);
        }
    }
    /**
     * A row of five display strings, set once through the constructor and read through the getters
     * by onBindViewHolder.
     */
    public static class Data {
        String string1;

        public Data(String string1, String string2, String string3, String string4, String string5) {
            this.string1 = string1;
            this.string2 = string2;
            this.string3 = string3;
            this.string4 = string4;
            this.string5 = string5;
        }

        String string2;
        String string3;
        String string4;
        String string5;

        public String getString1() {
            return string1;
        }

        public String getString2() {
            return string2;
        }

        public String getString3() {
            return string3;
        }

        public String getString4() {
            return string4;
        }

        public String getString5() {
            return string5;
        }
    }
}
