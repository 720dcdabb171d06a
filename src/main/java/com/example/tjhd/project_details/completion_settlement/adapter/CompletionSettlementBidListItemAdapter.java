/*
 * Binds the right-hand columns of a settlement bid table, one row per item: the quantity
 * difference with its unit, the quota price, the sum price, an "actual / plan" text with colours,
 * and a status icon that shows whether actual equals plan. A non-null inputMap switches rows into
 * edit mode. In edit mode each keystroke copies the raw text into the row item and into inputMap
 * under the row id. Losing focus formats the value, recomputes the difference and the sum, rebinds
 * the row and calls the listener. Row heights are only read here, from the rowHeights map that
 * CompletionSettlementBidListNameAdapter fills. items stays null until upDataList runs, so call it
 * before the list is laid out.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import com.example.tjhd.project_details.completion_settlement.data.SettlementUtil;
import com.example.tjhd.project_details.harvest_square.tools.DecimalDigitsInputFilter;
import com.example.tjhd.project_details.harvest_square.tools.inputMapData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

public class CompletionSettlementBidListItemAdapter extends RecyclerView.Adapter<CompletionSettlementBidListItemAdapter.ViewHolder> {
    private Activity act;
    /**
     * The caller's list is stored as-is, and edits are written through setters onto these same
     * item objects, so the caller sees every change.
     */
    private ArrayList<CompletionSettlementBidListAdapter.itemData> items;
    /**
     * Null means read-only rows. Otherwise each entry is keyed by row id and holds the typed
     * actual quantity. The caller's map instance is written directly.
     */
    private Map<String, inputMapData> inputMap;
    /**
     * Maps a position to a pixel row height. Positions without an entry keep whatever height the
     * item view already has.
     */
    private Map<Integer, Integer> rowHeights;
    /**
     * Invoked without a null check after every focus-loss commit, so it must be set whenever
     * inputMap is non-null.
     */
    private OnItemClickListener mListener;



    public CompletionSettlementBidListItemAdapter(Activity activity,
                                                  Map<String, inputMapData> inputMap,
                                                  Map<Integer, Integer> rowHeights) {
        this.act = activity;
        this.inputMap = inputMap;
        this.rowHeights = rowHeights;
    }

    /**
     * A null list becomes an empty one so getItemCount returns 0. notifyDataSetChanged then
     * rebinds every visible row.
     */
    public void upDataList(ArrayList<CompletionSettlementBidListAdapter.itemData> list) {
        if (list == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = list;
        }
        notifyDataSetChanged();
    }

    // 定义点击事件接口
    public interface OnItemClickListener {
        void onItemClick();
    }

    // 设置点击事件监听器
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_completion_settlement_bid_list_item_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // 设置标题行的可见性
        int type = position == 0 ? View.VISIBLE : View.GONE;
        // Only the first row shows the header strip, so column titles appear once at the top of
        // the table.
        holder.mLinear.setVisibility(type);

        // 获取当前项数据
        CompletionSettlementBidListAdapter.itemData data = items.get(position);
        // These values are snapshots taken at bind time. plan and quota_price are read by the
        // focus listener below even after the row item changes.
        final String id = data.getId();
        final String actual = data.getActual();
        final String plan = data.getPlan();
        final String unit = data.getUnit();
        final String quantity_diff = data.getQuantity_diff();
        final String quota_price = data.getQuota_price();
        final String sum_price = data.getSum_price();

        // Concatenated with no separator, for example "3" and "m" give "3m".
        holder.mTvTitle_lc.setText(quantity_diff + unit);
        holder.mTvTitle_dj.setText(quota_price);
        holder.mTvTitle_lchj.setText(sum_price);

        // 设置输入控件的可见性和初始值
        if (inputMap == null) {
            // 不可编辑状态，隐藏编辑相关控件

            holder.mEditTitle.setVisibility(View.GONE);
            holder.mEditTitleView.setVisibility(View.GONE);
            holder.mEditLinear.setVisibility(View.GONE);
            holder.mEditView.setVisibility(View.GONE);
        } else {
            // 可编辑状态，显示并初始化编辑相关控件
            holder.mEditTitle.setVisibility(View.VISIBLE);
            holder.mEditTitleView.setVisibility(View.VISIBLE);
            holder.mEditLinear.setVisibility(View.VISIBLE);
            holder.mEditView.setVisibility(View.VISIBLE);

            // 设置单位和输入过滤器
            holder.mTvUnit.setText(unit);
            // The filter array is replaced on every bind rather than appended to.
            holder.mEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

            // 移除之前的文本监听器，避免重复添加
            if (holder.mEditText.getTag() instanceof TextWatcher) {
                // Holders are recycled, and the tag keeps the watcher from the last bind. Without
                // removing it, watchers would pile up and keep writing into items bound earlier.
                holder.mEditText.removeTextChangedListener((TextWatcher) holder.mEditText.getTag());
            }

            // 创建新的文本监听器
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // 不做处理
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 不做处理
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 编辑完成后更新数据
                    data.setActual(s.toString());
                    // Each keystroke stores only the raw text. The difference and the sum are
                    // recomputed only on focus loss.
                    updateActualQuantity(id, s.toString());
                }
            };

            // 添加文本监听器并设置标签
            holder.mEditText.addTextChangedListener(textWatcher);
            holder.mEditText.setTag(textWatcher);

            // 编辑框焦点变化监听器
            holder.mEditText.setOnFocusChangeListener((v, hasFocus) -> {
                // Losing focus commits the value.
                if (!hasFocus) {
                    EditText editText = (EditText) v;
                    String input = editText.getText().toString().trim();
                    if (input.isEmpty()) {
                        // An empty field is committed as "0".
                        input = "0";
                    }

                    // 格式化并显示
                    String formatted = Util.keepDecimal(input);
                    // setText fires the still-attached watcher, which also stores the formatted
                    // text. The explicit writes below repeat that.
                    editText.setText(formatted);
                    editText.setSelection(formatted.length());
                    data.setActual(formatted);
                    updateActualQuantity(id, formatted);

                    // 计算差值并更新总价
                    BigDecimal diff = SettlementUtil.subtractStrings(formatted, plan);
                    // The new difference is actual minus the bind-time plan, computed by
                    // SettlementUtil, and is stored as a string on the item.
                    data.setQuantity_diff(diff.toString());

                    // The sum price is that difference multiplied by the bind-time quota price.
                    BigDecimal total = SettlementUtil.multiplyStrings(diff.toString(), quota_price);
                    data.setSum_price(total.toString());

                    // 通知差值和总价变化
                    int currentPosition = holder.getBindingAdapterPosition();
                    // The holder may have been unbound by now. Rebinding refreshes the difference,
                    // sum, actual/plan text and icon from the updated item.
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        notifyItemChanged(currentPosition);
                    }

                    // 通知点击事件
                    mListener.onItemClick();
                }
            });

            // 设置初始值到EditText
            holder.mEditText.setText(actual);
            // The watcher is already attached, so this setText runs afterTextChanged and writes
            // actual into inputMap. Every row bound in edit mode therefore gets an entry even if
            // nothing was typed.
            holder.mEditText.setSelection(actual.length());
        }

        // 设置实测/计划文本
        setActualPlanText(act, holder.mTvActual, actual, plan, R.color.c000000, R.color.cFF5050, (inputMap == null ? unit : ""));

        // 设置状态图标
        if (actual.equals(plan)) {
            // Uses plain string equality, so "10" and "10.00" count as different.
            holder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_y);
        } else {
            holder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_n);
        }

        // 直接使用同步计算好的高度设置整行高度
        Integer targetHeight = rowHeights.get(position);
        // With no measured height yet, the layout params are left unchanged.
        if (targetHeight != null) {

            // 设置整行高度
            ViewGroup.LayoutParams itemLp = holder.itemView.getLayoutParams();
            itemLp.height = targetHeight;
            holder.itemView.setLayoutParams(itemLp);
            // The new height is assigned back through setLayoutParams, then a layout pass is
            // requested.
            holder.itemView.requestLayout();

            // 设置 LinearLayout 的高度
            ViewGroup.LayoutParams linear2Lp = holder.mLinear2.getLayoutParams();
            // mLinear2 must fit inside the row. Only the first row loses room to the header.
            if (position == 0) {
                // 第一行头部，需要减去固定高度
                int dp45InPx = (int) (45 * holder.itemView.getContext().getResources().getDisplayMetrics().density);
                // For example, density 3 gives a 135px header, so a 400px row leaves 265px.
                // Math.max keeps the result from going negative when the row is shorter than the
                // header.
                linear2Lp.height = Math.max(0, targetHeight - dp45InPx);
            } else {
                // 其他行，直接设置为计算出的高度
                linear2Lp.height = targetHeight;
            }
            holder.mLinear2.setLayoutParams(linear2Lp);
        }
    }

    /**
     * Read, modify, write: an existing entry keeps its other fields, such as the remark, and a
     * missing one is created. It needs a non-null inputMap, which is why it is only reached from
     * the edit-mode branch.
     */
    public void updateActualQuantity(String id, String value) {
        // 获取或创建 inputMapData
        inputMapData input = inputMap.get(id);
        if (input == null) {
            input = new inputMapData();
        }

        // 设置实际数量
        input.setActual_quantity(value);

        // 将更新后的数据放回 Map
        inputMap.put(id, input);
    }

    /**
     * When the strings are equal, one planColor span covers the whole "actual / plan" text.
     * Otherwise actual gets actualColor, " / " stays uncoloured, and plan gets planColor. For
     * example, "8" and "10" show "8 / 10" with only the 8 in actualColor. Callers pass black as
     * planColor and red as actualColor.
     */
    public static void setActualPlanText(Context context, TextView textView, String actual, String plan, int planColor, int actualColor, String unit) {
        int planColorValue = ContextCompat.getColor(context, planColor);
        int actualColorValue = ContextCompat.getColor(context, actualColor);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // 检查 actual 和 plan 是否相等
        if (actual.equals(plan)) {
            // 如果相等，所有文字都使用计划颜色
            SpannableString allText = new SpannableString(actual + " / " + plan);
            allText.setSpan(new ForegroundColorSpan(planColorValue), 0, allText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(allText);
        } else {
            // 如果不相等，实测部分使用新字体颜色
            SpannableString actualSpan = new SpannableString(actual);
            actualSpan.setSpan(new ForegroundColorSpan(actualColorValue), 0, actual.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(actualSpan);

            builder.append(" / ");

            // 计划部分使用默认颜色
            SpannableString planSpan = new SpannableString(plan);
            planSpan.setSpan(new ForegroundColorSpan(planColorValue), 0, plan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(planSpan);
        }
        // 拼接单位到后面
        if (!unit.isEmpty()) {
            // The unit is passed only in read-only mode, because edit mode shows it beside the
            // input field in mTvUnit.
            builder.append("(").append(unit).append("）");
        }
        textView.setText(builder);
    }

    @Override
    public int getItemCount() {
        // This throws if upDataList has never been called, because items is still null.
        return items.size();
    }

    /**
     * Caches the view lookups for one row. mLinear is the header strip and mLinear2 is the body,
     * which gets its height from rowHeights.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinear, mLinear2;
        ImageView mImage;
        TextView mTvActual;
        EditText mEditText;
        TextView mEditTitle;
        View mEditTitleView;
        LinearLayout mEditLinear;
        View mEditView;
        TextView mTvUnit;

        TextView mTvTitle_lc, mTvTitle_dj, mTvTitle_lchj;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mLinear = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_item_linear);
            mLinear2 = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_item_linear2);
            mImage = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_item_image);
            mTvActual = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_item_actual);

            mEditText = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_item_edit);
            mEditTitle = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_item_edit_linear_title);
            mEditTitleView = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_item_edit_linear_title_view);
            mEditLinear = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_item_edit_linear);
            mEditView = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_item_edit_linear_view);
            mTvUnit = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_item_unit);

            mTvTitle_lc = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_item_lc);
            mTvTitle_dj = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_item_dj);
            mTvTitle_lchj = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_item_item_lchj);

        }
    }
}
