/*
 * Binds material-control JSON rows into a RecyclerView. Each row shows the name (optionally
 * prefixed by a cost-type icon), supply mode, code and a coloured hint banner, plus either a
 * status icon or a nested horizontal stage track built by MaterialControlListSubItemAdapter.
 * Callers feed data through updataList together with the current project stage, and register a
 * listener with setOnItemClickListener; the row frame and every stage cell report the row's code
 * to that listener. Rows whose status is 待提交 or 已到验 are treated as closed, so they get no hint, no
 * stage track and no P3 block. The stage track width is measured once, cached through KvDataUtil
 * and reused by later binds.
 */
package com.example.tjhd.project_details.material_control_new.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.oss_upload_file.KvDataUtil;
import com.example.tjhd.R;
import com.example.tjhd.project_details.material_control_new.data.ListSubItemData;
import com.example.tjhd.project_details.material_control_new.tool.CenteredImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.example.utils.Utils_Json.getJSONArrayVal;
import static com.example.utils.Utils_Json.getStrVal;

public class MaterialControlListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    private ArrayList<JSONObject> items;
    private Activity mActivity;
    private OnItemClickListener mListener;
    /**
     * subItemWidth is the pixel width of a two-character label at 11sp bold and is handed to every
     * stage-track adapter; view_width is the track's pixel width, and 0 means it has not been
     * measured or cached yet.
     */
    private int subItemWidth, view_width;
    /**
     * Maps a pending status to the stage label it is waiting on, e.g. 待确认合同 → 合同; the stage entry
     * equal to that label is treated as the current stage.
     */
    private Map<String, String> statusMap = new HashMap<>();
    private String project_stage = "";


    public MaterialControlListAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        TextView tv01 = new TextView(mActivity);
        tv01.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tv01.setTypeface(Typeface.DEFAULT_BOLD);
        // A throwaway TextView supplies a Paint styled like the stage cells, so measureText of any
        // two characters gives the cell text width in that style.
        subItemWidth = (int) tv01.getPaint().measureText("文字");

        statusMap.put("待核实", "核实");
        statusMap.put("待确认", "确认");
        statusMap.put("待确认方案", "方案");
        statusMap.put("待确认合同", "合同");
        statusMap.put("待下单", "下单");
        statusMap.put("待发货", "发货");
        statusMap.put("待到验", "到验");
        // Reads a width cached by an earlier session; zero makes the first bind measure it after
        // layout.
        view_width = KvDataUtil.GetMaterialControlListWidth();
    }

    /**
     * Keeps the caller's list reference itself, with null turned into an empty list, then redraws
     * every row; project_stage decides whether the P3 block can appear.
     */
    public void updataList(ArrayList<JSONObject> datas, String project_stage) {
        items = datas == null ? new ArrayList<>() : datas;
        this.project_stage = project_stage;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new mItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_material_control_list_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof mItemViewHolder) {
            final mItemViewHolder mItemViewHolder = (mItemViewHolder) holder;
            // Only the last row shows mView; it is reset on every bind because a recycled holder
            // may previously have been the last row.
            mItemViewHolder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
            JSONObject item = items.get(position);
            String code = getStrVal(item, "code");
            String supply_mode = getStrVal(item, "supply_mode");
            String name = getStrVal(item, "name");
            String tip = getStrVal(item, "tip");
            String color = getStrVal(item, "color");
            String status = getStrVal(item, "status");
            String is_main = getStrVal(item, "is_main");
            SpannableString sp = null;
            // Cost-type icons apply only to these three supply modes; any other mode, or a
            // cost_type outside the listed codes, leaves the plain name.
            if (supply_mode.equals("乙供") || supply_mode.equals("甲指乙供") || supply_mode.equals("唐吉e购")) {
                String cost_type = getStrVal(item, "cost_type");
                int resourceOld = -1;
                switch (cost_type) {
                    case "2":
                        resourceOld = R.drawable.cost_type_2;
                        break;
                    case "3":
                        resourceOld = R.drawable.cost_type_3;
                        break;
                    case "4":
                        resourceOld = R.drawable.cost_type_4;
                        break;
                    case "5":
                        resourceOld = R.drawable.cost_type_5;
                        break;
                    case "8":
                        resourceOld = R.drawable.cost_type_8;
                        break;
                    case "10":
                        resourceOld = R.drawable.cost_type_10;
                        break;
                    case "11":
                        resourceOld = R.drawable.cost_type_11;
                        break;
                }
                if (resourceOld != -1) {
                    // The three leading spaces reserve room: the image span covers only the first,
                    // leaving two spaces as a gap before the name.
                    sp = new SpannableString("   " + name);
                    Drawable drawable1 = mActivity.getResources().getDrawable(resourceOld);
                    // The span draws the drawable within its bounds, so they are set to its
                    // intrinsic size before it is attached.
                    drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
                    sp.setSpan(new CenteredImageSpan(drawable1), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            mItemViewHolder.mNameTv.setText(sp != null ? sp : name);
            mItemViewHolder.mTagTv.setText(supply_mode);
            mItemViewHolder.mCodeTv.setText(code);
            mItemViewHolder.mSubTv.setVisibility(is_main.equals("1") ? View.GONE : View.VISIBLE);
            // The banner is hidden when there is no tip or the row is closed.
            if (tip.isEmpty() || status.equals("待提交") || status.equals("已到验")) {
                mItemViewHolder.mHintLinear.setVisibility(View.GONE);
            } else {
                mItemViewHolder.mHintLinear.setVisibility(View.VISIBLE);
                mItemViewHolder.mHintTv.setText(tip);
                if (color.equals("R")) {
                    mItemViewHolder.mHintLinear.setBackgroundResource(R.drawable.a_red_round3);
                    mItemViewHolder.mHintImage.setImageResource(R.drawable.adapter_navigation_item_clgk_recycler_r);
                    mItemViewHolder.mHintTv.setTextColor(mActivity.getResources().getColor(R.color.cFF5050));
                } else if (color.equals("Y")) {
                    mItemViewHolder.mHintLinear.setBackgroundResource(R.drawable.a_yellow_round3);
                    mItemViewHolder.mHintImage.setImageResource(R.drawable.adapter_navigation_item_clgk_recycler_y);
                    mItemViewHolder.mHintTv.setTextColor(mActivity.getResources().getColor(R.color.cFFA200));
                } else {
                    // Any colour other than R or Y restores the defaults captured in the holder's
                    // constructor, undoing red or yellow styling left by a previous row on this
                    // recycled holder.
                    mItemViewHolder.mHintLinear.setBackground(mItemViewHolder.mHintBg);
                    mItemViewHolder.mHintImage.setImageDrawable(mItemViewHolder.mHintIcon);
                    mItemViewHolder.mHintTv.setTextColor(mItemViewHolder.mHintColors);
                }
            }

            // The cover view is shown over 待提交 rows only.
            mItemViewHolder.mCoverView.setVisibility(status.equals("待提交") ? View.VISIBLE : View.GONE);
            if (status.equals("待提交") || status.equals("已到验")) {
                mItemViewHolder.mRecycler.setVisibility(View.GONE);
                mItemViewHolder.mIconImage.setVisibility(View.VISIBLE);
                mItemViewHolder.mIconImage.setImageResource(status.equals("已到验") ? R.drawable.adapter_navigation_item_clgk_icon : R.drawable.adapter_navigation_item_clgk_icon2);

            } else {
                String status_ = statusMap.get(status) == null ? "" : statusMap.get(status);
                // The stage array becomes track entries: type 1 for a stage cell, type 2 for the
                // connector after it (none after the last). status_sub is 3 until the stage
                // matching status_, 2 for that stage and its connector, then 1. Example: stages
                // 核实, 确认, 下单 with status 待确认 give (1,核实,3), (2,核实,3), (1,确认,2), (2,确认,2),
                // (1,下单,1).
                ArrayList<ListSubItemData> deleteList = new ArrayList<>();
                JSONArray arr = getJSONArrayVal(item, "stage");
                mItemViewHolder.mRecycler.setVisibility(View.VISIBLE);
                mItemViewHolder.mIconImage.setVisibility(View.GONE);
                int status_sub = 3;
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        String string = arr.getString(i);
                        if (status_.equals(string))
                            status_sub = 2;
                        deleteList.add(new ListSubItemData(1, string, status_sub));
                        if (arr.length() - 1 != i) {
                            deleteList.add(new ListSubItemData(2, string, status_sub));
                        }
                        if (status_sub == 2)
                            status_sub = 1;
                    } catch (JSONException e) {

                    }
                }
                // A new sub-adapter is built on every bind, so no track state carries over between
                // rows.
                final MaterialControlListSubItemAdapter adapter = new MaterialControlListSubItemAdapter(mActivity, subItemWidth);

                // Width not cached yet: measure it once the list has been laid out
                if (view_width == 0) {
                    // post runs after layout, when getWidth is real; storing the width both in the
                    // field and through KvDataUtil sends later binds, including later adapter
                    // instances, to the else branch.
                    mItemViewHolder.mRecycler.post(() -> {
                        mItemViewHolder mItemViewHolder1 = (mItemViewHolder) holder;
                        view_width = mItemViewHolder1.mRecycler.getWidth();
                        KvDataUtil.PutMaterialControlListWidth(view_width);
                        adapter.upDataList(deleteList, view_width);
                        mItemViewHolder1.mRecycler.setAdapter(adapter);
                    });
                }else {
                    adapter.upDataList(deleteList, view_width);
                    mItemViewHolder.mRecycler.setAdapter(adapter);
                }

                // A stage cell click reports the row's code just like a row click; mListener is
                // read only when the click happens, so it must be set before the user taps.
                adapter.setOnItemClickListener((position1, text, c) -> mListener.onItemClick(code));
            }
            mItemViewHolder.mFrameLayout.setOnClickListener(v -> mListener.onItemClick(code));
            // The P3 block appears only on open rows while the project stage is P3.
            if (status.equals("待提交") || status.equals("已到验")) {
                mItemViewHolder.mZgLinear.setVisibility(View.GONE);
            } else {
                if ("P3".equals(project_stage)) {
                    mItemViewHolder.mZgLinear.setVisibility(View.VISIBLE);
                } else {
                    mItemViewHolder.mZgLinear.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }
    public interface OnItemClickListener {
        void onItemClick(String code);
    }

    /**
     * Holds one row's views; mHintBg, mHintIcon and mHintColors snapshot the layout's default
     * banner styling so binding can restore it.
     */
    public class mItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTagTv, mCodeTv, mSubTv, mNameTv, mHintTv;
        ImageView mIconImage, mHintImage;
        RecyclerView mRecycler;
        FrameLayout mFrameLayout;
        LinearLayout mHintLinear, mZgLinear;
        View mView;
        View mCoverView;
        Drawable mHintBg, mHintIcon;
        ColorStateList mHintColors;

        public mItemViewHolder(View itemView) {
            super(itemView);
            mTagTv = itemView.findViewById(R.id.adapter_material_control_list_item_tag);
            mCodeTv = itemView.findViewById(R.id.adapter_material_control_list_item_code);
            mSubTv = itemView.findViewById(R.id.adapter_material_control_list_item_sub);
            mNameTv = itemView.findViewById(R.id.adapter_material_control_list_item_name);
            mRecycler = itemView.findViewById(R.id.adapter_material_control_list_item_recycler);
            mHintLinear = itemView.findViewById(R.id.adapter_material_control_list_item_linear);
            mHintImage = itemView.findViewById(R.id.adapter_material_control_list_item_linear_image);
            mHintTv = itemView.findViewById(R.id.adapter_material_control_list_item_linear_tv);
            // Captured right after lookup, before any bind can change the banner's appearance.
            mHintBg = mHintLinear.getBackground();
            mHintIcon = mHintImage.getDrawable();
            mHintColors = mHintTv.getTextColors();
            mIconImage = itemView.findViewById(R.id.adapter_material_control_list_item_icon);
            mView = itemView.findViewById(R.id.adapter_material_control_list_item_view);
            mCoverView = itemView.findViewById(R.id.adapter_material_control_list_item_cover_view);
            mFrameLayout = itemView.findViewById(R.id.adapter_material_control_list_item_frame);
            mZgLinear = itemView.findViewById(R.id.adapter_material_control_list_item_linear_zg);
            //设置布局管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            //设置为横向排列
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Every stage track scrolls horizontally.
            mRecycler.setLayoutManager(layoutManager);
        }
    }
}
