/*
 * Shows the start-preparation checklist of one project, either live or as a dated history
 * snapshot, and lets the user share it, open its history, edit it or issue the start order.
 * onCreate binds the views, reads the intent extras and sends the requests, then attaches the
 * click handlers. The detail response fills three lists: every row, items with status "1" and
 * items with status "2". The three tabs swap the adapter between these lists. The response also
 * sets required_doing, project_stage, start, edit and the project name, which the button handlers
 * read later. When not in history mode, a separate cycle request supplies the duration that the
 * start dialog is seeded with.
 */
package com.example.tjhd.project_details.starts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.base.Util_Share;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.starts.adapter.OperatingDetailsAdapter;
import com.example.tjhd.project_details.starts.bean.OperatingBean;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OperatingDetails_Activity extends BaseActivity implements BaseInterface {

    private RecyclerView recy_operatingdetails;
    private RelativeLayout rela_operatingdetails_back;
    private TextView tx_operatingdetails_title;
    private TextView tx_operating_history_warring;
    private TextView tx_operatingdetails_share;
    private View tx_operatingdetails_view;
    private TextView tx_operatingdetails_his;
    private RelativeLayout rela_operating_history_warring;
    private TextView tx_operating_history_name;
    private LinearLayout lin_opera_zysx;
    private TextView tx_opera_zysx;
    private View view_one;
    private LinearLayout lin_opera_handler;
    private TextView tx_opera_handler;
    private View view_two;
    private LinearLayout lin_opera_complete;
    private TextView tx_opera_complete;
    private View view_three;
    private OperatingDetailsAdapter operatingDetailsAdapter;
    private Button but_operatingdetails_kgl;
    private Button but_operatingdetails_edi;
    private LinearLayout lin_operatingdetails_bottom;
    /**
     * The value "history" switches the screen to snapshot mode; null or any other value means the
     * live checklist.
     */
    private String in_type;
    private String mglobal_id;
    /**
     * In history mode this comes from the intent and is used for the title and the requests. In
     * live mode the share handler overwrites it with today's date.
     */
    private String date;
    /**
     * Snapshot record id from the intent; it is 0 when the extra is absent and is only sent in
     * history mode.
     */
    private int id;
    private start_dialog mDialog;
    /**
     * Every row for the first tab: section headers, items and one trailing footer. parsing_info
     * only appends to it, so each parse adds to what is already here.
     */
    private ArrayList<OperatingBean> list = new ArrayList<>();
    /**
     * Items whose status is "2", shown under the third tab.
     */
    private ArrayList<OperatingBean> completelist = new ArrayList<>();
    /**
     * Items whose status is "1", shown under the second tab.
     */
    private ArrayList<OperatingBean> handlelist = new ArrayList<>();
    /**
     * Cycle length from GetCycle, passed to start_dialog. A server value of "null" or "0" is
     * stored as "", and in history mode it stays "" because GetCycle is never called.
     */
    private String duration = "";
    /**
     * Count of required items still in progress, kept as text. It starts as "", so a click on the
     * start-order button before the detail response arrives takes the permit and insurance
     * reminder branch rather than reaching project_stage.
     */
    private String required_doing = "";
    private String proect_name;
    private String share_url;
    private String project_stage;
    /**
     * Permission flags read from the response's "button" object; both stay false until the detail
     * response is parsed.
     */
    private boolean start;
    private boolean edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_details);
        // initView must run first: initData writes into the views, and the request callbacks fill
        // the adapter created there.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        rela_operatingdetails_back = (RelativeLayout)findViewById(R.id.rela_operatingdetails_back);
        tx_operatingdetails_title = (TextView)findViewById(R.id.tx_operatingdetails_title);
        tx_operating_history_warring = (TextView)findViewById(R.id.tx_operating_history_warring);
        tx_operatingdetails_share = (TextView)findViewById(R.id.tx_operatingdetails_share);
        tx_operatingdetails_view = findViewById(R.id.tx_operatingdetails_view);
        tx_operatingdetails_his = (TextView)findViewById(R.id.tx_operatingdetails_his);
        rela_operating_history_warring = (RelativeLayout)findViewById(R.id.rela_operating_history_warring);
        tx_operating_history_name = (TextView)findViewById(R.id.tx_operating_history_name);
        lin_opera_zysx = (LinearLayout)findViewById(R.id.lin_opera_zysx);
        tx_opera_zysx = (TextView)findViewById(R.id.tx_opera_zysx);
        view_one = findViewById(R.id.view_one);
        lin_opera_handler = (LinearLayout)findViewById(R.id.lin_opera_handler);
        tx_opera_handler = (TextView)findViewById(R.id.tx_opera_handler);
        view_two = findViewById(R.id.view_two);
        lin_opera_complete = (LinearLayout)findViewById(R.id.lin_opera_complete);
        tx_opera_complete = (TextView)findViewById(R.id.tx_opera_complete);
        view_three = findViewById(R.id.view_three);
        recy_operatingdetails = (RecyclerView)findViewById(R.id.recy_operatingdetails);
        but_operatingdetails_kgl = (Button)findViewById(R.id.but_operatingdetails_kgl);
        but_operatingdetails_edi = (Button)findViewById(R.id.but_operatingdetails_edi);
        lin_operatingdetails_bottom = (LinearLayout)findViewById(R.id.lin_operatingdetails_bottom);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recy_operatingdetails.setLayoutManager(manager);

        // The adapter starts empty and is filled through updataList once the detail response is
        // parsed.
        operatingDetailsAdapter = new OperatingDetailsAdapter(act);
        recy_operatingdetails.setAdapter(operatingDetailsAdapter);
    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        in_type = intent.getStringExtra("in_type");
        mglobal_id = intent.getStringExtra("global_id");
        date = intent.getStringExtra("date");
        id = intent.getIntExtra("id",0);
        // In history mode the title carries the snapshot date, and the history link and its
        // divider are hidden, since the page is already a history entry.
        if (in_type != null && in_type.equals("history")){
            tx_operatingdetails_title.setText(date+"开工准备");
            tx_operatingdetails_his.setVisibility(View.GONE);
            tx_operatingdetails_view.setVisibility(View.GONE);
        }else {
            // The cycle is fetched only for the live checklist, because only the live checklist
            // can issue a start order.
            GetCycle();
        }
        // Sent in both modes; in history mode the request carries the snapshot id and date.
        init_GetGlobalOperating();
    }

    @Override
    public void initViewOper() {
        rela_operatingdetails_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tx_operatingdetails_his.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsBase.insertData("历史");
                StatisticsBase.setCurrent_page("历史记录");
                Intent intent = new Intent(act,OperatingHistory_Activity.class);
                intent.putExtra("global_id",mglobal_id);
                act.startActivity(intent);
            }
        });
        tx_operatingdetails_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsBase.insertDataNoDuration("分享");
                init_GetGlobalShare();
            }
        });
        // Each tab handler makes its own label dark and its underline visible, dims the other two,
        // and hands the adapter its list. The lists are only filled after parsing_info runs, so an
        // early tap shows an empty list.
        lin_opera_zysx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tx_opera_zysx.setTextColor(Color.parseColor("#111111"));
                view_one.setVisibility(View.VISIBLE);
                tx_opera_handler.setTextColor(Color.parseColor("#666666"));
                view_two.setVisibility(View.INVISIBLE);
                tx_opera_complete.setTextColor(Color.parseColor("#666666"));
                view_three.setVisibility(View.INVISIBLE);
                operatingDetailsAdapter.updataList(list);
            }
        });
        lin_opera_handler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tx_opera_zysx.setTextColor(Color.parseColor("#666666"));
                view_one.setVisibility(View.INVISIBLE);
                tx_opera_handler.setTextColor(Color.parseColor("#111111"));
                view_two.setVisibility(View.VISIBLE);
                tx_opera_complete.setTextColor(Color.parseColor("#666666"));
                view_three.setVisibility(View.INVISIBLE);
                operatingDetailsAdapter.updataList(handlelist);
            }
        });
        lin_opera_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tx_opera_zysx.setTextColor(Color.parseColor("#666666"));
                view_one.setVisibility(View.INVISIBLE);
                tx_opera_handler.setTextColor(Color.parseColor("#666666"));
                view_two.setVisibility(View.INVISIBLE);
                tx_opera_complete.setTextColor(Color.parseColor("#111111"));
                view_three.setVisibility(View.VISIBLE);
                operatingDetailsAdapter.updataList(completelist);
            }
        });
        // This is the same three-part test that parsing_info uses to pick the highlighted button
        // background, so the two must be changed together. All of start, required_doing "0" and
        // project_stage "M2" must hold before the dialog opens.
        but_operatingdetails_kgl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsBase.insertData("生成开工令");
                if (start && required_doing.equals("0") && project_stage.equals("M2")){
                    // The dialog cannot be dismissed by back or an outside tap, so it only closes
                    // through its own dismiss callback.
                    mDialog = new start_dialog(act,duration);
                    mDialog.setCancelable(false);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                    Util.setDialogWindow(act, mDialog, 0.8);
                    mDialog.setOnDismissClickListener(new start_dialog.OnDismissClickListener() {
                        @Override
                        public void onDismissClick(String stonetime,String stoneday) {
                            Util.showdialog(act, "");
                            Map<String, String> map = new HashMap<>();
                            map.put("real_start", stonetime);
                            map.put("order_cycle", stoneday);
                            ApiManager.getInstance().create(ApiService.class).postV3En_Polymerized_ProStatus(
                                    "V3En.Polymerized.ProStatus", mglobal_id,"1",map).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    String strResponse = responseCode.getBodyString(response);
                                    String code_result = Utils_Json.getCode_result(strResponse);
                                    Util.dialog_dismiss();
                                    // On "200" the order screen opens for the same project and
                                    // this screen closes. "10101" wipes the stored preferences,
                                    // closes every tracked activity and opens login. Any other
                                    // code shows the server's message.
                                    if (code_result.equals("200")) {
                                        ToastUtils.show("操作成功");
                                        Intent intent = new Intent(act,Commencement_orderActivity.class);
                                        intent.putExtra("global_id",mglobal_id);
                                        act.startActivity(intent);
                                        finish();
                                    }else if (code_result.equals("10101")){
                                        Utils_Sp.DeleteAll(act);
                                        ActivityCollectorTJ.finishAll(act);
                                        startActivity(new Intent(act, LoginActivity.class));
                                    }else {
                                        Util.showToast(act,Utils_Json.getCode_msg(strResponse));
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // On a network failure only the loading dialog is closed; the
                                    // user is not told anything.
                                    Util.dialog_dismiss();
                                }
                            });
                        }
                    });
                }else{
                    // Only one reminder can appear. If required_doing is "0" but the stage is not
                    // "M2", the user is asked to confirm the winning team. If required_doing is
                    // anything else, the permit and insurance reminder appears. When
                    // required_doing is "0", the stage is "M2" and start is false, nothing is
                    // shown.
                    if (required_doing.equals("0")){
                        if (!project_stage.equals("M2")){
                            Util.show_remind_Dialog(act,"请先确认中标工队","","知道了");
                        }
                    }else{
                        Util.show_remind_Dialog(act,"请先取得物业开工许可证及购买相关保险","","知道了");
                    }
                }
            }
        });
        but_operatingdetails_edi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While edit is false, including before the detail response, the click does
                // nothing. When true, the editor opens and this screen closes.
                if (edit){
                    StatisticsBase.insertData("编辑");
                    Intent intent = new Intent(act, Operating_Reserves_Activity.class);
                    intent.putExtra("global_id", mglobal_id);
                    act.startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Requests a share link and opens the share dialog, titled with the date plus the fixed
     * suffix.
     */
    private void init_GetGlobalShare() {
        HashMap<String, String> map = new HashMap<>();
        // History mode shares the snapshot by its intent date and id. Live mode shares today's
        // date, built below.
        if (in_type != null && in_type.equals("history")) {
            map.put("share_date", date);
            map.put("id", String.valueOf(id));
            map.put("date",date);
        } else {
            Calendar instance = Calendar.getInstance();
            int year = instance.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded, so month
            // index 2 and day 5 become "03" and "05".
            int month = instance.get(Calendar.MONTH) + 1;
            int day = instance.get(Calendar.DATE);
            // The result is written to the date field, so the dialog title below and any later
            // share use today's date.
            date = (year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
            map.put("share_date", date);
        }
        ApiManager.getInstance().create(ApiService.class).postV3Tj_PreWork_Share("V3Tj.PreWork.Detail", mglobal_id, map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String strResponse = responseCode.getBodyString(response);
                        String code_result = Utils_Json.getCode_result(strResponse);
                        if (code_result.equals("200")) {
                            try {
                                JSONObject jsonObject = new JSONObject(strResponse);
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The link is kept in share_url and handed straight to the share
                                // dialog together with proect_name, which the detail response set.
                                share_url = Utils_Json.getStrVal(data, "share_url");
                                Util_Share.showDialog(act, proect_name, share_url, "", date+"开工准备");
                            } catch (JSONException e) {
                            }
                        } else if (code_result.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(strResponse));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * In live mode the map stays empty, so only the project id identifies the checklist.
     */
    private void init_GetGlobalOperating() {
        HashMap<String,String> map = new HashMap<>();
        if (in_type != null && in_type.equals("history")) {
            map.put("id", String.valueOf(id));
            map.put("date", date);
        }
        ApiManager.getInstance().create(ApiService.class).postV3Tj_PreWork_Detail("V3Tj.PreWork.Detail", mglobal_id,map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String strResponse = responseCode.getBodyString(response);
                        String code_result = Utils_Json.getCode_result(strResponse);
                        // A "200" body is handed to parsing_info. "10101" ends the session the
                        // same way as the other handlers, and any other code shows the server
                        // message.
                        if (code_result.equals("200")){
                            parsing_info(strResponse);
                        }else if (code_result.equals("10101")){
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        }else {
                            Util.showToast(act,Utils_Json.getCode_msg(strResponse));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Fills the counters, header texts and button state from the detail body, then sorts each item
     * into the tab lists. The last row of the full list is a footer.
     */
    private void parsing_info(String strResponse) {
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject count = data.getJSONObject("count");
            String doing = Utils_Json.getStrVal(count, "doing");
            required_doing = Utils_Json.getStrVal(count, "required_doing");
            // The "doing" and "done" counts are appended to the second and third tab labels.
            tx_opera_handler.setText("处理中"+doing);
            tx_opera_complete.setText("已完成"+Utils_Json.getStrVal(count, "done"));
            JSONArray items = Utils_Json.getJSONArrayVal(data, "items");
            proect_name = Utils_Json.getStrVal(data, "proect_name");
            String plan_date = Utils_Json.getStrVal(data, "plan_date");
            String updated_at = Utils_Json.getStrVal(data, "updated_at");
            tx_operating_history_name.setText(proect_name);
            // plan_date is reformatted by DateUtils before it goes into the expected-entry line.
            tx_operating_history_warring.setText("预计"+ DateUtils.changeYearsMoonDay(plan_date) +"进场施工");
            project_stage = Utils_Json.getStrVal(data, "project_stage");
            JSONObject button = data.getJSONObject("button");
            start = button.getBoolean("start");
            edit = button.getBoolean("edit");
            // The bottom button bar shows only when start or edit is true and the screen is not in
            // history mode. In history mode it is hidden even with both flags set.
            if (start || edit){
                if (in_type != null && in_type.equals("history")){
                    lin_operatingdetails_bottom.setVisibility(View.GONE);
                }else {
                    lin_operatingdetails_bottom.setVisibility(View.VISIBLE);
                    // The highlighted background marks the start-order button as usable, and the
                    // click handler repeats this condition.
                    if (start && required_doing.equals("0") && project_stage.equals("M2")){
                        but_operatingdetails_kgl.setBackgroundResource(R.drawable.but_click_on_the_effect_of);
                    }else {
                        but_operatingdetails_kgl.setBackgroundResource(R.drawable.a_blue_t_round);
                    }
                }
            }else {
                lin_operatingdetails_bottom.setVisibility(View.GONE);
            }
            JSONObject last_user = data.getJSONObject("last_user");
            String nickname = Utils_Json.getStrVal(last_user, "nickname");
            for (int i = 0; i < items.length(); i++) {
                // Each item is rebuilt from its own string form, and that raw JSON text is what
                // each bean receives.
                JSONObject jsonObject1 = new JSONObject(items.get(i).toString());
                String type = Utils_Json.getStrVal(jsonObject1, "type");
                String status = Utils_Json.getStrVal(jsonObject1, "status");
                Utils_Json.getStrVal(jsonObject1, "myid");
                // Rows of type "部" become section headers (view type 1) and go only into the full
                // list, never into a tab list.
                if (type.equals("部")){
                    list.add(new OperatingBean(1,items.get(i).toString()));
                }else if (!Utils_Json.getStrVal(jsonObject1, "value_type").equals("date")){
                    String special_mark = Utils_Json.getStrVal(jsonObject1, "special_mark");
                    // special_mark "0" gives view type 2; any other mark gives view type 4 with an
                    // empty child list. For example, an item with status "2" and special_mark "1"
                    // is added as type 4 to both list and completelist.
                    if (special_mark.equals("0")){
                        list.add(new OperatingBean(2,items.get(i).toString()));
                    }else {
                        list.add(new OperatingBean(4,items.get(i).toString(),new ArrayList<>()));
                    }
                    // Status "1" goes to the second tab and status "2" to the third. Any other
                    // status appears only in the full list.
                    if (status.equals("1")){
                        if (special_mark.equals("0")){
                            handlelist.add(new OperatingBean(2,items.get(i).toString()));
                        }else {
                            handlelist.add(new OperatingBean(4,items.get(i).toString(),new ArrayList<>()));
                        }
                    }else if (status.equals("2")){
                        if (special_mark.equals("0")){
                            completelist.add(new OperatingBean(2,items.get(i).toString()));
                        }else {
                            completelist.add(new OperatingBean(4,items.get(i).toString(),new ArrayList<>()));
                        }
                    }
                }
            }
            // The footer, view type 3, carries the update time and the last editor's nickname. It
            // is skipped if parsing throws before this point.
            list.add(new OperatingBean(3,updated_at,nickname));
        } catch (JSONException e) {

        }
        // This sits outside the try, so the adapter still receives whatever rows were added before
        // a parse error stopped the loop.
        operatingDetailsAdapter.updataList(list);
    }

    /**
     * Loads the start cycle used to seed start_dialog; it is only requested in live mode.
     */
    private void GetCycle() {
        ApiManager.getInstance().create(ApiService.class).postV3Tj_PreWork_GetCycle("V3Tj.PreWork.GetCycle", mglobal_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The loading dialog is closed before the result is checked, so the
                        // failure path and every code path leave it closed.
                        Util.dialog_dismiss();
                        String strResponse = responseCode.getBodyString(response);
                        String code_result = Utils_Json.getCode_result(strResponse);
                        if (code_result.equals("200")){
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(strResponse);
                            } catch (JSONException e) {
                            }
                            duration = Utils_Json.getStrVal(jsonObject, "data");
                            // A server value of "null" or "0" becomes "", so the dialog gets no
                            // preset cycle instead of a zero one.
                            if (duration.equals("null") || duration.equals("0")){
                                duration = "";
                            }
                        }else if (code_result.equals("10101")){
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        }else {
                            Util.showToast(act,Utils_Json.getCode_msg(strResponse));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                    }
                });
    }
}
