/*
 * Drives the maintenance settlement form for one dispatch: applying for settlement, re-applying,
 * price verification and editing. onCreate builds the views and adapters, then initData sends the
 * load request. Its response, handled in parsingJson, fills mData (labor, add-costs and material
 * rows) and mData2 (deduction and totals rows), and in the two verification modes also fills the
 * confirmation amount, deposit and payable fields. Both adapters receive both lists, so each can
 * read the other's rows. On submit, rows are validated; when any material row exists, both
 * attachment groups are uploaded to OSS, and postSave runs only after both groups report success.
 * Attachments picked through the various request codes return through onActivityResult, which
 * appends to the file list and path list of the matching group.
 */
package com.example.tjhd.maintenance.settle_money;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.example.file.FileLoadingDialog;
import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.oss_upload_file.OSSClientUtil;
import com.example.oss_upload_file.OSSUploadFiles;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.maintenance.settle_money.adapter.data.settleMoneyData;
import com.example.tjhd.maintenance.settle_money.adapter.requestSettleMoneyAdapter;
import com.example.tjhd.project_details.change_negotiation.NewChangeAddQuotaActivity;
import com.example.tjhd.project_details.change_negotiation.adapter.NewChangeBean;
import com.example.tjhd.project_details.change_negotiation.dialog.OperateSingleChoiceDialog;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.progress_upload_dialog;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.activity.LocalVideoActivity;
import com.example.tjhd_hy.project.utils.DragGridView;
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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The mode comes from the source_type extra and decides the title, which panels are visible, how
 * the loaded JSON is read and which page_operate is sent. Rows are told apart by an integer type:
 * 1 labor, 2 add-costs entry, 3 material cost, 4 violation deduction, 5 totals.
 */
public class requestSettleMoneyActivity extends BaseActivity implements BaseInterface {

    /**
     * mRecycler shows mData and mRecycler2 shows mData2.
     */
    private RecyclerView mRecycler,mRecycler2;
    /**
     * Each adapter is refreshed with its own list first and the other list second, so totals rows
     * can read labor and material rows and the reverse.
     */
    private requestSettleMoneyAdapter mAdapter,mAdapter2;
    private Button mButton;
    /**
     * Holds the type 1 labor row and the type 2 add-costs row, followed by one type 3 row per
     * material cost; rows are appended or removed by the cost editor result and by delete clicks.
     */
    private ArrayList<settleMoneyData> mData=new ArrayList<>();
    /**
     * Holds an optional type 4 deduction row (added only when the deduction amount parses to
     * non-zero) and the type 5 totals row that carries the chosen tax rate.
     */
    private ArrayList<settleMoneyData> mData2=new ArrayList<>();
    private ImageView mFinish;
    /**
     * One of 申请结算, 再次申请, 价格核实 or 编辑 as handled by parsingJson and postSave; any other value only
     * becomes the title text, and parsingJson then adds no rows.
     */
    private String source_type;
    /**
     * mFileLinear holds both attachment grids and is shown only while a type 3 row exists;
     * mLinearAdd opens the material cost editor; mLinearBzj opens the deposit rule dialog.
     */
    private LinearLayout mFileLinear,mLinearAdd,mLinearBzj;
    private DragGridView mDragGridView1,mDragGridView2;
    /**
     * Settlement confirmation amount; every text change recomputes the deposit in mLinearTvBzj and
     * the payable amount in mLinearTvPrice.
     */
    private EditText mLinearEdittext;
    private TextView mLinearTvBzj,mLinearTvPrice;
    /**
     * Registered in initResult and shared by the add, edit and labor-details launches; its
     * callback reads a CostsBean from the "data" extra.
     */
    private ActivityResultLauncher<Intent> resultLauncherCosts;
    /**
     * -1 tells the launcher callback to append a new material row; any other value is the mData
     * index whose bean is replaced. Every add path resets it to -1 before launching.
     */
    private int listCostsPosition=-1;
    //这是选择图片和视频的回调码 不要改
    private final static int REQUEST_SELECT_IMAGES_CODE = 1;
    /**
     * Adapter 1 shows the purchase voucher group (mFile_arr1) and adapter 2 the on-site media
     * group (mFile_arr2).
     */
    private Image_Grid_Adapter mImage_Grid_Adapter1,mImage_Grid_Adapter2;
    /**
     * Attachment beans per group, used for display, for the non-empty check on submit and as the
     * source of the upload lists.
     */
    private ArrayList<file_bean> mFile_arr1=new ArrayList<>();
    private ArrayList<file_bean> mFile_arr2=new ArrayList<>();
    /**
     * Path strings per group, kept next to the beans and handed to the image picker as its
     * preselection; picker results replace the whole list.
     */
    private ArrayList<String> mImagePaths1=new ArrayList<>();
    private ArrayList<String> mImagePaths2=new ArrayList<>();
    /**
     * Options for the totals row tax dialog; the last entry is 取消.
     */
    private ArrayList<String> mTaxList=new ArrayList<>();
    /**
     * State loaded in parsingJson and sent by postSave: labor_items_save is the labor item JSON
     * array text, sent unchanged; code, surplus_unpaid_deposit and deposit_tax_rate are used only
     * by the verification modes.
     */
    private String dispatch_id="",labor_items_save="",surplus_unpaid_deposit="",tax_rate="",code="",deposit_tax_rate="",night_shift_time_range="";
    /**
     * Request code for the purchase group file chooser; the on-site group uses 5.
     */
    private static final int READ_REQUEST_CODE = 4;
    /**
     * Created anew by showUploadDialog and set to null after an upload failure, so callers check
     * for null.
     */
    private progress_upload_dialog mUploadDialog=null;
    /**
     * UploadFilesNumber counts per-file progress callbacks against UploadFilesNumberSum, the file
     * count of both groups, for the "(n/total)" text.
     */
    private int UploadFilesNumberSum=0,UploadFilesNumber=0;
    /**
     * JSON of the uploaded beans for each group; uploadFiles clears both, and postSave starts only
     * once both are non-empty.
     */
    private String file1="",file2="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_settle_money);
        // The grid adapters are created before initData sends its request, so parsingJson, which
        // runs when the asynchronous response arrives, can fill them. initResult registers the
        // launcher during onCreate, which the activity result API requires before the activity
        // starts.
        initView();
        initDragGridView1();
        initDragGridView2();
        initData();
        initViewOper();
        initResult();
    }

    private void initResult() {
        // On RESULT_OK the edited cost comes back as a serializable CostsBean under "data";
        // listCostsPosition decides between appending a type 3 row and replacing the bean of an
        // existing row.
        resultLauncherCosts = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                NewChangeBean.CostsBean bean=(NewChangeBean.CostsBean) data.getSerializableExtra("data");
                if (listCostsPosition==-1){
                    mData.add(new settleMoneyData(3,"材料费用",bean));
                }else {
                    mData.get(listCostsPosition).setBean(bean);
                }
                // Both lists are pushed to both adapters so the totals row sees the changed
                // material costs.
                mAdapter.upDataList(mData,mData2);
                mAdapter2.upDataList(mData2,mData);

                // A first material row reveals the attachment section, which the submit check then
                // requires.
                refreshCostsUi();
            }
        });
    }

    private void refreshCostsUi() {
        // Scans mData for any type 3 row. For example, deleting the last material row hides the
        // attachment grids, and submit then skips uploading.
        boolean find_cost=false;
        for (int i=0;i<mData.size();i++){
            if (mData.get(i).getType()==3){
                find_cost=true;
            }
        }
        if (find_cost){
            mFileLinear.setVisibility(View.VISIBLE);
        }else {
            mFileLinear.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        // Maps the mode to the title: 再次申请 shows 申请结算, 编辑 shows 价格核实, and any other mode shows its
        // own text.
        source_type=getIntent().getStringExtra("source_type");
        TextView vTitle=(TextView)findViewById(R.id.activity_request_settle_money_title);
        if (source_type.equals("再次申请")){
            vTitle.setText("申请结算");
        }else if (source_type.equals("编辑")){
            vTitle.setText("价格核实");
        }else {
            vTitle.setText(source_type);
        }
        mFinish=(ImageView)findViewById(R.id.activity_request_settle_money_finish);
        mRecycler=(RecyclerView)findViewById(R.id.activity_request_settle_money_recycler);
        mRecycler2=(RecyclerView)findViewById(R.id.activity_request_settle_money_recycler2);
        mButton=(Button)findViewById(R.id.activity_request_settle_money_submit);
        mFileLinear=(LinearLayout)findViewById(R.id.activity_request_settle_money_file_linear);
        mDragGridView1=(DragGridView)findViewById(R.id.activity_request_settle_money_file_gridview1);
        mDragGridView2=(DragGridView)findViewById(R.id.activity_request_settle_money_file_gridview2);
        mLinearAdd=(LinearLayout)findViewById(R.id.activity_request_settle_money_add);
        LinearLayout mLinear=(LinearLayout)findViewById(R.id.activity_request_settle_money_linear);
        // The confirmation amount, deposit and payable panel appears only in the two verification
        // modes.
        if (source_type.equals("价格核实")||source_type.equals("编辑")){
            mLinear.setVisibility(View.VISIBLE);
        }else {
            mLinear.setVisibility(View.GONE);
        }
        mLinearEdittext=(EditText)findViewById(R.id.activity_request_settle_money_linear_editext);
        mLinearTvBzj=(TextView)findViewById(R.id.activity_request_settle_money_linear_bzj);
        mLinearBzj=(LinearLayout)findViewById(R.id.activity_request_settle_money_linear_bzj_linear);
        mLinearTvPrice=(TextView)findViewById(R.id.activity_request_settle_money_linear_price);

        // Vertical scrolling is turned off in both lists so they lay out their full height inside
        // the page.
        mRecycler.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mAdapter=new requestSettleMoneyAdapter(act,source_type);
        // Starts with null lists; real rows arrive once the load response is parsed.
        mAdapter.upDataList(null,null);
        mRecycler.setAdapter(mAdapter);
        mRecycler2.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mAdapter2=new requestSettleMoneyAdapter(act,source_type);
        mAdapter2.upDataList(null,null);
        mRecycler2.setAdapter(mAdapter2);
    }

    @Override
    public void initData() {
        // dispatch_id identifies the settlement in both the load request and the save request.
        dispatch_id=getIntent().getStringExtra("dispatch_id");
        // Tax options offered by the totals row; a pick is stored on that row through setTax.
        mTaxList.add("3%");
        mTaxList.add("6%");
        mTaxList.add("9%");
        mTaxList.add("13%");
        mTaxList.add("取消");

        postGetApplyInfo();
    }

    /**
     * Accepts a percent string, a whole percentage or a fraction. For example, "5%" becomes 5/100
     * = 0.050000, "5" becomes 0.050000 and "0.05" stays 0.05. A blank or null rate gives zero, and
     * a non-numeric rate throws NumberFormatException from the BigDecimal constructor.
     */
    private static BigDecimal parseRate(String rate) {
        if (isEmpty(rate)) {
            return BigDecimal.ZERO;
        }

        String val = rate.trim();

        // With a trailing percent sign the number is always divided by 100 to six places, so
        // "0.5%" becomes 0.005000.
        if (val.endsWith("%")) {
            BigDecimal number = new BigDecimal(val.replace("%", ""));
            return number.divide(new BigDecimal("100"), 6, RoundingMode.HALF_UP);
        }

        BigDecimal number = new BigDecimal(val);

        /*
         * 大于1按百分数处理：
         * 0.05 表示 5%
         * 5 表示 5%
         */
        if (number.compareTo(BigDecimal.ONE) > 0) {
            // Only values strictly above 1 are scaled, so "1" is returned as 1 and not as 0.01.
            return number.divide(new BigDecimal("100"), 6, RoundingMode.HALF_UP);
        } else {
            return number;
        }
    }

    /**
     * Computes the deposit withheld this time: amount times rate, rounded to cents, capped by what
     * is still unpaid. For example, with amount 10000, rate "3" and surplus 200, this deposit is
     * 300.00 and 200.00 is withheld; with surplus 500, 300.00 is withheld; with surplus 0, the
     * result is 0.00.
     */
    public static String calculateWithholdDeposit(
            String settlementAmount,
            String surplusUnpaidAmount,
            String taxRate
    ) {
        // Blank inputs count as "0", while text such as "12a" throws NumberFormatException; the
        // text watcher catches that and leaves the deposit text unchanged.
        BigDecimal amount = new BigDecimal(isEmpty(settlementAmount) ? "0" : settlementAmount);
        BigDecimal surplus = new BigDecimal(isEmpty(surplusUnpaidAmount) ? "0" : surplusUnpaidAmount);

        BigDecimal thisDeposit = amount
                .multiply(parseRate(taxRate))
                .setScale(2, RoundingMode.HALF_UP);

        BigDecimal withhold;

        // A surplus of exactly zero withholds nothing. A surplus at or above this deposit
        // withholds the full deposit; otherwise the whole remaining surplus is withheld.
        if (surplus.compareTo(BigDecimal.ZERO) == 0) {
            withhold = BigDecimal.ZERO;
        } else if (surplus.compareTo(thisDeposit) >= 0) {
            withhold = thisDeposit;
        } else {
            withhold = surplus;
        }

        // The result is always rendered with two decimals in plain notation, such as "200.00".
        return withhold.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Treats whitespace-only text the same as null or empty.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Loads the settlement info for dispatch_id while a loading dialog is shown; the dialog is
     * dismissed on every response and failure path.
     */
    private void postGetApplyInfo() {
        Util.showdialog(act, "加载中...");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceSettle_GetApplyInfo("V3Tj.MaintenanceSettle.GetApplyInfo",dispatch_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(body);
                Util.dialog_dismiss();
                // 200 hands the body to parsingJson. 10101 clears stored preferences, closes all
                // activities and opens the login screen. Any other code shows the server message.
                if (code.equals("200")) {
                    parsingJson(body);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the loading dialog, so the lists stay empty.
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Builds the rows from the response "data" object and its "rule" object; in the modes other
     * than 申请结算, the rows come mostly from the JSON passed in the "data" intent extra. JSON errors
     * are swallowed and leave the objects null, and the Utils_Json getters are then relied on to
     * cope.
     */
    private void parsingJson(String data){
        JSONObject jsonObject = null;
        JSONObject jsonRule = null;
        try {
            jsonObject = new JSONObject(data).getJSONObject("data");
            jsonRule = jsonObject.getJSONObject("rule");
        } catch (JSONException e) {
        }

        // First application: labor figures, labor items and the deduction come from the server's
        // apply_info, and the totals row starts at 3% with the rule object.
        if (source_type.equals("申请结算")){
            night_shift_time_range=Utils_Json.getStrVal(jsonRule,"night_shift_time_range");

            JSONObject apply_info = null;
            try {
                apply_info = jsonObject.getJSONObject("apply_info");
            } catch (JSONException e) {
            }
            JSONArray labor_cost_list_arry=Utils_Json.getJSONArrayVal(apply_info,"labor_cost_list");
            settleMoneyData.laborCosts laborCosts=new settleMoneyData.laborCosts();
            // Each labor_cost_list entry of type 白班 sets the day unit price and day man-days, and
            // each of type 夜班 sets the night pair; a later entry of the same type overwrites an
            // earlier one, and other types are ignored.
            for (int i=0;i<labor_cost_list_arry.length();i++){
                JSONObject jsonObject2 = null;
                try {
                    jsonObject2 = labor_cost_list_arry.getJSONObject(i);
                } catch (JSONException e) {
                }
                String type=Utils_Json.getStrVal(jsonObject2,"type");
                String labor_price=Utils_Json.getStrVal(jsonObject2,"labor_price");
                String man_days=Utils_Json.getStrVal(jsonObject2,"man_days");
                if (type.equals("白班")){
                    laborCosts.setBbdj(labor_price);
                    laborCosts.setBbgr(man_days);
                }else if (type.equals("夜班")){
                    laborCosts.setYbdj(labor_price);
                    laborCosts.setYbgr(man_days);
                }
            }
            // Labor fee is day unit price times day man-days plus night unit price times night
            // man-days, combined through Util.multiply and Util.add, and is kept as the type 1 row
            // price.
            double labor_fee = Util.add(Util.multiply(laborCosts.getBbdj(),
                            laborCosts.getBbgr()),
                    Util.multiply(laborCosts.getYbdj(),
                            laborCosts.getYbgr()));

            //-------工时明细-------
            JSONObject jsonObject5 = null;
            try {
                // A missing labor_items object is replaced by an empty one, so labor_items_save
                // becomes the array text that Utils_Json gives for the missing "items" key.
                jsonObject5 = apply_info.getJSONObject("labor_items");
            } catch (JSONException e) {
                jsonObject5=new JSONObject();
            }
            labor_items_save=Utils_Json.getJSONArrayVal(jsonObject5,"items").toString();

            // The labor row keeps the labor_items object so the 人工明细 click can pass it to the
            // details screen.
            mData.add(new settleMoneyData(1,"申请信息",labor_fee+"",laborCosts,jsonObject5));
            mData.add(new settleMoneyData(2,"添加费用清单",new JSONObject()));
            mAdapter.upDataList(mData,mData2);


            // A deduction amount that is empty or not a number counts as 0, and no deduction row
            // is added.
            String detuction_amount=Utils_Json.getStrVal(apply_info,"detuction_amount");
            double detuction_num=0;
            try {
                detuction_num=Double.parseDouble(detuction_amount);
            }catch (NumberFormatException e){
                detuction_num=0;
            }
            if (detuction_num!=0){
                mData2.add(new settleMoneyData(4,"违规扣款",apply_info,detuction_amount));
            }
            // The totals row starts at the fixed 3% choice and carries the rule object for the
            // later rate lookups.
            mData2.add(new settleMoneyData(5,"费用合计","3%",jsonRule));
           mAdapter2.upDataList(mData2,mData);
        }else if (source_type.equals("再次申请")||source_type.equals("价格核实")||source_type.equals("编辑")){
            // The modes 再次申请, 价格核实 and 编辑 read the record passed in the "data" extra; its
            // verify_info is used for 编辑 and its apply_info otherwise.
            String data_intent=getIntent().getStringExtra("data");
            if (!data_intent.isEmpty()){
                JSONObject jsonObject_intent = null;
                JSONObject jsonVerifyInfo = null;
                try {
                    jsonObject_intent = new JSONObject(data_intent);
                    if (source_type.equals("编辑")){
                        jsonVerifyInfo = jsonObject_intent.getJSONObject("verify_info");
                    }else {
                        jsonVerifyInfo = jsonObject_intent.getJSONObject("apply_info");
                    }
                } catch (JSONException e) {
                }
                // The record code is sent back by postSave only in the verification modes.
                code=Utils_Json.getStrVal(jsonObject_intent,"code");
                //取rule下的 白班/夜班单价
                String bbdj_1=Utils_Json.getStrVal(jsonRule,"day_shift_price");
                String bbyj_1=Utils_Json.getStrVal(jsonRule,"night_shift_price");

                JSONArray labor_cost_list_arry=Utils_Json.getJSONArrayVal(jsonVerifyInfo,"labor_cost_list");
                settleMoneyData.laborCosts laborCosts=new settleMoneyData.laborCosts();
                for (int i=0;i<labor_cost_list_arry.length();i++){
                    JSONObject jsonObject2 = null;
                    try {
                        jsonObject2 = labor_cost_list_arry.getJSONObject(i);
                    } catch (JSONException e) {
                    }
                    String type=Utils_Json.getStrVal(jsonObject2,"type");
                    String labor_price=Utils_Json.getStrVal(jsonObject2,"labor_price");
                    String man_days=Utils_Json.getStrVal(jsonObject2,"man_days");
                    // Man-days always come from the record; only the unit price depends on the
                    // mode.
                    if (type.equals("白班")){
                        if (source_type.equals("再次申请")){
                            laborCosts.setBbdj(bbdj_1);
                        }else {
                            laborCosts.setBbdj(labor_price);
                        }
                        laborCosts.setBbgr(man_days);
                    }else if (type.equals("夜班")){
                        if (source_type.equals("再次申请")){
                            laborCosts.setYbdj(bbyj_1);
                        }else {
                            laborCosts.setYbdj(labor_price);
                        }
                        laborCosts.setYbgr(man_days);
                    }
                }
                double labor_fee = Util.add(Util.multiply(laborCosts.getBbdj(),
                                laborCosts.getBbgr()),
                        Util.multiply(laborCosts.getYbdj(),
                                laborCosts.getYbgr()));

                JSONArray labor_items_arry=Utils_Json.getJSONArrayVal(jsonVerifyInfo,"labor_items");
                double bb_num=0,yb_num=0;
                // Sums man-days per shift; any entry whose type is not exactly 白班, including one
                // with no type, is counted as night shift.
                for (int i=0;i<labor_items_arry.length();i++){
                    JSONObject jsonObject2 = null;
                    try {
                        jsonObject2 = labor_items_arry.getJSONObject(i);
                    } catch (JSONException e) {
                    }
                    String type=Utils_Json.getStrVal(jsonObject2,"type");
                    String man_days=Utils_Json.getStrVal(jsonObject2,"man_days");
                    if ("白班".equals(type)) {
                        bb_num=Util.add(bb_num,man_days);
                    } else {
                        yb_num=Util.add(yb_num,man_days);
                    }
                }
                // Rebuilds the labor_items shape used by the 申请结算 branch, with day and night
                // totals and the raw items, so the labor row and the details screen read the same
                // keys in every mode.
                JSONObject jsonObject5 = new JSONObject();
                try {
                    jsonObject5.put("day_shift_count_man_days",bb_num);
                    jsonObject5.put("night_shift_count_man_days",yb_num);
                    jsonObject5.put("items",labor_items_arry);
                } catch (JSONException e) {
                }
                //-------工时明细-------
                labor_items_save=labor_items_arry.toString();

                // The verification modes label the labor row 核实信息; re-application keeps 申请信息.
                mData.add(new settleMoneyData(1,source_type.equals("价格核实")||source_type.equals("编辑")?"核实信息":"申请信息",labor_fee+"",laborCosts,jsonObject5));

                JSONArray material_items=Utils_Json.getJSONArrayVal(jsonVerifyInfo,"material_items");
                // Both branches add the add-costs row first, so material rows always follow it in
                // mData.
                if (material_items.length()==0){
                    mData.add(new settleMoneyData(2,"添加费用清单",new JSONObject()));
                }else {
                    mData.add(new settleMoneyData(2,"添加费用清单",new JSONObject()));
                    for (int i=0;i<material_items.length();i++){
                        JSONObject jsonObject2 = null;
                        try {
                            jsonObject2 = material_items.getJSONObject(i);

                            String id=Utils_Json.getStrVal(jsonObject2,"id");
                            String name=Utils_Json.getStrVal(jsonObject2,"name");
                            String unit=Utils_Json.getStrVal(jsonObject2,"unit");
                            String quantity=Utils_Json.getStrVal(jsonObject2,"quantity");
                            String cost_price=Utils_Json.getStrVal(jsonObject2,"cost_price");
                            String cost_sum_price=Utils_Json.getStrVal(jsonObject2,"cost_sum_price");

                            // Each stored material item becomes a CostsBean, the same type that
                            // the cost editor returns, so edit and delete work on loaded rows as
                            // well.
                            NewChangeBean.CostsBean costs=new NewChangeBean.CostsBean(id,name,unit,quantity,cost_price,cost_sum_price);

                            mData.add(new settleMoneyData(3,"材料费用",costs));
                        } catch (JSONException e) {
                        }
                    }

                    // Attachment arrays are read only when the record has material items; the text
                    // "null" is treated like an empty value.
                    String purchase_files=Utils_Json.getStrVal(jsonVerifyInfo,"purchase_files");
                    String site_files=Utils_Json.getStrVal(jsonVerifyInfo,"site_files");

                    try {
                        if (!purchase_files.isEmpty()&&!purchase_files.equals("null")) {
                            JSONArray jsonArry = new JSONArray(purchase_files);
                            for (int i = 0; i < jsonArry.length(); i++) {
                                JSONObject jsonObject1 = jsonArry.getJSONObject(i);
                                String name = Utils_Json.getStrVal(jsonObject1, "name");
                                String size = Utils_Json.getStrVal(jsonObject1, "size");
                                String type = Utils_Json.getStrVal(jsonObject1, "type");
                                String url = Utils_Json.getStrVal(jsonObject1, "url");
                                // Stored relative urls get a fixed remote prefix. The grid click
                                // handlers then take the branch for urls starting with "http" and
                                // open them through the remote file loader.
                                mFile_arr1.add(new file_bean("https://files.example/" + url, name, type, size));
                                mImagePaths1.add("https://files.example/" + url);
                            }
                            mImage_Grid_Adapter1.upDataList(mFile_arr1, mImagePaths1);
                        }
                    }catch (JSONException e){
                    }
                    try {
                        if (!site_files.isEmpty()&&!site_files.equals("null")) {
                            JSONArray jsonArry = new JSONArray(site_files);
                            for (int i = 0; i < jsonArry.length(); i++) {
                                JSONObject jsonObject1 = jsonArry.getJSONObject(i);
                                String name = Utils_Json.getStrVal(jsonObject1, "name");
                                String size = Utils_Json.getStrVal(jsonObject1, "size");
                                String type = Utils_Json.getStrVal(jsonObject1, "type");
                                String url = Utils_Json.getStrVal(jsonObject1, "url");
                                mFile_arr2.add(new file_bean("https://files.example/" + url, name, type, size));
                                mImagePaths2.add("https://files.example/" + url);
                            }
                            mImage_Grid_Adapter2.upDataList(mFile_arr2, mImagePaths2);
                        }
                    }catch (JSONException e){
                    }
                }
                // Shows the attachment section if material rows were loaded, then refreshes the
                // upper list.
                refreshCostsUi();
                mAdapter.upDataList(mData,mData2);

                String detuction_amount=Utils_Json.getStrVal(jsonVerifyInfo,"detuction_amount");
                double detuction_num=0;
                try {
                    detuction_num=Double.parseDouble(detuction_amount);
                }catch (NumberFormatException e){
                    detuction_num=0;
                }
                if (detuction_num!=0){
                    mData2.add(new settleMoneyData(4,"违规扣款",jsonVerifyInfo,detuction_amount));
                }

                // tax_rate is shown with trailing zeros trimmed and a percent sign appended in the
                // totals row.
                tax_rate=Utils_Json.getStrVal(jsonVerifyInfo,"tax_rate");
                // The verification modes fill the confirmation panel; 再次申请 only adds the totals
                // row with the rule.
                if (source_type.equals("价格核实")||source_type.equals("编辑")){
                    night_shift_time_range=Utils_Json.getStrVal(jsonVerifyInfo,"night_shift_time_range");
                    if (source_type.equals("编辑")){
                        // 编辑 keeps the deposit rate stored on the record, while 价格核实 takes the
                        // current rule rate.
                        deposit_tax_rate=Utils_Json.getStrVal(jsonVerifyInfo,"deposit_tax_rate");
                    }else {
                        deposit_tax_rate=Utils_Json.getStrVal(jsonRule,"deposit_tax_rate");
                    }
                    String management_fee_tax_rate=Utils_Json.getStrVal(jsonVerifyInfo,"management_fee_tax_rate");
                    String profit_tax_rate=Utils_Json.getStrVal(jsonVerifyInfo,"profit_tax_rate");
                    String settlement_amount_edit=Utils_Json.getStrVal(jsonVerifyInfo,"settlement_amount");
                    // The totals row gets an object holding the record's management fee and profit
                    // rates; postSave reads these two keys from it.
                    JSONObject json_list = new JSONObject();
                    try {
                        json_list.put("management_fee_tax_rate",management_fee_tax_rate);
                        json_list.put("profit_tax_rate",profit_tax_rate);
                    } catch (JSONException e) {
                    }
                    mData2.add(new settleMoneyData(5,"费用合计",Util.trimZero(tax_rate)+"%",json_list));
                    mAdapter2.upDataList(mData2,mData);

                    /*---------------------*/
                    //结算确认金额
                    if (source_type.equals("编辑")){
                        // 编辑 shows the earlier confirmed amount; 价格核实 starts from the record's
                        // settlement_amount.
                        settlement_amount_edit=Utils_Json.getStrVal(jsonVerifyInfo,"settlement_confirm_amount");
                    }
                    // Because the text watcher is already registered when the response arrives,
                    // this setText also recomputes the deposit and payable fields once.
                    mLinearEdittext.setText(settlement_amount_edit);
                    //本次缴纳保证金
                    surplus_unpaid_deposit=Utils_Json.getStrVal(jsonObject_intent,"surplus_unpaid_deposit");
                    String withhold_deposit = calculateWithholdDeposit(
                            settlement_amount_edit,
                            surplus_unpaid_deposit,
                            deposit_tax_rate
                    );
                    mLinearTvBzj.setText(withhold_deposit);
                    //当前应付金额（结算确认金额-本次缴纳保证金）
                    refreshPrice();
                    /*---------------------*/
                }else {
                    // Re-application takes the night shift time range from the current rule and
                    // not from the record.
                    night_shift_time_range=Utils_Json.getStrVal(jsonRule,"night_shift_time_range");
                    mData2.add(new settleMoneyData(5,"费用合计",Util.trimZero(tax_rate)+"%",jsonRule));
                    mAdapter2.upDataList(mData2,mData);
                }
            }

        }
    }

    /**
     * Returns true only for text that parses as a number of zero or more. For example, "0" and
     * "2.5" pass, while "", "-1" and "abc" fail.
     */
    public static boolean isGreaterOrEqualZero(String value) {
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        try {
            BigDecimal num = new BigDecimal(value.trim());
            return num.compareTo(BigDecimal.ZERO) >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void initViewOper() {
        // Validates man-days on the labor row; if any material row exists, both attachment groups
        // must be non-empty and are uploaded before saving, otherwise the save is sent at once
        // with empty file strings.
        mButton.setOnClickListener(v->{
            boolean upload_file=false;
            for (int i=0;i<mData.size();i++){
                int type =mData.get(i).getType();
                if (type==3){
                    upload_file=true;
                }else if (type==1){
                    // Empty day or night man-days also fail here, because isGreaterOrEqualZero
                    // rejects blank text.
                    if (!isGreaterOrEqualZero(mData.get(i).getLaborCosts().getBbgr())) {
                        ToastUtils.show("请输入大于等于0的工日");
                        return;
                    }
                    if (!isGreaterOrEqualZero(mData.get(i).getLaborCosts().getYbgr())) {
                        ToastUtils.show("请输入大于等于0的工日");
                        return;
                    }
                }
            }
            if (upload_file){
                if (mFile_arr1.isEmpty()){
                    ToastUtils.show("请选择采购凭证");
                    return;
                }
                if (mFile_arr2.isEmpty()){
                    ToastUtils.show("请选择现场使用图频");
                    return;
                }
                // uploadFiles opens the progress dialog itself and calls postSave once both groups
                // have been uploaded.
                uploadFiles();
            }else {
                // The dialog must exist before setContent, and postSave's response handlers
                // dismiss it.
                showUploadDialog();
                mUploadDialog.setContent("内容上传中...", "");
                postSave("","");
            }
        });
        mLinearEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String withhold_deposit;
                try {
                    withhold_deposit = calculateWithholdDeposit(
                            s.toString(),
                            surplus_unpaid_deposit,
                            deposit_tax_rate
                    );
                } catch (NumberFormatException e) {
                    return;
                }
                mLinearTvBzj.setText(withhold_deposit);
                //当前应付金额（结算确认金额-本次缴纳保证金）
                refreshPrice();
            }
        });
        mLinearBzj.setOnClickListener(v -> {
            // The rule text shows the deposit rate with trailing zeros trimmed, and covers the
            // same two cases as calculateWithholdDeposit.
            HintDialogBase.showDialog(act, "计算公式：本次缴纳保证金=结算确认金额*"+Util.trimZero(deposit_tax_rate)+"%\n" +
                    "\n" +
                    "1、剩余未缴纳保证金 ≥ 本次缴纳保证金\n" +
                    "\n" +
                    "则：扣留质量保证金= 本次缴纳保证金 \n" +
                    "\n" +
                    "2、0≤剩余未缴纳保证金＜本次缴纳保证金\n" +
                    "\n" +
                    "则：扣留质量保证金 = 剩余未缴纳保证金\n" +
                    "\n", "知道了", "", "缴纳规则");
            // The listener only compares the pressed label and takes no action.
            HintDialogBase.setOnClickListener(t -> t.equals("知道了"));

        });
        mLinearAdd.setOnClickListener(v->{
            // Reset so the launcher callback appends a new material row rather than replacing one.
            listCostsPosition=-1;
            Intent intent=new Intent(act, NewChangeAddQuotaActivity.class);
            intent.putExtra("source_type","维修结算");
            resultLauncherCosts.launch(intent);
        });
        mAdapter.setOnItemClickListener(new requestSettleMoneyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String status) {
                if (status.equals("添加费用清单")){
                    listCostsPosition=-1;
                    Intent intent=new Intent(act, NewChangeAddQuotaActivity.class);
                    intent.putExtra("source_type","维修结算");
                    resultLauncherCosts.launch(intent);
                }
            }

            @Override
            public void onItemClick(String status,int position) {
                // 编辑 records the row index and passes its bean to the editor; 删除 removes the row
                // and refreshes both lists and the attachment section.
                if (status.equals("编辑")){
                    listCostsPosition=position;
                    Intent intent=new Intent(act, NewChangeAddQuotaActivity.class);
                    intent.putExtra("source_type","维修结算");
                    intent.putExtra("data",mData.get(position).getBean());
                    resultLauncherCosts.launch(intent);
                }else if (status.equals("删除")){
                    mData.remove(position);
                    mAdapter.upDataList(mData,mData2);
                    mAdapter2.upDataList(mData2,mData);
                    refreshCostsUi();
                }else if (status.equals("修改工日")){
                    mAdapter2.upDataList(mData2,mData);
                }else if (status.equals("人工明细")){
                    // Sends the labor row's items object and the night shift range to the labor
                    // details screen through the shared launcher.
                    JSONObject jsonObject5=mData.get(position).getJsonObject();
                    Intent intent=new Intent(act, laborDetailsActivity.class);
                    intent.putExtra("data",jsonObject5.toString());
                    intent.putExtra("night_shift_time_range",night_shift_time_range);
                    resultLauncherCosts.launch(intent);
                }
            }
            @Override
            public void onRefreshConfirmationAmount(String amount) {
            }
        });
        mAdapter2.setOnItemClickListener(new requestSettleMoneyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String status) {
            }

            @Override
            public void onItemClick(String status,int position) {
                // The tax dialog writes the chosen text onto the clicked totals row, and postSave
                // later strips its percent sign.
                if (status.equals("选择税率")){
                    OperateSingleChoiceDialog dialog=new OperateSingleChoiceDialog(act,"维修事项详情",mTaxList);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    dialog.setOnDismissClickListener(s -> {
                        mData2.get(position).setTax(s);
                        mAdapter2.upDataList(mData2,mData);
                    });
                    Util.setDialogWindowBottom(act, dialog, -1.0);
                }
            }

            @Override
            public void onRefreshConfirmationAmount(String amount) {
                // In the verification modes, a new total from the totals row becomes the
                // confirmation amount. The deposit is computed here and again by the text watcher
                // that this setText triggers, and both give the same value.
                if (source_type.equals("价格核实")||source_type.equals("编辑")){
                    mLinearEdittext.setText(amount);
                    String withhold_deposit = calculateWithholdDeposit(
                            amount,
                            surplus_unpaid_deposit,
                            deposit_tax_rate
                    );
                    mLinearTvBzj.setText(withhold_deposit);
                    //当前应付金额（结算确认金额-本次缴纳保证金）
                    refreshPrice();

                }
            }
        });
        mFinish.setOnClickListener(v->{
            // Leaving discards all edits, so a confirmation dialog is shown first.
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            HintDialogBase.setOnClickListener(t -> {
                if (t.equals("确认返回")) {
                    finish();
                }
            });

        });
    }

    private void refreshPrice(){

        // Payable is the confirmation amount minus the deposit, with a blank deposit treated as
        // "0", and is shown with the 元 unit, which postSave strips again.
        String currency=getTvText(mLinearEdittext);
        String bzj=getTvText(mLinearTvBzj);
        String paid=bzj.isEmpty()?"0":bzj;

        String amount=Util.subtractAmount(currency, paid);
        mLinearTvPrice.setText(Util.keepDecimal(amount) + "元");
    }

    private void showUploadDialog(){
        // A new non-cancelable dialog is created on each call, replacing the reference held in
        // mUploadDialog.
        mUploadDialog = new progress_upload_dialog(act);
        mUploadDialog.setCancelable(false);//不能取消弹出框
        mUploadDialog.setCanceledOnTouchOutside(false);//弹出框外点击不消失
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);//设置个透明背景 才不是底下衬了一个框
        mUploadDialog.show();
        Util.setDialogWindow(act, mUploadDialog, 0.7);
    }

    private void dismissUploadDialog(){
        // Guards against the null reference left by an upload failure and against a dialog that is
        // already closed.
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
    }

    private void uploadFiles(){
        // Clears results from a previous attempt so postSave waits for both groups of this upload.
        file1="";file2="";UploadFilesNumber= 0;
        showUploadDialog();

        //如果采购凭证1有 获取地址  如果采购现场2有 获取地址
        UploadFilesNumberSum = mFile_arr1.size() + mFile_arr2.size();
        if (mUploadDialog != null) {
            mUploadDialog.setContent("图频上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
        }
        OSSUploadFiles uploadFiles = new OSSUploadFiles();
        OSSClientUtil ossClient = new OSSClientUtil(act);
        // The group uploads start only after OSSClientUtil delivers a client and endpoint, which
        // GetOSSAccreditConstruction at the end of this method triggers.
        ossClient.setOnOSSClientCallback((client, endpoint) -> {

            //1采购
            ArrayList<task_item.FileBean> purchase_arr = new ArrayList<>();
            for (int i = 0; i < mFile_arr1.size(); i++) {
                purchase_arr.add(new task_item.FileBean(mFile_arr1.get(i).getUrl(), mFile_arr1.get(i).getType(), mFile_arr1.get(i).getName(), mFile_arr1.get(i).getSize()));
            }
            // The point value -1 marks the purchase group; onSuccess uses it to tell which JSON
            // field to fill.
            uploadFiles.uploadFiles(client, purchase_arr, -1, -1, endpoint,"repair/");
            //2现场
            ArrayList<task_item.FileBean> site_arr = new ArrayList<>();
            for (int i = 0; i < mFile_arr2.size(); i++) {
                site_arr.add(new task_item.FileBean(mFile_arr2.get(i).getUrl(), mFile_arr2.get(i).getType(), mFile_arr2.get(i).getName(), mFile_arr2.get(i).getSize()));
            }
            // The point value 1 marks the on-site group; both groups upload under the "repair/"
            // prefix.
            uploadFiles.uploadFiles(client, site_arr, 1, 1, endpoint,"repair/");
        });
        uploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> fileBeans, int point, int stage) {
                Gson gson = new Gson();
                if (point == -1) {
                    file1 = gson.toJson(fileBeans);
                } else if (point == 1) {
                    file2 = gson.toJson(fileBeans);
                }
                if (!file1.isEmpty()&&!file2.isEmpty()) {
                    mUploadDialog.setContent("内容上传中...", "");
                    postSave(file1,file2);
                }
            }

            @Override
            public void onProgressNumber() {
                UploadFilesNumber++;
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("图频上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
                }
            }

            @Override
            public void onFailure() {
                // The dialog is dismissed and the failure text is shown as a toast. The field is
                // cleared, so later progress callbacks skip the update.
                if (mUploadDialog != null) {
                    dismissUploadDialog();
                    mUploadDialog = null;
                    ToastUtils.show("上传失败,请退出重新上传");
                }
            }
        });
        ossClient.GetOSSAccreditConstruction();
    }

    /**
     * Builds the save request from the rows. The total is labor plus material costs plus any
     * deduction amount. Management fee and profit are computed from that total at their rates, tax
     * is then applied to the sum, and each result is rounded for the request.
     */
    private void postSave(String file1,String file2) {

        Map<String, String> map = new HashMap<>();
        Gson gson = new Gson();

        // Application modes send page_operate apply; the verification modes also send the record
        // code and the confirmation, deposit and payable values read from the panel.
        if (source_type.equals("申请结算")||source_type.equals("再次申请")){
            map.put("page_operate","apply");
        }else if (source_type.equals("价格核实")||source_type.equals("编辑")){
            if (source_type.equals("价格核实")){
                map.put("page_operate","price_verify");
            }else {
                map.put("page_operate","edit");
            }
            map.put("code",code);
            map.put("settlement_confirm_amount",getTvText(mLinearEdittext));
            map.put("deposit_amount",getTvText(mLinearTvBzj));
            map.put("deposit_tax_rate",deposit_tax_rate);
            map.put("current_payment_amount",getTvText(mLinearTvPrice).replace("元",""));
        }
        map.put("dispatch_id", dispatch_id);

        // Only the first labor row sets labor_cost; each labor row adds its price to the total and
        // contributes one 白班 and one 夜班 entry, each with unit price, man-days and their product.
        String ld_day_po_ling="";
        double all_price=0,material_fee=0;
        ArrayList<labor_cost_list> labor_arry=new ArrayList<>();
        ArrayList<material_items> material_arry=new ArrayList<>();
        for (int i=0;i<mData.size();i++){
            int type =mData.get(i).getType();
            if (type==1){//人工费
                ld_day_po_ling=Util.keepDecimal(mData.get(i).getPrice());
                settleMoneyData.laborCosts laborCosts=mData.get(i).getLaborCosts();

                double bb_price=Util.multiply(laborCosts.getBbdj(), laborCosts.getBbgr());
                double yb_price=Util.multiply(laborCosts.getYbdj(), laborCosts.getYbgr());

                labor_arry.add(new labor_cost_list("白班",laborCosts.getBbdj(), laborCosts.getBbgr(),bb_price+""));
                labor_arry.add(new labor_cost_list("夜班",laborCosts.getYbdj(), laborCosts.getYbgr(),yb_price+""));

                all_price=Util.add(all_price,ld_day_po_ling);

            }else if (type==3){//材料费用
                // Each material row adds its total price both to material_fee and to the overall
                // total.
                NewChangeBean.CostsBean costs=mData.get(i).getBean();

                String cost_price=costs.getPriceTotal();
                material_fee=Util.add(material_fee,cost_price);

                material_arry.add(new material_items(costs.getName(),costs.getUnit(),costs.getQuantity(),costs.getPrice(),cost_price));

                all_price=Util.add(all_price,cost_price);
            }
        }
        map.put("labor_cost",ld_day_po_ling);
        map.put("labor_cost_list",gson.toJson(labor_arry));
        map.put("labor_items",labor_items_save);
        // Material cost, material items and both attachment JSON strings are sent only when
        // material rows exist, which matches the submit check that requires uploads in that case.
        if (!material_arry.isEmpty()) {
            map.put("material_cost", Util.keepDecimal(material_fee));
            map.put("material_items", gson.toJson(material_arry));
            map.put("purchase_files", file1);
            map.put("site_files", file2);
        }

        String manage_rate="",profit_rate="";
        String tax_str="";
        // From mData2, a deduction row adds its amount to the total, and the totals row supplies
        // the tax choice and the management and profit rate keys.
        for (int i=0;i<mData2.size();i++){
            int type =mData2.get(i).getType();
            if (type==4){//违规扣款
                JSONObject jsonObject=mData2.get(i).getJsonObject();
                //优先取 deduction_items，为空时取 detuction_list
                JSONArray deduction_items_list_arry=Utils_Json.getJSONArrayVal(jsonObject,"deduction_items");
                if (deduction_items_list_arry.length()==0){
                    deduction_items_list_arry=Utils_Json.getJSONArrayVal(jsonObject,"detuction_list");
                }
                map.put("detuction_amount",mData2.get(i).getPrice());
                map.put("detuction_list",deduction_items_list_arry.toString());

                all_price=Util.add(all_price,mData2.get(i).getPrice());
            }else if (type==5){//费用合计
                JSONObject jsonObject=mData2.get(i).getJsonObject();
                tax_str=mData2.get(i).getTax();
                // A tax choice such as "6%" is sent as "6", and "%" is appended again when the tax
                // is computed.
                if (tax_str.contains("%")){
                    tax_str=tax_str.replace("%","");
                }

                manage_rate=Utils_Json.getStrVal(jsonObject,"management_fee_tax_rate");
                profit_rate=Utils_Json.getStrVal(jsonObject,"profit_tax_rate");
            }
        }
        //总费用
        map.put("total_cost",all_price+"");
        //管理费
        String fee=requestSettleMoneyAdapter.calcManageFee(all_price+"",manage_rate+"%");
        map.put("management_fee",Util.keepDecimal(fee));
        map.put("management_fee_tax_rate",manage_rate);
        //利润费
        String fee_2=requestSettleMoneyAdapter.calcManageFee(all_price+"",profit_rate+"%");
        map.put("profit",fee_2);
        map.put("profit_tax_rate",profit_rate);
        //不含税结算金额
        double no_tax_settlement=Util.add(all_price,fee);
        no_tax_settlement=Util.add(no_tax_settlement,fee_2);
        map.put("settlement_notax_amount",Util.keepDecimal(no_tax_settlement));
        //税率
        map.put("tax_rate",tax_str);
        //含税结算金额
        String fee_all=requestSettleMoneyAdapter.calcManageFee(no_tax_settlement+"",tax_str+"%");
        no_tax_settlement=Util.add(no_tax_settlement,fee_all);
        map.put("settlement_amount",Util.keepDecimal(no_tax_settlement));

        map.put("night_shift_time_range",night_shift_time_range);

        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceSettle_Save("V3Tj.MaintenanceSettle.Save",map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                String body1 = responseCode.getBodyString(response);
                String code1 = Utils_Json.getCode_result(body1);
                // The progress dialog is closed on every response before the result code is
                // checked.
                dismissUploadDialog();
                if (code1.equals("200")) {
                    // The application modes finish with RESULT_OK on success. The verification
                    // modes finish too, unless the server answers with refresh_type deposit.
                    if (source_type.equals("申请结算")||source_type.equals("再次申请")){
                        ToastUtils.show("操作成功");
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(body1).getJSONObject("data");
                        } catch (JSONException e) {
                        }
                        String refresh_type=Utils_Json.getStrVal(jsonObject,"refresh_type");
                        // A deposit refresh means the unpaid deposit changed on the server: the
                        // new value is stored, the deposit and payable fields are recomputed, and
                        // the screen stays open so the user can submit again.
                        if (refresh_type.equals("deposit")){
                            String refresh_msg=Utils_Json.getStrVal(jsonObject,"refresh_msg");

                            surplus_unpaid_deposit=Utils_Json.getStrVal(jsonObject,"surplus_unpaid_deposit");
                            String withhold_deposit = calculateWithholdDeposit(
                                    getTvText(mLinearEdittext),
                                    surplus_unpaid_deposit,
                                    deposit_tax_rate
                            );
                            mLinearTvBzj.setText(withhold_deposit);
                            //当前应付金额（结算确认金额-本次缴纳保证金）
                            refreshPrice();
                            Util.showToast(act,refresh_msg);
                        }else {
                            ToastUtils.show("操作成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                } else if (code1.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(body1));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure closes the dialog and keeps the form so the user can retry.
                dismissUploadDialog();
                Util.showToast(act, "网络异常，保存失败");
            }
        });
    }






    //--------------------附件选择-----------------------

    private void initDragGridView1() {
        // A transparent selector removes the default highlight from the grid cells.
        mDragGridView1.setSelector(new ColorDrawable(0));
        mImage_Grid_Adapter1=new Image_Grid_Adapter(act);
        mImage_Grid_Adapter1.upDataList(mFile_arr1,mImagePaths1);
        mDragGridView1.setAdapter(mImage_Grid_Adapter1);
        //这里是设置滑动事件监听 间接对应的setOnItemLongClickListener还是要listview触发
        mDragGridView1.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                if (to != mFile_arr1.size() && from != mFile_arr1.size()) {
                    file_bean item = mFile_arr1.get(from);
                    // Adjacent swaps carry the dragged item to its target. For example, [A,B,C,D]
                    // with from 1 and to 3 becomes [A,C,B,D] and then [A,C,D,B].
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(mFile_arr1, i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(mFile_arr1, i, i - 1);
                        }
                    }
                    mFile_arr1.set(to, item);
                    // Only the bean list is reordered; mImagePaths1 keeps its order.
                    mImage_Grid_Adapter1.notifyDataSetChanged();
                }
            }

        });

        mDragGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell after the last file is the add button, which opens the source menu for
                // this group.
                if (position == mFile_arr1.size()) {
                    initPopupWindows1("采购凭证");
                } else {
                    if (Util.Image(mFile_arr1.get(position).getUrl())){//图片
                        // The viewer gets only the image urls, so the start index is the clicked
                        // image's position among images. For example, in [img, pdf, img], clicking
                        // index 2 gives a two-item list and a start index of 1.
                        int pos=0;
                        ArrayList<String> list=new ArrayList<>();
                        for (int i=0;i<mFile_arr1.size();i++){
                            if (Util.Image(mFile_arr1.get(i).getUrl())){
                                if (mFile_arr1.get(i).getUrl().equals(mFile_arr1.get(position).getUrl())){
                                    pos=list.size();
                                }
                                list.add(mFile_arr1.get(i).getUrl());
                            }
                        }
                        Util.imageBrower(pos,list , act);
                    }else if (Util.MP4(mFile_arr1.get(position).getUrl())){//视频
                        Intent intent=new Intent(act, LocalVideoActivity.class);
                        intent.putExtra("path",mFile_arr1.get(position).getUrl());
                        startActivity(intent);
                    }else if (mFile_arr1.get(position).getUrl().substring(0,4).equals("http")){//oss文件
                        PictureVideoFilesLoadingUtil.FileLoading(act, mFile_arr1.get(position).getUrl(), mFile_arr1.get(position).getName());
                    }else {
                        FileLoadingDialog.OpenFile(act,mFile_arr1.get(position).getUrl());
                    }

                }
            }
        });

    }

    /**
     * Same setup as the purchase grid, but for the on-site group; its add cell passes 现场使用图频,
     * which routes every source to the group 2 request codes.
     */
    private void initDragGridView2() {
        mDragGridView2.setSelector(new ColorDrawable(0));
        mImage_Grid_Adapter2=new Image_Grid_Adapter(act);
        mImage_Grid_Adapter2.upDataList(mFile_arr2,mImagePaths2);
        mDragGridView2.setAdapter(mImage_Grid_Adapter2);
        //这里是设置滑动事件监听 间接对应的setOnItemLongClickListener还是要listview触发
        mDragGridView2.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                if (to != mFile_arr2.size() && from != mFile_arr2.size()) {
                    file_bean item = mFile_arr2.get(from);
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(mFile_arr2, i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(mFile_arr2, i, i - 1);
                        }
                    }
                    mFile_arr2.set(to, item);
                    mImage_Grid_Adapter2.notifyDataSetChanged();
                }
            }

        });

        mDragGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == mFile_arr2.size()) {
                    initPopupWindows1("现场使用图频");
                } else {
                    if (Util.Image(mFile_arr2.get(position).getUrl())){//图片
                        int pos=0;
                        ArrayList<String> list=new ArrayList<>();
                        for (int i=0;i<mFile_arr2.size();i++){
                            if (Util.Image(mFile_arr2.get(i).getUrl())){
                                if (mFile_arr2.get(i).getUrl().equals(mFile_arr2.get(position).getUrl())){
                                    pos=list.size();
                                }
                                list.add(mFile_arr2.get(i).getUrl());
                            }
                        }
                        Util.imageBrower(pos,list , act);
                    }else if (Util.MP4(mFile_arr2.get(position).getUrl())){//视频
                        Intent intent=new Intent(act, LocalVideoActivity.class);
                        intent.putExtra("path",mFile_arr2.get(position).getUrl());
                        startActivity(intent);
                    }else if (mFile_arr2.get(position).getUrl().substring(0,4).equals("http")){//oss文件
                        PictureVideoFilesLoadingUtil.FileLoading(act, mFile_arr2.get(position).getUrl(), mFile_arr2.get(position).getName());
                    }else {
                        FileLoadingDialog.OpenFile(act,mFile_arr2.get(position).getUrl());
                    }
                }
            }
        });
    }

    /**
     * The tag picks the group: 采购凭证 uses request codes 1111, 100, 1 and 4, and any other tag uses
     * 1112, 101, 2 and 5, all handled in onActivityResult.
     */
    private void initPopupWindows1(final String tag) {
        final BottomMenuFragment bottomMenuFragment;
        final MenuItem menuItem_photograph;
        final MenuItem menuItem_video;
        final MenuItem menuItem_image;
        final MenuItem menuItem_file;
        bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        menuItem_photograph = new MenuItem();
        menuItem_photograph.setText("拍照");
        menuItem_photograph.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,menuItem_photograph) {
            public void onClickMenuItem(View v, MenuItem menuItem) {
                if (tag.equals("采购凭证")) {
                    // The watermark camera returns its output path, type and name as extras, read
                    // in the 1111 and 1112 cases.
                    watermark_data.startCameraActivity(act, 1111);
                }else {
                    watermark_data.startCameraActivity(act, 1112);
                }
            }
        });
        menuItem_video = new MenuItem();
        menuItem_video.setText("拍视频");
        menuItem_video.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,menuItem_video) {
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // When the permission check returns true, the recording is not started.
                if (checkPermissionUtil.checkSelfPermissionVideo(act)) {
                    return;
                }
                Intent openCameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                //录制视频文件的大小，以字节为单位
                openCameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100 * 1024 * 1024L);
                //录制的视频质量，0最低，1最高
                openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                if (tag.equals("采购凭证")) {
                    startActivityForResult(openCameraIntent, 100);
                }else {
                    startActivityForResult(openCameraIntent, 101);
                }
            }
        });
        menuItem_image = new MenuItem();
        menuItem_image.setText("选择图频");
        menuItem_image.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,menuItem_image) {
            public void onClickMenuItem(View v, MenuItem menuItem) {
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act)) {
                    return;
                }
                // The picker is seeded with the group's current paths and returns the full
                // selection, so the result handler removes deselected files and adds new ones; a
                // selection is capped at 1000.
                ImagePicker
                        .getInstance()
                        .setTitle("示例公司")
                        .showCamera(false)                  // 是否显示拍照按钮
                        .showImage(true)                    // 是否展示图片
                        .showVideo(true)                    // 是否展示视频
                        .setMaxCount(1000)                  // 最大选择图片数量
                        .setImageLoader(new GlideLoader())  // 设置自定义图片加载器
                        .setImagePaths(tag.equals("采购凭证")?mImagePaths1:mImagePaths2)//选了几张 不能超掉
                        .start(act, tag.equals("采购凭证")?REQUEST_SELECT_IMAGES_CODE:2);
            }
        });
        menuItem_file = new MenuItem();
        menuItem_file.setText("选择文件");
        menuItem_file.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,menuItem_file) {
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // A notice explaining the storage request is shown while permission is asked and
                // dismissed on either outcome.
                TopWindowUtils.show(act, "存储权限使用说明:", "示例装修需要申请存储、用于选择文件。拒绝或取消授权不影响使用其他服务");
                XXPermissions.with(act)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                TopWindowUtils.dismiss();
                                // The system document picker is opened for any openable file type.
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                if (tag.equals("采购凭证")) {
                                    startActivityForResult(intent, READ_REQUEST_CODE);
                                }else {
                                    startActivityForResult(intent, 5);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                Util.showToast(act, "权限获取失败");
                                TopWindowUtils.dismiss();
                            }
                        });
            }
        });
        menuItems.add(menuItem_photograph);
        menuItems.add(menuItem_video);
        menuItems.add(menuItem_image);
        menuItems.add(menuItem_file);
        bottomMenuFragment.setMenuItems(menuItems);
        // The menu holds four entries: photo, video, picker and file.
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");

    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent data) {
        super.onActivityResult(arg0, arg1, data);
        switch (arg0) {
            case REQUEST_SELECT_IMAGES_CODE://选择了几个图片
                if (arg1 == RESULT_OK) {
                    // The returned list is the complete new selection, so paths that were
                    // preselected but are now missing are removed from the beans, one bean per
                    // removed path.
                    ArrayList<String> list = data.getStringArrayListExtra("selectItems");
                    //删除操作
                    for (int i = 0; i < mImagePaths1.size(); i++) {
                        boolean flag = true;
                        for (int j = 0; j < list.size(); j++) {
                            if (mImagePaths1.get(i).equals(list.get(j))) {
                                flag = false;
                            }
                        }
                        if (flag) {
                            for (int j = 0; j < mFile_arr1.size(); j++) {
                                if (mImagePaths1.get(i).equals(mFile_arr1.get(j).getUrl())) {
                                    mFile_arr1.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    //新增操作
                    for (int i = 0; i < list.size(); i++) {
                        // Adds selected paths not yet present as beans; files over 104857600
                        // bytes, the 100 MB shown in the toast, are skipped with a toast.
                        boolean flag = true;
                        for (int j = 0; j < mFile_arr1.size(); j++) {
                            if (list.get(i).equals(mFile_arr1.get(j).getUrl())) {
                                flag = false;
                            }
                        }
                        File file = new File(list.get(i));
                        long fileS = file.length();
                        if (fileS > 104857600){
                            Util.showToast(act, "文件大于100M");
                            flag = false;
                        }
                        if (flag) {
                            String type="",name="";
                            try {
                                // Type is the text after the last dot and name the text after the
                                // last slash; a failure leaves them empty.
                                type = list.get(i).substring(list.get(i).lastIndexOf(".") + 1);
                                name = list.get(i).substring(list.get(i).lastIndexOf("/") + 1, list.get(i).length());
                            } catch (Exception e) {
                            }
                            String size = Util.getFileLength(list.get(i));
                            mFile_arr1.add(new file_bean(list.get(i), name, type, size));
                        }
                    }
                    // The path list is replaced by the picker's list, so it also keeps oversized
                    // paths that were skipped as beans.
                    mImagePaths1=list;
                    mImage_Grid_Adapter1.upDataList(mFile_arr1,list);
                }
                break;
            // A video recorded for the purchase group; its content uri is turned into a file path
            // before the bean is added.
            case 100://拍视频 返回
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String path = UtilsFile.getPath(act, uri);
                    String type = "",name="";
                    try {
                        type = path.substring(path.lastIndexOf(".") + 1);
                        name = path.substring(path.lastIndexOf("/") + 1, path.length());
                    } catch (Exception e) {
                    }
                    String size = Util.getFileLength(path);
                    mFile_arr1.add(new file_bean(path,name,type,size));
                    mImagePaths1.add(path);
                    mImage_Grid_Adapter1.upDataList(mFile_arr1,mImagePaths1);
                }
                break;
            case 101://拍视频 返回
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String path = UtilsFile.getPath(act, uri);
                    String type = "",name="";
                    try {
                        type = path.substring(path.lastIndexOf(".") + 1);
                        name = path.substring(path.lastIndexOf("/") + 1, path.length());
                    } catch (Exception e) {
                    }
                    String size = Util.getFileLength(path);
                    mFile_arr2.add(new file_bean(path,name,type,size));
                    mImagePaths2.add(path);
                    mImage_Grid_Adapter2.upDataList(mFile_arr2,mImagePaths2);
                }
                break;
            // The photo is added only while the group has fewer than 1000 files and the camera
            // returned RESULT_OK.
            case 1111://拍照 返回
                if (mFile_arr1.size()<1000){
                    if (arg1 == RESULT_OK) {
                        //这里肯定是小于1000张
                        String path = data.getStringExtra("fileOutPath");
                        String type = data.getStringExtra("fileOutType");
                        String name = data.getStringExtra("fileOutName");
                        String size = Util.getFileLength(path);
                        mFile_arr1.add(new file_bean(path,name,type,size));
                        mImagePaths1.add(path);
                        mImage_Grid_Adapter1.upDataList(mFile_arr1,mImagePaths1);
                    }
                }
                break;
            case 1112://拍照 返回
                if (mFile_arr2.size()<1000){
                    if (arg1 == RESULT_OK) {
                        //这里肯定是小于1000张
                        String path = data.getStringExtra("fileOutPath");
                        String type = data.getStringExtra("fileOutType");
                        String name = data.getStringExtra("fileOutName");
                        String size = Util.getFileLength(path);
                        mFile_arr2.add(new file_bean(path,name,type,size));
                        mImagePaths2.add(path);
                        mImage_Grid_Adapter2.upDataList(mFile_arr2,mImagePaths2);
                    }
                }
                break;
            // A document picked for the purchase group is resolved to a File by
            // FileUtils.getFileFromUritwo; if that fails, nothing is added.
            case READ_REQUEST_CODE:
                if (arg1 == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    File pickedFile = null;
                    try {
                        pickedFile = FileUtils.getFileFromUritwo(act, uri);
                    } catch (IOException e) {
                    }
                    if (pickedFile != null) {
                        String path = pickedFile.getAbsolutePath();
                        String name = pickedFile.getName();
                        String type = "";
                        try {
                            type = path.substring(path.lastIndexOf(".") + 1);
                        } catch (Exception ignored) {
                        }
                        String fileS = Util.getFileLength(path);
                        mImagePaths1.add(path);
                        mFile_arr1.add(new file_bean(path, name, type, fileS));
                        mImage_Grid_Adapter1.upDataList(mFile_arr1,mImagePaths1);
                    }
                }
                break;
            // Same as READ_REQUEST_CODE, but for the on-site group.
            case 5:
                if (arg1 == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    File pickedFile = null;
                    try {
                        pickedFile = FileUtils.getFileFromUritwo(act, uri);
                    } catch (IOException e) {
                    }
                    if (pickedFile != null) {
                        String path = pickedFile.getAbsolutePath();
                        String name = pickedFile.getName();
                        String type = "";
                        try {
                            type = path.substring(path.lastIndexOf(".") + 1);
                        } catch (Exception ignored) {
                        }
                        String fileS = Util.getFileLength(path);
                        mImagePaths2.add(path);
                        mFile_arr2.add(new file_bean(path, name, type, fileS));
                        mImage_Grid_Adapter2.upDataList(mFile_arr2,mImagePaths2);
                    }
                }
                break;
            // Same reconciliation as REQUEST_SELECT_IMAGES_CODE, applied to the on-site group.
            case 2://选择了几个图片
                if (arg1 == RESULT_OK) {
                    ArrayList<String> list = data.getStringArrayListExtra("selectItems");
                    //删除操作
                    for (int i = 0; i < mImagePaths2.size(); i++) {
                        boolean flag = true;
                        for (int j = 0; j < list.size(); j++) {
                            if (mImagePaths2.get(i).equals(list.get(j))) {
                                flag = false;
                            }
                        }
                        if (flag) {
                            for (int j = 0; j < mFile_arr2.size(); j++) {
                                if (mImagePaths2.get(i).equals(mFile_arr2.get(j).getUrl())) {
                                    mFile_arr2.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    //新增操作
                    for (int i = 0; i < list.size(); i++) {
                        boolean flag = true;
                        for (int j = 0; j < mFile_arr2.size(); j++) {
                            if (list.get(i).equals(mFile_arr2.get(j).getUrl())) {
                                flag = false;
                            }
                        }
                        File file = new File(list.get(i));
                        long fileS = file.length();
                        if (fileS > 104857600){
                            Util.showToast(act, "文件大于100M");
                            flag = false;
                        }
                        if (flag) {
                            String type="",name="";
                            try {
                                type = list.get(i).substring(list.get(i).lastIndexOf(".") + 1);
                                name = list.get(i).substring(list.get(i).lastIndexOf("/") + 1, list.get(i).length());
                            } catch (Exception e) {
                            }
                            String size = Util.getFileLength(list.get(i));
                            mFile_arr2.add(new file_bean(list.get(i), name, type, size));
                        }
                    }
                    mImagePaths2=list;
                    mImage_Grid_Adapter2.upDataList(mFile_arr2,list);
                }
                break;
        }
    }

    /**
     * Gson serializes the fields under their own names, so these become the keys of each
     * material_items entry in the save request.
     */
    class material_items{
        String name;
        String unit;
        String quantity;
        String cost_price;
        String cost_sum_price;

        public material_items(String name, String unit, String quantity, String cost_price, String cost_sum_price) {
            this.name = name;
            this.unit = unit;
            this.quantity = quantity;
            this.cost_price = cost_price;
            this.cost_sum_price = cost_sum_price;
        }
    }

    /**
     * Serialized by Gson into labor_cost_list entries; postSave builds one 白班 and one 夜班 instance
     * for each labor row.
     */
    class labor_cost_list{
        String type;
        String labor_price;
        String man_days;
        String labor_sum_price;

        public labor_cost_list(String type, String labor_price, String man_days, String labor_sum_price) {
            this.type = type;
            this.labor_price = labor_price;
            this.man_days = man_days;
            this.labor_sum_price = labor_sum_price;
        }
    }
}
