/*
 * Builds a details screen as a list of sections, where each Data's type selects the layout and how
 * its JSONObject is shown. A type 1 section shows a title above a nested TextFileAdapter of
 * label/value rows, and its title string decides which JSON fields are read. A type 2 section
 * lists only the remark records that have text, and tapping it opens
 * OnlineHarvestSquareDetailsActivity with the record id. Type 100 is an empty placeholder layout.
 * The nested lists cannot scroll vertically, so only the outer list scrolls.
 */
package com.example.tjhd.project_details.harvest_square.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.harvest_square.OnlineHarvestSquareDetailsActivity;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperHarvestSquareDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context for the nested layout managers and adapters, and the activity that starts the
     * details screen.
     */
    private Activity act;
    private ArrayList<Data> items;

    /**
     * The view types used by getItemViewType; the placeholder type 100 is used only as a literal.
     */
    private static final int TYPE_RECYCLER = 1;
    private static final int TYPE_Recipient = 2;

    /**
     * One section: its view type, its title, and the JSON it is built from.
     */
    public static class Data {
        private int type;
        private String title;
        private JSONObject jsonObject;

        public Data(int type, String title, JSONObject jsonObject) {
            this.type = type;
            this.title = title;
            this.jsonObject = jsonObject;
        }

        /**
         * Leaves title and jsonObject null; the placeholder holder reads neither.
         */
        public Data(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }

    public PaperHarvestSquareDetailsAdapter(Activity act) {
        this.act = act;
    }

    /**
     * A null list becomes an empty one, and every section is redrawn.
     */
    public void upDataList(ArrayList<Data> list) {
        this.items = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The Data type is the view type itself, so it must be 1, 2 or 100 to get a holder.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the three handled here falls through to return null.
        if (viewType == TYPE_RECYCLER) {
            // 创建信息列表的ViewHolder
            View normalView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_paper_harvest_square_details_recycler, parent, false);
            return new mVH_RECYCLER(normalView);
        } else if (viewType == TYPE_Recipient) {
            // 创建收方记录的ViewHolder
            View scrollableView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_paper_harvest_square_details_recycler_recipient, parent, false);
            return new mVH_Recipient(scrollableView);
        }else if (viewType == 100) {
            // 创建默认占位的ViewHolder
            View scrollableView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.act_moren_hui, parent, false);
            return new mVH_MR(scrollableView);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Chooses the branch by holder class; the placeholder holder needs no binding.
        if (holder instanceof mVH_RECYCLER) {

            Data data = items.get(position);

            String title = data.getTitle();
            JSONObject jsonObject = data.getJsonObject();

            mVH_RECYCLER vh = (mVH_RECYCLER) holder;

            vh.mTvTitle.setText(title);

            // The row list is rebuilt on each bind and replaces the nested adapter's content, so
            // recycled holders keep no stale rows.
            ArrayList<TextFileData> list = new ArrayList<>();

            // The title string decides which fields are read; any other title leaves the nested
            // list empty.
            if(title.equals("单据信息")){

                String mCode = Utils_Json.getStrVal(jsonObject, "code");
                String mProjectName = Utils_Json.getStrVal(jsonObject, "project_name");
                String mProfessionType = Utils_Json.getStrVal(jsonObject, "profession_type");
                String mTypeName = Utils_Json.getStrVal(jsonObject, "type_name");
                String mContractName = Utils_Json.getStrVal(jsonObject, "contract_name");
                String mCompanyName = Utils_Json.getStrVal(jsonObject, "company_name");

                String mCreated_at = Utils_Json.getStrVal(jsonObject, "created_at");
                String mCreated = Utils_Json.getStrVal(jsonObject, "created_name");

                // Type 1 rows are label/value pairs; the trailing spaces in shorter labels pad
                // them to line up with the longer ones.
                list.add(new TextFileData(1,"单据编号：",mCode));
                list.add(new TextFileData(1,"创建时间：", DateUtils.DeleteSeconds(mCreated_at)));
                list.add(new TextFileData(1,"创建人：    ",mCreated));

                list.add(new TextFileData(1,"项目名称：",mProjectName));
                list.add(new TextFileData(1,"专业类型：",mProfessionType));
                list.add(new TextFileData(1,"合同类型：",mTypeName));
                list.add(new TextFileData(1,"合同名称：",mContractName));
                list.add(new TextFileData(1,"供应商：    ",mCompanyName));

            }else if(title.equals("收方信息")){

                String mRemark = Utils_Json.getStrVal(jsonObject, "remark");
                // The files field holds a JSON array as text; an empty string or the literal
                // "null" is skipped instead of parsed.
                String mFiles = Utils_Json.getStrVal(jsonObject, "files");

                ArrayList<String> imgList = new ArrayList<>();
                ArrayList<String> nameList = new ArrayList<>();
                // A parse error is caught and ignored, and whatever was collected before it is
                // still shown.
                try {
                    if(!mFiles.isEmpty() && !mFiles.equals("null")){
                        JSONArray jsonArray = new JSONArray(mFiles);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectVal = jsonArray.getJSONObject(i);

                            imgList.add(jsonObjectVal.getString("url"));
                            nameList.add(jsonObjectVal.getString("name"));
                        }
                    }
                } catch (JSONException e) {
                }


                // The type 2 row takes the URL list and the name list as parallel lists, one entry
                // of each per file.
                list.add(new TextFileData(2,"收方单：    ",imgList,nameList));

                // A literal "null" remark is shown as an empty value.
                if(mRemark.equals("null")) mRemark = "";
                list.add(new TextFileData(1,"说明：        ",mRemark));
            }

            vh.mAdapter.upDataList(list);
        }else if(holder instanceof mVH_Recipient){

            // This section's JSON supplies both the remark_list array and the id passed to the
            // details screen.
            JSONObject jsonObject = items.get(position).getJsonObject();

            JSONArray mList = Utils_Json.getJSONArrayVal(jsonObject, "remark_list");

            String mId = Utils_Json.getStrVal(jsonObject, "id");

            // 只保留有备注的记录
            ArrayList<JSONObject> jsonObjectList = new ArrayList<>();
            // Keeps only the entries whose remark is non-empty, so the nested list shows only
            // records with remarks.
            for (int i = 0; i < mList.length(); i++) {
                JSONObject jsonObjectVal = null;
                try {
                    jsonObjectVal = mList.getJSONObject(i);
                } catch (JSONException e) {
                }
                String mRemark = Utils_Json.getStrVal(jsonObjectVal, "remark");
                if(!mRemark.isEmpty()){
                    jsonObjectList.add(jsonObjectVal);
                }
            }

            mVH_Recipient vh = (mVH_Recipient) holder;

            vh.mAdapter.upDataList(jsonObjectList);

            // Tapping the section opens the details screen with this record's id and an empty
            // quota_items value.
            vh.mLinear.setOnClickListener(v -> {
                Intent intent = new Intent(act, OnlineHarvestSquareDetailsActivity.class);
                intent.putExtra("id", mId);
                intent.putExtra("quota_items", "");
                act.startActivity(intent);
            });


        }

    }

    @Override
    public int getItemCount() {
        // Null-safe, so the list can be attached before upDataList is called.
        return items == null ? 0 : items.size();
    }


    /**
     * Creates its nested list and adapter once per inflated holder; each bind only replaces that
     * adapter's data.
     */
    public class mVH_Recipient extends RecyclerView.ViewHolder {
        LinearLayout mLinear;
        HarvestSquareDetailsItemListAdapter mAdapter;
        public mVH_Recipient(View itemView) {
            super(itemView);

            mLinear = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_recipient_linear);

            RecyclerView mRV = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_recipient_rv);
            // Turns off vertical scrolling in the nested list so the outer list handles the
            // gesture.
            mRV.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false; // 禁止垂直滚动
                }
            });
            mAdapter = new HarvestSquareDetailsItemListAdapter();
            mAdapter.upDataList(null);
            mRV.setAdapter(mAdapter);
        }

    }

    /**
     * Title view plus a nested, non-scrolling TextFileAdapter that is filled again on each bind.
     */
    public class mVH_RECYCLER extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        TextFileAdapter mAdapter;
        public mVH_RECYCLER(View itemView) {
            super(itemView);

            mTvTitle = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_title);

            RecyclerView mRV = itemView.findViewById(R.id.adapter_paper_harvest_square_details_recycler_rv);
            mRV.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false; // 禁止垂直滚动
                }
            });
            mAdapter = new TextFileAdapter(act);
            mAdapter.upDataList(null);
            mRV.setAdapter(mAdapter);
        }

    }

    /**
     * Placeholder holder for view type 100; it only wraps the inflated layout.
     */
    public class mVH_MR extends RecyclerView.ViewHolder {

        public mVH_MR(View itemView) {
            super(itemView);
        }

    }

}
