/*
 * Shows the name column of a bid list. Each row shows the item name followed by a small trailing
 * icon, and tapping the name opens a GenerateRemarkDialog with that item's remark. After binding,
 * each row measures its laid-out height and stores it by position in a map shared with a second
 * RecyclerView. When that height is new or has changed, it asks the other list's adapter to rebind
 * the same position, so both columns can show equal row heights. upDataList must run before the
 * list is laid out.
 */
package com.example.tjhd.fragment.bid.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.fragment.bid.adapter.GenerateBidListAdapter.itemData;
import com.example.tjhd.fragment.bid.dialog.GenerateRemarkDialog;
import com.example.tjhd.project_details.material_control_new.tool.CenteredImageSpan;

import java.util.ArrayList;
import java.util.Map;

public class GenerateBidListNameAdapter extends RecyclerView.Adapter<GenerateBidListNameAdapter.ViewHolder> {

    private Activity act;
    private ArrayList<itemData> items;
    private RecyclerView otherRecyclerView; // 另一个 RecyclerView
    /**
     * Row heights keyed by position, written here after layout and read by whichever adapter the
     * other RecyclerView holds.
     */
    private Map<Integer, Integer> rowHeights;
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onItemClick(String position);
    }

    public GenerateBidListNameAdapter(Activity act, Map<Integer, Integer> sharedHeights, RecyclerView otherRecyclerView) {
        this.act = act;
        this.rowHeights = sharedHeights;
        this.otherRecyclerView = otherRecyclerView;
    }

    public void upDataList(ArrayList<itemData> data) {
        items = data==null?new ArrayList<>():data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }
    @NonNull
    @Override
    public GenerateBidListNameAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_generate_bid_list_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GenerateBidListNameAdapter.ViewHolder holder, final int position) {
        // Recycled holders need the explicit GONE, or a view first bound at position 0 would keep
        // mLinear visible.
        if (position == 0){
            holder.mLinear.setVisibility(View.VISIBLE);
        }else{
            holder.mLinear.setVisibility(View.GONE);
        }
        itemData itemData = items.get(position);
        String id = itemData.getId();
        String name = itemData.getName();
        String remark = itemData.getRemark();

        setTextWithTailImagesWithPadding(holder.mTvName, name, R.drawable.adapter_check_in_records_two_g);
        // The listener captures this bind's remark, so rebinding a recycled holder swaps in the
        // new item's remark.
        holder.mTvName.setOnClickListener(v -> {
            GenerateRemarkDialog dialog = new GenerateRemarkDialog(act,remark);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Util.setDialogWindow(act,dialog,0.85);
        });

        // Posting defers the measurement until after layout, when getHeight returns the laid-out
        // size instead of a stale or zero value. storedHeight is checked for null before the
        // comparison unboxes it. Only a new or changed height notifies the other adapter, so
        // rebinding an unchanged row causes no extra refresh there.
        holder.itemView.post(() -> {
            int currentHeight = holder.itemView.getHeight();
            Integer storedHeight = rowHeights.get(position);

            if (storedHeight == null || storedHeight != currentHeight) {
                rowHeights.put(position, currentHeight);
                // 通知另一个 RecyclerView 刷新对应项
                RecyclerView.Adapter otherAdapter = otherRecyclerView.getAdapter();
                if (otherAdapter != null) {
                    otherAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Appends two spaces per icon, capped at two icons, then covers them with spans: the first
     * space becomes a transparent gap 5dp wide, and the second becomes the icon drawn 10sp square.
     * For example, "Pipe" with one icon becomes "Pipe" plus two spaces, with the gap at 4–5 and
     * the icon at 5–6. With no icons the text is set plain.
     */
    public void setTextWithTailImagesWithPadding(TextView textView, String mainText, Integer... iconResIds) {
        final int MAX_ICONS = 2;
        final int iconSize = Math.min(iconResIds.length, MAX_ICONS);

        if (iconSize == 0) {
            textView.setText(mainText);
            return;
        }

        // 每个图标使用两个空格作为占位符
        StringBuilder placeholders = new StringBuilder(mainText);
        for (int i = 0; i < iconSize; i++) {
            placeholders.append("  "); // 两个连续空格
        }
        String finalText = placeholders.toString();
        SpannableString spannableString = new SpannableString(finalText);

        Context context = textView.getContext();

        // 文字与图标之间的间距
        final float imageWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5,  // 5dp间距
                context.getResources().getDisplayMetrics()
        );

        // 图标高度10sp
        final float imageHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                10,
                context.getResources().getDisplayMetrics()
        );

        for (int i = 0; i < iconSize; i++) {
            // Each icon owns two characters after the main text, so icon i starts at
            // mainText.length() + 2 * i.
            int currentPos = mainText.length() + i * 2;

            // 第一个空格设为透明的间距
            Drawable spaceDrawable1 = new ColorDrawable(0);
            spaceDrawable1.setBounds(0, 0, (int)imageWidth, (int)imageHeight);
            ImageSpan space1 = new ImageSpan(spaceDrawable1, ImageSpan.ALIGN_BOTTOM);
            spannableString.setSpan(
                    space1,
                    currentPos,
                    currentPos + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // 第二个空格设为实际图标
            Drawable icon = ContextCompat.getDrawable(context, iconResIds[i]);
            // If the drawable cannot be loaded, the second space stays a plain space, so the text
            // length and later offsets do not change.
            if (icon != null) {
                icon.setBounds(0, 0, (int)imageHeight, (int)imageHeight);
                CenteredImageSpan iconSpan = new CenteredImageSpan(icon);
                spannableString.setSpan(
                        iconSpan,
                        currentPos + 1,
                        currentPos + 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }

        textView.setText(spannableString);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mLinear;
        TextView mTvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_generate_bid_list_name_name);
            mLinear = itemView.findViewById(R.id.adapter_generate_bid_list_name_linear);
        }
    }
}
