/*
 * Renders a row of action buttons from a list of action codes or already-localised labels. Each
 * bind maps known codes such as AUDIT, EDIT or DELETE to a display label and chooses a text colour
 * and background drawable. Strings that are not recognised are shown unchanged in the default
 * white-on-button_on_bg style. A tap passes the position and the mapped display label, not the
 * original code, to the listener, which must be set through setOnItemClickListener before any
 * button is tapped.
 */
package com.example.tjhd.project_details.change_negotiation.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.tjhd.R;

import java.util.ArrayList;

public class DetailsButtonAdapter extends RecyclerView.Adapter<DetailsButtonAdapter.ViewHolder> {

    /**
     * Stored by reference; a null list passed to upDataList becomes an empty list.
     */
    private ArrayList<String> items;
    private OnItemClickListener mListener;

    public void upDataList(ArrayList<String> list) {
        if (list == null) {
            items = new ArrayList<>();
        } else {
            this.items = list;
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mListener = l;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_details_button, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String string = items.get(position);
        // These defaults stay in place for codes that only change the label, such as AUDIT, EDIT,
        // ADJUST, CONFIRM and DECISION, and for any string that is not recognised.
        int string_color = R.color.white;
        int string_background = R.drawable.button_on_bg;
        // AUDIT and AUDIT_CONTINUE map to the same label, so the listener cannot tell them apart.
        if (string.equals("AUDIT") || string.equals("AUDIT_CONTINUE")) {
            string = "审核";
        } else if (string.equals("EDIT")) {
            string = "编辑";
        } else if (string.equals("RECALL") || string.equals("撤回")) {
            string = "撤回";
            string_color = R.color.cFFA800;
            string_background = R.drawable.button_yellow;
        } else if (string.equals("DELETE")) {
            string = "删除";
            string_color = R.color.cE42121;
            string_background = R.drawable.button_red;
        } else if (string.equals("ADJUST")) {
            string = "调整变更";
        } else if (string.equals("CONFIRM")) {
            string = "确认变更";
        } else if (string.equals("DECISION")) {
            string = "决策确认";
        } else if (string.equals("评论") || string.equals("导出Excel")) {
            string_color = R.color.c1C1C1E;
            string_background = R.drawable.button_grey;
        } else if (string.equals("EXPORT")) {
            string = "导出Excel";
        } else if (string.equals("拒绝")) {
            string_color = R.color.cFFA800;
            string_background = R.drawable.button_yellow;
        } else if (string.equals("更多")) {
            string_color = R.color.c999999;
            string_background = R.drawable.button_grey2;
        }
        // The colour is resolved through the application context, because this adapter holds no
        // Activity.
        holder.mButton.setTextColor(MyApplication.getContext().getResources().getColor(string_color));
        holder.mButton.setBackgroundResource(string_background);
        holder.mButton.setText(string);

        // The lambda needs an effectively final copy, since string was reassigned above.
        String finalString = string;
        holder.mButton.setOnClickListener(v -> {
            // The position is captured at bind time, and the name is the display text rather than
            // the incoming code.
            mListener.onItemClick(position, finalString);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Button mButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mButton = itemView.findViewById(R.id.adapter_details_button_view);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, String name);
    }
}
