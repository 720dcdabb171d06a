package com.example.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Helpers shared by the screens: toasts, the loading dialog, numbers and paths. */
public class Util {
    private static ProgressDialog loadingDialog;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows the loading dialog with the message, replacing one still showing. */
    public static void showdialog(Context context, String msg) {
        dialog_dismiss();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /** Closes the loading dialog, if one is showing. */
    public static void dialog_dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // its screen is gone already
            }
        }
        loadingDialog = null;
    }

    /** The number with two decimals, rounded half up ("12.5" gives "12.50"); "" when it is no number. */
    public static String keepDecimal(String number) {
        try {
            return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    public static String keepDecimal(double number) {
        return keepDecimal(String.valueOf(number));
    }

    /** The exact product of two numbers. */
    public static double mul(double a, double b) {
        return new BigDecimal(String.valueOf(a)).multiply(new BigDecimal(String.valueOf(b))).doubleValue();
    }

    /** The text as a whole number, 0 when it is none. */
    public static int convertInt(String number) {
        try {
            return new BigDecimal(number.trim()).intValue();
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** The device's shared storage folder, ending with a separator. */
    public static String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    /** The app's version name, "" when it cannot be read. */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
