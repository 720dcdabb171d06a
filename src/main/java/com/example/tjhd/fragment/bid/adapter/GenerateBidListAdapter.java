/*
 * Renders bid-list groups, each with a title and two nested, non-scrolling lists: a name column
 * and an item column built over the same rows. onBindViewHolder gives both child adapters the same
 * row list and a shared index map, and records the item adapter per group position in
 * rightAdapterMap. When a row value is edited, every row in every group with the same quota_id
 * gets the new actual value and a recomputed sum_price (quantity times the value). The affected
 * rows are refreshed through rightAdapterMap before the outer listener is told. upDataList
 * replaces the data and resets the map, so the map only refers to adapters created for the current
 * list.
 */
package com.example.tjhd.fragment.bid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_settlement.data.SettlementUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GenerateBidListAdapter extends RecyclerView.Adapter<GenerateBidListAdapter.ViewHolder> {
    private ArrayList<Data> items;
    private Activity act;
    private OnItemClickListener mListener;
    /**
     * Maps a group position to the item adapter bound there, so an edit in one group can refresh
     * matching rows in other groups; a rebind of the same position overwrites its entry.
     */
    private Map<Integer, GenerateBidListItemAdapter> rightAdapterMap = new HashMap<>();
    /**
     * isEdit and type are handed unchanged to every item adapter this adapter creates.
     */
    private boolean isEdit;
    private String type;

    public void upDataList(ArrayList<Data> items) {
        // A null argument becomes an empty list, so getItemCount then returns 0.
        this.items = (items != null) ? items : new ArrayList<>();

        // 清空之前的适配器引用
        rightAdapterMap.clear();

        // A full refresh rebinds visible groups, which refills rightAdapterMap with new item
        // adapters.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(String name, String far, String pid);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public GenerateBidListAdapter(Activity activity, boolean isEdit, String type) {
        this.act = activity;
        this.isEdit = isEdit;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_generate_bid_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Data data = items.get(position);
        String name = data.getName();
        ArrayList<itemData> list = data.getItems();

        holder.mTvTitle.setText(name);

        // Created per bind and given to both child adapters, so the name and item columns of one
        // group share it; the name adapter also receives the item RecyclerView.
        HashMap<Integer, Integer> indexMap = new HashMap<>();
        GenerateBidListNameAdapter leftAdapter = new GenerateBidListNameAdapter(act, indexMap, holder.mRecycler);
        GenerateBidListItemAdapter rightAdapter = new GenerateBidListItemAdapter(act, indexMap, isEdit, type);

        holder.mRecyclerName.setAdapter(leftAdapter);
        holder.mRecycler.setAdapter(rightAdapter);

        // Registered before the edit listener is attached, so a lookup during any later edit finds
        // the adapter currently bound at this position.
        rightAdapterMap.put(position, rightAdapter);

        // Both columns receive the same list instance, so values written through itemData setters
        // are visible to both.
        leftAdapter.upDataList(list);
        rightAdapter.upDataList(list);

        rightAdapter.setOnItemClickListener((far_ids, name1, pids, f) -> {

            // Scans all groups and does not stop at the first hit, because the same quota_id can
            // occur in several groups. Each match gets actual = name1 and sum_price = quantity ×
            // name1; quantity "2" with name1 "3.5" yields a product of 7 from
            // SettlementUtil.multiplyStrings, stored via toString.
            for (int z = 0; z < items.size(); z++) {
                ArrayList<GenerateBidListAdapter.itemData> items1 = items.get(z).getItems();
                for (int y = 0; y < items1.size(); y++) {
                    if (items1.get(y).getQuota_id().equals(pids)) {
                        BigDecimal bigDecimal = SettlementUtil.multiplyStrings(items1.get(y).getQuantity(), name1);
                        items.get(z).getItems().get(y).setActual(name1);
                        items.get(z).getItems().get(y).setSum_price(bigDecimal.toString());

                        // 精确通知该项更新
                        GenerateBidListItemAdapter bidListItemAdapter = rightAdapterMap.get(z);
                        // A group with no adapter in the map has its data updated but no row
                        // refresh; it shows the new values when it is next bound.
                        if (bidListItemAdapter != null) {
                            bidListItemAdapter.notifyItemChanged(y);
                        }
                    }
                }
            }
            // mListener is called without a null check, so setOnItemClickListener must be called
            // before any row can be edited; it runs after all matching rows are updated.
            mListener.onItemClick(far_ids, name1, pids);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One titled group of rows; getItems returns the live list, which the edit handler modifies in
     * place.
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

    /**
     * One row of a group. The four constructors set different subsets of fields and leave the rest
     * null; only the 10- and 11-argument forms set quantity and quota_id, which the edit handler
     * reads.
     */
    public static class itemData {
        String id;
        String name;
        String actual;
        String plan;
        String unit;
        String remark;
        String quantity;
        String sum_price;
        String has_res;
        String quota_id;
        String determine_price;

        public itemData(String id, String name, String actual, String plan, String unit, String remark, String quantity, String sum_price, String has_res, String quota_id) {
            this.id = id;
            this.name = name;
            this.actual = actual;
            this.plan = plan;
            this.unit = unit;
            this.remark = remark;
            this.quantity = quantity;
            this.sum_price = sum_price;
            this.has_res = has_res;
            this.quota_id = quota_id;
        }

        public itemData(String id, String name, String actual, String plan, String unit, String remark, String quantity, String sum_price, String has_res, String quota_id, String determine_price) {
            this.id = id;
            this.name = name;
            this.actual = actual;
            this.plan = plan;
            this.unit = unit;
            this.remark = remark;
            this.quantity = quantity;
            this.sum_price = sum_price;
            this.has_res = has_res;
            this.quota_id = quota_id;
            this.determine_price = determine_price;
        }

        public itemData(String id, String name, String actual, String plan) {
            this.id = id;
            this.name = name;
            this.actual = actual;
            this.plan = plan;
        }

        public itemData(String id, String name, String actual, String plan, String price) {
            this.id = id;
            this.name = name;
            this.actual = actual;
            this.plan = plan;
            this.determine_price = price;
        }

        /**
         * Set only by the 11- and 5-argument constructors or by the setter; null otherwise.
         */
        public String getDetermine_price() {
            return determine_price;
        }

        public void setDetermine_price(String determine_price) {
            this.determine_price = determine_price;
        }

        public String getQuota_id() {
            return quota_id;
        }

        public void setQuota_id(String quota_id) {
            this.quota_id = quota_id;
        }

        public String getHas_res() {
            return has_res;
        }

        public void setHas_res(String has_res) {
            this.has_res = has_res;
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

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getSum_price() {
            return sum_price;
        }

        public void setSum_price(String sum_price) {
            this.sum_price = sum_price;
        }


    }


    /**
     * Non-static so its layout managers can be built with the adapter's activity.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        RecyclerView mRecyclerName, mRecycler;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.adapter_generate_bid_list_item_title);
            mRecyclerName = itemView.findViewById(R.id.adapter_generate_bid_list_item_recycler_name);
            // Vertical scrolling is disabled for both child lists, so they do not scroll inside
            // the outer list's rows.
            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            mRecyclerName.setLayoutManager(linearLayoutManager1);

            mRecycler = itemView.findViewById(R.id.adapter_generate_bid_list_item_recycler);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            mRecycler.setLayoutManager(linearLayoutManager);
        }
    }
}
