/*
 * Shows a list of rows in a RecyclerView, where each row's Data.type picks either a title layout
 * or an item layout. The caller hands the whole list to upDataList, which redraws everything.
 * Title rows show only the name. Item rows show the name and the content, with an optional styled
 * suffix after the content. An optional button text is passed to the registered listener when
 * clicked, and a divider view appears only for two specific labels. The listener must be set
 * before any button row can be clicked.
 */
package com.example.tjhd.fragment.bid.adapter;

import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

public class NewBidDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Data.type values must be one of these two constants, because getItemViewType hands the
     * stored type straight to onCreateViewHolder.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Stays null until upDataList is first called, and getItemCount treats that as an empty list.
     */
    private ArrayList<Data> items;
    private OnItemClickListener mListener;

    public void upDataList(ArrayList<Data> data) {
        // A null argument becomes an empty list. The caller's list is kept by reference, so later
        // edits to it appear at the next notify.
        this.items = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the Data.type returned by getItemViewType for this position.
        if (viewType == TYPE_TITLE) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_bid_details_title, parent, false);
            return new TitleViewHolder(inflate);
        } else if (viewType == TYPE_ITEM) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_bid_details_item, parent, false);
            return new ItemViewHolder(inflate);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class matches the row's Data.type, so title rows read only the name and
        // ignore content and button fields.
        Data data = items.get(position);
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).mTvTitle.setText(data.getName());
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).mTvName.setText(data.getName());
            // Only rows built with the spannable constructor or given one through the setter have
            // a builder here.
            SpannableStringBuilder mSpannableStringBuilder = data.getmSpannableStringBuilder();
            if (mSpannableStringBuilder == null) {
                ((ItemViewHolder) holder).mTvContent.setText(data.getContent());
            } else {
                // Prepend the content to a copy so rebinding doesn't repeat it
                SpannableStringBuilder text = new SpannableStringBuilder(mSpannableStringBuilder);
                // For example, content "120" with a builder holding "元" is shown as "120元", with
                // the builder's spans kept on the suffix part.
                text.insert(0, data.getContent());
                ((ItemViewHolder) holder).mTvContent.setText(text);
            }
            // Both branches set the text and listener because holders are recycled. Without the
            // reset, a row with no button would keep an earlier row's text and click action.
            if (data.getButton_content() == null) {
                ((ItemViewHolder) holder).mTvLookList.setText("");
                ((ItemViewHolder) holder).mTvLookList.setOnClickListener(null);
            }else {
                ((ItemViewHolder) holder).mTvLookList.setText(data.getButton_content());
                ((ItemViewHolder) holder).mTvLookList.setOnClickListener(view -> {
                    // The listener receives the button text, not the position, so different rows
                    // with the same button text cannot be told apart.
                    mListener.onItemClick(data.getButton_content());
                });
            }
            // This is an exact string match, including the trailing full-width colon. The else
            // branch resets visibility for recycled holders, and item rows need a non-null name
            // here.
            if (data.getName().equals("投标人：") || data.getName().equals("定标人：")) {
                ((ItemViewHolder) holder).mView.setVisibility(View.VISIBLE);
            }else {
                ((ItemViewHolder) holder).mView.setVisibility(View.GONE);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is read from the model rather than derived from the position.
        return items.get(position).getType();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;

        public TitleViewHolder(View inflate) {
            super(inflate);
            mTvTitle = inflate.findViewById(R.id.adapter_new_bid_details_title_tv);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName, mTvContent, mTvLookList;
        View mView;

        public ItemViewHolder(View inflate) {
            super(inflate);
            mTvName = inflate.findViewById(R.id.adapter_new_bid_details_item_name);
            mTvContent = inflate.findViewById(R.id.adapter_new_bid_details_item_content);
            mTvLookList = inflate.findViewById(R.id.adapter_new_bid_details_item_look_list);
            mView = inflate.findViewById(R.id.adapter_new_bid_details_item_view);
        }
    }

    /**
     * One row of the list; the constructor used decides which optional field, styled suffix or
     * button text, is filled.
     */
    public static class Data {
        private int type;
        private String name;
        private String content;
        private SpannableStringBuilder mSpannableStringBuilder;

        private String button_content;

        /**
         * Use this for item rows whose content is followed by styled text.
         */
        public Data(int type, String name, String content, SpannableStringBuilder mSpannableStringBuilder) {
            this.type = type;
            this.name = name;
            this.content = content;
            this.mSpannableStringBuilder = mSpannableStringBuilder;
        }

        /**
         * Use this for title rows or plain item rows with no suffix and no button.
         */
        public Data(int type, String name, String content) {
            this.type = type;
            this.name = name;
            this.content = content;
        }

        /**
         * Use this for item rows that show a clickable button text.
         */
        public Data(int type, String name, String content, String button_content) {
            this.type = type;
            this.name = name;
            this.content = content;
            this.button_content = button_content;
        }

        public SpannableStringBuilder getmSpannableStringBuilder() {
            return mSpannableStringBuilder;
        }

        public void setmSpannableStringBuilder(SpannableStringBuilder mSpannableStringBuilder) {
            this.mSpannableStringBuilder = mSpannableStringBuilder;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getButton_content() {
            return button_content;
        }

        public void setButton_content(String button_content) {
            this.button_content = button_content;
        }
    }

    /**
     * Receives the button text of the clicked item row.
     */
    public interface OnItemClickListener {
        void onItemClick(String content);
    }
}
