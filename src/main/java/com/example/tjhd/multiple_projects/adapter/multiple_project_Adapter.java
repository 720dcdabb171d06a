/*
 * Binds a list of project entries, each wrapping a JSON object and a type code, to RecyclerView
 * rows of two layouts: a construction card with a status strip and progress bars, and a design
 * card with a deadline and seal line. updataList replaces the backing list. getItemViewType reads
 * each item's type so onCreateViewHolder can inflate the matching holder, and onBindViewHolder
 * fills it from the item's JSON fields. Bar widths are scaled against a width measured once from a
 * row view and cached in SharedPreferences, so later launches skip the measuring. Row taps and
 * star toggles are passed to the OnItemClickListener registered through setOnItemClickListener.
 */
package com.example.tjhd.multiple_projects.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.fragment.project.projectItem;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row type 0 gets an ItemViewHolder and row type 1 an ItemSJViewHolder; any other type makes
 * onCreateViewHolder return null, so items must carry one of these two codes.
 */
public class multiple_project_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    /**
     * Null until updataList is first called; getItemCount treats that as an empty list.
     */
    private ArrayList<projectItem> items;
    /**
     * Pixel width of the full progress track that the bar widths are scaled against; 0 means not
     * measured yet, which makes binding measure mViewProgress after layout.
     */
    private int screen_width = 0;

    /**
     * Loads any width stored by an earlier measurement under "screenWidthProject"/"width",
     * defaulting to 0 when nothing was saved.
     */
    public multiple_project_Adapter(Activity activity) {
        mActivity = activity;
        SharedPreferences instance = activity.getSharedPreferences("screenWidthProject", Context.MODE_PRIVATE);
        screen_width = instance.getInt("width", 0);
    }

    /**
     * Holds the views of the construction card layout, looked up once per inflated row so
     * rebinding does not search the view tree again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTime, mName, mJh_tv, mSj_tv;
        RelativeLayout mRelativeProgress, mRelativeProgressTotal;
        View mSj_view, mJh_view, mViewProgress, mView;
        ImageView progress_image_jh, progress_image_sj, mImageStars, mImage_complete, mTopImage1, mTopImage2;
        LinearLayout mTopLinear;
        TextView mTopText1, mTopTextDay, mTopText2;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTime = itemView.findViewById(R.id.adapter_multiple_project_time);
            mName = itemView.findViewById(R.id.adapter_multiple_project_name);
            mSj_view = itemView.findViewById(R.id.adapter_multiple_project_sj_progress_view);
            mJh_view = itemView.findViewById(R.id.adapter_multiple_project_jh_progress_view);
            mJh_tv = itemView.findViewById(R.id.adapter_multiple_project_jh_progress_tv);
            mSj_tv = itemView.findViewById(R.id.adapter_multiple_project_sj_progress_tv);
            mImage_complete = itemView.findViewById(R.id.adapter_multiple_project_complete_image);
            progress_image_jh = itemView.findViewById(R.id.adapter_multiple_project_jh_progress_image);
            progress_image_sj = itemView.findViewById(R.id.adapter_multiple_project_sj_progress_image);
            mImageStars = itemView.findViewById(R.id.adapter_multiple_project_stars);
            mViewProgress = itemView.findViewById(R.id.adapter_multiple_project_progress_view);
            mView = itemView.findViewById(R.id.adapter_multiple_project_view);
            mTopLinear = itemView.findViewById(R.id.adapter_multiple_project_top_linear);
            mTopImage1 = itemView.findViewById(R.id.adapter_multiple_project_top_icon1);
            mTopText1 = itemView.findViewById(R.id.adapter_multiple_project_top_text1);
            mTopTextDay = itemView.findViewById(R.id.adapter_multiple_project_top_text_day);
            mTopText2 = itemView.findViewById(R.id.adapter_multiple_project_top_text2);
            mTopImage2 = itemView.findViewById(R.id.adapter_multiple_project_top_icon2);
            mRelativeProgress = itemView.findViewById(R.id.adapter_multiple_project_progress_relative);
            mRelativeProgressTotal = itemView.findViewById(R.id.adapter_multiple_project_progress_relative_total);
        }
    }

    /**
     * Values must match what projectItem.getType() returns, since getItemViewType passes that
     * value straight to onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SJ = 1;

    /**
     * A null argument becomes an empty list, so getItemCount and binding never see a null list
     * after this call; the whole list is redrawn because no per-item change is reported.
     */
    public void updataList(ArrayList<projectItem> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        items = list;
        notifyDataSetChanged();
    }

    /**
     * Inflates the layout for the type from getItemViewType without attaching it, leaving the
     * parent RecyclerView to add the row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View item0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_multiple_project, parent, false);
            return new ItemViewHolder(item0);
        } else if (viewType == TYPE_SJ) {
            View item1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_multiple_project_sj, parent, false);
            return new ItemSJViewHolder(item1);
        } else {
            return null;
        }
    }

    /**
     * Both branches read every field from the item's JSON object and set each view's state on
     * every bind, because recycled holders keep whatever an earlier item left in them.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // The trailing spacer view appears only under the last row; with 5 items only position
            // 4 shows it.
            viewHolder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
            projectItem listDTO = items.get(position);
            JSONObject jsonObject = listDTO.getJsonObject();
            String project_name = Utils_Json.getStrVal(jsonObject, "project_name");
            String plan_start = Utils_Json.getStrVal(jsonObject, "plan_start");
            String plan_end = Utils_Json.getStrVal(jsonObject, "plan_end");
            String plan_cycle = Utils_Json.getStrVal(jsonObject, "plan_cycle");
            String plan_progress = Utils_Json.getStrVal(jsonObject, "plan_progress");
            // Missing percentages become "0" so the bar text and width math never get an empty
            // string.
            if (plan_progress.isEmpty()) {
                plan_progress = "0";
            }
            String real_progress = Utils_Json.getStrVal(jsonObject, "real_progress");
            if (real_progress.isEmpty()) {
                real_progress = "0";
            }
            String stage = Utils_Json.getStrVal(jsonObject, "stage");
            String global_id = Utils_Json.getStrVal(jsonObject, "global_id");
            String enterprise_id = Utils_Json.getStrVal(jsonObject, "enterprise_id");
            String enterprise_eid = Utils_Json.getStrVal(jsonObject, "enterprise_eid");
            String construction_type = Utils_Json.getStrVal(jsonObject, "construction_type");
            String contract_start_date = Utils_Json.getStrVal(jsonObject, "contract_start_date");
            String auth_stars = "";
            // Looks for the role entry whose id is "105" and keeps its auth value; if "role" is
            // absent or any entry lacks a field, the JSONException is swallowed, auth_stars stays
            // empty and the star is hidden.
            try {
                JSONArray role = jsonObject.getJSONArray("role");
                for (int i = 0; i < role.length(); i++) {
                    if (role.getJSONObject(i).getString("id").equals("105")) {
                        auth_stars = role.getJSONObject(i).getString("auth");
                        break;
                    }
                }
            } catch (JSONException e) {

            }
            // Effectively final copies, because the Runnable posted below can only capture
            // variables that are not reassigned, and the two progress strings are reassigned
            // above.
            final String finalReal_progress = real_progress;
            final String finalPlan_progress = plan_progress;
            viewHolder.mName.setText(project_name);
            // Only an auth value of "RW" shows the star; its image follows the item's concern
            // flag, where "1" means followed.
            if (auth_stars.equals("RW")) {//有关注权限
                viewHolder.mImageStars.setVisibility(View.VISIBLE);
                if (listDTO.getConcern().equals("1")) {//如果是true
                    viewHolder.mImageStars.setImageResource(R.drawable.adapter_favor_project_item_stars_true);
                } else {
                    viewHolder.mImageStars.setImageResource(R.drawable.adapter_favor_project_item_stars_false);
                }
            } else {//没有权限
                viewHolder.mImageStars.setVisibility(View.GONE);
            }
            // For the four not-yet-started stages the date line is made INVISIBLE rather than
            // GONE, so it keeps its space in the layout.
            if (stage.equals("B2") || stage.equals("B3") || stage.equals("M1") || stage.equals("M2")) {//待开工
                viewHolder.mTime.setVisibility(View.INVISIBLE);
            } else {//显示时间
                viewHolder.mTime.setVisibility(View.VISIBLE);
                // The text "null" is treated like a missing start date; otherwise the line reads
                // start date, "至", end date, "共", plan_cycle and "天".
                if (plan_start.equals("null") || plan_start.isEmpty()) {
                    viewHolder.mTime.setText("");
                } else {
                    viewHolder.mTime.setText(DateUtils.changeYearsMoonDayT(plan_start) + "至" + DateUtils.changeYearsMoonDayT(plan_end) + "共" + plan_cycle + "天");
                }
            }
            String progress_color = Utils_Json.getStrVal(jsonObject, "progress_color");

            //上方报告区域 显示
            if (stage.equals("B2") || stage.equals("B3") || stage.equals("M1") || stage.equals("M2") || (stage.equals("P1") && (contract_start_date.isEmpty() || contract_start_date.equals("null")))) {
                // Reached for the four waiting stages, or for stage P1 with no
                // contract_start_date; the strip then uses the grey style and hides the left icon,
                // label and day count.
                viewHolder.mTopLinear.setVisibility(View.VISIBLE);
                viewHolder.mTopLinear.setBackgroundResource(R.drawable.a_grey_round_top);//先显示灰色
                if (stage.equals("P1") && (contract_start_date.isEmpty() || contract_start_date.equals("null"))) {//是施工阶段 但是没录入总包合同 要提示"未录入数字总包合同"
                    viewHolder.mTopText2.setText("未录入数字总包合同");
                    viewHolder.mTopImage2.setVisibility(View.INVISIBLE);
                    // This overwrites the date line set above, since P1 is not among the stages
                    // that hide it.
                    viewHolder.mTime.setText("未录入数字总包合同");
                } else {//其他待开工阶段
                    viewHolder.mTopText2.setText("待开工");
                    viewHolder.mTopImage2.setVisibility(View.VISIBLE);
                    viewHolder.mTopImage2.setImageResource(R.drawable.adapter_multiple_project_grey_icon2);
                }
                viewHolder.mTopText2.setTextColor(mActivity.getResources().getColor(R.color.cB8C3CE));
                viewHolder.mTopImage1.setVisibility(View.GONE);
                viewHolder.mTopText1.setVisibility(View.GONE);
                viewHolder.mTopTextDay.setVisibility(View.GONE);
            } else {
                //wg_deadline：距预计完工的天数  report_finish_date：完工标志(有这个完工标志就不算延期了)
                String wg_deadline = Utils_Json.getStrVal(jsonObject, "wg_deadline");
                // The strip is shown only when wg_deadline holds a value; it is read as the number
                // of days left to the planned finish.
                if (!wg_deadline.isEmpty() && !wg_deadline.equals("null")) {//正在施工
                    viewHolder.mTopLinear.setVisibility(View.VISIBLE);
                    int gq = Util.convertInt(wg_deadline);
                    viewHolder.mTopImage1.setVisibility(View.VISIBLE);
                    viewHolder.mTopText1.setVisibility(View.VISIBLE);
                    viewHolder.mTopTextDay.setVisibility(View.VISIBLE);
                    viewHolder.mTopImage2.setVisibility(View.VISIBLE);
                    // A non-negative count gives the blue style; unfinished projects show one more
                    // day, so a wg_deadline of "0" is shown as 1 day left, while a project with
                    // report_finish_date shows the count unchanged.
                    if (gq >= 0) {//正常施工
                        String report_finish_date = Utils_Json.getStrVal(jsonObject, "report_finish_date");
                        if (report_finish_date.isEmpty() || report_finish_date.equals("null")) {//没有竣工
                            viewHolder.mTopText1.setText("距完工还剩");
                            gq = gq + 1;
                        } else {//已竣工
                            viewHolder.mTopText1.setText("已完工");
                        }
                        viewHolder.mTopLinear.setBackgroundResource(R.drawable.a_blue_round_top);
                        viewHolder.mTopImage1.setImageResource(R.drawable.adapter_multiple_project_bule_icon1);
                        viewHolder.mTopText1.setTextColor(mActivity.getResources().getColor(R.color.c409dfe));
                        viewHolder.mTopText2.setText("天");
                        viewHolder.mTopText2.setTextColor(mActivity.getResources().getColor(R.color.c409dfe));
                        viewHolder.mTopImage2.setImageResource(R.drawable.adapter_multiple_project_bule_icon2);
                        viewHolder.mTopTextDay.setText(String.valueOf(gq));
                        viewHolder.mTopTextDay.setBackgroundResource(R.drawable.adapter_multiple_project_sj_bg);
                    } else {//延期
                        // A negative count means the planned finish has passed and switches the
                        // strip to the yellow style with red text.
                        viewHolder.mTopLinear.setBackgroundResource(R.drawable.a_yellow_round_top);
                        viewHolder.mTopImage1.setImageResource(R.drawable.adapter_multiple_project_yellow_icon1);
                        viewHolder.mTopText1.setText("已延期");
                        viewHolder.mTopText1.setTextColor(mActivity.getResources().getColor(R.color.cFF5050));
                        viewHolder.mTopText2.setText("天");
                        viewHolder.mTopText2.setTextColor(mActivity.getResources().getColor(R.color.cFF5050));
                        viewHolder.mTopImage2.setImageResource(R.drawable.adapter_multiple_project_yellow_icon2);
                        // The sign is dropped for display, so a wg_deadline of "-3" is shown as 3
                        // days under "已延期".
                        viewHolder.mTopTextDay.setText("" + Math.abs(gq));
                        viewHolder.mTopTextDay.setBackgroundResource(R.drawable.adapter_multiple_project_yellow_bg);
                    }
                } else {//没有录入完工工期 不需要显示上面的报告
                    // No deadline and not a waiting stage means the whole strip is removed from
                    // the layout.
                    viewHolder.mTopLinear.setVisibility(View.GONE);
                }
            }

            // Only stages P1 and P3 show the progress area; P3 swaps the bars for the completion
            // image, and all other stages hide the area entirely.
            if (stage.equals("P1") || stage.equals("P3")) {//显示进度
                viewHolder.mRelativeProgressTotal.setVisibility(View.VISIBLE);
                if (stage.equals("P3")) {//已完成
                    viewHolder.mImage_complete.setVisibility(View.VISIBLE);
                    viewHolder.mRelativeProgress.setVisibility(View.GONE);
                } else {
                    viewHolder.mImage_complete.setVisibility(View.GONE);
                    viewHolder.mRelativeProgress.setVisibility(View.VISIBLE);
                    // Without a cached width, the bars are sized after layout via post, when
                    // getWidth returns a real value; the result is saved to the field and
                    // SharedPreferences so later binds take the direct branch. Each row bound
                    // while the width is still 0 posts its own measurement.
                    if (screen_width == 0) {
                        viewHolder.mViewProgress.post(new Runnable() {
                            @Override
                            public void run() {
                                screen_width = viewHolder.mViewProgress.getWidth();
                                SharedPreferences instance = mActivity.getSharedPreferences("screenWidthProject", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = instance.edit();
                                editor.putInt("width", screen_width);
                                editor.commit();

                                setView(viewHolder.mJh_view, viewHolder.mJh_tv, finalPlan_progress, viewHolder.mSj_view, viewHolder.mSj_tv, finalReal_progress, progress_color);
                            }
                        });
                    } else {
                        setView(viewHolder.mJh_view, viewHolder.mJh_tv, finalPlan_progress, viewHolder.mSj_view, viewHolder.mSj_tv, finalReal_progress, progress_color);
                    }
                }
            } else {//非施工和完工阶段，不需要显示进度
                viewHolder.mRelativeProgressTotal.setVisibility(View.GONE);
            }
            //item点击事件
            viewHolder.itemView.setOnClickListener(v -> mListener.onItemClick(position, enterprise_id, enterprise_eid, global_id, construction_type));
            //收藏点击
            viewHolder.mImageStars.setOnClickListener(v -> {
                // The toggle runs only when Util.isClickAllowed() returns true; otherwise the tap
                // does nothing.
                if (Util.isClickAllowed()) {
                    String concern;
                    // Flips the concern flag between "1" and "0", e.g. "1" becomes "0"; any value
                    // other than "1" counts as not followed and becomes "1".
                    if (listDTO.getConcern().equals("1")) {
                        concern = "0";
                    } else {
                        concern = "1";
                    }
                    if (concern.equals("1")) {
                        viewHolder.mImageStars.setImageResource(R.drawable.adapter_favor_project_item_stars_true);
                    } else {
                        viewHolder.mImageStars.setImageResource(R.drawable.adapter_favor_project_item_stars_false);
                    }
                    // The new flag is written back to the item so a later rebind of this row shows
                    // the same star state before the listener reports the change.
                    listDTO.setConcern(concern);
                    mListener.onFavorClick(global_id, concern);
                }
            });
        } else if (holder instanceof ItemSJViewHolder) {
            // Design card: shows the deadline with seconds removed and whether a seal is needed,
            // using the same role "105" check and star toggle as the construction card.
            ItemSJViewHolder mholder = (ItemSJViewHolder) holder;
            mholder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
            projectItem listDTO = items.get(position);
            JSONObject jsonObject = listDTO.getJsonObject();

            String project_name = Utils_Json.getStrVal(jsonObject, "project_name");
            String global_id = Utils_Json.getStrVal(jsonObject, "global_id");
            String the_time = Utils_Json.getStrVal(jsonObject, "the_time");
            String need_mark = Utils_Json.getStrVal(jsonObject, "need_mark");
            String enterprise_id = Utils_Json.getStrVal(jsonObject, "enterprise_id");
            String enterprise_eid = Utils_Json.getStrVal(jsonObject, "enterprise_eid");
            String construction_type = Utils_Json.getStrVal(jsonObject, "construction_type");
            String nSj = "";
            // An empty or "null" deadline leaves the label with nothing after the colon.
            if (!the_time.equals("null") && !the_time.isEmpty()) {
                nSj = DateUtils.DeleteSeconds(the_time);
            }
            String nNeed = "";
            // need_mark "1" shows "需要", any other present value shows "不需要", and empty or "null"
            // shows nothing.
            if (!need_mark.equals("null") && !need_mark.isEmpty()) {
                if (need_mark.equals("1"))
                    nNeed = "需要";
                else
                    nNeed = "不需要";
            }
            mholder.mTimeTv.setText("设计截止时间：" + nSj);
            mholder.mChapterTv.setText("设计盖章：" + nNeed);
            String auth_stars = "";
            try {
                JSONArray role = jsonObject.getJSONArray("role");
                for (int i = 0; i < role.length(); i++) {
                    if (role.getJSONObject(i).getString("id").equals("105")) {
                        auth_stars = role.getJSONObject(i).getString("auth");
                        break;
                    }
                }
            } catch (JSONException e) {

            }
            mholder.mNameTv.setText(project_name);
            if (auth_stars.equals("RW")) {//有关注权限
                mholder.mImageStars.setVisibility(View.VISIBLE);
                if (listDTO.getConcern().equals("1")) {//如果是true
                    mholder.mImageStars.setImageResource(R.drawable.adapter_favor_project_item_stars_true);
                } else {
                    mholder.mImageStars.setImageResource(R.drawable.adapter_favor_project_item_stars_false);
                }
            } else {//没有权限
                mholder.mImageStars.setVisibility(View.GONE);
            }
            //收藏点击
            mholder.mImageStars.setOnClickListener(v -> {
                // Same toggle as the construction card: flips "1" and "0", updates the icon,
                // stores the flag on the item, then notifies the listener.
                if (Util.isClickAllowed()) {
                    String concern;
                    if (listDTO.getConcern().equals("1")) {
                        concern = "0";
                    } else {
                        concern = "1";
                    }
                    if (concern.equals("1")) {
                        mholder.mImageStars.setImageResource(R.drawable.adapter_favor_project_item_stars_true);
                    } else {
                        mholder.mImageStars.setImageResource(R.drawable.adapter_favor_project_item_stars_false);
                    }
                    listDTO.setConcern(concern);
                    mListener.onFavorClick(global_id, concern);
                }
            });
            //item点击事件
            mholder.itemView.setOnClickListener(v -> mListener.onItemClick(position, enterprise_id, enterprise_eid, global_id, construction_type));
        }
    }

    /**
     * Sizes the planned and actual bars to their percentages of screen_width at a fixed 6dp
     * height, labels them "计划x%" and "实际y%", and colours only the actual bar.
     */
    private void setView(View viewJH, TextView mJh, String plan_progress, View viewSj, TextView mSj, String real_progress, String progress_color) {
        if (plan_progress.isEmpty() || plan_progress.equals("null")) {
            plan_progress = "0";
        }
        // The dp height is turned into pixels with the activity's display metrics, so the
        // comparison in setViewLayoutParams works in pixels.
        setViewLayoutParams(viewJH, plan_progress, Util.dp2px(mActivity, 6), screen_width);
        mJh.setText("计划" + plan_progress + "%");
        if (real_progress.isEmpty() || real_progress.equals("null")) {
            real_progress = "0";
        }
        setViewLayoutParams(viewSj, real_progress, Util.dp2px(mActivity, 6), screen_width);
        mSj.setText("实际" + real_progress + "%");
        // Only "red", "blue" and "green" change the actual bar; any other value leaves whatever
        // background the view already has, including one kept from a recycled row.
        switch (progress_color) {
            case "red":
                viewSj.setBackgroundResource(R.drawable.progress_red);
                break;
            case "blue":
                viewSj.setBackgroundResource(R.drawable.progress_blue);
                break;
            case "green":
                viewSj.setBackgroundResource(R.drawable.progress_green);
                break;
            default:
                break;
        }
    }

    /*
     *  按百分比设置控件宽度，width 为父控件宽度(px)
     * */
    public static void setViewLayoutParams(View views, String waiting, int textViewHeight, int width) {
        if (waiting.isEmpty() || waiting.equals("null")) {
            waiting = "0";
        }
        // The width is percent/100 of the parent width, cut down to an int; "37.5" with width 800
        // gives 0.375 × 800 = 300 px. Float.parseFloat throws NumberFormatException for text that
        // is not a number.
        final BigDecimal parentWidth = new BigDecimal(width);//父控件的宽度
        final float childWithRatio = Float.parseFloat(waiting) / 100;
        int layoutWidth = new BigDecimal(childWithRatio).multiply(parentWidth).intValue();
        // A zero result, e.g. "0" percent or a width of 0, is raised to 1 px so the bar keeps a
        // non-zero width.
        if (layoutWidth == 0) {
            layoutWidth = 1;
        }
        ViewGroup.LayoutParams params = views.getLayoutParams();
        //如果高度和宽度没有改变 就不运行下面代码
        if (params.height == textViewHeight && params.width == layoutWidth) {
            return;
        }
        params.width = layoutWidth;
        params.height = textViewHeight;
        views.setLayoutParams(params);
    }

    /**
     * A null list, before updataList is first called, counts as zero rows, so no position is ever
     * bound or typed.
     */
    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type code selects the layout, so it must be TYPE_ITEM or TYPE_SJ.
        return items.get(position).getType();
    }

    /**
     * Holds the views of the design card layout, looked up once when the row is inflated.
     */
    public class ItemSJViewHolder extends RecyclerView.ViewHolder {
        TextView mNameTv, mTimeTv, mChapterTv;
        ImageView mImageStars;
        View mView;

        public ItemSJViewHolder(View itemView) {
            super(itemView);
            mNameTv = itemView.findViewById(R.id.adapter_multiple_project_sj_name);
            mImageStars = itemView.findViewById(R.id.adapter_multiple_project_sj_stars);
            mTimeTv = itemView.findViewById(R.id.adapter_multiple_project_sj_time);
            mChapterTv = itemView.findViewById(R.id.adapter_multiple_project_sj_chapter);
            mView = itemView.findViewById(R.id.adapter_multiple_project_sj_view);
        }
    }

    /**
     * 声明接口
     */
    public interface OnItemClickListener {

        /**
         * 点击事件
         */
        void onItemClick(int position, String enterprise_id, String enterprise_eid, String global_id, String construction_type);

        /**
         * Receives the project's global_id and the new flag, "1" for followed and "0" for not,
         * after the row's star and item state have already changed.
         */
        void onFavorClick(String global_id, String concern);
    }

    //项目item的点击事件
    private OnItemClickListener mListener;

    /**
     * Both click handlers call this listener without a null check, so it has to be set before rows
     * can be tapped.
     */
    public void setOnItemClickListener(OnItemClickListener onClick) {
        this.mListener = onClick;
    }
}
