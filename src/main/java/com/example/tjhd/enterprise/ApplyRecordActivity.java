/*
 * Lists the adjustment applications of one enterprise. initView attaches the inner RecordAdapter,
 * and initData reads eid and calls postApplyList, which posts App.EnterpriseAdjust.ApplyList and
 * hands the rows to the adapter. Each row is kept as the raw JSONObject from the reply, and the
 * adapter reads status, created_at, created_name and id from it when a row is bound. The
 * empty-list panel is switched only after a successful reply.
 */
package com.example.tjhd.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 申请记录: the adjustment applications of the enterprise named by the "eid" extra, newest first.
 * Tapping one opens its detail (MyEnterpriseActivity in detail mode with the application's id).
 */
public class ApplyRecordActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private RecyclerView mRecycler;
    private LinearLayout mNoDataLinear;
    /**
     * Created with the activity and attached in initView, so the list shows nothing until the
     * reply replaces its rows.
     */
    private final RecordAdapter mAdapter = new RecordAdapter();
    private String eid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_record);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_apply_record_finish);
        mRecycler = findViewById(R.id.activity_apply_record_recycler);
        mNoDataLinear = findViewById(R.id.activity_apply_record_noData_linear);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        eid = getIntent().getStringExtra("eid");
        postApplyList();
    }

    @Override
    public void initViewOper() {
        finishAct(mFinish);
    }

    private void postApplyList() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postApp_EnterpriseAdjust_ApplyList("App.EnterpriseAdjust.ApplyList", eid)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The body is read before the loading dialog closes, and the dialog closes
                        // on every reply, whatever its code.
                        String result = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(result);
                        Util.dialog_dismiss();
                        // "10101" clears stored preferences, calls ActivityCollectorTJ.finishAll
                        // and opens LoginActivity. Other non-200 codes toast the server message
                        // and leave the list as it was.
                        if (code.equals("200")) {
                            ArrayList<JSONObject> items = new ArrayList<>();
                            // A bad entry stops the loop, but the rows read before it are still
                            // shown; a reply that can't be parsed at all shows the empty panel.
                            try {
                                JSONArray data = Utils_Json.getJSONArrayVal(new JSONObject(result), "data");
                                for (int i = 0; i < data.length(); i++) {
                                    items.add(data.getJSONObject(i));
                                }
                            } catch (JSONException ignored) {
                            }
                            mAdapter.upDataList(items);
                            // The panel follows the parsed rows, so it appears for an empty data
                            // array as well as for an unreadable one.
                            mNoDataLinear.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(result));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failed request neither toasts nor changes the list or the panel.
                        Util.dialog_dismiss();
                    }
                });
    }

    /** One row per application: when and by whom it was made, and its state. */
    private class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.Holder> {
        /**
         * Empty until upDataList runs, so getItemCount is 0 before the reply.
         */
        private ArrayList<JSONObject> items = new ArrayList<>();

        /**
         * Keeps the given list itself rather than a copy, then redraws every row.
         */
        void upDataList(ArrayList<JSONObject> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_apply_record_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            JSONObject item = items.get(position);
            String status = Utils_Json.getStrVal(item, "status");
            holder.mTimeTv.setText(Utils_Json.getStrVal(item, "created_at"));
            holder.mNameTv.setText("发起人：" + Utils_Json.getStrVal(item, "created_name"));
            holder.mStatusTv.setText(status);
            // Only the exact texts 已通过 and 不通过 pick their own icons; any other status, including
            // an empty one, gets apply_record_going_two.
            if (status.equals("已通过")) {
                holder.mStatusImage.setImageResource(R.drawable.apply_record_finish_two);
            } else if (status.equals("不通过")) {
                holder.mStatusImage.setImageResource(R.drawable.apply_record_refuse);
            } else {
                holder.mStatusImage.setImageResource(R.drawable.apply_record_going_two);
            }
            // Unlike ApplicationSuccessfulActivity, this screen stays open, so back from the
            // detail returns to the list.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(act, MyEnterpriseActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("id", Utils_Json.getStrVal(item, "id"));
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the four views once per inflated row, so binding only sets text and images.
         */
        class Holder extends RecyclerView.ViewHolder {
            final TextView mTimeTv, mNameTv, mStatusTv;
            final ImageView mStatusImage;

            Holder(View itemView) {
                super(itemView);
                mTimeTv = itemView.findViewById(R.id.adapter_apply_record_item_time);
                mNameTv = itemView.findViewById(R.id.adapter_apply_record_item_name);
                mStatusTv = itemView.findViewById(R.id.adapter_apply_record_item_status);
                mStatusImage = itemView.findViewById(R.id.adapter_apply_record_item_image);
            }
        }
    }
}
