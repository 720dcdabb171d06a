/*
 * Shows a single-choice list of names, marking the row whose name equals selectName with the "ing"
 * icon and every other row with the "not yet" icon. A tap first tells the listener, then records
 * the tapped name as the selection and rebinds all rows, so only one row is marked. upDataList
 * must run before the list is laid out, because getItemCount reads items without a null check.
 */
package com.example.tjhd.project_details.change_negotiation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

public class SelectTheInitiationTypeAdapter extends RecyclerView.Adapter<SelectTheInitiationTypeAdapter.ViewHolder> {

    private ArrayList<String> items;
    private OnItemClickListener mListener;

    /**
     * May match no item, e.g. null or a name not in the list, in which case no row is marked.
     */
    private String selectName;

    public void upDataList(ArrayList<String> items, String selectName) {
        // A null list becomes empty, so getItemCount returns 0 instead of failing.
        this.items = items == null ? new ArrayList<>() : items;

        this.selectName = selectName;

        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public SelectTheInitiationTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_the_initiation_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String name = items.get(position);

        holder.mTvName.setText(name);

        // Comparison is called on the name, so a null selectName simply yields false.
        if (name.equals(selectName)){
            holder.mImageView.setImageResource(R.drawable.adapter_maintenance_matters_navigation_item_ing);
        }else {
            holder.mImageView.setImageResource(R.drawable.adapter_maintenance_matters_navigation_item_not_yet);
        }

        // This extra view is shown on the first row only.
        holder.mView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(v -> {
            // The listener is called before selectName changes and needs to be set before any tap.
            mListener.onItemClick(name);
            selectName = name;
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View mView;
        ImageView mImageView;
        TextView mTvName;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.adapter_select_the_initiation_type_view);
            mImageView = itemView.findViewById(R.id.adapter_select_the_initiation_type_image);
            mTvName = itemView.findViewById(R.id.adapter_select_the_initiation_type_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String name);
    }


}
