package com.example.tjhd.questions_submitted.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题整改适配器
 */
public class RectificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One JSON object per row, held as text; it stays null until updataList, so getItemCount
     * returns 0 until then.
     */
    private ArrayList<String> mData;
    private Activity mActivity;
    private int mCount;
    /**
     * Mode string: "问题提报" selects the report wording for labels, deadline text and the source tag,
     * and any other value selects the rectification wording. It has to be set before rows bind.
     */
    private String mType;

    //item类型
    private static final int TYPE_ITEM = 0;

    public RectificationAdapter(Activity mActivity){
        this.mActivity = mActivity;
    }

    public void updataList(ArrayList<String> result, int count, String type){
        // A null result becomes an empty list, so no rows show. The given list is stored as is,
        // and notifyDataSetChanged makes every visible row bind again.
        mData = result == null ? new ArrayList<>() : result;
        mCount = count;
        mType = type;
        notifyDataSetChanged();
    }

    /****************************** 点击事件回调 ********************************/
    public interface  OnItemClickListener{
        /**
         * value tells which part was tapped: "详情" for the row, "再次发起" for the button. code is the
         * row's "code" field, or empty if parsing stopped before it.
         */
        void onItemClick(int pos, String code, String value);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }
    /****************************** 点击事件回调 ********************************/

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 一个没有初始化的视图，一般都要放在viewHolder中
        RecyclerView.ViewHolder viewHolder = null;

        // getItemViewType returns TYPE_ITEM for every position, so each holder is created through
        // this branch.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_questions_submitted_list_xxzg, parent, false);
            viewHolder = new ItemViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JSONObject jsonObject = null;
        String title = "";
        String status = "";
        String problem_status = "";
        String notice_status = "";
        String deadline = "";
        String task_date = "";
        String code = "";
        String created_at = "";
        // Fields are read in order. A failing getString leaves the later fields empty, and invalid
        // JSON leaves jsonObject null.
        try {
            jsonObject = new JSONObject(mData.get(position));
            title = jsonObject.getString("content");

            status = jsonObject.getString("status");
            problem_status = jsonObject.getString("problem_status");
            notice_status = jsonObject.getString("notice_status");

            deadline = jsonObject.getString("deadline");
            try {
                task_date = jsonObject.getString("task_date");
                // Keeps all but the last eight characters. A value shorter than eight, such as
                // "null", throws inside the inner try and stays as read, hence the "null" check
                // for the tag below.
                task_date = task_date.substring(0, task_date.length() - 8);
            } catch (Exception ex) {
            }

            code = jsonObject.getString("code");

            try {
                created_at = jsonObject.getString("created_at");
                // Keeps all but the last three characters, so a 19-character timestamp keeps 16.
                created_at = created_at.substring(0, created_at.length() - 3);
            } catch (Exception ex) {
            }
        } catch (JSONException e) {
        }

        //按钮
        JSONArray jsonArray = Utils_Json.getJSONArrayVal(jsonObject, "todo");
        String main_id = Utils_Json.getStrVal(jsonObject, "main_id");
        String is_expired = Utils_Json.getStrVal(jsonObject, "is_expired");
        boolean  show_button = false;
        try{
        boolean  show_cz = Util.convertInt(main_id) <= 0 ? true : false;//处置不显示再次发起
            // Scans every entry. The flag ends true if any entry is "COPY" and show_cz holds,
            // since each match assigns the same value.
            for (int i = 0; i < jsonArray.length(); i++) {
                String value = jsonArray.getString(i);
                if(value.equals("COPY")){
                    show_button = show_cz ? true : false;
                }
            }
        }catch (JSONException e){

        }

        // Rows with main_id "0" use the expiry and source checks for the strip, and any other
        // main_id hides it. For example, is_expired "1" with problem_status "2" shows the strip,
        // and problem_status "3" hides it in both checks.
        if(main_id.equals("0")){
            //整改
            if(is_expired.equals("1") && !problem_status.equals("3")){
                ((ItemViewHolder)holder).mLinearZg.setVisibility(View.VISIBLE);
            }else{
                String source_work_manager = Utils_Json.getStrVal(jsonObject, "source_work_manager");
                ((ItemViewHolder)holder).mLinearZg.setVisibility(source_work_manager.isEmpty() || problem_status.equals("3") ? View.GONE : View.VISIBLE);
            }
        }else{
            //处置
            ((ItemViewHolder)holder).mLinearZg.setVisibility(View.GONE);
        }



        ((ItemViewHolder) holder).mTv_name.setText(title);//名称

        String value_type = "";//类型

        String value_color = "#666666"; //设置类型的颜色

        // With status "2", problem_status 1 or 4, 2 and 3 give three labels worded by mType.
        // Status "3" is withdrawn in grey, and any other pair leaves an empty label in #666666.
        // The withdrawn label also greys the name and time below.
        if(status.equals("2")){
            //待处理
            if(problem_status.equals("1") || problem_status.equals("4")){
                value_type = mType.equals("问题提报") ?  "待处理" : "待整改";
                value_color = "#FFA500";
                //待确认
            }else if(problem_status.equals("2")){
                value_type = mType.equals("问题提报") ? "待确认" : "待销项";
                value_color = "#FFA500";
                //已完成/已销项
            }else if(problem_status.equals("3")){
                value_type = mType.equals("问题提报") ? "已完成" : "已销项";
            }
        }else if(status.equals("3")){
            value_type = "已撤回";
            value_color = "#CCCCCC";
        }

        ((ItemViewHolder) holder).mTv_type.setText(value_type);//类型
        ((ItemViewHolder) holder).mTv_type.setTextColor(Color.parseColor(value_color)); //设置类型的颜色

        ((ItemViewHolder) holder).mTv_name.setTextColor(Color.parseColor(value_type.equals("已撤回") ? "#CCCCCC" : "#333333"));

        ((ItemViewHolder) holder).mTv_time.setText(created_at);//时间
        ((ItemViewHolder) holder).mTv_time.setTextColor(Color.parseColor(value_type.equals("已撤回") ? "#CCCCCC" : "#999999"));

        if(notice_status.equals("1")){
            ((ItemViewHolder) holder).mImage_warning.setVisibility(View.VISIBLE);//通知提醒
        }else{
            ((ItemViewHolder) holder).mImage_warning.setVisibility(View.GONE);
        }

        //判断是否显示再次发起
        ((ItemViewHolder) holder).mButton.setVisibility(!show_button ? View.GONE : View.VISIBLE);

        String value_day = "";//期限时间

        value_color = "#FFA200"; //设置期限时间的颜色

        // Withdrawn or closed rows hide the deadline line; all other rows compare the deadline
        // with the current time in the same pattern.
        if(status.equals("3") || problem_status.equals("3")){
            ((ItemViewHolder) holder).mTv_day.setVisibility(View.GONE);
        }else{
            ((ItemViewHolder) holder).mTv_day.setVisibility(View.VISIBLE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

            // data is the day gap put into the text. type 1 gives the days-remaining text, 2 the
            // due-today text, and anything else the overdue text in #FF5050.
            int data = Util.getGapCount(deadline, sdf.format(new Date()));
            int type = Util.getTimeCompareSize(deadline, sdf.format(new Date()));
            if(type == 1){
                value_day = mType.equals("问题提报") ? "今天距离问题处理期限还有" + data + "天" : "今天距离销项整改期限还有" + data + "天";
            }else if(type == 2){
                value_day = "今天是截止日";
            }else{
                value_day = "已逾期" + data + "天";
                value_color = "#FF5050";
            }
        }
        ((ItemViewHolder) holder).mTv_day.setText(value_day);//期限时间
        ((ItemViewHolder) holder).mTv_day.setTextColor(Color.parseColor(value_color)); //设置期限时间的颜色

        // The source tag shows only in report mode, with a task_date that was read and is neither
        // empty nor "null".
        if(mType.equals("问题提报") && !task_date .equals("null") && !task_date .equals("") ){
            String value_task = "该问题提报来自：" + task_date + "施工日志";
            ((ItemViewHolder) holder).mTv_tag.setVisibility(View.VISIBLE);
            ((ItemViewHolder) holder).mTv_tag.setText(value_task);//来自 时间 施工日志
        }else{
            ((ItemViewHolder) holder).mTv_tag.setVisibility(View.GONE);
        }

        // Effectively final copy shared by both click listeners below.
        String finalCode = code;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners send the position captured at bind time, and
                // setOnItemClickListener has to be called first because mListener is invoked
                // directly.
                mListener.onItemClick(position, finalCode, "详情");
            }
        });

        ((ItemViewHolder) holder).mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(position, finalCode, "再次发起");
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A single row type, since this list has no footer row.
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Exactly one row per stored string, with no extra row added.
        return mData == null ? 0 : mData.size();
    }

    //普通布局
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView mTv_name;
        TextView mTv_type;
        TextView mTv_time;
        Button mButton;
        ImageView mImage_warning;
        TextView mTv_day;
        TextView mTv_tag;
        LinearLayout mLinearZg;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mTv_name = (TextView) itemView.findViewById(R.id.adapter_questions_submitted_list_xxzg_name);
            mTv_type = (TextView) itemView.findViewById(R.id.adapter_questions_submitted_list_xxzg_type);
            mTv_time = (TextView) itemView.findViewById(R.id.adapter_questions_submitted_list_xxzg_time);
            mImage_warning = (ImageView) itemView.findViewById(R.id.adapter_questions_submitted_list_xxzg_warning);
            mTv_day = (TextView) itemView.findViewById(R.id.adapter_questions_submitted_list_xxzg_day);
            mTv_tag = (TextView) itemView.findViewById(R.id.adapter_questions_submitted_list_xxzg_tag);
            // Button whose visibility follows show_button and whose tap sends "再次发起".
            mButton = (Button)itemView.findViewById(R.id.adapter_questions_submitted_list_xxzg_button);
            mLinearZg = (LinearLayout)itemView.findViewById(R.id.adapter_questions_submitted_list_xxzg_linear_zg);

        }
    }
}
