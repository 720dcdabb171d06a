/*
 * Binds a list of progress tasks into rows that work in one of two modes. When the type string is
 * "编辑" and the task is a default task, the row shows read-only planned and actual bars. Every
 * other row shows a seek bar with plus and minus buttons, kept within the task's min and max. Each
 * row also has an attachment grid that can be dragged to reorder and tapped to open, plus an
 * acceptance sub-list that is shown only at 100%. Rows share the cached bar width and the whole
 * task list, which is scanned for successor tasks before a drop from 100% or a delete. updataList
 * must run before the list is laid out, because mDatas and mType start null.
 */
package com.example.tjhd.project_details.construction_process.progress.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.file.FileLoadingDialog;
import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.image.ImagePagerActivity;
import com.example.oss_upload_file.KvDataUtil;
import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.multiple_projects.adapter.multiple_project_Adapter;
import com.example.tjhd.project_details.construction_process.progress.constructor.BaseSeekBar;
import com.example.tjhd.project_details.construction_process.progress.constructor.progress_item_acceptance;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd_hy.project.activity.LocalVideoActivity;
import com.example.tjhd_hy.project.utils.DragGridView;
import com.example.tjhd_hy.project.utils.ToastUi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class progress_list_adapter extends RecyclerView.Adapter<progress_list_adapter.Viewholder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The whole task list, swapped in by updataList. verifyPercentage also scans it across all
     * rows, not just the bound one.
     */
    private ArrayList<task_item> mDatas;
    private Activity act;
    private OnItemClickListener mListener;
    /**
     * The mode string compared against "编辑" in onBindViewHolder. It must be set before any row
     * binds.
     */
    private String mType;
    /**
     * Pixel width of the edit-mode bar track. Zero means it has not been measured yet. It is saved
     * through KvDataUtil, so later adapter instances reuse it instead of measuring again.
     */
    private int view_width;
    /**
     * Passed unchanged into every task_GridAdapter built for a row.
     */
    private ArrayList<String> mImagePaths;

    public progress_list_adapter(Context context, Activity act, ArrayList<String> ImagePaths) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.act = act;
        mImagePaths = ImagePaths;
        // Loads the width cached earlier, or 0 if it was never measured.
        view_width = KvDataUtil.GetBuilderProgressWidth();
    }

    public void updataList(ArrayList<task_item> data,String type) {
        // A null list is replaced with an empty one, so getItemCount returns 0 instead of
        // throwing.
        mDatas = data == null ? new ArrayList<>() : data;
        mType = type;
        // The full list is replaced, so every row is rebound.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_progress_list, parent, false);
        return new Viewholder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        task_item mData = mDatas.get(position);
        List<task_item.FileBean> mFile_arr = mData.getFile();
        // The read-only layout is used only when both conditions hold. A default task outside edit
        // mode, or a non-default task in edit mode, gets the interactive layout.
        if (mType.equals("编辑")&&mData.isDefault()){
            //编辑模式下可编辑的数据
            holder.mLinearDefault.setVisibility(View.GONE);
            holder.mLinearEdit.setVisibility(View.VISIBLE);
            String status = mData.getStatus();
            String real_progress = mData.getProgress();
            String plan_progress = mData.getPlanProgress();
            String planed_start = mData.getPlaned_start();
            String planed_end = mData.getPlaned_end();
            // The literal text "null" and the empty string both count as 0, so the bars and labels
            // show 0% instead of failing.
            if (real_progress.isEmpty()||real_progress.equals("null")){real_progress = "0";}
            if (plan_progress.isEmpty()||plan_progress.equals("null")){plan_progress = "0";}
            holder.mTvName.setText(mData.getName());
            holder.mTvTime.setText("计划工期 ："+planed_start+" 至 "+planed_end);
            //根据控件宽度来设置进度宽度
            if (view_width==0) {
                // Final copies are needed so the Runnable can capture the values after the
                // reassignments above.
                String finalPlan_progress = plan_progress;
                String finalReal_progress = real_progress;
                holder.mView.post(new Runnable() {
                    @Override
                    public void run() {
                        view_width = holder.mView.getWidth();
                        KvDataUtil.PutBuilderProgressWidth(view_width);
                        setView(holder.mViewPlan,holder.mTvPlan,finalPlan_progress,holder.mViewActual,holder.mTvActual,finalReal_progress,status);
                    }
                });
            }else{
                setView(holder.mViewPlan,holder.mTvPlan,plan_progress,holder.mViewActual,holder.mTvActual,real_progress,status);
            }
        }else {
            String real_progress = mData.getProgress();
            if (real_progress.equals("null")||real_progress.isEmpty()){
                real_progress = "0";
            }
            // The seek bar starts from the stored progress, normalised the same way as in edit
            // mode.
            holder.mSeekBar.setProgress(Integer.parseInt(real_progress));
            holder.mLinearDefault.setVisibility(View.VISIBLE);
            holder.mLinearEdit.setVisibility(View.GONE);
            //根据条件来判断是否显示删除按钮
            if (mData.getDelete_allow().equals("false")){//删除按钮
                holder.mBut_delete.setVisibility(View.GONE);
            }else {
                holder.mBut_delete.setVisibility(View.VISIBLE);
            }

            //设置任务名称
            String plan_progress = mData.getPlanProgress();
            if (plan_progress.equals("null")||plan_progress.isEmpty()){
                plan_progress = "0";
            }
            // For example, name "X" with plan "30" renders as "X(应完成30%)", with the suffix in
            // gray.
            String progress = "<font color='#666666'>(应完成"+plan_progress+"%)</font>";
            holder.mTv_name.setText(Html.fromHtml(mData.getName()+progress));

            //根据逻辑来判断最小值和最大值是多少
            int maxDate;
            // A missing or non-numeric bound falls back to 100 for max and 0 for min, leaving the
            // full range open. With max "60" and min "20", the buttons and drag are confined to
            // 20..60.
            try {
                maxDate = Integer.parseInt(mData.getMax());
            } catch (NumberFormatException e) {
                maxDate = 100;
            }
            int minDate;
            try {
                minDate = Integer.parseInt(mData.getMin());
            } catch (NumberFormatException e) {
                minDate = 0;
            }
            //加号
            int finalMax = maxDate;
            holder.mImage_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Progress is read again from the model on each click, not captured at bind
                    // time, because the seek bar and the other button also change it.
                    String real_progress = mData.getProgress();
                    if (real_progress.equals("null")||real_progress.isEmpty()){
                        real_progress = "0";
                    }
                    int progress = Integer.parseInt(real_progress);
                    // With max 60 and progress 60 nothing changes and a toast appears. At 100 the
                    // toast is suppressed because that is already the ceiling.
                    if (finalMax>progress){//最大值大于本身值才可以加1
                        progress++;
                        holder.mSeekBar.setProgress(progress);
                        // The model holds progress as a string. efficacyProgress then updates the
                        // changed marker, and showAcceptance shows or clears the acceptance list.
                        mData.setProgress(progress+"");
                        efficacyProgress(mData,holder.mTvProgressX);
                        showAcceptance(holder.mRecycler,progress,mData.getCheck(),holder.mAdapter);//判断是否显示模块，是否显示列表数据
                    }else {
                        if (progress != 100){
                            Util.showToast(context,"不可以大于之后日期填报值");
                        }
                    }
                }
            });
            //减号
            int finalMin1 = minDate;
            int finalMax1 = maxDate;
            holder.mImage_subtract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked before anything else: at 100% with successor tasks, the decrement is
                    // refused with the returned message.
                    String verify_result = verifyPercentage(mData.getId(),mData.getProgress(),"百分比");
                    if (!verify_result.isEmpty()){//如果不为空，则说明改百分比还不能掉，给出提示语句
                        ToastUi.getToastEmail().ToastShow_textview(act, null, verify_result);
                        return;
                    }
                    String real_progress = mData.getProgress();
                    if (real_progress.equals("null")||real_progress.isEmpty()){
                        real_progress = "0";
                    }
                    int progress = Integer.parseInt(real_progress);
                    // With min 20 and progress 21, the result is 20. At 20 a toast appears, unless
                    // the value is 0, where no lower value exists.
                    if (progress>finalMin1){//大于最小值时才可以减一
                        progress--;
                        holder.mSeekBar.setProgress(progress);
                        mData.setProgress(progress+"");
                        efficacyProgress(mData,holder.mTvProgressX);
                        showAcceptance(holder.mRecycler,progress,mData.getCheck(),holder.mAdapter);//判断是否显示模块，是否显示列表数据
                    }else {
                        if (progress !=0){
                            Util.showToast(context,"不可以小于之前日期填报值");
                        }
                    }
                }
            });
            //进度显示
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mSeekBar_tv.getLayoutParams();
            holder.mSeekBar.setOnSeekBarChangeListener(new BaseSeekBar.OnIndicatorSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, float progressFloat) {
                    //百分比显示
                    holder.mSeekBar_tv.setText(progress+"%");
                    //宽度
                    int distance = (int) progressFloat;
                    params.leftMargin = distance;
                    holder.mSeekBar_tv.setLayoutParams(params);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The model still holds the value from before the drag, because it is only
                    // written below. If that value was a blocked 100, the bar is put back to 100,
                    // the only value at which verifyPercentage blocks.
                    String verify_result = verifyPercentage(mData.getId(),mData.getProgress(),"百分比");
                    if (!verify_result.isEmpty()){//如果不为空，则说明改百分比还不能掉，给出提示语句
                        ToastUi.getToastEmail().ToastShow_textview(act, null, verify_result);
                        holder.mSeekBar.setProgress(100);
                        return;
                    }
                    int progress = seekBar.getProgress();
                    // Values outside the range snap to the bound. With min 20, a drag to 5 sets
                    // the bar and the model to "20".
                    if (progress<finalMin1){//低于最小值，进行提示和赋值，并且改变相关的数值
                        if (finalMin1 != 0){
                            Util.showToast(context,"不可以小于之前日期填报值");
                        }
                        holder.mSeekBar.setProgress(finalMin1);
                        mData.setProgress(finalMin1+"");
                        efficacyProgress(mData,holder.mTvProgressX);
                        showAcceptance(holder.mRecycler,finalMin1,mData.getCheck(),holder.mAdapter);//判断是否显示模块，是否显示列表数据
                    }else if (progress>finalMax1){//高于最大值，进行提示和赋值，并且改变相关的数值
                        if (finalMin1 != 100){
                            Util.showToast(context,"不可以大于之后日期填报值");
                        }
                        holder.mSeekBar.setProgress(finalMax1);
                        mData.setProgress(finalMax1+"");
                        efficacyProgress(mData,holder.mTvProgressX);
                        showAcceptance(holder.mRecycler,finalMax1,mData.getCheck(),holder.mAdapter);//判断是否显示模块，是否显示列表数据
                    }else {//在有效值范围内，直接赋值
                        // In range, only the model is written, because the seek bar already shows
                        // the value.
                        mData.setProgress(progress+"");
                        efficacyProgress(mData,holder.mTvProgressX);
                        showAcceptance(holder.mRecycler,progress,mData.getCheck(),holder.mAdapter);//判断是否显示模块，是否显示列表数据
                    }
                }
            });
            //删除
            holder.mBut_delete.setOnClickListener(v -> {
                // The dialog opens first, then a result callback is registered. Only the "确认"
                // choice goes on to the check and the delete.
                HintDialogBase.showDialog(act,"是否删除？删除后将不记忆已编辑内容","确认","取消");
                HintDialogBase.setOnClickListener(type -> {
                    if (type.equals("确认")){
                        // The same successor check runs with the "删除" operation, so the message
                        // asks to delete successors before deleting.
                        String verify_result = verifyPercentage(mData.getId(),mData.getProgress(),"删除");
                        if (!verify_result.isEmpty()){//如果不为空，则说明改百分比还不能掉，给出提示语句
                            ToastUi.getToastEmail().ToastShow_textview(act, null, verify_result);
                            return;
                        }
                        // Removal is delegated to the listener with this row's position and the
                        // "删除" tag.
                        mListener.onItemClick(position,"删除");
                    }
                });
            });
        }

        // A transparent selector suppresses the default press highlight on grid cells.
        holder.noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //图片或附件
        task_GridAdapter adapter = new task_GridAdapter(mFile_arr,context,act,mImagePaths);
        adapter.update();
        holder.noScrollgridview.setAdapter(adapter);
        holder.noScrollgridview.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // An index equal to the list size is the add tile after the last file, so drags
                // that involve it are ignored.
                if(to==mFile_arr.size() || from==mFile_arr.size()){
                    return;
                }
                // A chain of adjacent swaps moves the item from "from" to "to" and shifts the
                // others. For [A,B,C] with from 0 and to 2, the swaps give [B,A,C] and then
                // [B,C,A], and set writes A at index 2.
                task_item.FileBean temp = mFile_arr.get(from);
                if(from<to){
                    for(int i=from; i<to; i++){
                        Collections.swap(mFile_arr, i, i+1);
                    }
                }else if(from>to){
                    for(int i=from; i>to; i--){
                        Collections.swap(mFile_arr, i, i-1);
                    }
                }
                mFile_arr.set(to, temp);
                adapter.update();//刷新适配器
            }
        });
        holder.noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                // The extra cell after the last file is the add tile, reported to the listener as
                // "添加图片".
                if(position1 == mFile_arr.size()){//添加照片
                    mListener.onItemClick(position,"添加图片");
                }else if (Util.Image(mFile_arr.get(position1).getUrl())){//查看图片
                    // Only image URLs are collected, and kkk becomes the tapped image's index in
                    // that filtered list. For files [doc, img1, img2], tapping img2 gives ImaArr
                    // [img1, img2] with kkk 1. Matching is by URL, so with duplicate URLs the last
                    // match wins.
                    ArrayList<String> ImaArr= new ArrayList<>();
                    int kkk= 0;
                    for (int i = 0; i < mFile_arr.size(); i++) {
                        //根据后缀名来找到是否是图片，是图片就进行显示
                        if (Util.Image(mFile_arr.get(i).getUrl())){
                            if (mFile_arr.get(i).getUrl().equals(mFile_arr.get(position1).getUrl())) {
                                kkk = ImaArr.size();
                            }
                            ImaArr.add(mFile_arr.get(i).getUrl());
                        }
                    }
                    imageBrower(kkk,ImaArr);
                }else if (Util.MP4(mFile_arr.get(position1).getUrl())){//视频
                    // MP4 files open in LocalVideoActivity, with the URL passed as "path".
                    Intent intent = new Intent(act, LocalVideoActivity.class);
                    intent.putExtra("path",mFile_arr.get(position1).getUrl());
                    act.startActivity(intent);
                }else {
                    //文件
                    String file_path = mFile_arr.get(position1).getUrl();
                    // Paths that begin with "http" are downloaded through
                    // PictureVideoFilesLoadingUtil. Anything else is opened as a local file.
                    String Http_url = file_path.substring(0,4);//如果是http开头，则说明是网址附件，否则就是本地文件
                    if (Http_url.equals("http")){
                        PictureVideoFilesLoadingUtil.FileLoading(act, file_path, mFile_arr.get(position1).getName());
                    }else {
                        FileLoadingDialog.OpenFile(act,file_path);
                    }
                }
            }
        });
        //判断是否显示模块，是否显示列表数据
        holder.mAdapter.upDataList(mData.getCheck());//先更新下接收的数据
        String real_progress = mData.getProgress();
        if (real_progress.equals("null")||real_progress.isEmpty()){
            real_progress = "0";
        }
        // Visibility is set again on every bind, because holders are recycled between tasks with
        // different progress.
        showAcceptance(holder.mRecycler,Integer.parseInt(real_progress),
                mData.getCheck(),holder.mAdapter);
        // Events from the acceptance list are forwarded with this row's position, the inner
        // position and the int value.
        holder.mAdapter.setOnItemClickListener((position11, haha) -> {
                    mListener.onItemClick(position, position11,haha);
        });
        //进度的修改显示
        efficacyProgress(mData,holder.mTvProgressX);
    }

    //不可删除逻辑
    private String verifyPercentage(String _id,String Progress,String operation){
        // Returns an empty string when the change is allowed. Only progress that is exactly "100"
        // is checked. Successors are the tasks whose before_gantt value contains this task's id.
        String hint = "";
        //通过逻辑节点进行判断当前的情况是否可以减
        if (Progress.equals("100")){//百分比为100的时候，存在紧后任务则给出提示
            List<String> mPreposition = new ArrayList<>();
            for (int i = 0; i < mDatas.size(); i++) {
                if (mDatas.get(i).getBefore_gantt().contains(_id)){
                    mPreposition.add(mDatas.get(i).getName());
                }
            }
            if (!mPreposition.isEmpty()){
                // Successor names are joined with "、". Two successors A and B give "A、B", and the
                // wording depends on whether a delete or a percentage change was requested.
                String join = TextUtils.join("、", mPreposition);
                if (operation.equals("删除")){
                    hint =  "存在紧后任务 \""+join+"\"，请先删除后才可删除";
                }else {
                    hint =  "存在紧后任务 \""+join+"\"，请先删除后才可调整百分比";
                }
            }
        }
        return hint;
    }

    /**
     * Both bars are sized by multiple_project_Adapter.setViewLayoutParams from their percentage, a
     * 6dp value and the cached view_width. That is why view_width must be measured first.
     */
    public void setView(View mView, TextView mTv, String plan_progress, View mViews, TextView mTvs, String real_progress,String status){
        multiple_project_Adapter.setViewLayoutParams(mView,plan_progress, Util.dp2px(context,6),view_width);
        mTv.setText("计划"+plan_progress+"%");
        multiple_project_Adapter.setViewLayoutParams(mViews,real_progress, Util.dp2px(context,6),view_width);
        mTvs.setText("实际"+real_progress+"%");
        //需根据状态来选择进度颜色    （工程:状态(正常、延迟非关键、延迟关键、提前、超期、未填报)）
        switch (status){
            case "正常":
                mViews.setBackgroundResource(R.drawable.progress_green);
                break;
            case "延迟非关键":
                mViews.setBackgroundResource(R.drawable.progress_yellow);
                break;
            case "延迟关键":
            case "超期":
                mViews.setBackgroundResource(R.drawable.progress_red);
                break;
            case "提前":
                mViews.setBackgroundResource(R.drawable.progress_blue);
                break;
            case "未填报":
                mViews.setBackgroundResource(R.drawable.progress_gray);
                break;
        }
    }

    /**
     * 当100%时，显示/隐藏列表，刷新
     */
    private void showAcceptance(RecyclerView mRecycler, int progress,ArrayList<progress_item_acceptance> mData,progress_list_acceptance_adapter adapter){
        //100%时显示，不是100清空列表
        mRecycler.setVisibility(progress == 100?View.VISIBLE:View.GONE);
        // Below 100, every acceptance item's attached files are cleared, so leaving 100% discards
        // them. The adapter is refreshed only if something was cleared. For example, at 99 with
        // one item holding 2 files, the files are cleared and the list is refreshed; at 100
        // nothing is cleared.
        boolean showType = false;
        for (int i = 0; i < mData.size(); i++) {
            if (progress != 100&&mData.get(i).getFile().size() != 0){
                mData.get(i).getFile().clear();
                showType = true;
            }
        }
        if (showType){//得刷新
            adapter.upDataList(mData);
        }
    }

    //设置进度效果显示
    private void efficacyProgress(task_item mData,TextView tvProgressX){
        // The marker shows when the current progress differs from the loaded default. Default "40"
        // with current "41" shows it; going back to "40" hides it. INVISIBLE keeps the space, so
        // the row does not shift.
        String default_progress = mData.getProgress_default();
        if (mData.getProgress().equals(default_progress)){
            tvProgressX.setVisibility(View.INVISIBLE);
        }else {
            tvProgressX.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Depends on updataList having set mDatas.
        return mDatas.size();
    }

    //查看图片
    protected void imageBrower(int position, ArrayList<String> urls2) {
        // The viewer receives the full URL list and opens at the given index.
        Intent intent = new Intent(act, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        act.startActivity(intent);
    }

    /**
     * Holds the views for both the edit-mode and interactive layouts. onBindViewHolder toggles
     * which one is visible.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        BaseSeekBar mSeekBar;
        TextView mSeekBar_tv,mTv_name,mBut_delete,mTvProgressX;
        ImageView mImage_add,mImage_subtract;
        DragGridView noScrollgridview;
        RecyclerView mRecycler;
        progress_list_acceptance_adapter mAdapter;
        LinearLayout mLinearDefault,mLinearEdit;
        //编辑模块显示
        TextView mTvName,mTvTime,mTvActual, mTvPlan;
        View mView,mViewActual, mViewPlan;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            mSeekBar = itemView.findViewById(R.id.adapter_progress_list_seekbar);
            mSeekBar_tv = itemView.findViewById(R.id.adapter_progress_list_seekbar_tv);
            mTv_name = itemView.findViewById(R.id.adapter_progress_list_name);
            mImage_add = itemView.findViewById(R.id.adapter_progress_list_add);
            mImage_subtract = itemView.findViewById(R.id.adapter_progress_list_subtract);
            noScrollgridview = itemView.findViewById(R.id.adapter_progress_list_noScrollgridview);
            mBut_delete = itemView.findViewById(R.id.adapter_progress_list_delete);
            mRecycler = itemView.findViewById(R.id.adapter_progress_list_recycler);
            mTvProgressX = itemView.findViewById(R.id.adapter_progress_list_noScrollgridview_x);
            // Vertical scrolling is turned off, so the acceptance list inside each row does not
            // scroll separately from the outer list.
            mRecycler.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mAdapter = new progress_list_acceptance_adapter(act);
            // Starts with null data until a bind supplies the task's check list.
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
            mLinearDefault = itemView.findViewById(R.id.adapter_progress_list_default);
            mLinearEdit = itemView.findViewById(R.id.adapter_progress_list_edit);
            //编辑模块显示
            mTvName = itemView.findViewById(R.id.adapter_progress_list_edit_progress_name);
            mTvTime = itemView.findViewById(R.id.adapter_progress_list_edit_progress_time);
            mViewActual = itemView.findViewById(R.id.adapter_progress_list_edit_sj_progress_view);
            mViewPlan = itemView.findViewById(R.id.adapter_progress_list_edit_jh_progress_view);
            mTvPlan = itemView.findViewById(R.id.adapter_progress_list_edit_jh_progress_tv);
            mTvActual = itemView.findViewById(R.id.dapter_progress_list_edit_sj_progress_tv);
            mView = itemView.findViewById(R.id.dapter_progress_list_edit_sjjd_progress_progress_view);
        }
    }

    /**
     * The first method carries row actions tagged "删除" or "添加图片". The second carries
     * acceptance-list events: row position, inner position and an int value.
     */
    public interface OnItemClickListener {
        void onItemClick(int position,String type);
        void onItemClick(int position,int position2,int type);
    }
}
