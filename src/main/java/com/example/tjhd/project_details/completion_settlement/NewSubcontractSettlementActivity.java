/*
 * Starts a subcontract completion settlement for one project and contract. It loads the start
 * info, shows it as fee rows in a non-scrolling list, and lets the user add pending matters with
 * photo, video or file attachments. onCreate registers the result launchers, binds the views,
 * reads the intent ids and calls postGetFbStartInfo, whose reply parseJson turns into the shared
 * string fields and the items rows. The submit button checks the matters, and uploadFiles sends
 * any attachments to OSS before postSettlementSave builds the save request from those same fields.
 * A save reply with refresh_type "detuction" re-reads only the deduction total, so the user can
 * submit again.
 */
package com.example.tjhd.project_details.completion_settlement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.copy_ios_popup_wd.BottomMenuFragment;
import com.example.copy_ios_popup_wd.MenuItem;
import com.example.copy_ios_popup_wd.MenuItemOnClickListener;
import com.example.oss_upload_file.OSSClientUtil;
import com.example.oss_upload_file.OSSUploadFiles;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.completion_settlement.adapter.AddCompletionSettlementAdapter;
import com.example.tjhd.project_details.completion_settlement.adapter.NewCompletionSettlementAdapter;
import com.example.tjhd.project_details.completion_settlement.adapter.rewardListSubcontractAdapter;
import com.example.tjhd.project_details.completion_settlement.data.SettlementUtil;
import com.example.tjhd.project_details.completion_settlement.data.addMattersItem;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.progress_upload_dialog;
import com.example.tjhd.project_details.project_fund_management.request_payout.DeductionDetailsItemActivity;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.utils.FileUtils;
import com.example.utils.TopWindowUtils;
import com.example.utils.UtilsFile;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.example.utils.checkPermissionUtil;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 项目-工程竣工结算-分包结算始界面
 */
public class NewSubcontractSettlementActivity extends BaseActivity implements BaseInterface{
    private ImageView mFinish;
    private RecyclerView mRecycler,mRecyclerMatters;
    private LinearLayout mAddMatters;
    private Button mButton;
    private TextView mPunishTv;
    private LinearLayout mPunishLinearDetail,mPunishLinear;
    private View mPunishLinearView;
    /**
     * Fee-row adapter; every refresh passes the current change ids, change prices and contract_sum
     * along with items.
     */
    private NewCompletionSettlementAdapter mAdapter;
    private AddCompletionSettlementAdapter mAdapterMatters;
    /**
     * Handed to the fee adapter in initView, so it must exist before that adapter is built; its
     * result replaces the unreleased change selection.
     */
    private ActivityResultLauncher<Intent> registerResultChange;
    private ActivityResultLauncher<Intent> registerResultReward;
    /**
     * Fee rows in display order; later code finds the reward and deduction rows by their exact
     * titles "奖励费用" and "违规扣款".
     */
    private ArrayList<NewCompletionSettlementAdapter.Data> items = new ArrayList<>();
    /**
     * Attachment paths of the matter being edited; passed to the image picker as its preselection
     * and compared with the picker's result to work out removals.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();
    /**
     * Pending matters, each with content and a file list; list indices are the positions used by
     * the matters adapter and by the OSS upload callbacks.
     */
    private ArrayList<addMattersItem> mAddMattersItem = new ArrayList<>();
    private final static int REQUEST_SELECT_IMAGES_CODE = 0x01;
    private final static int READ_REQUEST_CODE = 4;
    //-------------------------
    private String project_id;
    /**
     * Index of the matter that camera, video, picker and document results are appended to; set
     * when a matter row is tapped.
     */
    private int mMattersPosition = 0;
    /**
     * Filled by parseJson and sent by postSettlementSave; the ysx pair holds the change group with
     * status "已生效" and the wsx pair the group "未生效", with empty meaning nothing was supplied.
     */
    private String global_project_id= "",company_id = "",company_name="",
            contract_id="",contract_name="",contract_amount="",contract_replenish_amount="",
            wsx_change_id="",wsx_change_price="",ysx_change_id="",ysx_change_price="",
            contract_sum="", reward_json ="",mall_group ="",scene_id = "";
    /**
     * Raw deduction and punish lists from the response; the deduction list is passed to the
     * deduction screen, and the punish list drives the punish entry and the has_punish flag.
     */
    private JSONArray deductionJSONArray,punishJSONArray;
    private progress_upload_dialog mUploadDialog = null;
    /**
     * Upload counters, reset by each uploadFiles call: total attachments, progress callbacks
     * received so far, and per-matter success callbacks received.
     */
    private int UploadFilesNumberSum=0, UploadFilesNumber=0, mInt_Response = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the launchers are registered before the views so the fee adapter gets a
        // live launcher, and data loads last because its reply touches the adapters and views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_subcontract_settlement);
        initResult();
        initView();
        initData();
        initViewOper();
    }

    private void initResult() {
        // Result of the change screen: its change_id and change_price replace the wsx pair, which
        // postSettlementSave merges into change_ids and change_sum.
        registerResultChange = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                wsx_change_id = result.getData().getStringExtra("change_id");
                wsx_change_price = result.getData().getStringExtra("change_price");
                mAdapter.upDataList(items,wsx_change_id,wsx_change_price,contract_sum,ysx_change_price);
            }
        });
        registerResultReward = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // The reward screen returns a new total and the edited list as JSON; the total
                // goes into the "奖励费用" row, and the JSON is both resent to that screen next time
                // and submitted as "reward".
                String price = result.getData().getStringExtra("sumPrice");
                reward_json = result.getData().getStringExtra("json");
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getTitle().equals("奖励费用")){
                        items.get(i).setAmount(price);
                    }
                }
                mAdapter.upDataList(items,wsx_change_id,wsx_change_price,contract_sum,ysx_change_price);
            }
        });
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_new_subcontract_settlement_finish);
        mRecycler = findViewById(R.id.activity_new_subcontract_settlement_recycler);
        mRecyclerMatters = findViewById(R.id.activity_new_subcontract_settlement_recycler_matters);
        mAddMatters = findViewById(R.id.activity_new_subcontract_settlement_recycler_matters_linear);
        mButton = findViewById(R.id.activity_new_subcontract_settlement_submit);
        mPunishTv = findViewById(R.id.activity_new_subcontract_settlement_punish_tv);
        mPunishLinearDetail = findViewById(R.id.activity_new_subcontract_settlement_punish_linear_detail);
        mPunishLinear = findViewById(R.id.activity_new_subcontract_settlement_punish_tv_linear);
        mPunishLinearView = findViewById(R.id.activity_new_subcontract_settlement_punish_tv_linear_view);

        // Vertical scrolling is turned off for this list's own layout manager; the matters list
        // below does the same.
        mRecycler.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {return false;}});
        mAdapter = new NewCompletionSettlementAdapter(act,registerResultChange);
        // Starts with no rows and empty change values until the start-info reply arrives.
        mAdapter.upDataList(null,wsx_change_id,wsx_change_price,contract_sum,ysx_change_price);
        mRecycler.setAdapter(mAdapter);

        mRecyclerMatters.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {return false;}});
        // Shares mImagePaths with the matters adapter.
        mAdapterMatters = new AddCompletionSettlementAdapter(act, mImagePaths);
        mAdapterMatters.updataList(null);
        mRecyclerMatters.setAdapter(mAdapterMatters);

    }

    @Override
    public void initData(){
        // Only project_id and contract_id come from the intent; every other request value comes
        // from the server reply.
        Intent intent = act.getIntent();
        project_id = intent.getStringExtra("project_id");
        contract_id = intent.getStringExtra("contract_id");
        // An empty refresh type selects the full parse.
        postGetFbStartInfo("");
    }

    //------------------------------------API数据----------------------------------------------------
    /*
     * 获取分包结算开始发起信息
     * */
    private void postGetFbStartInfo(String refresh_type) {
        // With refresh_type "detuction", only the deduction total is re-read and written into the
        // existing "违规扣款" row. Any other value runs parseJson, which appends rows to items without
        // clearing them, so a second full load would add every row again.
        Util.showdialog(act, "");
        Call<ResponseBody> call = ApiManager.getInstance()
                .create(ApiService.class)
                .postV3En_SettlementConfig_GetFbStartInfo("V3En.SettlementConfig.GetFbStartInfo",project_id,contract_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> Response) {
                String responseData = responseCode.getBodyString(Response);
                String code = Utils_Json.getCode_result(responseData);
                // Dismissed before branching, so the loading dialog closes for success, logout and
                // error replies alike.
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    if (refresh_type.equals("detuction")){
                        JSONObject jsonObject = null;
                        try {jsonObject = new JSONObject(responseData).getJSONObject("data");
                        } catch (JSONException e) {}
                        deductionJSONArray = Utils_Json.getJSONArrayVal(jsonObject, "deduction");
                        String detuction_sum = "";
                        // Looks for the entry named "扣款总金额"; the last match wins, and the amount
                        // stays empty when there is none.
                        for (int j = 0; j < deductionJSONArray.length(); j++) {
                            JSONObject detuctionItem = null;
                            try {detuctionItem = deductionJSONArray.getJSONObject(j);}catch(JSONException e){}
                            if (Utils_Json.getStrVal(detuctionItem,"name").equals("扣款总金额")){
                                detuction_sum = Utils_Json.getStrVal(detuctionItem,"amount");
                            }
                        }
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getTitle().equals("违规扣款")){
                                items.get(i).setAmount(detuction_sum);
                            }
                        }
                        mAdapter.upDataList(items,wsx_change_id,wsx_change_price,contract_sum,ysx_change_price);
                    }else{
                        parseJson(responseData);
                    }
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else{
                    Util.showToast(act,Utils_Json.getCode_msg(responseData));
                }
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog, so the list stays empty with no
                // message.
                Util.dialog_dismiss();
            }
        });
    }

    /*
     * 解析json
     * */
    private void parseJson(String Json) {
        // When "data" or "contract" is missing, the JSONException is swallowed and the variable
        // stays null; the Utils_Json getters below then read from null.
        JSONObject data = null;
        JSONObject contract = null;
        try {data = new JSONObject(Json).getJSONObject("data");
            contract = data.getJSONObject("contract");
        } catch (JSONException e) {}

        //contract
        contract_sum = Utils_Json.getStrVal(contract,"contract_sum");
        global_project_id = Utils_Json.getStrVal(contract,"global_project_id");
        company_id = Utils_Json.getStrVal(contract,"company_id");
        company_name = Utils_Json.getStrVal(contract,"company_name");
        contract_name = Utils_Json.getStrVal(contract,"contract_name");
        contract_amount = Utils_Json.getStrVal(contract,"contract_amount");
        contract_replenish_amount = Utils_Json.getStrVal(contract,"contract_replenish_amount");
        mall_group = Utils_Json.getStrVal(contract,"mall_group");
        // Rows are appended in a fixed order: contract, change (only when some group has records),
        // reward, deduction, settlement-info header, then either a scene row or a title row.
        items.add(new NewCompletionSettlementAdapter.Data(1,"分包合同费用",contract));

        //change
        int changeNumber = 0;
        // Each change entry is a status group with a list of change records. For example, a group
        // "已生效" whose list holds ids 3 and 7 gives ysx_change_id "3,7" and takes ysx_change_price
        // from that group's price2_tax. A later group with the same status overwrites an earlier
        // one.
        JSONArray data2 = Utils_Json.getJSONArrayVal(data, "change");
        for (int i = 0; i < data2.length(); i++) {
            JSONObject jsonObjectItem = null;
            try {jsonObjectItem = data2.getJSONObject(i);}catch(JSONException e){}
            String status = Utils_Json.getStrVal(jsonObjectItem,"status");
            ArrayList<String> changeIds = new ArrayList<>();
            JSONArray listJson = Utils_Json.getJSONArrayVal(jsonObjectItem,"list");
            // changeNumber counts groups that have at least one record, so the change row is added
            // only when some group is non-empty.
            if (listJson.length() != 0){
                changeNumber = changeNumber + 1;
            }
            for (int j = 0; j < listJson.length(); j++) {
                JSONObject listItem = null;
                try {listItem = listJson.getJSONObject(j);}catch(JSONException e){}
                changeIds.add(Utils_Json.getStrVal(listItem,"id"));
            }
            if (status.equals("已生效")){
                ysx_change_id = String.join(",",changeIds);
                ysx_change_price = Utils_Json.getStrVal(jsonObjectItem,"price2_tax");
            }else if (status.equals("未生效")){
                wsx_change_id = String.join(",",changeIds);
                wsx_change_price = Utils_Json.getStrVal(jsonObjectItem,"price2_tax");
            }
        }
        if (changeNumber != 0){
            items.add(new NewCompletionSettlementAdapter.Data(2,"分包变更(洽商)",data));
        }

        //reward
        String reward_sum = "";
        // The entry named "奖励总金额" supplies the row total. Every other entry becomes a name and
        // amount pair, passed through Util.keepDecimal, and Gson serializes the pairs into
        // reward_json.
        JSONArray reward2 = Utils_Json.getJSONArrayVal(data, "reward");
        List<rewardListSubcontractAdapter.Data> rewardItems = new ArrayList<rewardListSubcontractAdapter.Data>();
        for (int k = 0; k < reward2.length(); k++) {
            JSONObject rewardItemJson = null;
            try {rewardItemJson = reward2.getJSONObject(k);}catch(JSONException e){}
            String name = Utils_Json.getStrVal(rewardItemJson,"name");
            String amount = Utils_Json.getStrVal(rewardItemJson,"amount");
            if (name.equals("奖励总金额")){
                reward_sum = amount;
            }else {
                rewardItems.add(new rewardListSubcontractAdapter.Data(name, Util.keepDecimal(amount)));
            }
        }
        Gson gson = new Gson();
        reward_json = gson.toJson(rewardItems);
        items.add(new NewCompletionSettlementAdapter.Data(1,"奖励费用",null,reward_sum));

        //deduct
        String detuction_sum = "";
        // Same total lookup as the refresh path, but here the deduction array field is set from
        // the full reply.
        deductionJSONArray = Utils_Json.getJSONArrayVal(data, "deduction");
        for (int j = 0; j < deductionJSONArray.length(); j++) {
            JSONObject detuctionItem = null;
            try {detuctionItem = deductionJSONArray.getJSONObject(j);}catch(JSONException e){}
            if (Utils_Json.getStrVal(detuctionItem,"name").equals("扣款总金额")){
                detuction_sum = Utils_Json.getStrVal(detuctionItem,"amount");
            }
        }
        this.items.add(new NewCompletionSettlementAdapter.Data(1,"违规扣款",null,detuction_sum));

        //分包结算信息
        boolean addDaichuli = true;
        items.add(new NewCompletionSettlementAdapter.Data(1,"分包_结算信息",null,""));
        JSONObject sceneJson = null;
        try {sceneJson = data.getJSONObject("scene");
            // A scene of type "2" is shown as the online row with first argument 4; any other type
            // is shown as the paper row.
            if (Utils_Json.getStrVal(sceneJson,"type").equals("2")){
                this.items.add(new NewCompletionSettlementAdapter.Data(4,"待处理事项_线上收方",sceneJson,""));
            }else{
                this.items.add(new NewCompletionSettlementAdapter.Data(1,"待处理事项_纸质收方",sceneJson,""));
            }
            addDaichuli = false;
        } catch (JSONException e) {}
        if (addDaichuli){
            items.add(new NewCompletionSettlementAdapter.Data(6,"标题",null));
        }
        // Read even when sceneJson is null; postSettlementSave sends scene_id only when it is
        // non-empty.
        scene_id = Utils_Json.getStrVal(sceneJson,"id");

        JSONObject punish = null;
        try {punish = data.getJSONObject("punish");
        } catch (JSONException e) {}
        punishJSONArray = Utils_Json.getJSONArrayVal(punish, "list");
        // An empty punish list hides the punish entry and its divider; otherwise the entry shows
        // the server's count.
        if (punishJSONArray.length() == 0){
            mPunishLinear.setVisibility(View.GONE);
            mPunishLinearView.setVisibility(View.GONE);
        }else{
            mPunishLinear.setVisibility(View.VISIBLE);
            mPunishLinearView.setVisibility(View.VISIBLE);
            String count = Utils_Json.getStrVal(punish,"count");
            mPunishTv.setText("待处罚事项：处罚事项（"+count+"）");
        }
        // The adapter is refreshed once, after all rows are appended.
        mAdapter.upDataList(items,wsx_change_id,wsx_change_price,contract_sum,ysx_change_price);
    }

    /**
     * 事件监听
     * */
    @Override
    public void initViewOper(){
        mButton.setOnClickListener(v -> {
            // With no matters, the save starts right away behind the plain loading dialog.
            if (mAddMattersItem.isEmpty()){
                Util.showdialog(act,"");
                postSettlementSave();
            }else{
                // Every matter needs content, and the first empty one stops the submit with a
                // toast before any upload. The attachment total decides whether to upload: 0 means
                // a direct save.
                int number = 0;
                for (int i = 0; i < mAddMattersItem.size(); i++) {
                    List<task_item.FileBean> files = mAddMattersItem.get(i).getFiles();
                    String content = mAddMattersItem.get(i).getContent();
                    number = number + files.size();
                    if (content.isEmpty()){
                        ToastUtils.show("请输入事项内容");
                        return;
                    }
                }
                if (number == 0){
                    Util.showdialog(act,"");
                    postSettlementSave();
                }else{
                    uploadFiles();
                }
            }
        });

        mAdapterMatters.setOnItemClickListener((position, type) -> {
            // Reloads mImagePaths from the tapped matter's file URLs, so the picker shows that
            // matter's current attachments as selected.
            mMattersPosition = position;
            mImagePaths.clear();
            List<task_item.FileBean> files = mAddMattersItem.get(position).getFiles();
            for (int i = 0; i < files.size(); i++) {
                mImagePaths.add(files.get(i).getUrl());
            }
            initPopupWindows();
        });

        mAddMatters.setOnClickListener(v -> {
            // Adds a blank matter with no content and an empty file list.
            addMattersItem item = new addMattersItem("",new ArrayList<>());
            mAddMattersItem.add(item);
            mAdapterMatters.updataList(mAddMattersItem);
        });

        mPunishLinearDetail.setOnClickListener(v -> {
            Intent intent = new Intent(act, DeductionDetailsItemActivity.class);
            intent.putExtra("tag","处罚事项");
            // Sends the punish list as a JSON string for the detail screen to display.
            intent.putExtra("data",punishJSONArray.toString());
            act.startActivity(intent);
        });
        mAdapter.setOnItemClickListener(new NewCompletionSettlementAdapter.OnItemClickListener() {
            @Override
            public void onItemClickJump(String title) {
                // Only the reward row waits for a result through its launcher. The deduction row
                // opens a read-only list with the current deduction array.
                if (title.equals("奖励费用")){
                    Intent intent = new Intent(act, rewardListSubcontractActivity.class);
                    intent.putExtra("json",reward_json);
                    registerResultReward.launch(intent);
                }else if (title.equals("违规扣款")){
                    Intent intent = new Intent(act, deductListSubcontractActivity.class);
                    intent.putExtra("json",deductionJSONArray.toString());
                    intent.putExtra("type","违规扣款");
                    startActivity(intent);
                }
            }

            @Override
            public void onItemClick(String title) {

            }
        });

        mFinish.setOnClickListener(v -> {
            // The listener is set after the dialog is shown; only the "确认返回" choice closes the
            // screen, and nothing entered is kept.
            HintDialogBase.showDialog(act,"确认返回后将不会保存当前操作，是否继续？","确认返回","取消");
            HintDialogBase.setOnClickListener(content -> {
                if (content.equals("确认返回")){
                    finish();
                }
            });
        });
    }

    private void uploadFiles() {
        // Counters are reset first, because a retry after a failed or refreshed save runs this
        // again.
        mInt_Response = 0;
        UploadFilesNumber = 0;
        UploadFilesNumberSum = 0;
        showUploadDialog();

        // The total attachment count is the denominator of the progress text; for example, matters
        // with 2 and 3 files show "（0/5）" before any progress.
        for (int i = 0; i < mAddMattersItem.size(); i++) {
            UploadFilesNumberSum = UploadFilesNumberSum+mAddMattersItem.get(i).getFiles().size();
        }

        if (mUploadDialog != null) {
            mUploadDialog.setContent("事项附件上传中...","（" + UploadFilesNumber +"/"+ UploadFilesNumberSum+"）");
        }

        OSSUploadFiles mOSS = new OSSUploadFiles();
        OSSClientUtil mOSSClientutil = new OSSClientUtil(act);
        // Runs once OSS authorization arrives, which GetOSSAccreditConstruction at the end
        // requests. Each matter's files are uploaded as copies under the "settlement/" prefix,
        // tagged with the matter index and -1 as the child position.
        mOSSClientutil.setOnOSSClientCallback((oss, photoPaths) -> {
            for (int i = 0; i < mAddMattersItem.size(); i++) {
                List<task_item.FileBean> files = mAddMattersItem.get(i).getFiles();
                ArrayList<task_item.FileBean> files2 = new ArrayList<>();
                for (int j = 0; j < files.size(); j++) {
                    // Copies the beans, so the matter keeps its own list until onSuccess swaps in
                    // the returned one.
                    files2.add(new task_item.FileBean(files.get(j).getUrl(), files.get(j).getType(), files.get(j).getName(), files.get(j).getSize()));
                }
                mOSS.uploadFiles(oss, files2,i,-1, photoPaths, "settlement/");
            }
        });

        mOSS.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> files, int position, int childposition) {
                // One success arrives per matter, and each replaces that matter's files with the
                // uploaded beans. The save starts when the count equals the number of matters, for
                // example after the third success for three matters.
                mInt_Response = mInt_Response+1;
                mAddMattersItem.get(position).setFiles(files);
                if (mInt_Response == mAddMattersItem.size()){
                    //提交到接口
                    mUploadDialog.setContent("内容上传中...","");
                    postSettlementSave();
                }
            }
            @Override
            public void onProgressNumber() {
                // Called per finished file, and it advances the numerator of the progress text.
                UploadFilesNumber = UploadFilesNumber +1;
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("事项附件上传中...","（" + UploadFilesNumber +"/"+ UploadFilesNumberSum+"）");
                }
            }

            @Override
            public void onFailure() {
                if (mUploadDialog != null) {
                    // The dialog becomes dismissible with a retry hint, and the field is cleared
                    // so later progress callbacks skip it.
                    mUploadDialog.setContent("上传失败,请退出重新上传","");
                    mUploadDialog.setCancelable(true);
                    mUploadDialog = null;
                }
            }
        });
        mOSSClientutil.GetOSSAccreditConstruction();
    }

    /*
     * 分包结算保存
     * */
    private void postSettlementSave() {
        // Optional fields go in this map; the fixed contract fields are separate parameters of the
        // call below.
        Map<String, String> map = new HashMap<>();

        //合并id
        String change_id = mergeIds(ysx_change_id,wsx_change_id);
        if (!change_id.isEmpty()){
            map.put("change_ids", change_id);
            map.put("change_sum", SettlementUtil.addStrings(ysx_change_price,wsx_change_price).toString());
        }

        //待处理事项
        Gson gson = new Gson();
        if (!mAddMattersItem.isEmpty()){
            ArrayList<todo_list_data> todo_list_dataArrayList = new ArrayList<>();
            for (int i = 0; i < mAddMattersItem.size(); i++) {
                addMattersItem item = mAddMattersItem.get(i);
                String content = item.getContent();
                List<task_item.FileBean> files = item.getFiles();
                todo_list_dataArrayList.add(new todo_list_data(content,gson.toJson(files)));
            }
            map.put("todo_list", gson.toJson(todo_list_dataArrayList));
        }

        //合计金额
        String sumAmount = SettlementUtil.addStrings(SettlementUtil.addStrings(ysx_change_price,wsx_change_price).toString(),contract_sum).toString();
        String detuction_amount = "";
        for (int i = 0; i < items.size(); i++) {
            String title = items.get(i).getTitle();
            if (title.equals("奖励费用")){
                String reward_sum = items.get(i).getAmount();
                map.put("reward_sum", reward_sum);
                sumAmount = SettlementUtil.addStrings(sumAmount,reward_sum).toString();
            }
            if (title.equals("违规扣款")){
                detuction_amount = items.get(i).getAmount();
                sumAmount = SettlementUtil.addStrings(sumAmount,detuction_amount).toString();
            }
        }
        // An empty deduction amount is sent as "0".
        map.put("detuction_amount",detuction_amount.isEmpty()?"0":detuction_amount);
        map.put("settlement_amount",sumAmount);
        map.put("contract_replenish_amount",contract_replenish_amount);

        // An empty mall_group is sent as "-1" and also stays "-1" in the field for later submits.
        if (mall_group.isEmpty()){
            mall_group = "-1";
        }
        map.put("mall_group",mall_group);

        // has_punish is "1" whenever the start info listed any punish items.
        if (punishJSONArray.length() == 0){
            map.put("has_punish","0");
        }else{
            map.put("has_punish","1");
        }

        if (!scene_id.isEmpty()){
            map.put("scene_id",scene_id);
        }

        map.put("reward",reward_json);

        Call<ResponseBody> call = ApiManager.getInstance()
                .create(ApiService.class)
                .postV3Tj_Settlement_Save("V3Tj.Settlement.Save","FBJSCS",global_project_id,company_id,company_name,contract_id,contract_name,contract_amount,contract_sum,map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> Response) {
                String responseData = responseCode.getBodyString(Response);
                String code = Utils_Json.getCode_result(responseData);
                // Both dialogs are closed, because the save may have started behind the upload
                // dialog or behind the plain loading dialog.
                dismissUploadDialog();
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    JSONObject jsonObject = null;
                    JSONObject rootJson = null;
                    try {rootJson = new JSONObject(responseData);
                        jsonObject = rootJson.getJSONObject("data");
                    } catch (JSONException e) {}
                    String refresh_type = Utils_Json.getStrVal(jsonObject,"refresh_type");
                    // "detuction" means the save was not finished: the server's refresh_msg is
                    // shown, the file URLs are restored, and only the deduction total is reloaded
                    // for a new submit. Any other reply passes the "data" string as "code" to the
                    // details screen and closes this one.
                    if (refresh_type.equals("detuction")){
                        ToastUtils.show(Utils_Json.getStrVal(jsonObject,"refresh_msg"));
                        restoreUploadedFileUrls();
                        postGetFbStartInfo("detuction");
                    }else{
                        String code_data = Utils_Json.getStrVal(rootJson,"data");
                        Intent intent = new Intent(act,CompletionSettlementFirstDetailsActivity.class);
                        intent.putExtra("code",code_data);
                        startActivity(intent);
                        finish();
                    }
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else{
                    Util.showToast(act,Utils_Json.getCode_msg(responseData));
                }
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissUploadDialog();
                Util.dialog_dismiss();
                Util.showToast(act,"网络异常，请重试");
                // A network failure also restores the URLs, so the matter list shows the same
                // addresses as after a refresh reply.
                restoreUploadedFileUrls();
            }
        });
    }

    /**
     * Prepends the storage host to each uploaded file URL, so the matter list shows full addresses
     * again and a later submit, through OSSUploadFiles, does not upload those files again.
     */
    private void restoreUploadedFileUrls() {
        // Prefixes every file of every matter, whether or not that file was uploaded in this
        // round.
        for (int i = 0; i < mAddMattersItem.size(); i++) {
            List<task_item.FileBean> files = mAddMattersItem.get(i).getFiles();
            for (int j = 0; j < files.size(); j++) {
                String url = files.get(j).getUrl();
                mAddMattersItem.get(i).getFiles().get(j).setUrl("https://files.example/"+url);
            }
        }
        mAdapterMatters.updataList(mAddMattersItem);
    }

    //-----------------------Activity--系统方法-------------------------------------------------------
    private void showUploadDialog() {
        mUploadDialog = new progress_upload_dialog(act);
        // The dialog cannot be cancelled until an upload failure makes it cancelable.
        mUploadDialog.setCancelable(false);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        // Passes 0.7 to Util.setDialogWindow.
        Util.setDialogWindow(act, mUploadDialog, 0.7d);
    }
    private void dismissUploadDialog() {
        if (mUploadDialog != null && mUploadDialog.isShowing()){mUploadDialog.dismiss();}
    }

    private void initPopupWindows() {
        // 实例化底部弹框
        BottomMenuFragment mBottomMenuFragment = new BottomMenuFragment();
        // 准备数据
        List<MenuItem> menuItemList = new ArrayList<>();
        MenuItem menuItem = new MenuItem();
        menuItem.setText("拍照");
        menuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(mBottomMenuFragment, menuItem) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                watermark_data.startCameraActivity(act, 1111);
            }
        });
        MenuItem menuItem2 = new MenuItem();
        menuItem2.setText("拍视频");
        menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(mBottomMenuFragment, menuItem2) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // When the video permission check returns true, the tap does nothing more.
                if (checkPermissionUtil.checkSelfPermissionVideo(act)){return;}
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                //100M
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100L * 1024 * 1024);
                //视频质量
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
                startActivityForResult(intent,100);
            }
        });
        MenuItem menuItem3 = new MenuItem();
        menuItem3.setText("选择图频");
        menuItem3.setMenuItemOnClickListener(new MenuItemOnClickListener(mBottomMenuFragment, menuItem3) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act)){return;}
                ImagePicker imagePicker = ImagePicker.getInstance();
                imagePicker.setTitle("示例公司");
                imagePicker.showCamera(false);                      // 不显示拍照按钮
                imagePicker.showImage(true);                        // 显示图片
                imagePicker.showVideo(true);                        // 显示视频
                // The limit of 1000 matches the size check of the camera branch in
                // onActivityResult.
                imagePicker.setMaxCount(1000);                      // 最大选择图片数量
                imagePicker.setImageLoader(new GlideLoader());      // 设置自定义图片加载器
                imagePicker.setImagePaths(mImagePaths);         // 启用回显 按下选择页面中的完成按钮触发startActivityForResult 返回选择的元素
                imagePicker.start(act, REQUEST_SELECT_IMAGES_CODE);   // REQEST_SELECT_IMAGES_CODE为Intent调用的requestCode
            }
        });
        MenuItem menuItem4 = new MenuItem();
        menuItem4.setText("选择文件");
        menuItem4.setMenuItemOnClickListener(new MenuItemOnClickListener(mBottomMenuFragment, menuItem4) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // An explanation banner is shown before the storage request and dismissed in both
                // the granted and the denied callback.
                TopWindowUtils.show(act, "存储权限使用说明:", "示例应用需要申请存储、用于选择文件。拒绝或取消授权不影响使用其他服务");
                XXPermissions.with(act).permission(Permission.READ_EXTERNAL_STORAGE).permission(Permission.WRITE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        TopWindowUtils.dismiss();
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        startActivityForResult(intent, READ_REQUEST_CODE);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        Util.showToast(act, "权限获取失败");
                        TopWindowUtils.dismiss();
                    }
                });
            }
        });
        // 添加到list集合
        menuItemList.add(menuItem);
        menuItemList.add(menuItem2);
        menuItemList.add(menuItem3);
        menuItemList.add(menuItem4);
        // 设置数据
        mBottomMenuFragment.setMenuItems(menuItemList);
        mBottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch edits the matter chosen by the last matter tap.
        switch (requestCode) {
            case REQUEST_SELECT_IMAGES_CODE:
                //选择
                if (resultCode == RESULT_OK) {
                    // Get the url from data
                    ArrayList<String> arrayList = data.getStringArrayListExtra("selectItems");
                    //取消选择照片
                    for (int i = 0; i < mImagePaths.size(); i++) {
                        // 如果已选择的照片里面在返回的数据里面不存在则应删除
                        boolean isDelete = true;
                        // Syncs with the picker. A path in mImagePaths but missing from the
                        // returned selection loses its first matching file, and a returned path
                        // not yet among the files is added. For example, [a, b] before and [b, c]
                        // returned removes a and adds c.
                        for (int j = 0; j < arrayList.size(); j++) {
                            if (mImagePaths.get(i).equals(arrayList.get(j))) {
                                isDelete = false;
                            }
                        }
                        // 如果附件列表里面没有找到对应
                        if (isDelete){
                            // 删除动作
                            for (int j = 0; j < mAddMattersItem.get(mMattersPosition).getFiles().size(); j++) {
                                if (mImagePaths.get(i).equals(mAddMattersItem.get(mMattersPosition).getFiles().get(j).getUrl())){
                                    mAddMattersItem.get(mMattersPosition).getFiles().remove(j);
                                    break;
                                }
                            }
                        }
                    }

                    //增加选择照片
                    for (int i = 0; i < arrayList.size(); i++) {
                        boolean isAdd = true;
                        //假如存在就不添加
                        for (int j = 0; j < mAddMattersItem.get(mMattersPosition).getFiles().size(); j++) {
                            if (arrayList.get(i).equals(mAddMattersItem.get(mMattersPosition).getFiles().get(j).getUrl())){
                                isAdd = false;
                            }
                        }
                        //上传大小限制
                        File file = new File(arrayList.get(i));
                        long fileSize = file.length();
                        // 100*1024*1024 is 104,857,600 bytes, which fits in an int. Larger files
                        // are skipped with a toast.
                        if (fileSize > 100*1024*1024){
                            Util.showToast(act,"文件大于100M");
                            isAdd = false;
                        }
                        if (isAdd){
                            //后缀名
                            String type = "";
                            String name="";
                            try {
                                // Without a "." in the path, lastIndexOf gives -1, so the whole
                                // path becomes the type; the name is the text after the last "/".
                                type = arrayList.get(i).substring(arrayList.get(i).lastIndexOf(".")+1);
                                name = arrayList.get(i).substring(arrayList.get(i).lastIndexOf("/")+1,arrayList.get(i).length());
                            }catch (Exception e){}
                            String size = Util.getFileLength(arrayList.get(i));
                            task_item.FileBean fileBean = new task_item.FileBean(arrayList.get(i), type, name, size);
                            mAddMattersItem.get(mMattersPosition).getFiles().add(fileBean);
                        }
                    }
                    // The picker's list becomes the new preselection for this matter.
                    mImagePaths = arrayList;
                    mAdapterMatters.updataList(mAddMattersItem);
                }
                break;
            case READ_REQUEST_CODE:
                //选择文件
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    File file = null;
                    try {
                        // The document is turned into a File by FileUtils. A null result adds
                        // nothing, and the path is not added to mImagePaths, so the picker never
                        // lists it.
                        file = FileUtils.getFileFromUritwo(act, uri);
                    } catch (IOException e) {

                    }
                    if(file != null){
                        // 文件路径
                        String path = file.getAbsolutePath();
                        // 文件名
                        String title = file.getName();
                        // extension 文件的后缀名
                        String extension = "";
                        try {
                            extension = path.substring(path.lastIndexOf(".")+1);
                        }catch (Exception e){}
                        String size = Util.getFileLength(path);
                        task_item.FileBean fileBean = new task_item.FileBean(path, extension, title, size);
                        mAddMattersItem.get(mMattersPosition).getFiles().add(fileBean);
                        mAdapterMatters.updataList(mAddMattersItem);
                    }
                }
                break;
            case 1111:
                //水印相机拍照
                int size = mAddMattersItem.get(mMattersPosition).getFiles().size();
                // The photo is accepted only while the matter has fewer than 1000 files; its path
                // is also added to mImagePaths, so the picker shows it as selected.
                if (size < 1000) {
                    //resultCode:-1、因为requestCode是1111，只有为-1的时候才是正确的返回
                    //利用intent获取从拍照页面带回来的文件路径、名称、后缀
                    if (resultCode == RESULT_OK) {
                        String path = data.getStringExtra("fileOutPath");
                        String extension = data.getStringExtra("fileOutType");
                        String title = data.getStringExtra("fileOutName");
                        String length = Util.getFileLength(path);
                        mAddMattersItem.get(mMattersPosition).getFiles().add(new task_item.FileBean(path,extension,title,length));
                        mImagePaths.add(path);
                        mAdapterMatters.updataList(mAddMattersItem);
                    }
                }
                break;
            case 100:
                //系统拍视频
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String path = UtilsFile.getPath(act, uri);
                    String type = "";
                    String name = "";
                    try {
                        type = path.substring(path.lastIndexOf(".")+1);
                        name = path.substring(path.lastIndexOf("/")+1,path.length());
                    }catch (Exception e){}
                    String length = Util.getFileLength(path);
                    mAddMattersItem.get(mMattersPosition).getFiles().add(new task_item.FileBean(path,type,name,length));
                    //将视频添加到选择的文件集合中
                    mImagePaths.add(path);
                    mAdapterMatters.updataList(mAddMattersItem);
                }
                break;
        }
    }

    /**
     * Joins two comma-separated id lists, skipping empty pieces and trimming each id; duplicates
     * are kept. For example, ("3,,7", "9") gives "3,7,9", ("1", "1") gives "1,1", and two empty or
     * null inputs give "".
     */
    public static String mergeIds(String paramA, String paramB) {
        StringBuilder result = new StringBuilder();

        // 处理paramA
        if (paramA != null && !paramA.isEmpty()) {
            String[] ids = paramA.split(",");
            for (String id : ids) {
                if (!id.isEmpty()) {
                    if (result.length() > 0) {
                        result.append(",");
                    }
                    result.append(id.trim());
                }
            }
        }

        // 处理paramB
        if (paramB != null && !paramB.isEmpty()) {
            String[] ids = paramB.split(",");
            for (String id : ids) {
                if (!id.isEmpty()) {
                    if (result.length() > 0) {
                        result.append(",");
                    }
                    result.append(id.trim());
                }
            }
        }

        return result.toString();
    }

    class todo_list_data {
        String name,files;
        public todo_list_data(String content, String files) {
            this.files = files;
            this.name = content;
        }
    }
}
