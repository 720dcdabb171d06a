/*
 * Binds deduction entries, each held as a JSON object, in one of three display modes chosen by the
 * type string given to upDataList. In "一级列表" each row shows only its name and formatted amount. In
 * "二级列表" rows are bold and expandable: their "list" array feeds a nested
 * deductListSubcontractItemAdapter that appears when the row is unfolded. In "维修扣款明细" rows are
 * bold and show the raw "date" value. The fold state lives in each row's Data, so it survives
 * rebinding. upDataList must run before the list is shown, because items and type start out null.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class deductListSubcontractAdapter extends RecyclerView.Adapter<deductListSubcontractAdapter.ViewHolder> {
    private Activity act;
    private ArrayList<Data> items;
    public String type;

    public deductListSubcontractAdapter(Activity act) {
        this.act = act;
    }

    //刷新
    @SuppressLint("NotifyDataSetChanged")
    public void upDataList(ArrayList<Data> list, String type) {
        if (list == null) {
            list = new ArrayList<>();
        }
        items = list;

        // One type applies to every row. It is set before the refresh so that every bind reads the
        // new mode.
        this.type = type;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_deduct_list_subcontract, parent, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        //根据type展示不同的样式
        Data data = items.get(position);
        JSONObject jsonObject = data.getJsonObject();
        //名称,没有时取原因
        String name = Utils_Json.getStrVal(jsonObject,"name");
        // When "name" gives an empty string, the row falls back to the "reason" text. That text
        // also becomes the name handed to the child rows.
        if (name.isEmpty()){
            name = Utils_Json.getStrVal(jsonObject,"reason");
        }
        //金额
        String amount = Utils_Json.getStrVal(jsonObject,"amount");

        holder.mTvName.setText(name);
        // The amount is passed through Util.keepDecimal before it is shown. A type string that
        // matches none of the three branches gets only this name and price, and the other views
        // keep whatever state the recycled holder had.
        holder.mTvPrice.setText(Util.keepDecimal(amount));

        //如果是一级列表
        if (type.equals("一级列表")){
            //字体样式改变
            holder.mTvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            //图标隐藏
            holder.mImageView.setVisibility(View.GONE);
            //列表隐藏
            holder.mRecycler.setVisibility(View.GONE);
            //日期隐藏
            holder.mTvDate.setVisibility(View.GONE);
        }else if (type.equals("二级列表")){
            //字体样式改变
            holder.mTvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            //图标显示
            holder.mImageView.setVisibility(View.VISIBLE);
            //日期隐藏
            holder.mTvDate.setVisibility(View.GONE);
            //如果展开
            if (data.isFold()){
                //列表显示
                holder.mRecycler.setVisibility(View.VISIBLE);
                //旋转180度
                holder.mImageView.setRotation(180);
            }else {
                //图标复位
                holder.mImageView.setRotation(0);
                //列表隐藏
                holder.mRecycler.setVisibility(View.GONE);
            }

            //赋值adapter
            ArrayList<deductListSubcontractItemAdapter.Data>datas = new ArrayList<>();
            // Each child keeps the parent's displayed name. The item adapter uses it to choose its
            // price field: a parent named "待处罚金额" makes its children show "monetary_fine".
            JSONArray jsonArray = Utils_Json.getJSONArrayVal(jsonObject,"list");
            for (int i = 0; i < jsonArray.length(); i++) {
                // An entry that is not a JSON object is skipped silently, so the child list can be
                // shorter than the array.
                try {
                    datas.add(new deductListSubcontractItemAdapter.Data(name,jsonArray.getJSONObject(i)));
                }catch (JSONException e){}
            }
            // The child list is rebuilt on every bind because holders are recycled across
            // different parent rows.
            holder.mAdapter.upDataList(datas);
            //点击事件
            holder.itemView.setOnClickListener(view -> {
                // The click flips isFold and updates the views directly, with no notify. Because
                // bind applies the same rotation and visibility from isFold, a recycled row shows
                // the state it last had.
                if (data.isFold()){
                    data.setFold(false);
                    //旋转0度
                    holder.mImageView.setRotation(0);
                    //列表隐藏
                    holder.mRecycler.setVisibility(View.GONE);
                }else {
                    data.setFold(true);
                    //列表显示
                    holder.mRecycler.setVisibility(View.VISIBLE);
                    //旋转180度
                    holder.mImageView.setRotation(180);
                }


            });
        }else if (type.equals("维修扣款明细")){
            // The date is shown as it comes from the JSON, without the date conversion the item
            // adapter applies.
            String date = Utils_Json.getStrVal(jsonObject,"date");
            //日期
            holder.mTvDate.setText(date);
            //字体样式改变
            holder.mTvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            //图标隐藏
            holder.mImageView.setVisibility(View.GONE);
            //列表隐藏
            holder.mRecycler.setVisibility(View.GONE);
            //日期显示
            holder.mTvDate.setVisibility(View.VISIBLE);
        }



    }


    @Override
    public int getItemCount() {
        // Unlike the other adapters, this one has no null guard, so upDataList must be called
        // before the first layout pass.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName,mTvPrice,mTvDate;
        ImageView mImageView;
        RecyclerView mRecycler;
        deductListSubcontractItemAdapter mAdapter;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvName = itemView.findViewById(R.id.adapter_deduct_list_subcontract_name);
            mTvPrice = itemView.findViewById(R.id.adapter_deduct_list_subcontract_price);
            mImageView = itemView.findViewById(R.id.adapter_deduct_list_subcontract_image);
            mRecycler = itemView.findViewById(R.id.adapter_deduct_list_subcontract_recycler);
            mTvDate = itemView.findViewById(R.id.adapter_deduct_list_subcontract_date);


            //列表初始化

            mRecycler.setLayoutManager(new LinearLayoutManager(act){
                // The nested list reports that it cannot scroll vertically, so it does not scroll
                // on its own.
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // Each holder creates its child adapter once and reuses it. Each bind only swaps its
            // data.
            mAdapter = new deductListSubcontractItemAdapter();
            // Starting with an empty list gives the child adapter a non-null list to count before
            // the first bind fills it.
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);

        }
    }
    //数据类
    public static class Data {
       JSONObject jsonObject;
       /**
        * true means expanded: the child list is visible and the arrow is rotated 180 degrees.
        */
       boolean isFold;
       public Data(JSONObject jsonObject,boolean isFold){
           this.jsonObject = jsonObject;
           this.isFold = isFold;
       }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public void setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public boolean isFold() {
            return isFold;
        }

        public void setFold(boolean fold) {
            isFold = fold;
        }
    }


}
