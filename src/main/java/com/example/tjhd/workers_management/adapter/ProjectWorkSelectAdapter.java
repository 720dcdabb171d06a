/*
 * Renders a selectable worker list: type 1 items draw a select-all header and type 2 items draw
 * worker rows, each parsed from the item's JSON string. updataList installs the items and the
 * starting select-all flag, then redraws. A worker row whose exist value is "true" gets its own
 * icon and ignores taps, while other rows toggle their selected flag and report the uid to
 * OnItemClickListener. Row taps and header taps keep mSelectAll in step with the rows' flags. They
 * redraw the whole list whenever it changes, so the header icon follows.
 */
package com.example.tjhd.workers_management.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.statistics.StatisticsBase;
import com.example.tjhd.R;
import com.example.tjhd.workers_management.data.selectWork;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectWorkSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<selectWork> items;
    private static final int TYPE_TITLE =1;
    private static final int TYPE_ITEM = 2;
    private Context mContext;
    private boolean mSelectAll;//全选标识
    private int mVisibility;//位置等于该值时view显示
    private OnItemClickListener mListener;
    /**
     * visibility is the single adapter position at which a worker row shows its mView; every other
     * row hides it.
     */
    public ProjectWorkSelectAdapter(Context mContext, int visibility){
        this.mContext = mContext;
        mVisibility = visibility;
    }
    public void updataList(ArrayList<selectWork> mList, boolean mSelect) {

        if (mList == null) {
            items = new ArrayList<>();
        } else {
            items = mList;
        }
        mSelectAll = mSelect;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // Only types 1 and 2 get a holder. Because getItemViewType returns the item's type
        // unchanged, every item must carry one of these types.
        if (viewType == TYPE_TITLE) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_candidates_person_title, parent, false);
            holder = new VH_TITLE(rootView);
        } else if (viewType == TYPE_ITEM) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_project_work_manage_item, parent, false);
            holder = new ItemViewHolder(rootView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // Visibility is set on both branches because a recycled holder keeps the state of its
            // last row.
            if(position == mVisibility){
                ((ItemViewHolder)holder).mView.setVisibility(View.VISIBLE);
            }else{
                ((ItemViewHolder)holder).mView.setVisibility(View.GONE);
            }
            ((ItemViewHolder)holder).mImage.setVisibility(View.VISIBLE);
            String exist = "";
            String nickname = "";
            String worker_type = "";
            String uid = "";
            // exist is read with Utils_Json, but the other fields use getString, which throws when
            // a key is missing; the catch then leaves that field and every later one as "". For
            // example, JSON without nickname still yields exist, but nickname, worker_type and uid
            // all stay empty.
            try {
                JSONObject json = new JSONObject(items.get(position).getJson());
                exist = Utils_Json.getStrVal(json,"exist");
                nickname = json.getString("nickname");
                worker_type = json.getString("worker_type");
                uid = json.getString("uid");
            } catch (JSONException e){

            }


            // A selected row always shows the selected icon, even when exist is "true"; only
            // unselected rows mark existing workers differently.
            if (items.get(position).isSelected()) {
                ((ItemViewHolder) holder).mImage.setImageResource(R.drawable.activity_create_enterprise_xz);
            } else {
                if(exist.equals("true")){//已存在
                    ((ItemViewHolder) holder).mImage.setImageResource(R.drawable.adapter_managementactivity_personnel_bkx);
                }else{
                    ((ItemViewHolder) holder).mImage.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
                }
            }


            ((ItemViewHolder)holder).mTv_name.setText(nickname);
            ((ItemViewHolder)holder).mTv_type.setText(worker_type);
            // Effectively final copies let the anonymous listener capture values that were
            // reassigned inside the try block.
            String finalUid = uid;
            String finalExist = exist;
            ((ItemViewHolder)holder).mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows marked as existing cannot be toggled and never notify the listener.
                    if(!finalExist.equals("true")){//false为可选
                        if (items.get(position).isSelected()) {
                            ((ItemViewHolder) holder).mImage.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
                            items.get(position).setSelected(false);
                            // Unselecting any row means not everything is selected, so a set
                            // mSelectAll is cleared and the list is redrawn to update the header
                            // icon.
                            if(mSelectAll){
                                mSelectAll = false;
                                notifyDataSetChanged();
                            }

                        } else {

                            items.get(position).setSelected(true);
                            ((ItemViewHolder) holder).mImage.setImageResource(R.drawable.activity_create_enterprise_xz);
                            //判断是否全选
                            int GetSelected = 0;
                            int GetNumber = 0;
                            // Compares the selected worker rows with the worker rows whose exist
                            // is exactly "false". With three such rows and the third just
                            // selected, both counts are 3 and mSelectAll becomes true.
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).getType() == 2) {
                                    if(items.get(i).isSelected()){
                                        GetSelected ++;
                                    }


                                    try {
                                        JSONObject json = new JSONObject(items.get(i).getJson());
                                        String exist = Utils_Json.getStrVal(json,"exist");

                                        if(exist.equals("false")){
                                            GetNumber++;
                                        }

                                    } catch (JSONException e){

                                    }

                                }
                            }
                            // The redraw happens only when the counts match exactly; otherwise the
                            // header keeps its current icon.
                            if(GetSelected == GetNumber){
                                mSelectAll = true;
                                notifyDataSetChanged();
                            }
                        }
                        // Reached after either branch, so the row's uid is always reported with
                        // its new state.
                        mListener.onItemClick(finalUid, items.get(position).isSelected());
                    }
                }
            });


        } else if (holder instanceof VH_TITLE) {

            if (mSelectAll) {
                ((VH_TITLE) holder).mImage.setImageResource(R.drawable.activity_create_enterprise_xz);
            } else {
                ((VH_TITLE) holder).mImage.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            }

            ((VH_TITLE) holder).mImage.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the label "全选" to StatisticsBase before toggling.
                    StatisticsBase.insertDataNoDuration("全选");
                    // Both branches change only worker rows whose exist is exactly "false", so
                    // existing workers keep whatever flag they had.
                    if (mSelectAll) {
                        mSelectAll = false;
                        ((VH_TITLE) holder).mImage.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
                        //修改item
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getType() == 2) {
                                try {
                                    JSONObject json = new JSONObject(items.get(i).getJson());
                                    String exist = Utils_Json.getStrVal(json,"exist");
                                    if(exist.equals("false")){
                                        items.get(i).setSelected(false);
                                    }
                                } catch (JSONException e){

                                }
                            }
                        }

                    } else {
                        mSelectAll = true;
                        ((VH_TITLE) holder).mImage.setImageResource(R.drawable.activity_create_enterprise_xz);
                        //修改item
                        for (int i = 0; i < items.size(); i++) {

                            if (items.get(i).getType() == 2) {
                                try {
                                    JSONObject json = new JSONObject(items.get(i).getJson());
                                    String exist = Utils_Json.getStrVal(json,"exist");
                                    if(exist.equals("false")){
                                        items.get(i).setSelected(true);
                                    }


                                } catch (JSONException e){

                                }
                            }
                        }
                    }
                    // The full redraw brings every worker row's icon in line with the changed
                    // flags.
                    notifyDataSetChanged();
                    // The header reports an empty uid, unlike row taps, together with the new
                    // select-all state.
                    mListener.onItemClick("",mSelectAll);
                }
            });

        }
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type picks the layout, so the data list must include the header as an
        // item of type 1.
        return items.get(position).getType();
    }

    public  class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView   mTv_name;
        TextView   mTv_type;
        View  mView;


        public ItemViewHolder(View itemView) {
            super(itemView);
            // This adapter reuses the manage layout, so that layout's project-name view is hidden
            // once, when the holder is created.
            itemView.findViewById(R.id.adapter_project_work_manage_item_prjName).setVisibility(View.GONE);
            mImage = itemView.findViewById(R.id.adapter_project_work_manage_item_image);
            mTv_name = itemView.findViewById(R.id.adapter_project_work_manage_item_name);
            mTv_type = itemView.findViewById(R.id.adapter_project_work_manage_item_type);
            mView = itemView.findViewById(R.id.adapter_project_work_manage_item_view);
        }
    }
    public class VH_TITLE extends RecyclerView.ViewHolder {
        ImageView mImage;



        public VH_TITLE(View rootView) {
            super(rootView);
            mImage = (ImageView) itemView.findViewById(R.id.project_candidates_person_title_image);
        }
    }

    /**
     * Receives a worker's uid and its new selected state, or an empty uid and the new select-all
     * state after a header tap.
     */
    public interface OnItemClickListener {
        void onItemClick(String uid, boolean bl);
    }
}
