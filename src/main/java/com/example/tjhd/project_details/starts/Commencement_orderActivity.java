/*
 * Shows one project's commencement order, identified by the "global_id" intent extra. onCreate
 * binds the views, then starts an asynchronous info request whose success body goes to
 * parsing_info. parsing_info fills the header texts, builds a sentence with the start date,
 * completion date and duration in blue, and fills three three-column file grids with their tap
 * handlers. The share button makes its own request and opens a share dialog titled with
 * project_name, a field that only parsing_info sets. Either request answering code 10101 clears
 * stored preferences, closes the collected activities and opens login.
 */
package com.example.tjhd.project_details.starts;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.base.Util_Share;
import com.example.image.ImagePagerActivity;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.material_tracking.adapter.bean.OrderFileBean;
import com.example.tjhd.project_details.starts.adapter.CommenceKgAdapter;
import com.example.tjhd.project_details.starts.adapter.CommenceProAdapter;
import com.example.tjhd.project_details.starts.adapter.CommenceSecureAdapter;
import com.example.utils.FileTypeUtils;
import com.example.utils.SpaceItemDecoration;
import com.example.utils.TopWindowUtils;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//开工令
public class Commencement_orderActivity extends BaseActivity implements BaseInterface {

    /**
     * Tapping this row finishes the activity, with no confirmation.
     */
    RelativeLayout rela_commencement_back;

    /**
     * Share and history buttons; their listeners are attached in initViewOper.
     */
    TextView tx_commencement_share;
    TextView tx_commencement_his;
    TextView tx_commencement_name;//项目名称
    TextView tx_commencement_city;//施工地点
    TextView tx_commencement_content;//开工令内容
    TextView tx_commencement_time;//开工令时间

    RecyclerView recy_kg_photo;//书面审查合格通知书
    RecyclerView recy_pro_photo;//工程质量、安全生产管理协议书
    RecyclerView recy_secure_photo;//施工现场安全生产责任保险协议书

    /**
     * Shown only when the response field isHasDecorate equals the text "true"; any other value
     * hides it with GONE.
     */
    private LinearLayout mFileLinear;

    /**
     * Read once in initData. Both API calls send it, and the history screen receives it under the
     * same "global_id" key.
     */
    private String mglobal_id;
    /**
     * Written only by parsing_info, so it is null until the info response has been parsed; a share
     * tap before then passes a null title to the dialog.
     */
    private String project_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because the response callback writes into the views
        // found here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commencement_order);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        rela_commencement_back = findViewById(R.id.rela_commencement_back);
        tx_commencement_share = findViewById(R.id.tx_commencement_share);
        tx_commencement_his = findViewById(R.id.tx_commencement_his);
        tx_commencement_name = findViewById(R.id.activity_commencement_name);
        tx_commencement_city = findViewById(R.id.activity_commencement_city);
        tx_commencement_content = findViewById(R.id.activity_commencement_content);
        tx_commencement_time = findViewById(R.id.tx_commencement_time);
        recy_kg_photo = findViewById(R.id.recy_kg_photo);
        recy_pro_photo = findViewById(R.id.recy_pro_photo);
        recy_secure_photo = findViewById(R.id.recy_secure_photo);

        mFileLinear = findViewById(R.id.activity_commencement_order_file_linear);
    }

    @Override
    public void initData() {
        // This id must be set before init_GetGlobalProjectInfo runs, since the request reads the
        // field when it is built.
        mglobal_id = act.getIntent().getStringExtra("global_id");
        init_GetGlobalProjectInfo();
    }

    @Override
    public void initViewOper() {
        rela_commencement_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the operation history for the same project id and records a "历史" statistics event
        // first.
        tx_commencement_his.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsBase.insertData("历史");
                Intent intent = new Intent(act, OperatingHistory_Activity.class);
                intent.putExtra("global_id", mglobal_id);
                act.startActivity(intent);
            }
        });

        // Every tap sends a new share request; the share URL is not kept between taps.
        tx_commencement_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsBase.insertDataNoDuration("分享");
                init_GetGlobalProjectShare();
            }
        });
    }

    /**
     * Asks for share data using the same method string as the info call plus an extra "1"
     * argument. On code "200" it reads data.share_url and opens the share dialog with the label
     * "开工令". A JSON error inside that branch is swallowed, so nothing appears to the user.
     */
    private void init_GetGlobalProjectShare() {
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_Polymerized_GetGlobalProjectShare("V3En.Polymerized.GetGlobalProjectInfo", mglobal_id, "1")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String code_body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(code_body);
                        // "200" means success, "10101" forces a logout, and any other code shows
                        // the server's message as a toast.
                        if (code.equals("200")) {
                            try {
                                JSONObject jObject = new JSONObject(code_body);
                                JSONObject jObj = jObject.getJSONObject("data");

                                String share_url = Utils_Json.getStrVal(jObj, "share_url");
                                Util_Share.showDialog(act, project_name, share_url, "", "开工令");

                            } catch (JSONException e) {
                            }
                        } else if (code.equals("10101")) {
                            // Clears all stored preferences, finishes the activities tracked by
                            // ActivityCollectorTJ, then starts the login screen.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            String message = Utils_Json.getCode_msg(code_body);
                            Util.showToast(act, message);
                        }
                    }

                    // A network failure is ignored: no toast, no retry, and the dialog never
                    // opens.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Called once from initData. The success branch hands the whole raw body to parsing_info, and
     * the other codes are handled as in the share request.
     */
    private void init_GetGlobalProjectInfo() {
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_Polymerized_GetGlobalProjectInfo("V3En.Polymerized.GetGlobalProjectInfo", mglobal_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String code_body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(code_body);
                        if (code.equals("200")) {
                            parsing_info(code_body);

                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            String message = Utils_Json.getCode_msg(code_body);
                            Util.showToast(act, message);
                        }
                    }

                    // A failed request leaves every view as the layout defines it, because
                    // parsing_info never runs.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Each getString throws if its key is missing. The shared catch then stops at the first
     * missing key, so fields read earlier keep their values and later ones stay "". With Android's
     * org.json, a JSON null comes back as the text "null", which is why the checks below compare
     * against that word.
     */
    private void parsing_info(String code_body) {
        String places = "";
        String order_cycle = "";//工期
        String order_end = "";//竣工日期
        String order_ctime = "";//开工令时间
        String start_file = "";//书面审查
        String cover_note = "";//工程质量、安全生产管理协议书
        String safety_liability_insurance = "";//施工现场安全生产责任保险协议书
        String real_start = "";//开工日期
        // Stays null if the body isn't valid JSON or has no "data" object. It is still passed to
        // getStrVal for isHasDecorate.
        JSONObject jStatus_code = null;
        try {
            JSONObject jObject = new JSONObject(code_body);
            jStatus_code = jObject.getJSONObject("data");

            project_name = jStatus_code.getString("project_name");
            places = jStatus_code.getString("address");
            real_start = jStatus_code.getString("real_start");
            order_cycle = jStatus_code.getString("order_cycle");
            order_end = jStatus_code.getString("order_end");
            order_ctime = jStatus_code.getString("order_ctime");
            start_file = jStatus_code.getString("start_file");
            cover_note = jStatus_code.getString("cover_note");
            safety_liability_insurance = jStatus_code.getString("safety_liability_insurance");
        } catch (JSONException e) {
        }

        String isHasDecorate = Utils_Json.getStrVal(jStatus_code, "isHasDecorate");
        mFileLinear.setVisibility(isHasDecorate.equals("true") ? View.VISIBLE : View.GONE);

        // A JSON null address would otherwise be shown as the word "null".
        if (places.equals("null")) {
            places = "";
        }

        // For example, "90" becomes "90天", while "" or "null" stays empty, so the sentence ends
        // "工期：。".
        if (order_cycle.equals("") || order_cycle.equals("null")) {
            order_cycle = "";
        } else {
            order_cycle = order_cycle + "天";
        }

        tx_commencement_name.setText(project_name);
        tx_commencement_city.setText(places);
        // nYr_HH keeps only year, month and day, so the time of day in order_ctime is not shown.
        tx_commencement_time.setText(nYr_HH(order_ctime));

        // The sentence is built from seven pieces appended in order: fixed text, start date, text,
        // completion date, text, duration, full stop. The three value pieces get a ClickableSpan.
        // Its onClick is empty, so the span only colours the value blue without an underline.
        SpannableString spannableString_content0_1 = new SpannableString("        现场已具备施工条件，根据合同约定申请正式开工，本开工令确定正式开工日期为：");//不可点击
        SpannableString spannableString_content1 = new SpannableString(nYr_HH(real_start));//可点击
        spannableString_content1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The blue is applied in updateDrawState, which overrides the default link colour
                // and underline drawn by the superclass.
                ds.setColor(Color.parseColor("#409DFE"));
                ds.setUnderlineText(false);       //去除超链接的下划线
            }
        }, 0, spannableString_content1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString_content0_2 = new SpannableString("，竣工日期为：");//不可点击
        SpannableString spannableString_content2 = new SpannableString(nYr_HH(order_end));//可点击
        spannableString_content2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#409DFE"));
                ds.setUnderlineText(false);       //去除超链接的下划线
            }
        }, 0, spannableString_content2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spannableString_content0_3 = new SpannableString("。工期：");//不可点击
        SpannableString spannableString_content3 = new SpannableString(order_cycle);//可点击
        spannableString_content3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#409DFE"));
                ds.setUnderlineText(false);       //去除超链接的下划线
            }
        }, 0, spannableString_content3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString_content0_4 = new SpannableString("。");//不可点击

        // append adds to whatever text the view already holds, so the content view must start
        // empty; this method runs once per create.
        tx_commencement_content.append(spannableString_content0_1);
        tx_commencement_content.append(spannableString_content1);
        tx_commencement_content.append(spannableString_content0_2);
        tx_commencement_content.append(spannableString_content2);
        tx_commencement_content.append(spannableString_content0_3);
        tx_commencement_content.append(spannableString_content3);
        tx_commencement_content.append(spannableString_content0_4);
        // Without LinkMovementMethod the spans never receive touches. The highlight colour
        // replaces the default tap highlight on the blue values.
        tx_commencement_content.setMovementMethod(LinkMovementMethod.getInstance());    //否则点击事件不会执行，设置焦点事件
        tx_commencement_content.setHighlightColor(getResources().getColor(R.color.main_bg_color));

        // Each element of the start_file JSON array becomes one bean whose url is the file host
        // plus the element's "url". If the text is not a JSON array, for example "" or "null", the
        // list stays empty. If an element lacks "url", the items before it are kept and the rest
        // are dropped.
        List<OrderFileBean> kgphotolist = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(start_file);
            for (int i = 0; i < jsonArray.length(); i++) {
                OrderFileBean orderFileBean = new OrderFileBean();
                orderFileBean.setUrl("https://files.example/" + jsonArray.getJSONObject(i).getString("url"));
                kgphotolist.add(orderFileBean);
            }
        } catch (JSONException ex) {
        }

        // Three columns with a spacing of 5. Nested scrolling is off, so the grid moves with the
        // outer page instead of scrolling on its own.
        GridLayoutManager gridLayoutManager5 = new GridLayoutManager(act, 3);
        recy_kg_photo.setLayoutManager(gridLayoutManager5);
        recy_kg_photo.addItemDecoration(new SpaceItemDecoration(5));
        recy_kg_photo.setHasFixedSize(true);
        recy_kg_photo.setNestedScrollingEnabled(false);

        CommenceKgAdapter commenceKgAdapter = new CommenceKgAdapter(act, kgphotolist);
        recy_kg_photo.setAdapter(commenceKgAdapter);
        // A tap first shows an explanation banner and then requests MANAGE_EXTERNAL_STORAGE. The
        // banner is dismissed in both the granted and the denied callback.
        commenceKgAdapter.setOnItemClickListener(new CommenceKgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TopWindowUtils.show(act, "存储权限使用说明:", "示例应用需要申请存储、用于选择文件。拒绝或取消授权不影响使用其他服务");
                XXPermissions.with(act)
                        .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                TopWindowUtils.dismiss();
                                // The viewer needs a list of images only, so non-image files are
                                // filtered out and the tapped item's index is recomputed within
                                // that list. For items [a.jpg, b.pdf, c.png], tapping position 2
                                // gives list [a.jpg, c.png] and sub_position 1. If a URL appears
                                // twice, the loop keeps the last match.
                                if (all) {
                                    if (FileTypeUtils.Image(kgphotolist.get(position).getUrl())) {
                                        List<String> list = new ArrayList<>();
                                        for (int i = 0; i < kgphotolist.size(); i++) {
                                            if (FileTypeUtils.Image(kgphotolist.get(i).getUrl())) {
                                                list.add(kgphotolist.get(i).getUrl());
                                            }
                                        }
                                        int sub_position = 0;
                                        for (int i = 0; i < list.size(); i++) {
                                            if (list.get(i).equals(kgphotolist.get(position).getUrl())) {
                                                sub_position = i;
                                            }
                                        }
                                        Intent intent = new Intent(act, ImagePagerActivity.class);
                                        intent.putExtra("image_urls", (Serializable) list);
                                        intent.putExtra("image_index", sub_position);
                                        startActivity(intent);
                                    } else {
                                        // Anything FileTypeUtils.Image rejects is handed to
                                        // FileTypeUtils.MP4 with its URL instead of the image
                                        // pager.
                                        FileTypeUtils.MP4(kgphotolist.get(position).getUrl());
                                    }
                                } else {
                                    // With a partial grant nothing opens; the user gets a toast
                                    // and is sent to the permission settings for the listed
                                    // permissions.
                                    Util.showToast(act, "获取部分权限成功，但部分权限未正常授予");
                                    XXPermissions.startPermissionActivity(act, permissions);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                TopWindowUtils.dismiss();
                                Util.showToast(act, "权限获取失败");
                                finish();
                            }
                        });
            }
        });

        // Same parsing as start_file, applied to cover_note, with the same fallback to an empty
        // list on bad input.
        List<OrderFileBean> prphotolist = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(cover_note);
            for (int i = 0; i < jsonArray.length(); i++) {
                OrderFileBean orderFileBean = new OrderFileBean();
                orderFileBean.setUrl("https://files.example/" + jsonArray.getJSONObject(i).getString("url"));
                prphotolist.add(orderFileBean);
            }
        } catch (JSONException ex) {
        }

        GridLayoutManager gridLayoutManager6 = new GridLayoutManager(act, 3);
        recy_pro_photo.setLayoutManager(gridLayoutManager6);
        recy_pro_photo.addItemDecoration(new SpaceItemDecoration(5));
        recy_pro_photo.setHasFixedSize(true);
        recy_pro_photo.setNestedScrollingEnabled(false);

        CommenceProAdapter commenceProAdapter = new CommenceProAdapter(act, prphotolist);
        recy_pro_photo.setAdapter(commenceProAdapter);
        // Same permission and preview flow as the first grid, but it indexes prphotolist.
        commenceProAdapter.setOnItemClickListener(new CommenceProAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TopWindowUtils.show(act, "存储权限使用说明:", "示例应用需要申请存储、用于选择文件。拒绝或取消授权不影响使用其他服务");
                XXPermissions.with(act)
                        .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                TopWindowUtils.dismiss();
                                if (all) {
                                    if (FileTypeUtils.Image(prphotolist.get(position).getUrl())) {
                                        List<String> list = new ArrayList<>();
                                        for (int i = 0; i < prphotolist.size(); i++) {
                                            if (FileTypeUtils.Image(prphotolist.get(i).getUrl())) {
                                                list.add(prphotolist.get(i).getUrl());
                                            }
                                        }
                                        int sub_position = 0;
                                        for (int i = 0; i < list.size(); i++) {
                                            if (list.get(i).equals(prphotolist.get(position).getUrl())) {
                                                sub_position = i;
                                            }
                                        }
                                        Intent intent = new Intent(act, ImagePagerActivity.class);
                                        intent.putExtra("image_urls", (Serializable) list);
                                        intent.putExtra("image_index", sub_position);
                                        startActivity(intent);
                                    } else {
                                        FileTypeUtils.MP4(prphotolist.get(position).getUrl());
                                    }
                                } else {
                                    Util.showToast(act, "获取部分权限成功，但部分权限未正常授予");
                                    XXPermissions.startPermissionActivity(act, permissions);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                TopWindowUtils.dismiss();
                                Util.showToast(act, "权限获取失败");
                                finish();
                            }
                        });
            }
        });

        // Same parsing again, for safety_liability_insurance.
        List<OrderFileBean> securephotolist = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(safety_liability_insurance);
            for (int i = 0; i < jsonArray.length(); i++) {
                OrderFileBean orderFileBean = new OrderFileBean();
                orderFileBean.setUrl("https://files.example/" + jsonArray.getJSONObject(i).getString("url"));
                securephotolist.add(orderFileBean);
            }
        } catch (JSONException ex) {
        }

        GridLayoutManager gridLayoutManager7 = new GridLayoutManager(act, 3);
        recy_secure_photo.setLayoutManager(gridLayoutManager7);
        recy_secure_photo.addItemDecoration(new SpaceItemDecoration(5));
        recy_secure_photo.setHasFixedSize(true);
        recy_secure_photo.setNestedScrollingEnabled(false);

        CommenceSecureAdapter commenceSecureAdapter = new CommenceSecureAdapter(act, securephotolist);
        recy_secure_photo.setAdapter(commenceSecureAdapter);
        // Same flow again, indexing securephotolist; a denial here also finishes the activity.
        commenceSecureAdapter.setOnItemClickListener(new CommenceSecureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TopWindowUtils.show(act, "存储权限使用说明:", "示例应用需要申请存储、用于选择文件。拒绝或取消授权不影响使用其他服务");
                XXPermissions.with(act)
                        .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                TopWindowUtils.dismiss();
                                if (all) {
                                    if (FileTypeUtils.Image(securephotolist.get(position).getUrl())) {
                                        List<String> list = new ArrayList<>();
                                        for (int i = 0; i < securephotolist.size(); i++) {
                                            if (FileTypeUtils.Image(securephotolist.get(i).getUrl())) {
                                                list.add(securephotolist.get(i).getUrl());
                                            }
                                        }
                                        int sub_position = 0;
                                        for (int i = 0; i < list.size(); i++) {
                                            if (list.get(i).equals(securephotolist.get(position).getUrl())) {
                                                sub_position = i;
                                            }
                                        }
                                        Intent intent = new Intent(act, ImagePagerActivity.class);
                                        intent.putExtra("image_urls", (Serializable) list);
                                        intent.putExtra("image_index", sub_position);
                                        startActivity(intent);
                                    } else {
                                        FileTypeUtils.MP4(securephotolist.get(position).getUrl());
                                    }
                                } else {
                                    Util.showToast(act, "获取部分权限成功，但部分权限未正常授予");
                                    XXPermissions.startPermissionActivity(act, permissions);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                TopWindowUtils.dismiss();
                                Util.showToast(act, "权限获取失败");
                                finish();
                            }
                        });
            }
        });
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and returns year, zero-padded month and day as "年…月…日" followed
     * by one space. The month from Calendar starts at zero, so 1 is added before padding. An input
     * of "", "null" or text that doesn't parse returns "".
     */
    private String nYr_HH(String date_input) {
        String ret = "";
        if (date_input.equals("null") || date_input.equals("")) {

        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = simpleDateFormat.parse(date_input);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                ret = calendar.get(Calendar.YEAR) + "年" + hour(calendar.get(Calendar.MONTH)
                        + 1) + "月" + hour(calendar.get(Calendar.DAY_OF_MONTH)) + "日" + " ";
            } catch (ParseException e) {
            }
        }
        return ret;
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12". It is used for month and day, not hours.
     */
    private String hour(int h) {
        if (h <= 9) {
            return "0" + h;
        }
        return h + "";
    }
}
