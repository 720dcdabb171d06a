/*
 * Shows the right-hand columns of a bid list, one row per itemData, with row heights taken from a
 * shared map rather than measured here. Each row shows a price cell and a comparison cell. When
 * type is "查看中标清单" the comparison covers determine price, actual and plan; otherwise it covers
 * actual and plan only. Parts that differ from plan are drawn red through NoBreakSpan, and a match
 * or mismatch image is chosen. Only the "税率" row can be edited, and only when isEdit is true:
 * typing writes into the itemData, and losing focus commits the value, schedules a full refresh
 * and reports the value to the listener. upDataList must run before the first layout pass, because
 * getItemCount reads items directly.
 */
package com.example.tjhd.fragment.bid.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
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
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.fragment.bid.adapter.GenerateBidListAdapter.itemData;
import com.example.tjhd.project_details.harvest_square.tools.DecimalDigitsInputFilter;

import java.util.ArrayList;
import java.util.Map;

public class GenerateBidListItemFyhzAdapter extends RecyclerView.Adapter<GenerateBidListItemFyhzAdapter.ViewHolder> {

    private Activity act;
    private ArrayList<itemData> items;
    /**
     * Heights in pixels keyed by adapter position. This adapter only reads them to size its rows;
     * the name adapters in this package write such a map after measuring their own rows.
     */
    private Map<Integer, Integer> rowHeights;
    private OnItemClickListener mListener;
    /**
     * When true, the "税率" row shows an EditText instead of plain text.
     */
    private boolean isEdit;
    /**
     * The value "查看中标清单" switches both headers and cells to the determine-price layout; any other
     * non-null value shows the bid layout.
     */
    private String type;
    /**
     * Called with the committed edit-field text when the field loses focus, not with a position.
     */
    public interface OnItemClickListener{
        void onItemClick(String position);
    }

    public GenerateBidListItemFyhzAdapter(Activity act, Map<Integer, Integer> rowHeights, boolean isEdit, String type) {
        this.act = act;
        this.rowHeights = rowHeights;
        this.isEdit = isEdit;
        this.type = type;
    }

    /**
     * Keeps the list by reference, so edits made in the rows write straight into the caller's
     * itemData objects; a null argument becomes an empty list.
     */
    public void upDataList(ArrayList<itemData> data) {
        items = data==null?new ArrayList<>():data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }
    @NonNull
    @Override
    public GenerateBidListItemFyhzAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_generate_bid_list_item_item_fyhz, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GenerateBidListItemFyhzAdapter.ViewHolder holder, final int position) {
        // The explicit GONE branch matters because holders are recycled, so a view first bound at
        // position 0 would otherwise keep mLinear visible elsewhere.
        if (position == 0){
            holder.mLinear.setVisibility(View.VISIBLE);
        }else{
            holder.mLinear.setVisibility(View.GONE);
        }
        itemData itemData = items.get(position);
        String actual = itemData.getActual();
        String plan = itemData.getPlan();
        String name = itemData.getName();

        // name must not be null here. Only the "税率" row gets the percent sign and, in edit mode,
        // an input field.
        if(name.equals("税率")){
            if (isEdit){
                holder.mEditLinear.setVisibility(View.VISIBLE);
                holder.mTvPrice.setVisibility(View.GONE);
                // 限制小数点后两位
                holder.mEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

                // A recycled holder still carries the watcher from its previous bind in the tag.
                // Removing it first stops typing here from also writing into that older itemData.
                if (holder.mEditText.getTag() instanceof TextWatcher) {
                    holder.mEditText.removeTextChangedListener((TextWatcher) holder.mEditText.getTag());
                }
                // 创建新的 TextWatcher
                TextWatcher newTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every keystroke writes the raw text into this row's itemData, so the
                        // model holds the value even before focus is lost.
                        itemData.setActual(s.toString());
                    }
                };
                // 添加新的 TextWatcher
                holder.mEditText.addTextChangedListener(newTextWatcher);
                // 保存 TextWatcher 到 EditText 标签中
                holder.mEditText.setTag(newTextWatcher);

                holder.mEditText.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus) {
                        EditText editText = (EditText) v;
                        String value = editText.getText().toString().trim();
                        // An emptied field is committed as "0", so clearing it and tapping
                        // elsewhere stores "0" rather than an empty string.
                        if (value.isEmpty()) {
                            value = "0";
                        }
                        editText.setText(value);
                        editText.setSelection(value.length());
                        itemData.setActual(value);
                        // The refresh is posted instead of run at once, so rows are rebound after
                        // this focus callback returns rather than inside it.
                        new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
                        // setOnItemClickListener must have been called before the field can lose
                        // focus, since mListener is used without a check.
                        mListener.onItemClick( value);
                    }
                });

                // This runs after the new watcher is attached, so it fires afterTextChanged once
                // and writes the same actual value back. The cursor then moves to the end; actual
                // must not be null.
                holder.mEditText.setText(actual);
                holder.mEditText.setSelection(actual.length());
            }else{
                holder.mEditLinear.setVisibility(View.GONE);
                holder.mTvPrice.setVisibility(View.VISIBLE);
                // In this mode the price cell shows the determine price with a percent sign;
                // otherwise it shows actual, so an actual of "9" reads "9%".
                if (type.equals("查看中标清单")){
                    String determine_price = itemData.getDetermine_price();
                    holder.mTvPrice.setText(determine_price+"%");
                }else{
                    holder.mTvPrice.setText(actual+"%");
                }
            }
        }else{
            holder.mEditLinear.setVisibility(View.GONE);
            holder.mTvPrice.setVisibility(View.VISIBLE);
            if (type.equals("查看中标清单")){
                String determine_price = itemData.getDetermine_price();
                holder.mTvPrice.setText(determine_price);
            }else{
                holder.mTvPrice.setText(actual);
            }
        }

        if (type.equals("查看中标清单")){
            holder.mTvActualHead.setText("定标结果（定/投/招）");
            holder.mTvPriceHead.setText("定标报价");
            // The "中标含税价" row has no comparison, so its image is hidden and its text cleared.
            if (name.equals("中标含税价")){
                holder.mImage.setVisibility(View.GONE);
                holder.mTvActual.setText("");
            }else{
                holder.mImage.setVisibility(View.VISIBLE);
                String determine_price = itemData.getDetermine_price();
                setActualPlanText(act,holder.mTvActual,actual,plan,determine_price,R.color.c000000,R.color.cFF5050,name.equals("税率")?"%":"");
                // The _y image needs all three values to be equal as strings, so "9" and "9.00"
                // count as different.
                if (actual.equals(plan)&&determine_price.equals(plan)){
                    holder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_y);
                }else{
                    holder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_n);
                }
            }
        }else{
            holder.mTvActualHead.setText("投标结果（投/招）");
            holder.mTvPriceHead.setText("投标报价");
            setActualPlanText(act,holder.mTvActual,actual,plan,R.color.c000000,R.color.cFF5050,name.equals("税率")?"%":"");
            if (actual.equals(plan)){
                holder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_y);
            }else{
                holder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_n);
            }
        }

        // A row with no stored height keeps the size its layout gives it. A stored height is
        // applied to the whole row and to mLinear2.
        Integer height = rowHeights.get(position);
        if (height != null) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.height = height;
            holder.itemView.setLayoutParams(lp);
            holder.itemView.requestLayout(); // 确保触发重新布局
            ViewGroup.LayoutParams params = holder.mLinear2.getLayoutParams();
            // On the first row the visible mLinear takes space, so mLinear2 is reduced by 35dp in
            // pixels, clamped at zero. For example, height 300 at density 3 gives 300 - 105 = 195.
            if (position == 0){
                int marginInPx = (int) (35 * holder.itemView.getContext().getResources().getDisplayMetrics().density);
                params.height = Math.max(0,height-marginInPx);
            }else{
                params.height = height;
            }
            holder.mLinear2.setLayoutParams(params);
        }
    }

    // 定标结果文本：定/投/招
    private void setActualPlanText(Context context, TextView textView, String actual, String plan, String determine, int color1,int color2,String symbol) {
        // Builds "determine/actual/plan" with symbol after each value. When all three are equal, a
        // single ForegroundColorSpan colours the whole text, so it may wrap inside a value.
        // Otherwise determine and actual are red only where they differ from plan, and plan stays
        // default. For example, determine "8", actual "9", plan "9" with "%" gives "8%/9%/9%" with
        // only "8%" red.
        int defaultColor = ContextCompat.getColor(context, color1);
        int redColor = ContextCompat.getColor(context, color2);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if(actual.equals(plan)&&determine.equals(plan)){
            String actualStr = determine+symbol+"/"+actual+symbol+"/"+plan+symbol;
            SpannableString actualSpan = new SpannableString(actualStr);
            actualSpan.setSpan(new ForegroundColorSpan(defaultColor), 0, actualSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(actualSpan);
        }else{
            // 添加定标结果（与招标价不同时红色）
            String determineRa = determine+symbol;
            int determineRaColor = determine.equals(plan)?defaultColor:redColor;
            ssb.append(determineRa);
            // Each start offset is taken after appending, by subtracting the appended length, so
            // the span covers exactly the piece just added. The slashes get no span and keep the
            // TextView's own colour.
            int determine_startRa = ssb.length() - determineRa.length();
            ssb.setSpan(new NoBreakSpan(determineRaColor), determine_startRa, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 添加分隔符
            ssb.append("/");

            // 添加投标结果（本计划相同变黑色，否则红色）
            String actualStr = actual+symbol;
            int actualStrColor = actual.equals(plan)?defaultColor:redColor;
            ssb.append(actualStr);
            int actual_startRa = ssb.length() - actualStr.length();
            ssb.setSpan(new NoBreakSpan(actualStrColor), actual_startRa, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 添加分隔符
            ssb.append("/");

            // 添加本计划（黑色）
            String planStr = plan+symbol;
            ssb.append(planStr);
            int planStr_start = ssb.length() - planStr.length();
            ssb.setSpan(new NoBreakSpan(defaultColor), planStr_start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ssb);
    }

    // 投标结果文本：投/招
    private void setActualPlanText(Context context, TextView textView, String actual, String plan,int color1,int color2,String symbol) {
        // Builds "actual/plan" with symbol after each value. actual is red only when it differs
        // from plan, and plan uses the default colour. Both pieces use NoBreakSpan, so neither
        // value splits across lines. For example, actual "5" and plan "6" with no symbol gives
        // "5/6" with "5" red.
        int defaultColor = ContextCompat.getColor(context, color1);
        int redColor = ContextCompat.getColor(context, color2);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if(actual.equals(plan)){
            String actualStr = actual+symbol+"/"+plan+symbol;

            ssb.append(actualStr);
            // The combined string appended just above is cleared at once, so only the pieces
            // appended below reach the TextView.
            ssb.clear();

            String actualStrs = actual+symbol;
            ssb.append(actualStrs);
            ssb.setSpan(new NoBreakSpan(defaultColor), 0, actualStrs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append("/");

            String planStr = plan+symbol;
            int planStr_start = ssb.length();
            ssb.append(planStr);
            ssb.setSpan(new NoBreakSpan(defaultColor), planStr_start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            String actualStrs = actual+symbol;
            ssb.append(actualStrs);
            ssb.setSpan(new NoBreakSpan(redColor), 0, actualStrs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append("/");

            String planStr = plan+symbol;
            int planStr_start = ssb.length();
            ssb.append(planStr);
            ssb.setSpan(new NoBreakSpan(defaultColor), planStr_start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ssb);
    }

    // 自定义ReplacementSpan：按指定颜色绘制，且片段内不换行
    private class NoBreakSpan extends ReplacementSpan {
        /**
         * A ReplacementSpan measures and draws its range as one unit, which keeps each wrapped
         * value on a single line. This colour replaces the paint colour when drawing.
         */
        private final int color;

        public NoBreakSpan(int color) {
            this.color = color;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
            // Returns only the text width and leaves fm untouched, so the line height comes from
            // the surrounding text.
            return (int) paint.measureText(text.subSequence(start, end).toString());
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            // The colour is set on the shared Paint and not reset; only the style is saved and
            // restored around the fill draw.
            paint.setColor(color);
            Paint.Style originalStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(text.subSequence(start, end).toString(), x, y, paint);
            paint.setStyle(originalStyle);
        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflation, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mLinear,mLinear2;
        LinearLayout mEditLinear;
        TextView mTvPrice,mTvActual,mTvActualHead,mTvPriceHead;
        ImageView mImage;
        EditText mEditText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mLinear = itemView.findViewById(R.id.adapter_generate_bid_list_item_item_fyhz_linear);
            mLinear2 = itemView.findViewById(R.id.adapter_generate_bid_list_item_item_fyhz_linear2);
            mImage = itemView.findViewById(R.id.adapter_generate_bid_list_item_item_fyhz_image);
            mTvActual = itemView.findViewById(R.id.adapter_generate_bid_list_item_item_fyhz_actual);
            mEditText = itemView.findViewById(R.id.adapter_generate_bid_list_item_item_fyhz_edit);
            mEditLinear = itemView.findViewById(R.id.adapter_generate_bid_list_item_item_fyhz_edit_linear);
            mTvPrice = itemView.findViewById(R.id.adapter_generate_bid_list_item_item_fyhz_price);
            mTvActualHead = itemView.findViewById(R.id.adapter_generate_bid_list_item_item_fyhz_actual_head);
            mTvPriceHead = itemView.findViewById(R.id.adapter_generate_bid_list_item_item_fyhz_price_head);
        }
    }

}
