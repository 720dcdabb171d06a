package com.example.tjhd.questions_submitted.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.questions_submitted.constructor.file_bean;

import java.util.ArrayList;

/**
 * The attachment grid of a form: one cell per file (a picture's thumbnail, otherwise a file or
 * video icon with the name), then, while it takes more, one more cell, at index files.size(), that
 * adds files.
 */
public class Image_Grid_Adapter extends BaseAdapter {
    private final Activity act;
    private ArrayList<file_bean> files = new ArrayList<>();
    private int maxCount = Integer.MAX_VALUE;

    public Image_Grid_Adapter(Activity act) {
        this.act = act;
    }

    /** A grid that takes at most maxCount files: once it holds them, the add cell is not shown. */
    public Image_Grid_Adapter(Activity act, int maxCount) {
        this(act);
        this.maxCount = maxCount;
    }

    /**
     * Shows these files (the list is kept, so the owner's later moves show on notify). The
     * picker's selection is passed along by the callers; the grid shows the files.
     */
    public void upDataList(ArrayList<file_bean> files, ArrayList<String> imagePaths) {
        this.files = files == null ? new ArrayList<>() : files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size() < maxCount ? files.size() + 1 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return position < files.size() ? files.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(act).inflate(R.layout.image_grid_item, parent, false);
        ImageView image = view.findViewById(R.id.image_grid_item_image);
        TextView name = view.findViewById(R.id.image_grid_item_name);
        if (position == files.size()) {
            Glide.with(act).clear(image);
            image.setImageResource(R.drawable.image_grid_adapter_add);
            name.setText("添加");
            return view;
        }
        file_bean file = files.get(position);
        name.setText(file.getName());
        if (Util.Image(file.getUrl())) {
            Glide.with(act).load(file.getUrl()).placeholder(R.drawable.image_file_icon).into(image);
        } else {
            Glide.with(act).clear(image);
            image.setImageResource(Util.MP4(file.getUrl()) ? R.drawable.image_video_icon : R.drawable.image_file_icon);
        }
        return view;
    }
}
