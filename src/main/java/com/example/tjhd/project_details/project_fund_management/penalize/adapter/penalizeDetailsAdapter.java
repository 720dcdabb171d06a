/*
 * Renders a penalty's details as a mixed list in which each PenaLIze item picks its own row layout
 * through getType(): section titles, a nested list of label and value rows, a penalty summary
 * card, and a type 100 row that binds nothing. The owning screen pushes data with updataList,
 * after which onCreateViewHolder inflates by view type and onBindViewHolder reads fields from the
 * item's JSONObject with Utils_Json.getStrVal. Those fields become either TextFileData rows for
 * the nested TextFileAdapter or text lines on the summary card that are shown or hidden one by
 * one. Work that needs a context, such as the nested layout manager and the icon dialog, uses the
 * Activity given to the constructor.
 */
package com.example.tjhd.project_details.project_fund_management.penalize.adapter;

import android.app.Activity;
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
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.project_fund_management.penalize.PenaLIze;
import com.example.tjhd.project_details.project_fund_management.penalize.penalizeDialog;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class penalizeDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Named view type codes. getItemViewType returns PenaLIze.getType() unchanged, so each item
     * must carry one of these values or 100, which onCreateViewHolder handles as a bare literal.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_RECYCLER = 1;
    private static final int TYPE_CFXX = 2;
    /**
     * Null until updataList first runs; getItemCount treats null as zero rows, so the list can be
     * attached before data arrives.
     */
    private ArrayList<PenaLIze> items;
    private Activity act;

    public penalizeDetailsAdapter(Activity act) {
        this.act = act;
    }
    /**
     * Replaces the whole list and redraws every row. A null argument becomes an empty list, so
     * later get and size calls always have a list to work on.
     */
    public void updataList(ArrayList<PenaLIze> items) {
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }
    public class mVH_TITLE extends RecyclerView.ViewHolder {
        TextView mTv_name;

        public mVH_TITLE(View itemView) {
            super(itemView);
            mTv_name = itemView.findViewById(R.id.change_details_adapter_title_name);
        }
    }

    public class mVH_MR extends RecyclerView.ViewHolder {

        public mVH_MR(View itemView) {
            super(itemView);
        }
    }

    public class mVH_RECYCLER extends RecyclerView.ViewHolder {
        TextFileAdapter mAdapter;
        ImageView mImageView;

        public mVH_RECYCLER(View itemView) {
            super(itemView);
            RecyclerView mRecyclerView = itemView.findViewById(R.id.adapter_penalize_details_recycler_rv);
            mImageView = itemView.findViewById(R.id.adapter_penalize_details_recycler_image);
            // The nested list sits inside a row of the outer list. Turning off its vertical
            // scrolling leaves all scrolling to the outer RecyclerView.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // One TextFileAdapter per holder, created empty here and given a freshly built row
            // list on every bind.
            mAdapter = new TextFileAdapter(act);
            mAdapter.upDataList(null);
            mRecyclerView.setAdapter(mAdapter);
        }
    }
    /**
     * Summary card. The five text lines hold, in order, penalty points, fine amount, deposit
     * deduction, bid freeze days and blacklist status.
     */
    public class CFXXViewHolder extends RecyclerView.ViewHolder {
        ImageView mTypeIcon;
        TextView mTvUnit;
        TextView mTvTypeName;
        TextView mTvContent;
        TextView mTvText1;
        TextView mTvText2;
        TextView mTvText3;
        TextView mTvText4;
        TextView mTvText5;

        public CFXXViewHolder(View itemView) {
            super(itemView);
            mTvUnit = itemView.findViewById(R.id.adapter_penalize_details_cfxx_unit);
            mTvTypeName = itemView.findViewById(R.id.adapter_penalize_details_cfxx_type_name);
            mTypeIcon = itemView.findViewById(R.id.adapter_penalize_details_cfxx_type_icon);
            mTvContent = itemView.findViewById(R.id.adapter_penalize_details_cfxx_type_content);
            mTvText1 = itemView.findViewById(R.id.adapter_penalize_details_cfxx_text1);
            mTvText2 = itemView.findViewById(R.id.adapter_penalize_details_cfxx_text2);
            mTvText3 = itemView.findViewById(R.id.adapter_penalize_details_cfxx_text3);
            mTvText4 = itemView.findViewById(R.id.adapter_penalize_details_cfxx_text4);
            mTvText5 = itemView.findViewById(R.id.adapter_penalize_details_cfxx_text5);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_details_adapter_title, parent, false);
            return new mVH_TITLE(view);
        } else if (viewType == TYPE_RECYCLER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_penalize_details_recycler, parent, false);
            return new mVH_RECYCLER(view);
        } else if (viewType == TYPE_CFXX) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_penalize_details_cfxx, parent, false);
            return new CFXXViewHolder(view);
        }else if (viewType == 100) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_moren_hui, parent, false);
            return new mVH_MR(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PenaLIze data = items.get(position);
        if (holder instanceof mVH_TITLE) {
            mVH_TITLE mVHTitle = (mVH_TITLE) holder;
            mVHTitle.mTv_name.setText(data.getTitle());
        } else if (holder instanceof mVH_RECYCLER) {
            mVH_RECYCLER holderRecycler = (mVH_RECYCLER) holder;
            // Rows are rebuilt from the item's JSON on every bind, so a recycled holder never
            // keeps the previous item's rows. Titles other than the two handled below leave the
            // list empty and do not change the image's visibility.
            ArrayList<TextFileData> itemList = new ArrayList<>();
            JSONObject jsonObject = data.getJsonObject();
            if (data.getTitle().equals("单据信息")) {
                // The image is shown only for the document info section and hidden for the
                // violation section, since both sections share this holder type.
                holderRecycler.mImageView.setVisibility(View.VISIBLE);
                String code = Utils_Json.getStrVal(jsonObject, "code");
                String ctime = Utils_Json.getStrVal(jsonObject, "ctime");
                String create_name = Utils_Json.getStrVal(jsonObject, "create_name");
                String project_name = Utils_Json.getStrVal(jsonObject, "project_name");
                // If punish_info is absent or not an object, the exception is swallowed and
                // punishInfo stays null when it is passed to getStrVal.
                JSONObject punishInfo = null;
                try {
                    punishInfo = jsonObject.getJSONObject("punish_info");
                } catch (JSONException e) {
                }
                String punish_type = Utils_Json.getStrVal(punishInfo, "punish_type");
                itemList.add(new TextFileData(1, "单据编号：", code));
                itemList.add(new TextFileData(1, "发起时间：", DateUtils.DeleteSeconds(ctime)));
                itemList.add(new TextFileData(1, "发起人：    ", create_name));
                // A punish_type of "2" drops the project name row; any other string keeps it.
                if (!punish_type.equals("2")) {
                    itemList.add(new TextFileData(1, "项目名称：", project_name));
                }
            }else if (data.getTitle().equals("违规信息")){
                holderRecycler.mImageView.setVisibility(View.GONE);
                String content = Utils_Json.getStrVal(jsonObject, "content");
                String date = Utils_Json.getStrVal(jsonObject, "date");
                String files = Utils_Json.getStrVal(jsonObject, "files");
                itemList.add(new TextFileData(1, "违规行为：", content));
                // Parallel lists: index j holds the url in mImages and the name in mFiles of the
                // same entry. For files [{"url":"a.jpg","name":"a"}], each list gets one element.
                ArrayList<String> mImages = new ArrayList<>();
                ArrayList<String> mFiles = new ArrayList<>();
                try {
                    // files arrives as a JSON array string. An empty string or the text "null"
                    // means no attachments and skips parsing. An entry without url or name throws
                    // out of the loop and keeps the entries read before it.
                    if (!files.isEmpty() && !files.equals("null")) {
                        JSONArray jsonArray = new JSONArray(files);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObjectArr = jsonArray.getJSONObject(j);
                            mImages.add(jsonObjectArr.getString("url"));
                            mFiles.add(jsonObjectArr.getString("name"));
                        }
                    }
                } catch (JSONException e) {
                }
                // The evidence row (type 2, carrying both lists) is added only when at least one
                // url was read, and it sits between the behaviour row and the date row.
                if (!mImages.isEmpty()){
                    itemList.add(new TextFileData(2, "违规凭证：", mImages, mFiles));
                }
                itemList.add(new TextFileData(1, "违规日期：", DateUtils.changeYearsMoonDayT(date)));
            }
            holderRecycler.mAdapter.upDataList(itemList);
        } else if (holder instanceof CFXXViewHolder) {
            CFXXViewHolder holderCFXX = (CFXXViewHolder) holder;
            JSONObject jsonObject = data.getJsonObject();
            String enterprise_name = Utils_Json.getStrVal(jsonObject, "enterprise_name");
            JSONObject punishInfo = null;
            try {
                punishInfo = jsonObject.getJSONObject("punish_info");
            } catch (JSONException e) {

            }
            // Every card field except enterprise_name comes from the nested punish_info object.
            String name = Utils_Json.getStrVal(punishInfo, "name");
            String level = Utils_Json.getStrVal(punishInfo, "level");
            String description = Utils_Json.getStrVal(punishInfo, "description");
            String points_penalty = Utils_Json.getStrVal(punishInfo, "points_penalty");
            String penalty_amount = Utils_Json.getStrVal(punishInfo, "monetary_fine");
            String deposit_deduction = Utils_Json.getStrVal(punishInfo, "deposit_deduction");
            String freeze_days = Utils_Json.getStrVal(punishInfo, "freeze_days");
            String is_blacklist = Utils_Json.getStrVal(punishInfo, "is_blacklisted");
            String punish_type = Utils_Json.getStrVal(punishInfo, "punish_type");
            holderCFXX.mTvUnit.setText(enterprise_name);
            holderCFXX.mTvTypeName.setText(name);
            // Levels "1", "2" and "3" each choose an icon; any other value sets no image in this
            // bind.
            switch (level) {
                case "1":
                    holderCFXX.mTypeIcon.setImageResource(R.drawable.adapter_penalize_list_item_icon_pt);
                    break;
                case "2":
                    holderCFXX.mTypeIcon.setImageResource(R.drawable.adapter_penalize_list_item_icon_hx);
                    break;
                case "3":
                    holderCFXX.mTypeIcon.setImageResource(R.drawable.adapter_penalize_list_item_icon_h);
                    break;
            }
            // The listener captures this bind's punish_type. A later bind replaces it, so the
            // dialog always matches the row on screen.
            holderCFXX.mTypeIcon.setOnClickListener(v -> {
                penalizeDialog.show(act,punish_type);
            });
            holderCFXX.mTvContent.setText(description);
            // Each text line is set to VISIBLE or GONE on every bind because holders are recycled.
            // For example, points_penalty "5" shows "-5" points, while "0" or a negative value
            // hides the line.
            if (Util.convertDouble(points_penalty) > 0) {
                holderCFXX.mTvText1.setVisibility(View.VISIBLE);
                holderCFXX.mTvText1.setText("处罚积分：-" + points_penalty + "分");
            } else {
                holderCFXX.mTvText1.setVisibility(View.GONE);
            }
            // A numeric amount gets a minus sign and Util.keepDecimal formatting. Text for which
            // Util.isChinese holds is shown as it stands. Anything else hides the line.
            if (Util.isNumericDigit(penalty_amount)) {
                holderCFXX.mTvText2.setVisibility(View.VISIBLE);
                holderCFXX.mTvText2.setText("处罚金额：-" + Util.keepDecimal(penalty_amount) + "元");
            } else if (Util.isChinese(penalty_amount)){
                holderCFXX.mTvText2.setVisibility(View.VISIBLE);
                holderCFXX.mTvText2.setText("处罚金额：" + penalty_amount );
            } else {
                holderCFXX.mTvText2.setVisibility(View.GONE);
            }
            if (Util.convertDouble(deposit_deduction) > 0) {
                holderCFXX.mTvText3.setVisibility(View.VISIBLE);
                holderCFXX.mTvText3.setText("扣保证金：-" + Util.keepDecimal(deposit_deduction) + "元");
            } else {
                holderCFXX.mTvText3.setVisibility(View.GONE);
            }
            // A positive freeze_days such as "30" shows as 30 days; zero or a negative value hides
            // the line.
            if (Util.convertDouble(freeze_days) > 0) {
                holderCFXX.mTvText4.setVisibility(View.VISIBLE);
                holderCFXX.mTvText4.setText("冻结投标：" + freeze_days + "天");
            } else {
                holderCFXX.mTvText4.setVisibility(View.GONE);
            }
            // Only the exact string "1" shows the blacklist line.
            if (is_blacklist.equals("1")) {
                holderCFXX.mTvText5.setVisibility(View.VISIBLE);
                holderCFXX.mTvText5.setText("合作状态：黑名单");
            } else {
                holderCFXX.mTvText5.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the item, so it must be one onCreateViewHolder
        // recognises.
        return items.get(position).getType();
    }
}
