/*
 * Displays grouped rows: each Data carries a title and a list of
 * OnlineHarvestSquareItemAdapter.itemData, and every row hosts a nested RecyclerView driven by its
 * own OnlineHarvestSquareItemAdapter. Each ViewHolder builds its nested adapter with the Activity
 * and inputMap given to this adapter, and binding hands the group's items to it. Whether inputMap
 * was supplied decides whether the "actual" header and its view show in every row.
 */
package com.example.tjhd.project_details.harvest_square.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.harvest_square.tools.inputMapData;

import java.util.ArrayList;
import java.util.Map;

public class OnlineHarvestSquareAdapter extends RecyclerView.Adapter<OnlineHarvestSquareAdapter.ViewHolder> {

    private ArrayList<Data> items;
    private OnItemClickListener mListener;

    private Activity act;
    /**
     * Shared with every nested adapter; null, as set by the one-argument constructor, hides the
     * actual column in all rows.
     */
    private Map<String, inputMapData> inputMap;
    public OnlineHarvestSquareAdapter(Activity act,Map<String, inputMapData> inputMap) {
        this.act=act;
        this.inputMap=inputMap;
    }
    public OnlineHarvestSquareAdapter(Activity act) {
        this.act=act;
        this.inputMap=null;
    }

    public void upDataList(ArrayList<Data> items) {
        if (items == null)
            items = new ArrayList<>();
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * One group; its items list is passed to the nested adapter on bind without copying.
     */
    public static class Data {
        String name;
        ArrayList<OnlineHarvestSquareItemAdapter.itemData> items;

        public Data(String name, ArrayList<OnlineHarvestSquareItemAdapter.itemData> items) {
            this.name = name;
            this.items = items;
        }

        public String getName() {
            return name;
        }

        public ArrayList<OnlineHarvestSquareItemAdapter.itemData> getItems() {
            return items;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String string);
    }

    // 设置监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_online_harvest_square_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull OnlineHarvestSquareAdapter.ViewHolder holder, int position) {
        Data data = items.get(position);
        String name = data.getName();
        holder.mTvTitle.setText(name);
        // The nested adapter belongs to the holder and is reused when the holder is recycled, so
        // the group's items must be loaded on every bind.
        holder.mAdapter.upDataList(data.getItems());

        // inputMap is assigned only in the constructors, so every row takes the same branch; both
        // visibilities are still set explicitly.
        if(inputMap==null){
            holder.mTvActual.setVisibility(View.GONE);
            holder.mViewActual.setVisibility(View.GONE);
        }else {
            holder.mTvActual.setVisibility(View.VISIBLE);
            holder.mViewActual.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        TextView mTvActual;
        View mViewActual;

        OnlineHarvestSquareItemAdapter mAdapter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvTitle = itemView.findViewById(R.id.adapter_online_harvest_square_item_title);
            mTvActual = itemView.findViewById(R.id.adapter_online_harvest_square_item_actual);
            mViewActual = itemView.findViewById(R.id.adapter_online_harvest_square_item_actual_view);

            // 初始化 RecyclerView
            RecyclerView recycle = itemView.findViewById(R.id.adapter_online_harvest_square_item_recycler);
            // With vertical scrolling turned off, the nested list does not consume vertical drags,
            // leaving them to the outer list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    // 禁止垂直滚动
                    return false;
                }
            };
            recycle.setLayoutManager(layoutManager);


            // Created once per holder, before any binding, with null as its starting list;
            // onBindViewHolder supplies the real items.
            mAdapter = new OnlineHarvestSquareItemAdapter(act,inputMap);
            mAdapter.upDataList(null);
            recycle.setAdapter(mAdapter);
        }
    }
}
