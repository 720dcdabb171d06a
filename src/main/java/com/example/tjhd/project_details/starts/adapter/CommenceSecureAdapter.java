package com.example.tjhd.project_details.starts.adapter;

import android.app.Activity;

import com.example.tjhd.project_details.material_tracking.adapter.bean.OrderFileBean;

import java.util.List;

/** The start order's files of one kind, the site safety liability insurance agreements (施工现场安全生产责任保险协议书), shown as CommenceKgAdapter shows them. */
public class CommenceSecureAdapter extends CommenceKgAdapter {
    public CommenceSecureAdapter(Activity act, List<OrderFileBean> files) {
        super(act, files);
    }
}
