/*
 * Shows each OrderFileBean as one image: when FileTypeUtils.Image accepts the file's url, Glide
 * loads the url with the file icon as its placeholder, and otherwise the row shows the file icon.
 * A tap passes the row's current adapter position to the listener given to setOnItemClickListener.
 * The listener is read on each tap, so it can be set or replaced after binding.
 */
package com.example.tjhd.project_details.starts.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.tjhd.R;
import com.example.tjhd.project_details.material_tracking.adapter.bean.OrderFileBean;
import com.example.utils.FileTypeUtils;

import java.util.List;

/** The start order's files of one kind (here the written review's pass notices, 书面审查合格通知书): a picture's thumbnail, else a file icon; a tap tells the listener. */
public class CommenceKgAdapter extends RecyclerView.Adapter<CommenceKgAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Activity act;
    /**
     * The caller's list is kept, not copied, so after changing it the caller must notify the
     * adapter.
     */
    private final List<OrderFileBean> files;
    private OnItemClickListener listener;

    public CommenceKgAdapter(Activity act, List<OrderFileBean> files) {
        this.act = act;
        this.files = files;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(act).inflate(R.layout.adapter_commence_photo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String url = files.get(position).getUrl();
        if (FileTypeUtils.Image(url)) {
            Glide.with(act).load(url).placeholder(R.drawable.image_file_icon).into(holder.image);
        } else {
            // Clearing first cancels any Glide load still pending from the picture this recycled
            // holder showed before, so that load cannot land later over the icon.
            Glide.with(act).clear(holder.image);
            holder.image.setImageResource(R.drawable.image_file_icon);
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time because the bound position goes stale when rows
                // move. It can be NO_POSITION (-1) while the row is being removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.adapter_commence_photo_item_image);
        }
    }
}
