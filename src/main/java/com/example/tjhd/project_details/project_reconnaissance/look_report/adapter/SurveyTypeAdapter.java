package com.example.tjhd.project_details.project_reconnaissance.look_report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The page tabs of a survey report: each page's name, the chosen one underlined in blue. While the
 * report is being edited (state 0), a page whose required items are not all filled in is marked
 * "未填完".
 */
public class SurveyTypeAdapter extends RecyclerView.Adapter<SurveyTypeAdapter.ViewHolder> {
    private final Context context;
    private int selected;
    private int state;
    private ArrayList<String> pages = new ArrayList<>();
    private ArrayList<Boolean> filled = new ArrayList<>();
    private OnItemClickListener mListener;

    public SurveyTypeAdapter(Context context, int selected, int state) {
        this.context = context;
        this.selected = selected;
        this.state = state;
    }

    /** pages: each page's JSON; filled: per page, whether its required items are all filled in. */
    public void updataList(ArrayList<String> pages, ArrayList<Boolean> filled) {
        this.pages = pages == null ? new ArrayList<>() : pages;
        this.filled = filled == null ? new ArrayList<>() : filled;
        notifyDataSetChanged();
    }

    /** Chooses the page and takes the pages' new filled-in flags. */
    public void setrefresh(int selected, ArrayList<Boolean> filled) {
        this.selected = selected;
        this.filled = filled == null ? new ArrayList<>() : filled;
    }

    /** 0: the report is being edited; 1: it is only looked at. */
    public void upEdi(int state) {
        this.state = state;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_survey_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String name = "";
        try {
            name = Utils_Json.getStrVal(new JSONObject(pages.get(position)), "name");
        } catch (JSONException e) {
        }
        holder.name.setText(name);
        boolean chosen = position == selected;
        holder.name.setTextColor(ContextCompat.getColor(context, chosen ? R.color.c409dfe : R.color.c333333));
        holder.line.setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
        boolean complete = position >= filled.size() || filled.get(position);
        holder.hint.setVisibility(state == 0 && !complete ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView hint;
        final View line;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.adapter_survey_type_item_name);
            hint = view.findViewById(R.id.adapter_survey_type_item_hint);
            line = view.findViewById(R.id.adapter_survey_type_item_line);
        }
    }
}
