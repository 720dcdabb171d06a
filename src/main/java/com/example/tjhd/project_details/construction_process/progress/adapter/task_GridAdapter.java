package com.example.tjhd.project_details.construction_process.progress.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures and files of an item being filled in, in a grid, with an add tile after the last
 * one (position files.size()): a picture's thumbnail, otherwise a file or video icon, with its
 * name. The caller handles taps and reordering; update() shows the list's present state.
 */
public class task_GridAdapter extends BaseAdapter {
    private static final String FILE_HOST = "https://files.example/";

    private final List<task_item.FileBean> files;
    private final Context context;

    /** imagePaths: the local paths the caller's picker keeps; the grid shows files only. */
    public task_GridAdapter(List<task_item.FileBean> files, Context context, Activity act, ArrayList<String> imagePaths) {
        this.files = files == null ? new ArrayList<>() : files;
        this.context = context;
    }

    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size() + 1;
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
                : LayoutInflater.from(context).inflate(R.layout.image_grid_item, parent, false);
        ImageView image = view.findViewById(R.id.image_grid_item_image);
        TextView name = view.findViewById(R.id.image_grid_item_name);
        if (position == files.size()) {
            Glide.with(context).clear(image);
            image.setImageResource(R.drawable.icon_addpic_unfocused);
            name.setText("");
            return view;
        }
        task_item.FileBean file = files.get(position);
        String url = address(file.getUrl());
        name.setText(file.getName() == null ? "" : file.getName());
        if (Util.Image(url)) {
            Glide.with(context).load(url).placeholder(R.drawable.image_file_icon).into(image);
        } else {
            Glide.with(context).clear(image);
            image.setImageResource(Util.MP4(url) ? R.drawable.image_video_icon : R.drawable.image_file_icon);
        }
        return view;
    }

    /** A full address or local path as it is; an object key at the file host. */
    private static String address(String url) {
        if (url == null) {
            return "";
        }
        return url.startsWith("http") || url.startsWith("/") ? url : FILE_HOST + url;
    }
}
