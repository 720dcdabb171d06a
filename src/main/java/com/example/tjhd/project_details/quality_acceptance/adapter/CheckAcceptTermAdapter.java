/*
 * Binds a list of acceptance check items into rows. Each row shows its title, standard, reference
 * images, report files and a pass, fail or not-involved result. Each item is a JSON string in
 * mData, paired by index with a CheckAcceptBean in check_item and a path list in mImagePathsmap.
 * updataList must run before rows bind, because it supplies the data, the Activity used to launch
 * viewers, and posi, which every status and deadline callback to CheckAcceptActivity carries along
 * with the row position. Result buttons and the deadline row call into CheckAcceptActivity, while
 * the remark box writes straight into the bean. The constructor's tag switches rows between the
 * acceptance layout and the "核实" layout, which adds site images and rectification details.
 */
package com.example.tjhd.project_details.quality_acceptance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.file.FileLoadingDialog;
import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.image.ImagePagerActivity;
import com.example.image.NoScrollGridView;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.R;
import com.example.tjhd.progress_fill.adapter.Image_File_GridAdapter;
import com.example.tjhd.project_details.construction_process.progress.adapter.task_GridAdapter;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.quality_acceptance.activity.CheckAcceptActivity;
import com.example.tjhd.project_details.quality_acceptance.tool.CheckAcceptBean;
import com.example.tjhd_hy.project.activity.LocalVideoActivity;
import com.example.tjhd_hy.project.utils.DragGridView;
import com.example.utils.Utils_Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAcceptTermAdapter extends RecyclerView.Adapter<CheckAcceptTermAdapter.ViewHolder> {
    /**
     * Per-row state beans, indexed by the same position as mData; each row's status, deadline,
     * remark content and file list are read from here on every bind.
     */
    private ArrayList<CheckAcceptBean> check_item;
    /**
     * Keyed by row position; the list for a row is handed to both file grids of that row.
     */
    private HashMap<Integer, ArrayList<String>> mImagePathsmap;
    /**
     * Raw JSON text of each item; its size decides the row count.
     */
    private ArrayList<String> mData;
    private Context context;
    private Activity activity;
    private OnItemClickListener mListener;
    /**
     * Outer index supplied by updataList and passed unchanged as the first argument of
     * ItemTerm_status and ItemTerm_time.
     */
    private int posi;
    /**
     * Compared against "核实" in onBindViewHolder to pick the verification layout and to keep the
     * pass-row file grid hidden in status "4".
     */
    private String tag;

    /**
     * Must be set before a user taps the add tile of either drag grid, because those taps call it
     * directly.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The result and deadline click handlers cast context to CheckAcceptActivity, so it has to be
     * that activity.
     */
    public CheckAcceptTermAdapter(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    /**
     * Replaces all row sources at once and redraws every row; a null mData becomes an empty list,
     * so getItemCount returns 0. The lists and the map are held by reference, so later edits by
     * the caller show on the next bind.
     */
    public void updataList(ArrayList<String> mData, Activity activity, HashMap<Integer, ArrayList<String>> mImagePathsmap, ArrayList<CheckAcceptBean> check_item, int posi) {
        this.mData = mData != null ? mData : new ArrayList<String>();
        this.activity = activity;
        this.mImagePathsmap = mImagePathsmap;
        this.check_item = check_item;
        this.posi = posi;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_accept_term, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // These defaults stay for any field the JSON lacks; the checks below treat an empty string
        // as neither "0" nor "1".
        String title = "";
        String standard = "";
        String has_site_image = "";
        String has_standard_image = "";
        String standard_image = "";
        String hint = "";

        ArrayList<String> sl_url = new ArrayList<>();
        JSONArray file_array = null;
        JSONObject jsonObject = null;
        try {
            // Fields are read in order inside one try. If name, description, has_site_image,
            // has_standard_image or hint is missing, that field and every one after it keep its
            // default; for example, a missing description leaves file_array null and hint empty.
            jsonObject = new JSONObject(mData.get(position));
            title = jsonObject.getString("name");
            standard = jsonObject.getString("description");
            has_site_image = jsonObject.getString("has_site_image");
            has_standard_image = jsonObject.getString("has_standard_image");
            // a missing standard image does not stop the remaining fields from being read
            try {
                standard_image = jsonObject.getString("standard_image");
            } catch (JSONException e) {
            }
            try {
                // report_file is a real JSON array, unlike standard_image, which is parsed from
                // text below; a missing key becomes an empty array, so the construction section
                // hides.
                file_array = jsonObject.getJSONArray("report_file");
            } catch (JSONException e) {
                file_array = new JSONArray();
            }
            hint = jsonObject.getString("hint");
        } catch (JSONException e) {

        }

        // Only the literal "0" hides the link; an empty value from a failed read leaves it visible
        // with sl_url empty.
        if (has_standard_image.equals("0")) {
            holder.tx_acceptterm_image.setVisibility(View.GONE);
        } else {
            holder.tx_acceptterm_image.setVisibility(View.VISIBLE);

            try {
                // standard_image holds a JSON array encoded as text, and each entry's url gets the
                // fixed host prefix. An empty or malformed string throws and leaves sl_url with
                // whatever was added before the failure.
                JSONArray array = new JSONArray(standard_image);
                for (int j = 0; j < array.length(); j++) {
                    JSONObject obj = new JSONObject(array.get(j).toString());
                    sl_url.add("https://oss.example/" + obj.getString("url"));
                }
            } catch (JSONException e) {
            }
        }

        // A null value means parsing stopped before report_file was reached.
        if (file_array == null || file_array.length() == 0) {
            holder.rela_acceptterm_construction.setVisibility(View.GONE);
        } else {
            holder.rela_acceptterm_construction.setVisibility(View.VISIBLE);

            ArrayList<String> all_url = new ArrayList<>();
            ArrayList<String> all_name = new ArrayList<>();
            // A malformed entry stops the loop, so the grid shows only the entries before it; url
            // and name stay paired by index.
            try {
                for (int j = 0; j < file_array.length(); j++) {
                    JSONObject object = new JSONObject(file_array.get(j).toString());
                    all_url.add(object.getString("url"));
                    all_name.add(object.getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A transparent selector removes the default highlight on tap.
            holder.grid_accept_term.setSelector(new ColorDrawable(0));
            Image_File_GridAdapter image_file_gridAdapter = new Image_File_GridAdapter(context, all_url, all_name, activity);
            holder.grid_accept_term.setAdapter(image_file_gridAdapter);
        }

        holder.tx_acceptterm_title.setText(title);

        holder.tx_acceptterm_standard.setText(standard);

        holder.tx_accept_yes_prompt.setText("提示：" + hint);

        // check_item must have at least as many entries as mData, because it is indexed by the
        // same position.
        holder.tx_accept_no_time.setText(check_item.get(position).getDeadline());


        // The fail button sets status "3", which shows the remark and deadline block. The pass
        // button sets "4" and the not-involved button sets "5". Any other value shows all three
        // buttons unselected with both blocks hidden.
        if (check_item.get(position).getStatus().equals("3")) {
            holder.ima_accept_no.setImageResource(R.drawable.term_no);
            holder.ima_accept_yes.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            holder.ima_not_involved.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            holder.lin_accept_no.setVisibility(View.VISIBLE);
            holder.rela_accept_yes.setVisibility(View.GONE);
        } else if (check_item.get(position).getStatus().equals("4")) {
            holder.ima_accept_yes.setImageResource(R.drawable.term_yes);
            holder.ima_accept_no.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            holder.ima_not_involved.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            holder.lin_accept_no.setVisibility(View.GONE);
            // In "核实" mode the pass grid stays hidden even when has_site_image is "1"; site images
            // show in the verification section instead.
            if (tag.equals("核实")) {
                holder.rela_accept_yes.setVisibility(View.GONE);
            } else {
                if (has_site_image.equals("1")) {
                    holder.rela_accept_yes.setVisibility(View.VISIBLE);
                } else {
                    holder.rela_accept_yes.setVisibility(View.GONE);
                }
            }
        } else if (check_item.get(position).getStatus().equals("5")) {
            holder.ima_accept_yes.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            holder.ima_accept_no.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            holder.ima_not_involved.setImageResource(R.drawable.term_invaload);
            holder.lin_accept_no.setVisibility(View.GONE);
            holder.rela_accept_yes.setVisibility(View.GONE);
        } else {
            holder.ima_accept_yes.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            holder.ima_accept_no.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            holder.ima_not_involved.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            holder.lin_accept_no.setVisibility(View.GONE);
            holder.rela_accept_yes.setVisibility(View.GONE);
        }


        // Both drag grids below share this one bean list, so a reorder or addition through one
        // grid shows in the other on its next update.
        final List<task_item.FileBean> mFile_arr = check_item.get(position).getFiles();

        holder.drag_accept_yes.setSelector(new ColorDrawable(0x00000000));
        // update runs before setAdapter so the grid starts from the current list contents.
        final task_GridAdapter task_gridAdapter1 = new task_GridAdapter(mFile_arr, context, activity, mImagePathsmap.get(position));
        task_gridAdapter1.update();
        holder.drag_accept_yes.setAdapter(task_gridAdapter1);

        holder.drag_accept_yes.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // An index equal to the list size is the trailing add tile, so a drag from or onto
                // it is ignored.
                if (to == mFile_arr.size() || from == mFile_arr.size()) {
                    return;
                }
                // Moves the item at from to to by adjacent swaps, shifting the items between by
                // one. For example, [A,B,C,D] with from 0 and to 2 swaps 0-1 and then 1-2, giving
                // [B,C,A,D] with A at index 2.
                task_item.FileBean temp = mFile_arr.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(mFile_arr, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(mFile_arr, i, i - 1);
                    }
                }
                mFile_arr.set(to, temp);
                // Refreshes only this grid's adapter; the other grid sharing mFile_arr refreshes
                // on its next bind.
                task_gridAdapter1.update();
            }
        });
        // Tapping a file opens it by type; tapping the tile after the last file asks the listener
        // to add one.
        holder.drag_accept_yes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                //判断选中的图片是否是添加按钮
                if (position1 == mFile_arr.size()) {
                    // The value 1000 and the pass label tell the listener that the pass grid's add
                    // tile was tapped; position is the row.
                    mListener.onItemClick(1000, position, "添加图片", "合格");
                } else {
                    // Images open in a pager that holds only the image files, so the start index
                    // counts images alone. For example, files [img1, doc, img2] with img2 tapped
                    // give urls [img1, img2] and index 1. If the same url appears twice, the later
                    // copy's index wins.
                    if (Util.Image(mFile_arr.get(position1).getUrl())) {
                        ArrayList<String> imagesurl = new ArrayList<>();
                        int image_posi = 0;
                        for (int j = 0; j < mFile_arr.size(); j++) {
                            if (Util.Image(mFile_arr.get(j).getUrl())) {
                                if (mFile_arr.get(j).getUrl().equals(mFile_arr.get(position1).getUrl())) {
                                    image_posi = imagesurl.size();
                                }
                                imagesurl.add(mFile_arr.get(j).getUrl());
                            }
                        }
                        imageBrower(image_posi, imagesurl);
                    } else if (Util.MP4(mFile_arr.get(position1).getUrl())) {
                        // MP4 files open in LocalVideoActivity with the url as the path extra.
                        Intent intent1 = new Intent(activity, LocalVideoActivity.class);
                        intent1.putExtra("path", mFile_arr.get(position1).getUrl());
                        activity.startActivity(intent1);
                    } else {
                        String url=mFile_arr.get(position1).getUrl();
                        // Any other file is downloaded when its url starts with http, and is
                        // otherwise opened as a local path.
                        if (url.substring(0,4).equals("http")) {
                            PictureVideoFilesLoadingUtil.FileLoading(activity, url,mFile_arr.get(position1).getName());
                        }else {
                            FileLoadingDialog.OpenFile(activity, url);
                        }
                    }
                }
            }
        });


        // Mirrors the pass grid above over the same mFile_arr, but its add tile reports 500 and
        // the fail label.
        holder.drag_question_term.setSelector(new ColorDrawable(0x00000000));
        final task_GridAdapter task_gridAdapter2 = new task_GridAdapter(mFile_arr, context, activity, mImagePathsmap.get(position));
        task_gridAdapter2.update();
        holder.drag_question_term.setAdapter(task_gridAdapter2);

        holder.drag_question_term.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                if (to == mFile_arr.size() || from == mFile_arr.size()) {
                    return;
                }
                task_item.FileBean temp = mFile_arr.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(mFile_arr, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(mFile_arr, i, i - 1);
                    }
                }
                mFile_arr.set(to, temp);
                task_gridAdapter2.update();
            }
        });
        holder.drag_question_term.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                //判断选中的图片是否是添加按钮
                if (position1 == mFile_arr.size()) {
                    // The value 500 with the fail label distinguishes this grid's add tile from
                    // the pass grid's 1000.
                    mListener.onItemClick(500, position, "添加图片", "不合格");
                } else {
                    if (Util.Image(mFile_arr.get(position1).getUrl())) {
                        ArrayList<String> imagesurl = new ArrayList<>();
                        int image_posi = 0;
                        for (int j = 0; j < mFile_arr.size(); j++) {
                            if (Util.Image(mFile_arr.get(j).getUrl())) {
                                if (mFile_arr.get(j).getUrl().equals(mFile_arr.get(position1).getUrl())) {
                                    image_posi = imagesurl.size();
                                }
                                imagesurl.add(mFile_arr.get(j).getUrl());
                            }
                        }
                        imageBrower(image_posi, imagesurl);
                    } else if (Util.MP4(mFile_arr.get(position1).getUrl())) {
                        Intent intent1 = new Intent(activity, LocalVideoActivity.class);
                        intent1.putExtra("path", mFile_arr.get(position1).getUrl());
                        activity.startActivity(intent1);
                    } else {
                        String url=mFile_arr.get(position1).getUrl();
                        if (url.substring(0,4).equals("http")) {
                            PictureVideoFilesLoadingUtil.FileLoading(activity, url,mFile_arr.get(position1).getName());
                        }else {
                            FileLoadingDialog.OpenFile(activity, url);
                        }
                    }
                }
            }
        });


        //查看图片
        holder.tx_acceptterm_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the standard images from the first one; sl_url was built during this bind,
                // so it matches the current row.
                imageBrower(0, sl_url);
            }
        });
        //验收结果合格
        holder.ima_accept_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the tap for statistics, then asks the activity to set this row to status
                // "4".
                StatisticsBase.insertDataNoDuration("合格");
                ((CheckAcceptActivity) context).ItemTerm_status(posi, position, "4");
            }
        });
        //验收结果不合格
        holder.ima_accept_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the pass button, with status "3".
                StatisticsBase.insertDataNoDuration("不合格");
                ((CheckAcceptActivity) context).ItemTerm_status(posi, position, "3");
            }
        });
        //验收结果不涉及
        holder.ima_not_involved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the pass button, with status "5".
                StatisticsBase.insertDataNoDuration("不涉及");
                ((CheckAcceptActivity) context).ItemTerm_status(posi, position, "5");
            }
        });

//判空的目的是防止，holder的复用（防止出现数据的错乱）
        if (holder.edi_accept_no_details.getTag() != null && holder.edi_accept_no_details.getTag() instanceof TextWatcher) {
            // The old watcher is removed before setText; otherwise setting this row's text would
            // fire the watcher of the row this holder showed earlier and overwrite that row's bean
            // content.
            holder.edi_accept_no_details.removeTextChangedListener((TextWatcher) holder.edi_accept_no_details.getTag());
        }

        //验收不合格的情况下，修整要求备注改变时自动赋值给集合的参数
        holder.edi_accept_no_details.setText(check_item.get(position).getContent());

        //改变一个 新建一个监听，下次holder使用时自动调用
        TextWatcher MyTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // position is captured at bind time, so the watcher writes to the row this holder
                // was bound to until the next bind replaces it.
                check_item.get(position).setContent(editable.toString());
            }
        };

        // The watcher is added after setText, so filling the box does not itself trigger a write.
        holder.edi_accept_no_details.addTextChangedListener(MyTextWatcher);
        //设置一个标签，holder获取啦是一个TextWatcher
        holder.edi_accept_no_details.setTag(MyTextWatcher);


//选择修整整改时间 ↓↓↓
        holder.lin_accept_no_time.setOnClickListener(new View.OnClickListener() {
            // Passes the deadline text currently shown, along with posi and the row position, so
            // the activity can act on this row.
            @Override
            public void onClick(View view) {
                ((CheckAcceptActivity) context).ItemTerm_time(posi, position, holder.tx_accept_no_time.getText().toString().trim());
            }
        });


        // Verification mode relabels the result header, hides the not-involved choice and shows
        // the site-image and rectification section; other modes hide that section.
        if (tag.equals("核实")) {
            holder.mHeadTv.setText("核实结果：");
            holder.ima_not_involved_name.setVisibility(View.GONE);
            holder.ima_not_involved.setVisibility(View.GONE);

            holder.mLinear.setVisibility(View.VISIBLE);
            holder.mStatusTv.setVisibility(View.VISIBLE);

            // site_image, like standard_image, is a JSON array stored as text, but its urls are
            // used without a prefix.
            if (Utils_Json.getStrVal(jsonObject, "has_site_image").equals("1")) {
                holder.mLinearTitle.setVisibility(View.VISIBLE);
                holder.mLinearHint.setVisibility(View.VISIBLE);
                holder.mLinearGridView.setVisibility(View.VISIBLE);
                holder.mLinearHint.setText("提示：" + hint);

                String site_image = Utils_Json.getStrVal(jsonObject, "site_image");
                ArrayList<String> file_url = new ArrayList<>();
                ArrayList<String> file_name = new ArrayList<>();
                // A parse failure keeps the entries read so far, possibly none, and the grid is
                // still shown.
                try {
                    JSONArray array = new JSONArray(site_image);
                    for (int i = 0; i < array.length(); i++) {
                        file_url.add(array.getJSONObject(i).getString("url"));
                        file_name.add(array.getJSONObject(i).getString("name"));
                    }
                } catch (JSONException e) {

                }

                holder.mLinearGridView.setSelector(new ColorDrawable(0));
                Image_File_GridAdapter image_file_gridAdapter1 = new Image_File_GridAdapter(context, file_url, file_name, activity);
                holder.mLinearGridView.setAdapter(image_file_gridAdapter1);

            } else {
                holder.mLinearTitle.setVisibility(View.GONE);
                holder.mLinearHint.setVisibility(View.GONE);
                holder.mLinearGridView.setVisibility(View.GONE);
            }

            // The rectification block shows only when a rectify object exists; its last_process
            // supplies the remark text and the files.
            JSONObject rectify = null;
            try {
                rectify = jsonObject.getJSONObject("rectify");
            } catch (JSONException e) {

            }
            if (rectify == null) {
                holder.mLinearZg.setVisibility(View.GONE);
                holder.mLinearFile.setVisibility(View.GONE);
            } else {
                holder.mLinearZg.setVisibility(View.VISIBLE);
                holder.mLinearFile.setVisibility(View.VISIBLE);

                ArrayList<String> file_url = new ArrayList<>();
                ArrayList<String> file_name = new ArrayList<>();
                JSONObject jsonObject3 = null;
                // If last_process is missing, jsonObject3 stays null and the file lists stay
                // empty.
                try {
                    jsonObject3 = rectify.getJSONObject("last_process");
                    String manage_file = Utils_Json.getStrVal(jsonObject3,"manage_file");
                    JSONArray array = new JSONArray(manage_file);
                    for (int i = 0; i < array.length(); i++) {
                        file_url.add(array.getJSONObject(i).getString("url"));
                        file_name.add(array.getJSONObject(i).getString("name"));
                    }
                } catch (JSONException e) {

                }
                String manage=Utils_Json.getStrVal(jsonObject3,"manage");
                holder.mLinearZgContent.setText(manage);
                holder.mLinearFileGridView.setSelector(new ColorDrawable(0));
                Image_File_GridAdapter image_file_gridAdapter1 = new Image_File_GridAdapter(context, file_url, file_name, activity);
                holder.mLinearFileGridView.setAdapter(image_file_gridAdapter1);

            }

        } else {
            holder.mHeadTv.setText("验收结果：");
            holder.ima_not_involved_name.setVisibility(View.VISIBLE);
            holder.ima_not_involved.setVisibility(View.VISIBLE);

            holder.mLinear.setVisibility(View.GONE);
            holder.mStatusTv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows mData only, so check_item and mImagePathsmap must cover at least
        // as many positions.
        return mData.size();
    }

    //查看图片
    protected void imageBrower(int position, ArrayList<String> urls) {
        // Uses the Activity from updataList, so viewers can open only after it has run.
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        activity.startActivity(intent);
    }

    /**
     * Looks up every child view once per inflated row, so later binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        TextView tx_acceptterm_title;
        TextView tx_acceptterm_standard;
        TextView tx_acceptterm_image;

        RelativeLayout rela_acceptterm_construction;
        NoScrollGridView grid_accept_term;

        TextView ima_not_involved_name;
        ImageView ima_accept_yes;
        ImageView ima_accept_no;
        ImageView ima_not_involved;

        RelativeLayout rela_accept_yes;
        TextView tx_accept_yes_prompt;
        DragGridView drag_accept_yes;

        DragGridView drag_question_term;

        LinearLayout lin_accept_no;
        EditText edi_accept_no_details;
        LinearLayout lin_accept_no_time;
        TextView tx_accept_no_time;

        LinearLayout mLinear;
        TextView mStatusTv, mLinearTitle, mLinearHint, mHeadTv;
        NoScrollGridView mLinearGridView, mLinearFileGridView;

        LinearLayout mLinearZg, mLinearFile;
        TextView mLinearZgContent;

        public ViewHolder(View itemView) {
            super(itemView);

            tx_acceptterm_title = itemView.findViewById(R.id.tx_acceptterm_title);
            tx_acceptterm_standard = itemView.findViewById(R.id.tx_acceptterm_standard);
            tx_acceptterm_image = itemView.findViewById(R.id.tx_acceptterm_image);

            rela_acceptterm_construction = itemView.findViewById(R.id.rela_acceptterm_construction);
            grid_accept_term = itemView.findViewById(R.id.grid_accept_term);

            ima_accept_yes = itemView.findViewById(R.id.ima_accept_yes);
            ima_accept_no = itemView.findViewById(R.id.ima_accept_no);
            ima_not_involved = itemView.findViewById(R.id.ima_not_involved);

            rela_accept_yes = itemView.findViewById(R.id.rela_accept_yes);
            tx_accept_yes_prompt = itemView.findViewById(R.id.tx_accept_yes_prompt);
            drag_accept_yes = itemView.findViewById(R.id.drag_accept_yes);

            drag_question_term = itemView.findViewById(R.id.drag_question_term);

            lin_accept_no = itemView.findViewById(R.id.lin_accept_no);
            edi_accept_no_details = itemView.findViewById(R.id.edi_accept_no_details);
            lin_accept_no_time = itemView.findViewById(R.id.lin_accept_no_time);
            tx_accept_no_time = itemView.findViewById(R.id.tx_accept_no_time);

            ima_not_involved_name = itemView.findViewById(R.id.ima_not_involved_name);


            mLinear = itemView.findViewById(R.id.item_accept_term_linear);
            mLinearTitle = itemView.findViewById(R.id.item_accept_term_linear_title);
            mLinearHint = itemView.findViewById(R.id.item_accept_term_linear_hint);
            mLinearGridView = itemView.findViewById(R.id.item_accept_term_linear_gridView);
            mLinearZg = itemView.findViewById(R.id.item_accept_term_linear_zg);
            mLinearZgContent = itemView.findViewById(R.id.item_accept_term_linear_zg_tv);
            mLinearFile = itemView.findViewById(R.id.item_accept_term_linear_zg_file);
            mLinearFileGridView = itemView.findViewById(R.id.item_accept_term_linear_zg_gridView);
            mStatusTv = itemView.findViewById(R.id.item_accept_term_status);
            mHeadTv = itemView.findViewById(R.id.item_accept_term_head);
        }
    }

    /**
     * value is 1000 for the pass grid's add tile and 500 for the fail grid's; posi is the row
     * position, and name and status are the labels passed from the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(int value, int posi, String name, String status);

    }
}
