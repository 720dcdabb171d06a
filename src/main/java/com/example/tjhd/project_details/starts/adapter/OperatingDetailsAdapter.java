/*
 * Binds the rows given to updataList and picks each row's layout from the bean's type. Types 1 and
 * 3 share TextHolder, with the title or the footer layout, and every other type gets ItemHolder.
 * Title rows and item rows read their fields from the bean's JSON text, which is parsed anew on
 * each bind. The footer row instead shows the bean's JSON text as the update time and its name as
 * the editor.
 */
package com.example.tjhd.project_details.starts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.starts.bean.OperatingBean;
import com.example.utils.Utils_Json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The start preparation checklist: sections (kind 1: the section's name), items (kind 2, and 4
 * for a marked item: name, required mark, state and remark) and the footer (kind 3: last update
 * and its editor). An item's state: "1" 处理中, "2" 已完成, else 未开始.
 */
public class OperatingDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Starts empty, so getItemCount returns 0 before the first updataList.
     */
    private ArrayList<OperatingBean> items = new ArrayList<>();

    public OperatingDetailsAdapter(Context context) {
        this.context = context;
    }

    public void updataList(ArrayList<OperatingBean> list) {
        // A null list becomes an empty one. Any other list is kept as it is, so later changes to
        // it need another updataList or a notify call.
        items = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the bean's type unchanged, and onCreateViewHolder maps it to a layout.
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1) {
            return new TextHolder(inflater.inflate(R.layout.adapter_operating_details_title, parent, false),
                    R.id.adapter_operating_details_title_name);
        } else if (viewType == 3) {
            return new TextHolder(inflater.inflate(R.layout.adapter_operating_details_footer, parent, false),
                    R.id.adapter_operating_details_footer_tv);
        }
        // Any type other than 1 and 3, such as 2 and 4, uses the item layout.
        return new ItemHolder(inflater.inflate(R.layout.adapter_operating_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OperatingBean bean = items.get(position);
        if (holder instanceof TextHolder) {
            TextView tv = ((TextHolder) holder).tv;
            if (bean.getType() == 3) {
                // Example: time T and editor E show 最近更新：T  E, with two spaces before E. An empty
                // editor shows 最近更新：T, and an empty time leaves the row blank even when there is
                // an editor.
                String editor = bean.getName().isEmpty() ? "" : "  " + bean.getName();
                tv.setText(bean.getJson().isEmpty() ? "" : "最近更新：" + bean.getJson() + editor);
            } else {
                tv.setText(Utils_Json.getStrVal(json(bean), "name"));
            }
            // Text rows stop here; the code below binds item rows only.
            return;
        }
        ItemHolder vh = (ItemHolder) holder;
        JSONObject item = json(bean);
        vh.name.setText(Utils_Json.getStrVal(item, "name"));
        vh.required.setVisibility(Utils_Json.getStrVal(item, "required").equals("1") ? View.VISIBLE : View.GONE);
        // Holders are recycled between types 2 and 4, so the mark's visibility is set on every
        // bind, as are the other views below.
        vh.mark.setVisibility(bean.getType() == 4 ? View.VISIBLE : View.GONE);
        String status = Utils_Json.getStrVal(item, "status");
        // Any status other than "1" or "2", including a missing one, shows 未开始 in grey.
        if (status.equals("2")) {
            vh.status.setText("已完成");
            vh.status.setTextColor(Color.parseColor("#00C49D"));
        } else if (status.equals("1")) {
            vh.status.setText("处理中");
            vh.status.setTextColor(Color.parseColor("#FFA200"));
        } else {
            vh.status.setText("未开始");
            vh.status.setTextColor(Color.parseColor("#999999"));
        }
        String remark = Utils_Json.getStrVal(item, "remark");
        vh.remark.setText(remark);
        // An empty remark hides its view; a recycled holder gets the view shown again when the
        // next remark is not empty.
        vh.remark.setVisibility(remark.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static JSONObject json(OperatingBean bean) {
        try {
            // Parsed on each call. Text that is not a JSON object yields null instead of an
            // exception.
            return new JSONObject(bean.getJson());
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        final TextView tv;

        TextHolder(@NonNull View itemView, int id) {
            super(itemView);
            tv = itemView.findViewById(id);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView required;
        final TextView mark;
        final TextView status;
        final TextView remark;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.adapter_operating_details_item_name);
            required = itemView.findViewById(R.id.adapter_operating_details_item_required);
            mark = itemView.findViewById(R.id.adapter_operating_details_item_mark);
            status = itemView.findViewById(R.id.adapter_operating_details_item_status);
            remark = itemView.findViewById(R.id.adapter_operating_details_item_remark);
        }
    }
}
