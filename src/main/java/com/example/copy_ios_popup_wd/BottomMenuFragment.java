/*
 * Builds a bottom action sheet as a DialogFragment. setMenuItems supplies the choices,
 * onCreateView turns each one into a row above the cancel row, and onStart pins the window to the
 * bottom at full width. A row closes the sheet only through its own MenuItemOnClickListener; the
 * cancel row closes it directly.
 */
package com.example.copy_ios_popup_wd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tjhd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An iOS-style action sheet at the bottom of the screen: one row per MenuItem, then 取消.
 * A row's tap closes the sheet and runs its item's listener.
 */
public class BottomMenuFragment extends DialogFragment {
    /**
     * Starts empty, so a sheet shown without setMenuItems has only the cancel row.
     */
    private List<MenuItem> menuItems = new ArrayList<>();

    /**
     * Rows are built only in onCreateView, so the list must be set before the sheet is shown;
     * later changes are not drawn.
     */
    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog receives its content view, which is why it comes first here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.bottom_menu_fragment, container, false);
        LinearLayout items = view.findViewById(R.id.bottom_menu_fragment_items);
        for (MenuItem item : menuItems) {
            TextView row = (TextView) inflater.inflate(R.layout.bottom_menu_fragment_item, items, false);
            row.setText(item.getText());
            // A null listener leaves the row doing nothing when tapped.
            row.setOnClickListener(item.getMenuItemOnClickListener());
            items.addView(row);
        }
        view.findViewById(R.id.bottom_menu_fragment_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
