/*
 * Renders a submitted problem or rectification record as a RecyclerView list whose rows are
 * Report_details entries, each carrying its own JSON payload in getName(). getItemViewType reads
 * the row's getType() value, and onCreateViewHolder inflates one of three layouts for it.
 * onBindViewHolder then parses that row's JSON to fill a header row, a handling or confirmation
 * row, or a settlement row. The caller must call updataList before the list is measured, because
 * getItemCount and getItemViewType read mData directly. The context must be an Activity whenever a
 * row has attachments, since the attachment grids cast it. Header rows report taps on the
 * construction-log link through OnItemTypeClickListener, and handling rows open
 * Historical_question_details_Activity for their history.
 */
package com.example.tjhd.questions_submitted.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.image.ImagePagerActivity;
import com.example.image.NoScrollGridView;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.R;
import com.example.tjhd.progress_fill.adapter.Image_File_GridAdapter;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.questions_submitted.Historical_question_details_Activity;
import com.example.tjhd.questions_submitted.constructor.Report_details;
import com.example.utils.Utils_Json;
import com.tencent.mm.opensdk.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Look_question_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds. Report_details.getType() must return one of these three values, because
     * onCreateViewHolder builds a holder only for them and returns null for anything else.
     */
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_SETTLE = 3;
    /**
     * Rows in display order. updataList replaces this as a whole and swaps in an empty list for
     * null, so after the first call the binding and count methods never see null.
     */
    private ArrayList<Report_details> mData;
    private Context context;
    /**
     * Handling deadline text shown unchanged in the header row. It comes from updataList, not from
     * the row JSON.
     */
    private String handleTime;

    /**
     * The context is used to start activities and, cast to Activity, to build the attachment grid
     * adapters.
     */
    public Look_question_Adapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits the caller makes show up on the
     * next bind. notifyDataSetChanged rebinds every visible row.
     */
    public void updataList(ArrayList<Report_details> list, String handleTime) {
        if (list == null) {
            mData = new ArrayList<>();
        } else {
            mData = list;
        }
        this.handleTime = handleTime;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //根据不同TYPE，创建不同的ViewHolder（相当于listView的getView），并绑定相应的item布局
        if (viewType == TYPE_HEAD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.look_question_adapter, parent, false);
            return new VH_HEAD(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.look_question_adapter_item, parent, false);
            return new VH_ITEM(v);
        } else if (viewType == TYPE_SETTLE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.look_question_adapter_settle, parent, false);
            return new VH_SETTLE(v);
        }
        return null;
    }

    /**
     * Chooses the branch by holder class rather than by viewType, so each branch relies on
     * onCreateViewHolder having matched the layout to the row's type. Every branch parses the
     * row's getName() string as JSON and swallows parse failures, leaving its defaults in place.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VH_HEAD) {
            Report_details report_details = mData.get(position);
            String name = report_details.getName();
            // Defaults used when a key is missing are empty strings and empty arrays, so the later
            // equals checks and getUsername never receive null.
            JSONObject o = null;
            String type = "";
            String status = "";
            String problem_status = "";
            String notice_status = "";
            String content = "";
            String task_date = "";
            JSONArray jsonArray = new JSONArray();
            JSONArray main = new JSONArray();
            JSONArray copy = new JSONArray();
            JSONArray create = new JSONArray();
            String created_at = "";
            // The reads run in order inside one try, so the first missing key stops all the rest.
            // For example, without notice_status, the content, attachments, people and dates keep
            // their empty defaults, while type and status are already set.
            try {
                o = new JSONObject(name);
                type = o.getString("type");
                status = o.getString("status");
                problem_status = o.getString("problem_status");
                notice_status = o.getString("notice_status");
                content = o.getString("content");
                // Attachments come from files, or from problem_files when files is absent. If
                // neither exists, the outer catch ends parsing here.
                try {
                    jsonArray = o.getJSONArray("files");
                } catch (JSONException e) {
                    jsonArray = o.getJSONArray("problem_files");
                }
                // Each of the three people lists is optional and falls back to an empty array. A
                // missing user object, though, ends parsing before task_date and created_at are
                // read.
                JSONObject user = o.getJSONObject("user");
                try {
                    main = user.getJSONArray("main");
                } catch (JSONException e) {
                    main = new JSONArray();
                }
                try {
                    copy = user.getJSONArray("copy");
                } catch (JSONException e) {
                    copy = new JSONArray();
                }
                try {
                    create = user.getJSONArray("create");
                } catch (JSONException e) {
                    create = new JSONArray();
                }
                task_date = o.getString("task_date");
                created_at = o.getString("created_at");
                // Drops the last three characters, turning a 19-character "yyyy-MM-dd HH:mm:ss"
                // value into the 16-character "yyyy-MM-dd HH:mm". A string shorter than three
                // characters throws here; the generic catch swallows it and created_at keeps the
                // value as read.
                created_at = created_at.substring(0, created_at.length() - 3);

            } catch (JSONException e) {
            } catch (Exception e) {
            }
            // Chooses the status label and colour. Status 2 uses problem_status to pick the text,
            // in problem wording or rectification wording according to type. Problem_status 3
            // gives resolved (or closed-out) in #4DE8C8; 1 or 4 gives pending in orange; 2 gives
            // awaiting confirmation (or awaiting close-out) in orange. Status 3 shows withdrawn in
            // grey. Any other combination leaves empty text in #666666.
            String text = "";
            String color = "#666666";
            if (status.equals("2")) {
                if (problem_status.equals("3")) {
                    if (type.equals("problem")) {
                        text = "已解决";
                    } else {
                        text = "已销项";
                    }
                    color = "#4DE8C8";
                } else if (problem_status.equals("1") || problem_status.equals("4")) {
                    if (type.equals("problem")) {
                        text = "待处理";
                    } else {
                        text = "待整改";
                    }
                    color = "#FFA500";
                } else if (problem_status.equals("2")) {
                    if (type.equals("problem")) {
                        text = "待确认";
                    } else {
                        text = "待销项";
                    }
                    color = "#FFA500";
                }
            } else if (status.equals("3")) {
                color = "#CCCCCC";
                text = "已撤回";
            }
            VH_HEAD vh_head = (VH_HEAD) holder;
            vh_head.mTv_title.setText(type.equals("problem") ? "问题提报信息" : "销项整改信息");
            vh_head.mTv_type.setText(text);
            vh_head.mTv_type.setTextColor(Color.parseColor(color));
            // The SMS notice block appears only when notice_status is exactly "1".
            if (notice_status.equals("1")) {
                vh_head.mLinear_sms.setVisibility(View.VISIBLE);
            } else {
                vh_head.mLinear_sms.setVisibility(View.GONE);
            }

            // Compares the title just set, so this holds exactly when type is not "problem".
            // Rectification records show content in the answer block; problem records show it as
            // the name.
            if (vh_head.mTv_title.getText().toString().equals("销项整改信息")) {
                //显示整改情况
                vh_head.lin_look_question_adapter_name.setVisibility(View.GONE);
                vh_head.lin_look_question_answer.setVisibility(View.VISIBLE);
                vh_head.tx_look_question_answer.setText(content);
            } else {
                vh_head.lin_look_question_adapter_name.setVisibility(View.VISIBLE);
                vh_head.lin_look_question_answer.setVisibility(View.GONE);
                vh_head.mTv_name.setText(content);
            }
            vh_head.mTv_Handle_tx.setText(type.equals("problem") ? "处理期限：" : "整改期限：");
            vh_head.mTv_Handle_time.setText(handleTime);
            vh_head.mTv_responsible_head.setText(type.equals("problem") ? "责任人：    " : "整改人：    ");
            // getUsername formats each people list. The copy row is hidden when it returns an
            // empty string, which is the case for an empty copy array.
            vh_head.mTv_responsible.setText(getUsername(main));
            if (getUsername(copy).isEmpty()) {
                vh_head.mLinear_copy.setVisibility(View.GONE);
            } else {
                vh_head.mLinear_copy.setVisibility(View.VISIBLE);
                vh_head.mTv_copy.setText(getUsername(copy));
            }
            // The construction-log link shows only for problem records that have a task date.
            // getString yields the text "null" for a JSON null, so that string counts as no date.
            if (!type.equals("problem") || task_date.equals("null") || task_date.equals("")) {
                vh_head.mLinear.setVisibility(View.GONE);
            } else {
                vh_head.mLinear.setVisibility(View.VISIBLE);
                vh_head.mLinear_tv.setText(task_date + " 施工日志");
            }

            vh_head.mTv_sub_time.setText(created_at);
            vh_head.mTv_sub_name.setText(getUsername(create));

            // Collects url and name pairs in matching order. A bad element stops the loop and
            // keeps the pairs read so far.
            ArrayList<String> urls = new ArrayList<>();
            ArrayList<String> names = new ArrayList<String>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o1 = jsonArray.getJSONObject(i);
                    urls.add(o1.getString("url"));
                    names.add(o1.getString("name"));
                }
            } catch (JSONException e) {
            }
            // Hides the grid when nothing was read. Otherwise the grid gets a transparent selector
            // and an adapter built with the context cast to Activity.
            if (urls.size() == 0) {
                vh_head.mLinear_gridview.setVisibility(View.GONE);
            } else {
                vh_head.mLinear_gridview.setVisibility(View.VISIBLE);
                vh_head.gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
                vh_head.gridview.setAdapter(new Image_File_GridAdapter(context, urls, names, (Activity) context));
            }
            // Copies task_date because the click handler needs an effectively final value.
            final String log_date = task_date;
            vh_head.mLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position bound at this time and the task date to the listener.
                    // setOnItemTypeClickListener must have been called before this link is tapped.
                    mListener.onItemTypeClick(position, log_date);
                }
            });
        } else if (holder instanceof VH_ITEM) {
            // Handling or confirmation row. getTag() picks problem wording or rectification
            // wording, and getStr_type() picks which JSON keys are read.
            Report_details report_details1 = mData.get(position);
            String tag = report_details1.getTag();
            //附件列表的JSON字符串
            String file_json = "";
            // The literal "处理|整改" marks a handling entry (manage, manage_file, created_name,
            // created_at). Any other value is bound as a confirmation entry.
            if (report_details1.getStr_type().equals("处理|整改")) {
                String manage = "";
                String manage_file = "";
                String created_name = "";
                String created_group_name = "";
                String created_at1 = "";
                JSONObject o = null;
                try {
                    o = new JSONObject(report_details1.getName());
                    manage = o.getString("manage");
                    manage_file = o.getString("manage_file");
                    created_name = o.getString("created_name");
                    created_at1 = o.getString("created_at");
                    // Same trim as in the header row: the last three characters (":ss") are
                    // removed.
                    created_at1 = created_at1.substring(0, created_at1.length() - 3);
                } catch (JSONException e) {
                } catch (Exception e) {
                }
                // Assigned after the try, so a parse failure leaves file_json empty, and the
                // attachment grid below is then hidden.
                file_json = manage_file;

                //创建人分组
                created_group_name = Utils_Json.getStrVal(o, "created_group_name");
                if (!created_group_name.isEmpty()) {
                    created_name = "(" + created_group_name + ")" + created_name;
                }

                VH_ITEM vh_item = (VH_ITEM) holder;
                vh_item.mTv_tag.setText(tag.equals("problem") ? "当前处理情况" : "当前整改情况");
                // The history link uses INVISIBLE rather than GONE, so the row keeps its layout
                // space when there is no history.
                if (report_details1.isHistory()) {
                    vh_item.mLinear_history.setVisibility(View.VISIBLE);
                } else {
                    vh_item.mLinear_history.setVisibility(View.INVISIBLE);
                }
                vh_item.mTv_title_head.setText(tag.equals("problem") ? "处理说明：" : "整改说明：");
                vh_item.mTv_title.setText(manage);
                // Restores the layout's default colour captured in the VH_ITEM constructor. A
                // recycled holder may still carry the green or red set by the confirmation branch.
                vh_item.mTv_title.setTextColor(vh_item.mTitleColors);
                // A handling entry has no opinion and no next deadline, so both blocks are hidden,
                // undoing anything a recycled confirmation row had shown.
                vh_item.mLinear_content.setVisibility(View.GONE);
                vh_item.mLinear_time.setVisibility(View.GONE);
                vh_item.mTv_sub_time_head.setText(tag.equals("problem") ? "处理日期：" : "整改日期：");
                // Shows only the date part: the first ten characters, or the whole string when it
                // is shorter.
                vh_item.mTv_sub_time.setText(created_at1.length() >= 10 ? created_at1.substring(0, 10) : created_at1);
                vh_item.mTv_sub_name_head.setText(tag.equals("problem") ? "处理人：    " : "整改人：    ");
                vh_item.mTv_sub_name.setText(created_name);
            } else {
                // Confirmation entry: reads process_status, opinion, confirm_file, the optional
                // deadline_next, confirm_name and confirm_at from the row JSON.
                String process_status = "";
                String opinion = "";
                String deadline_next = "";
                String confirm_file = "";
                String confirm_at = "";
                String confirm_name = "";
                String confirm_group_name = "";
                JSONObject o = null;
                try {
                    o = new JSONObject(report_details1.getName());
                    process_status = o.getString("process_status");
                    opinion = o.getString("opinion");
                    confirm_file = o.getString("confirm_file");
                    // deadline_next is optional. When present, its last eight characters are cut,
                    // so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd". A value shorter than eight
                    // characters is kept as read.
                    try {
                        deadline_next = o.getString("deadline_next");
                        try {
                            deadline_next = deadline_next.substring(0, deadline_next.length() - 8);
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        deadline_next = "";
                    }
                    confirm_name = o.getString("confirm_name");
                    confirm_at = o.getString("confirm_at");
                    // Drops ":ss" as elsewhere. Unlike the handling branch, this time is later
                    // displayed with its minutes intact.
                    confirm_at = confirm_at.substring(0, confirm_at.length() - 3);

                } catch (JSONException e) {
                } catch (Exception e) {
                }
                file_json = confirm_file;

                confirm_group_name = Utils_Json.getStrVal(o, "confirm_group_name");
                if (!confirm_group_name.isEmpty()) {
                    confirm_name = "(" + confirm_group_name + ")" + confirm_name;
                }
                VH_ITEM vh_item = (VH_ITEM) holder;
                vh_item.mTv_tag.setText(tag.equals("problem") ? "当前确认情况" : "当前验收情况");
                if (report_details1.isHistory()) {
                    vh_item.mLinear_history.setVisibility(View.VISIBLE);
                } else {
                    vh_item.mLinear_history.setVisibility(View.INVISIBLE);
                }
                vh_item.mTv_title_head.setText(tag.equals("problem") ? "确认结果：" : "验收结果：");
                // process_status 3 means passed: the next-deadline block is hidden and the result
                // is shown in green. Any other value, including the empty default after a failed
                // parse, shows the continue-work result in red along with the next deadline.
                if (process_status.equals("3")) {
                    vh_item.mLinear_time.setVisibility(View.GONE);
                    vh_item.mTv_title.setText(tag.equals("problem") ? "处理完成" : "验收通过");
                    vh_item.mTv_title.setTextColor(Color.parseColor("#4DE8C8"));
                } else {
                    Log.e("fdfdf", "2");
                    vh_item.mTv_title.setText(tag.equals("problem") ? "继续处理" : "继续整改");
                    vh_item.mLinear_time.setVisibility(View.VISIBLE);
                    vh_item.mTv_title.setTextColor(Color.parseColor("#FF5050"));
                    vh_item.mTv_time_head.setVisibility(View.VISIBLE);
                    vh_item.mTv_time_head.setText(tag.equals("problem") ? "下次处理期限：" : "下次整改期限：");
                    vh_item.mTv_time.setText(deadline_next);
                }
                // The opinion block is hidden for an empty opinion or for the text "null" from a
                // JSON null.
                if (opinion.equals("null") || opinion.equals("")) {
                    vh_item.mLinear_content.setVisibility(View.GONE);
                } else {
                    vh_item.mLinear_content.setVisibility(View.VISIBLE);
                    vh_item.mTv_content.setText(opinion);
                }
                vh_item.mTv_sub_time_head.setText(tag.equals("problem") ? "确认时间：" : "验收时间：");
                vh_item.mTv_sub_time.setText(confirm_at);
                vh_item.mTv_sub_name_head.setText(tag.equals("problem") ? "确认人：    " : "验收人：    ");
                vh_item.mTv_sub_name.setText(confirm_name);
            }
            // Bound for both kinds of VH_ITEM row. A tap first records a statistics event and sets
            // the current page, then opens the history screen with the row's getProcess() value
            // and its tag.
            VH_ITEM vh_item = (VH_ITEM) holder;
            vh_item.mLinear_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsBase.insertData("查看历史处理情况");
                    StatisticsBase.setCurrent_page("查看历史处理情况");
                    Intent intent = new Intent(context, Historical_question_details_Activity.class);
                    intent.putExtra("process", report_details1.getProcess());
                    intent.putExtra("tag", tag);
                    context.startActivity(intent);
                }
            });
            // Parses the attachment JSON kept in file_json. An empty or invalid string throws at
            // once and leaves the grid hidden.
            ArrayList<String> urls = new ArrayList<>();
            ArrayList<String> names = new ArrayList<String>();
            try {
                JSONArray f_jsonArray = new JSONArray(file_json);
                JSONObject object;
                for (int i = 0; i < f_jsonArray.length(); i++) {
                    object = f_jsonArray.getJSONObject(i);
                    urls.add(object.getString("url"));
                    names.add(object.getString("name"));
                }
            } catch (JSONException e) {
            }
            if (urls.size() == 0) {
                vh_item.mLinear_gridview.setVisibility(View.GONE);
            } else {
                vh_item.mLinear_gridview.setVisibility(View.VISIBLE);
                vh_item.gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
                vh_item.gridview.setAdapter(new Image_File_GridAdapter(context, urls, names, (Activity) context));
            }
        } else if (holder instanceof VH_SETTLE) {
            // Settlement row: shows the resolved text, the resolved_file attachments, resolved_at
            // without seconds, and the creators from user.create.
            Report_details report_details1 = mData.get(position);
            JSONObject jsonObject = null;
            JSONObject user = null;
            String resolved = "";
            String resolved_file = "";
            String resolved_at = "";
            JSONArray jsonArray = null;
            // Only the outer object and user are parsed inside the try. The fields are read
            // afterwards through Utils_Json, so jsonObject or user may still be null at that point
            // after a failed parse.
            try {
                jsonObject = new JSONObject(report_details1.getName());
                user = jsonObject.getJSONObject("user");
            } catch (JSONException e) {
            }
            resolved = Utils_Json.getStrVal(jsonObject, "resolved");
            resolved_file = Utils_Json.getStrVal(jsonObject, "resolved_file");
            resolved_at = Utils_Json.getStrVal(jsonObject, "resolved_at");
            jsonArray = Utils_Json.getJSONArrayVal(user, "create");
            // The content block shows only when the resolved text is non-empty.
            if (resolved.isEmpty()) {
                ((VH_SETTLE) holder).mContentLinear.setVisibility(View.GONE);
            } else {
                ((VH_SETTLE) holder).mContentLinear.setVisibility(View.VISIBLE);
                ((VH_SETTLE) holder).mContentTv.setText(resolved);
            }

            // The attachment container is hidden when resolved_file is empty or the text "null".
            // Otherwise the string is parsed as an array of objects with url and name.
            if (resolved_file.isEmpty() || resolved_file.equals("null")) {
                ((VH_SETTLE) holder).mGridviewLinear.setVisibility(View.GONE);
            } else {
                ((VH_SETTLE) holder).mGridviewLinear.setVisibility(View.VISIBLE);

                ArrayList<String> urls = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                try {
                    JSONArray jsonArray1 = new JSONArray(resolved_file);
                    String url = "";
                    String name = "";
                    JSONObject json;
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        json = jsonArray1.getJSONObject(i);
                        url = Utils_Json.getStrVal(json, "url");
                        name = Utils_Json.getStrVal(json, "name");
                        urls.add(url);
                        names.add(name);
                    }
                } catch (JSONException e) {
                }

                // The grid adapter is set only when at least one entry was parsed.
                if (!urls.isEmpty()) {
                    ((VH_SETTLE) holder).mGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    ((VH_SETTLE) holder).mGridview.setAdapter(new Image_File_GridAdapter(context, urls, names, (Activity) context));
                }
            }

            ((VH_SETTLE) holder).mTimeTv.setText(DateUtils.DeleteSeconds(resolved_at));
            ((VH_SETTLE) holder).mNameTv.setText(getUsername(jsonArray));
        }
    }

    /**
     * Joins every user object in the array into one display string, with entries separated by " ，
     * ". When an entry's group_name is non-empty, its first two characters are prefixed to the
     * name in parentheses. For example, groups ABC and empty with names u1 and u2 give "(AB) u1 ，
     * u2". An element that is not an object is skipped. An empty array gives an empty string,
     * which callers use to hide rows.
     */
    private String getUsername(JSONArray jsonArray) {
        String str = "";
        JSONObject o;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                o = jsonArray.getJSONObject(i);
                String group_name = Utils_Json.getStrVal(o, "group_name");
                String username = Utils_Json.getStrVal(o, "username");
                if (!group_name.isEmpty()) {
                    // Group names shorter than two characters are kept whole.
                    if (group_name.length() >= 2) {
                        group_name = group_name.substring(0, 2);//截取前两位
                    }
                    username = "(" + group_name + ") " + username;
                }
                if (!str.isEmpty()) {
                    username = str + " ， " + username;
                }
                str = username;
            } catch (JSONException e) {
            }
        }
        return str;
    }

    /**
     * Opens ImagePagerActivity with the url list and the index of the image to show first.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    /**
     * Holds the header row views. Each bind sets every optional block to visible or gone, so a
     * recycled holder carries no visibility over from its last row.
     */
    public class VH_HEAD extends RecyclerView.ViewHolder {
        TextView mTv_title;//标题
        TextView mTv_type;//问题的状态
        LinearLayout mLinear_sms;//短信
        TextView mTv_name;//问题的名称
        LinearLayout lin_look_question_adapter_name;//显示问题
        LinearLayout lin_look_question_answer;//显示整改问题的答案
        TextView tx_look_question_answer;//显示整改详情
        LinearLayout mLinear_gridview;
        NoScrollGridView gridview;
        TextView mTv_responsible;//责任人
        LinearLayout mLinear_copy;//抄送人
        TextView mTv_copy;
        LinearLayout mLinear;
        TextView mLinear_tv;//施工日志时间
        TextView mTv_sub_time;//提交时间
        TextView mTv_sub_name;//提交人
        TextView mTv_responsible_head;//责任人标题
        TextView mTv_Handle_time;//处理期限
        TextView mTv_Handle_tx;

        public VH_HEAD(View view) {
            super(view);
            mTv_title = (TextView) view.findViewById(R.id.look_question_adapter_title);
            mTv_type = (TextView) view.findViewById(R.id.look_question_adapter_type);
            mLinear_sms = view.findViewById(R.id.look_question_adapter_sms);
            mTv_name = (TextView) view.findViewById(R.id.look_question_adapter_name);
            lin_look_question_adapter_name = view.findViewById(R.id.lin_look_question_adapter_name);
            lin_look_question_answer = view.findViewById(R.id.lin_look_question_answer);
            tx_look_question_answer = view.findViewById(R.id.tx_look_question_answer);
            mLinear_gridview = view.findViewById(R.id.look_question_adapter_gridview_linear);
            gridview = view.findViewById(R.id.look_question_adapter_gridview);
            mTv_responsible = view.findViewById(R.id.look_question_adapter_responsible);
            mLinear_copy = view.findViewById(R.id.look_question_adapter_copy_linear);
            mTv_copy = view.findViewById(R.id.look_question_adapter_copy);
            mLinear = (LinearLayout) view.findViewById(R.id.look_question_adapter_linear);
            mLinear_tv = (TextView) view.findViewById(R.id.look_question_adapter_linear_tv);
            mTv_sub_time = (TextView) view.findViewById(R.id.look_question_adapter_sub_time);
            mTv_sub_name = (TextView) view.findViewById(R.id.look_question_adapter_sub_name);
            mTv_responsible_head = (TextView) view.findViewById(R.id.look_question_adapter_responsible_head);
            mTv_Handle_time = (TextView) view.findViewById(R.id.look_question_adapter_handle_time);
            mTv_Handle_tx = (TextView) view.findViewById(R.id.look_question_adapter_handle_tx);
        }
    }

    /**
     * Holds the handling or confirmation row views. mTitleColors keeps the title's layout colour
     * so that binds which change the colour can restore it.
     */
    public class VH_ITEM extends RecyclerView.ViewHolder {
        TextView mTv_tag;//当前整改情况
        LinearLayout mLinear_history;//历史情况
        TextView mTv_title;//标题：验收结果
        TextView mTv_title_head;
        ColorStateList mTitleColors;
        LinearLayout mLinear_content;//说明：
        TextView mTv_content;//说明：
        LinearLayout mLinear_gridview;
        NoScrollGridView gridview;
        TextView mTv_time;//时间
        LinearLayout mLinear_time;//下次期限
        TextView mTv_time_head;
        TextView mTv_sub_time;//显示验收时间
        TextView mTv_sub_time_head;
        TextView mTv_sub_name;//验收人
        TextView mTv_sub_name_head;

        public VH_ITEM(View view) {
            super(view);
            mTv_tag = (TextView) view.findViewById(R.id.look_question_adapter_item_tag);
            mLinear_history = (LinearLayout) view.findViewById(R.id.look_question_adapter_item_history);
            mTv_title = (TextView) view.findViewById(R.id.look_question_adapter_item_title);
            // Captured once, before any bind changes the title colour.
            mTitleColors = mTv_title.getTextColors();
            mTv_title_head = (TextView) view.findViewById(R.id.look_question_adapter_item_title_head);
            mLinear_content = (LinearLayout) view.findViewById(R.id.look_question_adapter_item_content_linear);
            mTv_content = (TextView) view.findViewById(R.id.look_question_adapter_item_content);
            mLinear_gridview = view.findViewById(R.id.look_question_adapter_item_gridview_linear);
            gridview = view.findViewById(R.id.look_question_adapter_item_gridview);
            mTv_time = (TextView) view.findViewById(R.id.look_question_adapter_item_time);
            mLinear_time = view.findViewById(R.id.look_question_adapter_item_time_linear);
            mTv_time_head = (TextView) view.findViewById(R.id.look_question_adapter_item_time_head);
            mTv_sub_time = (TextView) view.findViewById(R.id.look_question_adapter_item_sub_time);
            mTv_sub_time_head = (TextView) view.findViewById(R.id.look_question_adapter_item_sub_time_head);
            mTv_sub_name = (TextView) view.findViewById(R.id.look_question_adapter_item_sub_name);
            mTv_sub_name_head = (TextView) view.findViewById(R.id.look_question_adapter_item_sub_name_head);

        }
    }

    /**
     * Holds the settlement row views: resolved text, attachment grid, time and creator names.
     */
    public class VH_SETTLE extends RecyclerView.ViewHolder {
        TextView mContentTv;
        LinearLayout mContentLinear;
        NoScrollGridView mGridview;
        LinearLayout mGridviewLinear;
        TextView mTimeTv;
        TextView mNameTv;

        public VH_SETTLE(View itemView) {
            super(itemView);

            mContentTv = itemView.findViewById(R.id.look_question_adapter_settle_content);
            mContentLinear = itemView.findViewById(R.id.look_question_adapter_settle_content_linear);
            mGridview = itemView.findViewById(R.id.look_question_adapter_settle_gridView);
            mGridviewLinear = itemView.findViewById(R.id.look_question_adapter_settle_gridView_linear);
            mTimeTv = itemView.findViewById(R.id.look_question_adapter_settle_time);
            mNameTv = itemView.findViewById(R.id.look_question_adapter_settle_name);
        }
    }

    /**
     * Receives taps on the header row's construction-log link, with the row position and its task
     * date.
     */
    private OnItemTypeClickListener mListener;

    public interface OnItemTypeClickListener {
        void onItemTypeClick(int position, String task_date);
    }

    public void setOnItemTypeClickListener(OnItemTypeClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Equals mData.size(). mData must already have been set by updataList.
        return mData.isEmpty() ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes straight from Report_details.getType() and must match TYPE_HEAD,
        // TYPE_ITEM or TYPE_SETTLE.
        return mData.get(position).getType();
    }
}
