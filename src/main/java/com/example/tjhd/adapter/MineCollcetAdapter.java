/*
 * Shows menu entries, held as JSONObjects, as rows with each entry's "name" text and a divider
 * under every row but the last. A tap sends that entry's "id" and "auth" strings to one registered
 * listener. updataList swaps in the data and redraws every row. The listener field is read when
 * the tap happens, so it may be set before or after the data.
 */
package com.example.tjhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The entries of the "mine" tab: one row per menu entry (as Enterprise.User.GetMenu sends it:
 * id, name, auth) showing its name; a tap hands the entry's id and right on.
 */
public class MineCollcetAdapter extends RecyclerView.Adapter<MineCollcetAdapter.ItemViewHolder> {
    private final Context mContext;
    private ArrayList<JSONObject> items = new ArrayList<>();
    private OnItemClickListener mListener;

    /**
     * Receives the tapped entry's "id" and "auth" values as read by Utils_Json.getStrVal.
     */
    public interface OnItemClickListener {
        void onItemClick(String module_id, String auth);
    }

    public MineCollcetAdapter(Context context) {
        mContext = context;
    }

    /** Null shows no rows. The list is kept as given. */
    public void updataList(ArrayList<JSONObject> data) {
        // Null is turned into an empty list so that getItemCount and onBindViewHolder never
        // dereference null.
        items = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params resolve.
        View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_mine_collcet_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        JSONObject menu = items.get(position);
        holder.mName.setText(Utils_Json.getStrVal(menu, "name"));
        // Only the last row hides its divider: with 3 items, positions 0 and 1 show it and
        // position 2 does not. VISIBLE is set explicitly because a recycled holder may still carry
        // GONE.
        holder.mLine.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
        // The lambda captures this row's JSONObject, so a tap reports the entry bound here; with
        // no listener set the tap is ignored.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(Utils_Json.getStrVal(menu, "id"), Utils_Json.getStrVal(menu, "auth"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final View mLine;

        ItemViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.adapter_mine_collcet_item_name);
            mLine = itemView.findViewById(R.id.adapter_mine_collcet_item_line);
        }
    }
}
