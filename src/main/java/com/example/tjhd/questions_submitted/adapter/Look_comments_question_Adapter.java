/*
 * updataList flattens the comments into a Row list: an optional header, then each comment followed
 * by its replies, and a placeholder row when there is nothing to show and it is allowed. Every
 * reply row carries the id of the comment it sits under. Header and placeholder rows share
 * TitleHolder, while comments and replies share CommentHolder. Binding tells the rows apart by
 * type: replies get a wider left indent and an "A 回复 B" name line. The 回复 link passes the row's id
 * and its top-level comment's id to the listener.
 */
package com.example.tjhd.questions_submitted.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Comments (each a JSON: id, username, content, created_at, children) with their replies
 * (children: id, username, reply_username, content, created_at) indented under them, after a
 * header "评论（count）". With replies allowed each row has a 回复 link, which tells the listener
 * (the comment's id, its top-level comment's id, the id answered).
 */
public class Look_comments_question_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These constants are also the Row.type values, so getItemViewType returns them directly and
     * onCreateViewHolder switches on them.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_REPLY = 2;
    private static final int TYPE_EMPTY = 3;

    public interface OnItemTypeClickListener {
        /**
         * As this adapter calls it, id and id1 both carry the tapped row's own id, and ancestor_id
         * carries its top-level comment's id.
         */
        void onItemTypeClick(String id, String ancestor_id, String id1);
    }

    /** A row: its kind, its JSON and the id of the top-level comment it belongs to. */
    private static class Row {
        final int type;
        final JSONObject json;
        /**
         * For a top-level comment this is its own id, so a reply to it sends the same value twice.
         */
        final String ancestorId;

        Row(int type, JSONObject json, String ancestorId) {
            this.type = type;
            this.json = json;
            this.ancestorId = ancestorId;
        }
    }

    private final Context context;
    private final boolean showEmpty;
    private final ArrayList<Row> rows = new ArrayList<>();
    /**
     * The count is kept as text and shown as is in the header. A null count becomes "".
     */
    private String count = "";
    private boolean reply;
    private OnItemTypeClickListener listener;

    /** showEmpty: a "暂无评论" row when there are no comments (else nothing shows). */
    public Look_comments_question_Adapter(Context context, boolean showEmpty) {
        this.context = context;
        this.showEmpty = showEmpty;
    }

    public void setOnItemTypeClickListener(OnItemTypeClickListener listener) {
        this.listener = listener;
    }

    /**
     * data: the comments' JSON (null for none); title "1": the header shows; count: the number
     * the header shows; reply: whether the rows have a 回复 link.
     */
    public void updataList(ArrayList<String> data, String title, String count, boolean reply) {
        this.count = count == null ? "" : count;
        this.reply = reply;
        rows.clear();
        ArrayList<String> comments = data == null ? new ArrayList<>() : data;
        // The header needs at least one comment string and a title of exactly "1". A null title is
        // safe because the literal is the receiver.
        if (!comments.isEmpty() && "1".equals(title)) {
            rows.add(new Row(TYPE_TITLE, null, ""));
        }
        for (String text : comments) {
            JSONObject comment;
            try {
                comment = new JSONObject(text);
            } catch (JSONException e) {
                // An unparseable entry is skipped but still counts toward the list being
                // non-empty. For example, one bad string with title "1" shows the header alone and
                // no placeholder row.
                continue;
            }
            String id = Utils_Json.getStrVal(comment, "id");
            rows.add(new Row(TYPE_COMMENT, comment, id));
            JSONArray children = Utils_Json.getJSONArrayVal(comment, "children");
            for (int i = 0; i < children.length(); i++) {
                // optJSONObject gives null for a non-object element, and that child is skipped.
                JSONObject child = children.optJSONObject(i);
                if (child != null) {
                    rows.add(new Row(TYPE_REPLY, child, id));
                }
            }
        }
        // The placeholder depends only on the input list being empty, not on how many rows were
        // actually built.
        if (comments.isEmpty() && showEmpty) {
            rows.add(new Row(TYPE_EMPTY, null, ""));
        }
        // The rows are rebuilt from scratch on each call, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_TITLE || viewType == TYPE_EMPTY) {
            return new TitleHolder(inflater.inflate(R.layout.adapter_look_comments_title, parent, false));
        }
        return new CommentHolder(inflater.inflate(R.layout.adapter_look_comments_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Row row = rows.get(position);
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).title.setText(row.type == TYPE_TITLE ? "评论（" + count + "）" : "暂无评论");
            return;
        }
        CommentHolder vh = (CommentHolder) holder;
        String name = Utils_Json.getStrVal(row.json, "username");
        String answered = Utils_Json.getStrVal(row.json, "reply_username");
        // The "A 回复 B" form is used only for reply rows that have a reply_username. Comments and
        // plain replies show the name alone.
        vh.name.setText(row.type == TYPE_REPLY && !answered.isEmpty() ? name + " 回复 " + answered : name);
        vh.time.setText(DateUtils.DeleteSeconds(Utils_Json.getStrVal(row.json, "created_at")));
        vh.content.setText(Utils_Json.getStrVal(row.json, "content"));
        // The indent is converted from dp to pixels: 40dp for replies and 16dp for comments. At
        // density 2.0 that is 80px and 32px.
        int indent = (int) ((row.type == TYPE_REPLY ? 40 : 16) * context.getResources().getDisplayMetrics().density);
        // The padding is reset on every bind because a holder may be recycled between a comment
        // and a reply. Only the left side changes.
        vh.itemView.setPadding(indent, vh.itemView.getPaddingTop(), vh.itemView.getPaddingRight(), vh.itemView.getPaddingBottom());
        // Visibility is set on every bind for the same recycling reason.
        vh.reply.setVisibility(reply ? View.VISIBLE : View.GONE);
        String id = Utils_Json.getStrVal(row.json, "id");
        vh.reply.setOnClickListener(v -> {
            // The listener is read when the link is tapped, so one set after binding still
            // applies. Without a listener, the tap does nothing.
            if (listener != null) {
                listener.onItemTypeClick(id, row.ancestorId, id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.adapter_look_comments_title_tv);
        }
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView content;
        final TextView reply;

        CommentHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.adapter_look_comments_item_name);
            time = itemView.findViewById(R.id.adapter_look_comments_item_time);
            content = itemView.findViewById(R.id.adapter_look_comments_item_content);
            reply = itemView.findViewById(R.id.adapter_look_comments_item_reply);
        }
    }
}
