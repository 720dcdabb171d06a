/*
 * Shows a single-column list of plain strings, with one TextView per row, using the
 * adapter_labor_details_left layout. updataList stores the caller's list, turning null into an
 * empty list, and redraws everything. It must run before the adapter is attached, since mData
 * starts unset and getItemCount reads its size.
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

public class laborDetailsLeftAdapter extends RecyclerView.Adapter<laborDetailsLeftAdapter.Viewholder> {
    private ArrayList<String> mData;

    public void updataList(ArrayList<String> arrayList) {
        mData = (arrayList==null)?new ArrayList<String>():arrayList;
        notifyDataSetChanged();
    }
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_labor_details_left,parent,false);
        Viewholder viewholder = new Viewholder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        // Each string is shown exactly as given, and a null entry is passed straight to setText.
        String string = mData.get(position);
        holder.mName.setText(string);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView mName;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.adapter_labor_details_left_name);
        }
    }
}
