/*
 * Renders a mixed list of ItemData rows, where each row's type picks one of three layouts: a title
 * line, a head/content row with a text button, or a head/content row whose button sits in a
 * container that can be hidden. The owner supplies the rows through upDataList and a listener
 * through setOnItemClickListener. Tapping a button passes that row's extend text back as the flag.
 * A row built without extend shows no active button.
 */
package com.example.tjhd.project_details.project_fund_management.security_deposit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

public class NewSecurityDepositAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until upDataList runs; getItemCount treats that state as an empty list.
     */
    private ArrayList<ItemData> items;
    /**
     * Must be set before any button with extend text is tapped, because the click handlers call it
     * directly.
     */
    private OnItemClickListener mListener;

    /**
     * These values must match the type stored in each ItemData, because getItemViewType returns
     * that field unchanged.
     */
    private static final int TYPE_TITLE = 0; // 标题类型
    /**
     * Rows of this type always show their button view; only its text and its click handler change.
     */
    private static final int TYPE_ITEM = 1; //特殊按钮类型
    /**
     * Rows of this type hide the whole button container when they have no extend text.
     */
    private static final int TYPE_ITEM2 = 2; //特殊按钮类型

    public interface OnItemClickListener {
        void onItemClick(String flag);
    }

    public void upDataList(ArrayList<ItemData> items) {
        // A null argument becomes an empty list. A non-null list is kept by reference, so later
        // changes the caller makes to it show up on the next notify.
        this.items = (items != null) ? items : new ArrayList();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 返回不同item的视图类型
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 返回不同类型的视图对象
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_details_adapter_title, parent, false);
            return new mVH_TITLE(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_security_deposit_item, parent, false);
            return new mVH_ITEM(view);
        } else if (viewType == TYPE_ITEM2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_security_deposit_item_two, parent, false);
            return new mVH_ITEM2(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemData item = items.get(position);
        // The holder class, not the item, selects the binding branch. The two agree because
        // onCreateViewHolder builds each holder from the same type value.
        if (holder instanceof mVH_TITLE) {
            ((mVH_TITLE) holder).mTv_name.setText(item.getHead());
        } else if (holder instanceof mVH_ITEM) {
            ((mVH_ITEM) holder).mTvHead.setText(item.getHead());
            ((mVH_ITEM) holder).mTvContent.setText(item.getContent());
            // Both the text and the listener are cleared because holders are recycled. Without
            // this, a row with no extend could keep the button text and click action of the row
            // bound there before.
            if (item.getExtend() == null) {
                ((mVH_ITEM) holder).mTvButton.setText("");
                ((mVH_ITEM) holder).mTvButton.setOnClickListener(null);
            } else {
                ((mVH_ITEM) holder).mTvButton.setText(item.getExtend());
                ((mVH_ITEM) holder).mTvButton.setOnClickListener(v -> {
                    // The flag is the button's own label, so the listener tells the actions apart
                    // by that text.
                    mListener.onItemClick(item.getExtend());
                });
            }
        } else if (holder instanceof mVH_ITEM2) {
            ((mVH_ITEM2) holder).mTvHead.setText(item.getHead());
            ((mVH_ITEM2) holder).mTvContent.setText(item.getContent());
            // In this layout the container is hidden rather than emptied, and the click handler
            // goes on the container instead of on the text view.
            if (item.getExtend() == null) {
                ((mVH_ITEM2) holder).mTvButtonLinear.setVisibility(View.GONE);
            }else{
                ((mVH_ITEM2) holder).mTvButtonLinear.setVisibility(View.VISIBLE);
                ((mVH_ITEM2) holder).mTvButton.setText(item.getExtend());
                ((mVH_ITEM2) holder).mTvButtonLinear.setOnClickListener(v -> {
                    mListener.onItemClick(item.getExtend());
                });
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // 返回数据项的数量
        return items == null ? 0 : items.size();
    }

    // 标题类型 ViewHolder
    public class mVH_TITLE extends RecyclerView.ViewHolder {
        /**
         * Title rows use only the head text; content and extend are ignored.
         */
        TextView mTv_name;

        public mVH_TITLE(View v) {
            super(v);
            mTv_name = (TextView) v.findViewById(R.id.change_details_adapter_title_name);
        }
    }

    // 普通类型 ViewHolder
    public class mVH_ITEM extends RecyclerView.ViewHolder {
        TextView mTvHead,mTvContent,mTvButton;

        public mVH_ITEM(View v) {
            super(v);
            mTvHead = (TextView) v.findViewById(R.id.adapter_new_security_deposit_item_head);
            mTvContent = (TextView) v.findViewById(R.id.adapter_new_security_deposit_item_content);
            mTvButton = (TextView) v.findViewById(R.id.adapter_new_security_deposit_item_button);
        }
    }

    public class mVH_ITEM2 extends RecyclerView.ViewHolder {
        TextView mTvHead,mTvContent,mTvButton;
        LinearLayout mTvButtonLinear;

        public mVH_ITEM2(View v) {
            super(v);
            mTvHead = (TextView) v.findViewById(R.id.adapter_new_security_deposit_item_two_head);
            mTvContent = (TextView) v.findViewById(R.id.adapter_new_security_deposit_item_two_content);
            mTvButton = (TextView) v.findViewById(R.id.adapter_new_security_deposit_item_two_button);
            mTvButtonLinear = (LinearLayout) v.findViewById(R.id.adapter_new_security_deposit_item_two_button_linear);
        }
    }

    //数据类型
    public static class ItemData {
        /**
         * Decides which layout and holder are used; it should be TYPE_TITLE, TYPE_ITEM or
         * TYPE_ITEM2.
         */
        private int type;
        private String head;
        private String content;
        /**
         * Serves as both the button label and the click flag; null means the row has no button.
         */
        private String extend;

        /**
         * Leaves extend null, so the row binds with no usable button.
         */
        public ItemData(int type, String head, String content) {
            this.type = type;
            this.head = head;
            this.content = content;
        }
        public ItemData(int type, String head, String content,String extend) {
            this.type = type;
            this.head = head;
            this.content = content;
            this.extend = extend;
        }

        public String getExtend() {
            return extend;
        }

        public int getType() {
            return type;
        }

        public String getHead() {
            return head;
        }

        public String getContent() {
            return content;
        }
    }
}
