/*
 * Shows a process acceptance detail screen as one RecyclerView with several row kinds. Each row is
 * a DataBean that holds a type code and a string, which is either plain text or JSON depending on
 * the type. The host calls upDataList to supply the rows and the current filter label.
 * getItemViewType then passes each bean's type to onCreateViewHolder, which inflates the matching
 * layout, and onBindViewHolder parses the bean's string to fill that layout. The filter row reads
 * the shared items and screening state and reports taps through the listener set by
 * setOnItemClickListener, while sample-image taps open the full-screen pager through imageBrower.
 */
package com.example.tjhd.project_details.process_acceptance.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.image.ImagePagerActivity;
import com.example.image.NoScrollGridView;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.R;
import com.example.tjhd.progress_fill.adapter.Image_File_GridAdapter;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves five numbered row kinds plus one extra layout keyed by 100; a row kind is chosen only by
 * the int stored in its DataBean.
 */
public class processAcceptanceDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values must match the type passed to each DataBean, because getItemViewType returns
     * that field unchanged and onCreateViewHolder compares against these constants.
     */
    private final int TYPE_HEAD = 1;
    private final int TYPE_ITEM = 2;
    private final int TYPE_PERSON = 3;
    private final int TYPE_SORT = 4;
    private final int TYPE_CHECK_CONTENT = 5;
    /**
     * Used to launch the image pager and handed to every image/file grid adapter built while
     * binding.
     */
    private final Activity act;
    /**
     * Stays null until the first upDataList call; getItemCount guards against that, so nothing is
     * bound before the list is set.
     */
    private ArrayList<DataBean> items;
    private OnItemClickListener mListener;
    /**
     * Current filter label; the filter row compares it with three literal labels to pick the
     * highlighted tab and to decide whether to show the empty-result notice.
     */
    private String screening;

    public processAcceptanceDetailsAdapter(Activity act) {
        this.act = act;
    }

    /**
     * Replaces the whole list rather than merging. A null list becomes an empty one, so
     * getItemCount returns 0 and nothing is bound. The full notifyDataSetChanged also rebinds the
     * filter row, whose highlight depends on screening even when the rows are unchanged.
     */
    public void upDataList(ArrayList<DataBean> dataList, String screening) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        this.items = dataList;
        this.screening = screening;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates a distinct layout and wraps it in its own holder class;
        // onBindViewHolder later tells the rows apart with instanceof checks on these holders.
        if (viewType == 100) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quality_records_look_adapter_item_default, parent, false);
            DefaultHolder mHolder = new DefaultHolder(view);
            return mHolder;
        } else if (viewType == TYPE_HEAD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_process_acceptance_details_head, parent, false);
            HeadViewHolder mHolder = new HeadViewHolder(view);
            return mHolder;
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_process_acceptance_details_item, parent, false);
            ItemViewHolder mHolder = new ItemViewHolder(view);
            return mHolder;
        } else if (viewType == TYPE_PERSON) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_process_acceptance_details_person, parent, false);
            PersonViewHolder mHolder = new PersonViewHolder(view);
            return mHolder;
        } else if (viewType == TYPE_SORT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_process_acceptance_details_sort, parent, false);
            SortViewHolder mHolder = new SortViewHolder(view);
            return mHolder;
        } else if (viewType == TYPE_CHECK_CONTENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_process_acceptance_details_check_content, parent, false);
            CheckContentViewHolder mHolder = new CheckContentViewHolder(view);
            return mHolder;
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Head and check-content rows show the bean's string as plain text. Item, person and
        // filter rows parse it as a JSON object.
        DataBean bean = items.get(position);
        if (holder instanceof HeadViewHolder) {
            HeadViewHolder mHolder = (HeadViewHolder) holder;
            mHolder.mTvTitle.setText(bean.getJson());

        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder mHolder = (ItemViewHolder) holder;

            // A bean built with top = true hides the spacer above the card. The two-argument
            // constructor leaves top false, so such rows keep the spacer.
            mHolder.mViewTop.setVisibility(bean.isTop() ? View.GONE : View.VISIBLE);


            // Sample image URLs are gathered only when has_standard_image is "1". standard_image
            // is read as a string and then parsed again as a JSON array, and each entry's url is
            // prefixed with a fixed base address.
            ArrayList<String> images = new ArrayList<>();
            JSONObject jb = null;
            String report_file_isShow = "";
            String check_isShow = "";
            try {
                // If the object cannot be parsed, both flags keep their empty-string start values,
                // so the equals("1") tests below are false and the sample and check sections stay
                // hidden.
                jb = new JSONObject(bean.getJson());
                report_file_isShow = Utils_Json.getStrVal(jb, "has_standard_image");
                check_isShow = Utils_Json.getStrVal(jb, "has_site_image");
                if (report_file_isShow.equals("1")) {
                    String standard_image = Utils_Json.getStrVal(jb, "standard_image");
                    JSONArray reportIMs = new JSONArray(standard_image);
                    for (int k = 0; k < reportIMs.length(); k++) {
                        images.add("https://files.example/" + Utils_Json.getStrVal(reportIMs.getJSONObject(k), "url"));
                    }
                }
            } catch (JSONException e) {
            }
            String name = Utils_Json.getStrVal(jb, "name");
            String status = Utils_Json.getStrVal(jb, "status");
            String description = Utils_Json.getStrVal(jb, "description");
            String statusStr = "";
            String statusStrColor = "#FFA200";
            // Maps status to a label and a text colour. "3" and "7" share the same label, "4" uses
            // #4DE8C8, "5" uses grey #999999, and any other value keeps an empty label in the
            // default orange. Example: status "4" shows its label in #4DE8C8.
            switch (status) {
                case "1":
                    statusStrColor = "#FFA200";
                    statusStr = "待申请";
                    break;
                case "2":
                    statusStrColor = "#FFA200";
                    statusStr = "待验收";
                    break;
                case "3":
                    statusStrColor = "#FFA200";
                    statusStr = "整改中";
                    break;
                case "7":
                    statusStrColor = "#FFA200";
                    statusStr = "整改中";
                    break;
                case "4":
                    statusStrColor = "#4DE8C8";
                    statusStr = "合格";
                    break;
                case "5":
                    statusStrColor = "#999999";
                    statusStr = "不涉及";
                    break;
                case "6":
                    statusStrColor = "#FFA200";
                    statusStr = "待核实";
                    break;
            }
            mHolder.mTvName.setText(name);
            mHolder.mTvType.setText(statusStr);
            mHolder.mTvType.setTextColor(Color.parseColor(statusStrColor));
            mHolder.mTvContent.setText(description);

            // The sample link appears only under the same has_standard_image flag. A tap first
            // records a statistics event, then opens the pager at index 0 with this row's list,
            // because the lambda captures the images list built during this bind.
            mHolder.mLinearSample.setVisibility(report_file_isShow.equals("1") ? View.VISIBLE : View.GONE);
            mHolder.mLinearSample.setOnClickListener(v -> {
                StatisticsBase.insertData("查看示例图");
                imageBrower(0,images);
            });


            // Unlike standard_image, report_file is read directly as a JSON array. An empty array
            // hides the construction section; otherwise the grid adapter gets the url and name
            // lists filled in the same loop.
            JSONArray report_files = Utils_Json.getJSONArrayVal(jb, "report_file");
            if (report_files.length() == 0) {
                mHolder.mLinearConstruction.setVisibility(View.GONE);
            } else {
                mHolder.mLinearConstruction.setVisibility(View.VISIBLE);
                ArrayList<String> urlStrings = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                for (int k = 0; k < report_files.length(); k++) {
                    try {
                        urlStrings.add(report_files.getJSONObject(k).getString("url"));
                        names.add(report_files.getJSONObject(k).getString("name"));
                    } catch (JSONException e) {
                    }
                }
                // A transparent selector removes the grid's default press highlight; the same is
                // done for the other two grids.
                mHolder.mLinearConstructionGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                mHolder.mLinearConstructionGrid.setAdapter(new Image_File_GridAdapter(act, urlStrings, names, act));
            }


            // rectify stays null when the key is absent, and that alone hides the problem section
            // below whatever the status.
            JSONObject rectify = null;

            try {
                rectify = jb.getJSONObject("rectify");
            } catch (JSONException e) {
            }

            // The problem section needs both a status of 3, 4, 6 or 7 and a rectify object.
            // Statuses 3 and 7 read rectify.content and the rectify.files array. Statuses 4 and 6
            // read manage from rectify.last_process and parse manage_file, a JSON string, into an
            // array. The heading text changes with the branch. Example: status "5" never shows
            // this section.
            if ((status.equals("3") || status.equals("4") || status.equals("6") || status.equals("7")) && rectify != null) {
                mHolder.mLinearProblem.setVisibility(View.VISIBLE);

                ArrayList<String> urlStrings = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                String problemContent = "";
                String problemHead = "";
                try {
                    if (status.equals("3") || status.equals("7")) {
                        problemContent = Utils_Json.getStrVal(rectify, "content");
                        problemHead = "问题及方案：";
                        JSONArray files = Utils_Json.getJSONArrayVal(rectify, "files");
                        for (int k = 0; k < files.length(); k++) {
                            urlStrings.add(files.getJSONObject(k).getString("url"));
                            names.add(files.getJSONObject(k).getString("name"));
                        }
                    } else {
                        problemHead = "整改说明：";
                        JSONObject last_process = rectify.getJSONObject("last_process");
                        problemContent = Utils_Json.getStrVal(last_process, "manage");
                        String manage_file = Utils_Json.getStrVal(last_process, "manage_file");
                        JSONArray files = new JSONArray(manage_file);
                        for (int k = 0; k < files.length(); k++) {
                            urlStrings.add(files.getJSONObject(k).getString("url"));
                            names.add(files.getJSONObject(k).getString("name"));
                        }
                    }
                } catch (JSONException e) {
                }


                // If the parse inside the try stops part way, the heading and content keep
                // whatever was set before it stopped, and the lists keep the entries already
                // added.
                mHolder.mLinearProblemContentHead.setText(problemHead);
                mHolder.mLinearProblemContent.setText(problemContent);

                mHolder.mLinearProblemGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                mHolder.mLinearProblemGrid.setAdapter(new Image_File_GridAdapter(act, urlStrings, names, act));

            } else {
                mHolder.mLinearProblem.setVisibility(View.GONE);
            }


            // The on-site check section is shown only for status 4 or 6 when has_site_image is
            // "1". site_image is a string that is parsed again as a JSON array; the hint is shown
            // after a fixed prefix label.
            if ((status.equals("4") || status.equals("6")) && check_isShow.equals("1")) {
                mHolder.mLinearCheck.setVisibility(View.VISIBLE);


                String hint = Utils_Json.getStrVal(jb, "hint");
                String site_image = Utils_Json.getStrVal(jb, "site_image");


                mHolder.mLinearCheckHint.setText("提示：" + hint);

                ArrayList<String> urlStrings = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                try {
                    JSONArray site_images = new JSONArray(site_image);
                    for (int k = 0; k < site_images.length(); k++) {
                        urlStrings.add(site_images.getJSONObject(k).getString("url"));
                        names.add(site_images.getJSONObject(k).getString("name"));
                    }

                } catch (JSONException e) {

                }

                mHolder.mLinearCheckGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                mHolder.mLinearCheckGrid.setAdapter(new Image_File_GridAdapter(act, urlStrings, names, act));

            } else {
                mHolder.mLinearCheck.setVisibility(View.GONE);
            }

        } else if (holder instanceof PersonViewHolder) {
            PersonViewHolder mHolder = (PersonViewHolder) holder;

            // Person rows read name, time, color and ad_name from the JSON; the role label comes
            // from the bean's nameType, not from the JSON.
            JSONObject jb = null;

            try {
                jb = new JSONObject(bean.getJson());
            } catch (JSONException e) {
            }

            String name = Utils_Json.getStrVal(jb, "name");
            String time = Utils_Json.getStrVal(jb, "time");
            String color = Utils_Json.getStrVal(jb, "color");
            String ad_name = Utils_Json.getStrVal(jb, "ad_name");

            int img = R.drawable.adapter_look_change_the_approver_wd;
            String color2 = "";
            // color picks both the status icon and the name colour: "red" and "green" give dark
            // text, "blue" gives #409DFE, and anything else, including an empty value, gives the
            // default icon and grey.
            switch (color) {
                case "red":
                    img = R.drawable.adapter_look_change_the_approver_no;
                    color2 = "#333333";
                    break;
                case "green":
                    img = R.drawable.adapter_look_change_detail_spxx_yes;
                    color2 = "#333333";
                    break;
                case "blue":
                    img = R.drawable.adapter_look_change_the_approver_xz;
                    color2 = "#409DFE";
                    break;
                default:
                    img = R.drawable.adapter_look_change_the_approver_wd;
                    color2 = "#999999";
                    break;
            }

            // getNameType() is dereferenced here, so person beans need the four-argument
            // constructor with a non-null nameType. The top connector shows only for the applicant
            // label. isFinally hides the line and placeholder and shows the bottom view instead.
            mHolder.mViewTop.setVisibility(bean.getNameType().equals("申请人") ? View.VISIBLE : View.GONE);
            mHolder.mViewLine.setVisibility(bean.isFinally() ? View.GONE : View.VISIBLE);
            mHolder.mViewPlaceholder.setVisibility(bean.isFinally() ? View.GONE : View.VISIBLE);
            mHolder.mViewBottom.setVisibility(bean.isFinally() ? View.VISIBLE : View.GONE);
            mHolder.mImage.setImageResource(img);

            // Builds HTML so one TextView can mix colours. Example: role "A", name "B", color
            // "blue" gives <font color='#409DFE'>A：B</font>; a non-empty ad_name adds a grey
            // bracketed suffix.
            String nameStr = "<font color='" + color2 + "'>" + bean.getNameType() + "：" + name + "</font>";
            if (!ad_name.isEmpty()) {
                String ad_nameStr = "<font color='#999999'>（" + ad_name + "）</font>";
                nameStr = nameStr + ad_nameStr;
            }

            mHolder.mTvName.setText(Html.fromHtml(nameStr));

            // A time equal to the text "null" shows as blank; any other value goes through
            // DateUtils.DeleteSeconds before display.
            mHolder.mTvTime.setText(time.equals("null") ? "" : DateUtils.DeleteSeconds(time));

        } else if (holder instanceof SortViewHolder) {
            SortViewHolder mHolder = (SortViewHolder) holder;

            JSONObject jb = null;

            try {
                jb = new JSONObject(bean.getJson());
            } catch (JSONException e) {
            }

            // The three counts are shown exactly as they appear in the JSON, with no arithmetic or
            // formatting.
            String total = Utils_Json.getStrVal(jb, "total");
            String qualified_total = Utils_Json.getStrVal(jb, "qualified_total");
            String unqualified_total = Utils_Json.getStrVal(jb, "unqualified_total");

            mHolder.mTvAllNumber.setText(total);
            mHolder.mTvYesNumber.setText(qualified_total);
            mHolder.mTvNoNumber.setText(unqualified_total);

            // The empty-result notice appears only when a filter other than the all-filter is
            // active and the list holds exactly two rows.
            mHolder.mLinearNoData.setVisibility((!screening.equals("全部")) && (items.size() == 2) ? View.VISIBLE : View.GONE);

            // The tab whose label equals screening gets the selected background and the other tabs
            // get the plain one. A tap only reports the label to mListener; the highlight moves
            // only after the host calls upDataList with the new filter.
            mHolder.mLinearAll.setBackgroundResource(screening.equals("全部") ? R.drawable.activity_backlog_operation_success_btn_off : R.drawable.adapter_project_work_table_bg);
            mHolder.mLinearAll.setOnClickListener(v -> {
                mListener.onScreeningClick("全部");
            });
            mHolder.mLinearYes.setBackgroundResource(screening.equals("合格") ? R.drawable.activity_backlog_operation_success_btn_off : R.drawable.adapter_project_work_table_bg);
            mHolder.mLinearYes.setOnClickListener(v -> {
                mListener.onScreeningClick("合格");
            });
            mHolder.mLinearNo.setBackgroundResource(screening.equals("不合格") ? R.drawable.activity_backlog_operation_success_btn_off : R.drawable.adapter_project_work_table_bg);
            mHolder.mLinearNo.setOnClickListener(v -> {
                mListener.onScreeningClick("不合格");
            });

        } else if (holder instanceof CheckContentViewHolder) {
            CheckContentViewHolder mHolder = (CheckContentViewHolder) holder;

            // The check-content row shows the bean's string as is, without JSON parsing.
            mHolder.mTvContent.setText(bean.getJson());
        }
    }

    /**
     * The only consumer is the filter row's tap handlers, so the listener must be set before those
     * tabs are tapped.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives one of three literal filter labels: the all-filter, the pass-filter or the
     * fail-filter.
     */
    public interface OnItemClickListener {
        void onScreeningClick(String type);
    }

    @Override
    public int getItemCount() {
        // The null check covers the period before upDataList has been called.
        return items == null ? 0 : items.size();
    }

    //默认显示的
    public class DefaultHolder extends RecyclerView.ViewHolder{
        LinearLayout mLinear;//显示的主布局
        public DefaultHolder(View itemView) {
            super(itemView);

            mLinear = itemView.findViewById(R.id.quality_records_look_adapter_item_default_linear);
        }
    }

    /**
     * Row model shared by every row kind. type selects the layout and json is read according to
     * that type. Fields not set by the chosen constructor keep Java defaults: top and isFinally
     * false, nameType null.
     */
    public static class DataBean {
        int type;
        String json;
        boolean top;
        boolean isFinally;
        String nameType;

        /**
         * Used for head, filter and check-content rows, which need only a type and their text or
         * JSON.
         */
        public DataBean(int type, String json) {
            this.type = type;
            this.json = json;
        }

        /**
         * Used for acceptance item rows; top controls only the spacer above the card.
         */
        public DataBean(int type, String json,boolean top) {
            this.type = type;
            this.json = json;
            this.top = top;
        }

        /**
         * Used for person rows. nameType is the role label shown before the name, and isFinally
         * marks the row that draws the bottom view instead of the connector line.
         */
        public DataBean(int type, String json,String nameType, boolean isFinally) {
            this.type = type;
            this.json = json;
            this.nameType = nameType;
            this.isFinally = isFinally;
        }

        public boolean isTop() {
            return top;
        }

        public void setTop(boolean top) {
            this.top = top;
        }

        public boolean isFinally() {
            return isFinally;
        }

        public void setFinally(boolean aFinally) {
            isFinally = aFinally;
        }

        public String getNameType() {
            return nameType;
        }

        public void setNameType(String nameType) {
            this.nameType = nameType;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getJson() {
            return json;
        }

        public void setJson(String json) {
            this.json = json;
        }
    }

    /**
     * Holds the single title TextView filled from the bean's raw string.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;

        public HeadViewHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.adapter_process_acceptance_details_head_tv);
        }
    }

    /**
     * Card for one acceptance item: a header with name, status and description, plus three
     * collapsible sections (construction files, problem or rectification, and on-site check), each
     * with its own grid.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View mViewTop;
        TextView mTvName;
        TextView mTvType;
        TextView mTvContent;
        LinearLayout mLinearSample;
        LinearLayout mLinearConstruction;
        NoScrollGridView mLinearConstructionGrid;
        LinearLayout mLinearCheck;
        TextView mLinearCheckHint;
        NoScrollGridView mLinearCheckGrid;
        LinearLayout mLinearProblem;
        TextView mLinearProblemContent;
        TextView mLinearProblemContentHead;
        NoScrollGridView mLinearProblemGrid;


        public ItemViewHolder(View view) {
            super(view);
            mViewTop = view.findViewById(R.id.adapter_process_acceptance_details_item_top);
            mTvName = view.findViewById(R.id.adapter_process_acceptance_details_item_name);
            mTvType = view.findViewById(R.id.adapter_process_acceptance_details_item_type);
            mTvContent = view.findViewById(R.id.adapter_process_acceptance_details_item_content);

            mLinearSample = view.findViewById(R.id.adapter_process_acceptance_details_item_sample);
            mLinearConstruction = view.findViewById(R.id.adapter_process_acceptance_details_item_construction_linear);
            mLinearConstructionGrid = view.findViewById(R.id.adapter_process_acceptance_details_item_construction_grid);
            mLinearCheck = view.findViewById(R.id.adapter_process_acceptance_details_item_check);
            mLinearCheckHint = view.findViewById(R.id.adapter_process_acceptance_details_item_check_hint);
            mLinearCheckGrid = view.findViewById(R.id.adapter_process_acceptance_details_item_check_grid);
            mLinearProblem = view.findViewById(R.id.adapter_process_acceptance_details_item_problem);
            mLinearProblemContent = view.findViewById(R.id.adapter_process_acceptance_details_item_problem_content);
            mLinearProblemContentHead = view.findViewById(R.id.adapter_process_acceptance_details_item_problem_content_head);
            mLinearProblemGrid = view.findViewById(R.id.adapter_process_acceptance_details_item_problem_grid);
        }
    }

    /**
     * Timeline entry: the top, line, placeholder and bottom views form the connector whose
     * visibility depends on role and isFinally.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder {
        View mViewTop;
        ImageView mImage;
        View mViewLine;
        TextView mTvName;
        TextView mTvTime;
        View mViewBottom;
        View mViewPlaceholder;


        public PersonViewHolder(View view) {
            super(view);
            mViewTop = view.findViewById(R.id.adapter_process_acceptance_details_person_view_top);
            mImage = view.findViewById(R.id.adapter_process_acceptance_details_person_image);
            mViewLine = view.findViewById(R.id.adapter_process_acceptance_details_person_view_line);
            mTvName = view.findViewById(R.id.adapter_process_acceptance_details_person_name);
            mTvTime = view.findViewById(R.id.adapter_process_acceptance_details_person_time);

            mViewPlaceholder = view.findViewById(R.id.adapter_process_acceptance_details_person_view_placeholder);

            mViewBottom = view.findViewById(R.id.adapter_process_acceptance_details_person_view_bottom);
        }
    }

    /**
     * Three filter tabs, each with a count, plus the empty-result notice whose visibility depends
     * on screening and the list size.
     */
    public class SortViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinearAll;
        TextView mTvAllNumber;
        LinearLayout mLinearYes;
        TextView mTvYesNumber;
        LinearLayout mLinearNo;
        TextView mTvNoNumber;
        LinearLayout mLinearNoData;


        public SortViewHolder(View view) {
            super(view);
            mLinearAll = view.findViewById(R.id.adapter_process_acceptance_details_sort_all);
            mTvAllNumber = view.findViewById(R.id.adapter_process_acceptance_details_sort_all_number);
            mLinearYes = view.findViewById(R.id.adapter_process_acceptance_details_sort_yes);
            mTvYesNumber = view.findViewById(R.id.adapter_process_acceptance_details_sort_yes_number);
            mLinearNo = view.findViewById(R.id.adapter_process_acceptance_details_sort_no);
            mTvNoNumber = view.findViewById(R.id.adapter_process_acceptance_details_sort_no_number);

            mLinearNoData = view.findViewById(R.id.adapter_process_acceptance_details_sort_noData);
        }
    }

    /**
     * Holds the single TextView filled with the bean's raw string.
     */
    public class CheckContentViewHolder extends RecyclerView.ViewHolder {
        TextView mTvContent;

        public CheckContentViewHolder(View view) {
            super(view);
            mTvContent = view.findViewById(R.id.adapter_process_acceptance_details_check_content_tv);
        }
    }

    //查看大图
    protected void imageBrower(int position, ArrayList<String> urls2) {
        // ImagePagerActivity must read the same two extra keys; the URL list goes in as a
        // Serializable ArrayList and position selects the first image shown.
        Intent intent = new Intent(act, ImagePagerActivity.class);
        intent.putExtra("image_urls",urls2);
        intent.putExtra("image_index", position);
        act.startActivity(intent);
    }
}
