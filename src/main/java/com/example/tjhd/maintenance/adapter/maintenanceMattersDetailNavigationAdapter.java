/*
 * Draws one horizontal row of a progress diagram. Entries of TYPE_ITEM are fixed-width nodes with
 * an icon and a label. Other entries are connectors that split the width left over by the nodes.
 * upDataList counts the nodes, derives the node width total and the connector count, stores the
 * row width and the expand flags, then redraws. Binding reads color, done and operation_type from
 * each entry's JSON to pick icons, text colors and solid or dashed connectors. A node click
 * forwards that entry's JSON and tag to the listener.
 */
package com.example.tjhd.maintenance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.maintenance.data.Page1NavigationListData;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class maintenanceMattersDetailNavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values must match Page1NavigationListData.getType(). For any other value,
     * onCreateViewHolder returns null.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LINE = 2;
    /**
     * Row width in pixels from upDataList, shared out among the connectors.
     */
    private int totalWidth;
    private Context mContext;
    private ArrayList<Page1NavigationListData> mData;
    /**
     * Fixed pixel width of every node, applied once when the node view is created.
     */
    private int subItemWidth;
    /**
     * subItemWidth times the node count, recomputed by each upDataList.
     */
    private int itemWidth = 0;
    private int itemNumber = 0;
    /**
     * Count of entries that are not TYPE_ITEM, used as the connector count in the width division.
     */
    private int lineNumber = 0;
    /**
     * When this equals "结算", every connector is drawn solid with its image hidden, whatever the
     * expand flags say.
     */
    private String type;
    private String expand_type;
    private String should_expand;

    public maintenanceMattersDetailNavigationAdapter(Context context, int subItemWidth, String type) {
        this.mContext = context;
        this.subItemWidth = subItemWidth;
        this.type = type;
    }

    /**
     * Null becomes an empty list with zero nodes and zero connectors. Example: 5 entries with 3
     * nodes and subItemWidth 200 give itemWidth 600 and lineNumber 2. When connector entries exist
     * and type is not "结算", should_expand is compared with equals while binding, so it must not be
     * null.
     */
    public void upDataList(ArrayList<Page1NavigationListData> data, int width, String should_expand, String expand_type) {
        if (data == null) {
            data = new ArrayList<>();
        }
        itemNumber = 0;
        for (int i = 0; i < data.size(); i++) {
            int itemType = data.get(i).getType();
            if (itemType == TYPE_ITEM) {
                itemNumber = itemNumber + 1;
            }
        }
        itemWidth = subItemWidth * itemNumber;
        lineNumber = data.size() - itemNumber;
        mData = data;
        totalWidth = width;
        this.should_expand=should_expand;
        this.expand_type=expand_type;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_maintenance_matters_navigation_item, parent, false);
            Vh_ITEM holder = new Vh_ITEM(view);
            // Set only at creation, because a holder is reused only for entries of the same view
            // type.
            holder.itemView.getLayoutParams().width = subItemWidth;
            return holder;
        } else if (viewType == TYPE_LINE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_maintenance_matters_navigation_item_line, parent, false);
            Vh_LINE_ITEM holder = new Vh_LINE_ITEM(view);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Page1NavigationListData data = mData.get(position);
        JSONObject mJsonObject = data.getJsonObject();
        // An entry without JSON keeps its slot and width in the row but is hidden.
        if (mJsonObject == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        String str_operation_type = Utils_Json.getStrVal(mJsonObject, "operation_type");
        String done = Utils_Json.getStrVal(mJsonObject, "done");
        String color = Utils_Json.getStrVal(mJsonObject, "color");
        if (holder instanceof Vh_ITEM) {
            // The text color starts red. The switch picks the icon and the color. Example: color
            // "blue" with done "true" gives the yes icon and blue text. An unknown color gives the
            // not_yet icon and gray text.
            String c = "#FF5050";
            int image = 0;
            switch (color) {
                case "red"://红色
                    image = R.drawable.adapter_maintenance_matters_navigation_item_x;
                    break;
                case "blue"://蓝色
                    c = "#409DFE";
                    // done is compared as a string, so any value other than "true" counts as not
                    // done.
                    if (done.equals("true")) {
                        image = R.drawable.adapter_maintenance_matters_navigation_item_yes;
                    } else {
                        image = R.drawable.adapter_maintenance_matters_navigation_item_ing;
                    }
                    break;
                case "gray"://灰色
                    c = "#666666";
                    if (done.equals("true")) {
                        image = R.drawable.adapter_maintenance_matters_navigation_item_yes_no;
                    } else {
                        image = R.drawable.adapter_maintenance_matters_navigation_item_not_yet;
                    }
                    break;
                default:
                    image = R.drawable.adapter_maintenance_matters_navigation_item_not_yet;
                    c = "#666666";
                    break;
            }
            Vh_ITEM vh = (Vh_ITEM) holder;
            vh.mNameTv.setText(str_operation_type);
            vh.mNameTv.setTextColor(Color.parseColor(c));
            vh.mImage.setImageResource(image);
            // Both side views of a node are always hidden here.
            vh.mViewLeft.setVisibility(View.INVISIBLE);
            vh.mViewRight.setVisibility(View.INVISIBLE);
            // The listener is set again on every bind so it captures this entry's JSON and tag.
            // mListener is read at click time, so it must be set before a node is tapped.
            holder.itemView.setOnClickListener(v -> {
                mListener.onItemClick(mJsonObject, data.getTag());
            });
        } else if (holder instanceof Vh_LINE_ITEM) {
            // Set on every bind, as the counts change with upDataList. A line view exists only
            // when some entry has TYPE_LINE, so lineNumber is at least 1 here. Example: width
            // 1000, subItemWidth 200, 3 nodes: (1000 - 600) / 2 = 200 per connector.
            holder.itemView.getLayoutParams().width = (totalWidth - itemWidth) / lineNumber;
            // Red and blue get their own colors. Gray and any other value fall back to light gray.
            String c = "#E2E2E2";
            switch (color) {
                case "red"://红色
                    c = "#FF5050";
                    break;
                case "blue"://蓝色
                    c = "#409DFE";
                    break;
                case "gray"://灰色
                    c = "#E2E2E2";
                    break;
                default:
                    c = "#E2E2E2";
                    break;
            }
            // Only one case gets a visible image and a dashed line: a type other than "结算",
            // should_expand "true", expand_type "收起", and the connector at position 1. In that
            // case blue gives the _l image with a blue dash, and any other color gives the _h
            // image with a gray dash. Every other case hides the image and draws a solid line in
            // c. Each branch sets the image visibility because holders are recycled.
            if (type.equals("结算")){
                Vh_LINE_ITEM vh = (Vh_LINE_ITEM) holder;
                vh.mImageLine.setVisibility(View.GONE);
                setLineStyle(vh.mViewLine, false, Color.parseColor(c));
            }else {
                if (should_expand.equals("true")) {
                    if (expand_type.equals("收起")) {
                        if (position == 1) {
                            Vh_LINE_ITEM vh = (Vh_LINE_ITEM) holder;
                            vh.mImageLine.setVisibility(View.VISIBLE);
                            if (color.equals("blue")) {
                                vh.mImageLine.setImageResource(R.drawable.adapter_maintenance_matters_navigation_item_line_l);
                                setLineStyle(vh.mViewLine, true, Color.parseColor("#409DFE"));
                            } else {
                                vh.mImageLine.setImageResource(R.drawable.adapter_maintenance_matters_navigation_item_line_h);
                                setLineStyle(vh.mViewLine, true, Color.parseColor("#E2E2E2"));
                            }
                        } else {
                            Vh_LINE_ITEM vh = (Vh_LINE_ITEM) holder;
                            vh.mImageLine.setVisibility(View.GONE);
                            setLineStyle(vh.mViewLine, false, Color.parseColor(c));
                        }
                    } else {
                        Vh_LINE_ITEM vh = (Vh_LINE_ITEM) holder;
                        vh.mImageLine.setVisibility(View.GONE);
                        setLineStyle(vh.mViewLine, false, Color.parseColor(c));
                    }
                } else {
                    Vh_LINE_ITEM vh = (Vh_LINE_ITEM) holder;
                    vh.mImageLine.setVisibility(View.GONE);
                    setLineStyle(vh.mViewLine, false, Color.parseColor(c));
                }
            }
        }
    }

    /**
     * Builds a new drawable on every call: a rectangle 1 px tall with a 2 px stroke in color co.
     * When "is" is true, the stroke is dashed, with 10 px dashes and 5 px gaps.
     */
    private void setLineStyle(View view, boolean is, int co) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // 使用setSize设置高度
        drawable.setSize(0, 1);
        // 设置边框颜色的虚线
        if (is) {
            drawable.setStroke(2, co, 10, 5);
        } else {
            drawable.setStroke(2, co);
        }
        // 使用setBackground设置背景图
        view.setBackground(drawable);
    }

    @Override
    public int getItemCount() {
        // Returns 0 until upDataList has run at least once.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the entry's own type unchanged, and that value selects the holder class in
        // onCreateViewHolder.
        return mData.get(position).getType();
    }

    public class Vh_ITEM extends RecyclerView.ViewHolder {
        View mViewLeft, mViewRight;
        ImageView mImage;
        TextView mNameTv;

        public Vh_ITEM(View itemView) {
            super(itemView);
            mViewLeft = itemView.findViewById(R.id.adapter_maintenance_matters_navigation_item_viewLeft);
            mViewRight = itemView.findViewById(R.id.adapter_maintenance_matters_navigation_item_viewRight);
            mImage = itemView.findViewById(R.id.adapter_maintenance_matters_navigation_item_image);
            mNameTv = itemView.findViewById(R.id.adapter_maintenance_matters_navigation_item_text);
            // The label is fixed at 12sp in code each time a node holder is built.
            mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }


    public class Vh_LINE_ITEM extends RecyclerView.ViewHolder {
        View mViewLine;
        ImageView mImageLine;

        public Vh_LINE_ITEM(View itemView) {
            super(itemView);
            mViewLine = itemView.findViewById(R.id.adapter_maintenance_matters_navigation_item_line_view);
            mImageLine = itemView.findViewById(R.id.adapter_maintenance_matters_navigation_item_line_image);
        }
    }

    /**
     * Stays null until setOnItemClickListener is called.
     */
    private OnItemClickListener mListener;

    public void setOnItemClickListener(maintenanceMattersDetailNavigationAdapter.OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(JSONObject jsonObject, String tag);
    }
}
