package com.example.tjhd.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tjhd.R;

import java.util.ArrayList;

import q.rorbin.badgeview.QBadgeView;

/**
 * Grid of tab cells built from TabConfig items. Only the first cell carries a count badge.
 */
public class mainMyAdapter extends BaseAdapter {

    private Context mContext;
    int backlogNumber;
    private ArrayList<TabConfig> itemsTabConfig;

    public mainMyAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list becomes empty. backlogNumber takes effect the next time cell 0 is drawn.
     */
    public void upDataList(int backlogNumber, ArrayList<TabConfig> data) {
        if (data == null) data = new ArrayList<>();
        this.backlogNumber = backlogNumber;
        itemsTabConfig = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemsTabConfig == null ? 0 : itemsTabConfig.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsTabConfig.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.act_grid_item, null);
            holder.mRelative = convertView.findViewById(R.id.act_grid_item_relative);
            holder.imageView = convertView.findViewById(R.id.act_grid_item_img);
            holder.mViewRed_dot = convertView.findViewById(R.id.act_grid_item_red_dot);
            holder.mTvName = convertView.findViewById(R.id.act_grid_item_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The badge is created the first time a cell is shown at position 0. A cell that carries
        // a badge hides it when shown at any other position.
        if (position == 0){
            if (holder.mQBadgeView == null) {
                holder.mQBadgeView = new QBadgeView(mContext);
                holder.mQBadgeView.bindTarget(holder.mRelative);
                holder.mQBadgeView.setShowShadow(false);
                holder.mQBadgeView.stroke(Color.parseColor("#FFFFFF"), 1, true);
                holder.mQBadgeView.setBadgeBackgroundColor(Color.parseColor("#FF5050"));
            }
            holder.mQBadgeView.setBadgeNumber(backlogNumber);
        } else if (holder.mQBadgeView != null) {
            holder.mQBadgeView.setBadgeNumber(0);
        }

        final TabConfig config = itemsTabConfig.get(position);
        holder.mTvName.setText(config.getTitle());

        // Both branches set the icon and the colour, so a recycled cell never keeps the previous
        // item's state.
        if (config.isSelected()){
            holder.imageView.setImageResource(config.getIconOn());
            holder.mTvName.setTextColor(Color.parseColor("#409dfe"));
        }
        else {
            holder.imageView.setImageResource(config.getIconOff());
            holder.mTvName.setTextColor(Color.parseColor("#666666"));
        }
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout mRelative;
        private ImageView imageView;
        private TextView mTvName;
        private View mViewRed_dot;
        private QBadgeView mQBadgeView;
    }

}
