/*
 * Lists people who can be picked, each with a name, phone, duty and a check image, and lets the
 * user toggle them on and off. Selection is kept in two places at once: the isSelected flag on
 * each Data row and the caller's itemsUid list. A tap edits itemsUid directly, so the caller can
 * read the chosen uids without a callback. Both lists arrive together through updataList and are
 * held by reference. They stay in step only if itemsUid starts out holding exactly the uids of the
 * rows flagged selected.
 */
package com.example.tjhd.maintenance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

public class maintenancePersonAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<Data> items;
    /**
     * Caller-owned list of selected uids; taps add to it and remove from it in place.
     */
    private ArrayList<String> itemsUid;
    private static final int TYPE_TITLE = 0;  //普通Item View

    public maintenancePersonAddAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null items list becomes an empty list. itemsUid is stored as given and is first touched
     * when a row is tapped.
     */
    public void updataList(ArrayList<Data> items,ArrayList<String> itemsUid) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        this.itemsUid = itemsUid;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_maintenance_person_add, parent, false);
            ItemViewHolder mViewHolder = new ItemViewHolder(mView);
            return mViewHolder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof ItemViewHolder) {

            // The bottom view is shown only under the last row.
            if (position == items.size() - 1) {
                ((ItemViewHolder) holder).mView.setVisibility(View.VISIBLE);

            } else {
                ((ItemViewHolder) holder).mView.setVisibility(View.GONE);
            }
            // The uid is captured at bind time for the tap handler below.
            String uid=items.get(position).getUid();
            ((ItemViewHolder) holder).mTv_name.setText(items.get(position).getName());
            ((ItemViewHolder) holder).mTvPhone.setText(items.get(position).getPhone());
            ((ItemViewHolder) holder).mTvDuty.setText(items.get(position).getDuty());
            if(items.get(position).isSelected()){
                ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.activity_create_enterprise_xz);
            }else{
                ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            }

            // A tap toggles the row by updating the flag, the shared uid list and the check image
            // together. Only this row's image is changed, instead of rebinding the whole list.
            holder.itemView.setOnClickListener(view -> {
                if(items.get(position).isSelected()){
                    // ArrayList.remove(Object) drops only the first equal uid, so a uid listed
                    // twice in itemsUid leaves one copy behind.
                    itemsUid.remove(uid);
                    items.get(position).setSelected(false);

                    ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
                }else{
                    // Appends without checking for an existing entry. If a row flagged unselected
                    // already has its uid in itemsUid, that uid ends up listed twice.
                    itemsUid.add(uid);
                    items.get(position).setSelected(true);

                    ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.activity_create_enterprise_xz);
                }

            });
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_TITLE;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mTv_name, mTvPhone, mTvDuty;
        View mView;
        public ItemViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.adapter_maintenance_person_add_xz);
            mTv_name = view.findViewById(R.id.adapter_maintenance_person_add_name);
            mTvPhone = view.findViewById(R.id.adapter_maintenance_person_add_phone);
            mTvDuty = view.findViewById(R.id.adapter_maintenance_person_add_duty);
            mView = view.findViewById(R.id.adapter_maintenance_person_add_view);
        }
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String uid,boolean isDelete);
    }

    /**
     * Plain row model; only the selected flag can change after construction.
     */
    public static class Data{
        String uid,name,phone,duty;
        boolean isSelected;
        public Data(String uid,String name,String phone,String duty,boolean isSelected){
            this.uid=uid;
            this.name=name;
            this.phone=phone;
            this.duty=duty;
            this.isSelected=isSelected;

        }
        public void setSelected(boolean Selected) {
            this.isSelected=Selected;
        }
        public String getUid() {
            return uid;
        }
        public String getName() {
            return name;
        }
        public String getPhone() {
            return phone;
        }
        public String getDuty() {
            return duty;
        }
        public boolean isSelected() {
            return isSelected;
        }
    }
}
