package com.example.tjhd.project_details.starts.adapter;

import android.app.Activity;

import com.example.tjhd.project_details.material_tracking.adapter.bean.OrderFileBean;

import java.util.List;

/** The start order's files of one kind, the quality and safety management agreements (工程质量、安全生产管理协议书), shown as CommenceKgAdapter shows them. */
public class CommenceProAdapter extends CommenceKgAdapter {
    public CommenceProAdapter(Activity act, List<OrderFileBean> files) {
        super(act, files);
    }
}
