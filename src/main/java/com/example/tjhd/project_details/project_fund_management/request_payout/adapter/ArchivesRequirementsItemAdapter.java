/*
 * Shows archive requirements as a two-level list: each ArchivesData row is drawn either as a
 * single title line or as a titled block that holds its own nested RecyclerView. getItemViewType
 * returns the row's stored type unchanged, and that type picks both the layout and the holder
 * class. For block rows, onBindViewHolder turns the row's "children" array into a list of
 * JSONObjects and passes it to the ArchivesRequirementsItemDetailsAdapter owned by that holder.
 * Rows appear only after upDataList has been called.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesRequirementsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values must match the type that callers store in ArchivesData, since getItemViewType
     * passes that type straight through to onCreateViewHolder.
     */
    private final int TYPE_TITLE = 0;
    private final int TYPE_RECYCLER = 1;//请款列表请款要求详情

    /**
     * Used only as the context for each nested list's LinearLayoutManager.
     */
    private Activity act;

    /**
     * Null until upDataList runs; getItemCount reports 0 in the meantime.
     */
    private ArrayList<ArchivesData> items;

    /**
     * One row of the outer list: type 0 is a title, type 1 is a nested list, and type 100 is an
     * empty placeholder layout. jsonObject supplies "name", and for type 1 it also supplies
     * "children".
     */
    public static class ArchivesData {
        private int type;
        public JSONObject jsonObject;

        public ArchivesData(int type, JSONObject jsonObject) {
            this.type = type;
            this.jsonObject = jsonObject;
        }

        public int getType() {
            return type;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }

    public ArchivesRequirementsItemAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Stores the caller's list itself rather than a copy, turns null into an empty list, and then
     * redraws every row.
     */
    public void upDataList(ArrayList<ArchivesData> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<ArchivesData>();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_archives_requirements_item_title, parent, false);
            return new mVH_TITLE(view);
        } else if (viewType == TYPE_RECYCLER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_archives_requirements_item_recycler, parent, false);
            return new mVH_RECYCLER(view);
        } else if (viewType == 100) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_moren_hui, parent, false);
            return new mVH_MR(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JSONObject jsonObject = items.get(position).getJsonObject();
        if (holder instanceof mVH_TITLE) {
            String name = Utils_Json.getStrVal(jsonObject, "name");
            ((mVH_TITLE) holder).mTv_name.setText(name);
        } else if (holder instanceof mVH_RECYCLER) {
            String title = Utils_Json.getStrVal(jsonObject, "name");
            // For example, children [{"name":"A"},{"name":"B"}] gives a nested list of two rows;
            // any entry that getJSONObject rejects is left out.
            JSONArray children = Utils_Json.getJSONArrayVal(jsonObject, "children");
            ArrayList<JSONObject> data = new ArrayList<JSONObject>();
            for (int i = 0; i < children.length(); i++) {
                try {
                    data.add(children.getJSONObject(i));
                } catch (JSONException e) {
                }
            }
            mVH_RECYCLER mH = ((mVH_RECYCLER) holder);
            mH.mTitleTv.setText(title);
            // The inner adapter's list is replaced on every bind, so a recycled holder shows only
            // the current row's children.
            mH.mAdapter.upDataList(data);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class mVH_TITLE extends RecyclerView.ViewHolder {
        TextView mTv_name;

        public mVH_TITLE(@NonNull View itemView) {
            super(itemView);
            mTv_name = itemView.findViewById(R.id.adapter_archives_requirements_item_title_name);
        }
    }

    public class mVH_RECYCLER extends RecyclerView.ViewHolder {
        TextView mTitleTv;
        ArchivesRequirementsItemDetailsAdapter mAdapter;

        /**
         * The nested RecyclerView, its layout manager and its adapter are built once per holder
         * and reused across binds; only the data changes in onBindViewHolder.
         */
        public mVH_RECYCLER(@NonNull View view) {
            super(view);
            mTitleTv = view.findViewById(R.id.adapter_archives_requirements_item_recycler_title);
            RecyclerView mRecyclerView = view.findViewById(R.id.adapter_archives_requirements_item_recycler_rv);
            //内层列表禁止竖向滑动
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mAdapter = new ArchivesRequirementsItemDetailsAdapter();
            // Starting with an empty list lets the inner adapter's getItemCount, which calls
            // items.size() without a null check, work before the first bind.
            mAdapter.upDataList(null);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    public class mVH_MR extends RecyclerView.ViewHolder {
        public mVH_MR(@NonNull View itemView) {
            super(itemView);
        }
    }


}
