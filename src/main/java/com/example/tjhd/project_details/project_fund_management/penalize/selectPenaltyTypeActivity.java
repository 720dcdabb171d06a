/*
 * Lists the penalty items the server returns for one of two sources and lets the user search and
 * pick one. initData reads the source from the intent and requests the items with punish type "1"
 * for a project penalty or "2" for a repair penalty. The raw response body is cached in punItem,
 * and parseJson turns it into mItems, the list the adapter shows. The search box filters that
 * cached body by name on every change without sending another request. A pick either opens
 * newPenalizeActivity with the item and its source context, or, when a SelectId was passed in,
 * returns the item to the caller as the result.
 */
package com.example.tjhd.project_details.project_fund_management.penalize;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.KeyboardUtils;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.material_control_new.tool.DetailActivityCollector;
import com.example.tjhd.project_details.project_fund_management.penalize.adapter.selectPenaltyTypeAdapter;
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class selectPenaltyTypeActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private TextView mTvTitle;
    private ImageView mImageSo;
    private RelativeLayout mRelative;
    private BaseEditText mEditText;
    private Button mButton;
    private RecyclerView mRecycler;
    private selectPenaltyTypeAdapter mAdapter;
    
    /**
     * The list the adapter shows. parseJson only appends, so callers clear it first whenever the
     * rows should be replaced.
     */
    private ArrayList<JSONObject> mItems = new ArrayList<>();
    /**
     * An empty value means new-penalty mode. A non-empty id switches item clicks to
     * pick-and-return mode, and the id is also passed to the adapter with each list.
     */
    private String mSelectId = "";
    private String global_id = "";
    private String sourceType = "";
    private String code = "";
    /**
     * Raw body of the last successful item request, kept so that searches can filter locally.
     */
    private String punItem = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_penalty_type);
        DetailActivityCollector.addActivity(this);
        // initView must run first: it creates mAdapter, which the request started by initData
        // updates from its callback.
        initView();
        initData();
        initViewOper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DetailActivityCollector.removeActivity(this);
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_select_penalty_type_finish);
        mTvTitle = findViewById(R.id.activity_select_penalty_type_title_tv);
        mImageSo = findViewById(R.id.activity_select_penalty_type_so);
        mRelative = findViewById(R.id.activity_select_penalty_type_relativeLayout);
        mEditText = findViewById(R.id.activity_select_penalty_type_edit);
        mButton = findViewById(R.id.activity_select_penalty_type_cancel);
        mRecycler = findViewById(R.id.activity_select_penalty_type_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new selectPenaltyTypeAdapter(act);
        // mSelectId is still empty at this point; parseJson passes the value read by initData on
        // every later update.
        mAdapter.upDataList(mItems,mSelectId);
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        // A sourceType other than the two handled values starts no request, so the list stays
        // empty.
        sourceType =  getIntent().getStringExtra("sourceType");
        mSelectId = getIntent().getStringExtra("SelectId");
        if (sourceType.equals("项目处罚")) {
            global_id = getIntent().getStringExtra("global_id");
            postGetPunishItem("1");
        }else if (sourceType.equals("维修处罚")) {
            code = getIntent().getStringExtra("code");
            postGetPunishItem("2");
        }
    }

    private void postGetPunishItem(String punishType) {
        // The progress dialog is dismissed in both onResponse and onFailure.
        Util.showdialog(act, "");
        ApiService mApiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = mApiService.postV3En_Punish_GetPunishItem("V3En.Punish.GetPunishItem", "list", punishType);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String codeK = Utils_Json.getCode_result(body);
                Util.dialog_dismiss();
                // Only code "200" stores the body and fills the list. Any other code except
                // "10101" shows the server message as a toast.
                if (codeK.equals("200")){
                    punItem = body;
                    parseJson(punItem,"");
                }else if (codeK.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    Intent intent = new Intent(act, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog and shows no message.
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Keeps every entry of data when so is empty, and otherwise only those whose name contains so
     * as a plain String.contains match. For example, so "fire" keeps "fire exit" and drops
     * "smoke". A parse error ends the loop, but the adapter is still refreshed with whatever was
     * added.
     */
    private void parseJson(String punItem,String so) {
        try {
            JSONObject jsonObject = new JSONObject(punItem);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject typeObj = dataArray.getJSONObject(i);
                if (so.isEmpty()) {
                    mItems.add(typeObj);
                }else {
                    String name = Utils_Json.getStrVal(typeObj, "name");
                    if (name.contains(so)) {
                        mItems.add(typeObj);
                    }
                }
            }
        } catch (JSONException e) {
        }
        mAdapter.upDataList(mItems,mSelectId);
    }

    @Override
    public void initViewOper() {
        mAdapter.setOnItemClickListener(jsonObject -> {
            // In new-penalty mode a pick opens the form and this screen stays open beneath it.
            // Only the id matching the source (global_id or code) is forwarded.
            if (mSelectId.isEmpty()) {
                Intent intent = new Intent(act, newPenalizeActivity.class);
                intent.putExtra("jsonObject",jsonObject.toString());
                intent.putExtra("sourceType",sourceType);
                if (sourceType.equals("项目处罚")) {
                    intent.putExtra("global_id",global_id);
                }else if (sourceType.equals("维修处罚")) {
                    intent.putExtra("code", code);
                }
                startActivity(intent);
            }else {
                // In pick-and-return mode the chosen item goes back as a JSON string under
                // "jsonObject", and the screen closes.
                Intent intent = new Intent();
                intent.putExtra("jsonObject", jsonObject.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mEditText.setOnMyFocusChangeListenerr(new BaseEditText.OnMyClickListener() {
            @Override
            public void onMyClick() {

            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text drives the filter, so whitespace alone shows every item. mItems is
                // cleared first because parseJson appends.
                String trimmed = s.toString().trim();
                mItems.clear();
                parseJson(punItem,trimmed);
            }
        });
        // Switches the header into search mode by hiding the title bar controls and showing the
        // search field, which then gets focus and the keyboard.
        mImageSo.setOnClickListener(view -> {
            mFinish.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.GONE);
            mImageSo.setVisibility(View.GONE);
            mRelative.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
            KeyboardUtils.requestFocusAndShowKeyboard(mEditText);
        });
        // Restores the title bar and hides the keyboard, but leaves the typed text and the
        // filtered list unchanged.
        mButton.setOnClickListener(view -> {
            mFinish.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.VISIBLE);
            mImageSo.setVisibility(View.VISIBLE);
            mRelative.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
            KeyboardUtils.clearFocusAndHideKeyboard(mEditText);
        });
        mFinish.setOnClickListener(v -> finish());
    }
}
