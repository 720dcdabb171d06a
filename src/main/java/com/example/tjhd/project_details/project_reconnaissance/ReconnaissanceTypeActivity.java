/*
 * Shows the survey report types offered for a project and starts a new report of the tapped type.
 * onCreate reads the extras, builds a one-line-per-type adapter over the types list and calls
 * load. load fetches the types, refills the list and toggles the empty view. A tap passes the
 * project, type, status and auth to SurveyActivity and waits for a result; when that screen
 * returns RESULT_OK, this one passes RESULT_OK on and closes, so both leave together. Code 10101
 * clears stored login data and returns to the login screen.
 */
package com.example.tjhd.project_details.project_reconnaissance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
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
 * 新建踏勘报告：选择踏勘类型. Lists the project's (xm_id) survey report types; a tap opens a new
 * report of that type in SurveyActivity, and a report saved or submitted there closes this screen
 * with RESULT_OK.
 */
public class ReconnaissanceTypeActivity extends BaseActivity {
    /**
     * This is the request code for SurveyActivity; onActivityResult reacts only to results that
     * carry it.
     */
    private static final int REQUEST_SURVEY = 1;

    /**
     * The extras xm_id, auth and status are read once and passed unchanged to each new report.
     */
    private String projectId;
    private String auth;
    private String status;
    /**
     * This is the adapter's backing list, one JSON object per type, rebuilt by each load.
     */
    private final ArrayList<JSONObject> types = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private View noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconnaissance_type);
        projectId = getIntent().getStringExtra("xm_id");
        auth = getIntent().getStringExtra("auth");
        status = getIntent().getStringExtra("status");
        ImageView finish = findViewById(R.id.activity_reconnaissance_type_finish);
        finishAct(finish);
        noData = findViewById(R.id.activity_reconnaissance_type_nodata);
        RecyclerView recycler = findViewById(R.id.activity_reconnaissance_type_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter has a single row layout and reads types directly, so changes to the list
        // show only after notifyDataSetChanged.
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_reconnaissance_type_item, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                JSONObject type = types.get(position);
                TextView name = holder.itemView.findViewById(R.id.adapter_reconnaissance_type_item_name);
                name.setText(Utils_Json.getStrVal(type, "type_name"));
                // The listener captures this row's JSON object on each bind, so a recycled view
                // opens the type it currently shows.
                holder.itemView.setOnClickListener(v -> open(type));
            }

            @Override
            public int getItemCount() {
                return types.size();
            }
        };
        recycler.setAdapter(adapter);
        // load runs after the adapter is attached, so its notifyDataSetChanged reaches the list.
        load();
    }

    private void load() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProjectSurvey_GetSurveyType("V3En.ProjectSurvey.GetProjectSurveyType", projectId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Util.dialog_dismiss();
                        String json = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(json);
                        if (code.equals("200")) {
                            // The list is cleared before refilling so a repeated load does not
                            // duplicate types; if parsing fails midway, the types read so far
                            // remain.
                            types.clear();
                            try {
                                JSONArray data = new JSONObject(json).getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    types.add(data.getJSONObject(i));
                                }
                            } catch (JSONException e) {
                            }
                            // The empty view shows whenever no type was read, including when data
                            // is missing or is not an array.
                            noData.setVisibility(types.isEmpty() ? View.VISIBLE : View.GONE);
                            adapter.notifyDataSetChanged();
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failed request only closes the dialog and leaves the list as it was.
                        Util.dialog_dismiss();
                    }
                });
    }

    private void open(JSONObject type) {
        Intent intent = new Intent(act, SurveyActivity.class);
        intent.putExtra("xm_id", projectId);
        intent.putExtra("type", Utils_Json.getStrVal(type, "type"));
        intent.putExtra("type_name", Utils_Json.getStrVal(type, "type_name"));
        intent.putExtra("status", status);
        intent.putExtra("auth", auth);
        // newtype is passed as the string "0" and model as the int 0; the two extras differ in
        // type.
        intent.putExtra("newtype", "0");
        intent.putExtra("model", 0);
        startActivityForResult(intent, REQUEST_SURVEY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the survey leaves this list open; a report saved or submitted there closes it
        // with RESULT_OK.
        if (requestCode == REQUEST_SURVEY && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
