/*
 * Shows a list of contract choices, one row per item, each with its name, contract code and
 * contract type. It marks the row whose id equals mSelectId as selected. A row click passes that
 * row's content, id and JSON object to the registered listener. The adapter never changes the
 * selection itself, so the caller must call upDataList with a new id to move the check mark.
 */
package com.example.tjhd.project_details.project_fund_management.collect_money.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.change_negotiation.dialog.SingleChoiceDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChangeContractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<SingleChoiceDialog.SingleChoiceBean> items;
    /**
     * Compared against each item's id during binding to choose the selected or unselected
     * drawable. It is public, so the caller can read or replace it directly.
     */
    public String mSelectId;


    // 点击事件
    public interface OnItemClickListener {
        void onItemClick(String content,String id,JSONObject jsonObject);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public ChangeContractAdapter(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * A null list becomes an empty list, so getItemCount returns 0. The whole list is redrawn
     * because the selected id may have changed for any row.
     */
    public void upDataList(ArrayList<SingleChoiceDialog.SingleChoiceBean> mDataList,String mSelectId) {
        this.items = mDataList==null?new ArrayList<>():mDataList;
        this.mSelectId=mSelectId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_change_contract, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String name = items.get(position).getContent();
        String id = items.get(position).getId();
        JSONObject jsonObject=items.get(position).getJsonObject();
        ((ItemViewHolder) holder).tx_contract_name.setText(name);
        ((ItemViewHolder) holder).tx_contract_code.setText("合同编码："+items.get(position).getCode());
        ((ItemViewHolder) holder).tx_contract_type.setText("合同类型："+items.get(position).getType_name());



        // Both branches set a background, so a recycled row never keeps the check mark of the row
        // it showed before.
        if(mSelectId.equals(items.get(position).getId()))
        {
            ((ItemViewHolder) holder).ima_select_contract.setBackgroundResource(R.drawable.adapter_add_inspection_results_title_xz);
        }else {
            ((ItemViewHolder) holder).ima_select_contract.setBackgroundResource(R.drawable.adapter_add_inspection_results_title_noxz);

        }




        // The listener receives the name, id and JSON captured in this bind call, not values read
        // again at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mListener.onItemClick(name,id,jsonObject);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the row's check image and its three text views, looked up once when the row is
     * inflated.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView ima_select_contract;//是否选中
        TextView tx_contract_name;//合同名称
        TextView tx_contract_code;
        TextView tx_contract_type;


        public ItemViewHolder(View itemView) {
            super(itemView);
            ima_select_contract=(ImageView)itemView.findViewById(R.id.ima_select_contract);
            tx_contract_name = (TextView) itemView.findViewById(R.id.tx_contract_name);
            tx_contract_code = (TextView) itemView.findViewById(R.id.tx_contract_code);
            tx_contract_type= (TextView) itemView.findViewById(R.id.tx_contract_type);

        }

    }
}
