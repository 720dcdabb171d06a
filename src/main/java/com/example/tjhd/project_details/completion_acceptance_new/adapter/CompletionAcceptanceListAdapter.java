/*
 * Shows a mixed list of acceptance records and rectification orders in a RecyclerView, where each
 * entry is a Data pairing a view-type int with its raw JSON object. upDataList swaps in a whole
 * new list and redraws it. getItemViewType hands back each Data's own type, so 1 inflates the
 * ViewHolderItem layout and 2 the ViewHolder layout. onBindViewHolder reads the JSON fields on
 * every bind and turns status codes, star ratings and colour hints into labels, colours and
 * visibility. Taps go to the one OnItemClickListener given through setOnItemClickListener, and
 * which callback runs depends on the row kind and the record's "type" field.
 */
package com.example.tjhd.project_details.completion_acceptance_new.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.devnn.floatraingbar.library.FloatRatingBar;
import com.example.tjhd.R;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletionAcceptanceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Only used to resolve colour resources while binding rectification rows.
     */
    private Activity act;

    /**
     * Stays null until the first upDataList call, and getItemCount reports 0 while it is null.
     */
    private ArrayList<Data> items;

    /**
     * These values must match the ints callers put into Data.type, because getItemViewType returns
     * that int without mapping it.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM_ZG = 2;

    public CompletionAcceptanceListAdapter(Activity act) {
        this.act = act;
    }


    /**
     * A null argument becomes an empty list, so size() and get() in the other methods never see
     * null after this call; a non-null list is stored as the same object, not copied.
     */
    public void upDataList(ArrayList<Data> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        // Redraws every row at once, so no per-item change animations run.
        notifyDataSetChanged();
    }

    // 声明一个监听器对象
    private OnItemClickListener mListener;

    // 定义一个接口来处理 item 的点击事件
    public interface OnItemClickListener {
        /**
         * The status passed here is the translated label set in onBindViewHolder (for example the
         * label for code "4"), not the raw code.
         */
        void onItemClick(int position, String code, String id, String status);
        /**
         * Called instead of onItemClick when a record's "type" is "3".
         */
        void onOpeningClick(String code);
        /**
         * Called for every tap on a rectification (view type 2) row.
         */
        void onZgClick(String code);//问题整改单进入
    }

    // 设置监听器
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType is the Data.type that getItemViewType returned for this position.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_completion_acceptance_list_item, viewGroup, false);
            return new ViewHolderItem(view);
        } else if (viewType == TYPE_ITEM_ZG) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_completion_acceptance_list_item_zg, viewGroup, false);
            return new ViewHolder(view);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolderItem) {
            ViewHolderItem holder = (ViewHolderItem) viewHolder;
            // mView is shown only on the last row; both branches are needed because a recycled
            // holder may still have it visible from an earlier bind.
            if (position == items.size() - 1) {
                holder.mView.setVisibility(View.VISIBLE);
            } else {
                holder.mView.setVisibility(View.GONE);
            }
            Data data = items.get(position);
            JSONObject json = data.getJsonObject();
            String type = Utils_Json.getStrVal(json, "type");
            String status = Utils_Json.getStrVal(json, "status");
            String code = Utils_Json.getStrVal(json, "code");
            String id = Utils_Json.getStrVal(json, "id");
            String task = Utils_Json.getStrVal(json, "task");
            String updated_at = Utils_Json.getStrVal(json, "updated_at");
            String files1 = Utils_Json.getStrVal(json, "files1");//竣工验收单上传字段
            String evaluate_star = Utils_Json.getStrVal(json, "evaluate_star");//1非常不满意2不满意3一般4满意5非常满意

            // The rating block is hidden when the field is empty or holds the literal text "null",
            // and shown otherwise.
            if (evaluate_star.isEmpty() || evaluate_star.equals("null")) {
                holder.mFloatRatingBarLinear.setVisibility(View.GONE);

            } else {
                holder.mFloatRatingBarLinear.setVisibility(View.VISIBLE);
                // The star text is parsed as a number, so "4" gives a rate of 4.0 and the label
                // 满意; a value outside "1" to "5" still sets the rate but leaves the label empty.
                holder.mFloatRatingBar.setRate(Float.parseFloat(evaluate_star));
                String content = "";
                switch (evaluate_star) {
                    case "1":
                        content = "非常不满意";
                        break;
                    case "2":
                        content = "不满意";
                        break;
                    case "3":
                        content = "一般";
                        break;
                    case "4":
                        content = "满意";
                        break;
                    case "5":
                        content = "非常满意";
                        break;
                }
                holder.mFloatRatingBarTv.setText(content);
            }

            // Replaces the code with its label, so every later check compares against labels; a
            // code outside 1 to 4 is kept as it is and shown as it is.
            switch (status) {
                case "1":
                    status = "待验收";
                    break;
                case "2":
                    status = "整改中";
                    break;
                case "3":
                    status = "待提交";
                    break;
                case "4":
                    status = "验收合格";
                    break;

            }

            //验收时间
            if (type.equals("2") && status.equals("验收合格")) {
                holder.mTv_date.setVisibility(View.VISIBLE);
                holder.mTv_date.setText("验收时间：" + DateUtils.changeYearsMoonDayT(updated_at));
            } else {
                holder.mTv_date.setVisibility(View.GONE);
            }

            //节点提示
            if (type.equals("2") && status.equals("验收合格") && files1.equals("null")) {
                holder.mTv_day_linear.setVisibility(View.VISIBLE);
                holder.mTv_day.setText("竣工验收单未上传");
            } else if (!task.isEmpty()) {
                holder.mTv_day_linear.setVisibility(View.VISIBLE);
                holder.mTv_day.setText(task);
            } else {
                holder.mTv_day_linear.setVisibility(View.GONE);
            }


            // Any type other than "2" or "3" leaves the title empty.
            String name = "";
            if (type.equals("2")) {
                name = "竣工验收";
            } else if (type.equals("3")) {
                name = "确认开业";
            }
            holder.mTv_name.setText(name);


            // Type "2" shows the applicant and checker lists as joined by getUser, while type "3"
            // shows the opening date and the confirmer instead.
            if (type.equals("2")) {
                String apply_user = getUser(json, "apply_user");
                String check_user = getUser(json, "check_user");
                holder.mTv_apply.setText("申请人：" + apply_user);
                holder.mTv_check.setText("验收人：" + check_user);
            } else if (type.equals("3")) {
                String start_business_date = Utils_Json.getStrVal(json, "start_business_date");
                String confirm_user = getUser(json, "confirm_user");
                holder.mTv_apply.setText("开业日期：" + start_business_date);
                holder.mTv_check.setText("确认人：" + confirm_user);
            }


            //    1待验收2整改中3待提交4验收合格
            if (type.equals("3")) {
                holder.mTv_type.setVisibility(View.GONE);
            } else {
                holder.mTv_type.setVisibility(View.VISIBLE);
                holder.mTv_type.setText(status);
                holder.mTv_type.setTextColor(Color.parseColor(status.equals("验收合格") ? "#28DDC4" : "#FCB625"));
            }

            // status is reassigned above, so the anonymous listener captures an effectively final copy.
            // Position is the value at bind time.
            String finalStatus = status;
            // Type "3" rows send only the code to onOpeningClick; the rest send position, code, id
            // and status label to onItemClick.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type.equals("3")) {
                        mListener.onOpeningClick(code);
                    } else {
                        mListener.onItemClick(position, code, id, finalStatus);
                    }
                }
            });
        } else if (viewHolder instanceof ViewHolder) {
            // Rectification rows read their own fields: content for the title, status_name as an
            // already readable status, and the nested user object.
            ViewHolder holder = (ViewHolder) viewHolder;
            if (position == items.size() - 1) {
                holder.mView.setVisibility(View.VISIBLE);
            } else {
                holder.mView.setVisibility(View.GONE);
            }

            Data data = items.get(position);
            JSONObject json = data.getJsonObject();
            String code = Utils_Json.getStrVal(json, "code");
            String name = Utils_Json.getStrVal(json, "content");//整改名称
            String status = Utils_Json.getStrVal(json, "status_name");//整改状态
            String user = "";


            // Each pass overwrites user, so only the last entry of user.main is kept. For example,
            // entries (A, x) then (B, y) give "(B) y". If "user" is not an object, getJSONObject
            // throws and the name stays empty.
            try {
                JSONArray main = Utils_Json.getJSONArrayVal(json.getJSONObject("user"), "main");
                for (int i = 0; i < main.length(); i++) {
                    JSONObject jsonObject = main.getJSONObject(i);
                    String username = Utils_Json.getStrVal(jsonObject, "username");
                    String group_name = Utils_Json.getStrVal(jsonObject, "group_name");
                    user = "(" + group_name + ") " + username;
                }
            } catch (JSONException ignored) {
            }

            String notice_status = Utils_Json.getStrVal(json, "notice_status");

            String tip = Utils_Json.getStrVal(json, "tip");//整改还有几天结束
            String color = Utils_Json.getStrVal(json, "color");//整改还有几天结束颜色


            // Defaults are the normal name colour and the in-progress status colour. A finished
            // status switches only the status colour, and a withdrawn one greys both name and
            // status.
            int nameColor = R.color.c1C1C1E;
            int statusColor = R.color.cFFA800;
            if (status.equals("已完成")) {
                statusColor = R.color.c00C49D;
            } else if (status.equals("已撤回")) {
                statusColor = R.color.c999999;
                nameColor = R.color.c999999;
            }


            holder.mNameTv.setText(name);
            holder.mNameTv.setTextColor(act.getResources().getColor(nameColor));

            holder.mStatusTv.setText(status);
            holder.mStatusTv.setTextColor(act.getResources().getColor(statusColor));

            holder.mPersonTv.setText("整改人：" + user);
            holder.mPersonTv.setTextColor(act.getResources().getColor(nameColor));

            // The new-message icon needs both the in-progress label and notice_status "1"; any
            // other pair hides it.
            holder.mSmsImage.setVisibility(status.equals("整改中") && notice_status.equals("1") ? View.VISIBLE : View.GONE);

            // An empty or literal "null" tip hides the whole countdown box. Otherwise color picks
            // the matching background, icon and text colour, and any unlisted value falls back to
            // the grey set.
            if (tip.isEmpty() || tip.equals("null")) {
                holder.mDayLinear.setVisibility(View.GONE);
            } else {
                holder.mDayLinear.setVisibility(View.VISIBLE);

                switch (color) {
                    case "green":
                        //截至时间还有多少天
                        holder.mDayLinear.setBackgroundResource(R.drawable.a_green_round5);
                        //截至时间还有多少天颜色
                        holder.mDayImage.setImageResource(R.drawable.activity_attendance_management_image_yes);
                        holder.mDayTv.setTextColor(act.getResources().getColor(R.color.c1CCD9D));
                        break;
                    case "yellow":
                        //截至时间还有多少天
                        holder.mDayLinear.setBackgroundResource(R.drawable.a_yellow_round3);
                        //截至时间还有多少天颜色
                        holder.mDayImage.setImageResource(R.drawable.adapter_navigation_item_clgk_recycler_y);
                        holder.mDayTv.setTextColor(act.getResources().getColor(R.color.cFFA200));
                        break;
                    case "red":
                        //截至时间还有多少天
                        holder.mDayLinear.setBackgroundResource(R.drawable.a_red_round3);
                        //截至时间还有多少天颜色
                        holder.mDayImage.setImageResource(R.drawable.adapter_navigation_item_clgk_recycler_r);
                        holder.mDayTv.setTextColor(act.getResources().getColor(R.color.cFF5050));
                        break;
                    default:
                        //截至时间还有多少天
                        holder.mDayLinear.setBackgroundResource(R.drawable.a_grey_round5);
                        //截至时间还有多少天颜色
                        holder.mDayImage.setImageResource(R.drawable.adapter_completion_acceptance_list_item_zg_h);
                        holder.mDayTv.setTextColor(act.getResources().getColor(R.color.c999999));
                        break;

                }
                holder.mDayTv.setText(tip);
            }
            // Every rectification row sends only its code, whatever its status.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onZgClick(code);
                }
            });
        }
    }


    /**
     * Joins the string entries of the named array with a full-width comma, so ["A","B"] gives
     * "A，B". A missing key or a non-array value throws inside the try and leaves the result empty,
     * and an empty array also gives "".
     */
    private String getUser(JSONObject jsonObject, String name) {
        String user = "";
        try {
            JSONArray apply_user = jsonObject.getJSONArray(name);
            for (int i = 0; i < apply_user.length(); i++) {
                if (user.isEmpty()) {
                    user = apply_user.getString(i);
                } else {
                    user = user + "，" + apply_user.getString(i);
                }
            }
        } catch (JSONException ignored) {
        }
        return user;
    }

    @Override
    public int getItemCount() {
        // Null-safe so the RecyclerView can query the adapter before the first upDataList.
        return items == null ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Returns the caller-supplied type unchanged; onCreateViewHolder only knows how to build 1
        // and 2.
        Data item = items.get(position);
        return item.getType();
    }

    /**
     * Holds the views of one rectification row, looked up once per inflation and reused on every
     * rebind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mNameTv;
        TextView mStatusTv;
        TextView mPersonTv;
        ImageView mSmsImage;
        LinearLayout mDayLinear;
        ImageView mDayImage;
        TextView mDayTv;
        View mView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            //整改名称
            mNameTv = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_zg_name);
            //整改状态
            mStatusTv = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_zg_type);
            mPersonTv = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_zg_person);
            //有新的消息提示
            mSmsImage = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_zg_sms);
            //截至时间还有多少天
            mDayLinear = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_zg_day_linear);
            mDayImage = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_zg_day_image);
            mDayTv = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_zg_day);


            mView = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_zg_view);
        }
    }

    /**
     * Holds the views of one acceptance or opening row; the same views show different fields
     * depending on the record's type, as set in onBindViewHolder.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {
        TextView mTv_name;
        TextView mTv_type;
        TextView mTv_day;
        TextView mTv_apply;
        TextView mTv_check;
        TextView mTv_date;
        LinearLayout mTv_day_linear;
        View mView;
        LinearLayout mFloatRatingBarLinear;
        FloatRatingBar mFloatRatingBar;
        TextView mFloatRatingBarTv;

        public ViewHolderItem(@NonNull View itemView) {
            super(itemView);
            //类型 竣工验收 确认开业
            mTv_name = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_name);
            //状态 验收合格 待提交
            mTv_type = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_type);
            //节点
            mTv_day = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_day);
            //申请人 开业日期
            mTv_apply = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_apply);
            //验收人 确认人
            mTv_check = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_check);

            //验收时间
            mTv_date = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_date);
            //节点提示
            mTv_day_linear = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_day_linear);

            mFloatRatingBarLinear = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_float_linear);
            mFloatRatingBar = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_float);
            mFloatRatingBarTv = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_float_number);


            mView = itemView.findViewById(R.id.adapter_completion_acceptance_list_item_view);
        }
    }

    /**
     * Pairs the layout choice with the record's JSON; the JSON is read again on each bind rather
     * than parsed into fields up front.
     */
    public static class Data {
        int type;
        JSONObject jsonObject;

        public Data(int type, JSONObject jsonObject) {
            this.type = type;
            this.jsonObject = jsonObject;
        }

        public int getType() {
            return type;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }
}
