/*
 * RecyclerView adapter that draws one calendar cell per shutDateBean and decides whether a tap may
 * change its selection. Null entries are padding and are hidden. A cell's colours come from its
 * stop, report, selected and optional flags. A tap is checked against the pop-up plan range and
 * the cell's flags; only an allowed tap toggles selection and reports the date and its new state
 * to the listener.
 */
package com.example.tjhd.project_details.set_shut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialogBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class setShutDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<shutDateBean> items;
    private static final int TYPE_ITEM = 0;
    private Context mContext;
    private OnItemClickListener mListener;
    private String pop_up_plan_start = "";
    private String pop_up_plan_end = "";

    public setShutDateAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so selection changes made here show up in
     * the activity's mGridData. A null list becomes an empty one, and the stored range is replaced
     * on every call.
     */
    public void upDataList(List<shutDateBean> list,String start, String end) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.items = list;
        pop_up_plan_start = start;
        pop_up_plan_end = end;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // getItemViewType always returns TYPE_ITEM, so inflating the day layout is the branch
        // taken.
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_set_shut_day_item, parent, false);
            return new ItemViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            shutDateBean bean = items.get(position);
            if (bean == null) {
                // Padding cells before day 1 are hidden and get no click listener.
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                // Stopped and report days always use the unselected background. Only stopped days
                // show the stop label, and the day text is red only for a stopped day that is also
                // optional; otherwise it is grey.
                if (bean.isStop() || bean.isReport()) {
                    ((ItemViewHolder) holder).mTvStop.setVisibility(bean.isStop() ? View.VISIBLE : View.INVISIBLE);
                    if (bean.isOptional()){
                        ((ItemViewHolder) holder).mTvDay.setTextColor(mContext.getResources().getColor(bean.isStop() ? R.color.cF03939 : R.color.cCCCCCC));
                    }else {
                        ((ItemViewHolder) holder).mTvDay.setTextColor(mContext.getResources().getColor(R.color.cCCCCCC));
                    }
                    ((ItemViewHolder) holder).mTvToday.setTextColor(mContext.getResources().getColor(R.color.c409dfe));
                    ((ItemViewHolder) holder).mRelative.setBackgroundResource(R.drawable.but_no_selected);
                } else {
                    ((ItemViewHolder) holder).mTvStop.setVisibility(View.INVISIBLE);
                    // Selected cells get the selected background and white text when optional;
                    // outside mDates the day text stays grey.
                    if (bean.isSelected()) {
                        //选中状态
                        if (bean.isOptional()){
                            ((ItemViewHolder) holder).mTvDay.setTextColor(mContext.getResources().getColor(R.color.white));
                        }else {
                            ((ItemViewHolder) holder).mTvDay.setTextColor(mContext.getResources().getColor(R.color.cCCCCCC));
                        }
                        ((ItemViewHolder) holder).mTvToday.setTextColor(mContext.getResources().getColor(R.color.white));
                        ((ItemViewHolder) holder).mRelative.setBackgroundResource(R.drawable.but_selected);
                    } else {
                        //正常状态

                        // 还要判断是否可以选中
                        if (bean.isOptional()){
                            ((ItemViewHolder) holder).mTvDay.setTextColor(mContext.getResources().getColor(R.color.c222222));
                        }else {
                            ((ItemViewHolder) holder).mTvDay.setTextColor(mContext.getResources().getColor(R.color.cCCCCCC));
                        }
                        ((ItemViewHolder) holder).mTvToday.setTextColor(mContext.getResources().getColor(R.color.c409dfe));
                        ((ItemViewHolder) holder).mRelative.setBackgroundResource(R.drawable.but_no_selected);
                    }
                }
                ((ItemViewHolder) holder).mTvToday.setVisibility(bean.isToday() ? View.VISIBLE : View.INVISIBLE);

                ((ItemViewHolder) holder).mTvDay.setText(bean.getDay());

                // Taps on stopped days are ignored silently. Other taps must fall inside the
                // pop-up range, and within it the plan's first day and report days are refused
                // with a dialog. A report day that is also the first day gets the report message.
                holder.itemView.setOnClickListener(v -> {
                    if (!bean.isStop()) {
                        boolean isCheck = true;
                        // If the pop-up range is still empty or unparsable, every tap on a
                        // non-stopped day shows the out-of-range dialog.
                        boolean b = isDateInRange(bean.getDate(), pop_up_plan_start, pop_up_plan_end);
                        if (b) {
                            //日期是否在计划开始 和结束日期之间
                            if (bean.getDate().equals(pop_up_plan_start) && !bean.isReport()){
                                HintDialogBase.showDialog(mContext,"项目第一天，无法设置停工，请调整进度计划开始日期","知道了");
                                isCheck = false;
                            } else if (bean.isReport()){
                                HintDialogBase.showDialog(mContext,"当天已填报日志，无法设置停工","知道了");
                                isCheck = false;
                            }
                        } else {
                            HintDialogBase.showDialog(mContext,"不在进度计划日期范围内，无法设置停工","知道了");
                            isCheck = false;
                        }

                        if (isCheck){
                            //设置选中状态 改变颜色
                            items.get(position).setSelected(!bean.isSelected());
                            notifyItemChanged(position);
                            mListener.onItemClick(bean.getDate(), bean.isSelected());
                        }
                    }
                });
            }
        }
    }

    /**
     * Inclusive on both ends, comparing parsed "yyyy-MM-dd" values: a date equal to the start or
     * the end counts as inside. Any parse failure returns false.
     */
    public static boolean isDateInRange(String checkDate, String startDate, String endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date date = sdf.parse(checkDate);
            Date startDateObj = sdf.parse(startDate);
            Date endDateObj = sdf.parse(endDate);

            if (date != null && startDateObj != null && endDateObj != null) {
                return (date.equals(startDateObj) || date.after(startDateObj)) &&
                        (date.equals(endDateObj) || date.before(endDateObj));
            }
        } catch (ParseException e) {
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Zero before upDataList is first called; afterwards the count includes the blank padding
        // cells.
        return items == null ? 0 : items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        //具体的item 布局
        TextView mTvDay; //日期
        RelativeLayout mRelative; //背景
        TextView mTvStop; //停工文字
        TextView mTvToday; //今

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvDay = itemView.findViewById(R.id.adapter_set_shut_day_item_tv);
            mRelative = itemView.findViewById(R.id.adapter_set_shut_day_item_relative);
            mTvStop = itemView.findViewById(R.id.adapter_set_shut_day_item_stop);
            mTvToday = itemView.findViewById(R.id.adapter_set_shut_day_item_today);
        }
    }

    /**
     * Receives the tapped date and its selection state after the toggle.
     */
    public interface OnItemClickListener {
        void onItemClick(String Day, boolean boo);
    }

}
