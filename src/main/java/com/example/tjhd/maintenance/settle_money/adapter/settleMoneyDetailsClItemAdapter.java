/*
 * Shows a list of JSON cost rows as recycler items. Each item has a header with the name and total
 * cost, and a detail section with quantity and unit, unit price and total price. Tapping the
 * header opens or closes the detail section and turns the arrow image. Which rows are open is kept
 * apart from the data in mExpanded, keyed by the row object itself, so the state survives when a
 * view holder is recycled and bound to other rows. upDataList must run before the RecyclerView
 * asks for the item count, because mData starts out null.
 */
package com.example.tjhd.maintenance.settle_money.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class settleMoneyDetailsClItemAdapter extends RecyclerView.Adapter<settleMoneyDetailsClItemAdapter.Viewholder>{
    private ArrayList<JSONObject> mData;
    /**
     * JSONObject uses identity for equals and hashCode, so a row stays open only while the same
     * object instance is in mData. Freshly built objects passed to upDataList show as closed.
     */
    private final Set<JSONObject> mExpanded = new HashSet<>();

    public void upDataList(ArrayList<JSONObject> data_list) {
        // A null list becomes an empty one, so getItemCount returns 0 rather than failing.
        mData=data_list==null?new ArrayList<JSONObject>():data_list;
        notifyDataSetChanged();
    }

    @Override
    public Viewholder onCreateViewHolder( ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_settle_money_details_cl_item, parent,false);
        return new Viewholder(inflate);
    }

    @Override
    public void onBindViewHolder( Viewholder holder, int position) {
        JSONObject jsonObject = mData.get(position);
        String name = Utils_Json.getStrVal(jsonObject,"name");
        String costSumPrice = Utils_Json.getStrVal(jsonObject,"cost_sum_price");
        String unit = Utils_Json.getStrVal(jsonObject,"unit");
        String quantity = Utils_Json.getStrVal(jsonObject,"quantity");
        String costPrice = Utils_Json.getStrVal(jsonObject,"cost_price");

        holder.mNameTv.setText(name);
        // cost_sum_price is shown twice: bare in the header and, with the 元 suffix, as the total
        // in the detail section.
        holder.mMoneyTv.setText(Util.keepDecimal(costSumPrice));
        // Quantity and unit are joined with two spaces, for example "3  m".
        holder.mGclTv.setText(quantity+"  "+unit);
        holder.mDjTv.setText(Util.keepDecimal(costPrice)+"元");
        holder.mHjTv.setText(Util.keepDecimal(costSumPrice)+"元");
        // Expanded or collapsed state is kept per row object in mExpanded, not in mData. Binding
        // restores it on the views.
        boolean expanded = mExpanded.contains(jsonObject);
        // The views are reset from the set on every bind, because a recycled holder may still show
        // another row's open or closed state.
        holder.mLinear.setVisibility(expanded?View.VISIBLE:View.GONE);
        holder.mMoneyImage.setRotation(expanded?90:0);
        // A new listener is set on each bind so that it captures this position's jsonObject and
        // holder rather than the row the holder showed before.
        holder.mMoneyDetailLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle goes by the current visibility, not by the set. The two stay in step
                // because each branch updates both, with 90 degrees for open and 0 for closed.
                if (holder.mLinear.getVisibility()==View.GONE){
                    mExpanded.add(jsonObject);
                    holder.mLinear.setVisibility(View.VISIBLE);
                    holder.mMoneyImage.setRotation(90);
                }else {
                    mExpanded.remove(jsonObject);
                    holder.mLinear.setVisibility(View.GONE);
                    holder.mMoneyImage.setRotation(0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView mNameTv;//cl---名称
        LinearLayout mMoneyDetailLinear;//cl---清工费详情布局
        TextView mMoneyTv;//cl---清工费
        ImageView mMoneyImage;//cl---清工费详情图模
        LinearLayout mLinear;//cl---详情内容
        TextView mGclTv;//cl---工程量
        TextView mDjTv;//cl---单价
        TextView mHjTv;//cl---合价

        public Viewholder(View inflate){
            super(inflate);
            mNameTv = (TextView) inflate.findViewById(R.id.adapter_settle_money_details_cl_item_name);
            mMoneyDetailLinear = (LinearLayout)inflate.findViewById(R.id.adapter_settle_money_details_cl_item_money_detail_linear);
            mMoneyTv = (TextView) inflate.findViewById(R.id.adapter_settle_money_details_cl_item_money);
            mMoneyImage = (ImageView) inflate.findViewById(R.id.adapter_settle_money_details_cl_item_money_image);
            mLinear = (LinearLayout)inflate.findViewById(R.id.adapter_settle_money_details_cl_item_linear);
            mGclTv = (TextView) inflate.findViewById(R.id.adapter_settle_money_details_cl_item_gcl);
            mDjTv = (TextView) inflate.findViewById(R.id.adapter_settle_money_details_cl_item_dj);
            mHjTv = (TextView) inflate.findViewById(R.id.adapter_settle_money_details_cl_item_hj);
        }

    }
}
