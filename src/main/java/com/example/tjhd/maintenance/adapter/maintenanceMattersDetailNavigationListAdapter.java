/*
 * Stacks the rows of a progress diagram vertically. A TYPE_ITEM entry holds a horizontal list that
 * maintenanceMattersDetailNavigationAdapter fills and that touch cannot drag. A TYPE_LINE entry is
 * a colored connector between rows. Rows at positions 0, 4, 8… run forward and rows at 2, 6, 10…
 * run reversed. Connectors at 1, 5… show a spacer view and connectors at 3, 7… hide it. upDataList
 * stores the width and expand flags, and each bind passes them to that row's inner adapter. Node
 * clicks reach this adapter's listener through the inner one.
 */
package com.example.tjhd.maintenance.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.maintenance.data.Page1NavigationData;
import com.example.tjhd.maintenance.data.Page1NavigationListData;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class maintenanceMattersDetailNavigationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LINE = 2;
    private Activity act;
    private ArrayList<Page1NavigationData> mData;
    private int totalWidth;
    private int subItemWidth;
    private String type;
    private String expand_type;
    private String should_expand;

    public maintenanceMattersDetailNavigationListAdapter(Activity act, int subItemWidth, String type) {
        this.act=act;
        this.subItemWidth=subItemWidth;
        this.type=type;
    }

    /**
     * Null becomes an empty list. The width and flags take effect on the next bind of each row.
     */
    public void upDataList(ArrayList<Page1NavigationData> data, int width, String should_expand, String expand_type){
        mData=data==null?new ArrayList<Page1NavigationData>():data;
        totalWidth=width;
        this.should_expand=should_expand;
        this.expand_type=expand_type;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType==TYPE_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_maintenance_matters_navigation_list_item, parent, false);
            Vh_ITEM holder = new Vh_ITEM(view);
            return holder;
        }else if (viewType==TYPE_LINE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_maintenance_matters_navigation_item_list_line, parent, false);
            Vh_LINE_ITEM holder = new Vh_LINE_ITEM(view);
            return holder;
        }
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Page1NavigationData data = mData.get(position);
        if (holder instanceof Vh_ITEM){
            ArrayList<Page1NavigationListData> data1 = data.getmData();
            // 行交替正向/反向排列
            if (isGroupAA(position)) {
                ((Vh_ITEM) holder).layoutManager.setReverseLayout(false);
            } else if (isGroupBB(position)) {
                ((Vh_ITEM) holder).layoutManager.setReverseLayout(true);
            }
            ((Vh_ITEM) holder).mAdapter.upDataList(data1,  totalWidth, should_expand, expand_type);
            ((Vh_ITEM) holder).layoutManager.scrollToPosition(0);
            ((Vh_ITEM) holder).mAdapter.setOnItemClickListener((jsonObject, tag) -> {
                mListener.onItemClick(jsonObject,tag);
            });
        }else if (holder instanceof Vh_LINE_ITEM){
            String  color = Utils_Json.getStrVal(data.getJsonObject(), "color");
            String c="#E2E2E2";
            // The default case keeps the light gray set above.
            switch (color) {
                case "red"://红色
                    c="#FF5050";
                    break;
                case "blue"://蓝色
                    c="#409DFE";
                    break;
                case "gray"://灰色
                    c="#E2E2E2";
                    break;
                default:
                    break;
            }
            ((Vh_LINE_ITEM) holder).mViewLine.setBackgroundColor(Color.parseColor(c));
            // Example: position 1 gives (1-1)%4 = 0, so the spacer shows; position 3 gives 2, so
            // it is hidden. Any other position leaves the recycled visibility unchanged.
            if (isGroupA(position)) {
                Vh_LINE_ITEM vh= (Vh_LINE_ITEM) holder;
                vh.mViewOccupancy.setVisibility(View.VISIBLE);
            } else if (isGroupB(position)) {
                Vh_LINE_ITEM vh= (Vh_LINE_ITEM) holder;
                vh.mViewOccupancy.setVisibility(View.GONE);
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // 设置左外边距
            layoutParams.leftMargin = subItemWidth / 2;
            // 设置右外边距
            layoutParams.rightMargin = subItemWidth / 2;
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Java's % keeps the sign, so position 0 gives -1 and returns false.
     */
    public static boolean isGroupA(int position) {
        return (position - 1) % 4 == 0;
    }

    public static boolean isGroupB(int position) {
        return (position - 1) % 4 == 2;
    }

    /**
     * Matches rows at positions 0, 4, 8…, which stay in forward order.
     */
    public static boolean isGroupAA(int position) {
        return (position) % 4 == 0;
    }

    /**
     * Matches rows at positions 2, 6, 10…, which are laid out in reverse.
     */
    public static boolean isGroupBB(int position) {
        return (position) % 4 == 2;
    }

    @Override
    public int getItemCount() {
        return mData==null?0:mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    public class Vh_ITEM extends RecyclerView.ViewHolder {
        maintenanceMattersDetailNavigationAdapter mAdapter;
        LinearLayoutManager layoutManager;
        RecyclerView mRecycler;
        public Vh_ITEM(@NonNull View itemView) {
            super(itemView);
            mRecycler=itemView.findViewById(R.id.adapter_maintenance_matters_navigation_list_item_rv);
            layoutManager=new LinearLayoutManager(act,LinearLayoutManager.HORIZONTAL,false);
            mRecycler.setLayoutManager(layoutManager);
            //禁止RecyclerView滑动
            mRecycler.setOnTouchListener((v, event) -> true);
            // One inner adapter per holder. It starts empty with width 0 until the first bind
            // supplies data, width and the current flags.
            mAdapter= new maintenanceMattersDetailNavigationAdapter(act, subItemWidth,type);
            mAdapter.upDataList(null,0, should_expand, expand_type);
            mRecycler.setAdapter(mAdapter);
        }
    }

    public class Vh_LINE_ITEM extends RecyclerView.ViewHolder {
        View mViewLine,mViewOccupancy;
        public Vh_LINE_ITEM(@NonNull View itemView) {
            super(itemView);
            mViewOccupancy=itemView.findViewById(R.id.adapter_maintenance_matters_navigation_item_list_line_view1);
            mViewLine=itemView.findViewById(R.id.adapter_maintenance_matters_navigation_item_list_line_view);
        }
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(maintenanceMattersDetailNavigationListAdapter.OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(JSONObject jsonObject,String tag);
    }
}
