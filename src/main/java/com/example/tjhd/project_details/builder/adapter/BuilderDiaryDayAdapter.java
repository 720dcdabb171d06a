/*
 * Renders one calendar cell per day of a construction diary in a RecyclerView. For each cell it
 * picks the day number colour, a tick icon or status label, and the background from the dateBean's
 * plan, today and submit flags and its real and plan type strings. Callers hand a list to
 * upDataList, which swaps the data and rebinds every cell. A tap passes that day's getDate()
 * string to the listener registered through setOnItemClickListener. There is one view type, so
 * every row uses the same inflated layout and ItemViewHolder.
 */
package com.example.tjhd.project_details.builder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.builder.data.dateBean;

import java.util.ArrayList;
import java.util.List;

public class BuilderDiaryDayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Stays null until upDataList is first called; getItemCount treats null as zero, so nothing is
     * drawn before data arrives.
     */
    private List<dateBean> items;  // 数据对象

    public BuilderDiaryDayAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Keeps the caller's list by reference and turns a null argument into an empty list;
     * notifyDataSetChanged then rebinds every visible cell.
     */
    public void upDataList(List<dateBean> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int TYPE_ITEM = 0;

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_builder_diary_item_day, parent, false);
            return new BuilderDiaryDayAdapter.ItemViewHolder(view);
        }
        // Unreachable in practice, since getItemViewType never yields anything other than
        // TYPE_ITEM.
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BuilderDiaryDayAdapter.ItemViewHolder) {
            dateBean mModel = items.get(position);
            // A null entry is hidden with GONE instead of being removed, so adapter positions
            // still match list indexes.
            if (mModel == null) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                // Holders are recycled, so visibility must be reset here; otherwise a cell hidden
                // earlier for a null entry would stay hidden.
                holder.itemView.setVisibility(View.VISIBLE);
                boolean journal_plan = mModel.isPlan();
                boolean journal_today = mModel.isToday();
                boolean journal_submit = mModel.isSubmit();
                String journal_real_type = mModel.getRealType();
                String journal_plan_type = mModel.getPlanType();

                BuilderDiaryDayAdapter.ItemViewHolder itemViewHolder = (BuilderDiaryDayAdapter.ItemViewHolder) holder;
                itemViewHolder.mTvDay.setText(mModel.getDay());
                itemViewHolder.mTvDay.setTextColor(journal_today ? Color.parseColor("#FFFFFF") : Color.parseColor("#222222"));
                // The plan-type label appears only on non-working days, i.e. when isPlan() is
                // false.
                itemViewHolder.mTvPlanType.setVisibility(journal_plan ? View.GONE : View.VISIBLE);
                //计划停工的日期按确认停工处理
                if (journal_plan_type.equals("停工")) journal_real_type = "确认停工";
                // On a working day, "提前" or "正常" shows the tick, and "延迟" or "确认停工" shows a
                // coloured label; any other type hides both views.
                if (journal_plan) {//工作日日历
                    if (journal_real_type.equals("提前") || journal_real_type.equals("正常")) {
                        itemViewHolder.mImage.setImageResource(journal_today ? R.drawable.adapter_builder_diary_item_day_yes : R.drawable.adapter_builder_diary_item_day_yes2);
                        itemViewHolder.mImage.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.mImage.setVisibility(View.GONE);
                    }

                    // Each status has its own label colour, but on today's cell the text is white
                    // so it stays readable on the highlighted background.
                    if (journal_real_type.equals("延迟") || journal_real_type.equals("确认停工")) {
                        if (journal_real_type.equals("延迟")) {
                            itemViewHolder.mTvRealType.setTextColor(journal_today ? Color.parseColor("#FFFFFF") : Color.parseColor("#FFA800"));
                        } else {
                            itemViewHolder.mTvRealType.setTextColor(journal_today ? Color.parseColor("#FFFFFF") : Color.parseColor("#D90C0C"));
                        }

                        // The display text for a confirmed stoppage is shortened to "停工"; "延迟" is
                        // shown as is.
                        itemViewHolder.mTvRealType.setText(journal_real_type.equals("确认停工") ? "停工" : journal_real_type);
                        itemViewHolder.mTvRealType.setVisibility(View.VISIBLE);
                    } else {

                        itemViewHolder.mTvRealType.setVisibility(View.GONE);
                    }
                } else {//非工作日日历
                    // A non-working day shows something only once submitted: a confirmed stoppage
                    // gets the label, and any other submitted type gets the tick.
                    if (journal_submit) {//已提交
                        if (journal_real_type.equals("确认停工")) {
                            itemViewHolder.mTvRealType.setVisibility(View.VISIBLE);
                            itemViewHolder.mImage.setVisibility(View.GONE);
                            itemViewHolder.mTvRealType.setText("停工");
                            itemViewHolder.mTvRealType.setTextColor(journal_today ? Color.parseColor("#FFFFFF") : Color.parseColor("#D90C0C"));
                        } else {
                            itemViewHolder.mTvRealType.setVisibility(View.GONE);
                            itemViewHolder.mImage.setVisibility(View.VISIBLE);
                            itemViewHolder.mImage.setImageResource(journal_today ? R.drawable.adapter_builder_diary_item_day_yes : R.drawable.adapter_builder_diary_item_day_yes2);
                        }
                    } else {
                        itemViewHolder.mTvRealType.setVisibility(View.GONE);
                        itemViewHolder.mImage.setVisibility(View.GONE);
                    }
                }

                // This runs after the status branches so it can override the label: today's cell
                // with "未填报" shows "今日" in white. Other cells never have their label touched here.
                if (journal_today) {//今日背景蓝色
                    itemViewHolder.mRelative.setBackgroundResource(R.drawable.diary_item_day_blue);
                    if (journal_real_type.equals("未填报")) {
                        itemViewHolder.mTvRealType.setVisibility(View.VISIBLE);
                        itemViewHolder.mTvRealType.setText("今日");
                        itemViewHolder.mTvRealType.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                } else {
                    if (!journal_plan) {//非工作日背景红色
                        itemViewHolder.mRelative.setBackgroundResource(R.drawable.diary_item_day_red);
                    } else {//工作日背景白色
                        // The background is set on every bind, so a recycled cell does not keep
                        // the previous cell's today or non-working-day background.
                        itemViewHolder.mRelative.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    }
                }
            }

            // The listener is re-set on each bind and captures the bean bound to this position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(mModel.getDate());
                }
            });
        }
    }

    /**
     * Caches the five child views, which are looked up once per inflated row and reused on every
     * rebind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvDay;
        RelativeLayout mRelative;
        TextView mTvPlanType;
        ImageView mImage;
        TextView mTvRealType;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvDay = itemView.findViewById(R.id.adapter_builder_diary_item_day_tv);
            mRelative = itemView.findViewById(R.id.adapter_builder_diary_item_day_relative);
            mTvPlanType = itemView.findViewById(R.id.adapter_builder_diary_item_day_planType);
            mImage = itemView.findViewById(R.id.adapter_builder_diary_item_day_image);
            mTvRealType = itemView.findViewById(R.id.adapter_builder_diary_item_day_realType);
        }
    }

    //监听
    private BuilderDiaryDayAdapter.OnItemClickListener mListener;

    /**
     * Receives the getDate() string of the tapped day.
     */
    public interface OnItemClickListener {
        void onItemClick(String da);
    }

    public void setOnItemClickListener(BuilderDiaryDayAdapter.OnItemClickListener mListener) {
        this.mListener = mListener;
    }
}
