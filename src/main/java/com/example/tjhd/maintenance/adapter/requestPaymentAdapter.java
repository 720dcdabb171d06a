/*
 * Renders a payment-request screen as a list of titled cards, one per Data entry passed to
 * upDataList. Each Data pairs a section title with a JSONObject, and onBindViewHolder picks which
 * fields to read by matching that title against "基本信息" or "请款信息". It turns those fields into
 * label/value rows and hands them to a nested TextFileAdapter owned by the card's view holder. The
 * inner RecyclerView cannot scroll vertically, so vertical drags go to the outer list. Every
 * position uses the single view type TYPE_RECYCLER.
 */
package com.example.tjhd.maintenance.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class requestPaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stays null until the first upDataList call; getItemCount reports zero rows in that state.
     */
    private ArrayList<Data> mDatas;
    private Activity act;

    /**
     * The only view type this adapter produces; getItemViewType returns it for every position.
     */
    private static final int TYPE_RECYCLER = 1;

    /**
     * One card: name is both the header text and the key that decides which JSON fields
     * onBindViewHolder reads; a name matching neither known title gets a header and an empty row
     * list.
     */
    static public class Data{
        String name;
        JSONObject jsonObject;
        public Data(String name, JSONObject jsonObject) {
            this.name = name;
            this.jsonObject = jsonObject;
        }

        public String getName() {
            return name;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }

    public requestPaymentAdapter(Activity act) {
        this.act = act;
    }

    public void upDataList(ArrayList<Data> datas) {
        // A null argument is swapped for an empty list, so after the first update the adapter
        // never holds null; a non-null list is kept by reference, not copied.
        mDatas = datas == null ? new ArrayList<>() : datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Because getItemViewType always answers TYPE_RECYCLER, this branch is the one taken for
        // every row.
        if (viewType == TYPE_RECYCLER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_maintenance_matters_details_recycler, parent, false);
            return new mVH_RECYCLER(view);
        }
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof mVH_RECYCLER) {
            Data data = mDatas.get(position);
            // Rows are rebuilt on every bind, so a recycled holder never keeps the previous card's
            // rows.
            ArrayList<TextFileData> recyclerData = new ArrayList<>();
            JSONObject jsonObject = data.getJsonObject();
            String name = data.getName();

            ((mVH_RECYCLER) holder).mTvName.setText(name);
            ((mVH_RECYCLER) holder).mTvStatus.setVisibility(View.GONE);

            // Section title chooses the field set: "基本信息" reads nested maintenance_info and
            // ent_info objects, "请款信息" reads amounts from the top-level object.
            if (name.equals("基本信息")) {

                String projectName = Utils_Json.getStrVal(jsonObject, "project_name");//项目名称

                JSONObject maintenanceInfo = null;//报修信息
                // If maintenance_info is missing or not an object, getJSONObject throws, the
                // exception is dropped, and the reads below receive null.
                try {
                    maintenanceInfo = jsonObject.getJSONObject("maintenance_info");
                } catch (JSONException ignored) {
                }
                String content = Utils_Json.getStrVal(maintenanceInfo, "content");//维修事项
                String code = Utils_Json.getStrVal(maintenanceInfo, "code");//维修编号
                String createdAt = Utils_Json.getStrVal(maintenanceInfo, "created_at");//报修时间

                JSONObject entInfo = null;//企业信息
                try {
                    entInfo = jsonObject.getJSONObject("ent_info");
                } catch (JSONException ignored) {
                }
                String enterprise_name = Utils_Json.getStrVal(entInfo, "enterprise_name");//维修单位

                // type picks the wording of two labels: "0" gives the 维修 labels, any other value
                // gives the 应急 labels, while the values shown stay the same.
                String type = Utils_Json.getStrVal(maintenanceInfo, "type");

                // Five rows in fixed order: project, contractor, matter, number, report time; the
                // first argument 9 is passed unchanged to every row here and in the other section.
                recyclerData.add(new TextFileData(9, "项目名称：", projectName));
                recyclerData.add(new TextFileData(9, type.equals("0") ? "维修方：" : "应急方：", enterprise_name));
                recyclerData.add(new TextFileData(9, "维修事项：", content));
                recyclerData.add(new TextFileData(9, type.equals("0") ? "维修编号：" : "应急编号：", code));
                recyclerData.add(new TextFileData(9, "报修时间：", DateUtils.DeleteSeconds(createdAt)));
            } else if (name.equals("请款信息")) {

                // Unlike the basic-info card, these keys sit directly on the card's own object
                // rather than in a nested one.
                String nameStr = Utils_Json.getStrVal(jsonObject, "name");//款项名称
                String proportion = Utils_Json.getStrVal(jsonObject, "proportion");//付款比例
                String payableAmount = Utils_Json.getStrVal(jsonObject, "payable_amount");//应付金额
                String remainPaidAmount = Utils_Json.getStrVal(jsonObject, "remain_paid_amount");//剩余未付金额
                String canRequestAmount = Utils_Json.getStrVal(jsonObject, "can_request_amount");//可请款金额

                recyclerData.add(new TextFileData(9, "款项名称：", nameStr));
                // Every numeric string goes through Util.keepDecimal; the three money rows get "元"
                // appended after formatting, while the proportion row carries its unit in the
                // label instead.
                recyclerData.add(new TextFileData(9, "付款比例（%）：", Util.keepDecimal(proportion)));
                recyclerData.add(new TextFileData(9, "应付含税金额：", Util.keepDecimal(payableAmount) + "元"));
                recyclerData.add(new TextFileData(9, "剩余未付金额：", Util.keepDecimal(remainPaidAmount) + "元"));
                recyclerData.add(new TextFileData(9, "请款含税金额：", Util.keepDecimal(canRequestAmount) + "元"));
            }

            ((mVH_RECYCLER) holder).mAdapter.upDataList(recyclerData);
            ((mVH_RECYCLER) holder).mAdapter.setOnItemClickListener(v -> {

            });
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe so the list can be attached before any data arrives.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_RECYCLER;

    }

    public class mVH_RECYCLER extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvName, mTvStatus;
        TextFileAdapter mAdapter;

        public mVH_RECYCLER(@NonNull View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.adapter_maintenance_matters_details_recycler_view);
            mTvName = itemView.findViewById(R.id.adapter_maintenance_matters_details_recycler_name);
            mTvStatus = itemView.findViewById(R.id.adapter_maintenance_matters_details_recycler_status);
            RecyclerView rv = itemView.findViewById(R.id.adapter_maintenance_matters_details_recycler_rv);
            // Anonymous LinearLayoutManager whose canScrollVertically returns false, so the inner
            // list does not consume vertical scroll gestures meant for the outer list.
            LinearLayoutManager manager = new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            rv.setLayoutManager(manager);
            // One nested adapter per holder, created empty through upDataList(null); each bind
            // then replaces its rows instead of creating a new adapter.
            mAdapter = new TextFileAdapter(act);
            mAdapter.upDataList(null);
            rv.setAdapter(mAdapter);
        }
    }
}
