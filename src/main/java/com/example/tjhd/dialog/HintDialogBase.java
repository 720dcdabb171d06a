/*
 * Static helpers that show one HintDialog at a time. The shared hintDialog field remembers the
 * latest dialog, and a new request is ignored while it is still showing. Each overload builds the
 * dialog, blocks back-press and outside-touch cancelling, gives it a transparent background, shows
 * it and then sets the window to 80% of the screen width. Button taps go to the static mListener,
 * except in the three-argument showDialog, which installs an empty listener so a tap only closes
 * the dialog.
 */
package com.example.tjhd.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.example.tjhd.R;

public class HintDialogBase {
    /**
     * Shared by every overload; it is checked before each show so a second dialog cannot stack on
     * top of one that is still open.
     */
    private static HintDialog hintDialog;
    /**
     * One listener shared by all callers; each setOnClickListener call replaces the previous one,
     * so set it just before using a forwarding overload.
     */
    private static OnClickListener mListener;


    public static void showDialog(Context mContext, String content, String button1, String button2, String title) {
        // A dialog that has already been dismissed is replaced; one that is still showing makes
        // this call do nothing, so its content and buttons are not updated.
        if (null == hintDialog || !hintDialog.isShowing()) {
            hintDialog = new HintDialog(mContext, content, button1, button2, title);
            hintDialog.setOnClickListener((text) -> {
                mListener.onClick(text);
            });
            // Because back-press and outside-touch cancelling are both disabled, a button tap is
            // the only way to close the dialog.
            hintDialog.setCancelable(false);
            hintDialog.setCanceledOnTouchOutside(false);
            hintDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            hintDialog.show();

            // The width is applied after show(), overriding the dialog's default layout width.
            Window window = hintDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            // For example, a 1080-pixel-wide screen gives 864, and 1081 gives 864.8, which the int
            // cast truncates to 864.
            params.width = (int) (screenWidth * 0.8); // 设置为屏幕宽度的80%
            window.setAttributes(params);
        }
    }

    /**
     * Same as the titled overload, but HintDialog falls back to its default title.
     */
    public static void showDialog(Context mContext, String content, String button1, String button2) {
        if (null == hintDialog || !hintDialog.isShowing()) {
            hintDialog = new HintDialog(mContext, content, button1, button2);
            hintDialog.setOnClickListener((text) -> {
                mListener.onClick(text);
            });
            hintDialog.setCancelable(false);
            hintDialog.setCanceledOnTouchOutside(false);
            hintDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            hintDialog.show();

            Window window = hintDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            params.width = (int) (screenWidth * 0.8); // 设置为屏幕宽度的80%
            window.setAttributes(params);
        }
    }

    /**
     * The empty listener means taps only dismiss the dialog, and the static mListener is never
     * called by this variant.
     */
    public static void showDialog(Context mContext, String content, String button1) {
        if (null == hintDialog || !hintDialog.isShowing()) {
            hintDialog = new HintDialog(mContext, content, button1);
            hintDialog.setOnClickListener((text) -> {
            });
            hintDialog.setCancelable(false);
            hintDialog.setCanceledOnTouchOutside(false);
            hintDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            hintDialog.show();

            Window window = hintDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            params.width = (int) (screenWidth * 0.8); // 设置为屏幕宽度的80%
            window.setAttributes(params);
        }
    }

    /**
     * Single-button like the three-argument showDialog, but taps are forwarded to the static
     * mListener, so set it first.
     */
    public static void showDialogOnClick(Context mContext, String content, String button1) {
        if (null == hintDialog || !hintDialog.isShowing()) {
            hintDialog = new HintDialog(mContext, content, button1);
            hintDialog.setOnClickListener((text) -> {
                mListener.onClick(text);
            });
            hintDialog.setCancelable(false);
            hintDialog.setCanceledOnTouchOutside(false);
            hintDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            hintDialog.show();

            Window window = hintDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            params.width = (int) (screenWidth * 0.8); // 设置为屏幕宽度的80%
            window.setAttributes(params);
        }
    }


    /**
     * Every member is static, so no instance is needed to show a dialog.
     */
    public HintDialogBase() {
    }

    public static void setOnClickListener(OnClickListener mOnClickListener) {
        mListener = mOnClickListener;
    }

    public interface OnClickListener {
        public void onClick(String text);
    }


}
