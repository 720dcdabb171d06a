/*
 * Adapter for the right-hand option list. Type-1 rows show an optional group heading, the option
 * name and a check icon, and the type-100 row uses its own layout with nothing bound. Tapping a
 * row flips isSelected on the entry in the list it was given and swaps the icon directly. The
 * dialog holds that same list and reads the choices from it on confirm.
 */
package com.example.tjhd.enterprise.dialog.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.enterprise.dialog.SelectCityData;

import java.util.ArrayList;

public class SelectProductsContentDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    /**
     * The extra row appended by the dialog; no data is bound to it.
     */
    private static final int Default_TYPE = 100;

    private ArrayList<Data> items;
    private OnItemClickListener mListener;

    public void upDataList(ArrayList<Data> items) {
        // A non-null list is kept as the same object, so the caller's later changes to its entries
        // are seen here.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type comes from each row's Data.type through getItemViewType, and layouts exist
        // only for 1 and 100.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_products_dialog_content, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == Default_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_products_dialog_content_default, parent, false);
            return new DefaultHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final Data item = items.get(position);

            // An empty title hides the heading; the dialog fills title only on each group's first
            // option.
            if (item.getTitle().isEmpty()){
                ((ItemViewHolder) holder).mTitleTv.setVisibility(View.GONE);
            }else {
                ((ItemViewHolder) holder).mTitleTv.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mTitleTv.setText(item.getTitle());
            }

            ((ItemViewHolder) holder).mNameTv.setText(item.getName());

            if (item.isSelected()) {
                ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.adapter_navigation_item_gjlj_tq);
            } else {
                ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
            }

            // The toggle changes the icon in place without notifying the adapter. It reads the
            // state from the item captured at bind time and writes through position.
            holder.itemView.setOnClickListener((v) -> {
                if (item.isSelected()) {
                    items.get(position).setSelected(false);
                    ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
                } else {
                    items.get(position).setSelected(true);
                    ((ItemViewHolder) holder).mImageView.setImageResource(R.drawable.adapter_navigation_item_gjlj_tq);
                }
            });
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
        // Row types are taken straight from the data, so a row's type alone decides its layout.
        return items.get(position).getType();
    }


    public interface OnItemClickListener {
        void onItemClick(SelectCityData item);
    }

    /**
     * One right-list row: type picks the layout, title is the heading shown above it (empty for
     * none), name is the option text, Subtitle is the group it belongs to, and isSelected is the
     * check state.
     */
    public static class Data {
        int type;    //类别
        String title;  //分类名
        String name;  //商品

        String Subtitle;

        boolean isSelected;

        public Data(int type, String title, String name, boolean isSelected, String Subtitle) {
            this.type = type;
            this.title = title;
            this.name = name;
            this.isSelected = isSelected;
            this.Subtitle = Subtitle;
        }

        public String getSubtitle() {
            return Subtitle;
        }

        public void setSubtitle(String subtitle) {
            Subtitle = subtitle;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }


    /**
     * Views for a type-1 row: heading, option name and check icon.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mTitleTv;
        TextView mNameTv;
        ImageView mImageView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            mTitleTv = itemView.findViewById(R.id.adapter_select_products_dialog_content_title);
            mNameTv = itemView.findViewById(R.id.adapter_select_products_dialog_content_name);
            mImageView = itemView.findViewById(R.id.adapter_select_products_dialog_content_image);
        }
    }


    /**
     * Has no fields, so onBindViewHolder leaves it untouched.
     */
    public class DefaultHolder extends RecyclerView.ViewHolder {

        public DefaultHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
