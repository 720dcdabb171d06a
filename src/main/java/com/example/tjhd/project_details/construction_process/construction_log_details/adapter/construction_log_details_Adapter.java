/*
 * Renders a construction-log detail screen as one RecyclerView list of mixed rows: titles, a
 * construction summary, task progress bars, staffing, daily work notes, log metadata, acceptance
 * items and issue records. Each details_constructor item supplies a type that picks the layout, a
 * JSON string that is parsed at bind time, and a tag string that toggles headers, dividers or the
 * summary switch. updataList must run before the list is shown, and the listener must be set
 * before rows can be tapped. The view_width, switchState and repeatedNames fields are shared
 * across rows. Taps open ImagePagerActivity or first fetch marked images from the server.
 */
package com.example.tjhd.project_details.construction_process.construction_log_details.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.Util;
import com.example.image.ImagePagerActivity;
import com.example.image.NoScrollGridView;
import com.example.oss_upload_file.KvDataUtil;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.multiple_projects.adapter.multiple_project_Adapter;
import com.example.tjhd.progress_fill.adapter.Image_File_GridAdapter;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.construction_process.progress.constructor.details_constructor;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*施工日志详情adapter
 * */

public class construction_log_details_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for a placeholder row built from the default layout. onBindViewHolder has no
     * branch for DefaultHolder, so the row shows its layout exactly as inflated.
     */
    private static final int Default_TYPE = 100;

    private static class DefaultHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLinear;

        public DefaultHolder(View itemView) {
            super(itemView);
            mLinear = itemView.findViewById(R.id.quality_records_look_adapter_item_default_linear);
        }
    }

    /**
     * Rows in display order, stored by reference from updataList. The field starts null, so the
     * three-argument updataList has to run before RecyclerView first calls getItemCount or
     * getItemViewType.
     */
    private ArrayList<details_constructor> mItemsData;
    /**
     * Set through setOnItemTypeClickListener. Summary rows call it on plan and real taps and on
     * switch toggles, so it must be set before such a row can be touched.
     */
    private OnItemTypeClickListener mListener;
    /**
     * The TYPE_ values are what details_constructor.getType returns. getItemViewType hands them
     * unchanged to onCreateViewHolder, so a new row kind needs a constant, a layout branch there
     * and a holder branch in onBindViewHolder.
     */
    private static final int TYPE_title = 1;//正常项目标题
    private static final int TYPE_title_G = 0;//贵账号项目标题
    private static final int TYPE_sggk = 2;//施工概况
    private static final int TYPE_jdxq = 3;//今日进度详情 施工过程
    private static final int TYPE_ryxq = 4;//人员详情
    private static final int TYPE_gzgk = 5;//今日工作概况
    private static final int TYPE_tgxj_title = 6;//特殊巡检 巡检日志 标题
    private static final int TYPE_RZXX = 7;//巡检日志 日志信息
    private static final int TYPE_YSX = 8;//验收项
    private static final int TYPE_NO = 9;//没有此数据
    private static final int TYPE_WTTB = 10;//问题台帐
    private Context context;
    /**
     * Checked state given to the summary switch on every bind. Only updataList writes it; a user
     * toggle is only reported to the listener.
     */
    private boolean switchState;
    /**
     * Pixel width of the progress track, shared by every progress row. A value of 0 means it has
     * not been measured yet, and then the first bound progress row measures it after layout.
     */
    private int view_width;

    public construction_log_details_Adapter(Context context) {
        this.context = context;
        // Starts from the cached width, so a new adapter skips measuring when an earlier binding
        // already stored one through PutBuilderProgressWidth.
        view_width = KvDataUtil.GetBuilderProgressWidth();
    }

    /**
     * Holder for the plain title row. Its text is the row's raw json string, which is shown as is
     * and not parsed.
     */
    private static class TYPE_title_ViewHolder extends RecyclerView.ViewHolder {
        TextView mtv_name;

        public TYPE_title_ViewHolder(View itemView) {
            super(itemView);
            mtv_name = itemView.findViewById(R.id.adapter_progress_look_title_name_name);
        }
    }

    //贵账号
    private static class TYPE_title_G_ViewHolder extends RecyclerView.ViewHolder {
        TextView mNameTv;

        public TYPE_title_G_ViewHolder(View itemView) {
            super(itemView);
            mNameTv = itemView.findViewById(R.id.adapter_construction_log_details_title_name);

        }
    }

    //施工概况
    private static class TYPE_sggk_ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The jhwc and sjwc views show planned and actual completion in percent, and jhljrg and
         * sjljrg show cumulative planned and actual workers. The two linears are tap targets, and
         * mSwitchLinear wraps a switch that is visible only when the tag is "true".
         */
        TextView mTv_jhwc, mTv_sjwc, mTv_sgjd, mTv_jhljrg, mTv_sjljrg;
        LinearLayout mLinear_real, mLinear_plan;
        Switch mSwitch;
        LinearLayout mSwitchLinear;

        public TYPE_sggk_ViewHolder(View itemView) {
            super(itemView);
            mTv_jhwc = itemView.findViewById(R.id.adapter_construction_log_details_sggk_jhwc);
            mTv_sjwc = itemView.findViewById(R.id.adapter_construction_log_details_sggk_sjwc);
            mTv_sgjd = itemView.findViewById(R.id.adapter_construction_log_details_sggk_sgjd);
            mTv_jhljrg = itemView.findViewById(R.id.adapter_construction_log_details_sggk_jhljrg);
            mTv_sjljrg = itemView.findViewById(R.id.adapter_construction_log_details_sggk_sjljrg);
            mLinear_real = itemView.findViewById(R.id.adapter_construction_log_details_sggk_linear_real);
            mLinear_plan = itemView.findViewById(R.id.adapter_construction_log_details_sggk_linear_plan);
            mSwitch = itemView.findViewById(R.id.adapter_construction_log_details_sggk_switch);
            mSwitchLinear = itemView.findViewById(R.id.adapter_construction_log_details_sggk_switch_linear);
        }
    }

    /**
     * mView is the full-width track whose width becomes view_width. mViewPlan and mViewActual are
     * the bars sized against it, and mTitleTv is the section header shown only above the first
     * task.
     */
    private static class TYPE_jdxq_ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        TextView mTvTime;
        View mViewActual;
        View mViewPlan;
        TextView mTvPlan, mTvActual;
        View mView;
        TextView mTitleTv;
        NoScrollGridView gridview_wj;
        LinearLayout gridview_wj_linear;

        public TYPE_jdxq_ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_progress_details_sjjd_progress_name);
            mTvTime = itemView.findViewById(R.id.adapter_progress_details_sjjd_progress_time);
            mViewActual = itemView.findViewById(R.id.adapter_multiple_project_sj_progress_view);
            mViewPlan = itemView.findViewById(R.id.adapter_multiple_project_jh_progress_view);
            mTvPlan = itemView.findViewById(R.id.adapter_multiple_project_jh_progress_tv);
            mTvActual = itemView.findViewById(R.id.adapter_multiple_project_sj_progress_tv);
            mView = itemView.findViewById(R.id.adapter_progress_details_sjjd_progress_progress_view);
            mTitleTv = itemView.findViewById(R.id.adapter_progress_details_sjjd_progress_title);
            gridview_wj = itemView.findViewById(R.id.adapter_progress_details_sjjd_gridview_wj);
            gridview_wj_linear = itemView.findViewById(R.id.adapter_progress_details_sjjd_gridview_wj_linear);
        }
    }

    //人员详情
    private static class TYPE_ryxq_ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The top divider, header linear and title show for tags containing "top", and the bottom
         * divider shows for tags containing "bottom". mNoDataTv takes the place of mContentLienar
         * when the row's json is empty.
         */
        View mView_top, mView_bottom;
        LinearLayout mLinear;
        TextView mTv_name, mTv_number_plan, mTv_number;
        TextView mTitleTv;
        TextView mNoDataTv;
        LinearLayout mContentLienar;

        public TYPE_ryxq_ViewHolder(View itemView) {
            super(itemView);
            mView_top = itemView.findViewById(R.id.adapter_progress_details_item_name_view);
            mView_bottom = itemView.findViewById(R.id.adapter_progress_details_item_name_bottom);
            mLinear = itemView.findViewById(R.id.adapter_progress_details_item_name_linear);
            mTv_name = itemView.findViewById(R.id.adapter_progress_details_item_name_name);
            mTv_number_plan = itemView.findViewById(R.id.adapter_progress_details_item_name_number_plan);
            mTv_number = itemView.findViewById(R.id.adapter_progress_details_item_name_number);
            mTitleTv = itemView.findViewById(R.id.adapter_progress_details_item_name_title);
            mNoDataTv = itemView.findViewById(R.id.adapter_progress_details_item_name_nodata);
            mContentLienar = itemView.findViewById(R.id.adapter_progress_details_item_name_linear_content);

        }
    }

    //今日工作概况
    private static class TYPE_gzgk_ViewHolder extends RecyclerView.ViewHolder {
        /**
         * mLinearAi is the entry point to marked images. It is visible only when detection_button
         * is "true".
         */
        TextView mTv_gzgk;
        TextView mTv_gzgk_head;
        NoScrollGridView gridview_wj;
        LinearLayout mLinearAi;

        public TYPE_gzgk_ViewHolder(View itemView) {
            super(itemView);
            mTv_gzgk = itemView.findViewById(R.id.adapter_construction_log_details_gzgk_gzgk);
            mTv_gzgk_head = itemView.findViewById(R.id.adapter_construction_log_details_gzgk_gzgk_head);
            gridview_wj = itemView.findViewById(R.id.adapter_construction_log_details_gzgk_gridview_wj);
            mLinearAi = itemView.findViewById(R.id.adapter_construction_log_details_gzgk_ai);
        }
    }

    //特殊巡检标题
    private static class TYPE_tgxj_title_ViewHolder extends RecyclerView.ViewHolder {
        TextView mContentTv;

        public TYPE_tgxj_title_ViewHolder(View itemView) {
            super(itemView);
            mContentTv = itemView.findViewById(R.id.adapter_progress_details_tgxj_title_content);

        }
    }

    //日志信息
    private static class VH_RZXX extends RecyclerView.ViewHolder {
        /**
         * Creator name and creation time are always filled in. The update name and update time
         * rows are hidden when updated_at is empty.
         */
        TextView mTv_name, mTv_time, mTv_upName, mTv_upTime;
        LinearLayout mLinear_upName, mLinear_upTime;

        public VH_RZXX(View itemView) {
            super(itemView);
            mTv_name = itemView.findViewById(R.id.adapter_construction_log_details_rzxx_name);
            mTv_time = itemView.findViewById(R.id.adapter_construction_log_details_rzxx_time);
            mTv_upName = itemView.findViewById(R.id.adapter_construction_log_details_rzxx_upName);
            mLinear_upName = itemView.findViewById(R.id.adapter_construction_log_details_rzxx_upName_linear);
            mTv_upTime = itemView.findViewById(R.id.adapter_construction_log_details_rzxx_upTime);
            mLinear_upTime = itemView.findViewById(R.id.adapter_construction_log_details_rzxx_upTime_linear);
        }
    }

    private static class YSX_ViewHolder extends RecyclerView.ViewHolder {
        /**
         * mTvName holds the item name followed by a clickable link to the standard images. The
         * file grid is hidden when the item has no files.
         */
        TextView mTvName;
        TextView mTvHint;
        NoScrollGridView gridview_wj;

        public YSX_ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_progress_details_sjjd_ysx_name);
            mTvHint = itemView.findViewById(R.id.adapter_progress_details_sjjd_ysx_hint);
            gridview_wj = itemView.findViewById(R.id.adapter_progress_details_sjjd_ysx_grid);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every branch inflates with attachToRoot false, so RecyclerView attaches the row itself
        // while the parent still supplies the layout params.
        View view;
        if (viewType == TYPE_title) {
            //项目标题
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_progress_look_title_name, parent, false);
            return new TYPE_title_ViewHolder(view);
        } else if (viewType == TYPE_title_G) {
            //每日数据标题
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_construction_log_details_title, parent, false);
            return new TYPE_title_G_ViewHolder(view);
        } else if (viewType == TYPE_sggk) {
            //施工概况
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_construction_log_details_sggk, parent, false);
            return new TYPE_sggk_ViewHolder(view);
        } else if (viewType == TYPE_jdxq) {
            //今日进度详情
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_progress_details_sjjd_progress, parent, false);
            return new TYPE_jdxq_ViewHolder(view);
        }
        else if (viewType == TYPE_YSX) {
            //验收项
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_progress_details_sjjd_ysx, parent, false);
            return new YSX_ViewHolder(view);
        }
        else if (viewType == TYPE_ryxq) {
            //到岗人员
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_progress_details_item_name, parent, false);
            return new TYPE_ryxq_ViewHolder(view);
        } else if (viewType == TYPE_gzgk) {
            //今日工作概况
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_construction_log_details_gzgk, parent, false);
            return new TYPE_gzgk_ViewHolder(view);
        } else if (viewType == Default_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quality_records_look_adapter_item_default, parent, false);
            return new DefaultHolder(view);
        } else if (viewType == TYPE_tgxj_title) {
            //特殊巡检 巡检日志 标头
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_progress_details_tgxj_title, parent, false);
            return new TYPE_tgxj_title_ViewHolder(view);
        } else if (viewType == TYPE_RZXX) {
            //特殊巡检 巡检日志 日志信息
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_construction_log_details_rzxx, parent, false);
            return new VH_RZXX(view);
        } else if (viewType == TYPE_NO) {
            //没有此数据
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_construction_log_details_no, parent, false);
            return new NoViewHolder(view);
        }else if (viewType == TYPE_WTTB){
            //问题台帐
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_wttb_xq_adapter, parent, false);
            return new WttbViewHolder(view);
        }
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Dispatch below checks the holder's class rather than the view type. The two always agree
        // because onCreateViewHolder built the holder from this item's getItemViewType value.
        details_constructor data = mItemsData.get(position);
        //项目标题
        if (holder instanceof TYPE_title_ViewHolder) {
            TYPE_title_ViewHolder vh = (TYPE_title_ViewHolder) holder;
            // The json field carries display text for title rows, not a JSON object.
            vh.mtv_name.setText(data.getJson());
        }//每日数据标题
        else if (holder instanceof TYPE_title_G_ViewHolder) {
            TYPE_title_G_ViewHolder vh = (TYPE_title_G_ViewHolder) holder;
            vh.mNameTv.setText(data.getJson());
        }//施工概况
        else if (holder instanceof TYPE_sggk_ViewHolder) {
            // The "0" defaults keep the labels numeric when a field is missing.
            String plan_progress = "0";//计划完成
            String real_progress = "0";//实际完成
            String plan_worker = "0";//计划累计用工
            String real_worker = "0";//实际累计用工
            JSONObject jsonObject = null;
            // getString throws at the first missing key, so the keys after it are never read. For
            // example, if plan_worker is absent, real_worker stays "0" even when the payload has
            // it. If parsing fails entirely, jsonObject stays null for the getStrVal calls below.
            try {
                jsonObject = new JSONObject(data.getJson());
                plan_progress = jsonObject.getString("plan_progress");
                real_progress = jsonObject.getString("real_progress");
                plan_worker = jsonObject.getString("plan_worker");
                real_worker = jsonObject.getString("real_worker");
            } catch (JSONException ignored) {

            }
            //施工进度标识（正常绿色 延迟橙色 提前蓝色 超期红色）
            String sgjd_sign = Utils_Json.getStrVal(jsonObject, "status");
            //施工进度
            String sgjd = Utils_Json.getStrVal(jsonObject, "status_text");
            // Holds a color resource id picked from the status text. An empty or unknown status
            // falls to the dark default.
            int color;
            switch (sgjd_sign) {
                case "正常":
                    color = R.color.c00C49D;
                    break;
                case "提前":
                    color = R.color.c409dfe;
                    break;
                case "超期":
                    color = R.color.cFF5050;
                    break;
                case "延迟":
                    color = R.color.cFFA200;
                    break;
                default:
                    color = R.color.c1C1C1E;
                    break;
            }
            TYPE_sggk_ViewHolder vh = (TYPE_sggk_ViewHolder) holder;
            vh.mTv_sgjd.setText(sgjd);
            // setTextColor takes an ARGB value, so the resource id is resolved through the
            // context's resources first.
            vh.mTv_sgjd.setTextColor(context.getResources().getColor(color));
            vh.mTv_jhwc.setText(plan_progress + " %");
            vh.mTv_sjwc.setText(real_progress + " %");
            // Only the planned worker count goes through keepDecimal_one. The actual count is
            // shown exactly as received.
            vh.mTv_jhljrg.setText(Util.keepDecimal_one(plan_worker) + " 人");
            vh.mTv_sjljrg.setText(real_worker + " 人");
            // Listeners are reattached on every bind so that a recycled holder reports the
            // position it currently shows. The label string tells the listener which figure was
            // tapped.
            vh.mLinear_plan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemTypeClick(position, "计划累计人工");

                }
            });
            vh.mLinear_real.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemTypeClick(position, "实际累计人工");

                }
            });
            // Only summary items tagged "true" get the switch. Every other tag hides it.
            if (data.getTag().equals("true")) {
                //开关设置
                vh.mSwitchLinear.setVisibility(View.VISIBLE);
                // setChecked fires any attached OnCheckedChangeListener. Clearing it first stops a
                // recycled holder from reporting switchState back to mListener as if the user had
                // toggled it.
                vh.mSwitch.setOnCheckedChangeListener(null);
                vh.mSwitch.setChecked(switchState);
                vh.mSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
                    // The toggle is only forwarded. switchState changes only when the caller
                    // passes a new value through updataList.
                    mListener.onSwitchState(b);
                });
            } else {
                //隐藏开关
                vh.mSwitchLinear.setVisibility(View.GONE);
            }
        }//今日进度详情
        else if (holder instanceof TYPE_jdxq_ViewHolder) {
            TYPE_jdxq_ViewHolder vh = (TYPE_jdxq_ViewHolder) holder;

            // A tag of "0" marks the first progress task, which is the only one that shows the
            // section header.
            if (data.getTag().equals("0")) {
                //第一项 加一个头
                vh.mTitleTv.setVisibility(View.VISIBLE);
            } else {
                vh.mTitleTv.setVisibility(View.GONE);
            }

            // The empty defaults let the period line and the bars still render when parsing fails.
            String name = "";//名称
            String status = "";
            String planed_start = "";//计划开始时间
            String planed_end = "";//计划结束时间
            String plan_progress = "";//计划完成率
            String real_progress = "";//实际完成率
            String file = "";//文件
            try {
                JSONObject jsonObject = new JSONObject(data.getJson());
                name = Utils_Json.getStrVal(jsonObject, "name");
                planed_start = Utils_Json.getStrVal(jsonObject, "planed_start");
                planed_end = Utils_Json.getStrVal(jsonObject, "planed_end");
                plan_progress = Utils_Json.getStrVal(jsonObject, "plan_progress");
                real_progress = Utils_Json.getStrVal(jsonObject, "real_progress");
                file = Utils_Json.getStrVal(jsonObject, "file");
                status = Utils_Json.getStrVal(jsonObject, "status");
            } catch (JSONException ignored) {

            }

            vh.mTvName.setText(name);
            vh.mTvTime.setText("计划工期 ：" + planed_start + " 至 " + planed_end);

            // Empty progress becomes "0". The values are copied into final locals so the Runnable
            // below can capture them.
            String finalPlan_progress1 = plan_progress.isEmpty() ? "0" : plan_progress;
            String finalReal_progress1 = real_progress.isEmpty() ? "0" : real_progress;
            String finalStatus = status;
            //宽度未知时先测量进度条宽度并保存
            if (view_width == 0) {
                // post delays the work until after layout, when getWidth returns the measured
                // track width instead of 0. Saving the width in the field and in KvDataUtil sends
                // later rows, and later adapters, straight to setView.
                vh.mView.post(new Runnable() {
                    @Override
                    public void run() {
                        view_width = vh.mView.getWidth();
                        KvDataUtil.PutBuilderProgressWidth(view_width);
                        setView(vh.mViewPlan, vh.mTvPlan, finalPlan_progress1, vh.mViewActual, vh.mTvActual, finalReal_progress1, finalStatus);
                    }
                });
            } else {
                setView(vh.mViewPlan, vh.mTvPlan, finalPlan_progress1, vh.mViewActual, vh.mTvActual, finalReal_progress1, finalStatus);
            }

            // The lists are parallel: index i of remarkPath is the name of the file whose url sits
            // at index i of imagePath.
            ArrayList<String> imagePath = new ArrayList<>();//所有图片
            ArrayList<String> remarkPath = new ArrayList<>();//所有描述
            // Parsing is skipped both for an empty value and for the literal text null. A
            // malformed entry ends the loop, but files collected before it are kept.
            if (!file.isEmpty() && !file.equals("null")) {
                try {
                    JSONArray array = new JSONArray(file);
                    for (int a = 0; a < array.length(); a++) {
                        JSONObject jsonObject = array.getJSONObject(a);
                        imagePath.add(Utils_Json.getStrVal(jsonObject, "url"));
                        remarkPath.add(Utils_Json.getStrVal(jsonObject, "name"));
                    }
                } catch (JSONException ignored) {

                }
            }

            // Visibility is set in both branches because holders are recycled. Without that, a row
            // with no files could keep showing the previous row's grid.
            if (imagePath.isEmpty()) {
                vh.gridview_wj_linear.setVisibility(View.GONE);
            } else {
                vh.gridview_wj_linear.setVisibility(View.VISIBLE);
                //去掉默认背景
                vh.gridview_wj.setSelector(new ColorDrawable(Color.TRANSPARENT));
                // This grid and the work-summary grid pass repeatedNames as the fifth argument,
                // while the acceptance and issue grids use the four-argument constructor. The cast
                // means the adapter must be built with an Activity context.
                vh.gridview_wj.setAdapter(new Image_File_GridAdapter(context, imagePath, remarkPath, (Activity) context, repeatedNames));
            }


        }//人员详情
        else if (holder instanceof TYPE_ryxq_ViewHolder) {

            // The tag is checked with contains, so a single tag holding both words shows the
            // header and the bottom divider together.
            String type = data.getTag();
            TYPE_ryxq_ViewHolder vh = (TYPE_ryxq_ViewHolder) holder;
            if (type.contains("top")) {
                vh.mView_top.setVisibility(View.VISIBLE);
                vh.mLinear.setVisibility(View.VISIBLE);
                vh.mTitleTv.setVisibility(View.VISIBLE);

            } else {
                vh.mView_top.setVisibility(View.GONE);
                vh.mLinear.setVisibility(View.GONE);
                vh.mTitleTv.setVisibility(View.GONE);
            }

            if (type.contains("bottom")) {
                vh.mView_bottom.setVisibility(View.VISIBLE);

            } else {
                vh.mView_bottom.setVisibility(View.GONE);

            }
            // An empty json string is how a staffing row signals that there is no data.
            if (data.getJson().isEmpty()) {
                vh.mNoDataTv.setVisibility(View.VISIBLE);
                vh.mContentLienar.setVisibility(View.GONE);
            } else {
                vh.mNoDataTv.setVisibility(View.GONE);
                vh.mContentLienar.setVisibility(View.VISIBLE);
                String name = "";//名称
                String planed = "";//计划
                String real = "";//实际
                try {
                    JSONObject jsonObject = new JSONObject(data.getJson());
                    name = Utils_Json.getStrVal(jsonObject, "name");
                    planed = Utils_Json.getStrVal(jsonObject, "plan");
                    real = Utils_Json.getStrVal(jsonObject, "real");
                } catch (JSONException ignored) {
                }
                vh.mTv_name.setText(name);
                // The planned count is formatted to one decimal only when it is present. The
                // actual count is shown as received.
                vh.mTv_number_plan.setText(planed.isEmpty() ? "" : Util.keepDecimal_one(planed));
                vh.mTv_number.setText(real);
            }

        }//今日工作概况
        else if (holder instanceof TYPE_gzgk_ViewHolder) {
            String remark = "";
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data.getJson());
                // A missing remark key throws here, leaving remark empty. jsonObject is already
                // assigned by then, so file, detection_button and the other fields below are still
                // read.
                String remark_server = jsonObject.getString("remark");
                // The literal text null from the server is treated the same as no remark.
                remark = remark_server.equals("null") ? "" : remark_server;
            } catch (JSONException ignored) {

            }

            if (remark.isEmpty()) {
                ((TYPE_gzgk_ViewHolder) holder).mTv_gzgk_head.setVisibility(View.GONE);
                ((TYPE_gzgk_ViewHolder) holder).mTv_gzgk.setVisibility(View.GONE);
            } else {
                ((TYPE_gzgk_ViewHolder) holder).mTv_gzgk_head.setVisibility(View.VISIBLE);
                ((TYPE_gzgk_ViewHolder) holder).mTv_gzgk.setVisibility(View.VISIBLE);
                ((TYPE_gzgk_ViewHolder) holder).mTv_gzgk.setText(remark);

            }
            // These fields are read outside the try block, so they survive a missing remark.
            String file = Utils_Json.getStrVal(jsonObject, "file");
            String detection = Utils_Json.getStrVal(jsonObject, "detection_button");
            String mark_file = Utils_Json.getStrVal(jsonObject, "mark_file");
            String id = Utils_Json.getStrVal(jsonObject, "daily_date_id");

            // Each url in mark_file gets the fixed file-host prefix so the image viewer receives a
            // full address. Plain file urls below are passed on without a prefix.
            ArrayList<String> ai_img = new ArrayList<>();//ai所有图片
            if (!mark_file.isEmpty() && !mark_file.equals("null")) {
                try {
                    JSONArray array = new JSONArray(mark_file);
                    for (int a = 0; a < array.length(); a++) {
                        JSONObject json = array.getJSONObject(a);
                        ai_img.add("https://files.example/" + Utils_Json.getStrVal(json, "url"));
                    }
                } catch (JSONException ignored) {
                }
            }

            ((TYPE_gzgk_ViewHolder) holder).mLinearAi.setVisibility(detection.equals("true") ? View.VISIBLE : View.GONE);
            // Unlike the progress row, this grid is always shown and gets its adapter even when
            // there are no files.
            ArrayList<String> imagePath = new ArrayList<>();//所有图片
            ArrayList<String> remarkPath = new ArrayList<>();//所有描述
            if (!file.isEmpty() && !file.equals("null")) {
                try {
                    JSONArray array = new JSONArray(file);
                    for (int a = 0; a < array.length(); a++) {
                        JSONObject jsonObject0 = array.getJSONObject(a);
                        imagePath.add(Utils_Json.getStrVal(jsonObject0, "url"));
                        remarkPath.add(Utils_Json.getStrVal(jsonObject0, "name"));
                    }
                } catch (JSONException ignored) {

                }
            }
            //去掉默认背景
            ((TYPE_gzgk_ViewHolder) holder).gridview_wj.setSelector(new ColorDrawable(Color.TRANSPARENT));
            ((TYPE_gzgk_ViewHolder) holder).gridview_wj.setAdapter(new Image_File_GridAdapter(context, imagePath, remarkPath, (Activity) context, repeatedNames));
            ((TYPE_gzgk_ViewHolder) holder).mLinearAi.setOnClickListener(view -> {
                // ai_img is captured at bind time. When the row already carried mark_file, those
                // images open directly; otherwise every tap asks the server using daily_date_id.
                if (ai_img.isEmpty()) {
                    postGetMarkFile(id);
                } else {
                    imageBrower(0, ai_img);
                }
            });
        }//特殊巡检标题
        else if (holder instanceof TYPE_tgxj_title_ViewHolder) {
            ((TYPE_tgxj_title_ViewHolder) holder).mContentTv.setText(data.getJson());

        }//巡检日志 日志信息
        else if (holder instanceof VH_RZXX) {
            // If parsing fails, jsonObject stays null and is passed to getStrVal as is.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data.getJson());
            } catch (JSONException ignored) {
            }
            String time = Utils_Json.getStrVal(jsonObject, "created_at");
            String createName = Utils_Json.getStrVal(jsonObject, "create_user");
            String updateTime = Utils_Json.getStrVal(jsonObject, "updated_at");
            String updateName = Utils_Json.getStrVal(jsonObject, "update_user");
            VH_RZXX vh_rzxx = (VH_RZXX) holder;
            vh_rzxx.mTv_time.setText(DateUtils.DeleteSeconds(time));
            vh_rzxx.mTv_name.setText(createName);
            // Whether the update rows appear depends only on updated_at. update_user is shown only
            // when that timestamp exists.
            if (updateTime.isEmpty()) {
                vh_rzxx.mLinear_upName.setVisibility(View.GONE);
                vh_rzxx.mLinear_upTime.setVisibility(View.GONE);
            } else {
                vh_rzxx.mLinear_upName.setVisibility(View.VISIBLE);
                vh_rzxx.mLinear_upTime.setVisibility(View.VISIBLE);
                vh_rzxx.mTv_upName.setText(updateName);
                vh_rzxx.mTv_upTime.setText(DateUtils.DeleteSeconds(updateTime));
            }
        } else if (holder instanceof YSX_ViewHolder) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data.getJson());
            } catch (JSONException ignored) {
            }
            String name = Utils_Json.getStrVal(jsonObject, "name");
            String hint = Utils_Json.getStrVal(jsonObject, "hint");
            String standard_img = Utils_Json.getStrVal(jsonObject, "standard_image");
            String file = Utils_Json.getStrVal(jsonObject, "file");
            ArrayList<String> img = new ArrayList<>();//所有图片
            // standard_image is parsed without an empty check, so a value that is not an array
            // throws and leaves img empty or partly filled. Each url gets the same file-host
            // prefix.
            try {
                JSONArray jsonArray = new JSONArray(standard_img);
                for (int a = 0; a < jsonArray.length(); a++) {
                    img.add("https://files.example/" + jsonArray.getJSONObject(a).getString("url"));
                }
            } catch (JSONException ignored) {
            }
            YSX_ViewHolder vh = (YSX_ViewHolder) holder;
            vh.mTvHint.setText("提示：" + hint);
            // setNameText resets the text before appending the link, so rebinding a recycled
            // holder does not stack links.
            setNameText(vh.mTvName, name, img);
            ArrayList<String> imgs = new ArrayList<>();//所有图片
            ArrayList<String> fileNames = new ArrayList<>();//所有描述、描述相同时，显示的那一条
            if (!file.isEmpty() && !file.equals("null")) {
                try {
                    JSONArray array = new JSONArray(file);
                    for (int a = 0; a < array.length(); a++) {
                        imgs.add(Utils_Json.getStrVal(array.getJSONObject(a), "url"));
                        fileNames.add(Utils_Json.getStrVal(array.getJSONObject(a), "name"));
                    }
                } catch (JSONException ignored) {

                }
            }

            if (imgs.isEmpty()) {
                vh.gridview_wj.setVisibility(View.GONE);
            } else {
                vh.gridview_wj.setVisibility(View.VISIBLE);
                //去掉默认背景
                vh.gridview_wj.setSelector(new ColorDrawable(Color.TRANSPARENT));
                vh.gridview_wj.setAdapter(new Image_File_GridAdapter(context, imgs, fileNames, (Activity) context));
            }

        } else if (holder instanceof WttbViewHolder) {
            //问题台帐
            if (data.getTag().equals("0")) {
                ((WttbViewHolder) holder).mView.setVisibility(View.VISIBLE);
                ((WttbViewHolder) holder).mTitleTv.setVisibility(View.VISIBLE);
            } else {
                ((WttbViewHolder) holder).mView.setVisibility(View.GONE);
                ((WttbViewHolder) holder).mTitleTv.setVisibility(View.GONE);
            }
            // Each default stays in place when parsing stops before that field is reached.
            String notice_status = "";//是否预警
            String content = "";//问题概述
            String deadline = "";//时限要求
            JSONArray main = new JSONArray();//责任人
            JSONArray copy = new JSONArray();//抄送人
            JSONArray create = new JSONArray();//提交人
            String created_at = "";//提交时间
            ArrayList<String> imgs = new ArrayList<>();//图片路径
            ArrayList<String> fileNames = new ArrayList<>();//文件名
            JSONObject jsonObject;
            // Any failure on notice_status, content, users or created_at abandons the rest of this
            // block. For example, a payload with no users object leaves all three user arrays
            // empty and created_at as "".
            try {
                jsonObject = new JSONObject(data.getJson());
                notice_status = jsonObject.getString("notice_status");
                content = jsonObject.getString("content");
                try {
                    // Removes the last 8 characters, so a 19-character value keeps its first 11. A
                    // value shorter than 8 makes substring throw, and the catch keeps it
                    // unstripped. A missing key leaves it "".
                    deadline = jsonObject.getString("deadline");
                    deadline = deadline.substring(0, deadline.length() - 8);
                } catch (Exception e) {

                }
                try {
                    // A missing or malformed files array keeps whatever was collected before the
                    // failure. Urls here are used as received, without a prefix.
                    JSONArray array = jsonObject.getJSONArray("files");
                    for (int a = 0; a < array.length(); a++) {
                        JSONObject jsonObject0 = array.getJSONObject(a);
                        imgs.add(jsonObject0.getString("url"));
                        fileNames.add(jsonObject0.getString("name"));
                    }
                } catch (JSONException ignored) {

                }
                JSONObject jsonObject1 = jsonObject.getJSONObject("users");
                // Each of main, copy and create falls back to an empty array on its own, so one
                // missing role does not empty the others.
                try {
                    main = jsonObject1.getJSONArray("main");
                } catch (JSONException ignored) {
                    main = new JSONArray();
                }
                try {
                    copy = jsonObject1.getJSONArray("copy");
                } catch (JSONException ignored) {
                    copy = new JSONArray();
                }
                try {
                    create = jsonObject1.getJSONArray("create");
                } catch (JSONException ignored) {
                    create = new JSONArray();
                }
                created_at = jsonObject.getString("created_at");
                try {
                    // Drops the last 3 characters, so a 19-character value becomes 16. A value
                    // shorter than 3 throws, and the catch keeps it whole.
                    created_at = created_at.substring(0, created_at.length() - 3);
                } catch (Exception ignored) {
                }
            } catch (JSONException ignored) {

            }
            ((WttbViewHolder) holder).mTv_deadline.setText(deadline);
            // Only notice_status "1" shows the warning marker.
            if (notice_status.equals("1")) {
                ((WttbViewHolder) holder).mImage_yj.setVisibility(View.VISIBLE);
            } else {
                ((WttbViewHolder) holder).mImage_yj.setVisibility(View.GONE);
            }
            ((WttbViewHolder) holder).mTv_wtgs.setText(content);
            // The grid container is hidden when there are no files, and shown and refilled
            // otherwise.
            if (imgs.size() == 0) {
                ((WttbViewHolder) holder).gridview_wj_linear.setVisibility(View.GONE);
            } else {
                ((WttbViewHolder) holder).gridview_wj_linear.setVisibility(View.VISIBLE);
                //去掉默认背景
                ((WttbViewHolder) holder).gridview_wj.setSelector(new ColorDrawable(Color.TRANSPARENT));
                ((WttbViewHolder) holder).gridview_wj.setAdapter(new Image_File_GridAdapter(context, imgs, fileNames, (Activity) context));
            }
            ((WttbViewHolder) holder).mTv_zrr.setText(getUsername(main));
            // The cc row is hidden when no copy users exist. The responsible and submitter rows
            // are always shown, even when empty.
            if (copy.length() == 0) {
                ((WttbViewHolder) holder).mTv_csr_linear.setVisibility(View.GONE);
            } else {
                ((WttbViewHolder) holder).mTv_csr_linear.setVisibility(View.VISIBLE);
                ((WttbViewHolder) holder).mTv_csr.setText(getUsername(copy));
            }
            ((WttbViewHolder) holder).mTv_tjr.setText(getUsername(create));
            ((WttbViewHolder) holder).mTv_tjsh.setText(created_at);
        }

    }


    /**
     * Summary rows pass the adapter position as the first argument of onItemTypeClick, together
     * with the label of the tapped figure. onSwitchState receives the switch's new checked state.
     */
    public interface OnItemTypeClickListener {
        //点击事件
        void onItemTypeClick(int viewType, String name);

        void onSwitchState(boolean state);
    }

    /**
     * ai 提醒真实数据接口
     */
    private void postGetMarkFile(String id) {
        // A progress dialog is shown before the request starts. Both callbacks dismiss it, so it
        // never outlives the call.
        Util.showdialog(context, "");
        ApiManager.getInstance().create(ApiService.class).postV3En_Construction_GetMarkFile("V3En.Construction.GetMarkFile", id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is read and its result code extracted before the dialog closes. The
                // code is then compared as a string.
                String str = responseCode.getBodyString(response);
                String result = Utils_Json.getCode_result(str);
                Util.dialog_dismiss();
                if (result.equals("200")) {
                    ArrayList<String> imgs = new ArrayList<>();//所有图片
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // Every entry in the data array is turned into a full image address with
                        // the same file-host prefix used for mark_file. The result is not stored
                        // back into the row, so a later tap fetches again.
                        JSONArray array = Utils_Json.getJSONArrayVal(jsonObject, "data");
                        for (int a = 0; a < array.length(); a++) {
                            JSONObject json = array.getJSONObject(a);
                            imgs.add("https://files.example/" + Utils_Json.getStrVal(json, "url"));
                        }
                    } catch (JSONException ignored) {
                    }
                    if (imgs.isEmpty()) {
                        ToastUtils.show("暂无数据");
                    } else {
                        imageBrower(0, imgs);
                    }
                } else if (result.equals("10101")) {
                    Utils_Sp.DeleteAll(context);//清空sp里面数据
                    //跳界面之前，先关闭以前的
                    ActivityCollectorTJ.finishAll(context);
                    //跳转界面
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // Any other result code shows the server's message as a toast.
                    String msg = Utils_Json.getCode_msg(str);
                    ToastUtils.show(msg);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog. The user sees no message.
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * A null argument is replaced with an empty list. Rows, repeatedNames and switchState are all
     * replaced, then the whole list is redrawn.
     */
    public void updataList(ArrayList<details_constructor> data, ArrayList<String> datas, boolean b) {
        ArrayList<details_constructor> items = data == null ? new ArrayList<>() : data;
        ArrayList<String> projectItems = datas == null ? new ArrayList<>() : datas;
        mItemsData = items;
        repeatedNames = projectItems;
        switchState = b;
        notifyDataSetChanged();
    }

    /**
     * Keeps the current rows and replaces only the names and the switch state. The three-argument
     * form must have run first, because the refresh calls getItemCount on mItemsData.
     */
    public void updataList(ArrayList<String> datas, boolean b) {
        repeatedNames = datas;
        switchState = b;
        notifyDataSetChanged();
    }

    /**
     * Joins every user as "(group)name", with " ，" between entries. For example,
     * [{group_name:"A",username:"x"},{group_name:"",username:"y"}] gives "(A)x ，y". An entry that
     * is not an object is skipped.
     */
    private String getUsername(JSONArray array) {
        String name = "";
        for (int b = 0; b < array.length(); b++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = array.getJSONObject(b);
                String group_name = Utils_Json.getStrVal(jsonObject, "group_name");
                String username = Utils_Json.getStrVal(jsonObject, "username");
                // An empty group_name leaves the bare username, without parentheses.
                if (!group_name.isEmpty()) {
                    username = "(" + group_name + ")" + username;
                }
                if (!name.isEmpty()) {
                    username = name + " ，" + username;
                }
                name = username;
            } catch (JSONException ignored) {

            }
        }
        return name;
    }

    //设置进度数据
    public void setView(View view_plan, TextView tv_plan, String plan_str, View view_satisfy, TextView tv_satisfy, String satisfy_str, String status) {
        // An empty value or the literal text null becomes "0", so both the bar and the label read
        // 0.
        String plan = plan_str.isEmpty() || plan_str.equals("null") ? "0" : plan_str;
        // The shared helper receives the percent, a 6dp value and the measured track width. The
        // label text is built from the same normalized value.
        multiple_project_Adapter.setViewLayoutParams(view_plan, plan, Util.dp2px(context, 6.0F), view_width);
        tv_plan.setText("计划" + plan + "%");
        String satisfy = satisfy_str.isEmpty() || satisfy_str.equals("null") ? "0" : satisfy_str;
        multiple_project_Adapter.setViewLayoutParams(view_satisfy, satisfy, Util.dp2px(context, 6.0F), view_width);
        tv_satisfy.setText("实际" + satisfy + "%");

        // Only the actual bar is colored by status, and the plan bar keeps its layout background.
        // A status not listed here leaves the actual bar's background unchanged.
        switch (status) {
            case "未填报":
                view_satisfy.setBackgroundResource(R.drawable.progress_gray);
                break;
            case "正常":
                view_satisfy.setBackgroundResource(R.drawable.progress_green);
                break;
            // "延迟关键" falls through, so it gets the same red bar as "超期".
            case "延迟关键":
            case "超期":
                view_satisfy.setBackgroundResource(R.drawable.progress_red);
                break;
            case "延迟非关键":
                view_satisfy.setBackgroundResource(R.drawable.progress_yellow);
                break;
            case "提前":
                view_satisfy.setBackgroundResource(R.drawable.progress_blue);
                break;
        }
    }

    /**
     * 设置部分添加点击事件，显示小图
     *
     * @param textView
     */
    private void setNameText(TextView textView, String name, ArrayList<String> imgs) {

        // setText replaces any earlier content before the link is appended, so rebinding does not
        // duplicate the link.
        textView.setText(name + "   ");//三个空格符

        // The span covers the whole link text, from 0 to its length, so tapping any part of it
        // opens the images.
        SpannableString spannableString = new SpannableString("示例图");
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        imageBrower(0, imgs);
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        // Tints the link text with the same blue used for
                                        // ahead-of-schedule status, instead of the theme's link
                                        // color.
                                        ds.setColor(context.getResources().getColor(R.color.c409dfe));
                                        ds.setUnderlineText(false);        //去除默认的下划线
                                    }
                                }
                , 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        textView.append(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        textView.setHighlightColor(context.getResources().getColor(R.color.main_bg_color));//去除点击之后默认出现的高亮背景颜色

    }

    /**
     * 图片查看器
     *
     * @param position
     * @param imageUrls
     */
    protected void imageBrower(int position, ArrayList<String> imageUrls) {
        // 图片数量为1 也要可以查看
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // The viewer receives the url list and the start index under the image_urls and
        // image_index keys. Every call in this class starts at index 0.
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    /**
     * Drops the last 3 characters of a value that is not empty and not the literal null. For
     * example, a 19-character timestamp becomes 16 characters. Empty or null input returns "".
     */
    public String init_time(String time) {
        String time_str = "";
        if (!time.isEmpty() && !time.equals("null")) {
            time_str = time.substring(0, time.length() - 3);
        }
        return time_str;
    }

    /**
     * Must be called before any summary row can be tapped or toggled, because those handlers call
     * mListener directly.
     */
    public void setOnItemTypeClickListener(OnItemTypeClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Both branches of the ternary yield the list size.
        return mItemsData.isEmpty() ? 0 : mItemsData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own type decides which layout and holder onCreateViewHolder builds.
        details_constructor item = mItemsData.get(position);
        return item.getType();
    }

    /**
     * Names passed in by updataList and forwarded to the image grids of progress and work-summary
     * rows. The two-argument updataList can replace them without touching the rows.
     */
    private ArrayList<String> repeatedNames;

    /**
     * Holder for an issue-record row. mView and mTitleTv form the section header shown for tag
     * "0". mImage_yj is the warning marker, and mTv_csr_linear wraps the cc users.
     */
    private static class WttbViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mTitleTv;
        LinearLayout mImage_yj;
        TextView mTv_wtgs;
        NoScrollGridView gridview_wj;
        LinearLayout gridview_wj_linear;
        TextView mTv_zrr;
        LinearLayout mTv_csr_linear;
        TextView mTv_csr;
        TextView mTv_tjsh;
        TextView mTv_tjr;
        TextView mTv_deadline;

        public WttbViewHolder(View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.add_wttb_xq_adapter_view);
            mTitleTv = itemView.findViewById(R.id.add_wttb_xq_adapter_title);
            mImage_yj = itemView.findViewById(R.id.add_wttb_xq_adapter_yj);
            mTv_wtgs = itemView.findViewById(R.id.add_wttb_xq_adapter_wtgs);
            gridview_wj = itemView.findViewById(R.id.add_wttb_xq_adapter_gridview_wj);
            gridview_wj_linear = itemView.findViewById(R.id.add_wttb_xq_adapter_gridview_wj_linear);
            mTv_zrr = itemView.findViewById(R.id.add_wttb_xq_adapter_zrr);
            mTv_csr_linear = itemView.findViewById(R.id.add_wttb_xq_adapter_csr_linear);
            mTv_csr = itemView.findViewById(R.id.add_wttb_xq_adapter_csr);
            mTv_tjsh = itemView.findViewById(R.id.add_wttb_xq_adapter_tjsh);
            mTv_tjr = itemView.findViewById(R.id.add_wttb_xq_adapter_tjr);
            mTv_deadline = itemView.findViewById(R.id.add_wttb_xq_adapter_deadline);
        }
    }

    /**
     * Holder for the "no such data" row. It binds nothing, so the inflated layout is shown
     * unchanged.
     */
    private static class NoViewHolder extends RecyclerView.ViewHolder {

        public NoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
