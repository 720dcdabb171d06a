/*
 * Shows one card for each named group of bid rows. Each card has a title and two nested lists, a
 * name column and a detail list, and both are built from the same itemData rows. Both nested
 * adapters receive the shared inputMap and a sizeMap created new for each bind, and the name
 * adapter also gets the detail RecyclerView. A click reported by the detail adapter is sent on to
 * this adapter's single OnItemClickListener, which the host uses to react to row changes.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.harvest_square.tools.inputMapData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CompletionSettlementBidListAdapter extends RecyclerView.Adapter<CompletionSettlementBidListAdapter.ViewHolder> {

    private Activity act;
    /**
     * Starts as null, so upDataList must run before the list is laid out, because getItemCount
     * reads its size directly.
     */
    private ArrayList<Data> items;
    /**
     * Passed unchanged to every nested adapter, so all cards share one map.
     */
    private Map<String, inputMapData> inputMap;
    private OnItemClickListener mListener;

    public CompletionSettlementBidListAdapter(Activity act, Map<String, inputMapData> inputMap) {
        this.act = act;
        this.inputMap = inputMap;
    }

    public void upDataList(ArrayList<Data> arrayList) {
        // A null list becomes an empty one. Otherwise the caller's list is kept by reference.
        items = arrayList == null ? new ArrayList<>() : arrayList;
        notifyDataSetChanged();
    }

    //子项点击监听
    public interface OnItemClickListener {
        void onItemClick();
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_completion_settlement_bid_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Data data = items.get(position);
        String title = data.getName();
        ArrayList<itemData> list = data.getItems();
        holder.mTvTitle.setText(title);

        //名称列表与明细列表共用
        HashMap<Integer, Integer> sizeMap = new HashMap<>();

        //适配器
        CompletionSettlementBidListNameAdapter nameAdapter = new CompletionSettlementBidListNameAdapter(
                act,
                inputMap,
                sizeMap,
                holder.mRecycler
        );
        CompletionSettlementBidListItemAdapter adapter = new CompletionSettlementBidListItemAdapter(
                act,
                inputMap,
                sizeMap
        );

        // The adapters are attached first and filled afterwards. Both get the same row list, so
        // the name column and the detail list show the same rows in the same order.
        holder.mRecyclerName.setAdapter(nameAdapter);
        holder.mRecycler.setAdapter(adapter);

        nameAdapter.upDataList(list);
        adapter.upDataList(list);

        // Relays the detail adapter's click without arguments. mListener must be set before any
        // row reports a click.
        adapter.setOnItemClickListener(
                () -> {
                    mListener.onItemClick();
                }
        );
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTitle;
        RecyclerView mRecyclerName;
        RecyclerView mRecycler;

        public ViewHolder(View itemView) {
            super(itemView);

            mTvTitle = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_title);
            mRecyclerName = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_recycler_name);
            // Vertical scrolling is turned off for both nested lists, so the outer list does all
            // the scrolling. The layout managers are created once for each holder and reused
            // across binds.
            mRecyclerName.setLayoutManager(new LinearLayoutManager(act){
                @Override public boolean canScrollVertically() {return false;}
            });
            mRecycler = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_recycler);
            mRecycler.setLayoutManager(new LinearLayoutManager(act){
                @Override public boolean canScrollVertically() {return false;}
            });
        }
    }


    /**
     * One bid row. Every value, including quantities and prices, is kept as a string, and any
     * parsing is left to the code that uses it.
     */
    public static class itemData {
        String id, name, actual, plan, unit, remark, quantity_diff, quota_price,sum_price;

        public itemData(String id, String name, String actual, String plan, String unit, String remark, String quantity_diff, String quota_price,String sum_price) {
            this.id = id;
            this.name = name;
            this.actual = actual;
            this.plan = plan;
            this.unit = unit;
            this.remark = remark;
            this.quantity_diff = quantity_diff;
            this.quota_price = quota_price;
            this.sum_price = sum_price;
        }

        public String getQuantity_diff() {
            return quantity_diff;
        }

        public void setQuantity_diff(String quantity_diff) {
            this.quantity_diff = quantity_diff;
        }

        public String getQuota_price() {
            return quota_price;
        }

        public void setQuota_price(String quota_price) {
            this.quota_price = quota_price;
        }

        public String getSum_price() {
            return sum_price;
        }

        public void setSum_price(String sum_price) {
            this.sum_price = sum_price;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getActual() {
            return actual;
        }

        public void setActual(String actual) {
            this.actual = actual;
        }

        public String getPlan() {
            return plan;
        }

        public void setPlan(String plan) {
            this.plan = plan;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * A named group and its rows. The rows list is returned directly, so changes made through
     * getItems affect this group.
     */
    public static class Data {
        String name;
        ArrayList<itemData> items;

        public Data(String name, ArrayList<itemData> items) {
            this.name = name;
            this.items = items;
        }

        public String getName() {
            return name;
        }

        public ArrayList<itemData> getItems() {
            return items;
        }
    }
}
