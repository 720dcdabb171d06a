/*
 * Shows a list of project_person entries in two row layouts, chosen by each entry's type: type 1
 * gives a group row with a name and member count, and any other type gives a person row with name,
 * phone and position tags. Each entry carries a JSON string, which is parsed again every time a
 * row is bound. Taps go to two separate listeners: group rows report the position and raw JSON to
 * OnItemClickListener, and person rows report name, eid, uid and mall_group to
 * OnItemClickListener2. updataList supplies the data, and both listeners should be set before rows
 * can be tapped.
 */
package com.example.tjhd.change_order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.multiple_projects.project_candidates.project_person;
import com.example.utils.Utils_Json;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class choose_person_single_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private OnItemClickListener mListener;
    private OnItemClickListener2 mListener2;
    /**
     * Held by reference as passed to updataList, not copied; it stays null until the first call,
     * and getItemCount treats that as an empty list.
     */
    private ArrayList<project_person> items;
    private Context mContext;
    /**
     * getItemViewType maps an entry type of 1 to TYPE_ITEM and every other type to TYPE_FOOTER, so
     * these two constants are the only view types onCreateViewHolder receives.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 3;

    public choose_person_single_Adapter(Context contex) {
        this.mContext = contex;
        inflater = LayoutInflater.from(contex);
    }

    /**
     * A null argument becomes an empty list, so binding and counting never see null, and then a
     * full refresh is requested because any row may have changed.
     */
    public void updataList(ArrayList<project_person> lists) {
        if (lists == null) lists = new ArrayList<>();
        items = lists;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Group entries use the project_candidates_person layout, and person entries use
        // project_candidates_person_name_dingdan.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_candidates_person, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_candidates_person_name_dingdan, parent, false);
            return new FootViewHolder(view);
        }
        return null;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // The entry's flag controls the row's mView, which is VISIBLE when the flag is true
            // and GONE when it is false; both branches set it so a recycled row never keeps an old
            // state.
            if (items.get(position).isaBoolean()) {
                ((ItemViewHolder) holder).mView.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) holder).mView.setVisibility(View.GONE);
            }
            String name = "";
            String number = "";
            JSONObject data = null;
            // If the JSON cannot be parsed or has no "name", the name stays an empty string.
            try {
                data = new JSONObject(items.get(position).getJson());
                name = data.getString("name");
            } catch (JSONException e_err) {

            }
            // The count comes from "number" when present, otherwise from the length of the "user"
            // array; for example, a "user" array of 3 entries and name "A" shows "A(3人)", and if
            // neither key exists the count is empty, giving "A(人)".
            try {
                number = data.getString("number");
            } catch (JSONException e) {
                try {
                    JSONArray jsonArray = data.getJSONArray("user");
                    number = jsonArray.length() + "";
                } catch (JSONException j_err) {

                }

            }
            ((ItemViewHolder) holder).mName.setText(name + "(" + number + "人)");
            ((ItemViewHolder) holder).mLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the row is bound, and the listener gets that
                    // entry's raw JSON string, unparsed.
                    mListener.onItemClick(position, items.get(position).getJson());
                }
            });
        } else if (holder instanceof FootViewHolder) {
            if (items.get(position).isaBoolean()) {
                ((FootViewHolder) holder).mView.setVisibility(View.VISIBLE);
            } else {
                ((FootViewHolder) holder).mView.setVisibility(View.GONE);
            }

            JSONObject data = null;
            try {
                // A person row parses its own copy of the entry JSON, separately from the group
                // branch.
                data = new JSONObject(items.get(position).getJson());
            } catch (JSONException e_err) {
            }
            String name = "";
            // "nickname" is preferred; if it is missing, "name" is used, and if both are missing
            // the name stays empty.
            try {
                name = data.getString("nickname");
            } catch (JSONException e) {
                try {
                    name = data.getString("name");
                } catch (JSONException j_errp) {

                }
            }
            String finalName = name;
            String phoneStr = Utils_Json.getStrVal(data, "phone");
            String finalUid = Utils_Json.getStrVal(data, "uid");
            String finalEid = Utils_Json.getStrVal(data, "eid");
            JSONArray jsonArray = Utils_Json.getJSONArrayVal(data, "position");
            String e_role = Utils_Json.getStrVal(data, "e_role");
            ((FootViewHolder) holder).mTv_name.setText(finalName);
            // Only when e_role equals "施工方" is the enterprise name appended, giving for example
            // "phone - enterprise"; every other role shows just the phone.
            if (e_role.equals("施工方")) {
                String enterpriseName = Utils_Json.getStrVal(data, "enterprise_name");
                ((FootViewHolder) holder).mTv_phone.setText(phoneStr + " - " + enterpriseName);
            } else {

                ((FootViewHolder) holder).mTv_phone.setText(phoneStr);
            }
            // mall_group is not displayed; it is only handed to the second click listener.
            String mall_group = Utils_Json.getStrVal(data, "mall_group");
            ArrayList<String> typeLists = new ArrayList<>();
            // Every position string becomes a tag except "请款审批人"; an element that cannot be read
            // as a string is skipped rather than ending the loop.
            for (int f = 0; f < jsonArray.length(); f++) {
                try {
                    String p = jsonArray.getString(f);
                    if (!p.equals("请款审批人")) {
                        typeLists.add(p);
                    }
                } catch (JSONException e) {
                }
            }
            ((FootViewHolder) holder).mTagFlowLayout.setAdapter(new TagAdapter<String>(typeLists) {
                @Override
                public View getView(FlowLayout parent, int position, String chooses) {
                    // Each tag inflates its own label view inside this row's TagFlowLayout, so
                    // labels are not shared between rows.
                    LinearLayout tv = (LinearLayout) inflater.inflate(R.layout.orders_choose_person_label,
                            ((FootViewHolder) holder).mTagFlowLayout, false);
                    TextView textView = (TextView) tv.findViewById(R.id.owner_so_act_tv_chenge_tv);
                    LinearLayout linearLayout = (LinearLayout) tv.findViewById(R.id.orders_choose_person_label_linear);
                    textView.setText(chooses);
                    // 获取当前背景的drawable对象
                    GradientDrawable background = (GradientDrawable) linearLayout.getBackground().mutate();
                    // Three specific tag texts each get their own colour, and every other text
                    // gets the default; the text colour and the 1-pixel border always match.
                    if (chooses.equals("生产经理")) {
                        textView.setTextColor(Color.parseColor("#28DDC4"));
                        background.setStroke(1, Color.parseColor("#28DDC4"));
                    } else if (chooses.equals("品牌方负责人")) {
                        textView.setTextColor(Color.parseColor("#FFA200"));
                        background.setStroke(1, Color.parseColor("#FFA200"));
                    } else if (chooses.equals("项目访客")) {
                        textView.setTextColor(Color.parseColor("#8B72FF"));
                        background.setStroke(1, Color.parseColor("#8B72FF"));
                    } else {
                        textView.setTextColor(Color.parseColor("#409DFE"));
                        background.setStroke(1, Color.parseColor("#409DFE"));
                    }
                    return tv;
                }
            });
            ((FootViewHolder) holder).mTagFlowLayout.setClickable(false); //标签不可点击
            ((FootViewHolder) holder).mTagFlowLayout.setFocusable(false);
            ((FootViewHolder) holder).mTagFlowLayout.setEnabled(false);

            // The name, eid, uid and mall_group are read once at bind time and captured here, so a
            // tap does not parse the JSON again.
            holder.itemView.setOnClickListener((v) -> {
                mListener2.onItemClick2(position, finalName, finalEid, finalUid, mall_group);
            });
        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the position and the unparsed JSON of a tapped group row.
         */
        void onItemClick(int position, String data);
    }

    public interface OnItemClickListener2 {
        /**
         * Receives the fields read from a tapped person row; mallGroup is the entry's "mall_group"
         * value.
         */
        void onItemClick2(int position, String finalName, String finalEid, String finalUid, String mallGroup);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mListener = mOnItemClickListener;
    }

    public void setOnItemClickListener2(OnItemClickListener2 mOnItemClickListener) {
        this.mListener2 = mOnItemClickListener;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Holder for group rows; its constructor hides the row's image view.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinear;
        View mView;
        TextView mName;

        public ItemViewHolder(View view) {
            super(view);
            this.mName = ((TextView) view.findViewById(R.id.adapter_add_person_tv));
            this.mLinear = ((LinearLayout) view.findViewById(R.id.adapter_add_person_linear));
            this.mView = view.findViewById(R.id.project_candidates_person_view);
            view.findViewById(R.id.project_candidates_person_image).setVisibility(View.GONE);
        }

    }

    /**
     * Holder for person rows, which show name, phone and position tags; the constructor hides the
     * project_candidates_person_name_image view.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        TextView mTv_name;
        TextView mTv_phone;
        ImageView mImage_head;
        View mView;
        TagFlowLayout mTagFlowLayout;

        public FootViewHolder(View view) {
            super(view);
            this.mTv_name = ((TextView) view.findViewById(R.id.adapter_add_person_person_name));
            this.mTv_phone = ((TextView) view.findViewById(R.id.adapter_add_person_person_phone));
            this.mView = view.findViewById(R.id.adapter_add_person_person_view);
            view.findViewById(R.id.project_candidates_person_name_image).setVisibility(View.GONE);
            this.mImage_head = (ImageView) view.findViewById(R.id.project_candidates_person_name_image_head);
            this.mTagFlowLayout = (TagFlowLayout) view.findViewById(R.id.adapter_add_person_person_TagFlowLayout);
        }

    }


    @Override
    public int getItemViewType(int position) {
        // Any type other than 1, including 0 or negative values, is shown as a person row.
        int type = items.get(position).getType();
        if (type == 1) {
            return TYPE_ITEM;
        } else {
            return TYPE_FOOTER;
        }

    }


}
