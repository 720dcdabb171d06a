/*
 * Binds a list of JSON strings to RecyclerView rows, with one row per string plus one footer row
 * at the end. updataList replaces the data, a count and a mode string, then refreshes.
 * getItemCount and getItemViewType put the footer at the last position, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder turns each row's JSON into a status label and
 * colour, a deadline line, an optional source tag and a rectification strip, and passes a tap on a
 * row to the listener with its position and "code" field. The footer text depends on how many rows
 * are held and on the count given to updataList.
 */
package com.example.tjhd.questions_submitted.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Questions_submitted_list_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One JSON object per row, held as text; it stays null until updataList is first called, so
     * getItemCount returns 0 until then.
     */
    private ArrayList<String> mData;
    private Activity mActivity;
    /**
     * Count given by the caller; only the footer reads it, comparing it with 29 once at least 20
     * rows are held.
     */
    private int mCount;
    /**
     * Mode string: when it equals "问题提报" the labels and deadline texts use the report wording, and
     * any other value uses the rectification wording. updataList has to set it before rows bind,
     * since onBindViewHolder calls equals on it.
     */
    private String mType;

    //item类型
    private static final int TYPE_ITEM = 0;
    /**
     * View type of the single extra row that getItemViewType places after all data rows.
     */
    private static final int TYPE_FOOTER = 1;  //底部FootView

    public Questions_submitted_list_adapter(Activity mActivity){
        this.mActivity = mActivity;
    }

    /**
     * A null result becomes an empty list, so only the footer row shows. The given list is stored
     * as is, and notifyDataSetChanged makes every visible row bind again from it.
     */
    public void updataList(ArrayList<String> result, int count, String type){
        mData = result == null ? new ArrayList<>() : result;
        mCount = count;
        mType = type;
        notifyDataSetChanged();
    }

    /****************************** 点击事件回调 ********************************/
    public interface  OnItemClickListener{
        /**
         * pos is the adapter position captured at bind time; code is the row's "code" field, or an
         * empty string if parsing stopped before that field.
         */
        void onItemClick(int pos, String code);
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

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_questions_submitted_list, parent, false);
            viewHolder = new ItemViewHolder(view);
        } else if(viewType == TYPE_FOOTER){
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_recycler_fragment_resource_item_foot,parent,false);
            viewHolder = new FootViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The last position is the footer, so every other position indexes mData directly.
        int itemType = getItemViewType(position);
        if(itemType == TYPE_ITEM){
            JSONObject jsonObject = null;
            String title = "";
            String status = "";
            String problem_status = "";
            String notice_status = "";
            String deadline = "";
            String task_date = "";
            String code = "";
            String created_at = "";

            // Fields are read in order. If one getString throws, the fields after it keep their
            // empty defaults, and if the text is not valid JSON, jsonObject stays null.
            try {
                jsonObject = new JSONObject(mData.get(position));
                title = jsonObject.getString("content");

                status = jsonObject.getString("status");
                problem_status = jsonObject.getString("problem_status");
                notice_status = jsonObject.getString("notice_status");

                deadline = jsonObject.getString("deadline");
                try {
                    task_date = jsonObject.getString("task_date");
                    // Drops the last eight characters, so a 19-character value keeps its first 11.
                    // A value shorter than eight characters, such as "null", makes substring
                    // throw; the inner catch then leaves it as read, which is why the tag check
                    // below tests for "null" and empty.
                    task_date = task_date.substring(0, task_date.length() - 8);
                } catch (Exception ex) {
                }

                code = jsonObject.getString("code");

                try {
                    created_at = jsonObject.getString("created_at");
                    // Drops the last three characters, so a 19-character timestamp keeps 16. A
                    // missing field leaves created_at empty, and a too-short one leaves it as
                    // read.
                    created_at = created_at.substring(0, created_at.length() - 3);
                } catch (Exception ex) {
                }
            } catch (JSONException e) {
            }

            //整改
            String source_work_manager = Utils_Json.getStrVal(jsonObject, "source_work_manager");
            // An expired row shows the rectification strip unless problem_status is "3". Otherwise
            // the strip shows only when source_work_manager is non-empty, and problem_status "3"
            // hides it in both branches.
            if(Utils_Json.getStrVal(jsonObject, "is_expired").equals("1") && !problem_status.equals("3")){
                ((ItemViewHolder)holder).mLinearZg.setVisibility(View.VISIBLE);
            }else{
                ((ItemViewHolder)holder).mLinearZg.setVisibility(source_work_manager.isEmpty() || problem_status.equals("3") ? View.GONE : View.VISIBLE);
            }

            ((ItemViewHolder) holder).mTv_name.setText(title);//名称

            String value_type = "";//类型

            String value_color = "#666666"; //设置类型的颜色

            // With status "2", problem_status 1 or 4, 2 and 3 map to three labels worded by mType.
            // Status "3" gives the withdrawn label in grey. Any other pair, such as status "1",
            // leaves an empty label in #666666.
            if(status.equals("2")){
                //待处理
                if(problem_status.equals("1") || problem_status.equals("4")){
                    value_type = mType.equals("问题提报") ?  "待处理" : "待整改";
                    value_color = "#FFA500";
                    //待确认
                }else if(problem_status.equals("2")){
                    value_type = mType.equals("问题提报") ? "待确认" : "待销项";
                    value_color = "#FFA500";
                    //已解决/已销项
                }else if(problem_status.equals("3")){
                    value_type = mType.equals("问题提报") ? "已解决" : "已销项";
                }
            }else if(status.equals("3")){
                value_type = "已撤回";
                value_color = "#CCCCCC";
            }

            ((ItemViewHolder) holder).mTv_type.setText(value_type);//类型
            ((ItemViewHolder) holder).mTv_type.setTextColor(Color.parseColor(value_color)); //设置类型的颜色

            ((ItemViewHolder) holder).mTv_time.setText(created_at);//时间

            if(notice_status.equals("1")){
                ((ItemViewHolder) holder).mImage_warning.setVisibility(View.VISIBLE);//通知提醒
            }else{
                ((ItemViewHolder) holder).mImage_warning.setVisibility(View.GONE);
            }

            String value_day = "";//期限时间

            // The variable is reused for the deadline line after the label colour has already been
            // applied.
            value_color = "#FFA200"; //设置期限时间的颜色

            // Withdrawn rows (status "3") and closed rows (problem_status "3") hide the deadline
            // line altogether.
            if(status.equals("3") || problem_status.equals("3")){
                ((ItemViewHolder) holder).mTv_day.setVisibility(View.GONE);
            }else{
                ((ItemViewHolder) holder).mTv_day.setVisibility(View.VISIBLE);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

                // Both helpers compare the deadline with the current time in the same pattern.
                // data is the day gap put into the text, and type picks the wording: 1 gives the
                // days-remaining text, 2 the due-today text, and any other value the overdue text
                // in #FF5050.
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

            // The source tag shows only in report mode, and only when task_date was read and is
            // neither empty nor "null".
            if(mType.equals("问题提报") && !task_date .equals("null") && !task_date .equals("") ){
                String value_task = "该问题提报来自：" + task_date + "施工日志";
                ((ItemViewHolder) holder).mTv_tag.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mTv_tag.setText(value_task);//来自 时间 施工日志
            }else{
                ((ItemViewHolder) holder).mTv_tag.setVisibility(View.GONE);
            }

            // Copied into an effectively final local so the anonymous listener can capture it.
            String finalCode = code;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the position captured when the row was bound. setOnItemClickListener
                    // has to be called before rows are tapped, because mListener is invoked
                    // directly.
                    mListener.onItemClick(position, finalCode);
                }
            });
        }else if (itemType == TYPE_FOOTER){
            // Fewer than 20 rows gives an empty footer. With 20 or more rows, a count under 29
            // shows the end text at once, for example 20 rows with count 25. A count of 29 or
            // more, for example 35, first shows the loading text and spinner, then switches to the
            // end text after 1000 ms.
            if(mData.size() >= 20){
                if(mCount == 0 || mCount < 29){
                    ((FootViewHolder) holder).mTv.setText("已经到底啦，看看其他吧!");
                    ((FootViewHolder) holder).mProgressBar.setVisibility(View.GONE);
                }else{

                    ((FootViewHolder) holder).mTv.setText("正在加载中...");
                    ((FootViewHolder) holder).mProgressBar.setVisibility(View.VISIBLE);
                    //1s后显示到底提示
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs the view change on the activity's UI thread, where Android
                            // requires view updates, and writes to the holder captured at bind
                            // time.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //进行隐藏
                                    ((FootViewHolder) holder).mTv.setText("已经到底啦，看看其他吧!");
                                    ((FootViewHolder) holder).mProgressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    }, 1000);
                }
            }else{
                ((FootViewHolder) holder).mTv.setText("");
                ((FootViewHolder) holder).mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Because getItemCount adds one, position count-1 is the footer; with an empty mData, position
     * 0 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // Add +1 so that we have the extra last item of our list to be for the refresh message for loading
        if(position + 1 == getItemCount()){
            return TYPE_FOOTER;
        }else{
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {//因为foot的存在，所以要+1
        // Returns zero rows before the first updataList and the data size plus one footer
        // afterwards, so an empty list still shows a single footer row.
        return mData == null ? 0 : mData.size() + 1;
    }

    //普通布局
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView mTv_name;
        TextView mTv_type;
        TextView mTv_time;
        ImageView mImage_warning;
        TextView mTv_day;
        TextView mTv_tag;
        /**
         * Rectification strip, switched by the expiry and source checks in onBindViewHolder.
         */
        LinearLayout mLinearZg;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mTv_name = (TextView) itemView.findViewById(R.id.adapter_questions_submitted_list_name);
            mTv_type = (TextView) itemView.findViewById(R.id.adapter_questions_submitted_list_type);
            mTv_time = (TextView) itemView.findViewById(R.id.adapter_questions_submitted_list_time);
            mImage_warning = (ImageView) itemView.findViewById(R.id.adapter_questions_submitted_list_warning);
            mTv_day = (TextView) itemView.findViewById(R.id.adapter_questions_submitted_list_day);
            mTv_tag = (TextView) itemView.findViewById(R.id.adapter_questions_submitted_list_tag);
            mLinearZg = (LinearLayout) itemView.findViewById(R.id.adapter_questions_submitted_list_linear_zg);

            // The row layout contains a button that this adapter always hides.
            Button button = (Button)itemView.findViewById(R.id.adapter_questions_submitted_list_button);
            button.setVisibility(View.GONE);
        }
    }

    //底部刷新布局
    public class FootViewHolder extends RecyclerView.ViewHolder{

        ProgressBar mProgressBar;
        TextView mTv;
        LinearLayout mLinearLayout;
        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.adapter_recycler_fragment_resource_item_foot_progressBar);
            mTv = (TextView) itemView.findViewById(R.id.adapter_recycler_fragment_resource_item_foot_tv);
            mLinearLayout = (LinearLayout) itemView.findViewById(R.id.adapter_recycler_fragment_resource_item_foot_linear);
        }
    }
}
