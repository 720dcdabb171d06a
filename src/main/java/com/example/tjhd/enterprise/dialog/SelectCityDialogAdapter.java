/*
 * Draws the rows of SelectCityDialog's list, which can be provinces or cities, and reports clicks
 * back to the dialog. The dialog pushes new rows, the mode, the highlighted city and its shared
 * tag list through upDataList. Rows with null children are cities and show selection marks; rows
 * with children are provinces and show plain text. In multiple mode a city row can be locked so
 * that it ignores clicks: for "次要城市" once two or more tags exist, and for "服务城市" once "全国" is
 * chosen.
 */
package com.example.tjhd.enterprise.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

public class SelectCityDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private String title;
    private static final int TYPE_ITEM = 0;
    private ArrayList<SelectCityData> items;
    public String selectType;
    /**
     * City name to highlight in single mode, compared exactly with each city row's name.
     */
    public String selectCity;
    private ArrayList<String> tagFlowItems;

    public SelectCityDialogAdapter(Context context,String title) {
        this.mContext = context;
        this.title=title;
    }

    /**
     * Null lists are replaced with empty ones so binding and getItemCount never read null.
     */
    public void upDataList(ArrayList<SelectCityData> items,String selectType,String selectCity,ArrayList<String> tagFlowItems) {
        if (items==null){
            items=new ArrayList<>();
        }
        if (tagFlowItems==null){
            tagFlowItems=new ArrayList<>();
        }
        this.items=items;
        this.selectType=selectType;
        this.selectCity=selectCity;
        // Keeps the caller's list object itself, so tags added or removed by the dialog show on
        // the next rebind.
        this.tagFlowItems=tagFlowItems;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_select_city_dialog_item, parent, false);
            return new ItemViewHolder(view);
        }
        // Unreachable here, since getItemViewType always returns TYPE_ITEM.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            SelectCityData item = items.get(position);
            ItemViewHolder mHolder=(ItemViewHolder)holder;
            mHolder.mNameTv.setText(item.getName());
            // Both marks are hidden first because holders are recycled and may carry a mark from
            // an earlier row.
            mHolder.mMultipleImage.setVisibility(View.GONE);
            mHolder.mRadioImage.setVisibility(View.GONE);
            boolean isSetFocusable=false;
            if(selectType.equals("单选")){
                if (item.getChildren()==null){//用此判断 1回显  2没一级标题的
                    // Only an exact name match gets the blue text and the radio mark.
                    if (selectCity.equals(item.getName())){
                        mHolder.mNameTv.setTextColor(Color.parseColor("#409dfe"));
                        mHolder.mRadioImage.setVisibility(View.VISIBLE);
                    }else {
                        mHolder.mNameTv.setTextColor(Color.parseColor("#333333"));
                    }
                }else {
                    mHolder.mNameTv.setTextColor(Color.parseColor("#333333"));
                }
            }else if(selectType.equals("多选")){
                mHolder.mNameTv.setTextColor(Color.parseColor("#333333"));
                if (item.getChildren()==null){
                    mHolder.mMultipleImage.setVisibility(View.VISIBLE);
                    ArrayList<String> items=new ArrayList<>();
                    // Keeps only the city part of each tag, e.g. "江苏省-南京市" gives "南京市", plus "全国"
                    // itself; the rows are then matched by city name alone.
                    for (int i = 0; i <tagFlowItems.size() ; i++) {
                        String provinceCity=tagFlowItems.get(i);
                        if (provinceCity.contains("-")){
                            String city = provinceCity.split("-")[1];
                            items.add(city);
                        }
                        if (provinceCity.equals("全国")){
                            items.add("全国");
                        }
                    }
                    if (items.contains(item.getName())){
                        mHolder.mMultipleImage.setImageResource(R.drawable.adapter_navigation_item_gjlj_tq);
                    }else {
                        // For "次要城市", with tags ["A-x","B-y"] every unchecked city is locked, so
                        // at most two can be chosen; checked rows stay clickable so they can be
                        // removed.
                        if (title.equals("次要城市")){
                            if (tagFlowItems.size()>=2){
                                isSetFocusable=true;
                            }
                        }
                        if (title.equals("服务城市")){
                            if (items.contains("全国")){
                                isSetFocusable=true;
                            }
                        }
                        // Locked rows get the "noo" icon, and free unchecked rows get the "no"
                        // icon.
                        mHolder.mMultipleImage.setImageResource(isSetFocusable?R.drawable.adapter_add_select_material_item_icon_noo:R.drawable.adapter_add_select_material_item_icon_no);
                    }
                }
            }

            // Copied into a final variable so the click lambda can use the value worked out for
            // this row.
            boolean finalIsSetFocusable = isSetFocusable;
            holder.itemView.setOnClickListener(v -> {
                if (finalIsSetFocusable)return;
                mListener.onItemClick(item);
            });
        }
    }

    private OnItemClickListener mListener;
    public interface OnItemClickListener {
        void onItemClick(SelectCityData item);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView mMultipleImage;
        ImageView mRadioImage;
        TextView mNameTv;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mMultipleImage=itemView.findViewById(R.id.adapter_select_city_dialog_item_multiple);
            mRadioImage=itemView.findViewById(R.id.adapter_select_city_dialog_item_radio);
            mNameTv=itemView.findViewById(R.id.adapter_select_city_dialog_item_name);
        }
    }

}
