/*
 * A single-choice picker built on AlertDialog: the option list and the current id are fixed at
 * construction, and the views are built in onCreate, which runs when the dialog is first shown.
 * The inner adapter reads those fields directly, marks the option whose id matches, and on a tap
 * calls the listener before dismissing. SingleChoiceBean holds an option's source record as JSON
 * text and rebuilds a JSONObject from it on every read.
 */
package com.example.tjhd.project_details.change_negotiation.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseInterface;
import com.example.tjhd.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists options under a title, the one whose id is the current choice marked. Tapping an option
 * hands it to the listener and closes the dialog.
 */
public class SingleChoiceDialog extends AlertDialog implements BaseInterface {

    private final Activity act;
    private final String title;
    /**
     * A null list becomes empty, so the empty-state view shows and the list has no rows.
     */
    private final ArrayList<SingleChoiceBean> mItems;
    /**
     * Null becomes "", and getId also turns a null id into "", so with no current choice an option
     * without an id is marked as chosen.
     */
    private final String mSelectId;

    private OnDismissClickListener mListener;

    public SingleChoiceDialog(Activity context, String title, ArrayList<SingleChoiceBean> items, String selectId) {
        super(context);
        act = context;
        this.title = title;
        mItems = items == null ? new ArrayList<>() : items;
        mSelectId = selectId == null ? "" : selectId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, so initView's lookups only work once the dialog is being shown.
        setContentView(R.layout.single_choice_dialog);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.single_choice_dialog_title)).setText(title);
        // The empty-state view shows only when there are no options.
        findViewById(R.id.single_choice_dialog_noData).setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recycler = findViewById(R.id.single_choice_dialog_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        recycler.setAdapter(new Adapter());
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViewOper() {
    }

    public void setOnDismissClickListener(OnDismissClickListener listener) {
        this.mListener = listener;
    }

    /** Receives the tapped option. */
    public interface OnDismissClickListener {
        void onDismissClick(SingleChoiceBean bean);
    }

    /**
     * An inner class so it can read the dialog's options, selection and listener directly.
     */
    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_single_choice_item, parent, false);
            // ViewHolder is abstract, hence the empty anonymous subclass; the views are looked up
            // on each bind instead of being cached.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SingleChoiceBean bean = mItems.get(position);
            TextView name = holder.itemView.findViewById(R.id.adapter_single_choice_item_name);
            boolean chosen = bean.getId().equals(mSelectId);
            name.setText(bean.getContent());
            name.setTextColor(act.getColor(chosen ? R.color.c3171F1 : R.color.c333333));
            holder.itemView.findViewById(R.id.adapter_single_choice_item_check).setVisibility(chosen ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                // The listener runs first, while the dialog is still showing; the isShowing check
                // then skips the dismiss if the dialog was already closed.
                if (mListener != null) {
                    mListener.onDismissClick(bean);
                }
                if (isShowing()) {
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    /**
     * One option: the text shown, its id and the record it came from. Contracts also carry their
     * type name and code. The record is kept as JSON text, so a list of options also goes through
     * Gson (as screens hand it to one another in an Intent).
     */
    public static class SingleChoiceBean {
        private String content;
        private String type_name = "";
        private String id;
        private String code = "";
        private String json;

        public SingleChoiceBean(String content, String id, JSONObject jsonObject) {
            this.content = content;
            this.id = id;
            // Stored as text; a null record stays null.
            this.json = jsonObject == null ? null : jsonObject.toString();
        }

        /** An option without a record behind it. */
        public SingleChoiceBean(String content, String id) {
            this(content, id, null);
        }

        public SingleChoiceBean(String content, String type_name, String id, String code, JSONObject jsonObject) {
            this(content, id, jsonObject);
            // Set after the shared constructor; null values are allowed because the getters turn
            // them into "".
            this.type_name = type_name;
            this.code = code;
        }

        public String getContent() {
            return content == null ? "" : content;
        }

        public String getType_name() {
            return type_name == null ? "" : type_name;
        }

        public String getId() {
            return id == null ? "" : id;
        }

        public String getCode() {
            return code == null ? "" : code;
        }

        /** The record the option came from (null when it had none). */
        public JSONObject getJsonObject() {
            // Builds a new JSONObject on each call, so changes made to it are not kept in the
            // option; text that fails to parse returns null like a missing record.
            try {
                return json == null ? null : new JSONObject(json);
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
