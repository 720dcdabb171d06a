package com.example.tjhd.progress_fill.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.base.Util;
import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.tjhd.R;
import com.example.tjhd_hy.project.activity.LocalVideoActivity;

import java.util.ArrayList;

/**
 * A read-only grid of stored files (e.g. a record's vouchers): a picture's thumbnail, otherwise
 * a file or video icon, with the name. A tap shows the pictures full screen, plays a video, or
 * downloads and opens any other file. Object keys are shown from the file host.
 */
public class Image_File_GridAdapter extends BaseAdapter {
    private static final String FILE_HOST = "https://files.example/";

    private final Context context;
    private final ArrayList<String> urls;
    private final ArrayList<String> names;
    private final Activity act;

    /** File names that occur more than once in a construction log; their cells' names show red. */
    private ArrayList<String> repeatedNames = new ArrayList<>();

    public Image_File_GridAdapter(Context context, ArrayList<String> urls, ArrayList<String> names, Activity act) {
        this.context = context;
        this.urls = urls == null ? new ArrayList<>() : urls;
        this.names = names == null ? new ArrayList<>() : names;
        this.act = act;
    }

    public Image_File_GridAdapter(Context context, ArrayList<String> urls, ArrayList<String> names, Activity act,
                                  ArrayList<String> repeatedNames) {
        this(context, urls, names, act);
        this.repeatedNames = repeatedNames == null ? new ArrayList<>() : repeatedNames;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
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
        String url = address(urls.get(position));
        String fileName = position < names.size() ? names.get(position) : "";
        name.setText(fileName);
        name.setTextColor(context.getResources().getColor(repeatedNames.contains(fileName) ? R.color.cFF5050 : R.color.c666666));
        if (Util.Image(url)) {
            Glide.with(context).load(url).placeholder(R.drawable.image_file_icon).into(image);
        } else {
            Glide.with(context).clear(image);
            image.setImageResource(Util.MP4(url) ? R.drawable.image_video_icon : R.drawable.image_file_icon);
        }
        view.setOnClickListener(v -> open(url, fileName));
        return view;
    }

    private void open(String url, String fileName) {
        if (Util.Image(url)) {
            // The pager gets the pictures only, starting at the tapped one.
            ArrayList<String> pictures = new ArrayList<>();
            int index = 0;
            for (String u : urls) {
                String a = address(u);
                if (Util.Image(a)) {
                    if (a.equals(url)) {
                        index = pictures.size();
                    }
                    pictures.add(a);
                }
            }
            Util.imageBrower(index, pictures, act);
        } else if (Util.MP4(url)) {
            Intent intent = new Intent(act, LocalVideoActivity.class);
            intent.putExtra("path", url);
            act.startActivity(intent);
        } else {
            PictureVideoFilesLoadingUtil.FileLoading(act, url, fileName);
        }
    }

    /** A full address or local path as it is; an object key at the file host. */
    private static String address(String url) {
        if (url == null) {
            return "";
        }
        return url.startsWith("http") || url.startsWith("/") ? url : FILE_HOST + url;
    }
}
