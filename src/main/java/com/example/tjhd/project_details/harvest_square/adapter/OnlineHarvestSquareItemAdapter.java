/*
 * Shows one row per quantity item with its name, "actual / plan" text, unit and a match icon, in
 * one of two modes chosen by whether the constructor got an inputMap. With a null map the rows are
 * read-only and the actual quantity cannot be edited. With a map, each row gets an EditText whose
 * text, and any remark entered through HarvestRemarkDialog, is written back both into the row's
 * itemData and into the shared map under the item id. upDataList must be called before the
 * RecyclerView asks for the item count, because items is only set there. Tapping a name hides the
 * keyboard and opens the remark dialog.
 */
package com.example.tjhd.project_details.harvest_square.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.harvest_square.dialog.HarvestRemarkDialog;
import com.example.tjhd.project_details.harvest_square.tools.DecimalDigitsInputFilter;
import com.example.tjhd.project_details.harvest_square.tools.inputMapData;
import com.example.tjhd.project_details.material_control_new.tool.CenteredImageSpan;

import java.util.ArrayList;
import java.util.Map;

public class OnlineHarvestSquareItemAdapter extends RecyclerView.Adapter<OnlineHarvestSquareItemAdapter.ViewHolder> {
    /**
     * Host activity: context for colours and the owner of the remark dialog.
     */
    private Activity act;
    /**
     * Null selects read-only mode; otherwise it is the caller's map, changed in place and keyed by
     * item id.
     */
    private Map<String, inputMapData> inputMap;
    /**
     * Holds the caller's list object itself, so the itemData setters used while editing change the
     * caller's data.
     */
    private ArrayList<itemData> items;

    /**
     * One row's values as strings; binding calls isEmpty, equals and length on actual, plan and
     * remark, so these must be non-null.
     */
    public static class itemData {
        String id;
        String name;
        String actual;
        String plan;
        String unit;
        String remark;

        public itemData(String id, String name, String actual, String plan, String unit, String remark) {
            this.id = id;
            this.name = name;
            this.actual = actual;
            this.plan = plan;
            this.unit = unit;
            this.remark = remark;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getActual() {
            return actual;
        }

        public void setActual(String actual) {
            this.actual = actual;
        }

        public String getPlan() {
            return plan;
        }

        public void setPlan(String plan) {
            this.plan = plan;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * Finds every row view once per inflated row, so rebinding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        TextView mTvActual;
        EditText mEditText;
        TextView mTvUnit;
        View mEditView;
        ImageView mImage;
        LinearLayout mEditLinear;

        public ViewHolder(View view) {
            super(view);
            mTvName = view.findViewById(R.id.adapter_online_harvest_square_item_item_name);
            mTvActual = view.findViewById(R.id.adapter_online_harvest_square_item_item_actual);
            mImage = view.findViewById(R.id.adapter_online_harvest_square_item_item_image);
            mEditText = view.findViewById(R.id.adapter_online_harvest_square_item_item_edit);
            mTvUnit = view.findViewById(R.id.adapter_online_harvest_square_item_item_unit);
            mEditView = view.findViewById(R.id.adapter_online_harvest_square_item_item_edit_view);
            mEditLinear = view.findViewById(R.id.adapter_online_harvest_square_item_item_edit_linear);

        }
    }

    public OnlineHarvestSquareItemAdapter(Activity act,Map<String, inputMapData> inputMap) {
        this.act = act;
        this.inputMap = inputMap;
    }

    /**
     * A null list becomes an empty one, and the whole list is redrawn.
     */
    public void upDataList(ArrayList<itemData> list) {
        this.items = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    @Override
    public OnlineHarvestSquareItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        //加载item布局文件
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_online_harvest_square_item_item, parent, false);
        return new OnlineHarvestSquareItemAdapter.ViewHolder(view);
    }


    /**
     * Configures the name icons and the edit controls for the current mode, then the shared
     * actual/plan text, the match icon and the name click handler.
     */
    @Override
    public void onBindViewHolder(final OnlineHarvestSquareItemAdapter.ViewHolder holder, final int position) {

        // 获取数据源
        OnlineHarvestSquareItemAdapter.itemData itemData = items.get(position);

        String id = itemData.getId();
        String name = itemData.getName();
        String actual = itemData.getActual();
        String plan = itemData.getPlan();
        String unit = itemData.getUnit();
        String remark = itemData.getRemark();

        // Read-only mode hides the edit row; the name gets the yellow marker only when a remark
        // exists.
        if(inputMap == null){
            holder.mEditLinear.setVisibility(View.GONE);
            holder.mEditView.setVisibility(View.GONE);
            if(!remark.isEmpty()){
                setTextWithTailImagesWithPadding(
                        holder.mTvName,
                        name,
                        R.drawable.adapter_online_harvest_square_item_item_yellow
                );
            }else{
                setTextWithTailImagesWithPadding(
                        holder.mTvName,
                        name
                );
            }
        }else{
            // Edit mode always shows the edit icon after the name, and puts the yellow marker
            // before it when a remark exists.
            holder.mEditLinear.setVisibility(View.VISIBLE);
            holder.mEditView.setVisibility(View.VISIBLE);
            if(remark.isEmpty()){
                setTextWithTailImagesWithPadding(
                        holder.mTvName,
                        name,
                        R.drawable.adapter_online_harvest_square_item_item_e
                );
            }else{
                setTextWithTailImagesWithPadding(
                        holder.mTvName,
                        name,
                        R.drawable.adapter_online_harvest_square_item_item_yellow,
                        R.drawable.adapter_online_harvest_square_item_item_e
                );
            }

            holder.mTvUnit.setText(unit);

            // setFilters replaces the whole filter array, so rebinding does not stack extra
            // filters.
            holder.mEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

            // Rows are recycled, so the watcher from the previous bind is kept in the tag and
            // removed here. Without this, typing would also update the old row's id and itemData.
            if (holder.mEditText.getTag() instanceof TextWatcher) {
                holder.mEditText.removeTextChangedListener((TextWatcher) holder.mEditText.getTag());
            }

            // The watcher captures this bind's id and itemData, so text changes go only to the
            // item now shown.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Every text change stores the raw text, possibly partial such as "3.", before
                    // any formatting is applied.
                    updateActualQuantity(id, editable.toString());
                    itemData.setActual(editable.toString());
                }
            };

            // 为当前的 EditText 添加新的 TextWatcher
            holder.mEditText.addTextChangedListener(textWatcher);
            // 把 TextWatcher 存储到 EditText 的 Tag 中
            holder.mEditText.setTag(textWatcher);

            // On focus loss the text is normalised: for example a cleared field becomes "0" and is
            // passed through Util.keepDecimal. The result goes to the view, the model and the map,
            // and the row is rebound so the actual/plan text and the icon match the new value.
            holder.mEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    EditText editText = (EditText) v;
                    String s = editText.getText().toString().trim(); // 获取文本并去除首尾空格
                    if (s.isEmpty()) s = "0"; // 处理空输入情况
                    String formatted = Util.keepDecimal(s); // 规范数字格式
                    // 直接更新 EditText 的显示内容
                    editText.setText(formatted);
                    editText.setSelection(formatted.length());

                    itemData.setActual(formatted);

                    updateActualQuantity(id, formatted);

                    // Uses the current adapter position rather than the captured one, because the
                    // row may have moved; NO_POSITION means it is no longer bound.
                    int absolutePosition = holder.getBindingAdapterPosition();
                    if (absolutePosition != RecyclerView.NO_POSITION) {
                        notifyItemChanged(absolutePosition);
                    }
                }
            });
            // The watcher is already attached, so this setText also writes the item's current
            // actual value into inputMap for every row bound in edit mode.
            holder.mEditText.setText(actual);
            holder.mEditText.setSelection(actual.length());
        }

        // In edit mode the unit is already shown beside the EditText, so it is left out of the
        // actual/plan text.
        String unitVal = inputMap == null ? unit:"";
        setActualPlanText(
                act,
                holder.mTvActual,
                actual,
                plan,
                R.color.c000000,
                R.color.cFF5050,
                unitVal
        );

        // Compares the strings exactly, so actual "5" and plan "5.00" get the "n" icon.
        if (actual.equals(plan)) {
            holder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_y);
        } else {
            holder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_n);
        }

        holder.mTvName.setOnClickListener(v -> {

            // Requests focus for the whole row so the EditText can lose focus, which runs the
            // normalising listener before the dialog opens.
            holder.itemView.requestFocus(); // 将焦点移到整个条目上

            InputMethodManager imm = (InputMethodManager) holder.mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(holder.mEditText.getWindowToken(), 0);
            }

            // A read-only row with no remark has nothing to show; in edit mode the dialog always
            // opens, and its third argument tells it which mode applies.
            if(inputMap == null && remark.isEmpty()) return;

            HarvestRemarkDialog harvestRemarkDialog = new HarvestRemarkDialog(act, remark, inputMap != null);
            harvestRemarkDialog.setCancelable(false);
            harvestRemarkDialog.setCanceledOnTouchOutside(false);
            harvestRemarkDialog.show();
            Util.setDialogWindow(act, harvestRemarkDialog, 0.85);

            // The new remark is stored in the model and the map, and the row is rebound so the
            // marker icons before the name are refreshed.
            harvestRemarkDialog.setOnClickListener((strVal) -> {
                items.get(position).setRemark(strVal);
                updateRemark(id, strVal);

                int absolutePosition = holder.getBindingAdapterPosition();
                if (absolutePosition != RecyclerView.NO_POSITION) {
                    notifyItemChanged(absolutePosition);
                }

            });
        });
    }

    /**
     * Reuses the item's map entry, or creates one, and changes only its actual quantity, keeping
     * any remark already stored. It needs a non-null inputMap, which only edit mode provides.
     */
    public void updateActualQuantity(String id, String actualQuantity) {
        inputMapData data = inputMap.get(id);
        if (data == null) {
            data = new inputMapData();
        }
        data.setActual_quantity(actualQuantity);
        inputMap.put(id, data);
    }

    // 更新 remark
    public void updateRemark(String id, String remark) {
        inputMapData data = inputMap.get(id);
        if (data == null) {
            data = new inputMapData();
        }
        data.setRemark(remark);
        inputMap.put(id, data);
    }

    /**
     * Adds at most two icons after the text, using two appended spaces for each: the first becomes
     * a transparent 5dp spacer and the second a 10sp square icon. For example, with "Pipe" and two
     * icons, index 4 is a spacer, 5 an icon, 6 a spacer and 7 an icon.
     */
    public void setTextWithTailImagesWithPadding(
            TextView textView,
            String content,
            Integer... iconRes) {

        int usedImageCount = Math.min(iconRes.length, 2);
        if (usedImageCount == 0) {
            textView.setText(content);
            return;
        }

        StringBuilder stringBuilder = new StringBuilder(content);
        for (int i = 0; i < usedImageCount; i++) {
            stringBuilder.append("  "); // 2空格用于每张图占位
        }

        SpannableString spannableString = new SpannableString(stringBuilder.toString());
        Context context = textView.getContext();
        // The icon size is in sp so it scales with the font setting; the gap is in dp so it stays
        // a fixed width.
        float iconSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics());
        float spaceWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());

        for (int i = 0; i < usedImageCount; i++) {
            int baseIndex = content.length() + i * 2;

            // 图标前的透明间隔（占1字符）
            Drawable space1 = new ColorDrawable(Color.TRANSPARENT);
            space1.setBounds(0, 0, (int) spaceWidthPx, (int) iconSizePx);
            spannableString.setSpan(new ImageSpan(space1, ImageSpan.ALIGN_BOTTOM), baseIndex, baseIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 图标本身（占1字符）
            Drawable icon = ContextCompat.getDrawable(context, iconRes[i]);
            // If the drawable cannot be loaded, that position stays a plain space.
            if (icon != null) {
                icon.setBounds(0, 0, (int) iconSizePx, (int) iconSizePx);
                CenteredImageSpan centeredSpan = new CenteredImageSpan(icon);
                spannableString.setSpan(centeredSpan, baseIndex + 1, baseIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        textView.setText(spannableString);
    }

    /**
     * When actual equals plan, the whole "actual / plan" text uses the default colour. Otherwise
     * actual takes planColorRes and plan the default colour, with " / " left uncoloured; for
     * example "3 / 5" shows "3" in the highlight colour. A non-empty after value is added in
     * brackets.
     */
    public static void setActualPlanText(
            Context context,
            TextView textView,
            String actual,
            String plan,
            int defaultColorRes,
            int planColorRes,
            String after
    ) {
        int defaultColor = ContextCompat.getColor(context, defaultColorRes);
        int planColor = ContextCompat.getColor(context, planColorRes);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();

        if (actual.equals(plan)) {
            SpannableString fullText = new SpannableString(actual + " / " + plan);
            fullText.setSpan(new ForegroundColorSpan(defaultColor), 0, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.append(fullText);
        } else {
            SpannableString actualText = new SpannableString(actual);
            actualText.setSpan(new ForegroundColorSpan(planColor), 0, actual.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.append(actualText);

            spannableBuilder.append(" / ");

            SpannableString planText = new SpannableString(plan);
            planText.setSpan(new ForegroundColorSpan(defaultColor), 0, plan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.append(planText);
        }

        if (!after.isEmpty()) {
            spannableBuilder.append("(").append(after).append("）");
        }

        textView.setText(spannableBuilder);
    }

    /**
     * Reads items directly, so upDataList must have run first.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }



}
