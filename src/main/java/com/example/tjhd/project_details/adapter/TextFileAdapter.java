/*
 * Renders a list of TextFileData rows in a RecyclerView, where each row's integer type selects one
 * of eleven layouts: plain title/content text, a divider line, tagged text, several
 * text-plus-button variants and three file-grid variants. The caller supplies rows through
 * upDataList. getItemViewType returns the row's own type, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills that holder after checking its class. Taps are
 * reported as a string through a single OnItemClickListener, except for two button labels on
 * TYPE_TEXT_BUTTON_T rows, which start DeductionDetailsItemActivity directly. The Activity passed
 * to the constructor supplies color resources, starts activities and is handed to each file grid
 * adapter.
 */
package com.example.tjhd.project_details.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.image.NoScrollGridView;
import com.example.tjhd.R;
import com.example.tjhd.progress_fill.adapter.Image_File_GridAdapter;
import com.example.tjhd.project_details.project_fund_management.request_payout.DeductionDetailsItemActivity;

import java.util.ArrayList;

public class TextFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives the string that each clickable row reports. The click lambdas read it only when a
     * tap happens, so it must be set before the user can tap, not before binding.
     */
    private OnItemClickListener mListener;

    /**
     * View type codes. Because they are private, rows built elsewhere carry the raw numbers 1 to
     * 11 in TextFileData.type, and those numbers must match these constants.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_TEXT_BUTTON = 3;
    private static final int TYPE_TEXT_LINE = 4;
    private static final int TYPE_TEXT_TAG = 5;
    private static final int TYPE_TEXT_BUTTON_T = 6;
    private static final int TYPE_TEXT_BUTTON_HINT = 7;
    private static final int TYPE_TEXT_BUTTON_TT = 8;
    private static final int TYPE_TEXT_BUTTON_LB = 9;
    private static final int TYPE_TEXT_LB_FILE = 10;
    private static final int TYPE_IMAGE_Vertical = 11;
    /**
     * Rows currently shown. This stays null until upDataList is first called, and getItemCount
     * reports that as zero items.
     */
    private ArrayList<TextFileData> items;
    /**
     * Host activity, used for color resources, for starting DeductionDetailsItemActivity and as
     * the context of each file grid adapter.
     */
    private Activity act;
    /**
     * Keeps the given list object itself rather than a copy, so changes the caller makes to it
     * later show up on the next bind. notifyDataSetChanged then rebinds every visible row.
     */
    public void upDataList(ArrayList<TextFileData> list) {
        // A null list becomes an empty one, so the adapter shows nothing instead of keeping the
        // old rows.
        if (list == null) {list = new ArrayList<>();}
        items = list;
        notifyDataSetChanged();
    }

    /**
     * Starts with no rows and no listener. Call upDataList to show data, and call
     * setOnItemClickListener before rows with buttons can be tapped.
     */
    public TextFileAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Maps the view type from getItemViewType to a layout and to the holder that looks up that
     * layout's views. For example, a row built with type 6 inflates adapter_text_button_item_t
     * into mVH_TEXT_BUTTON_T.
     */
    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TEXT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_text_item, parent, false);
            return new mVH_TEXT(view);
        } else if (viewType == TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_file_item, parent, false);
            return new mVH_IMAGE(view);

        } else if (viewType == TYPE_TEXT_BUTTON) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_text_button_item, parent, false);
            return new mVH_TEXT_BUTTON(view);
        }else if (viewType == TYPE_TEXT_LINE){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_text_line, parent, false);
            return new mVH_Line(view);
        }else if (viewType == TYPE_TEXT_TAG){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_text_item_tag, parent, false);
            return new mVH_TEXT_TAG(view);
        }else if (viewType == TYPE_TEXT_BUTTON_T){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_text_button_item_t, parent, false);
            return new mVH_TEXT_BUTTON_T(view);
        }else if (viewType == TYPE_TEXT_BUTTON_HINT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_text_button_item_hint, parent, false);
            return new mVH_TEXT_BUTTON_HINT(view);
        }else if (viewType == TYPE_TEXT_BUTTON_TT){
            // Uses the same layout as TYPE_TEXT_BUTTON_T. Only the holder class differs, and
            // onBindViewHolder gives that class a different click behaviour.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_text_button_item_t, parent, false);
            return new mVH_TEXT_BUTTON_TT(view);
        }else if (viewType == TYPE_TEXT_BUTTON_LB){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_text_button_item_lb, parent, false);
            return new mVH_TEXT_BUTTON_LB(view);
        }else if (viewType == TYPE_TEXT_LB_FILE){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_file_item_jc, parent, false);
            return new mVH_JCIMAGE(view);
        }else if (viewType == TYPE_IMAGE_Vertical) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_file_item_vertical, parent, false);
            return new mVH_IMAGE_Vertival(view);

        }

        // Reached only when the view type is outside the codes 1 to 11.
        return null;
    }

    /**
     * Holder for TYPE_IMAGE_Vertical rows: a title and a file grid from the vertical layout, bound
     * the same way as mVH_IMAGE.
     */
    public class mVH_IMAGE_Vertival extends RecyclerView.ViewHolder {
        TextView mTitleTv;
        NoScrollGridView  gridview_wj;
        public mVH_IMAGE_Vertival(View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.adapter_file_item_vertical_title);
            gridview_wj = itemView.findViewById(R.id.adapter_file_item_vertical_grid);
        }
    }

    /**
     * Holder for TYPE_TEXT_LB_FILE rows. Its title is set without applying any color, so it keeps
     * the layout's own text color.
     */
    public class mVH_JCIMAGE extends RecyclerView.ViewHolder {
        TextView mTitleTv;
        NoScrollGridView  gridview_wj;
        public mVH_JCIMAGE(View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.adapter_file_item_jc_title);
            gridview_wj = itemView.findViewById(R.id.adapter_file_item_jc_grid);
        }
    }

    /**
     * Holder for TYPE_TEXT rows. Each text takes the row's color resource, or c1C1C1E when the row
     * gives none.
     */
    public class mVH_TEXT extends RecyclerView.ViewHolder {
        TextView mTitleTv;   // 标题
        TextView mContentTv;   // 内容

        public mVH_TEXT(View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.adapter_text_item_title);
            mContentTv = itemView.findViewById(R.id.adapter_text_item_content);
        }
    }

    /**
     * Holder for TYPE_IMAGE rows: a title and a non-scrolling grid of file entries.
     */
    public class mVH_IMAGE extends RecyclerView.ViewHolder {
        TextView mTitleTv;
        NoScrollGridView  gridview_wj;
        public mVH_IMAGE( View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.adapter_file_item_title);
            gridview_wj = itemView.findViewById(R.id.adapter_file_item_grid);
        }
    }

    /**
     * Holder for TYPE_TEXT_TAG rows. Title and content always use c1C1C1E and ignore the row's
     * colors. mSubTv is shown only when the row's button text equals "子单", so the button must be
     * non-null because equals is called on it.
     */
    public class mVH_TEXT_TAG extends RecyclerView.ViewHolder {
        TextView mTitleTv;   // 标题
        TextView mContentTv;   // 内容
        TextView mSubTv;   // 子单标记

        public mVH_TEXT_TAG(View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.adapter_text_item_tag_title);
            mContentTv = itemView.findViewById(R.id.adapter_text_item_tag_content);
            mSubTv = itemView.findViewById(R.id.adapter_text_item_tag_sub);
        }
    }
    /**
     * Holder for TYPE_TEXT_BUTTON rows. A tap on mButtonTv reports the row's title to the
     * listener, not its button text.
     */
    public class mVH_TEXT_BUTTON extends RecyclerView.ViewHolder {
        TextView mTitleTv;   // 标题
        TextView mContentTv;   // 内容
        TextView mButtonTv;   // 按钮

        public mVH_TEXT_BUTTON(View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.adapter_text_button_item_title);
            mContentTv = itemView.findViewById(R.id.adapter_text_button_item_content);
            mButtonTv = itemView.findViewById(R.id.adapter_text_button_item_button);
        }
    }
    /**
     * Holder for TYPE_TEXT_BUTTON_T rows. The click target is mButtonLinear rather than mButtonTv,
     * and what a tap does depends on the button text.
     */
    public class mVH_TEXT_BUTTON_T extends RecyclerView.ViewHolder {
        TextView mTitleTv;   // 标题
        TextView mContentTv;   // 内容
        TextView mButtonTv;   // t按钮
        LinearLayout mButtonLinear;   // t按钮

        public mVH_TEXT_BUTTON_T(View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.adapter_text_button_item_t_title);
            mContentTv = itemView.findViewById(R.id.adapter_text_button_item_t_content);
            mButtonTv = itemView.findViewById(R.id.adapter_text_button_item_t_button_content);
            mButtonLinear = itemView.findViewById(R.id.adapter_text_button_item_t_button_content_lienar);
        }
    }

    /**
     * Holder for TYPE_TEXT_BUTTON_HINT rows. It has no button text view, yet a tap on
     * mButtonLinear still reports the row's button string, which is null if the row was built
     * without one.
     */
    public class mVH_TEXT_BUTTON_HINT extends RecyclerView.ViewHolder {
        TextView mTitleTv;   // 标题
        TextView mContentTv;   // 内容
        LinearLayout mButtonLinear;   // t按钮

        public mVH_TEXT_BUTTON_HINT(View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.adapter_text_button_item_hint_title);
            mContentTv = itemView.findViewById(R.id.adapter_text_button_item_hint_content);
            mButtonLinear = itemView.findViewById(R.id.adapter_text_button_item_hint_linear);
        }
    }

    /**
     * Holder for TYPE_TEXT_BUTTON_TT rows. It uses the same view ids as mVH_TEXT_BUTTON_T, but a
     * tap always reports the row's title.
     */
    public class mVH_TEXT_BUTTON_TT extends RecyclerView.ViewHolder {
        TextView mTitleTv;   // 标题
        TextView mContentTv;   // 内容
        TextView mButtonTv;   // t按钮
        LinearLayout mButtonLinear;   // t按钮

        public mVH_TEXT_BUTTON_TT(View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.adapter_text_button_item_t_title);
            mContentTv = itemView.findViewById(R.id.adapter_text_button_item_t_content);
            mButtonTv = itemView.findViewById(R.id.adapter_text_button_item_t_button_content);
            mButtonLinear = itemView.findViewById(R.id.adapter_text_button_item_t_button_content_lienar);
        }
    }

    /**
     * Holder for TYPE_TEXT_BUTTON_LB rows. Its default text color is c666666 instead of c1C1C1E,
     * and the whole row is the click target.
     */
    public class mVH_TEXT_BUTTON_LB extends RecyclerView.ViewHolder {
        TextView mTitleTv;   // 标题
        TextView mContentTv;   // 内容

        public mVH_TEXT_BUTTON_LB(View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.adapter_text_button_item_lb_title);
            mContentTv = itemView.findViewById(R.id.adapter_text_button_item_lb_content);
        }
    }


    /**
     * Holder for TYPE_TEXT_LINE rows. The layout needs no binding, so onBindViewHolder has no
     * branch for it.
     */
    public class mVH_Line extends RecyclerView.ViewHolder {
        public mVH_Line( View itemView) {
            super(itemView);
        }
    }

    /**
     * Fills the holder from the row at the same position. The branch is chosen by the holder's
     * class, which came from the same row's type, so each branch reads only the fields that type's
     * constructor sets. Color fields hold color resource ids, and a null titleColor or
     * contentColor falls back to c1C1C1E. For example, new TextFileData(1, "A", "B") draws both
     * texts in c1C1C1E.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The click lambdas below capture this row. Holders are recycled, so each bind sets a new
        // listener, and a reused view then reports its current row rather than an earlier one.
        TextFileData data = items.get(position);
        if (holder instanceof mVH_TEXT) {
            ((mVH_TEXT) holder).mTitleTv.setText(data.getTitle());
            ((mVH_TEXT) holder).mTitleTv.setTextColor(act.getResources().getColor(data.getTitleColor() == null ? R.color.c1C1C1E : data.getTitleColor()));
            ((mVH_TEXT) holder).mContentTv.setText(data.getContent());
            ((mVH_TEXT) holder).mContentTv.setTextColor(act.getResources().getColor(data.getContentColor() == null ? R.color.c1C1C1E : data.getContentColor()));
        } else if (holder instanceof mVH_IMAGE) {
            ((mVH_IMAGE) holder).mTitleTv.setText(data.getTitle());
            ((mVH_IMAGE) holder).mTitleTv.setTextColor(act.getResources().getColor(data.getTitleColor() == null ? R.color.c1C1C1E : data.getTitleColor()));
            // The image list must be non-null here. An empty list hides the grid. Otherwise the
            // grid is made visible again, which matters when a recycled holder last hid it. A
            // transparent selector removes the grid's press highlight, and a new
            // Image_File_GridAdapter is built from the URL and name lists.
            if (data.getImageUrl().isEmpty()){
                ((mVH_IMAGE) holder).gridview_wj.setVisibility(View.GONE);
            }else {
                ((mVH_IMAGE) holder).gridview_wj.setVisibility(View.VISIBLE);
                ((mVH_IMAGE) holder).gridview_wj.setSelector(new ColorDrawable(Color.TRANSPARENT));
                ((mVH_IMAGE) holder).gridview_wj.setAdapter(new Image_File_GridAdapter(
                        act, data.getImageUrl(), data.getImageName(), act));
            }
        } else if (holder instanceof mVH_IMAGE_Vertival) {
            ((mVH_IMAGE_Vertival) holder).mTitleTv.setText(data.getTitle());
            ((mVH_IMAGE_Vertival) holder).mTitleTv.setTextColor(act.getResources().getColor(data.getTitleColor() == null ? R.color.c1C1C1E : data.getTitleColor()));
            // Follows the same rule as the TYPE_IMAGE branch: an empty list hides the grid, and a
            // non-empty one shows it with a transparent selector and a fresh grid adapter.
            if (data.getImageUrl().isEmpty()){
                ((mVH_IMAGE_Vertival) holder).gridview_wj.setVisibility(View.GONE);
            }else {
                ((mVH_IMAGE_Vertival) holder).gridview_wj.setVisibility(View.VISIBLE);
                ((mVH_IMAGE_Vertival) holder).gridview_wj.setSelector(new ColorDrawable(Color.TRANSPARENT));
                ((mVH_IMAGE_Vertival) holder).gridview_wj.setAdapter(new Image_File_GridAdapter(
                        act, data.getImageUrl(), data.getImageName(), act));
            }
        } else if (holder instanceof mVH_TEXT_BUTTON) {
            ((mVH_TEXT_BUTTON) holder).mTitleTv.setText(data.getTitle());
            ((mVH_TEXT_BUTTON) holder).mTitleTv.setTextColor(act.getResources().getColor(data.getTitleColor() == null ? R.color.c1C1C1E : data.getTitleColor()));
            ((mVH_TEXT_BUTTON) holder).mContentTv.setText(data.getContent());
            ((mVH_TEXT_BUTTON) holder).mContentTv.setTextColor(act.getResources().getColor(data.getContentColor() == null ? R.color.c1C1C1E : data.getContentColor()));
            ((mVH_TEXT_BUTTON) holder).mButtonTv.setText(data.getButton());
            ((mVH_TEXT_BUTTON) holder).mButtonTv.setOnClickListener(v -> mListener.onItemClick(data.getTitle()));
        }else if (holder instanceof mVH_TEXT_TAG){
            ((mVH_TEXT_TAG) holder).mTitleTv.setText(data.getTitle());
            ((mVH_TEXT_TAG) holder).mTitleTv.setTextColor(act.getResources().getColor(R.color.c1C1C1E));
            ((mVH_TEXT_TAG) holder).mContentTv.setText(data.getContent());
            ((mVH_TEXT_TAG) holder).mContentTv.setTextColor(act.getResources().getColor(R.color.c1C1C1E));
            ((mVH_TEXT_TAG) holder).mSubTv.setVisibility(data.getButton().equals("子单") ? View.VISIBLE : View.GONE);
        }else if (holder instanceof mVH_TEXT_BUTTON_T){
            ((mVH_TEXT_BUTTON_T) holder).mTitleTv.setText(data.getTitle());
            ((mVH_TEXT_BUTTON_T) holder).mTitleTv.setTextColor(act.getResources().getColor(data.getTitleColor() == null ? R.color.c1C1C1E : data.getTitleColor()));
            ((mVH_TEXT_BUTTON_T) holder).mContentTv.setText(data.getContent());
            ((mVH_TEXT_BUTTON_T) holder).mContentTv.setTextColor(act.getResources().getColor(data.getContentColor() == null ? R.color.c1C1C1E : data.getContentColor()));
            ((mVH_TEXT_BUTTON_T) holder).mButtonTv.setText(data.getButton());
            ((mVH_TEXT_BUTTON_T) holder).mButtonLinear.setOnClickListener(v -> {
                // Two fixed button labels open DeductionDetailsItemActivity directly instead of
                // reaching the listener. Both pass the row's JSONArray as a string under "data",
                // so such rows must be built with the five-argument constructor that sets it.
                if (data.getButton().equals("扣款明细")){
                    Intent i = new Intent(act, DeductionDetailsItemActivity.class);
                    // For the "扣款明细" button the "tag" extra differs from the label, while the
                    // "处罚事项" button passes its own label as the tag.
                    i.putExtra("tag", "分包结算");
                    i.putExtra("data", data.getJsonArray().toString());
                    act.startActivity(i);
                }else if (data.getButton().equals("处罚事项")){
                    Intent i = new Intent(act, DeductionDetailsItemActivity.class);
                    i.putExtra("tag", "处罚事项");
                    i.putExtra("data", data.getJsonArray().toString());
                    act.startActivity(i);
                }else {
                    // Any other label is reported to the listener as the button text itself.
                    mListener.onItemClick(data.getButton());
                }
            });
        }else if (holder instanceof mVH_TEXT_BUTTON_HINT) {
            ((mVH_TEXT_BUTTON_HINT) holder).mTitleTv.setText(data.getTitle());
            ((mVH_TEXT_BUTTON_HINT) holder).mTitleTv.setTextColor(act.getResources().getColor(data.getTitleColor() == null ? R.color.c1C1C1E : data.getTitleColor()));
            ((mVH_TEXT_BUTTON_HINT) holder).mContentTv.setText(data.getContent());
            ((mVH_TEXT_BUTTON_HINT) holder).mContentTv.setTextColor(act.getResources().getColor(data.getContentColor() == null ? R.color.c1C1C1E : data.getContentColor()));
            ((mVH_TEXT_BUTTON_HINT) holder).mButtonLinear.setOnClickListener(v -> mListener.onItemClick(data.getButton()));
        }else if (holder instanceof mVH_TEXT_BUTTON_TT) {
            ((mVH_TEXT_BUTTON_TT) holder).mTitleTv.setText(data.getTitle());
            ((mVH_TEXT_BUTTON_TT) holder).mTitleTv.setTextColor(act.getResources().getColor(data.getTitleColor() == null ? R.color.c1C1C1E : data.getTitleColor()));
            ((mVH_TEXT_BUTTON_TT) holder).mContentTv.setText(data.getContent());
            ((mVH_TEXT_BUTTON_TT) holder).mContentTv.setTextColor(act.getResources().getColor(data.getContentColor() == null ? R.color.c1C1C1E : data.getContentColor()));
            ((mVH_TEXT_BUTTON_TT) holder).mButtonTv.setText(data.getButton());
            ((mVH_TEXT_BUTTON_TT) holder).mButtonLinear.setOnClickListener(v ->{
               // Reports the title even though the layout shows the button text. This is the only
               // thing that sets this type apart from TYPE_TEXT_BUTTON_T.
               mListener.onItemClick(data.getTitle());
            });
        }else if (holder instanceof mVH_TEXT_BUTTON_LB) {
            ((mVH_TEXT_BUTTON_LB) holder).mTitleTv.setText(data.getTitle());
            ((mVH_TEXT_BUTTON_LB) holder).mTitleTv.setTextColor(act.getResources().getColor(data.getTitleColor() == null ? R.color.c666666 : data.getTitleColor()));
            ((mVH_TEXT_BUTTON_LB) holder).mContentTv.setText(data.getContent());
            ((mVH_TEXT_BUTTON_LB) holder).mContentTv.setTextColor(act.getResources().getColor(data.getContentColor() == null ? R.color.c666666 : data.getContentColor()));
            // Unlike the other clickable rows, this one gives the listener an empty string, so the
            // value alone does not tell which LB row was tapped.
            holder.itemView.setOnClickListener(v -> mListener.onItemClick(""));
        } else if (holder instanceof mVH_JCIMAGE) {
            ((mVH_JCIMAGE) holder).mTitleTv.setText(data.getTitle());
            // Follows the same empty-list rule as the other file grids. Only the handling of the
            // title color differs.
            if (data.getImageUrl().isEmpty()){
                ((mVH_JCIMAGE) holder).gridview_wj.setVisibility(View.GONE);
            }else {
                ((mVH_JCIMAGE) holder).gridview_wj.setVisibility(View.VISIBLE);
                ((mVH_JCIMAGE) holder).gridview_wj.setSelector(new ColorDrawable(Color.TRANSPARENT));
                ((mVH_JCIMAGE) holder).gridview_wj.setAdapter(new Image_File_GridAdapter(
                        act, data.getImageUrl(), data.getImageName(), act));
            }
        }

    }

    /**
     * Replaces any earlier listener. Rows that are already bound use the new one, because their
     * lambdas read mListener at tap time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {//进行监听事件
        mListener = listener;
    }

    /**
     * Callback for taps. Depending on the row type, the value is the row's title, its button text
     * or an empty string.
     */
    public interface OnItemClickListener {
        void onItemClick(String value);
    }
    /**
     * Returns zero until upDataList has supplied a list, so no bind or type lookup runs against a
     * null list.
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The row's own type number is used as the view type, so it must be one of the constants
     * above.
     */
    @Override
    public int getItemViewType(int position) {
        return  items.get(position).getType();
    }

}
