/*
 * Binds bid line items into rows that show quantity with unit, a total price, a unit price that is
 * either read-only or editable, and a coloured comparison of the prices with a match icon. Call
 * upDataList before the list is shown, because items stays null until then. In edit mode, typing
 * writes the price straight back to the shared item object, and losing focus either reverts the
 * value or reports it to the OnItemClickListener. Row heights come from a map the caller owns,
 * keyed by position; rows with no entry get the heights captured when the view was inflated. The
 * type string switches the headers and chooses between the two-part and three-part comparison
 * text.
 */
package com.example.tjhd.fragment.bid.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.harvest_square.tools.DecimalDigitsInputFilter;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

public class GenerateBidListItemAdapter extends RecyclerView.Adapter<GenerateBidListItemAdapter.ViewHolder> {

    private ArrayList<GenerateBidListAdapter.itemData> items;
    private Activity act;
    /**
     * Held by reference and read on every bind, so heights the caller puts in the map apply the
     * next time that position is bound.
     */
    private Map<Integer, Integer> rowHeights;
    private boolean isEdit;
    /**
     * Compared in onBindViewHolder against one fixed literal; any other value, including an
     * unexpected one, gives the bidding layout.
     */
    private String type;

    public GenerateBidListItemAdapter(Activity act,Map<Integer, Integer> rowHeights, boolean isEdit,String type) {
        this.act = act;
        this.rowHeights = rowHeights;
        this.isEdit = isEdit;
        this.type = type;
    }



    public void upDataList(ArrayList<GenerateBidListAdapter.itemData> getList) {
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of throwing.
        this.items = (ArrayList) ((getList == null) ? (getList = new ArrayList<GenerateBidListAdapter.itemData>()) : getList);
        notifyDataSetChanged();
    }

    /*
     * 点击item 回调位置
     * */
    public interface OnItemClickListener {
        /**
         * Called when an editable price loses focus: lid is the item id, f is the normalised price
         * text, and item_index is the position captured when the row was bound.
         */
        void onItemClick(String lid,String f, String quota_id,int item_index);
    }

    /**
     * Used without a null check when focus is lost, so it must be set before any row is edited in
     * edit mode.
     */
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public GenerateBidListItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_generate_bid_list_item_item, parent, false);
        return new GenerateBidListItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GenerateBidListItemAdapter.ViewHolder holder, int position) {
        // Only the first row shows mLinear, and the height code below subtracts 45dp from that
        // row's inner layout to match.
        if (position == 0) {
            holder.mLinear.setVisibility(View.VISIBLE);
        } else {
            holder.mLinear.setVisibility(View.GONE);
        }
        GenerateBidListAdapter.itemData itemData = this.items.get(position);

        String aId = itemData.getId();
        String TotalQuantity = itemData.getQuantity();
        String aUnit = itemData.getUnit();
        String SumPrice = itemData.getSum_price();

        String UnitPrice = itemData.getActual();
        String LibPrice = itemData.getPlan();
        String has_res =itemData.getHas_res();
        String quota_id=itemData.getQuota_id();
        //这里判断是否是编辑状态
        //  1.禁止输入，白色圆角背景 2.可以输入，灰色圆角背景并插入监听

        //标题名赋值
        holder.mTvTitle_gcl.setText(TotalQuantity + aUnit);
        holder.mTvTitle_hj.setText(SumPrice);

        //投标单价是否可输入
        if (!isEdit){
            holder.mEditText.setBackgroundResource(R.drawable.a_white_round);
            holder.mEditText.setEnabled(false);
            if (type.equals("查看中标清单")){
                String DetermineHeadPrice = itemData.getDetermine_price();
                holder.mEditText.setText(DetermineHeadPrice);
            }else{
                holder.mEditText.setText(UnitPrice);
            }
        } else {
            holder.mEditText.setBackgroundResource(R.drawable.a_grey_round6);
            holder.mEditText.setEnabled(true);
            // setFilters replaces any earlier filters, so binding the same row again does not
            // stack filters.
            holder.mEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            // 先移除可能存在的旧监听器
            if (holder.mEditText.getTag() instanceof TextWatcher) {
                holder.mEditText.removeTextChangedListener((TextWatcher) holder.mEditText.getTag());
            }
            // 创建新监听器
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Writing into the shared item keeps typed text through recycling; when
                    // has_res is "false" the edit is not stored.
                    if (!has_res.equals("false")) itemData.setActual(s.toString()); // 实时保存输入内容
                }
            };
            // 添加监听器并保存引用
            holder.mEditText.addTextChangedListener(textWatcher);
            // The tag is how the next bind finds this watcher again and removes it.
            holder.mEditText.setTag(textWatcher); // 将监听器与 EditText 关联
            // 设置焦点监听器
            holder.mEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) { // 失去焦点时处理输入值
                    EditText editText = (EditText) v;
                    if (has_res.equals("false")){
                        ToastUtils.show("不能修改");
                        // setText triggers the watcher, but the watcher skips storing when has_res
                        // is "false", so the original price is written back explicitly below.
                        editText.setText(UnitPrice);
                        editText.setSelection(UnitPrice.length());
                        itemData.setActual(UnitPrice);
                    }else{
                        String s = editText.getText().toString().trim();
                        // Whitespace-only input trims to empty and is sent as "0"; for example "
                        // " becomes "0" before keepDecimal.
                        String fs = s.isEmpty() ? "0" : s;
                        fs = Util.keepDecimal(fs);
                        // position is the value captured at bind time, not looked up again when
                        // focus is lost.
                        mListener.onItemClick(aId,fs,quota_id,position);
                    }
                }
            });
            // 初始化显示
            holder.mEditText.setText(UnitPrice);
            // Puts the cursor after the existing price so typing appends to it.
            holder.mEditText.setSelection(UnitPrice.length());
        }
        if (type.equals("查看中标清单")){
            holder.mTvActualHead.setText("定标结果（定/投/招）");
            holder.mTvEditHead.setText("定标单价");
            holder.mTvTitle_hjHead.setText("定标合价");
            String DetermineHeadPrice = itemData.getDetermine_price();
            setActualPlanText(act, holder.mTvActual, UnitPrice, LibPrice, DetermineHeadPrice, R.color.c000000, R.color.cFF5050, "");
            // The match icon needs both the actual and the determined price to equal the plan
            // price; a single difference shows the other icon.
            if (UnitPrice.equals(LibPrice) && DetermineHeadPrice.equals(LibPrice)) {
                holder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_y);
            } else {
                holder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_n);
            }
        } else {
            holder.mTvActualHead.setText("投标结果（投/招）");
            holder.mTvEditHead.setText("投标单价");
            holder.mTvTitle_hjHead.setText("投标合价");
            setActualPlanText(act, holder.mTvActual, UnitPrice, LibPrice,  R.color.c000000, R.color.cFF5050, "");
            // In bidding mode only the actual price is compared with the plan price.
            if (UnitPrice.equals(LibPrice)) {
                holder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_y);
            } else {
                holder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_n);
            }
        }

        // Heights in the map are pixels for the whole row; the inner layout gets the same height,
        // except on row 0, where the header takes part of it.
        Integer previousHeight = rowHeights.get(position);//动态改变item高度
        if (previousHeight != null) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = previousHeight;
            holder.itemView.setLayoutParams(params);
            holder.itemView.requestLayout();
            ViewGroup.LayoutParams childParams = holder.mLinear2.getLayoutParams(); // 直接获取子项当前布局参数
            if (position == 0){
                // Converts 45dp to pixels; for example, at density 2.0 this gives 90, so a stored
                // 300px row leaves 210px for mLinear2.
                int desiredHeightPx = (int) (45 * holder.itemView.getContext().getResources().getDisplayMetrics().density);
                // If the stored height is below 45dp the result would be negative, so it is
                // clamped to 0.
                int newHeight = Math.max(0, previousHeight - desiredHeightPx); // 防负值
                childParams.height = newHeight;
            }else{
                childParams.height = previousHeight;
            }
            holder.mLinear2.setLayoutParams(childParams);
        } else {
            // Restores the heights captured at inflation so a recycled holder does not keep a
            // height set for another position.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = holder.mDefaultHeight;
            holder.itemView.setLayoutParams(params);
            ViewGroup.LayoutParams childParams = holder.mLinear2.getLayoutParams();
            childParams.height = holder.mDefaultHeight2;
            holder.mLinear2.setLayoutParams(childParams);
        }
    }

    /**
     * Builds "determined/actual/plan" text with the plan shown in the base colour and each other
     * value highlighted when it differs from the plan.
     */
    private void setActualPlanText(Context context, TextView textView, String actual, String plan, String determinePrice, int baseColorRes, int highlightColorRes, String suffix) {
        int baseColor = ContextCompat.getColor(context, baseColorRes);
        int highlightColor = ContextCompat.getColor(context, highlightColorRes);

        // 创建 SpannableStringBuilder
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // 创建自定义的 ReplacementSpan
        class NoBreakSpan extends ReplacementSpan {
            private final int textColor;

            public NoBreakSpan(int textColor) {
                this.textColor = textColor;
            }

            @Override
            public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                // 返回文本的宽度
                return (int) paint.measureText(text.subSequence(start, end).toString());
            }

            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                paint.setColor(textColor);
                final Paint.Style oldStyle = paint.getStyle();
                // FILL style is set only for this text and then restored, so text drawn later with
                // the shared paint keeps its style.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(text.subSequence(start, end).toString(), x, y, paint);
                paint.setStyle(oldStyle);
            }
        }

        // When all three values match, every part uses the base colour.
        if (actual.equals(plan) && determinePrice.equals(plan)) {
            // 添加所有文本
            spannableStringBuilder.append(determinePrice + suffix + "/" + actual + suffix + "/" + plan + suffix);

            // 设置每个值的颜色（使用自定义的 ReplacementSpan）
            int start = 0;
            // Offsets step over each "/" by adding 1; for example with "12.5" for all three and an
            // empty suffix, the spans cover 0–4, 5–9 and 10–14.
            int end = determinePrice.length() + suffix.length();
            spannableStringBuilder.setSpan(new NoBreakSpan(baseColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = end + 1; // 跳过"/"
            end = start + actual.length() + suffix.length();
            spannableStringBuilder.setSpan(new NoBreakSpan(baseColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = end + 1; // 跳过"/"
            end = start + plan.length() + suffix.length();
            spannableStringBuilder.setSpan(new NoBreakSpan(baseColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {// 分别追加并着色，与 plan 不同的值高亮
            // 设置定标单价部分
            int startIndex = spannableStringBuilder.length();
            spannableStringBuilder.append(determinePrice);
            if (!suffix.isEmpty()) {
                spannableStringBuilder.append(suffix);
            }
            // Each span starts at the length recorded before its append, so its offsets stay
            // correct whatever the lengths of the values or the suffix.
            spannableStringBuilder.setSpan(new NoBreakSpan(determinePrice.equals(plan) ? baseColor : highlightColor), startIndex, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置斜杠和实际单价部分
            spannableStringBuilder.append("/");
            int startIndexSlash = spannableStringBuilder.length();
            spannableStringBuilder.append(actual);
            if (!suffix.isEmpty()) {
                spannableStringBuilder.append(suffix);
            }
            spannableStringBuilder.setSpan(new NoBreakSpan(actual.equals(plan) ? baseColor : highlightColor), startIndexSlash, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置斜杠和计划单价部分
            spannableStringBuilder.append("/");
            int startIndexPlanSlash = spannableStringBuilder.length();
            spannableStringBuilder.append(plan);
            if (!suffix.isEmpty()) {
                spannableStringBuilder.append(suffix);
            }
            // The plan value is the reference for the others, so it always gets the base colour.
            spannableStringBuilder.setSpan(new NoBreakSpan(baseColor), startIndexPlanSlash, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // 设置到 TextView
        textView.setText(spannableStringBuilder);
    }

    /**
     * Builds "actual/plan" text, with the actual value in the second colour when it differs from
     * the plan; for example "10" against "12" gives a red "10", a "/" and a black "12".
     */
    private void setActualPlanText(Context context, TextView mTvActual, String actual, String plan, int colorResId1, int colorResId2, String unit) {
        // 获取颜色资源
        int colorBlack = ContextCompat.getColor(context, colorResId1);
        int colorRed = ContextCompat.getColor(context, colorResId2);

        // 创建一个 SpannableStringBuilder 用于添加多个文本和样式
        SpannableStringBuilder spannableString = new SpannableStringBuilder();

        // 自定义的 ReplacementSpan
        class NoBreakSpan extends ReplacementSpan {
            private final int textColor;

            public NoBreakSpan(int textColor) {
                this.textColor = textColor;
            }

            @Override
            public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                return (int) paint.measureText(text.subSequence(start, end).toString());
            }

            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                paint.setColor(textColor);
                final Paint.Style oldStyle = paint.getStyle();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(text.subSequence(start, end).toString(), x, y, paint);
                paint.setStyle(oldStyle);
            }
        }

        // 根据 actual 和 plan 的值设置样式
        if (actual.equals(plan)) {
            spannableString.append(actual + "/" + plan);
            // When the values match, one colour span covers the whole string, including the slash.
            spannableString.setSpan(new ForegroundColorSpan(colorBlack), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            int startIndex = spannableString.length();
            spannableString.append(actual);
            spannableString.setSpan(new NoBreakSpan(colorRed), startIndex, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.append("/");

            int startIndexPlan = spannableString.length();
            spannableString.append(plan);
            spannableString.setSpan(new NoBreakSpan(colorBlack), startIndexPlan, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 根据 unit 的值添加额外的文字
        if (!unit.isEmpty()) {
            int startIndexUnit = spannableString.length();
            spannableString.append("(").append(unit).append(")");
            spannableString.setSpan(new NoBreakSpan(colorBlack), startIndexUnit, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 设置 TextView 的内容
        mTvActual.setText(spannableString);
    }


    @Override
    public int getItemCount() {
        // Throws if upDataList has never been called, because items is still null.
        return this.items.size();
    }

    /**
     * Holds the row views plus the heights from the inflated layout, which onBindViewHolder falls
     * back to.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinear;
        LinearLayout mLinear2;
        ImageView mImage;
        TextView mTvActual;
        EditText mEditText;
        TextView mTvTitle_gcl;
        TextView mTvTitle_hj;
        TextView mTvActualHead;
        TextView mTvEditHead;
        TextView mTvTitle_hjHead;
        int mDefaultHeight;
        int mDefaultHeight2;

        public ViewHolder(View mView) {
            super(mView);
            mLinear = mView.findViewById(R.id.adapter_generate_bid_list_item_item_linear);
            mLinear2 = mView.findViewById(R.id.adapter_generate_bid_list_item_item_linear2);
            mImage = mView.findViewById(R.id.adapter_generate_bid_list_item_item_image);
            mTvActual = mView.findViewById(R.id.adapter_generate_bid_list_item_item_actual);
            mEditText = mView.findViewById(R.id.adapter_generate_bid_list_item_item_edit);
            mTvTitle_gcl = mView.findViewById(R.id.adapter_generate_bid_list_item_item_gcl);
            mTvTitle_hj = mView.findViewById(R.id.adapter_generate_bid_list_item_item_hj);
            mTvActualHead = mView.findViewById(R.id.adapter_generate_bid_list_item_item_actual_head);
            mTvEditHead = mView.findViewById(R.id.adapter_generate_bid_list_item_item_edit_head);
            mTvTitle_hjHead = mView.findViewById(R.id.adapter_generate_bid_list_item_item_hj_head);
            // Read here, before any bind changes the layout params; later binds overwrite these
            // params, so reading them afterwards would not give the inflated values.
            mDefaultHeight = mView.getLayoutParams().height;
            mDefaultHeight2 = mLinear2.getLayoutParams().height;
        }
    }

}
