/*
 * Edits a list of named reward amounts, with one EditText per row. A TextWatcher cleans each edit:
 * it strips a leading minus, puts a 0 before a leading dot and cuts the text to two decimal
 * places. It then stores the text in the row's Data and calls the listener with no arguments. On
 * focus loss the text is normalised with Util.keepDecimal and stored again. The watcher currently
 * attached is kept in the EditText's tag, so a recycled holder drops the previous row's watcher
 * before it is rebound.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;

import java.util.ArrayList;

public class rewardListSubcontractAdapter extends RecyclerView.Adapter<rewardListSubcontractAdapter.ViewHolder> {
    private ArrayList<Data> items;
    private OnItemClickListener mListener;

    //刷新
    @SuppressLint("NotifyDataSetChanged")
    public void upDataList(ArrayList<Data> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // The list is kept by reference, so setAmount calls update the caller's Data objects. The
        // no-argument listener therefore has to read amounts from that same list.
        items = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_reward_list_subcontract_item, parent, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Data data = items.get(position);
        // A full-width colon is appended to the label.
        holder.mTvName.setText(data.getName() + "：");

        // 先移除之前的TextWatcher（如果有）
        if (holder.mEditText.getTag() != null && holder.mEditText.getTag() instanceof TextWatcher) {
            // The old watcher must be removed before the text is set. Otherwise setting this row's
            // value would fire the previous row's watcher and overwrite that row's amount.
            holder.mEditText.removeTextChangedListener((TextWatcher) holder.mEditText.getTag());
        }

        // 设置初始值
        holder.mEditText.setText(data.getAmount());

        // 创建TextWatcher
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String regexZero = s.toString();
                // Editing s inside afterTextChanged calls the watcher again. Returning here lets
                // that nested call store the corrected text: "-5" becomes "5", which is then
                // stored. A ".5" likewise becomes "0.5".
                if (regexZero.startsWith("-")) {
                    s.delete(0, 1);
                    return;
                } else if (regexZero.startsWith(".")) {
                    s.insert(0, "0");
                    return;
                }

                // 保留两位小数
                int index = regexZero.indexOf(".");
                int len = regexZero.length();
                if (index >= 0) {
                    // Example "12.345": index 2, len 6, 6-2-1 = 3 > 2, so characters 5 to 6 are
                    // deleted, leaving "12.34". That delete also re-enters the watcher before this
                    // call stores the same text.
                    if (len - index - 1 > 2) {
                        s.delete(index + 3, len);
                    }
                }

                // 使用data对象更新数据
                data.setAmount(s.toString());
                // Fires on every accepted change, including the programmatic setText on focus
                // loss. It does not fire for the initial value, because the watcher is attached
                // only after that text is set.
                mListener.onItemClick();
            }
        };

        // 设置焦点改变监听器
        holder.mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            // setOnFocusChangeListener keeps a single listener, so replacing it on each bind needs
            // no tag tracking like the watcher does.
            if (!hasFocus) {
                EditText editText = (EditText) v;
                String regexZero = editText.getText().toString().trim();
                // An emptied field is left alone here. The empty string the watcher already stored
                // stays as the amount.
                if (!regexZero.isEmpty()) {
                    // setText below still triggers the attached watcher, which stores the value
                    // and calls the listener. data.setAmount then stores it once more.
                    regexZero = Util.keepDecimal(regexZero);
                    // 更新UI和数据对象
                    editText.setText(regexZero);
                    // Puts the cursor at the end of the rewritten text.
                    editText.setSelection(regexZero.length());
                    data.setAmount(regexZero);
                }
            }
        });

        // 添加TextWatcher并保存引用
        holder.mEditText.addTextChangedListener(textWatcher);
        // The tag records this watcher so that the next bind of this holder can remove it.
        holder.mEditText.setTag(textWatcher);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        EditText mEditText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvName = itemView.findViewById(R.id.adapter_reward_list_subcontract_item_name);
            mEditText = itemView.findViewById(R.id.adapter_reward_list_subcontract_item_edit);
            // Numeric keyboard with decimals but without TYPE_NUMBER_FLAG_SIGNED.
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }
    //点击回调
    public interface OnItemClickListener {
        /**
         * No position or value is passed; the receiver must read the current amounts itself.
         */
        void onItemClick();
    }
    //设置点击回调
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }

    //数据类
    public static class Data {
        String name;
        String amount;

        public Data(String name, String amount) {
            this.name = name;
            this.amount = amount;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }
}
