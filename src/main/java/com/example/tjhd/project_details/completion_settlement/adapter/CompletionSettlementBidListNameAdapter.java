/*
 * Binds the left-hand name column of the same settlement table. It draws each row's name with
 * trailing icons that show whether a remark exists and whether editing is on. Tapping a name opens
 * HarvestRemarkDialog to view or edit the remark, which is then saved into the row item and
 * inputMap and the row is redrawn. After every bind it measures the row's real height once layout
 * has run, stores it in the shared rowHeights map, and tells the other RecyclerView's adapter to
 * rebind that position so both columns line up. It notifies only when a height changes, so
 * unchanged rows cause no extra rebinds.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.example.tjhd.project_details.harvest_square.dialog.HarvestRemarkDialog;
import com.example.tjhd.project_details.harvest_square.tools.inputMapData;
import com.example.tjhd.project_details.material_control_new.tool.CenteredImageSpan;

import java.util.ArrayList;
import java.util.Map;

public class CompletionSettlementBidListNameAdapter extends RecyclerView.Adapter<CompletionSettlementBidListNameAdapter.ViewHolder> {
    private Activity act;
    private ArrayList<CompletionSettlementBidListAdapter.itemData> items;
    private Map<String, inputMapData> inputMap;
    private Map<Integer, Integer> rowHeights;
    /**
     * The adapter of this view is told to rebind a position whenever that position's measured
     * height changes.
     */
    private RecyclerView otherRecyclerView;
    private OnItemClickListener mListener;

    // 传入另一个RecyclerView的引用，用于同步行高
    public CompletionSettlementBidListNameAdapter(Activity activity,
                                                  Map<String, inputMapData> inputMap,
                                                  Map<Integer, Integer> rowHeights,
                                                  RecyclerView otherRecyclerView) {
        this.act = activity;
        this.inputMap = inputMap;
        this.rowHeights = rowHeights;
        this.otherRecyclerView = otherRecyclerView;
    }

    /**
     * A null list becomes empty, and every row is rebound.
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
        void onItemClick(String id);
    }

    // 设置点击事件监听器
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_completion_settlement_bid_list_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // 设置标题行的可见性
        int type = position == 0 ? View.VISIBLE : View.GONE;
        // The header strip appears only above the first row.
        holder.mLinear.setVisibility(type);

        // 获取当前项数据
        CompletionSettlementBidListAdapter.itemData data = items.get(position);
        final String id = data.getId();
        final String name = data.getName();
        final String remark = data.getRemark();

        // In read-only mode the yellow icon appears only when a remark exists. In edit mode the
        // edit icon is always shown, preceded by the yellow icon when a remark exists.
        if (inputMap == null) {
            if (!remark.isEmpty()) {
                setTextWithTailImagesWithPadding(holder.mTvName, name, R.drawable.adapter_online_harvest_square_item_item_yellow);
            } else {
                setTextWithTailImagesWithPadding(holder.mTvName, name);
            }
        } else {
            if (remark.isEmpty()) {
                setTextWithTailImagesWithPadding(holder.mTvName, name, R.drawable.adapter_online_harvest_square_item_item_e);
            } else {
                setTextWithTailImagesWithPadding(holder.mTvName, name, R.drawable.adapter_online_harvest_square_item_item_yellow, R.drawable.adapter_online_harvest_square_item_item_e);
            }
        }

        holder.mTvName.setOnClickListener(v -> {

            // In read-only mode, a row with no remark has nothing to show, so the tap is ignored.
            if (inputMap == null && remark.isEmpty()) {
                return;
            }
            // The third argument is true only in edit mode.
            HarvestRemarkDialog dialog = new HarvestRemarkDialog(act, remark, inputMap != null);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Util.setDialogWindow(act, dialog, 0.85);

            dialog.setOnClickListener(remarks -> {
                // 更新备注数据
                CompletionSettlementBidListAdapter.itemData currentItem = items.get(position);
                // The new remark goes both to the row item and to inputMap. The rebind below then
                // redraws the icons to match.
                currentItem.setRemark(remarks);

                updateRemark(id, remarks);

                // 通知该项已更改
                int currentPosition = holder.getBindingAdapterPosition();
                // Skips the refresh if the holder is no longer bound.
                if (currentPosition != RecyclerView.NO_POSITION) {
                    notifyItemChanged(currentPosition);
                }
            });
        });

        // 在视图绘制完成后获取实际高度
        holder.itemView.post(() -> {
            // Posting defers this until after the layout pass, when getHeight returns the measured
            // size instead of 0.
            int actualHeight = holder.itemView.getHeight();

            // 只有在高度变化时才同步更新另一个列表
            Integer currentHeight = rowHeights.get(position);
            // currentHeight is unboxed for the comparison. Writing and notifying only on change
            // keeps the other column from rebinding a row whose height is already correct.
            if (currentHeight == null || currentHeight != actualHeight) {
                rowHeights.put(position, actualHeight);

                // 直接通知另一个RecyclerView更新相同位置的项
                if (otherRecyclerView.getAdapter() != null) {
                    // The other adapter rebinds the same position, reads rowHeights and applies
                    // the height.
                    otherRecyclerView.getAdapter().notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Read, modify, write: the entry's actual quantity is kept and a missing entry is created. It
     * is only reached when inputMap is non-null, because read-only mode opens the dialog in view
     * mode.
     */
    public void updateRemark(String id, String newRemark) {
        // 获取或创建 inputMapData
        inputMapData input = inputMap.get(id);
        if (input == null) {
            input = new inputMapData();
        }

        // 设置备注
        input.setRemark(newRemark);

        // 将更新后的数据放回 Map
        inputMap.put(id, input);
    }

    /**
     * Only the first two drawable ids are used. Each image takes two appended spaces: a
     * transparent span that acts as a gap, then the icon. For example, "Pipe" with two icons
     * becomes eight characters, with gaps at 4 and 6 and icons at 5 and 7.
     */
    public void setTextWithTailImagesWithPadding(TextView textView, String text, Integer... drawableIds) {
        // 最大支持2个图片
        int maxImages = Math.min(drawableIds.length, 2);

        // 如果没有图片，直接设置文本
        if (maxImages == 0) {
            textView.setText(text);
            return;
        }

        // 构建文本，为每个图片预留2个空格（标记位置）
        StringBuilder textBuilder = new StringBuilder(text);
        for (int i = 0; i < maxImages; i++) {
            textBuilder.append("  "); // 每个图片2个空格
        }

        SpannableString spannableString = new SpannableString(textBuilder.toString());
        Context context = textView.getContext();

        // 可调节的高度参数
        final float IMAGE_HEIGHT = 10f; // 你可以调整这个值
        final float IMAGE_PADDING = 5f; // 图片间距，可以调整这个值

        // 转换为像素值
        float heightPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                IMAGE_HEIGHT,
                context.getResources().getDisplayMetrics()
        );

        float paddingPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                IMAGE_PADDING,
                context.getResources().getDisplayMetrics()
        );

        // 逐个插入图片
        for (int i = 0; i < maxImages; i++) {
            int startPos = text.length() + i * 2;

            // 先插入透明的间距占位
            Drawable invisibleDrawable = new ColorDrawable(Color.TRANSPARENT);
            invisibleDrawable.setBounds(0, 0, (int) paddingPx, (int) heightPx);
            ImageSpan paddingSpan = new ImageSpan(invisibleDrawable, ImageSpan.ALIGN_BOTTOM);
            // The gap is paddingPx wide and as tall as the icon, so it adds space without changing
            // the line height.
            spannableString.setSpan(paddingSpan, startPos, startPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 然后插入真实图片
            Drawable drawable = ContextCompat.getDrawable(context, drawableIds[i]);
            // If the drawable cannot be loaded, that character stays a plain space.
            if (drawable != null) {
                // Each icon is drawn as a square of heightPx.
                drawable.setBounds(0, 0, (int) heightPx, (int) heightPx);
                CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
                spannableString.setSpan(imageSpan, startPos + 1, startPos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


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
            mLinear = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_name_linear);
            mTvName = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_name_name);
        }
    }
}
