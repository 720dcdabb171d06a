/*
 * Fills one row of the 材料管控 list with a cell per stage of a material's course. Each cell colours a
 * bar and the stage's name by the stage's state. A recycled view is reused when the list passes
 * one in; otherwise a new cell is inflated.
 */
package com.example.tjhd.project_details.navigation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.navigation.data.ItemCLGK;

import java.util.ArrayList;

/**
 * The stages of one material in a row of the 材料管控 list, one cell each: a bar and the stage's
 * name, blue for a stage passed, green for the current one and grey for those still ahead.
 */
public class NavigationClgkItemAdapter extends BaseAdapter {
    private final Activity mContext;
    private final ArrayList<ItemCLGK> items;

    public NavigationClgkItemAdapter(Activity mContext, ArrayList<ItemCLGK> items) {
        this.mContext = mContext;
        // A null list becomes an empty one, so the row shows no cells.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.adapter_navigation_clgk_item, parent, false);
        ItemCLGK item = items.get(position);
        TextView name = view.findViewById(R.id.adapter_navigation_clgk_item_name);
        View bar = view.findViewById(R.id.adapter_navigation_clgk_item_bar);
        int color;
        // State 1 gets c409dfe and state 2 gets c00C49D. State 3 and any other value fall to
        // cCCCCCC.
        switch (item.getState()) {
            case 1:
                color = R.color.c409dfe;
                break;
            case 2:
                color = R.color.c00C49D;
                break;
            default:
                color = R.color.cCCCCCC;
                break;
        }
        name.setText(item.getName());
        // Only state 3 draws its text in c999999, so it differs from its bar. For example, state 3
        // gives a cCCCCCC bar with c999999 text, while an unknown state such as 0 uses cCCCCCC for
        // both.
        name.setTextColor(mContext.getResources().getColor(item.getState() == 3 ? R.color.c999999 : color));
        // The bar always takes the state's color from the switch.
        bar.setBackgroundColor(mContext.getResources().getColor(color));
        return view;
    }
}
