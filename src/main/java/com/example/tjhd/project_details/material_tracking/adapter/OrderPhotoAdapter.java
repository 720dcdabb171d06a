/*
 * Shows the order's photos in a RecyclerView, one page per photo, each loaded by Glide with a
 * "n/total" label. Taps are handed to an optional listener by the page's position in the list.
 */
package com.example.tjhd.project_details.material_tracking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.tjhd.R;

import java.util.ArrayList;

/** The order's photos, one screen-wide page each with its number ("2/5"); a tap is passed on. */
public class OrderPhotoAdapter extends RecyclerView.Adapter<OrderPhotoAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<String> photos;
    private OnItemClickListener mListener;

    public OrderPhotoAdapter(Context context, ArrayList<String> photos) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 and nothing is drawn.
        this.photos = photos == null ? new ArrayList<>() : photos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_order_photo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The label counts from one: with five photos, position 1 shows "2/5".
        holder.number.setText((position + 1) + "/" + photos.size());
        // If the image fails to load, the no-data drawable is shown in its place.
        Glide.with(context).load(photos.get(position)).error(R.drawable.fragment_data_list_item_nodata).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // Reads the holder's position when the tap happens rather than the bound position,
                // so the index still matches if items move after binding.
                mListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * The listener is optional; until one is set, taps do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView number;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.adapter_order_photo_item_image);
            number = view.findViewById(R.id.adapter_order_photo_item_number);
        }
    }
}
