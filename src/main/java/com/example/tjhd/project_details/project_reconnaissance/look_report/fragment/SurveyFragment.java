/*
 * Builds one page of a survey report from SurveyActivity's page JSON and keeps the page's item
 * values in step with that activity. onAttach flattens the page into items, each top-level item
 * followed by its children, seeds Util.mReportMap and works out which items show. onCreateView
 * builds one row per item in that order, so an item's position is its index in items. Inputs
 * report edits to the host, which calls back methods such as ChangeText or SelectOptions with the
 * value to keep; each of these ends in set, which re-checks every item's rules and tells the host
 * which rows appear or vanish.
 */
package com.example.tjhd.project_details.project_reconnaissance.look_report.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.example.base.BaseFragment;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.project_reconnaissance.SurveyActivity;
import com.example.tjhd.project_details.project_reconnaissance.new_report.tool.ProjectMapAdressBean;
import com.example.tjhd.project_details.project_reconnaissance.new_report.tool.SurVeyFramentBean;
import com.example.tjhd.project_details.project_reconnaissance.new_report.tool.fwxc_data_classes;
import com.example.tjhd.project_details.upload_file.Upload_file_Management;
import com.google.gson.Gson;
import com.lcw.library.imagepicker.ImagePicker;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One page of a survey report (SurveyActivity's page "index"): its items one under another, each
 * with its name (" *" when required) and an input by its layout_type: 单行文本 / 多行文本 (text),
 * 数字 (a number, tidied to two decimals when the field is left), 单选 / 多选 (choices), 日期 (a date
 * picker), 地址 (an address), 区间 (two values "from~to"), 图片 (pictures, uploaded when picked) and
 * 页内二级标题 (a heading over its own items). An item whose logic rules do not hold is hidden and
 * leaves the report. Every change goes through the SurveyActivity, which keeps the values that are
 * saved and hands the new value back here; Util.mReportMap holds the values for the rules.
 * Input views carry tags: "survey_input_<id>" (and "survey_input2_<id>" for the second value of a
 * range), "survey_option_<id>_<value>", "survey_add_<id>", "survey_row_<id>".
 */
public class SurveyFragment extends BaseFragment {
    /** Picking pictures for the item at position p uses request code REQUEST_FILES + p. */
    private static final int REQUEST_FILES = 3000;
    /**
     * This prefix is removed from uploaded file URLs, so stored file values hold only the path
     * after it.
     */
    private static final String FILE_HOST = "https://files.example/";

    /**
     * index is this page's position in host.mDatas and is passed with every host call; state 0
     * allows editing.
     */
    private int index;
    private int state;
    private final ArrayList<Item> items = new ArrayList<>();
    private final Gson gson = new Gson();
    private LinearLayout container;
    /**
     * This is true while this class writes a value into an input, so the text watchers ignore that
     * change and do not call the host again.
     */
    private boolean binding;

    /** One item of the page, with its current value and its views. */
    private static class Item {
        SurVeyFramentBean.Childbean bean;
        /**
         * The value is kept in its stored form: plain text, comma-joined option values, "from~to",
         * address JSON or a JSON file list.
         */
        String value;
        /**
         * This holds whether the item's rules let it show; a hidden item's row is GONE and the
         * host is told to clear it.
         */
        boolean visible = true;
        View row;
        EditText edit;
        EditText edit2;
        TextView text;
        LinearLayout files;
        Button add;
        /**
         * These are the item's radio buttons or check boxes, kept so they can be enabled or
         * disabled with the state.
         */
        final List<View> choices = new ArrayList<>();
    }

    /**
     * The page index, project id and survey info go into the arguments so they survive the
     * fragment being recreated; a null survey info is stored as "{}".
     */
    public static SurveyFragment getInstance(int index, String projectId, JSONObject surveyInfo) {
        SurveyFragment fragment = new SurveyFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("project_id", projectId);
        args.putString("survey_info", surveyInfo == null ? "{}" : surveyInfo.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every host call assumes the fragment sits in a SurveyActivity; the cast fails otherwise.
     */
    private SurveyActivity host() {
        return (SurveyActivity) act;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        index = requireArguments().getInt("index");
        SurveyActivity host = (SurveyActivity) context;
        // Items are built only once: a reattach with items already present, or a page index past
        // host.mDatas, leaves the list as it is.
        if (!items.isEmpty() || host.mDatas == null || index >= host.mDatas.size()) {
            return;
        }
        state = host.state;
        SurVeyFramentBean page = gson.fromJson(host.mDatas.get(index), SurVeyFramentBean.class);
        // Only two levels are read, a top-level item and its direct children; deeper children are
        // not added.
        for (SurVeyFramentBean.Childbean bean : page.getChildren()) {
            add(bean);
            for (SurVeyFramentBean.Childbean child : bean.getChildren()) {
                add(child);
            }
        }
        // Visibility is worked out only after every item has put its value in mReportMap, so a
        // rule may depend on an item later on the page.
        for (Item item : items) {
            item.visible = shown(item);
        }
    }

    private void add(SurVeyFramentBean.Childbean bean) {
        Item item = new Item();
        item.bean = bean;
        item.value = bean.getValue();
        items.add(item);
        // Each item's starting value goes into mReportMap under its id, which is what shown reads
        // for rule conditions.
        Util.mReportMap.put(bean.getId(), item.value);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey, parent, false);
        container = view.findViewById(R.id.fragment_survey_linear);
        // p is the row's position in items; it becomes the pos used by the inputs and by the
        // picture request code.
        for (int p = 0; p < items.size(); p++) {
            container.addView(row(items.get(p), p));
        }
        // Applies the current state to the new views, enabling or disabling the inputs and hiding
        // the add button when the page is only viewed.
        ChangeEdi(state);
        return view;
    }

    private View row(Item item, int pos) {
        Context c = requireContext();
        String id = item.bean.getId();
        String type = item.bean.getLayout_type();
        LinearLayout row = new LinearLayout(c);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setTag("survey_row_" + id);
        int pad = Util.dp2px(c, 12);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        item.row = row;
        TextView label = new TextView(c);
        label.setTextColor(ContextCompat.getColor(c, R.color.c333333));
        // A unit is shown in full-width brackets after the name, and required items end with " *".
        String unit = item.bean.getUnit().isEmpty() ? "" : "（" + item.bean.getUnit() + "）";
        label.setText(item.bean.getName() + unit + (item.bean.isRequired() ? " *" : ""));
        row.addView(label);
        switch (type) {
            case "页内二级标题":
                label.setTypeface(Typeface.DEFAULT_BOLD);
                label.setTextSize(16);
                row.setBackgroundColor(ContextCompat.getColor(c, R.color.cF5F5F5));
                break;
            case "数字":
                item.edit = edit(c, row, id, item.value);
                item.edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Every keystroke updates the item, which may show or hide other items, and passes
                // the raw text to the host.
                item.edit.addTextChangedListener(watcher(() -> {
                    String v = item.edit.getText().toString();
                    set(item, v);
                    host().SelectText(id, v, index, pos);
                }));
                item.edit.setOnFocusChangeListener((v, focused) -> {
                    String number = item.edit.getText().toString().trim();
                    // Leaving the field hands the number to the host for tidying, unless the text
                    // is empty or just ".".
                    if (!focused && !number.isEmpty() && !number.equals(".")) {
                        host().ChangeNum(id, number, index, pos);
                    }
                });
                break;
            case "单选":
            case "多选":
                boolean single = type.equals("单选");
                ViewGroup group = single ? new RadioGroup(c) : new LinearLayout(c);
                ((LinearLayout) group).setOrientation(LinearLayout.HORIZONTAL);
                // The value is a comma-joined list of option values, so "a,c" checks the options
                // whose values are a and c.
                List<String> chosen = java.util.Arrays.asList(item.value.split(","));
                for (SurVeyFramentBean.Childbean.OptionBean option : item.bean.getOptions()) {
                    android.widget.CompoundButton button = single ? new RadioButton(c) : new CheckBox(c);
                    button.setId(View.generateViewId());
                    button.setText(option.getName());
                    button.setTag("survey_option_" + id + "_" + option.getValue());
                    group.addView(button);
                    // setChecked runs before the listener is attached, so restoring the stored
                    // choice does not call the host.
                    button.setChecked(chosen.contains(option.getValue()));
                    button.setOnCheckedChangeListener((b, checked) -> {
                        // A radio button that its group unchecks is ignored, so only the newly
                        // checked one reports; check boxes report both ways, with 1 or 0.
                        if (binding || single && !checked) {
                            return;
                        }
                        host().SelectOption(id, type, option.getValue(), option.getName(), index, pos, checked ? 1 : 0);
                    });
                    item.choices.add(button);
                }
                row.addView(group);
                break;
            case "日期":
                item.text = new TextView(c);
                item.text.setTag("survey_input_" + id);
                item.text.setHint("请选择");
                item.text.setTextColor(ContextCompat.getColor(c, R.color.c333333));
                item.text.setText(item.value);
                item.text.setPadding(0, pad / 2, 0, pad / 2);
                item.text.setOnClickListener(v -> pickDate(item, pos));
                row.addView(item.text);
                break;
            case "地址":
                // An address value is JSON; only its value text is edited here, and the current
                // JSON is passed along so its other fields are kept.
                item.edit = edit(c, row, id, address(item.value).getValue());
                item.edit.addTextChangedListener(watcher(() ->
                        host().ChangeMapText(id, item.edit.getText().toString(), index, pos, item.value)));
                break;
            case "区间":
                LinearLayout two = new LinearLayout(c);
                two.setOrientation(LinearLayout.HORIZONTAL);
                // Appending "~" ensures at least two parts: "" gives ["", ""], "3" gives ["3",
                // ""], and "1~5" gives ["1", "5", ""].
                String[] parts = (item.value + "~").split("~", -1);
                item.edit = edit(c, two, id, parts[0]);
                TextView to = new TextView(c);
                to.setText(" ~ ");
                two.addView(to);
                // The tag set from the null id is replaced on the next line.
                item.edit2 = edit(c, two, null, parts[1]);
                item.edit2.setTag("survey_input2_" + id);
                item.edit.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                item.edit2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                row.addView(two);
                TextWatcher rangeWatcher = watcher(() -> {
                    String from = item.edit.getText().toString().trim();
                    String till = item.edit2.getText().toString().trim();
                    // Two empty halves send ""; otherwise "from~to" is sent even when one half is
                    // empty, such as "3~", which empty() still counts as unfilled.
                    host().ChangeTwoText(id, from.isEmpty() && till.isEmpty() ? "" : from + "~" + till, index, pos);
                });
                item.edit.addTextChangedListener(rangeWatcher);
                item.edit2.addTextChangedListener(rangeWatcher);
                break;
            case "图片":
                item.files = new LinearLayout(c);
                item.files.setOrientation(LinearLayout.VERTICAL);
                row.addView(item.files);
                item.add = new Button(c);
                item.add.setText("添加图片");
                item.add.setTag("survey_add_" + id);
                // Each pick of up to 9 pictures uses request code REQUEST_FILES plus this item's
                // position, for example 3002 for position 2, so the result finds its item.
                item.add.setOnClickListener(v -> ImagePicker.getInstance()
                        .setTitle("选择图片")
                        .showCamera(false)
                        .showImage(true)
                        .showVideo(false)
                        .setMaxCount(9)
                        .setImageLoader(new GlideLoader())
                        .start(act, REQUEST_FILES + pos));
                row.addView(item.add);
                // Stored files are listed at once, and the list is redrawn after every upload or
                // delete.
                showFiles(item, pos);
                break;
            default:
                item.edit = edit(c, row, id, item.value);
                // Any other type, 单行文本 included, is a text field; 多行文本 only adds three lines.
                if (type.equals("多行文本")) {
                    item.edit.setSingleLine(false);
                    item.edit.setMinLines(3);
                }
                item.edit.addTextChangedListener(watcher(() ->
                        host().ChangeText(id, item.edit.getText().toString(), index, pos)));
                break;
        }
        // Rows of items hidden by their rules are still built but set to GONE, so set can show
        // them later without rebuilding.
        row.setVisibility(item.visible ? View.VISIBLE : View.GONE);
        return row;
    }

    /**
     * Every text input is tagged survey_input_ plus the id and added to parent before it is
     * returned.
     */
    private EditText edit(Context c, ViewGroup parent, String id, String value) {
        EditText edit = new EditText(c);
        edit.setTag("survey_input_" + id);
        edit.setHint("请输入");
        edit.setTextSize(14);
        edit.setText(value);
        parent.addView(edit);
        return edit;
    }

    private TextWatcher watcher(Runnable onChange) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made while binding is true are written by this class itself and are not
                // reported.
                if (!binding) {
                    onChange.run();
                }
            }
        };
    }

    private void pickDate(Item item, int pos) {
        if (state != 0) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        // A stored "yyyy-mm-dd" value opens the picker on that day, with its month lowered by one
        // for Calendar; any other value opens it on today.
        String[] ymd = item.value.split("-");
        if (ymd.length == 3) {
            cal.set(Util.convertInt(ymd[0]), Util.convertInt(ymd[1]) - 1, Util.convertInt(ymd[2]));
        }
        new DatePickerDialog(requireContext(), (view, y, m, d) -> {
            // The picker's 0-based month is raised by one and the fields are zero-padded, so month
            // index 2 and day 5 give "-03-05".
            String date = String.format(Locale.ROOT, "%04d-%02d-%02d", y, m + 1, d);
            host().SelectTime(item.bean.getId(), date, index, pos);
            item.text.setText(date);
            set(item, date);
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Takes the item's new value and shows or hides the items whose rules depend on it. */
    private void set(Item item, String value) {
        // null becomes "", so the map and the empty checks never hold null.
        item.value = value == null ? "" : value;
        Util.mReportMap.put(item.bean.getId(), item.value);
        // Each item is re-checked, but only items whose visibility changed are touched, so
        // unchanged rows send nothing to the host.
        for (Item other : items) {
            boolean shown = shown(other);
            if (shown == other.visible) {
                continue;
            }
            other.visible = shown;
            if (other.row != null) {
                other.row.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
            if (shown) {
                // A newly shown item is handed back to the host with its kept value; 图片 items use
                // the type "files".
                host().AddView(other.bean.getId(), other.value, other.bean.getLayout_type().equals("图片") ? "files" : other.bean.getLayout_type());
            } else {
                host().ClearView(other.bean.getId());
            }
        }
    }

    /**
     * Whether the item shows: the last of its rules whose trigger names it decides; an AND "eq"
     * condition holds when its item has the option value, OR conditions when one of them does.
     */
    private boolean shown(Item item) {
        // With no rule naming this item, it stays shown.
        boolean show = true;
        String id = item.bean.getId();
        for (List<SurVeyFramentBean.Childbean.LogicBean> rules : item.bean.getLogic()) {
            for (SurVeyFramentBean.Childbean.LogicBean rule : rules) {
                boolean named = false;
                for (SurVeyFramentBean.Childbean.LogicBean.TriggerBean trigger : rule.getTrigger()) {
                    // Trigger ids are turned into strings before they are compared with this
                    // item's id.
                    named |= trigger.getForm_item_id() != null && String.valueOf(trigger.getForm_item_id()).equals(id);
                }
                if (!named) {
                    continue;
                }
                boolean all = true;
                boolean anyOr = false;
                boolean hasOr = false;
                for (SurVeyFramentBean.Childbean.LogicBean.ConditionBean condition : rule.getCondition()) {
                    String value = Util.mReportMap.get(String.valueOf(condition.getForm_item_id()));
                    // Values are split on commas, so a 多选 value "a,b" meets a condition on option
                    // b.
                    boolean eq = value != null && java.util.Arrays.asList(value.split(",")).contains(condition.getOption_value());
                    // OR conditions need at least one match among them; other conditions count
                    // only when their expression is eq, and each of those must match.
                    if (condition.getRelation().equals("OR")) {
                        hasOr = true;
                        anyOr |= eq;
                    } else if (condition.getExpression().equals("eq") && !eq) {
                        all = false;
                    }
                }
                // Each named rule overwrites show, so the last one decides; for example, an eq
                // condition that is met with two OR conditions that are both unmet gives false.
                show = all && (!hasOr || anyOr);
            }
        }
        return show;
    }

    private static boolean empty(Item item) {
        String v = item.value == null ? "" : item.value.trim();
        switch (item.bean.getLayout_type()) {
            case "地址":
                // An address counts as empty unless it is JSON whose value text is not blank.
                return !v.startsWith("{") || new Gson().fromJson(v, ProjectMapAdressBean.class).getValue().trim().isEmpty();
            case "图片":
                return v.isEmpty() || v.equals("[]") || v.equals("null");
            case "区间":
                // A range with either end missing is unfilled: "~5", "3~" and "" are empty, while
                // "3~5" is not.
                return v.startsWith("~") || v.endsWith("~") || v.isEmpty();
            default:
                return v.isEmpty() || v.equals("null");
        }
    }

    private ProjectMapAdressBean address(String json) {
        ProjectMapAdressBean bean = null;
        if (json != null && json.trim().startsWith("{")) {
            bean = gson.fromJson(json, ProjectMapAdressBean.class);
        }
        // Non-JSON or null input gives an empty bean, so callers always get an object.
        return bean == null ? new ProjectMapAdressBean() : bean;
    }

    private ArrayList<fwxc_data_classes.FileBean> files(Item item) {
        // Values that do not start with "[", such as "" after the last delete, give an empty list.
        if (item.value == null || !item.value.trim().startsWith("[")) {
            return new ArrayList<>();
        }
        return SurveyActivity.jsonToArrayList(item.value, fwxc_data_classes.FileBean.class);
    }

    private void showFiles(Item item, int pos) {
        item.files.removeAllViews();
        ArrayList<fwxc_data_classes.FileBean> list = files(item);
        for (int i = 0; i < list.size(); i++) {
            LinearLayout line = new LinearLayout(requireContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            TextView name = new TextView(requireContext());
            name.setText(list.get(i).getName());
            name.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            line.addView(name);
            TextView delete = new TextView(requireContext());
            delete.setText("删除");
            delete.setTextColor(ContextCompat.getColor(requireContext(), R.color.cFF5050));
            // Delete links show only while editing; ChangeEdi redraws the list to apply a new
            // state.
            delete.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
            int position = i;
            // i is copied to a final local so each link deletes its own file.
            delete.setOnClickListener(v -> host().FilesDelet(item.bean.getId(), index, pos, position, 0));
            line.addView(delete);
            item.files.addView(line);
        }
    }

    /** The pages' required items that are showing: true when one of them is not filled in. */
    public boolean CheckValue() {
        return !CheckRequri().isEmpty();
    }

    /** The name of the first showing required item that is not filled in, "" when there is none. */
    public String CheckRequri() {
        // Items are checked in page order and headings are skipped, so the first showing required
        // item that is unfilled is the one named.
        for (Item item : items) {
            if (item.visible && item.bean.isRequired() && !item.bean.getLayout_type().equals("页内二级标题") && empty(item)) {
                return item.bean.getName();
            }
        }
        return "";
    }

    /** 0: the items can be changed; 1: they are only shown. */
    public void ChangeEdi(int state) {
        this.state = state;
        boolean on = state == 0;
        for (Item item : items) {
            // Views an item lacks are null and skipped; only the input types that built them have
            // them.
            for (View v : new View[]{item.edit, item.edit2, item.text, item.add}) {
                if (v != null) {
                    v.setEnabled(on);
                }
            }
            if (item.add != null) {
                item.add.setVisibility(on ? View.VISIBLE : View.GONE);
            }
            for (View choice : item.choices) {
                choice.setEnabled(on);
            }
            if (item.files != null) {
                // items.indexOf gives the same position that was used when the row was built.
                showFiles(item, items.indexOf(item));
            }
        }
    }

    /** A text value as the SurveyActivity keeps it (numbers tidied); the input shows it. */
    public void ChangeText(String id, String value, int childPos) {
        Item item = items.get(childPos);
        // The input is rewritten only when the host's value differs, for example after "3.5" is
        // tidied; binding keeps the watcher from sending it back, and the caret goes to the end.
        if (item.edit != null && !item.edit.getText().toString().equals(value)) {
            binding = true;
            item.edit.setText(value);
            item.edit.setSelection(item.edit.getText().length());
            binding = false;
        }
        set(item, value);
    }

    /** A range's value "from~to". */
    public void ChangeTwoText(String id, String value, int childPos) {
        set(items.get(childPos), value);
    }

    /** An address typed: the item's value is the address bean (from STR) with the new text. */
    public void ChangeMapText(String id, String value, int childPos, String STR) {
        ProjectMapAdressBean bean = address(STR);
        bean.setValue(value);
        set(items.get(childPos), gson.toJson(bean));
    }

    /** A choice tapped: 单选 takes it, 多选 adds it (StringTag 1) or drops it (0). */
    public void SelectOptions(String id, String type, String key, String contents, int childPos, int StringTag) {
        Item item = items.get(childPos);
        String value;
        // For 多选 the tapped key is removed and then re-added when checked: "a,b" with key c and
        // tag 1 gives "a,b,c", and with key b and tag 0 gives "a". Blank parts from an empty value
        // are dropped.
        if (type.equals("多选")) {
            ArrayList<String> keys = new ArrayList<>();
            for (String k : item.value.split(",")) {
                if (!k.isEmpty() && !k.equals(key)) {
                    keys.add(k);
                }
            }
            if (StringTag == 1) {
                keys.add(key);
            }
            value = String.join(",", keys);
        } else {
            // For 单选 the tapped key replaces the value.
            value = key;
        }
        // The host is told first, then set updates the item and the items that depend on it.
        host().SelectText(id, value, index, childPos);
        set(item, value);
    }

    /** A picked file (state 0: a picture) at PAth: it is uploaded, then joins the item's files. */
    public void SelectFiles(String id, int state, int childPos, String PAth) {
        Item item = items.get(childPos);
        File file = new File(PAth);
        List<task_item.FileBean> upload = new ArrayList<>();
        // State 0 uploads the path as a jpg picture; any other state uploads it as a plain file.
        upload.add(new task_item.FileBean(PAth, state == 0 ? "jpg" : "file", file.getName(), Util.getFileLength(PAth)));
        Upload_file_Management management = new Upload_file_Management(act, 1);
        management.setOnUploadClickListener((code, done) -> {
            // On a failed upload the item keeps its old files, and a toast asks the user to retry.
            if (code != 200) {
                Util.showToast(act, "上传失败，请重试");
                return;
            }
            ArrayList<fwxc_data_classes.FileBean> list = files(item);
            for (task_item.FileBean f : done) {
                // Uploaded files are appended to those already stored, with the host prefix
                // stripped from each URL.
                String url = f.getUrl().replace(FILE_HOST, "");
                list.add(new fwxc_data_classes.FileBean(url, f.getName(), f.getType(), f.getSize()));
            }
            String value = gson.toJson(list);
            host().onFileChange(id, value);
            set(item, value);
            showFiles(item, childPos);
        });
        // The upload starts here, and the listener above runs when it ends.
        management.GetSignature(upload);
    }

    /** Drops the item's file at position. */
    public void FilesDelet(String id, int childPos, int position, int Type) {
        Item item = items.get(childPos);
        ArrayList<fwxc_data_classes.FileBean> list = files(item);
        // Out-of-range positions leave the files unchanged.
        if (position < 0 || position >= list.size()) {
            return;
        }
        list.remove(position);
        // Removing the last file stores "" rather than "[]"; both count as empty for the required
        // checks.
        String value = list.isEmpty() ? "" : gson.toJson(list);
        host().onFileChange(id, value);
        set(item, value);
        showFiles(item, childPos);
    }

    /** The pictures picked for an item come back here through the SurveyActivity. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3002 maps to the item at position 2; codes from other requests fall outside
        // the item range and are ignored.
        int pos = requestCode - REQUEST_FILES;
        if (resultCode != Activity.RESULT_OK || data == null || pos < 0 || pos >= items.size()) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES);
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            // Each picked path goes to the host with the page index, 0 and the item's position, in
            // one call per picture.
            host().SelectFiles(items.get(pos).bean.getId(), index, 0, pos, path);
        }
    }
}
