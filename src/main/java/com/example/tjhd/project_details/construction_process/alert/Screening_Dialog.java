/*
 * Builds a filter sheet whose sections depend on the list type passed in, restores the earlier
 * picks from the JSON of a previous confirm, and draws everything in code in onCreate. picked maps
 * each section key to its picked value ("" for none) and is the only selection state. Option taps,
 * reset and confirm all work on it, and refresh recolours every option from it. Confirm dismisses
 * the sheet and calls each listener that is set, both if both are, with values read through
 * value(). An unknown type gives a sheet with no sections.
 */
package com.example.tjhd.project_details.construction_process.alert;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.tjhd.R;
import com.zhy.view.flowlayout.FlowLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter sheet of a list. Each section offers options of one filter; one option of a section
 * may be picked. Confirming hands the picked values back with the selection as JSON, which
 * reopens the sheet as it was left.
 */
public class Screening_Dialog extends Dialog {
    /** The change list's filters: status, initiation type and change type. */
    public interface OnMyClickListener2 {
        void onMyClick(String items_status, String items_cost_type, String items_type, String jsonString);
    }

    /**
     * The other lists' filters: the picked status and type ("" for none), whether any filter is
     * picked, and the selection as JSON.
     */
    public interface OnMyClickListener {
        void onMyClick(String items_status, String items_type, boolean filtered, String jsonString);
    }

    /**
     * One filter: key names it in picked and in the JSON, title heads it, and options keeps the
     * labels in the order given.
     */
    private static class Section {
        final String key;
        final String title;
        final Map<String, String> options = new LinkedHashMap<>(); // label -> value sent

        /**
         * labelValuePairs alternate label and value, so ("待审批", "0", "审批通过", "1") gives two
         * options. An odd count would read past the end. A repeated label keeps its first place
         * but takes the later value.
         */
        Section(String key, String title, String... labelValuePairs) {
            this.key = key;
            this.title = title;
            for (int i = 0; i < labelValuePairs.length; i += 2) {
                options.put(labelValuePairs[i], labelValuePairs[i + 1]);
            }
        }
    }

    private final Activity act;
    private final List<Section> sections = new ArrayList<>();
    /**
     * Filled in the constructor with one entry per section, so reset and the JSON handed back
     * carry every section key.
     */
    private final Map<String, String> picked = new LinkedHashMap<>();
    /**
     * Maps each section key to its option views, filled in onCreate so refresh can recolour them.
     */
    private final Map<String, List<TextView>> optionViews = new LinkedHashMap<>();
    private OnMyClickListener2 mListener2;
    private OnMyClickListener mListener;

    public Screening_Dialog(Activity act, String type, String json) {
        this(act, type, json, null);
    }

    public Screening_Dialog(Activity act, String type, String json, ArrayList<String> duty) {
        super(act);
        this.act = act;
        // The values sent can differ from the labels. The change list sends labels as values for
        // status and type, while 发起类型 and the other lists send codes, for example 装饰班组 sends "2".
        if (type.equals("洽商")) {
            sections.add(new Section("status", "状态", "待提交", "待提交", "待审批", "待审批", "待确认", "待确认",
                    "待调整", "待调整", "待核项", "待核项", "待核价", "待核价", "待决策", "待决策",
                    "变更生效", "变更生效", "变更拒绝", "变更拒绝", "已撤回", "已撤回"));
            // Only a project manager initiates for the teams, so only he filters by initiator.
            if (duty != null && duty.contains("项目经理")) {
                sections.add(new Section("cost_type", "发起类型", "项目经理", "0", "装饰班组", "2", "暖通班组", "3", "拆除班组", "4"));
            }
            sections.add(new Section("type", "变更类型", "设计变更", "设计变更", "现场签证", "现场签证", "工程洽商", "工程洽商"));
        } else if (type.equals("保证金")) {
            sections.add(new Section("status", "状态", "待审批", "0", "审批通过", "1", "审批拒绝", "2", "已撤回", "3"));
        } else if (type.equals("扣质保金")) {
            sections.add(new Section("status", "状态", "待审批", "0", "审批通过", "1", "审批拒绝", "2", "已撤回", "3"));
            sections.add(new Section("type", "扣款类型", "分包扣款", "0", "商务扣款", "1"));
        } else if (type.equals("问题提报")) {
            sections.add(new Section("status", "状态", "待处理", "1", "待确认", "2", "已解决", "3", "已撤回", "0"));
            // The problem reports read the second value handed back as with_me.
            sections.add(new Section("type", "处理人", "待我处理", "1"));
        } else if (type.equals("销项整改")) {
            sections.add(new Section("status", "状态", "待整改", "1", "待销项", "2", "已销项", "3", "已撤回", "0"));
            // The rectification list reads the second value handed back as with_me.
            sections.add(new Section("type", "整改人", "待我整改", "1"));
        } else if (type.equals("保证金记录")) {
            // The deposit records list reads the first value handed back as its record type.
            sections.add(new Section("status", "记录类型", "缴纳", "1", "退款", "2", "扣除", "3", "补缴", "4"));
        }
        try {
            // Each section's value is restored by key. A key missing from json reads as "", and
            // keys that match no section are dropped. For example, {"status":"1","type":""} for
            // 扣质保金 reopens with 审批通过 picked and no type.
            JSONObject state = new JSONObject(json);
            for (Section section : sections) {
                picked.put(section.key, state.optString(section.key, ""));
            }
        } catch (JSONException e) {
            for (Section section : sections) {
                picked.put(section.key, "");
            }
        }
    }

    public void setOnMyClickListener2(OnMyClickListener2 listener) {
        mListener2 = listener;
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 12 dp in pixels, for example 36 at density 3. It is used for padding and, halved, for
        // the option margins.
        int pad = (int) (12 * act.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(act);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout content = new LinearLayout(act);
        content.setOrientation(LinearLayout.VERTICAL);
        for (Section section : sections) {
            TextView title = new TextView(act);
            title.setText(section.title);
            title.setTextColor(act.getResources().getColor(R.color.c333333));
            title.setPadding(0, pad, 0, pad / 2);
            content.addView(title);
            // The FlowLayout wraps options onto new lines as the width fills.
            FlowLayout flow = new FlowLayout(act, null);
            List<TextView> views = new ArrayList<>();
            for (Map.Entry<String, String> option : section.options.entrySet()) {
                TextView tv = new TextView(act);
                tv.setText(option.getKey());
                // The tag carries the value to send, which the click handler and refresh compare
                // against picked.
                tv.setTag(option.getValue());
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(pad, pad / 2, pad, pad / 2);
                tv.setOnClickListener(v -> {
                    String value = (String) v.getTag();
                    // Tapping the picked option again clears the section, and tapping another
                    // replaces it, so at most one option per section is picked. Example: with
                    // status "1" picked, tapping "1" gives "" and tapping "2" gives "2".
                    picked.put(section.key, value.equals(picked.get(section.key)) ? "" : value);
                    refresh();
                });
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, pad / 2, pad / 2);
                flow.addView(tv, lp);
                views.add(tv);
            }
            optionViews.put(section.key, views);
            content.addView(flow);
        }
        ScrollView scroll = new ScrollView(act);
        scroll.addView(content);
        // A height of 0 with weight 1 gives the scroll the space left above the buttons, so the
        // buttons stay on screen when there are many options.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(act);
        Button reset = new Button(act);
        reset.setText("重置");
        reset.setOnClickListener(v -> {
            // Reset keeps every key and only empties the values, so the JSON still lists each
            // section.
            for (String key : picked.keySet()) {
                picked.put(key, "");
            }
            refresh();
        });
        Button confirm = new Button(act);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            // The sheet is dismissed before the listeners run.
            dismiss();
            if (mListener2 != null) {
                // For 洽商 without a 发起类型 section, cost_type has no key in picked, so value() hands
                // back "".
                mListener2.onMyClick(value("status"), value("cost_type"), value("type"), new JSONObject(picked).toString());
            }
            if (mListener != null) {
                // filtered is true when status or type is non-empty; for example, status "" with
                // type "1" gives true.
                mListener.onMyClick(value("status"), value("type"), !value("status").isEmpty() || !value("type").isEmpty(),
                        new JSONObject(picked).toString());
            }
        });
        buttons.addView(reset, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        // Colours the options picked from the restored state before the sheet is first shown.
        refresh();
    }

    private String value(String key) {
        String value = picked.get(key);
        return value == null ? "" : value;
    }

    /** Picked options are blue on pale blue, the others grey on white. */
    private void refresh() {
        for (Map.Entry<String, List<TextView>> entry : optionViews.entrySet()) {
            for (TextView tv : entry.getValue()) {
                // An option is on when its tag equals the section's picked value. "" matches no
                // option, so an empty pick leaves every option grey.
                boolean on = tv.getTag().equals(picked.get(entry.getKey()));
                tv.setTextColor(act.getResources().getColor(on ? R.color.c3171F1 : R.color.c555555));
                tv.setBackgroundColor(on ? Color.parseColor("#E6EEFD") : Color.parseColor("#F5F5F5"));
            }
        }
    }
}
