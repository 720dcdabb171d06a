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
            } catch (IllegalArgumentException | IllegalStateException ignored) {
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

    /** The length in dp as pixels on the context's screen, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The text as a number, 0 when it is none. */
    public static double convertDouble(String number) {
        try {
            return new BigDecimal(number.trim()).doubleValue();
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** Whether the text is an unsigned number: digits with at most one decimal point ("12", "12.5"). */
    public static boolean isNumericDigit(String text) {
        return text != null && text.matches("\\d+(\\.\\d+)?");
    }

    /** Whether the text holds a Chinese character. */
    public static boolean isChinese(String text) {
        return text != null && text.matches(".*[\\u4e00-\\u9fa5].*");
    }

    private static long lastClickTime = Long.MIN_VALUE / 2;

    /** True for a tap to be handled; false for one within a second of the last handled tap. */
    public static boolean isClickAllowed() {
        long now = android.os.SystemClock.elapsedRealtime();
        if (Math.abs(now - lastClickTime) < 1000) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** Gives the dialog's window this share of the screen's width, centred. */
    public static void setDialogWindow(android.app.Activity act, android.app.Dialog dialog, double widthShare) {
        android.view.Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (act.getResources().getDisplayMetrics().widthPixels * widthShare);
        lp.gravity = android.view.Gravity.CENTER;
        window.setAttributes(lp);
    }

    /** Puts the dialog at the bottom, full width, this share of the screen's height. */
    public static void setDialogWindowBottom(android.app.Activity act, android.app.Dialog dialog, double heightShare) {
        android.view.Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = (int) (act.getResources().getDisplayMetrics().heightPixels * heightShare);
        lp.gravity = android.view.Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    /** Hears which button of show_button_Dialog was tapped, by its label. */
    public interface OnButtonClickListener {
        void onButtonClick(String text);
    }

    private static OnButtonClickListener buttonClickListener;

    /** Sets who hears the next show_button_Dialog's buttons. */
    public static void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    /** A prompt with one or two buttons (button2 "" shows one) and a title ("" gives 提示); a tap passes the button's label on. */
    public static void show_button_Dialog(android.app.Activity act, String content, String button1, String button2, String title) {
        com.example.tjhd.dialog.HintDialog dialog = new com.example.tjhd.dialog.HintDialog(act, content, button1, button2, title);
        dialog.setOnClickListener(text -> {
            if (buttonClickListener != null) {
                buttonClickListener.onButtonClick(text);
            }
        });
        dialog.show();
        setDialogWindow(act, dialog, 0.75);
    }

    /** Hides the soft keyboard that the view's window shows. */
    public static void hideSoftInput(android.view.View view, Context context) {
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Whether the path or address names a picture, by its extension. */
    public static boolean Image(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(java.util.Locale.ROOT);
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif")
                || p.endsWith(".bmp") || p.endsWith(".webp") || p.endsWith(".heic");
    }

    /** The size of the local file in bytes, as text ("0" when it is missing). */
    public static String getFileLength(String path) {
        return path == null ? "0" : String.valueOf(new java.io.File(path).length());
    }

    /** Shows the pictures full screen, starting at this one. */
    public static void imageBrower(int position, java.util.ArrayList<String> urls, android.app.Activity act) {
        android.content.Intent intent = new android.content.Intent(act, com.example.image.ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        act.startActivity(intent);
    }

    /** The amount with two decimals and the sign in front when it is above 0 ("5" and "-" give "-5.00"). */
    public static String setHeadMoney(String money, String head) {
        String amount = keepDecimal(money);
        if (amount.isEmpty()) {
            return money == null ? "" : money;
        }
        return new BigDecimal(amount).signum() > 0 ? head + amount : amount;
    }

    /** a minus b, exactly; text that is no number counts as 0. */
    public static String subtractAmount(String a, String b) {
        return BigDecimal.valueOf(convertDouble(a)).subtract(BigDecimal.valueOf(convertDouble(b)))
                .stripTrailingZeros().toPlainString();
    }

    /** Whether the path or address names a video, by its extension. */
    public static boolean MP4(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(java.util.Locale.ROOT);
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        return p.endsWith(".mp4") || p.endsWith(".mov") || p.endsWith(".3gp") || p.endsWith(".avi") || p.endsWith(".mkv");
    }

    /** How the forms' picture slots show a picture: cropped to fill the slot, a grey one when it cannot load. */
    public static com.bumptech.glide.request.RequestOptions get_RequestOptions() {
        return new com.bumptech.glide.request.RequestOptions().centerCrop()
                .error(com.example.tjhd.R.drawable.icon_image_error);
    }

    /** Whether the path or address names a CAD drawing, by its extension. */
    public static boolean Dwg(String path) {
        return hasExtension(path, "dwg", "dxf");
    }

    /** Whether the path or address names a spreadsheet, by its extension. */
    public static boolean Excel(String path) {
        return hasExtension(path, "xls", "xlsx", "csv");
    }

    /** Whether the path or address names a slide deck, by its extension. */
    public static boolean Ppt(String path) {
        return hasExtension(path, "ppt", "pptx");
    }

    /** Whether the path or address names a plain text file, by its extension. */
    public static boolean Txt(String path) {
        return hasExtension(path, "txt");
    }

    private static boolean hasExtension(String path, String... extensions) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(java.util.Locale.ROOT);
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        for (String e : extensions) {
            if (p.endsWith("." + e)) {
                return true;
            }
        }
        return false;
    }

    /** The number with one decimal place, "" when it is none. */
    public static String keepDecimal_one(String number) {
        try {
            return new BigDecimal(number.trim()).setScale(1, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    /** Takes the focus off the search box and hides the keyboard. */
    public static void clearFocus(android.widget.EditText edit, android.app.Activity act) {
        edit.clearFocus();
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /** Gives the box the focus and opens the keyboard on it. */
    public static void showSoftInputFromWindow(android.app.Activity act, android.widget.EditText edit) {
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }

    /** The text cut to its first max characters with "..." after it when it is longer. */
    public static String handleText(String text, int max) {
        if (text == null) {
            return "";
        }
        return text.length() > max ? text.substring(0, max) + "..." : text;
    }

    /** Whether the screen is gone or going (null, finishing or destroyed). */
    public static boolean isDestroy(android.app.Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** dp to pixels on this device's screen, rounded. */
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The exact sum of two amounts. */
    public static double add(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    /** The exact sum of an amount and a text amount; text that is no number counts as 0. */
    public static double add(double a, String b) {
        return add(a, convertDouble(b));
    }

    /** The exact product of two text amounts; text that is no number counts as 0. */
    public static double multiply(String a, String b) {
        return BigDecimal.valueOf(convertDouble(a)).multiply(BigDecimal.valueOf(convertDouble(b))).doubleValue();
    }

    /** A number without trailing zeros ("3.00" gives "3", "9.50" gives "9.5"); other text as it is. */
    public static String trimZero(String number) {
        try {
            return new BigDecimal(number.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException | NullPointerException e) {
            return number == null ? "" : number;
        }
    }

    /** The app's version code, 0 when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Compares two versions part by part ("5.63.2", "5632"): 1 when the first is newer, -1 when
     * it is older, 0 when they are the same (missing parts count as 0, parts that are no number as 0).
     */
    public static int compareVersion(String version1, String version2) {
        String[] a = version1.trim().split("\\.");
        String[] b = version2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? convertLong(a[i]) : 0;
            long y = i < b.length ? convertLong(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long convertLong(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A whole number without decimals ("9.00" gives "9"); other numbers without trailing zeros ("6.50" gives "6.5"); other text as it is. */
    public static String convertToIntString(String number) {
        try {
            BigDecimal n = new BigDecimal(number.trim()).stripTrailingZeros();
            return n.scale() <= 0 ? n.setScale(0).toPlainString() : n.toPlainString();
        } catch (NumberFormatException | NullPointerException e) {
            return number == null ? "" : number;
        }
    }

    /** An amount with two decimals and thousands separators ("12345.6" gives "12,345.60"); "" when it is no number. */
    public static String keepDecimal_money(String number) {
        String amount = keepDecimal(number);
        return amount.isEmpty() ? "" : new java.text.DecimalFormat("#,##0.00").format(new BigDecimal(amount));
    }

    /** The day before the date (the navigation's 前一天). */
    public static java.util.Date getPreviousDay(java.util.Date date) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(date);
        c.add(java.util.Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }

    /** The day after the date (the navigation's 后一天). */
    public static java.util.Date getAfterDay(java.util.Date date) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(date);
        c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** Shows the dialog as a sheet across the bottom of the screen. */
    public static void setAttributes(android.app.Activity act, android.app.Dialog dialog) {
        android.view.Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = act.getResources().getDisplayMetrics().widthPixels;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = android.view.Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    /** The weekday of a date ("yyyy-MM-dd") as prefix plus 日, 一 ... 六 ("2024-05-05" with "周" gives "周日"). */
    public static String getWeek(String date, String prefix) {
        return com.example.tjhd.project_details.attendance.DateUtils.getWeek(date, prefix);
    }

    /** The day ("yyyy-MM-dd") that starts a date or date-time, or null. */
    private static java.time.LocalDate dayOf(String text) {
        try {
            return java.time.LocalDate.parse(text.trim().substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The days from start to end ("yyyy-MM-dd"), both ends included or, when withEnds is false, left out; empty when either does not parse. */
    public static java.util.List<String> getDates(String start, String end, boolean withEnds) {
        java.util.List<String> dates = new java.util.ArrayList<>();
        java.time.LocalDate from = dayOf(start == null ? "" : start);
        java.time.LocalDate to = dayOf(end == null ? "" : end);
        if (from == null || to == null) {
            return dates;
        }
        for (java.time.LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            if (withEnds || (!d.equals(from) && !d.equals(to))) {
                dates.add(d.toString());
            }
        }
        return dates;
    }

    /** The day of the month of a date ("2024-05-06" gives "6"); "" when it does not parse. */
    public static String DAY_OF_MONTH(String date) {
        java.time.LocalDate d = dayOf(date == null ? "" : date);
        return d == null ? "" : String.valueOf(d.getDayOfMonth());
    }

    /** How many days lie between the two dates or date-times, counted by day and never negative; 0 when one does not parse. */
    public static int getGapCount(String first, String second) {
        java.time.LocalDate a = dayOf(first == null ? "" : first);
        java.time.LocalDate b = dayOf(second == null ? "" : second);
        if (a == null || b == null) {
            return 0;
        }
        return (int) Math.abs(java.time.temporal.ChronoUnit.DAYS.between(a, b));
    }

    /** Compares two dates or date-times by day: 1 when the first is later, 2 the same day, 3 earlier (also when one does not parse). */
    public static int getTimeCompareSize(String first, String second) {
        java.time.LocalDate a = dayOf(first == null ? "" : first);
        java.time.LocalDate b = dayOf(second == null ? "" : second);
        if (a == null || b == null) {
            return 3;
        }
        return a.isAfter(b) ? 1 : a.isEqual(b) ? 2 : 3;
    }

    /** A notice with one button (its label button), titled title ("" gives 提示). */
    public static void show_remind_Dialog(android.app.Activity act, String content, String title, String button) {
        com.example.tjhd.dialog.HintDialog dialog = new com.example.tjhd.dialog.HintDialog(act, content, button, "", title);
        dialog.setOnClickListener(text -> {
        });
        dialog.show();
        setDialogWindow(act, dialog, 0.75);
    }

    /** The values of the survey form being filled, by form item id; the survey screen empties it when it closes. */
    public static final java.util.Map<String, String> mReportMap = new java.util.HashMap<>();

    /** Whether the text is a whole number of digits only ("12"; not "12.5", "-1" or ""). */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("\\d+");
    }

    /** A subcontractor group's full name ("6" is the emergency maintenance team); other values are shown as given. */
    public static String get_mall_group_name_full(String mall_group) {
        if ("6".equals(mall_group)) {
            return "应急维保队";
        }
        return mall_group == null ? "" : mall_group;
    }

    /** The group's two-character tag: the first two characters of its full name. */
    public static String get_mall_group_name(String mall_group) {
        String full = get_mall_group_name_full(mall_group);
        return "6".equals(mall_group) ? "维保" : (full.length() > 2 ? full.substring(0, 2) : full);
    }

    /** The app's own folder on the storage (TJHD under getInnerSDCardPath()), where its files are kept. */
    public static String getTJHDFolderPath() {
        return getInnerSDCardPath() + "TJHD/";
    }
}
