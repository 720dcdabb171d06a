package com.example.tjhd.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * The main page's bid tab. For now only its call popup: it shows the number and dials it when
 * the user confirms (callers ask for the call permission first).
 */
public class mainFragmentBidList extends Fragment {

    public static void showCallPopup(String phone, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("拨打电话")
                .setMessage(phone)
                .setPositiveButton("呼叫", (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone))))
                .setNegativeButton("取消", null)
                .show();
    }
}
