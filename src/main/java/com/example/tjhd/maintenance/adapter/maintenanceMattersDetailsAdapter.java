/*
 * Builds the rows of a maintenance work order's detail screen from a list of
 * maintenanceDetailsData items, each carrying a view type, a section title and a JSON object for
 * the order. Type 1 rows show a titled card whose inner RecyclerView, driven by TextFileAdapter,
 * lists label/value rows and file rows; the card's title decides which JSON keys are read. Type 2
 * rows show an evaluation with three per-aspect star ratings, their text, their tag rows and an
 * overall average. Type 100 rows inflate a fixed layout and have nothing bound to them. The caller
 * supplies the outer list height and the top-area height through the two upDataList overloads, and
 * the last type 1 row sizes its spacer view from their difference.
 */
package com.example.tjhd.maintenance.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devnn.floatraingbar.library.FloatRatingBar;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.maintenance.data.maintenanceDetailsData;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the generic ViewHolder base because three unrelated holder classes are created, and
 * onBindViewHolder dispatches on the holder's class rather than on the view type.
 */
public class maintenanceMattersDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type, read from an item's getType(), that selects the titled detail card with an inner
     * list.
     */
    private final static int TYPE_RECYCLER = 1;

    /**
     * View type for the evaluation card; a third value, 100, is checked as a literal in
     * onCreateViewHolder.
     */
    private final static int TYPE_PJ = 2;

    /**
     * Rows in display order; null until the first upDataList(list, height) call, and getItemCount
     * treats that as zero rows so no binding happens before it.
     */
    private ArrayList<maintenanceDetailsData> mDatas;
    /**
     * Activity used for colour resources, tag inflation and building the inner adapters and layout
     * managers.
     */
    private Activity act;
    /**
     * Height passed in with the data list; it is only used when binding the last row.
     */
    private int recycler_height = 0;
    /**
     * Height of the area above the list, subtracted from recycler_height for the last row; it
     * stays 0 until upDataList(int) is called.
     */
    private int top_recycler_height = 0;

    /**
     * Only stores the Activity; no rows exist until upDataList(list, height) is called.
     */
    public maintenanceMattersDetailsAdapter(Activity act) {
        this.act = act;
    }

    private OnItemClickListener mListener;

    /**
     * Replaces the rows and the list height, then redraws everything; a null list becomes an empty
     * one so later size and get calls still work.
     */
    public void upDataList(ArrayList<maintenanceDetailsData> mDatas, int height) {
        this.mDatas = mDatas == null ? new ArrayList() : mDatas;
        recycler_height = height;
        notifyDataSetChanged();
    }

    /**
     * Only stores the top-area height and does not notify, so it takes effect on the next bind;
     * calling it before upDataList(list, height) lets the last row's spacer use it on that same
     * refresh.
     */
    public void upDataList(int height) {
        top_recycler_height = height;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from each item itself, so items are expected to carry 1, 2 or 100 to
        // match a layout in onCreateViewHolder.
        return mDatas.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type inflates its own layout with attachToRoot false, since RecyclerView
        // attaches the returned item view itself.
        if (viewType == TYPE_RECYCLER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_maintenance_matters_details_recycler, parent, false);
            return new mVH_RECYCLER(view);
        } else if (viewType == TYPE_PJ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_maintenance_matters_details_pj, parent, false);
            return new mVH_PJ(view);
        } else if (viewType == 100) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_moren_hui, parent, false);
            return new mVH_MR(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Both card kinds read everything from the item's JSON object; a type 100 holder matches
        // neither branch below and stays as inflated.
        final maintenanceDetailsData bean = mDatas.get(position);

        if (holder instanceof mVH_RECYCLER) {

            // Rebuilt on every bind because holders are recycled: only the last position gets a
            // spacer of recycler_height minus top_recycler_height, and every other row gets a
            // 1-pixel spacer. With recycler_height 1200 and top_recycler_height 400, the last
            // card's spacer is 800 tall and all the others are 1.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (position == mDatas.size() - 1) {
                params.height = recycler_height - top_recycler_height;
            } else {
                params.height = 1;
            }
            mVH_RECYCLER mvh_recycler = (mVH_RECYCLER) holder;
            mvh_recycler.mView.setLayoutParams(params);

            // Rows for the inner list, appended by the branches below in the order they appear.
            // Code 9 is used with a label and a text value, optionally followed by a colour
            // resource; code 10 is used with a label and parallel url and name lists.
            ArrayList<TextFileData> data = new ArrayList<>();


            // The same JSON object is shared by every section; the title read next decides which
            // of its keys are used.
            JSONObject jsonObject = bean.getJsonObject();
            String name = bean.getContent();
            mvh_recycler.mTvName.setText(name);
            // The status badge appears only on the section titled "单据信息". Its colour follows the
            // status text: "已完成" gets cFF1ACD9D, the five statuses listed next get c999999, and
            // any other status, an empty one included, gets cFFA200.
            if (name.equals("单据信息")) {
                mvh_recycler.mTvStatus.setVisibility(View.VISIBLE);
                String status = Utils_Json.getStrVal(jsonObject, "status");
                int color;
                if (status.equals("已完成")) {
                    color = R.color.cFF1ACD9D;
                } else if (status.equals("已关闭") || status.equals("已拒单") || status.equals("超时未接单") || status.equals("超时未上门") || status.equals("已退回")) {
                    color = R.color.c999999;
                } else {
                    color = R.color.cFFA200;
                }
                mvh_recycler.mTvStatus.setText(status);
                mvh_recycler.mTvStatus.setTextColor(act.getResources().getColor(color));
            } else {
                mvh_recycler.mTvStatus.setVisibility(View.GONE);
            }

            //单据信息
            if (name.equals("单据信息")) {
                String project_name = Utils_Json.getStrVal(jsonObject, "project_name");
                String address = Utils_Json.getStrVal(jsonObject, "address");
                String expire_date = Utils_Json.getStrVal(jsonObject, "expire_date");
                String created_at = Utils_Json.getStrVal(jsonObject, "created_at");
                String code = Utils_Json.getStrVal(jsonObject, "code");
                String type = Utils_Json.getStrVal(jsonObject, "type");

                // created_user is read as a nested object; if the key is missing or is not an
                // object, the exception is ignored and the variable stays null when handed to
                // getStrVal.
                JSONObject created_user = null;
                try {
                    created_user = jsonObject.getJSONObject("created_user");
                } catch (JSONException e) {

                }
                String created_user_nickname = Utils_Json.getStrVal(created_user, "nickname");
                String created_user_phone = Utils_Json.getStrVal(created_user, "phone");

                // The order-summary card shows five rows, or six when the warranty row below is
                // added.
                data.add(new TextFileData(9, "项目名称：", project_name));
                data.add(new TextFileData(9, "项目地址：", address));
                // The warranty-expiry row is added only when type is the string "0"; any other
                // type, or an empty one, skips it.
                if (type.equals("0")) {
                    data.add(new TextFileData(9, "质保到期日期：", DateUtils.DeleteSeconds(expire_date)));
                }
                data.add(new TextFileData(9, "报修时间：", DateUtils.DeleteSeconds(created_at)));
                // Person rows join nickname and phone with a hyphen, so nickname "N" and phone "P"
                // display as "N-P".
                data.add(new TextFileData(9, "报修人：    ", created_user_nickname + "-" + created_user_phone));
                data.add(new TextFileData(9, "单据编号：", code));

            } else if (name.equals("报修信息")) {
                String content = Utils_Json.getStrVal(jsonObject, "content");
                String description = Utils_Json.getStrVal(jsonObject, "description");
                // files is read as a string and parsed again as a JSON array below.
                String files = Utils_Json.getStrVal(jsonObject, "files");
                String contact_person = Utils_Json.getStrVal(jsonObject, "contact_person");
                String contact_number = Utils_Json.getStrVal(jsonObject, "contact_number");
                JSONObject maintenance_user = null;
                try {
                    maintenance_user = jsonObject.getJSONObject("maintenance_user");
                } catch (JSONException e) {

                }

                // The maintenance manager's fields come from the nested maintenance_user object,
                // not from the top level.
                String maintenance_user_nickname = Utils_Json.getStrVal(maintenance_user, "nickname");
                String maintenance_user_phone = Utils_Json.getStrVal(maintenance_user, "phone");

                data.add(new TextFileData(9, "维修事项：", content));
                data.add(new TextFileData(9, "内容描述：", description));
                ArrayList<String> urls = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                try {
                    // Both an empty string and the literal text "null" skip parsing. Each array
                    // element must be an object with url and name strings; an exception stops the
                    // loop and keeps the entries already added.
                    if (!files.isEmpty() && !files.equals("null")) {
                        JSONArray files_jsonArray = new JSONArray(files);
                        for (int i = 0; i < files_jsonArray.length(); i++) {
                            JSONObject jsonObject1 = files_jsonArray.getJSONObject(i);
                            urls.add(jsonObject1.getString("url"));
                            names.add(jsonObject1.getString("name"));
                        }
                    }
                } catch (JSONException e) {

                }

                // The file row is added even when both lists are empty, so the label always shows.
                data.add(new TextFileData(10, "故障图频：", urls, names));

                data.add(new TextFileData(9, "对接人：", contact_person));
                data.add(new TextFileData(9, "对接人电话：", contact_number));
                data.add(new TextFileData(9, "维修经理：", maintenance_user_nickname + "-" + maintenance_user_phone));

            } else if (name.equals("派单信息")) {
                // The three lookups share one try, so once "dispatch" is missing,
                // dispatch_ent_info and dispatch_user are not read and stay null; every later
                // section that reads several objects in one try behaves the same way.
                JSONObject dispatch = null;
                JSONObject dispatch_ent_info = null;
                JSONObject dispatch_user = null;
                try {
                    dispatch = jsonObject.getJSONObject("dispatch");
                    dispatch_ent_info = jsonObject.getJSONObject("dispatch_ent_info");
                    dispatch_user = jsonObject.getJSONObject("dispatch_user");
                } catch (JSONException e) {

                }


                // Visit time, remark, action type and dispatch time come from dispatch; team
                // fields come from dispatch_ent_info.
                String expected_visit_time = Utils_Json.getStrVal(dispatch, "expected_visit_time");
                String remark = Utils_Json.getStrVal(dispatch, "remark");
                String action_type = Utils_Json.getStrVal(dispatch, "action_type");
                String work_type = Utils_Json.getStrVal(dispatch_ent_info, "work_type");
                String contact = Utils_Json.getStrVal(dispatch_ent_info, "contact");
                String contact_number = Utils_Json.getStrVal(dispatch_ent_info, "contact_number");
                String created_at = Utils_Json.getStrVal(dispatch, "created_at");
                String dispatch_user_nickname = Utils_Json.getStrVal(dispatch_user, "nickname");
                String dispatch_user_phone = Utils_Json.getStrVal(dispatch_user, "phone");


                // DeleteSeconds is applied to each timestamp before display; the resulting format
                // is decided in DateUtils.
                data.add(new TextFileData(9, "上门时间：", DateUtils.DeleteSeconds(expected_visit_time)));
                data.add(new TextFileData(9, "备注：", remark));
                // The team row reads "(work_type) contact-number", so work type "W", contact "C"
                // and number "N" give "(W) C-N".
                data.add(new TextFileData(9, "维修工队：", "(" + work_type + ") " + contact + "-" + contact_number));
                data.add(new TextFileData(9, "派单时间：", DateUtils.DeleteSeconds(created_at)));
                // An action_type of "1" appends a system-dispatch suffix after the dispatcher; any
                // other value, an empty one included, appends nothing.
                data.add(new TextFileData(9, "派单人：", dispatch_user_nickname + "-" + dispatch_user_phone + (action_type.equals("1") ? "(系统派单)" : "")));

            } else if (name.equals("接单信息")) {
                JSONObject accept = null;
                JSONObject accept_user = null;
                JSONObject dispatch_ent_info = null;
                try {
                    accept = jsonObject.getJSONObject("accept");
                    accept_user = jsonObject.getJSONObject("accept_user");
                    dispatch_ent_info = jsonObject.getJSONObject("dispatch_ent_info");
                } catch (JSONException e) {

                }

                // Acceptance time comes from accept, while the work type that prefixes the person
                // comes from dispatch_ent_info.
                String accept_created_at = Utils_Json.getStrVal(accept, "created_at");
                String accept_user_nickname = Utils_Json.getStrVal(accept_user, "nickname");
                String accept_user_phone = Utils_Json.getStrVal(accept_user, "phone");
                String accept_work_type = Utils_Json.getStrVal(dispatch_ent_info, "work_type");

                data.add(new TextFileData(9, "接单时间：", DateUtils.DeleteSeconds(accept_created_at)));
                data.add(new TextFileData(9, "接单人：    ", "(" + accept_work_type + ") " + accept_user_nickname + "-" + accept_user_phone));
            } else if (name.equals("上门信息")) {
                JSONObject visit = null;
                JSONObject visit_user = null;
                JSONObject dispatch_ent_info = null;

                try {
                    visit = jsonObject.getJSONObject("visit");
                    visit_user = jsonObject.getJSONObject("visit_user");
                    dispatch_ent_info = jsonObject.getJSONObject("dispatch_ent_info");
                } catch (JSONException e) {

                }
                // These files come from inside the visit object rather than from the top level,
                // but they go through the same empty and "null" check and element parsing.
                String files = Utils_Json.getStrVal(visit, "files");
                String visit_remark = Utils_Json.getStrVal(visit, "remark");
                String visit_created_at = Utils_Json.getStrVal(visit, "created_at");
                String visit_user_nickname = Utils_Json.getStrVal(visit_user, "nickname");
                String visit_user_phone = Utils_Json.getStrVal(visit_user, "phone");
                String visit_work_type = Utils_Json.getStrVal(dispatch_ent_info, "work_type");

                // These lists feed the before-repair image row, which is added even when they are
                // empty.
                ArrayList<String> visit_urls = new ArrayList<>();
                ArrayList<String> visit_names = new ArrayList<>();
                try {
                    if (!files.isEmpty() && !files.equals("null")) {
                        JSONArray files_jsonArray = new JSONArray(files);
                        for (int i = 0; i < files_jsonArray.length(); i++) {
                            JSONObject jsonObject1 = files_jsonArray.getJSONObject(i);
                            visit_urls.add(jsonObject1.getString("url"));
                            visit_names.add(jsonObject1.getString("name"));
                        }
                    }
                } catch (JSONException e) {

                }
                data.add(new TextFileData(10, "维修前图频：", visit_urls, visit_names));

                data.add(new TextFileData(9, "备注：", visit_remark));
                data.add(new TextFileData(9, "维修开始时间：", DateUtils.DeleteSeconds(visit_created_at)));
                data.add(new TextFileData(9, "操作人：", "(" + visit_work_type + ") " + visit_user_nickname + "-" + visit_user_phone));
            } else if (name.equals("维修信息")) {
                JSONObject finish = null;
                JSONObject finish_user = null;
                JSONObject dispatch_ent_info = null;

                try {
                    finish = jsonObject.getJSONObject("finish");
                    finish_user = jsonObject.getJSONObject("finish_user");
                    dispatch_ent_info = jsonObject.getJSONObject("dispatch_ent_info");
                } catch (JSONException e) {

                }
                // Remark, plan, time and two file lists all come from the finish object; the
                // operator's work type comes from dispatch_ent_info.
                String finish_remark = Utils_Json.getStrVal(finish, "remark");
                String finish_repair_plan = Utils_Json.getStrVal(finish, "repair_plan");
                String finish_created_at = Utils_Json.getStrVal(finish, "created_at");
                String finish_user_nickname = Utils_Json.getStrVal(finish_user, "nickname");
                String finish_user_phone = Utils_Json.getStrVal(finish_user, "phone");
                String finish_work_type = Utils_Json.getStrVal(dispatch_ent_info, "work_type");
                String finish_files = Utils_Json.getStrVal(finish, "files");


                ArrayList<String> finish_urls = new ArrayList<>();
                ArrayList<String> finish_names = new ArrayList<>();
                try {
                    // This list feeds the after-repair image row; the parsing rules are the same
                    // as for the repair-request files.
                    if (!finish_files.isEmpty() && !finish_files.equals("null")) {
                        JSONArray files_jsonArray = new JSONArray(finish_files);
                        for (int i = 0; i < files_jsonArray.length(); i++) {
                            JSONObject jsonObject1 = files_jsonArray.getJSONObject(i);
                            finish_urls.add(jsonObject1.getString("url"));
                            finish_names.add(jsonObject1.getString("name"));
                        }
                    }
                } catch (JSONException e) {

                }

                // repair_photo is parsed separately into the repair-sheet row, so a failure in one
                // list leaves the other list unaffected.
                String repair_photo = Utils_Json.getStrVal(finish, "repair_photo");
                ArrayList<String> order_urls = new ArrayList<>();
                ArrayList<String> order_names = new ArrayList<>();
                try {
                    if (!repair_photo.isEmpty() && !repair_photo.equals("null")) {
                        JSONArray files_jsonArray = new JSONArray(repair_photo);
                        for (int i = 0; i < files_jsonArray.length(); i++) {
                            JSONObject jsonObject1 = files_jsonArray.getJSONObject(i);
                            order_urls.add(jsonObject1.getString("url"));
                            order_names.add(jsonObject1.getString("name"));
                        }
                    }
                } catch (JSONException e) {

                }
                // The result row is fixed text with a colour resource and is not read from the
                // JSON; the four-argument constructor carries the colour.
                data.add(new TextFileData(9, "维修结果：", "已完成", R.color.cFF1ACD9D));
                data.add(new TextFileData(9, "故障内容：", finish_remark));
                data.add(new TextFileData(9, "维修方案：", finish_repair_plan));
                data.add(new TextFileData(10, "维修后图频：", finish_urls, finish_names));
                data.add(new TextFileData(10, "维修单：        ", order_urls, order_names));
                data.add(new TextFileData(9, "维修结束时间：", DateUtils.DeleteSeconds(finish_created_at)));
                data.add(new TextFileData(9, "操作人：", "(" + finish_work_type + ") " + finish_user_nickname + "-" + finish_user_phone));
            } else if (name.equals("验收信息")) {
                JSONObject check = null;
                JSONObject check_user = null;
                try {
                    check = jsonObject.getJSONObject("check");
                    check_user = jsonObject.getJSONObject("check_user");
                } catch (JSONException e) {

                }

                // The acceptance card's result row below is fixed text; only the time and the
                // operator come from the JSON.
                String check_created_at = Utils_Json.getStrVal(check, "created_at");
                String check_user_nickname = Utils_Json.getStrVal(check_user, "nickname");
                String check_user_phone = Utils_Json.getStrVal(check_user, "phone");

                // Like the repair result, the acceptance result is fixed text coloured cFF1ACD9D.
                data.add(new TextFileData(9, "验收结果：", "合格", R.color.cFF1ACD9D));
                data.add(new TextFileData(9, "验收时间：", DateUtils.DeleteSeconds(check_created_at)));
                data.add(new TextFileData(9, "操作人：", check_user_nickname + "-" + check_user_phone));
            } else if (name.equals("关闭信息")) {
                // The close section picks its sources by status: "超时未接单" reads cswjd and
                // cswjd_user, "超时未上门" reads cswsm and cswsm_user, and any other status reads close
                // and close_user. Only the two timeout branches append a system-closed suffix to
                // the operator.
                String status = Utils_Json.getStrVal(jsonObject, "status");
                if (status.equals("超时未接单")) {
                    JSONObject cswjd = null;
                    JSONObject cswjd_user = null;
                    try {
                        cswjd = jsonObject.getJSONObject("cswjd");
                        cswjd_user = jsonObject.getJSONObject("cswjd_user");
                    } catch (JSONException e) {

                    }

                    String cswjd_remark = Utils_Json.getStrVal(cswjd, "remark");
                    String cswjd_created_at = Utils_Json.getStrVal(cswjd, "created_at");
                    String cswjd_user_nickname = Utils_Json.getStrVal(cswjd_user, "nickname");
                    String cswjd_user_phone = Utils_Json.getStrVal(cswjd_user, "phone");

                    data.add(new TextFileData(9, "工单关闭原因：", cswjd_remark));
                    data.add(new TextFileData(9, "操作时间：", DateUtils.DeleteSeconds(cswjd_created_at)));
                    data.add(new TextFileData(9, "操作人：", cswjd_user_nickname + "-" + cswjd_user_phone + "（系统关闭）"));
                } else if (status.equals("超时未上门")) {
                    JSONObject cswsm = null;
                    JSONObject cswsm_user = null;
                    try {
                        cswsm = jsonObject.getJSONObject("cswsm");
                        cswsm_user = jsonObject.getJSONObject("cswsm_user");
                    } catch (JSONException e) {

                    }
                    String cswsm_remark = Utils_Json.getStrVal(cswsm, "remark");
                    String cswsm_created_at = Utils_Json.getStrVal(cswsm, "created_at");
                    String cswsm_user_nickname = Utils_Json.getStrVal(cswsm_user, "nickname");
                    String cswsm_user_phone = Utils_Json.getStrVal(cswsm_user, "phone");

                    data.add(new TextFileData(9, "工单关闭原因：", cswsm_remark));
                    data.add(new TextFileData(9, "操作时间：", DateUtils.DeleteSeconds(cswsm_created_at)));
                    data.add(new TextFileData(9, "操作人：", cswsm_user_nickname + "-" + cswsm_user_phone + "（系统关闭）"));
                } else {
                    JSONObject close = null;
                    JSONObject close_user = null;
                    try {
                        close = jsonObject.getJSONObject("close");
                        close_user = jsonObject.getJSONObject("close_user");
                    } catch (JSONException e) {

                    }
                    String close_remark = Utils_Json.getStrVal(close, "remark");
                    String close_created_at = Utils_Json.getStrVal(close, "created_at");
                    String close_user_nickname = Utils_Json.getStrVal(close_user, "nickname");
                    String close_user_phone = Utils_Json.getStrVal(close_user, "phone");


                    data.add(new TextFileData(9, "工单关闭原因：", close_remark));
                    data.add(new TextFileData(9, "操作时间：", DateUtils.DeleteSeconds(close_created_at)));
                    data.add(new TextFileData(9, "操作人：", close_user_nickname + "-" + close_user_phone));
                }


            } else if (name.equals("拒单信息")) {
                JSONObject refuse = null;
                JSONObject refuse_user = null;
                JSONObject dispatch_ent_info = null;
                try {
                    refuse = jsonObject.getJSONObject("refuse");
                    refuse_user = jsonObject.getJSONObject("refuse_user");
                    dispatch_ent_info = jsonObject.getJSONObject("dispatch_ent_info");
                } catch (JSONException e) {

                }
                // In this section and the return section, the operator row is prefixed with the
                // team's work type in parentheses, like the visit and finish operators.
                String refuse_remark = Utils_Json.getStrVal(refuse, "remark");
                String refuse_created_at = Utils_Json.getStrVal(refuse, "created_at");
                String refuse_user_nickname = Utils_Json.getStrVal(refuse_user, "nickname");
                String refuse_user_phone = Utils_Json.getStrVal(refuse_user, "phone");
                String refuse_work_type = Utils_Json.getStrVal(dispatch_ent_info, "work_type");

                data.add(new TextFileData(9, "拒单原因：", refuse_remark));
                data.add(new TextFileData(9, "操作时间：", DateUtils.DeleteSeconds(refuse_created_at)));
                data.add(new TextFileData(9, "操作人：", "(" + refuse_work_type + ") " + refuse_user_nickname + "-" + refuse_user_phone));
            } else if (name.equals("退回信息")) {
                JSONObject return_ = null;
                JSONObject return_user = null;
                JSONObject dispatch_ent_info = null;
                try {
                    // The JSON key is "return"; the variable carries a trailing underscore because
                    // return is a Java keyword.
                    return_ = jsonObject.getJSONObject("return");
                    return_user = jsonObject.getJSONObject("return_user");
                    dispatch_ent_info = jsonObject.getJSONObject("dispatch_ent_info");
                } catch (JSONException e) {

                }
                String return_remark = Utils_Json.getStrVal(return_, "remark");
                String return_created_at = Utils_Json.getStrVal(return_, "created_at");
                String return_user_nickname = Utils_Json.getStrVal(return_user, "nickname");
                String return_user_phone = Utils_Json.getStrVal(return_user, "phone");
                String return_work_type = Utils_Json.getStrVal(dispatch_ent_info, "work_type");


                data.add(new TextFileData(9, "工单退回原因：", return_remark));
                data.add(new TextFileData(9, "操作时间：", DateUtils.DeleteSeconds(return_created_at)));
                data.add(new TextFileData(9, "操作人：", "(" + return_work_type + ") " + return_user_nickname + "-" + return_user_phone));
            }

            // Hands the built rows to the inner adapter on every bind; a title matching none of
            // the branches above passes an empty list. The click callback registered next has an
            // empty body.
            mvh_recycler.mAdapter.upDataList(data);
            mvh_recycler.mAdapter.setOnItemClickListener(new TextFileAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(String url) {

                }
            });

        } else if (holder instanceof mVH_PJ) {

            // The evaluation card reads evaluate for scores, labels and comment, and reads
            // finish_user and dispatch_ent_info for its title.
            JSONObject jsonObject = bean.getJsonObject();
            JSONObject evaluate = null;
            JSONObject finish_user = null;
            JSONObject dispatch_ent_info = null;
            try {
                evaluate = jsonObject.getJSONObject("evaluate");
                finish_user = jsonObject.getJSONObject("finish_user");
                dispatch_ent_info = jsonObject.getJSONObject("dispatch_ent_info");
            } catch (JSONException e) {

            }

            String finish_user_nickname = Utils_Json.getStrVal(finish_user, "nickname");
            String finish_user_phone = Utils_Json.getStrVal(finish_user, "phone");

            String work_type = Utils_Json.getStrVal(dispatch_ent_info, "work_type");
            // The title joins work type and the finishing worker, so work type "W", nickname "N"
            // and phone "P" give "(W) N-P".
            String dispatch_ent_nickname = "(" + work_type + ") " + finish_user_nickname + "-" + finish_user_phone;


            mVH_PJ mvh_pj = (mVH_PJ) holder;

            mvh_pj.mTitleTv.setText(dispatch_ent_nickname);


            String sx_score = Utils_Json.getStrVal(evaluate, "sx_score");
            String sx_label = Utils_Json.getStrVal(evaluate, "sx_label");

            String zl_score = Utils_Json.getStrVal(evaluate, "zl_score");
            String zl_label = Utils_Json.getStrVal(evaluate, "zl_label");

            String fw_score = Utils_Json.getStrVal(evaluate, "fw_score");
            String fw_label = Utils_Json.getStrVal(evaluate, "fw_label");

            String content = Utils_Json.getStrVal(evaluate, "content");
            // An empty comment hides its whole block; otherwise the block is shown again, which
            // matters because recycled holders may have hidden it.
            if (content.isEmpty()) {
                mvh_pj.mContentLinear.setVisibility(View.GONE);
            } else {
                mvh_pj.mContentLinear.setVisibility(View.VISIBLE);
                mvh_pj.mContentTv.setText(content);
            }

            // The overall score is the average of the three aspect scores, rounded to one decimal;
            // the same string drives both the stars and the text. parseFloat accepts it because
            // avgScore returns a plain decimal such as "4.3".
            String avg = avgScore(sx_score, zl_score, fw_score);
            mvh_pj.mZhRatingBar.setRate(Float.parseFloat(avg));
            mvh_pj.mZhContentTv.setText(avg);

            // Each aspect's stars use the parsed score, which is 0 when the text cannot be parsed,
            // while its text passes Util.convertInt's result through getType.
            mvh_pj.mSxRatingBar.setRate((float) parseDoubleSafe(sx_score));
            mvh_pj.mSxContentTv.setText(getType(Util.convertInt(sx_score)));

            // Labels arrive as a JSON array string. An empty string hides the tag row; otherwise
            // the row is shown with whatever strings parsed before any error, which may be none.
            if (sx_label.isEmpty()) {
                mvh_pj.mSxFlowLayout.setVisibility(View.GONE);
            } else {
                List<String> sx_label_list = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(sx_label);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        sx_label_list.add(jsonArray.getString(i));
                    }
                } catch (JSONException e) {

                }
                mvh_pj.mSxFlowLayout.setVisibility(View.VISIBLE);
                setTagFlowLayout(mvh_pj.mSxFlowLayout, sx_label_list);
            }

            mvh_pj.mZlRatingBar.setRate((float) parseDoubleSafe(zl_score));
            mvh_pj.mZlContentTv.setText(getType(Util.convertInt(zl_score)));
            // Same rule for the second aspect: an empty label string hides its tags, and anything
            // else shows the parsed list.
            if (zl_label.isEmpty()) {
                mvh_pj.mZlFlowLayout.setVisibility(View.GONE);
            } else {
                List<String> zl_label_list = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(zl_label);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        zl_label_list.add(jsonArray.getString(i));
                    }
                } catch (JSONException e) {

                }
                mvh_pj.mZlFlowLayout.setVisibility(View.VISIBLE);
                setTagFlowLayout(mvh_pj.mZlFlowLayout, zl_label_list);
            }

            mvh_pj.mFwRatingBar.setRate((float) parseDoubleSafe(fw_score));
            mvh_pj.mFwContentTv.setText(getType(Util.convertInt(fw_score)));
            // Same rule for the third aspect; visibility is set on both paths so recycled holders
            // never keep a stale state.
            if (fw_label.isEmpty()) {
                mvh_pj.mFwFlowLayout.setVisibility(View.GONE);
            } else {
                List<String> fw_label_list = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(fw_label);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        fw_label_list.add(jsonArray.getString(i));
                    }
                } catch (JSONException e) {

                }
                mvh_pj.mFwFlowLayout.setVisibility(View.VISIBLE);
                setTagFlowLayout(mvh_pj.mFwFlowLayout, fw_label_list);
            }
        }
    }

    /**
     * Maps the scores 1 through 5 to five fixed words; any other value, 0 or a negative number
     * included, yields an empty string and a blank text.
     */
    private String getType(int type) {
        if (type == 1) {
            return "非常差";
        } else if (type == 2) {
            return "差";
        } else if (type == 3) {
            return "一般";
        } else if (type == 4) {
            return "满意";
        } else if (type == 5) {
            return "非常满意";
        } else {
            return "";
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String data);
    }

    @Override
    public int getItemCount() {
        // Zero until the first upDataList(list, height) call, so RecyclerView never asks
        // getItemViewType for a row before mDatas is set.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Holder for type 100: the layout shows as inflated and onBindViewHolder binds nothing to it.
     */
    public class mVH_MR extends RecyclerView.ViewHolder {

        public mVH_MR(View view) {
            super(view);

        }
    }

    /**
     * Inner, non-static class so the constructor can reach act for the layout manager and the
     * TextFileAdapter.
     */
    public class mVH_RECYCLER extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvName;
        TextView mTvStatus;
        TextFileAdapter mAdapter;

        public mVH_RECYCLER(View view) {
            super(view);
            mView = view.findViewById(R.id.adapter_maintenance_matters_details_recycler_view);
            mTvName = view.findViewById(R.id.adapter_maintenance_matters_details_recycler_name);
            mTvStatus = view.findViewById(R.id.adapter_maintenance_matters_details_recycler_status);
            // The inner list has vertical scrolling turned off, so the outer list handles the
            // scrolling and the inner list lays out all its rows at once.
            RecyclerView mRecycler = (RecyclerView) view.findViewById(R.id.adapter_maintenance_matters_details_recycler_rv);
            mRecycler.setLayoutManager(new LinearLayoutManager(act) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // Each holder owns one TextFileAdapter for its whole life, and every bind only swaps
            // that adapter's rows.
            mAdapter = new TextFileAdapter(act);
            // Starts with a null list before attaching; real rows arrive at the first bind through
            // upDataList(data).
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }


    /**
     * Evaluation holder: one overall rating, then three aspects that each have stars, a word and a
     * tag row, plus an optional comment block.
     */
    public class mVH_PJ extends RecyclerView.ViewHolder {

        TextView mTitleTv;

        FloatRatingBar mZhRatingBar;
        TextView mZhContentTv;

        FloatRatingBar mSxRatingBar;

        TextView mSxContentTv;

        TagFlowLayout mSxFlowLayout;

        FloatRatingBar mZlRatingBar;

        TextView mZlContentTv;

        TagFlowLayout mZlFlowLayout;

        FloatRatingBar mFwRatingBar;

        TextView mFwContentTv;

        TagFlowLayout mFwFlowLayout;

        TextView mContentTv;

        LinearLayout mContentLinear;

        public mVH_PJ(View view) {
            super(view);

            // Every view is looked up once here so that binding only sets values.
            mTitleTv = view.findViewById(R.id.adapter_maintenance_matters_details_pj_name);
            mZhRatingBar = view.findViewById(R.id.adapter_maintenance_matters_details_pj_zh);
            mZhContentTv = view.findViewById(R.id.adapter_maintenance_matters_details_pj_zh_content);
            mSxRatingBar = view.findViewById(R.id.adapter_maintenance_matters_details_pj_sx_float);
            mSxContentTv = view.findViewById(R.id.adapter_maintenance_matters_details_pj_sx_content);
            mSxFlowLayout = view.findViewById(R.id.adapter_maintenance_matters_details_pj_sx_tag);
            mZlRatingBar = view.findViewById(R.id.adapter_maintenance_matters_details_pj_zl_float);
            mZlContentTv = view.findViewById(R.id.adapter_maintenance_matters_details_pj_zl_content);
            mZlFlowLayout = view.findViewById(R.id.adapter_maintenance_matters_details_pj_zl_tag);
            mFwRatingBar = view.findViewById(R.id.adapter_maintenance_matters_details_pj_fw_float);
            mFwContentTv = view.findViewById(R.id.adapter_maintenance_matters_details_pj_fw_content);
            mFwFlowLayout = view.findViewById(R.id.adapter_maintenance_matters_details_pj_fw_tag);
            mContentTv = view.findViewById(R.id.adapter_maintenance_matters_details_pj_content);
            mContentLinear = view.findViewById(R.id.adapter_maintenance_matters_details_pj_content_linear);

        }
    }

    /**
     * Scores that cannot be parsed count as 0 and the divisor is always 3, so a missing aspect
     * lowers the average. "5","4","4" gives 13/3 = 4.333… and returns "4.3"; "5","","" gives 5/3 =
     * 1.666… and returns "1.7"; three empty scores give "0.0".
     */
    public static String avgScore(String sx_score, String zl_score, String fw_score) {
        double sx = parseDoubleSafe(sx_score);
        double zl = parseDoubleSafe(zl_score);
        double fw = parseDoubleSafe(fw_score);

        double avg = (sx + zl + fw) / 3;

        // new BigDecimal(double) takes the double's exact binary value, HALF_UP then keeps one
        // decimal place, and toPlainString avoids exponent notation.
        return new BigDecimal(avg)
                .setScale(1, RoundingMode.HALF_UP)
                .toPlainString();
    }

    /**
     * Any exception yields 0, so both null (NullPointerException) and text such as "abc"
     * (NumberFormatException) become 0, while "4.5" parses to 4.5.
     */
    private static double parseDoubleSafe(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0d;
        }
    }

    /**
     * A new TagAdapter is built on each call, so a recycled holder shows the current labels. Each
     * tag inflates add_project_evaluation_tag with attachToRoot false, because the flow layout
     * adds the returned view itself.
     */
    private void setTagFlowLayout(TagFlowLayout mTagFlowLayout, List<String> mTagfString) {
        mTagFlowLayout.setAdapter(new TagAdapter<String>(mTagfString) {
            @Override
            public View getView(FlowLayout parent, int position, String data) {
                LinearLayout mLinear = (LinearLayout) LayoutInflater.from(act).inflate(
                        R.layout.add_project_evaluation_tag,
                        mTagFlowLayout, false);

                // The label string goes into the TextView inside the inflated tag, and the tag's
                // LinearLayout wrapper is what gets returned.
                TextView mTextView = (TextView) mLinear.findViewById(R.id.add_project_evaluation_tag_tv);

                mTextView.setText(data);

                return mLinear;
            }
        });
    }
}
