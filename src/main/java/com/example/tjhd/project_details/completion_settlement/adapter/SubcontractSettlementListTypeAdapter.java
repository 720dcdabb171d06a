/*
 * Shows a list of named options as selectable chips and reports the name of each clicked one. Each
 * row shows its name, followed by its number when one is set, and is styled from the row's choose
 * flag. A click on a row without a number toggles only that row. A click on a row with a number
 * clears every row and selects only that one. After either case all rows are redrawn and the
 * clicked name is passed to the listener, which must be set with setOnItemClickListener before the
 * first click.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

public class SubcontractSettlementListTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Data> items;
    private OnItemClickListener mListener;
    private final static int TYPE_ITEM = 0;
    //刷新
    @SuppressLint("NotifyDataSetChanged")
    public void upDataList(ArrayList<Data> list) {
        // Null becomes an empty list, so the click handler, which indexes items directly, always
        // has a list to work on.
        if (list == null) {
            list = new ArrayList<>();
        }
        // The list is kept by reference, so selection changes made by clicks land in the caller's
        // own Data objects.
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single TYPE_ITEM layout, so onCreateViewHolder always takes its
        // inflate branch.
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_subcontract_settlement_list_type, parent, false);
            return new ItemViewHolder(itemView);
        }
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // The Data object captured here is the same instance as items.get(position), so the
            // click handler reads and writes one object.
            Data data = items.get(position);
            //有编号时显示名称加编号
            if (data.getNumber() == null){
                ((ItemViewHolder) holder).mTvName.setText(data.getName());
            }else {
                ((ItemViewHolder) holder).mTvName.setText(data.getName() + " " +data.getNumber());
            }
            //如果选中,改变底色与字体颜色
            if (data.isChoose()){
                ((ItemViewHolder) holder).mTvName.setTextColor(Color.parseColor("#FF409DFE"));
                ((ItemViewHolder) holder).mTvName.setBackgroundResource(R.drawable.a_blue_round2);
            }else {
                ((ItemViewHolder) holder).mTvName.setTextColor(Color.parseColor("#FF1C1C1E"));
                ((ItemViewHolder) holder).mTvName.setBackgroundResource(R.drawable.a_grey_tw_round);
            }
            //每个子View设置监听
            ((ItemViewHolder) holder).mTvName.setOnClickListener(view -> {

                //无编号时切换选中状态,有编号时单选
                if (data.getNumber() == null){
                    // Toggles only this row, so several rows without a number can be chosen at
                    // once: with A and B, a click on A and then on B leaves both chosen.
                    items.get(position).setChoose(!data.isChoose());
                }else {
                    // Clears every row, including rows without a number. With A (no number,
                    // chosen) and C (numbered), a click on C leaves only C chosen.
                    for (Data data1: items) {
                        data1.setChoose(false);
                    }
                    items.get(position).setChoose(true);
                }

                // A full redraw is needed because clearing changes the colours of rows other than
                // the clicked one.
                notifyDataSetChanged();
                // Only the name is reported, not the number.
                mListener.onItemClick(data.getName());
            });
        }
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // items stays null until the first upDataList call, so the list shows zero rows until
        // then.
        return items == null ? 0 : items.size();
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvName = itemView.findViewById(R.id.adapter_subcontract_settlement_list_type_tv);
        }
    }

    //点击回调
    public interface OnItemClickListener {
        void onItemClick(String type);
    }

    //数据类
    public static class Data {
        String name;
        boolean choose;
        /**
         * A null number selects the toggle behaviour and the name-only text; the two-argument
         * constructor leaves it null.
         */
        String number;

        public Data(String name, boolean choose) {
            this.name = name;
            this.choose = choose;
        }

        public Data(String name, boolean choose, String number) {
            this.name = name;
            this.choose = choose;
            this.number = number;
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
