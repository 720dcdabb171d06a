/*
 * Turns a list of JSON strings into rows, either acceptance records or status filter chips, chosen
 * once per adapter by the int passed to the constructor. updataList stores the strings,
 * getItemViewType returns that same int for every position, onCreateViewHolder picks the layout
 * from it, and onBindViewHolder parses each string and fills the matching holder. The mode string
 * mType switches between completion-acceptance display (rating, completion date, gray background)
 * and rectification display (tag chip, content as title). Taps go to the OnItemClickListener,
 * which must be set before rows are clicked.
 */
package com.example.tjhd.project_details.completion_acceptance.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.devnn.floatraingbar.library.FloatRatingBar;
import com.example.tjhd.R;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletionAcceptanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type returned for every row: 1 builds ItemViewHolder rows and 2 builds SORTViewHolder
     * chips, so one adapter instance never mixes the two.
     */
    private final int intType;
    private OnItemClickListener mListener;
    private ArrayList<String> mData;
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_SORT = 2;
    /**
     * Display mode compared against fixed labels while binding; the one-argument constructor
     * leaves it empty, which matches neither mode and gives the plain record layout.
     */
    private String mType = "";
    /**
     * Maps a filter chip's status label to its icon; a label not in the map, such as a raw code
     * left unconverted, falls back to the icon of the all entry.
     */
    private final Map<String, Integer> mMap = new HashMap<String, Integer>() {{
        put("全部", R.drawable.adapter_material_daily_state_item_all);
        put("待整改", R.drawable.adapter_material_daily_state_item_dzg);
        put("待验收", R.drawable.adapter_material_daily_state_item_dys);
        put("验收合格", R.drawable.adapter_material_daily_state_item_already_recognize_sample);
    }};

    public CompletionAcceptanceAdapter(int i) {
        this.intType = i;
    }

    public CompletionAcceptanceAdapter(int i, String type) {
        this.intType = i;
        this.mType = type;

    }

    public void updataList(ArrayList<String> data) {
        // A null list is replaced with an empty one so later calls never see null after this
        // point; the whole list is then rebound.
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_completion_acceptance_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_SORT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_material_daily_state_item, parent, false);
            return new SORTViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof ItemViewHolder) {
            if (mType.equals("竣工验收")) {
                ((ItemViewHolder) holder).mLinear.setBackgroundResource(R.drawable.adapter_navigation_item_gjlj_bg_gray);
            }
            ((ItemViewHolder) holder).mTv_tag.setVisibility(mType.equals("整改") ? View.VISIBLE : View.GONE);
            // Every field starts empty so that when parsing fails partway, the later equals and
            // isEmpty checks run on blank strings and fall into their default branches.
            String type = "", status = "", code = "", content = "", id = "", task = "", files1 = "", updated_at = "";
            JSONObject object = null;
            try {
                object = new JSONObject(mData.get(position));
                type = Utils_Json.getStrVal(object, "type");
                status = Utils_Json.getStrVal(object, "status");
                code = Utils_Json.getStrVal(object, "code");
                content = Utils_Json.getStrVal(object, "content");
                id = Utils_Json.getStrVal(object, "id");
                task = Utils_Json.getStrVal(object, "task");
                updated_at = Utils_Json.getStrVal(object, "updated_at");
                files1 = Utils_Json.getStrVal(object, "files1");
            } catch (JSONException ignored) {
            }

            String evaluate_star = Utils_Json.getStrVal(object, "evaluate_star");
            // The rating block shows only in completion-acceptance mode and only when
            // evaluate_star holds something other than empty or the text null. The bar gets the
            // numeric value, and the label comes from the whole-star switch, so a value such as
            // 4.5 sets the bar but leaves the label blank.
            if (mType.equals("竣工验收") && !evaluate_star.isEmpty() && !evaluate_star.equals("null")) {
                ((ItemViewHolder) holder).mFloatRatingBarLinear.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mFloatRatingBar.setRate(Float.parseFloat(evaluate_star));
                String star = "";
                switch (evaluate_star) {
                    case "1":
                        star = "非常不满意";
                        break;
                    case "2":
                        star = "不满意";
                        break;
                    case "3":
                        star = "一般";
                        break;
                    case "4":
                        star = "满意";
                        break;
                    case "5":
                        star = "非常满意";
                        break;
                }
                ((ItemViewHolder) holder).mFloatRatingBarTv.setText(star);
            } else {
                ((ItemViewHolder) holder).mFloatRatingBarLinear.setVisibility(View.GONE);
            }

            // Converts the status code to its display label before the checks below, which compare
            // against the label. Code 2 reads as awaiting rectification in rectification mode and
            // as under rectification otherwise, and unknown codes stay as raw text.
            switch (status) {
                case "1":
                    status = "待验收";
                    break;
                case "2":
                    status = mType.equals("整改") ? "待整改" : "整改中";
                    break;
                case "3":
                    status = "待提交";
                    break;
                case "4":
                    status = "验收合格";
                    break;
            }

            // The completion date shows only for type 2 records that have passed acceptance in
            // completion-acceptance mode, formatted from updated_at.
            if (type.equals("2") && status.equals("验收合格") && mType.equals("竣工验收")) {
                ((ItemViewHolder) holder).mTv_date.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mTv_date.setText("竣工日期：" + DateUtils.changeYearsMoonDayT(updated_at));
            } else {
                ((ItemViewHolder) holder).mTv_date.setVisibility(View.GONE);
            }

            // For those same passed type 2 records, when files1 is the text null a reminder
            // replaces the task text; otherwise the line shows task and hides when task is empty.
            if (type.equals("2") && status.equals("验收合格") && files1.equals("null") && mType.equals("竣工验收")) {
                ((ItemViewHolder) holder).mTv_day_linear.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mTv_day.setText("竣工验收单未上传");
            } else {
                if (task.isEmpty()) {
                    ((ItemViewHolder) holder).mTv_day_linear.setVisibility(View.GONE);
                } else {
                    ((ItemViewHolder) holder).mTv_day_linear.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).mTv_day.setText(task);
                }
            }

            String apply = "", check = "", confirm = "", start = "";
            // Rectification mode titles the row with the record content and adds a colored chip
            // for its type: type 1 is blue for completion, and any other value is teal.
            if (mType.equals("整改")) {
                ((ItemViewHolder) holder).mTv_name.setText(content);
                ((ItemViewHolder) holder).mTv_tag.setText(type.equals("1") ? "完工验收" : "竣工验收");
                ((ItemViewHolder) holder).mTv_tag.setTextColor(Color.parseColor(type.equals("1") ? "#409DFE" : "#4DE8C8"));
                ((ItemViewHolder) holder).mTv_tag.setBackgroundColor(Color.parseColor(type.equals("1") ? "#ECF5FF" : "#E9FBF8"));
                ((ItemViewHolder) holder).mTv_apply.setVisibility(View.GONE);
                ((ItemViewHolder) holder).mTv_check.setVisibility(View.GONE);
            } else {
                ((ItemViewHolder) holder).mTv_apply.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mTv_check.setVisibility(View.VISIBLE);
                // Outside rectification mode the title comes from type instead of content: 1
                // completion, 2 final, 3 opening confirmation. Any other value gives a blank title
                // and hides both person lines.
                content = type.equals("1") ? "完工验收" : type.equals("2") ? "竣工验收" : type.equals("3") ? "确认开业" : "";
                ((ItemViewHolder) holder).mTv_name.setText(content);
                if (type.equals("1")) {
                    apply = getUser(object, "apply_user");
                    confirm = getUser(object, "check_user");
                    ((ItemViewHolder) holder).mTv_apply.setText("申请人：" + apply);
                    ((ItemViewHolder) holder).mTv_check.setText("验收人：" + confirm);
                } else if (type.equals("2")) {
                    check = getUser(object, "apply_user");
                    start = getUser(object, "check_user");
                    ((ItemViewHolder) holder).mTv_apply.setText("申请人：" + check);
                    ((ItemViewHolder) holder).mTv_check.setText("验收人：" + start);
                } else if (type.equals("3")) {
                    check = Utils_Json.getStrVal(object, "start_business_date");
                    start = getUser(object, "confirm_user");
                    ((ItemViewHolder) holder).mTv_apply.setText("开业日期：" + check);
                    ((ItemViewHolder) holder).mTv_check.setText("确认人：" + start);
                } else {
                    ((ItemViewHolder) holder).mTv_apply.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mTv_check.setVisibility(View.GONE);
                }
            }

            // Opening confirmations carry no status label; the others color it teal when passed
            // and amber otherwise.
            if (type.equals("3")) {
                ((ItemViewHolder) holder).mTv_type.setVisibility(View.GONE);
            } else {
                ((ItemViewHolder) holder).mTv_type.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mTv_type.setText(status);
                ((ItemViewHolder) holder).mTv_type.setTextColor(Color.parseColor(status.equals("验收合格") ? "#28DDC4" : "#FCB625"));
            }

            // The lambda needs effectively final values, and type, status and the others are
            // reassigned above, so copies are taken; onItemClick receives the status label, not
            // the code.
            String finalType = type;
            String finalCode = code;
            String finalId = id;
            String finalStatus = status;
            // Uses the position from this bind. Type 3 rows go to onOpeningClick with the record
            // code, and the rest go to onItemClick with code, id and status label.
            holder.itemView.setOnClickListener(view -> {
                //判断是否是确认开业
                if (finalType.equals("3")) {
                    mListener.onOpeningClick(position, finalCode);
                } else {
                    mListener.onItemClick(position, finalCode, finalId, finalStatus);
                }
            });
        } else if (holder instanceof SORTViewHolder) {
            String count = "", status = "";
            // If count is missing, the exception skips reading status too. An absent status
            // becomes the all entry, codes 2, 1 and 4 get labels, and other codes such as 3 stay
            // raw and get the all icon from mMap.
            try {
                JSONObject object = new JSONObject(mData.get(position));
                count = object.getString("count");
                status = object.getString("status");
            } catch (JSONException ignored) {
            }
            if (status.isEmpty()) {
                status = "全部";
            } else if (status.equals("2")) {
                status = "待整改";
            } else if (status.equals("1")) {
                status = "待验收";
            } else if (status.equals("4")) {
                status = "验收合格";
            }
            //只有第一项显示背景图
            ((SORTViewHolder) holder).mImageBg.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
            ((SORTViewHolder) holder).mContentTv.setText(status + "   " + count);
            ((SORTViewHolder) holder).mImage.setImageResource(mMap.get(status) == null ? mMap.get("全部") : mMap.get(status));

            String finalStatus = status;
            // The chip passes its label rather than its code, so the all chip reports the all
            // label.
            holder.itemView.setOnClickListener(view -> mListener.onSORTClick(position, finalStatus));
        }
    }

    /**
     * Joins the string values of the array under key with a full-width comma, e.g. ["A","B"] gives
     * "A，B". A missing key, or an element that fails, ends the loop and returns what was joined so
     * far, which is empty if nothing was.
     */
    private String getUser(JSONObject object, String key) {
        JSONArray array;
        String data = "";
        try {
            array = object.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                if (data.isEmpty()) {
                    data = array.getString(i);
                } else {
                    data = data + "，" + array.getString(i);
                }
            }
        } catch (JSONException e) {
        }
        return data;
    }

    /**
     * Must be called before rows are tapped, since both click handlers call the listener directly.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Zero until updataList has been called.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return intType;
    }

    /**
     * Holds the views of one record row, looked up once when the row layout is inflated.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTv_name, mTv_type, mTv_tag, mTv_day, mTv_apply, mTv_check, mTv_date, mFloatRatingBarTv;
        LinearLayout mTv_day_linear, mLinear, mFloatRatingBarLinear;
        FloatRatingBar mFloatRatingBar;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mTv_name = itemView.findViewById(R.id.adapter_completion_acceptance_item_name);
            mTv_type = itemView.findViewById(R.id.adapter_completion_acceptance_item_type);
            mTv_tag = itemView.findViewById(R.id.adapter_completion_acceptance_item_tag);
            mTv_day = itemView.findViewById(R.id.adapter_completion_acceptance_item_day);
            mTv_apply = itemView.findViewById(R.id.adapter_completion_acceptance_item_apply);
            mTv_check = itemView.findViewById(R.id.adapter_completion_acceptance_item_check);
            mTv_date = itemView.findViewById(R.id.adapter_completion_acceptance_item_date);
            mTv_day_linear = itemView.findViewById(R.id.adapter_completion_acceptance_item_day_linear);
            mLinear = itemView.findViewById(R.id.adapter_completion_acceptance_item_linear);
            mFloatRatingBarLinear = itemView.findViewById(R.id.adapter_completion_acceptance_item_float_linear);
            mFloatRatingBar = itemView.findViewById(R.id.adapter_completion_acceptance_item_float);
            mFloatRatingBarTv = itemView.findViewById(R.id.adapter_completion_acceptance_item_float_number);
        }
    }

    public class SORTViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage, mImageBg;
        TextView mContentTv;

        public SORTViewHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.adapter_material_daily_state_item_image);
            mContentTv = itemView.findViewById(R.id.adapter_material_daily_state_item_content);
            mImageBg = itemView.findViewById(R.id.adapter_material_daily_state_item_bg);
            RelativeLayout linear = itemView.findViewById(R.id.adapter_material_daily_state_item_linear);
            // Every chip gets the gray background when it is created; at bind time only the first
            // chip shows its background image.
            linear.setBackgroundResource(R.drawable.adapter_navigation_item_gjlj_bg_gray);
        }
    }

    public interface OnItemClickListener {
        /**
         * data receives the record code and status receives the display label.
         */
        void onItemClick(int pos, String data, String id, String status);

        void onSORTClick(int pos, String status);

        /**
         * id receives the record code, not the id field.
         */
        void onOpeningClick(int pos, String id);
    }
}
