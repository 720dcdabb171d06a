/*
 * Shows maintenance records as cards, each card flattening a group of JSON records into rows for a
 * nested TextFileAdapter list. Each Data item chooses its view type: type 1 builds a card, and
 * type 100 inflates a placeholder layout that gets no binding. The nested rows are rebuilt on
 * every bind, so a card shows the Data currently at its position. Placeholder items come from the
 * one-argument Data constructor and leave title, date and records null. Only type 1 items read
 * those fields.
 */
package com.example.tjhd.maintenance.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class maintenanceRecordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity act;
    private ArrayList<Data> mDatas;
    /**
     * Card type; 100 is the placeholder type checked in onCreateViewHolder.
     */
    private static final int TYPE_RECYCLER = 1;  //普通Item View

    public maintenanceRecordsAdapter(Activity act) {
        this.act = act;
    }

    public void upDataList(ArrayList<Data> datas) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * The view type comes straight from each Data's type field, so the caller decides where
     * placeholders appear in the list.
     */
    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_RECYCLER) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_maintenance_records_recycler, parent, false);
            mVH_RECYCLER mViewHolder = new mVH_RECYCLER(mView);
            return mViewHolder;
        } else if (viewType == 100) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_moren_hui, parent, false);
            mVH_MR mViewHolder = new mVH_MR(mView);
            return mViewHolder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Data item = mDatas.get(position);
        if (holder instanceof mVH_RECYCLER) {

            // Local rows list for the nested adapter; inside this branch it hides the adapter's
            // own mDatas field.
            ArrayList<TextFileData> mDatas = new ArrayList<>();
            String maintenanceType = item.getTitle();
            String time = item.getDate();
            ArrayList<JSONObject> objs = item.getArrayList();

            // Each record adds a files row, an optional remark row and a filled-by row. Every
            // record after the first is preceded by a type 4 row with empty text. The date row is
            // added only before the first record. Two records with remarks and a non-empty date
            // give 1 + 3 + 1 + 3 = 8 rows. An empty record list gives no rows, not even the date.
            for (int i = 0; i < objs.size(); i++) {

                if (i == 0 && !time.isEmpty()) {
                    mDatas.add(new TextFileData(9, time, ""));
                }
                if (i != 0) {
                    mDatas.add(new TextFileData(4, "", ""));

                }
                JSONObject obj = objs.get(i);

                String files = Utils_Json.getStrVal(obj, "files");
                String enterpriseName = Utils_Json.getStrVal(obj, "created_name");
                String remarks = Utils_Json.getStrVal(obj, "remark");//备注

                ArrayList<String> urls = new ArrayList<>();
                ArrayList<String> nameList = new ArrayList<>();
                try {
                    // Both an empty string and the literal text "null" mean there are no
                    // attachments.
                    if (!files.isEmpty() && !files.equals("null")) {
                        JSONArray jsonArray = new JSONArray(files);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject obj1 = jsonArray.getJSONObject(j);
                            // url and name are both read before either is added, so urls and
                            // nameList stay the same length. If the third entry lacks a key, the
                            // first two entries are kept and the rest are skipped.
                            String fileName = obj1.getString("url");
                            String name = obj1.getString("name");
                            urls.add(fileName);
                            nameList.add(name);
                        }
                    }
                } catch (JSONException e) {
                }
                // The files row is added even when no attachments were found, with empty lists.
                mDatas.add(new TextFileData(10,"维修图频：",urls,nameList));
                if (!remarks.isEmpty()) {
                    mDatas.add(new TextFileData(9, "备注：    ", remarks));
                }
                mDatas.add(new TextFileData(9, "填写人：", enterpriseName));
            }

            // With no title, the name label is hidden and mView is shown in its place.
            if (maintenanceType.isEmpty()) {
                ((mVH_RECYCLER) holder).mTvName.setVisibility(View.GONE);
                ((mVH_RECYCLER) holder).mView.setVisibility(View.VISIBLE);
            } else {
                ((mVH_RECYCLER) holder).mTvName.setVisibility(View.VISIBLE);
                ((mVH_RECYCLER) holder).mView.setVisibility(View.GONE);
                ((mVH_RECYCLER) holder).mTvName.setText(maintenanceType);
            }
            ((mVH_RECYCLER) holder).mAdapter.upDataList(mDatas);
        }

    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public class mVH_RECYCLER extends RecyclerView.ViewHolder {
        TextFileAdapter mAdapter;
        TextView mTvName;
        View mView;

        public mVH_RECYCLER(View itemView) {
            super(itemView);

            mView = itemView.findViewById(R.id.adapter_maintenance_records_recycler_view);

            mTvName = itemView.findViewById(R.id.adapter_maintenance_records_recycler_name);

            RecyclerView mRecyclerView = itemView.findViewById(R.id.adapter_maintenance_records_recycler_rv);
            // Set up once per holder; each bind only swaps the nested adapter's rows.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {//禁止上下滑动
                    return false;
                }
            });

            mAdapter = new TextFileAdapter(act);
            mAdapter.upDataList(null);
            mRecyclerView.setAdapter(mAdapter);

        }
    }

    public class mVH_MR extends RecyclerView.ViewHolder {
        public mVH_MR(@NonNull View itemView) {
            super(itemView);
        }
    }


    public static class Data {
        int type;
        String title;
        String date;
        ArrayList<JSONObject> arrayList;

        /**
         * Placeholder constructor; only the type is set.
         */
        public Data(int type) {//占位图
            this.type = type;
        }


        public Data(int type, String title, String date, ArrayList<JSONObject> arrayList) {
            this.type = type;
            this.title = title;
            this.date = date;
            this.arrayList = arrayList;

        }


        public int getType() {
            return type;
        }

        public ArrayList<JSONObject> getArrayList() {
            return arrayList;
        }

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

    }
}
