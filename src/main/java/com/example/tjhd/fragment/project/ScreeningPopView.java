/*
 * Shows a full-width drop-down list of TabItemData entries under an anchor view, built once by
 * init() from the constructor. A row tap first hands the entry to the subclass through the
 * abstract onItemClickListener and then closes the popup. Tapping the outside area view, or
 * touching outside the window, also closes it. Every close goes through the PopupWindow dismiss
 * callback, which forwards to the OnDismissListener, so that listener must be set before the popup
 * is first dismissed.
 */
package com.example.tjhd.fragment.project;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.fragment.project.adapter.ScreeningPopViewAdapter;

import java.util.ArrayList;

public abstract class ScreeningPopView {

    private String type;
    private Context context;
    private PopupWindow popupWindow;
    private View view;
    private ArrayList<TabItemData> items;
    private OnDismissListener mListener;

    public ScreeningPopView(Context context, View view, ArrayList<TabItemData> items, String type) {
        this.context = context;
        this.view = view;
        this.items = items;
        this.type = type;

        // init() reads type and items to build the adapter, so they are assigned before it runs.
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.project_screening_pop_view, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView recyclerView = contentView.findViewById(R.id.project_screening_pop_view_recycler);
        View outsideView = contentView.findViewById(R.id.project_screening_pop_view_view);

        // Not focusable but outside-touchable, with a background drawable set, so a touch outside
        // the window closes it without the popup taking focus.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every close path (row tap, outside area, outside touch), and calls the
                // listener without a null check.
                mListener.onDismissClick();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ScreeningPopViewAdapter adapter = new ScreeningPopViewAdapter(context, type);
        adapter.upDataList(items);
        recyclerView.setAdapter(adapter);
        // The subclass callback runs before dismiss(), so it sees the chosen entry before the
        // dismiss listener fires.
        adapter.setOnItemClickListener(new ScreeningPopViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TabItemData data) {
                onItemClickListener(position, data);
                dismiss();
            }
        });
        // The outside area view is part of the inflated content, so its taps reach this listener
        // rather than the outside-touch handling.
        outsideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void show() {
        // Placed directly below the anchor view; width is MATCH_PARENT from init().
        popupWindow.showAsDropDown(view);
    }

    /**
     * Does nothing when the window is already hidden, so a row tap and an outside tap can both
     * call it.
     */
    public void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mListener = listener;
    }

    public interface OnDismissListener{
        void onDismissClick();
    }

    /**
     * Receives the tapped row's adapter position and entry; implemented by each user of this
     * popup.
     */
    public abstract void onItemClickListener(int position, TabItemData data);
}
