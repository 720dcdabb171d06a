/*
 * Shows a list of JSON strings as project rows, each with a name and an unread badge. A tap on a
 * row goes to one listener with the row's position, global_project_id and project_name. updataList
 * replaces the whole list and redraws it, and each string is parsed again every time its row is
 * bound.
 */
package com.example.tjhd.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The project picker's rows, each one project as a JSON string {global_project_id, project_name,
 * unread_num}: the name, and the count of unread messages when there are any.
 */
public class MessageProAdapter extends RecyclerView.Adapter<MessageProAdapter.ViewHolder> {
    private final Context context;
    /**
     * Starts empty so that getItemCount works before the first updataList.
     */
    private ArrayList<String> mData = new ArrayList<>();
    private OnItemClickListener mListener;

    public MessageProAdapter(Context context) {
        this.context = context;
    }

    /** A null list shows no rows. */
    public void updataList(ArrayList<String> data) {
        // The caller's list is kept as the same object, so later changes to it show only after the
        // next notify.
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_message_pro_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject json = null;
        try {
            // If a string is not valid JSON, json stays null and is still passed to the three
            // lookups below.
            json = new JSONObject(mData.get(position));
        } catch (JSONException ignored) {
        }
        String id = Utils_Json.getStrVal(json, "global_project_id");
        String name = Utils_Json.getStrVal(json, "project_name");
        String unread = Utils_Json.getStrVal(json, "unread_num");
        holder.name.setText(name);
        // The badge is hidden when unread is empty or "0" and shows "3" for "3". Both branches set
        // visibility because a recycled holder may still show another row's badge.
        if (unread.isEmpty() || unread.equals("0")) {
            holder.number.setVisibility(View.GONE);
        } else {
            holder.number.setVisibility(View.VISIBLE);
            holder.number.setText(unread);
        }
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // id and name are taken when the row is bound. The position is read when the row
                // is tapped, and it is -1 (NO_POSITION) if the row has left the adapter.
                mListener.onItemClick(holder.getAdapterPosition(), id, name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView number;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.adapter_message_pro_item_name);
            number = itemView.findViewById(R.id.adapter_message_pro_item_number);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int postion, String global_project_id, String project_name);
    }
}
