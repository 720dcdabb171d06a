/*
 * Renders a project's worker list from items that each carry a JSON string, one row layout per
 * item. updataList must run first: it installs the items, the delete-mode flag, the caller's uid
 * list and the project name, then redraws everything. Each bind parses the row's JSON for its
 * fields, and the first row alone also shows the project name. In delete mode the row image
 * toggles the item's selected flag and adds or removes the row's uid in the caller's list.
 * Non-admin rows show an add button that reports the worker through OnItemClickListener.
 */
package com.example.tjhd.workers_management.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.workers_management.data.projectWorkManage;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectWorkManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<projectWorkManage> items;
    private static final int TYPE_TITLE =0;
    private Context mContext;
    /**
     * When true, rows show the selection image so workers can be picked.
     */
    private boolean  mBlDelete;
    /**
     * The caller's own list, assigned directly rather than copied: selection clicks add and remove
     * uids in it, so the caller reads the picked workers from it.
     */
    private ArrayList<String> mDataUid;
    private OnItemClickListener mListener;
    private String project_name;

    public ProjectWorkManageAdapter(Context mContext){
        this.mContext = mContext;
    }
    public void updataList(ArrayList<projectWorkManage> mList, boolean blDelete, ArrayList<String> dataUid, String name) {

        // A null list becomes empty, so getItemCount and binding never see null items after this
        // call.
        if (mList == null) {
            items = new ArrayList<>();
        } else {
            items = mList;
        }
        mBlDelete = blDelete;
        mDataUid = dataUid;
        project_name = name;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // getItemViewType always returns TYPE_TITLE, so every row uses this layout.
        if (viewType == TYPE_TITLE) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_project_work_manage_item, parent, false);
            holder = new ItemViewHolder(rootView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // The project name is shown as a header inside the first worker row rather than as a
            // separate view type; the else branch hides it again because holders are recycled.
            if(position == 0){
                ((ItemViewHolder)holder).mTv_prjName.setVisibility(View.VISIBLE);
                ((ItemViewHolder)holder).mTv_prjName.setText("项目名称：" + project_name);
            }else{
                ((ItemViewHolder)holder).mTv_prjName.setVisibility(View.GONE);
            }
            if(mBlDelete){
                ((ItemViewHolder)holder).mImage.setVisibility(View.VISIBLE);
            }else{
                ((ItemViewHolder)holder).mImage.setVisibility(View.GONE);
            }

            // The icon follows the stored flag, so a selection survives scrolling and rebinding.
            if (items.get(position).isSelected()) {
                ((ItemViewHolder) holder).mImage.setImageResource(R.drawable.activity_create_enterprise_xz);
            } else {
                ((ItemViewHolder) holder).mImage.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            }

            JSONObject object = null;
            // If parsing fails, object stays null and is still passed to Utils_Json.getStrVal for
            // every field.
            try {
                object = new JSONObject(items.get(position).getJson());
            } catch (JSONException e) {
            }
            String nickname = Utils_Json.getStrVal(object,"nickname");
            String phone = Utils_Json.getStrVal(object,"phone");
            String worker_type = Utils_Json.getStrVal(object,"worker_type");
            String uid = Utils_Json.getStrVal(object,"uid");
            String is_admin = Utils_Json.getStrVal(object,"is_admin");

            String eid = Utils_Json.getStrVal(object,"eid");
            String poly_id = Utils_Json.getStrVal(object,"poly_id");

            // Only the exact string "true" marks an admin; admins get the managers label and
            // everyone else gets the add button.
            if(is_admin.equals("true")){
                ((ItemViewHolder)holder).mTvManagers.setVisibility(View.VISIBLE);
                ((ItemViewHolder)holder).mTvManagersAdd.setVisibility(View.GONE);

            }else {
                ((ItemViewHolder)holder).mTvManagers.setVisibility(View.GONE);
                ((ItemViewHolder)holder).mTvManagersAdd.setVisibility(View.VISIBLE);

            }



            ((ItemViewHolder)holder).mTvManagersAdd.setOnClickListener(v -> {

                // Passes the uid, eid, nickname and phone read when this row was bound.
                mListener.onItemClickManagersAdd(uid,eid,nickname,phone);


            });



            ((ItemViewHolder)holder).mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the item's flag and mirrors it in mDataUid: deselecting removes one
                    // matching uid and selecting appends it, so selecting and then deselecting a
                    // row leaves the list as it was. The icon is set here directly instead of
                    // through a rebind.
                    if (items.get(position).isSelected()) {
                        mDataUid.remove(uid);
                        ((ItemViewHolder) holder).mImage.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
                        items.get(position).setSelected(false);
                    } else {
                        mDataUid.add(uid);
                        items.get(position).setSelected(true);
                        ((ItemViewHolder) holder).mImage.setImageResource(R.drawable.activity_create_enterprise_xz);
                    }
                }
            });

            // The name is followed by an HTML em space and then the phone in small text, both in
            // the same color; Html.fromHtml turns the markup into styled text.
            String strName = "<font color='#1C1C1E'>" + nickname + "&emsp;</font>";
            String strPhone = "<font color='#1C1C1E'><small>" + phone + "</small></font>";
            ((ItemViewHolder)holder).mTv_name.setText(Html.fromHtml(strName + strPhone));

            ((ItemViewHolder)holder).mTv_type.setText(worker_type);
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }


    @Override
    public int getItemCount() {
        // Zero until updataList has run, because items starts out null.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_TITLE;
    }

    public  class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView  mTv_prjName;
        ImageView mImage;
        TextView   mTv_name;
        TextView  mTv_type;
        TextView  mTvManagers;
        TextView  mTvManagersAdd;


        public ItemViewHolder(View itemView) {
            super(itemView);
            mTv_prjName = itemView.findViewById(R.id.adapter_project_work_manage_item_prjName);
            mImage = itemView.findViewById(R.id.adapter_project_work_manage_item_image);
            mTv_name = itemView.findViewById(R.id.adapter_project_work_manage_item_name);
            mTv_type = itemView.findViewById(R.id.adapter_project_work_manage_item_type);
            mTvManagers = itemView.findViewById(R.id.adapter_project_work_manage_item_managers);
            mTvManagersAdd = itemView.findViewById(R.id.adapter_project_work_manage_item_managers_add);



        }
    }


    /**
     * Implemented by the host to handle the add button; it receives the row's uid, eid, nickname
     * and phone.
     */
    public interface OnItemClickListener {
        void onItemClickManagersAdd(String uid,String eid, String name,String phone);
    }
}
