/*
 * Renders backlog tasks, each stored as a JSON string, as cards in a RecyclerView list. updataList
 * must run first: it supplies the rows and sets job_status and date, which binding reads for click
 * callbacks and due-date checks. For each row, onBindViewHolder parses the JSON, fills the title,
 * content and (for list type 1) project name, and wires the click. It then turns limit_at into a
 * coloured badge counting days left or days overdue. Comparisons run against finished_at for
 * finished jobs, and against the supplied date otherwise.
 */
package com.example.tjhd.fragment.backlog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd_hy.project.utils.ToastUi;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BacklogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_ITEM=0;

    /**
     * Raw JSON text of one task per row; stays null until updataList runs, which is why
     * getItemCount guards against null.
     */
    private ArrayList<String> items;

    private Context mContext;
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onItemClick(int position, String type, JSONObject jsonObject,String job_status);
    }

    /**
     * type is kept in intType; only the value 1 changes rendering, by showing the project name
     * line.
     */
    public BacklogListAdapter(int type, Context context){
        this.intType = type;
        this.mContext = context;
    }

    private int intType;

    /**
     * Reference date that limit_at is measured against when the job has no usable finish time.
     */
    private String date;
    /**
     * Compared to the literal "true" during binding and passed unchanged to the click listener.
     */
    private String job_status;
    /**
     * A null list becomes an empty one, so binding and getItemCount never see null items after
     * this call; str becomes job_status and str1 becomes date.
     */
    public void updataList(ArrayList<String> data, String str,String str1){
        items = data==null ? new ArrayList<>() : data;
        job_status = str;
        date = str1;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType){
            case TYPE_ITEM:{
                View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_backlog_list_item,parent,false);
                return new ItemViewHolder(view);
            }
        }
        // Unreachable in practice, because getItemViewType returns TYPE_ITEM for every position.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            ItemViewHolder holder2=(ItemViewHolder)holder;

            //仅最后一项显示底部视图
            boolean isLast = (items.size()-1 == position);
            // With three rows, only position 2 shows mView.
            holder2.mView.setVisibility(isLast ? View.VISIBLE : View.GONE);

            JSONObject obj = null;
            JSONObject paramsObj = null;
            String msgStr = "";
            String title = "";
            String projectName = "";
            String type = "";
            String limitAt= "";
            String finished_at = "";
            try {
                // Fields are read in order, and getString throws on a missing key, so one absent
                // field leaves it and every later field at "" and skips the params parse.
                obj = new JSONObject(items.get(position));
                title = obj.getString("title");
                msgStr = obj.getString("content");
                projectName = obj.getString("project_name");
                type = Utils_Json.getStrVal(obj,"type");
                limitAt = Utils_Json.getStrVal(obj,"limit_at");
                finished_at = Utils_Json.getStrVal(obj,"finished_at");
                String params = Utils_Json.getStrVal(obj,"params");

                // Parsed separately so the click listener can hand the task's params object to the
                // caller.
                paramsObj = new JSONObject(params);
            } catch (JSONException e) {
                // 解析失败时，未取到的字段保持默认值
            }

            if(msgStr.equals("")){
                holder2.mTvContent.setVisibility(View.GONE);
            }else {
                holder2.mTvContent.setText(msgStr);
                holder2.mTvContent.setVisibility(View.VISIBLE);
            }

            holder2.mTvTitle.setText(title);
            // Type 1 lists show which project each task belongs to; other types hide that line.
            if(intType==1){
                holder2.mTvProject.setVisibility(View.VISIBLE);
                holder2.mTvProject.setText(projectName);
            }else {
                holder2.mTvProject.setVisibility(View.GONE);
            }

            String version = Utils_Json.getStrVal(obj,"version");
            String viewable = Utils_Json.getStrVal(obj,"viewable");

            String finalType = type;
            // Falls back to an empty object when params was missing or unparsable, so the listener
            // never receives null.
            JSONObject finalObj = paramsObj==null ? new JSONObject() : paramsObj;
            // The listener gets the position captured at bind time, together with the type, params
            // and job_status as they were when bound.
            holder.itemView.setOnClickListener((v)->{
                if(version.equals("1")) {
                    // 该版本不响应点击
                }else if(viewable.equals("0")){
                    ToastUi.getToastEmail().ToastShow_textview(mContext,null,"暂无项目权限");
                } else {
                    mListener.onItemClick(position, finalType,finalObj,job_status);
                }
            });

            // Both the literal text "null" and an empty string mean there is no deadline, so no
            // badge is shown.
            if(limitAt.equals("null") || limitAt.isEmpty()) {
                ((ItemViewHolder) holder).mTvWarning.setVisibility(View.GONE);
            }else {

                String backgroundColor="";
                String textViewColor="";
                int gapCount;
                int compare;

                // Finished jobs with a recorded finish time are judged by when they finished; all
                // others by the supplied date.
                if(job_status.equals("true") && !finished_at.equals("null") && !finished_at.isEmpty()){ //查看最终时间

                    gapCount = Util.getGapCount(limitAt, finished_at);
                    compare = Util.getTimeCompareSize(limitAt, finished_at);
                }else {
                    gapCount = Util.getGapCount(limitAt, date);
                    compare = Util.getTimeCompareSize(limitAt, date);
                }

                String str1;
                // Example: compare 1 with gapCount 5 hides the badge, while compare 1 with
                // gapCount 2 shows it.
                if (compare == 1 && gapCount > 2) {//没逾期 - 大于2天
                    ((ItemViewHolder) holder).mTvWarning.setVisibility(View.GONE);
                } else {
                    ((ItemViewHolder) holder).mTvWarning.setVisibility(View.VISIBLE);

                    backgroundColor ="#FFF6DC";
                    textViewColor = "#FFA200";

                    if(compare == 1){
                        // One day is added to the gap, so gapCount 2 reads "3天后到期" in orange.
                        str1 = (gapCount+1)  +"天后到期";
                    }else {
                        if(compare == 2) {
                            // For compare 2 the count is forced to 1, showing "1天后到期".
                            gapCount = 1;
                            str1 = gapCount+"天后到期";
                        }else {
                            // Any other compare result counts as overdue; gapCount 4 gives "已逾期4天"
                            // with red text on a pale red background.
                            str1 = "已逾期"+gapCount+"天";
                            textViewColor = "#FF5050";
                            backgroundColor =  "#FFEDED";
                        }
                    }

                    // Converts 2 dp to pixels for all eight radii of the badge's rounded
                    // background.
                    int dp2 = Util.dp2px(mContext,2);
                    ((ItemViewHolder) holder).mTvWarning.setText(str1);
                    ((ItemViewHolder) holder).mTvWarning.setTextColor(Color.parseColor(textViewColor));
                    ((ItemViewHolder) holder).mTvWarning.setBackground(BacklogTabAdapter.setShapeColor(Color.parseColor(backgroundColor),dp2,dp2,dp2,dp2,dp2,dp2,dp2,dp2));
                }

            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 before updataList has run.
        return items==null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    /**
     * Holds the card's views, looked up once per inflated card instead of on every bind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        LinearLayout mLinear;

        TextView mTvTitle;
        TextView mTvContent;
        TextView mTvProject;
        TextView mTvWarning;

        View mView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mLinear = itemView.findViewById(R.id.adapter_backlog_list_item_linear);
            mTvTitle = itemView.findViewById(R.id.adapter_backlog_list_item_title);
            mTvContent = itemView.findViewById(R.id.adapter_backlog_list_item_content);
            mTvProject = itemView.findViewById(R.id.adapter_backlog_list_item_project);
            mTvWarning = itemView.findViewById(R.id.adapter_backlog_list_item_warning);
            mView = itemView.findViewById(R.id.adapter_backlog_list_item_view);
        }
    }

}
