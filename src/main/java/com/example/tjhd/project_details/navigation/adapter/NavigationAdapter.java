/*
 * Fills a RecyclerView with mixed rows built from NavigationData items, each with a type code, a
 * group label and a JSON payload. getItemViewType reads the item's type, onCreateViewHolder
 * inflates one of seven layouts for it, and onBindViewHolder fills the matching holder from fields
 * read through Utils_Json. Some rows host their own child adapters (a nested RecyclerView or a
 * grid), and progress rows share one cached bar width kept through KvDataUtil. updataList must run
 * before any row binds, and setOnItemClickListener must be called before a clickable row is
 * tapped, since taps call mListener directly.
 */
package com.example.tjhd.project_details.navigation.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.image.NoScrollGridView;
import com.example.oss_upload_file.KvDataUtil;
import com.example.tjhd.R;
import com.example.tjhd.multiple_projects.adapter.multiple_project_Adapter;
import com.example.tjhd.project_details.navigation.data.ItemCLGK;
import com.example.tjhd.project_details.navigation.data.NavigationData;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter serves every section of the navigation list; the section a row belongs to is chosen
 * only by the type code its NavigationData reports.
 */
public class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes that getItemViewType passes through from NavigationData.getType(); each one
     * selects a layout and holder in onCreateViewHolder, so a new row kind needs a code here and a
     * branch in both onCreateViewHolder and onBindViewHolder.
     */
    private final static int TYPE_GJLJ = 1;
    private final static int TYPE_SGGK = 2;
    private final static int TYPE_SGGK_LDL = 3;
    private final static int TYPE_SGGK_ZWJH = 4;
    private final static int TYPE_SGGK_TG = 5;
    private final static int TYPE_CLGK = 6;
    private final static int TYPE_ZLGK = 7;

    /**
     * Used for resources, dp conversion and the child adapters and layout managers created in the
     * holders.
     */
    private Activity mContext;
    /**
     * Set only by updataList; null until then, which getItemCount treats as an empty list.
     */
    private ArrayList<NavigationData> items;
    /**
     * Pixel width of the SGGK progress track, read from KvDataUtil at construction; 0 means not
     * measured yet, which makes the first SGGK bind measure it and store it back.
     */
    private int view_width;

    /**
     * A row starts a group when it is the first row or its group differs from the row above, e.g.
     * groups A, A, B give true, false, true.
     */
    public boolean isGroupHeader(int position) {
        if (position == 0) {
            return true;
        }
        // The comparison calls equals on the current row's group, so that value is the one that
        // must be non-null.
        return !getGroupName(position).equals(getGroupName((position-1)));

    }
    /**
     * Positions at or past the end give "" instead of throwing, so a caller may probe one row
     * beyond the last.
     */
    public String getGroupName(int position) {
        if (position >= items.size()) {
            return "";
        }

        return items.get(position).getGroup();

    }

    public NavigationAdapter(Activity mContext) {
        this.mContext = mContext;
        // Reuses a width stored on an earlier run so progress bars can be sized on the first bind
        // without waiting for layout.
        this.view_width = KvDataUtil.GetProjectConstructionProgressWidth();
    }

    /**
     * A null list is replaced by an empty one; the given list is kept by reference, so later
     * changes to it only appear after another notify call.
     */
    public void updataList(ArrayList<NavigationData> list) {
        this.items = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each branch pairs a view-type code with its own layout and holder; onBindViewHolder
        // later tells them apart with instanceof, so the pairing here must match the holder checks
        // there.
        if (viewType == TYPE_GJLJ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_navigation_item_gjlj, parent, false);
            return new ItemGJLJViewHolder(view);
        } else if (viewType == TYPE_SGGK) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_navigation_item_sggk, parent, false);
            return new ItemSGGKViewHolder(view);
        } else if (viewType == TYPE_SGGK_LDL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_navigation_item_sggk_ldl, parent, false);
            return new ItemSGGK_LDLViewHolder(view);
        } else if (viewType == TYPE_SGGK_ZWJH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_navigation_item_sggk_zwjh, parent, false);
            return new ItemSGGK_ZWJHViewHolder(view);
        } else if (viewType == TYPE_SGGK_TG) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_navigation_item_sggk_tg, parent, false);
            return new ItemSGGK_TGViewHolder(view);
        } else if (viewType == TYPE_CLGK) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_navigation_item_clgk, parent, false);
            return new ItemCLGKViewHolder(view);
        } else if (viewType == TYPE_ZLGK) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_navigation_item_zlgk, parent, false);
            return new ItemZLGKViewHolder(view);
        }
        // Only the seven codes above have a layout; any other type value ends here.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // One NavigationData feeds every branch below; which fields are read depends on the holder
        // type chosen from its type code.
        NavigationData data = items.get(position);
        if (holder instanceof ItemGJLJViewHolder) {
            // The last GJLJ row fills the parent's height while the others wrap their content; the
            // top view shows only on the first row and the connecting line is hidden on the last,
            // so the rows read as one timeline.
            LinearLayout.LayoutParams mLayoutPpadding;
            if (position == (items.size()-1)) {
                mLayoutPpadding = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            }else {
                mLayoutPpadding = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            ((ItemGJLJViewHolder) holder).mLinearLayout.setLayoutParams(mLayoutPpadding);

            ((ItemGJLJViewHolder) holder).mViewTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            ((ItemGJLJViewHolder) holder).mViewLine.setVisibility(position == (items.size()-1) ? View.GONE : View.VISIBLE);

            // Missing keys are read through Utils_Json; is_surpass equal to "0" gives the red
            // background and any other value the gray one.
            JSONObject jsonObject = data.getJsonObject();
            String status = Utils_Json.getStrVal(jsonObject,"status");
            String date = Utils_Json.getStrVal(jsonObject,"date");
            String is_surpass = Utils_Json.getStrVal(jsonObject,"is_surpass");
            JSONArray gantt = Utils_Json.getJSONArrayVal(jsonObject,"gantt");
            JSONArray labour = Utils_Json.getJSONArrayVal(jsonObject,"labour");
            JSONArray check = Utils_Json.getJSONArrayVal(jsonObject,"check");
            // getJSONObject throws when shutDate is absent or not an object; the catch leaves
            // shutDate null, and that null chooses the normal branch below instead of the stopped
            // one.
            JSONObject shutDate = null;
            try {
                shutDate = jsonObject.getJSONObject("shutDate");
            } catch (JSONException e) {
            }

            ((ItemGJLJViewHolder) holder).mLinear.setBackgroundResource(is_surpass.equals("0") ? R.drawable.adapter_navigation_item_gjlj_bg_red : R.drawable.adapter_navigation_item_gjlj_bg_gray);

            // "延迟", "正常" and "提前" put the same icon in both images and show mImage2; "进行中" and any
            // other status hide mImage2. The default case sits mid-switch, but every case ends
            // with break, so the order has no effect.
            switch (status) {
                case "延迟":
                    ((ItemGJLJViewHolder) holder).mImage.setImageResource(R.drawable.adapter_navigation_item_gjlj_yc);
                    ((ItemGJLJViewHolder) holder).mImage2.setImageResource(R.drawable.adapter_navigation_item_gjlj_yc);
                    ((ItemGJLJViewHolder) holder).mImage2.setVisibility(View.VISIBLE);
                    break;
                case "正常":
                    ((ItemGJLJViewHolder) holder).mImage.setImageResource(R.drawable.adapter_navigation_item_gjlj_zc);
                    ((ItemGJLJViewHolder) holder).mImage2.setImageResource(R.drawable.adapter_navigation_item_gjlj_zc);
                    ((ItemGJLJViewHolder) holder).mImage2.setVisibility(View.VISIBLE);
                    break;
                default:
                    ((ItemGJLJViewHolder) holder).mImage.setImageResource(R.drawable.adapter_navigation_item_gjlj_wks);
                    ((ItemGJLJViewHolder) holder).mImage2.setVisibility(View.GONE);
                    break;
                case "进行中":
                    ((ItemGJLJViewHolder) holder).mImage.setImageResource(R.drawable.adapter_navigation_item_gjlj_jxz);
                    ((ItemGJLJViewHolder) holder).mImage2.setVisibility(View.GONE);
                    break;
                case "提前":
                    ((ItemGJLJViewHolder) holder).mImage.setImageResource(R.drawable.adapter_navigation_item_gjlj_tq);
                    ((ItemGJLJViewHolder) holder).mImage2.setImageResource(R.drawable.adapter_navigation_item_gjlj_tq);
                    ((ItemGJLJViewHolder) holder).mImage2.setVisibility(View.VISIBLE);
                    break;
            }

            ((ItemGJLJViewHolder) holder).mDateTv.setText(date);
            ((ItemGJLJViewHolder) holder).mOngoingLinear.setVisibility(status.equals("进行中") ? View.VISIBLE : View.GONE);

            // Rows handed to the nested gantt adapter; filled from gantt normally, or given a
            // single null entry when the day has a shutDate.
            ArrayList<JSONObject> mGanttList = new ArrayList<>();
            if (shutDate == null) {

                // Entries that are not JSON objects throw and are skipped, so the list can be
                // shorter than gantt.
                for (int i = 0; i < gantt.length(); i++) {
                    try {
                        mGanttList.add(gantt.getJSONObject(i));
                    } catch (JSONException e) {
                    }
                }

                // Joins each labour entry as name, colon, count and "人", separated by "，"; e.g.
                // entries (A, 3) and (B, 5) give "A：3人，B：5人". An empty array leaves the text empty
                // and hides mWorkTv.
                String labourText = "";
                for (int i = 0; i < labour.length(); i++) {
                    JSONObject jsonObject1 = null;
                    try {
                        jsonObject1 = labour.getJSONObject(i);
                    } catch (JSONException e) {
                    }
                    String name = Utils_Json.getStrVal(jsonObject1,"name");
                    String labor_need_dialy = Utils_Json.getStrVal(jsonObject1,"labor_need_dialy");
                    if (labourText.isEmpty()) {
                        labourText =  name + "：" + labor_need_dialy + "人";
                    }else {
                        labourText += "，" + name + "：" + labor_need_dialy + "人";
                    }
                }

                // Builds HTML lines joined by <br>, one per check entry: a status icon, then the
                // encoded name and group name in brackets.
                String Acceptance = "";
                for (int i = 0; i < check.length(); i++) {
                    JSONObject jsonObject1 = null;
                    try {
                        jsonObject1 = check.getJSONObject(i);
                    } catch (JSONException e) {
                    }
                    String name = Utils_Json.getStrVal(jsonObject1,"name");
                    String isCheckFinish = Utils_Json.getStrVal(jsonObject1,"isCheckFinish");
                    String group_name = Utils_Json.getStrVal(jsonObject1,"group_name");
                    // isCheckFinish equal to "true" picks the on icon; any other value, including
                    // a missing key, picks the off icon.
                    int layour = isCheckFinish.equals("true") ? R.drawable.adapter_navigation_item_gjlj_accep_on : R.drawable.adapter_navigation_item_gjlj_accep_off;
                    // The img src is the drawable's resource id as a number, which getImageGetter
                    // parses back with Integer.parseInt; names are HTML-encoded so their text
                    // cannot inject tags into the markup.
                    String text = "<img src='" + layour + "'/>" + "  " + TextUtils.htmlEncode(name)  + " (" + TextUtils.htmlEncode(group_name) + ")";
                    if (Acceptance.isEmpty()) {
                        Acceptance =  text;
                    }else {
                        Acceptance += "<br>" + text;
                    }
                }

                ((ItemGJLJViewHolder) holder).mStopImage.setVisibility(View.GONE);

                // Each text view is hidden when its text is empty and shown again otherwise, so a
                // recycled holder never keeps a previous row's text visible.
                if (labourText.isEmpty()) {
                    ((ItemGJLJViewHolder) holder).mWorkTv.setVisibility(View.GONE);
                }else {
                    ((ItemGJLJViewHolder) holder).mWorkTv.setVisibility(View.VISIBLE);
                    ((ItemGJLJViewHolder) holder).mWorkTv.setText(labourText);
                }
                // Html.fromHtml with the image getter turns each img tag into an inline drawable
                // sized to the text.
                if (Acceptance.isEmpty()) {
                    ((ItemGJLJViewHolder) holder).mAcceptanceTv.setVisibility(View.GONE);
                }else {
                    ((ItemGJLJViewHolder) holder).mAcceptanceTv.setVisibility(View.VISIBLE);
                    ((ItemGJLJViewHolder) holder).mAcceptanceTv.setText(Html.fromHtml(Acceptance,getImageGetter(((ItemGJLJViewHolder) holder).mAcceptanceTv), null));
                }
            }else {
                // A stopped day shows the stop image and its reason in mWorkTv, hides acceptance,
                // and gives the gantt list one null entry instead of the real rows.
                mGanttList.add(null);
                String reason = Utils_Json.getStrVal(shutDate,"reason");
                ((ItemGJLJViewHolder) holder).mStopImage.setVisibility(View.VISIBLE);
                ((ItemGJLJViewHolder) holder).mWorkTv.setVisibility(View.VISIBLE);
                ((ItemGJLJViewHolder) holder).mWorkTv.setText(reason);
                ((ItemGJLJViewHolder) holder).mAcceptanceTv.setVisibility(View.GONE);
            }


            // A new child adapter is built on every bind, so the nested list always reflects the
            // current row's data.
            NavigationGjljItemAdapter adapter = new NavigationGjljItemAdapter();
            adapter.upDataList(mGanttList);
            ((ItemGJLJViewHolder) holder).mRecycler.setAdapter(adapter);

            ((ItemGJLJViewHolder) holder).mDelayLinear.setOnClickListener(v -> {
                // position is the one captured at bind time and is passed with this row's date.
                mListener.onItemGJLJClick(position,date);
            });
        }else if (holder instanceof ItemSGGKViewHolder) {
            // daily_id and group_name come from NavigationData itself, while the rest comes from
            // its JSON payload.
            JSONObject jsonObject = data.getJsonObject();
            String daily_id = data.getDaily_id();
            String group_name = data.getGroup_name();
            String name = Utils_Json.getStrVal(jsonObject,"name");
            String planed_start = Utils_Json.getStrVal(jsonObject,"planed_start");
            String planed_end = Utils_Json.getStrVal(jsonObject,"planed_end");
            String planProgress = Utils_Json.getStrVal(jsonObject,"planProgress");
            String progress = Utils_Json.getStrVal(jsonObject,"progress");
            String status = Utils_Json.getStrVal(jsonObject,"status");
            String plan_nature = Utils_Json.getStrVal(jsonObject,"plan_nature");

            // An empty group_name hides the header strip; otherwise the header shows the group
            // name above the row.
            if (group_name.isEmpty()) {
                ((ItemSGGKViewHolder) holder).mTitleLinear.setVisibility(View.GONE);
            }else {
                ((ItemSGGKViewHolder) holder).mTitleLinear.setVisibility(View.VISIBLE);
                ((ItemSGGKViewHolder) holder).mTitleTv.setText(group_name);
            }

            // With no stored width, bar sizing waits for a post on mView, which runs after layout
            // when getWidth is known; the width is then kept in the field and in KvDataUtil, so
            // later binds size bars directly.
            if (view_width == 0) {
                ((ItemSGGKViewHolder) holder).mView.post(() -> {
                    this.view_width = ((ItemSGGKViewHolder) holder).mView.getWidth();
                    KvDataUtil.PutProjectConstructionProgressWidth(view_width);

                    setView(((ItemSGGKViewHolder) holder).mViewPlan,
                            ((ItemSGGKViewHolder) holder).mTvPlan,planProgress,
                            ((ItemSGGKViewHolder) holder).mViewActual,
                            ((ItemSGGKViewHolder) holder).mTvActual,progress,status,
                            ((ItemSGGKViewHolder) holder).mImageActual,daily_id);

                });
            }else {
                // Width is already known, so the bars are sized right away with the cached value.
                setView(((ItemSGGKViewHolder) holder).mViewPlan,
                        ((ItemSGGKViewHolder) holder).mTvPlan,planProgress,
                        ((ItemSGGKViewHolder) holder).mViewActual,
                        ((ItemSGGKViewHolder) holder).mTvActual,progress,status,
                        ((ItemSGGKViewHolder) holder).mImageActual,daily_id);
            }

            ((ItemSGGKViewHolder) holder).mTvTag.setVisibility(plan_nature.equals("OUTSIDE") ? View.VISIBLE : View.GONE);

            ((ItemSGGKViewHolder) holder).mTvName.setText(name);
            ((ItemSGGKViewHolder) holder).mTvTime.setText("计划工期 ：" + planed_start + " 至 " + planed_end);

        }else if (holder instanceof ItemSGGK_LDLViewHolder) {
            // The LDL row compares planned and real head counts from the payload; type equal to
            // "custom" shows the tag and turns off the plan text and the comparison.
            JSONObject jsonObject = data.getJsonObject();
            String group_name = data.getGroup_name();
            String type = Utils_Json.getStrVal(jsonObject,"type");
            String name = Utils_Json.getStrVal(jsonObject,"name");
            String plan = Utils_Json.getStrVal(jsonObject,"plan");
            String real = Utils_Json.getStrVal(jsonObject,"real");

            if (group_name.isEmpty()) {
                ((ItemSGGK_LDLViewHolder) holder).mTitleLinear.setVisibility(View.GONE);
            }else {
                ((ItemSGGK_LDLViewHolder) holder).mTitleLinear.setVisibility(View.VISIBLE);
                ((ItemSGGK_LDLViewHolder) holder).mTitleTv.setText(group_name);
            }

            ((ItemSGGK_LDLViewHolder) holder).mTvTag.setVisibility(type.equals("custom") ? View.VISIBLE : View.GONE);
            ((ItemSGGK_LDLViewHolder) holder).mTvName.setText(name);

            // planInt stays 0 when plan is hidden or fails to parse, and that 0 is also what the
            // real count is later compared against.
            int planInt = 0;
            if (plan.isEmpty() || plan.equals("null") || type.equals("custom")) {
                ((ItemSGGK_LDLViewHolder) holder).mTvPlan.setVisibility(View.GONE);
            }else {
                ((ItemSGGK_LDLViewHolder) holder).mTvPlan.setVisibility(View.VISIBLE);
                try {
                    // Fractional plans round up, e.g. "2.3" becomes 3; a non-numeric value keeps 0
                    // and the text shows 0.
                    planInt = (int) Math.ceil(Double.parseDouble(plan));
                } catch (NumberFormatException e) {
                }
                ((ItemSGGK_LDLViewHolder) holder).mTvPlan.setText("计划人数：" + planInt + "人");
            }

            // A missing or "null" real value hides the actual line entirely.
            if (real.isEmpty() || real.equals("null")) {
                ((ItemSGGK_LDLViewHolder) holder).mTvActual.setVisibility(View.GONE);
            }else {
                ((ItemSGGK_LDLViewHolder) holder).mTvActual.setVisibility(View.VISIBLE);
                // real is HTML-encoded because the whole string goes through Html.fromHtml.
                String text = "实际人数：" + TextUtils.htmlEncode(real) + "人";

                String text1 = "";
                // Custom rows show the real count without any difference suffix.
                if (!type.equals("custom")) {
                    try {
                        int realInt = (int) Math.ceil(Double.parseDouble(real));
                        // Difference after rounding both up, e.g. plan "4" and real "5.5" give 6 −
                        // 4 = 2 and an over-by-2 suffix; a negative difference shows its absolute
                        // value with the short-by text, and 0 adds nothing.
                        int value = realInt - planInt;
                        if (value > 0) {
                            text1 = "<font color='#FF5050'> （超出" + value + "人）</font>";
                        }else if (value < 0) {
                            text1 = "<font color='#FF5050'> （少用" + Math.abs(value) + "人）</font>";
                        }
                    } catch (NumberFormatException e) {
                    }
                }
                ((ItemSGGK_LDLViewHolder) holder).mTvActual.setText(Html.fromHtml(text + text1));
            }

        }else if (holder instanceof ItemCLGKViewHolder) {
            // code and version are kept for the click callbacks; stage lists the stage names drawn
            // as grid cells.
            JSONObject jsonObject = data.getJsonObject();
            String code = Utils_Json.getStrVal(jsonObject,"code");
            String name = Utils_Json.getStrVal(jsonObject,"name");
            String supply_mode = Utils_Json.getStrVal(jsonObject,"supply_mode");
            String msg = Utils_Json.getStrVal(jsonObject,"msg");
            String color = Utils_Json.getStrVal(jsonObject,"color");
            String status = Utils_Json.getStrVal(jsonObject,"status");
            String version = Utils_Json.getStrVal(jsonObject,"version");
            JSONArray stage = Utils_Json.getJSONArrayVal(jsonObject,"stage");

            // Status "已到验" shows the icon in place of the stage grid; every other status builds
            // the grid.
            if (status.equals("已到验")) {
                ((ItemCLGKViewHolder) holder).mImageIcon.setVisibility(View.VISIBLE);
                ((ItemCLGKViewHolder) holder).noScrollGridView.setVisibility(View.GONE);
            } else {
                ((ItemCLGKViewHolder) holder).mImageIcon.setVisibility(View.GONE);
                ((ItemCLGKViewHolder) holder).noScrollGridView.setVisibility(View.VISIBLE);
                // This local list shadows the adapter's items field, so inside this branch items
                // means the stage cells, not the rows.
                ArrayList<ItemCLGK> items = new ArrayList<>();

                // Marks stages before the first one whose name appears in status as 1, that stage
                // as 2 and later stages as 3; e.g. stages a, b, c with status containing "b" give
                // 1, 2, 3. Any later stage also contained in status is marked 2 again.
                int isLoop = 1;
                for (int i = 0; i < stage.length(); i++) {
                    try {
                        String state = stage.getString(i);
                        if (status.contains(state)) {
                            isLoop = 2;
                        }
                        items.add(new ItemCLGK(state, isLoop));

                        if (isLoop == 2) {
                            isLoop = 3;
                        }

                    } catch (JSONException e) {
                    }
                }

                ((ItemCLGKViewHolder) holder).noScrollGridView.setSelector(new ColorDrawable(0));
                ((ItemCLGKViewHolder) holder).noScrollGridView.setNumColumns(items.size());
                // The grid has one column per stage, and its selector is a transparent
                // ColorDrawable so taps draw no highlight.
                NavigationClgkItemAdapter gridAdapter = new NavigationClgkItemAdapter(mContext, items);
                ((ItemCLGKViewHolder) holder).noScrollGridView.setAdapter(gridAdapter);
            }

            ((ItemCLGKViewHolder) holder).mTvName.setText(name);
            ((ItemCLGKViewHolder) holder).mTvTag.setText(supply_mode);

            // An empty msg hides the notice strip; otherwise color "red" gives the red style, and
            // any other value, including empty, gives the yellow one.
            if (msg.isEmpty()) {
                ((ItemCLGKViewHolder) holder).mLinear.setVisibility(View.GONE);
            }else {
                ((ItemCLGKViewHolder) holder).mLinearTv.setText(msg);
                ((ItemCLGKViewHolder) holder).mLinear.setVisibility(View.VISIBLE);
                if (color.equals("red")) {
                    ((ItemCLGKViewHolder) holder).mLinear.setBackgroundResource(R.drawable.a_red_round3);
                    ((ItemCLGKViewHolder) holder).mLinearImage.setImageResource(R.drawable.adapter_navigation_item_clgk_recycler_r);
                    ((ItemCLGKViewHolder) holder).mLinearTv.setTextColor(mContext.getResources().getColor(R.color.cFF5050));
                }else {
                    ((ItemCLGKViewHolder) holder).mLinear.setBackgroundResource(R.drawable.a_yellow_round3);
                    ((ItemCLGKViewHolder) holder).mLinearImage.setImageResource(R.drawable.adapter_navigation_item_clgk_recycler_y);
                    ((ItemCLGKViewHolder) holder).mLinearTv.setTextColor(mContext.getResources().getColor(R.color.cFFA200));
                }
            }

            // A tap on the row and a tap on a grid cell both send the same position, code and
            // version, so tapping a stage acts the same as tapping the row.
            holder.itemView.setOnClickListener(v -> {
                mListener.onItemCLGKClick(position,code,version);
            });

            ((ItemCLGKViewHolder) holder).noScrollGridView.setOnItemClickListener((parent, view, position1, id) -> {
                // The cell's own index is ignored; only the row's values are sent.
                mListener.onItemCLGKClick(position,code,version);
            });
        }else if (holder instanceof ItemSGGK_ZWJHViewHolder) {
            ((ItemSGGK_ZWJHViewHolder) holder).mTvContent.setText(data.getGroup());
        }else if (holder instanceof ItemSGGK_TGViewHolder) {
            JSONObject jsonObject = data.getJsonObject();
            // The group label chooses the content: "今日停工" shows shut_reason with the stop icon,
            // and "已完成" shows the finish date. Other labels set only the title and leave the image
            // and content as the holder had them.
            if (data.getGroup().equals("今日停工")) {
                String shut_reason = Utils_Json.getStrVal(jsonObject,"shut_reason");
                ((ItemSGGK_TGViewHolder) holder).mImage.setImageResource(R.drawable.adapter_navigation_item_gjlj_stop_icon);
                ((ItemSGGK_TGViewHolder) holder).mTvContent.setText(shut_reason);
            }else if (data.getGroup().equals("已完成")) {
                // report_finish_date is placed into the fixed sentence as it comes, with no date
                // formatting.
                String report_finish_date = Utils_Json.getStrVal(jsonObject,"report_finish_date");
                ((ItemSGGK_TGViewHolder) holder).mImage.setImageResource(R.drawable.adapter_navigation_item_sggk_tg_ywc);
                ((ItemSGGK_TGViewHolder) holder).mTvContent.setText("任务已于" + report_finish_date + "全部完成");
            }
            ((ItemSGGK_TGViewHolder) holder).mTvTitle.setText(data.getGroup());
        }else if (holder instanceof ItemZLGKViewHolder) {
            ((ItemZLGKViewHolder) holder).mView.setVisibility(position == (items.size()-1) ? View.VISIBLE : View.GONE);

            // The divider view shows only under the last row.
            JSONObject jsonObject = data.getJsonObject();
            String name = Utils_Json.getStrVal(jsonObject,"name");
            ((ItemZLGKViewHolder) holder).mTvName.setText(name);
            holder.itemView.setOnClickListener(v -> {
                // The whole JSON payload is handed to the listener, not just the displayed name.
                mListener.onItemZLGKClick(jsonObject);
            });
        }
    }

    /**
     * Fills one pair of plan and actual bars: progress strings default to "0", both bars are sized
     * against view_width, the labels get their percentages, and the actual bar's background comes
     * from the status string passed in as color.
     */
    public void setView(View view, TextView textView, String planProgress, View view2, TextView textView2, String actualProgress, String color, ImageView imageView, String daily_id) {
        // A literal "null" or an empty string becomes "0", so the label reads 0% and the sizing
        // call always gets a value.
        if (planProgress.equals("null") || planProgress.isEmpty()) {
            planProgress = "0";
        }
        if (actualProgress.equals("null") || actualProgress.isEmpty()) {
            actualProgress = "0";
        }

        // Both bars go through multiple_project_Adapter.setViewLayoutParams with a 6 dp value and
        // the shared view_width, so they are sized against the same track.
        multiple_project_Adapter.setViewLayoutParams(view,planProgress,Util.dp2px(mContext,6.0F),view_width);//计划
        multiple_project_Adapter.setViewLayoutParams(view2,actualProgress,Util.dp2px(mContext,6.0F),view_width);//实际

        textView.setText("计划" + planProgress + "%");

        // daily_id "0" hides the actual label and its image while the actual bar is still sized;
        // any other id shows them.
        if (daily_id.equals("0")) {
            textView2.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }else {
            textView2.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            textView2.setText("实际" + actualProgress + "%");
        }

        // Statuses not listed here leave view2's background as it was from the layout or an
        // earlier bind.
        switch (color) {
            case "未填报": // 进度灰色
                view2.setBackgroundResource(R.drawable.progress_gray);
                break;
            case "正常": // 进度绿色
                view2.setBackgroundResource(R.drawable.progress_green);
                break;
            case "提前": // 进度蓝色
                view2.setBackgroundResource(R.drawable.progress_blue);
                break;
            case "超期":  // 进度红色
            case "延迟关键": // 进度红色
                view2.setBackgroundResource(R.drawable.progress_red);
                break;
            case "延迟非关键":// 进度黄色
                view2.setBackgroundResource(R.drawable.progress_yellow);
                break;
        }
    }

    /**
     * Turns each img src built in onBindViewHolder back into a drawable; it relies on every src
     * being a resource id number, as the acceptance markup writes it.
     */
    private Html.ImageGetter getImageGetter(TextView textView) {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = mContext.getResources().getDrawable(Integer.parseInt(source));
                // Icon height is 1.3 times the text size in pixels; e.g. 40 px text gives 52 px.
                int textSize = (int) (textView.getTextSize() * 1.3); //按px记
                // Width keeps the drawable's aspect ratio with integer math; e.g. a 48 by 48 icon
                // at 52 px height is 52 px wide.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * textSize / drawable.getIntrinsicHeight(), textSize);
                return drawable;
            }
        };
    }

    /**
     * Called straight from the click lambdas with no null check, so it has to be set before rows
     * can be tapped.
     */
    private OnItemClickListener mListener;
    public void setOnItemClickListener(OnItemClickListener mListener){
        this.mListener = mListener;
    }

    /**
     * One callback per clickable row kind: ZLGK rows send their payload, CLGK rows send position,
     * code and version, and GJLJ rows send position and date.
     */
    public interface OnItemClickListener{
        void onItemZLGKClick(JSONObject jsonObject);
        void onItemCLGKClick(int position, String code, String version);
        void onItemGJLJClick(int position,String date);
    }

    @Override
    public int getItemCount() {
        // Zero before the first updataList call, so RecyclerView binds nothing while items is
        // still null.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Passes the item's own type through unchanged; it must be one of the TYPE_ codes for
        // onCreateViewHolder to inflate a layout.
        return items.get(position).getType();
    }


    /**
     * Inner, not static, so the nested layout manager can use the adapter's mContext.
     */
    public class ItemGJLJViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinearLayout;
        View mViewTop;
        ImageView mImage;
        View mViewLine;
        TextView mDateTv;
        LinearLayout mOngoingLinear;
        LinearLayout mDelayLinear;
        TextView mDelayTv;
        ImageView mStopImage;
        LinearLayout mLinear;
        ImageView mImage2;
        TextView mWorkTv;
        TextView mAcceptanceTv;
        RecyclerView mRecycler;

        public ItemGJLJViewHolder(@NonNull View itemView) {
            super(itemView);
            mLinearLayout = itemView.findViewById(R.id.adapter_navigation_item_gjlj_linearlayout);
            mViewTop = itemView.findViewById(R.id.adapter_navigation_item_gjlj_view_top);
            mImage = itemView.findViewById(R.id.adapter_navigation_item_gjlj_image);
            mViewLine = itemView.findViewById(R.id.adapter_navigation_item_gjlj_view_line);
            mDateTv = itemView.findViewById(R.id.adapter_navigation_item_gjlj_date);
            mOngoingLinear = itemView.findViewById(R.id.adapter_navigation_item_gjlj_ongoing_linear);
            mDelayLinear = itemView.findViewById(R.id.adapter_navigation_item_gjlj_delay_linear);
            mDelayTv = itemView.findViewById(R.id.adapter_navigation_item_gjlj_delay_tv);
            mStopImage = itemView.findViewById(R.id.adapter_navigation_item_gjlj_image_stop);
            mLinear = itemView.findViewById(R.id.adapter_navigation_item_gjlj_linear);
            mImage2 = itemView.findViewById(R.id.adapter_navigation_item_gjlj_image2);
            mWorkTv = itemView.findViewById(R.id.adapter_navigation_item_gjlj_work);
            mAcceptanceTv = itemView.findViewById(R.id.adapter_navigation_item_gjlj_acceptance_tv);
            mRecycler = itemView.findViewById(R.id.adapter_navigation_item_gjlj_recycler);
            // Vertical scrolling is turned off for the nested gantt list so the outer list handles
            // scrolling and the inner one shows all its rows.
            mRecycler.setLayoutManager(new LinearLayoutManager(mContext) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
    }


    /**
     * Holds the plan and actual bars that setView sizes, plus the optional group header.
     */
    public class ItemSGGKViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mTitleLinear;
        private TextView mTitleTv;
        private TextView mTvTag;
        private TextView mTvName;
        private TextView mTvTime;
        private View mViewPlan;
        private TextView mTvPlan;
        private View mViewActual;
        private TextView mTvActual;
        private ImageView mImageActual;
        private View mView;

        public ItemSGGKViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTag = itemView.findViewById(R.id.adapter_navigation_item_sggk_tag);
            mTvName = itemView.findViewById(R.id.adapter_navigation_item_sggk_progress_name);
            mTvTime = itemView.findViewById(R.id.adapter_navigation_item_sggk_progress_time);
            mViewActual = itemView.findViewById(R.id.adapter_navigation_item_sggk_sj_progress_view);
            mViewPlan = itemView.findViewById(R.id.adapter_navigation_item_sggk_jh_progress_view);
            mTvPlan = itemView.findViewById(R.id.adapter_navigation_item_sggk_jh_progress_tv);
            mTvActual = itemView.findViewById(R.id.adapter_navigation_item_sggk_sj_progress_tv);
            mImageActual = itemView.findViewById(R.id.adapter_multiple_project_sj_progress_image);
            // This track view is the one whose width is measured when view_width is still 0.
            mView = itemView.findViewById(R.id.adapter_navigation_item_sggk_progress_progress_view);

            mTitleTv = itemView.findViewById(R.id.adapter_navigation_item_sggk_title);
            mTitleLinear = itemView.findViewById(R.id.adapter_navigation_item_sggk_title_linear);
        }
    }

    /**
     * Holds the head-count row: the custom tag, the name, the plan and actual lines and the
     * optional group header.
     */
    public class ItemSGGK_LDLViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mTitleLinear;
        private TextView mTitleTv;
        private TextView mTvTag;
        private TextView mTvName;
        private TextView mTvPlan;
        private TextView mTvActual;
        public ItemSGGK_LDLViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTag = itemView.findViewById(R.id.adapter_navigation_item_sggk_ldl_tag);
            mTvName = itemView.findViewById(R.id.adapter_navigation_item_sggk_ldl_progress_name);
            mTvPlan = itemView.findViewById(R.id.adapter_navigation_item_sggk_ldl_plan);
            mTvActual = itemView.findViewById(R.id.adapter_navigation_item_sggk_ldl_actual);

            mTitleTv = itemView.findViewById(R.id.adapter_navigation_item_sggk_ldl_title);
            mTitleLinear = itemView.findViewById(R.id.adapter_navigation_item_sggk_ldl_title_linear);

        }
    }

    /**
     * Holds a single text view that shows the row's group label.
     */
    public class ItemSGGK_ZWJHViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvContent;
        public ItemSGGK_ZWJHViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.adapter_navigation_item_sggk_zwjh_hint);
        }
    }

    /**
     * Holds the image, title and content that the TG branch sets according to the group label.
     */
    public class ItemSGGK_TGViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        private TextView mTvTitle;
        private TextView mTvContent;
        public ItemSGGK_TGViewHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.adapter_navigation_item_sggk_tg_image);
            mTvTitle = itemView.findViewById(R.id.adapter_navigation_item_sggk_tg_title);
            mTvContent = itemView.findViewById(R.id.adapter_navigation_item_sggk_tg_content);
        }
    }

    /**
     * Holds the material row: name, supply-mode tag, the arrived icon or the stage grid, and the
     * coloured notice strip.
     */
    public class ItemCLGKViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTag;
        private TextView mTvName;
        private ImageView mImageIcon;
        private LinearLayout mLinear;
        private ImageView mLinearImage;
        private TextView mLinearTv;
        private NoScrollGridView noScrollGridView;
        public ItemCLGKViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTag = itemView.findViewById(R.id.adapter_navigation_item_clgk_tag);
            mTvName = itemView.findViewById(R.id.adapter_navigation_item_clgk_name);
            noScrollGridView = itemView.findViewById(R.id.adapter_navigation_item_clgk_gridview);
            mLinear = itemView.findViewById(R.id.adapter_navigation_item_clgk_linear);
            mLinearImage = itemView.findViewById(R.id.adapter_navigation_item_clgk_linear_image);
            mLinearTv = itemView.findViewById(R.id.adapter_navigation_item_clgk_linear_tv);
            mImageIcon = itemView.findViewById(R.id.adapter_navigation_item_clgk_icon);
        }
    }

    /**
     * Holds the name and the divider view that is shown only on the last row.
     */
    public class ItemZLGKViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private View mView;
        public ItemZLGKViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_navigation_item_zlgk_name);
            mView = itemView.findViewById(R.id.adapter_navigation_item_zlgk_view);
        }
    }

}
