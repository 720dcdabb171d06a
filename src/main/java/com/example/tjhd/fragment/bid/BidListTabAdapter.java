/*
 * Shows bid category tabs in a RecyclerView, each one fifth of the parent's width. Each
 * TabItemData carries its own selected flag: the selected tab is drawn bold and dark with a
 * visible underline. A tap sets the flag on only the tapped item, reports it to the listener and
 * redraws every tab. Only the first two tabs can show a count badge.
 */
package com.example.tjhd.fragment.bid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.fragment.project.TabItemData;

import java.util.ArrayList;

public class BidListTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final static int TYPE_ITEM=0;
    private ArrayList<TabItemData> items;

    private Context mContext;
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onItemClick(int position, TabItemData itemData);
    }

    public BidListTabAdapter(Context context){
        this.mContext = context;
    }

    public void upDataList(ArrayList<TabItemData> data){
        // The caller's list is kept by reference, so selection flags changed on click also change
        // the objects in that list.
        items = data==null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case TYPE_ITEM:{
                View view= LayoutInflater.from(mContext).inflate(R.layout.main_fragment_bid_tab_item,parent,false);
                ItemViewHolder holder=new ItemViewHolder(view);
                //设置LinearLayout宽度
                int width = parent.getWidth();
                // Fixes each tab at one fifth of the parent, so five fit across; a 1000 px parent
                // gives 200 px tabs.
                holder.itemView.getLayoutParams().width = width / 5;

                return holder;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof ItemViewHolder){

            TabItemData itemData = items.get(position);

            ((ItemViewHolder) holder).mTvContent.setText(itemData.getContent());
            ((ItemViewHolder) holder).mTvContent.setTextColor(Color.parseColor(itemData.isSelect() ? "#1C1C1E" : "#666666") );
            ((ItemViewHolder) holder).mTvContent.setTypeface(Typeface.defaultFromStyle(itemData.isSelect() ? Typeface.BOLD : Typeface.NORMAL));

            //下划线
            ((ItemViewHolder) holder).mView.setVisibility(itemData.isSelect() ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener((v)->{
                for (int i = 0; i < items.size(); i++) {
                    // Clears every other tab's flag so exactly one item is marked selected after a
                    // tap.
                    items.get(i).setSelect( i==position);
                }
                mListener.onItemClick(position,items.get(position));
                // A full refresh is needed because the previously selected tab elsewhere in the
                // list must also be redrawn as unselected.
                notifyDataSetChanged();
            });

            //角标
            if(position ==0 || position == 1){
                // The badge appears only at positions 0 and 1, and only when the value is neither
                // "0" nor empty.
                if(itemData.getValue().equals("0") || itemData.getValue().isEmpty()) {
                    ((ItemViewHolder) holder).mTvNumber.setVisibility(View.GONE);
                }else {
                    ((ItemViewHolder) holder).mTvNumber.setText(itemData.getValue());
                    ((ItemViewHolder) holder).mTvNumber.setVisibility(View.VISIBLE);
                }
            } else{
                ((ItemViewHolder) holder).mTvNumber.setVisibility(View.GONE);
            }

        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){this.mListener = listener;}

    @Override
    public int getItemCount() {
        // Returns 0 until upDataList has supplied a list.
        return items==null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{

        TextView mTvContent;
        TextView mTvNumber;
        View mView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mTvContent = itemView.findViewById(R.id.main_fragment_bid_tab_item_content);
            mTvNumber = itemView.findViewById(R.id.main_fragment_bid_tab_item_number);

            mView = itemView.findViewById(R.id.main_fragment_bid_tab_item_view);

        }
    }

}
