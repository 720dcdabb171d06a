/*
 * Fills an editable form from the enterprise JSON passed in the intent, lets the user change text,
 * six single images and nine image grids, validates, uploads the images and posts the edited
 * model. onCreate binds views and builds the grid adapters before parsing, because loading writes
 * into those adapters. The work type in the JSON picks which sections show and, through the
 * visibility flags, which sections are loaded, checked, uploaded and sent. Image picks are routed
 * by mSelectImageType, which is set before the picker or camera opens and read in
 * onActivityResult. Upload callbacks fill result slots, and once no slot is pending,
 * postSetCollection sends the request.
 */
package com.example.tjhd.enterprise;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.copy_ios_popup_wd.BottomMenuFragment;
import com.example.copy_ios_popup_wd.MenuItem;
import com.example.copy_ios_popup_wd.MenuItemOnClickListener;
import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.image.ImagePagerActivity;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.enterprise.data.EnterpriseDataModel;
import com.example.tjhd.enterprise.dialog.SelectCityDialog;
import com.example.tjhd.enterprise.dialog.SelectProductsDialog;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.change_negotiation.dialog.SingleChoiceDialog;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.progress_upload_dialog;
import com.example.tjhd.project_details.settlementManagement.ContactLetterActivity;
import com.example.tjhd.project_details.upload_file.Upload_file_Management;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.utils.DragGridView;
import com.example.tjhd_hy.project.utils.MyImageView;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.example.utils.checkPermissionUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements BaseInterface through initView, initData and initViewOper, which onCreate calls in
 * that order. The activity reference act used throughout is inherited from BaseActivity.
 */
public class ApplyAdjustmentEnterpriseActivity extends BaseActivity implements BaseInterface {

    private ImageView mFinish;
    private TextView mTypeTv;
    private LinearLayout mMeasureLinear;
    private TextView mMeasureTv;
    private TextView mMeasureHint;
    private LinearLayout mMajorCitiesLinear, mMinorCitiesLinear;
    private TextView mMajorCitiesTv, mMinorCitiesTv;
    private EditText mNameEdit, mAddressEdit, mPersonEdit;
    private MyImageView mLicenseImage, mLicenseImageDelete;
    private MyImageView mPowerImage, mPowerImageDelete;
    private LinearLayout mPowerImageLinear;
    private TextView mDownloadTv;
    private LinearLayout mLaborLinear;
    private ImageView mLaborYes, mLaborNo;
    /**
     * The four 承接体量 options shown by showSingleChoiceDialog. Each bean is built with the same
     * string as id and content, so the id kept in measureSingleChoiceId is also the text shown in
     * mMeasureTv.
     */
    private ArrayList<SingleChoiceDialog.SingleChoiceBean> measureSingleChoice = new ArrayList<>();
    /**
     * Id of the chosen 承接体量 option. It is filled from serviceInfo.engage_capacity at load and from
     * the dialog result afterwards, and passed back to the dialog so it can mark the current
     * choice.
     */
    private String measureSingleChoiceId = "";
    private MyImageView mLaborImage;
    private MyImageView mLaborImageDelete;
    private LinearLayout mLaborImageLinear;
    private LinearLayout mConstructionLinear;
    private ImageView mConstructionYes, mConstructionNo;
    private MyImageView mConstructionImage;
    private MyImageView mConstructionImageDelete;
    private LinearLayout mConstructionImageLinear;
    private TextView mExampleButtonTv;
    private DragGridView mDragGridView1, mDragGridView2, mDragGridView3;
    private EditText mAmountEdit1, mAmountEdit2, mAmountEdit3;
    private Button mSubmitButton;
    /**
     * Routing key for the next image result. Single slots use their own labels (for example
     * 选择营业执照, or 开户银行许可证 for the bank licence), while grids use the grid label passed to
     * initDragGridView. onActivityResult compares it against those exact strings, so a new slot
     * needs the same label in both places.
     */
    private String mSelectImageType = "";
    /**
     * Contact name from personalInfo.contact. When the 法人代表 field differs from it, the
     * authorization-letter section is shown and becomes required on submit. When the two are
     * equal, the section is hidden and not required.
     */
    private String mContactPerson = "";
    private MyImageView mDentityCardImage;
    private MyImageView mDentityCardImageDelete;
    private LinearLayout mCaseLinear;
    private EditText mLicenseCodeEdit;
    private LinearLayout mOtherLinear;
    private DragGridView mDragGridView4, mDragGridView5;
    private LinearLayout mMainProductsLinear;
    private TextView mMainProductsTv;

    /**
     * Tri-state answers for the labor and construction questions: "" means not yet answered, "0"
     * means no and "1" means yes. Both values are sent as they are in the enterprise info. Submit
     * requires a non-empty value only when the matching section is visible.
     */
    private String mLaborType = "";
    private String mConstructionType = "";

    /**
     * A null bean means no image in that slot. A non-null bean holds either a local path (from the
     * picker or camera) or a full server URL built at load. Tap handlers use null to choose
     * between opening the picker and opening the viewer.
     */
    private file_bean mLicenseFile = null;
    private file_bean mPowerFile = null;
    private file_bean mLaborFile = null;
    private file_bean mConstructionFile = null;
    private file_bean mDentityCardFile = null;
    private file_bean mBankingLicenseFile = null;

    /**
     * Each grid N has a pair of parallel lists: mFile_arrN holds the beans that are uploaded and
     * mImagePathsN holds the paths handed to the adapter. Every add appends to both lists so their
     * sizes match, and the grid's item-click code treats index == mFile_arrN.size() as the add
     * cell.
     */
    private ArrayList<file_bean> mFile_arr1 = new ArrayList<>();
    private ArrayList<String> mImagePaths1 = new ArrayList<>();
    private Image_Grid_Adapter mImage_Grid_Adapter1;
    private ArrayList<file_bean> mFile_arr2 = new ArrayList<>();
    private ArrayList<String> mImagePaths2 = new ArrayList<>();
    private Image_Grid_Adapter mImage_Grid_Adapter2;
    private ArrayList<file_bean> mFile_arr3 = new ArrayList<>();
    private ArrayList<String> mImagePaths3 = new ArrayList<>();
    private Image_Grid_Adapter mImage_Grid_Adapter3;
    private ArrayList<file_bean> mFile_arr4 = new ArrayList<>();
    private ArrayList<String> mImagePaths4 = new ArrayList<>();
    private Image_Grid_Adapter mImage_Grid_Adapter4;
    private ArrayList<file_bean> mFile_arr5 = new ArrayList<>();
    private ArrayList<String> mImagePaths5 = new ArrayList<>();
    private Image_Grid_Adapter mImage_Grid_Adapter5;

    private ArrayList<file_bean> mFile_arr6 = new ArrayList<>();
    private ArrayList<String> mImagePaths6 = new ArrayList<>();
    private Image_Grid_Adapter mImage_Grid_Adapter6;

    private ArrayList<file_bean> mFile_arr7 = new ArrayList<>();
    private ArrayList<String> mImagePaths7 = new ArrayList<>();
    private Image_Grid_Adapter mImage_Grid_Adapter7;

    private ArrayList<file_bean> mFile_arr8 = new ArrayList<>();
    private ArrayList<String> mImagePaths8 = new ArrayList<>();
    private Image_Grid_Adapter mImage_Grid_Adapter8;

    private ArrayList<file_bean> mFile_arr9 = new ArrayList<>();
    private ArrayList<String> mImagePaths9 = new ArrayList<>();
    private Image_Grid_Adapter mImage_Grid_Adapter9;

    /**
     * Full URLs of the example contract images from data.behalf_template, filled only when the
     * case section is visible. mExampleButtonTv opens these in the image viewer starting at the
     * first one.
     */
    private ArrayList<String> behalf_template_files = new ArrayList<>();//案例合同示例

    /**
     * Built once from the incoming personalInfo and sent back as is in every request shape.
     * Nothing on this screen edits it.
     */
    private EnterpriseDataModel.PersonalInfo personalInfoModel = null;
    private String authorization_letter_template = "";//授权书模板
    /**
     * Enterprise id from the "eid" intent extra, passed as a separate argument in the apply
     * request.
     */
    private String enterprise_eid = "";
    private String work_type = "";//入驻类型
    /**
     * Raw JSON array text of the selected product labels, each entry carrying at least "name" and
     * "type". It is replaced by the products dialog result, sent as is for 材料商家, and parsed by
     * isCheckLabels. An empty string means nothing is selected, which submit rejects for 材料商家.
     */
    private String product_labels = "";//主营商品


    private DragGridView mDragGridView6;
    private DragGridView mDragGridView7;
    private DragGridView mDragGridView8;
    private DragGridView mDragGridView9;

    private LinearLayout mMainProductsCityLinear, mFactoryDetailsLinear;
    private TextView mMainProductsCityTv;//服务城市
    private LinearLayout mBankingLicenseLinear;
    private MyImageView mBankingLicenseImage;
    private MyImageView mBankingLicenseImageDeleta;

    /**
     * Section flags written only by setViewVisibility. Besides visibility, they gate what
     * postGetEnterpriseDetail loads, what submit validates and which groups UploadFiles starts, so
     * these three stay consistent by reading the same flags.
     */
    private boolean measureVisible = false;
    private boolean measureHintVisible = false;
    private boolean caseVisible = false;
    private boolean laborVisible = false;
    private boolean constructionVisible = false;

    /**
     * The order matters: initView creates the grid adapters that initData fills, and initViewOper
     * attaches the text watcher only after initData has written the legal representative name, so
     * loading does not trigger it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_adjustment_enterprise);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = (ImageView) findViewById(R.id.activity_apply_adjustment_enterprise_finish);
        mTypeTv = (TextView) findViewById(R.id.activity_apply_adjustment_enterprise_type);
        mMeasureLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_measure_linear);
        mMeasureTv = (TextView) findViewById(R.id.activity_apply_adjustment_enterprise_measure_tv);
        mMeasureHint = (TextView) findViewById(R.id.activity_apply_adjustment_enterprise_measure_hint);
        mMajorCitiesLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_major_cities_linear);
        mMajorCitiesTv = (TextView) findViewById(R.id.activity_apply_adjustment_enterprise_major_cities_tv);
        mMinorCitiesLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_minor_cities_linear);
        mMinorCitiesTv = (TextView) findViewById(R.id.activity_apply_adjustment_enterprise_minor_cities_tv);
        mNameEdit = (EditText) findViewById(R.id.activity_apply_adjustment_enterprise_name);
        mAddressEdit = (EditText) findViewById(R.id.activity_apply_adjustment_enterprise_address);
        mPersonEdit = (EditText) findViewById(R.id.activity_apply_adjustment_enterprise_person);
        mLicenseImage = (MyImageView) findViewById(R.id.activity_apply_adjustment_enterprise_license_image);
        mLicenseImageDelete = (MyImageView) findViewById(R.id.activity_apply_adjustment_enterprise_license_image_delete);
        mPowerImage = (MyImageView) findViewById(R.id.activity_apply_adjustment_enterprise_power_image);
        mPowerImageLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_power_image_linear);
        mPowerImageDelete = (MyImageView) findViewById(R.id.activity_apply_adjustment_enterprise_power_image_delete);
        mDownloadTv = (TextView) findViewById(R.id.activity_apply_adjustment_enterprise_download);
        mLaborLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_labor_linear);
        mLaborYes = (ImageView) findViewById(R.id.activity_apply_adjustment_enterprise_labor_yes);
        mLaborNo = (ImageView) findViewById(R.id.activity_apply_adjustment_enterprise_labor_no);
        mLaborImage = (MyImageView) findViewById(R.id.activity_apply_adjustment_enterprise_labor_image);
        mLaborImageLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_labor_image_linear);
        mLaborImageDelete = (MyImageView) findViewById(R.id.activity_apply_adjustment_enterprise_labor_delete);
        mConstructionLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_construction_linear);
        mConstructionYes = (ImageView) findViewById(R.id.activity_apply_adjustment_enterprise_construction_yes);
        mConstructionNo = (ImageView) findViewById(R.id.activity_apply_adjustment_enterprise_construction_no);
        mConstructionImage = (MyImageView) findViewById(R.id.activity_apply_adjustment_enterprise_construction_image);
        mConstructionImageLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_construction_image_linear);
        mConstructionImageDelete = (MyImageView) findViewById(R.id.activity_apply_adjustment_enterprise_construction_delete);
        mExampleButtonTv = (TextView) findViewById(R.id.activity_apply_adjustment_enterprise_example_button);
        mDragGridView1 = (DragGridView) findViewById(R.id.activity_apply_adjustment_enterprise_example_gridview1);
        mDragGridView2 = (DragGridView) findViewById(R.id.activity_apply_adjustment_enterprise_example_gridview2);
        mDragGridView3 = (DragGridView) findViewById(R.id.activity_apply_adjustment_enterprise_example_gridview3);
        mAmountEdit1 = (EditText) findViewById(R.id.activity_apply_adjustment_enterprise_example_amount1);
        mAmountEdit2 = (EditText) findViewById(R.id.activity_apply_adjustment_enterprise_example_amount2);
        mAmountEdit3 = (EditText) findViewById(R.id.activity_apply_adjustment_enterprise_example_amount3);
        mSubmitButton = (Button) findViewById(R.id.activity_apply_adjustment_enterprise_submit);
        mCaseLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_case_linear);
        mDentityCardImage = (MyImageView) findViewById(R.id.activity_apply_adjustment_enterprise_identity_card);
        mDentityCardImageDelete = (MyImageView) findViewById(R.id.activity_apply_adjustment_enterprise_identity_card_delete);
        mLicenseCodeEdit = (EditText) findViewById(R.id.activity_apply_adjustment_enterprise_license_code);
        mOtherLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_other);
        mDragGridView4 = (DragGridView) findViewById(R.id.activity_apply_adjustment_enterprise_other_profession_certificate);
        mDragGridView5 = (DragGridView) findViewById(R.id.activity_apply_adjustment_enterprise_other_worker_accident_insurance);
        mMainProductsLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_main_products_linear);
        mMainProductsTv = (TextView) findViewById(R.id.activity_apply_adjustment_enterprise_main_products_tv);

        mMainProductsCityLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_main_products_city_linear);
        mMainProductsCityTv = (TextView) findViewById(R.id.activity_apply_adjustment_enterprise_main_products_city_tv);
        mBankingLicenseLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_banking_license_linear);
        mBankingLicenseImage = (MyImageView) findViewById(R.id.activity_apply_adjustment_enterprise_banking_license);
        mBankingLicenseImageDeleta = (MyImageView) findViewById(R.id.activity_apply_adjustment_enterprise_banking_license_delete);
        mFactoryDetailsLinear = (LinearLayout) findViewById(R.id.activity_apply_adjustment_enterprise_factory_details);
        mDragGridView6 = (DragGridView) findViewById(R.id.activity_apply_adjustment_enterprise_factory_details_gridview6);
        mDragGridView7 = (DragGridView) findViewById(R.id.activity_apply_adjustment_enterprise_factory_details_gridview7);
        mDragGridView8 = (DragGridView) findViewById(R.id.activity_apply_adjustment_enterprise_factory_details_gridview8);
        mDragGridView9 = (DragGridView) findViewById(R.id.activity_apply_adjustment_enterprise_factory_details_gridview9);

        // The amount fields get their decimal limit before any text is set, so amounts loaded from
        // the JSON are also trimmed to two decimals and reformatted when they lose focus.
        twoDecimalPlaces(mAmountEdit1);
        twoDecimalPlaces(mAmountEdit2);
        twoDecimalPlaces(mAmountEdit3);
        // The label string passed here both chooses which adapter field is created and becomes
        // that grid's mSelectImageType value, so it must match the labels used in
        // onActivityResult, UploadFiles and UploadFileManagement.
        initDragGridView(mDragGridView1, mFile_arr1, mImagePaths1, "案例合同1");
        initDragGridView(mDragGridView2, mFile_arr2, mImagePaths2, "案例合同2");
        initDragGridView(mDragGridView3, mFile_arr3, mImagePaths3, "案例合同3");
        initDragGridView(mDragGridView4, mFile_arr4, mImagePaths4, "职业资格相关证书");
        initDragGridView(mDragGridView5, mFile_arr5, mImagePaths5, "工人意外险保单");

        initDragGridView(mDragGridView6, mFile_arr6, mImagePaths6, "工厂照片");
        initDragGridView(mDragGridView7, mFile_arr7, mImagePaths7, "安全生产许可证");
        initDragGridView(mDragGridView8, mFile_arr8, mImagePaths8, "商标注册证");
        initDragGridView(mDragGridView9, mFile_arr9, mImagePaths9, "产品品牌授权书");
    }

    @Override
    public void initData() {
        // Option order in the dialog runs from smallest to largest, D to A. Because the id and the
        // content are the same text, a value loaded from the server is only shown as selected when
        // it matches one of these strings exactly.
        measureSingleChoice.add(new SingleChoiceDialog.SingleChoiceBean("D:30万以下", "D:30万以下"));
        measureSingleChoice.add(new SingleChoiceDialog.SingleChoiceBean("C:30-60万", "C:30-60万"));
        measureSingleChoice.add(new SingleChoiceDialog.SingleChoiceBean("B:60-100万", "B:60-100万"));
        measureSingleChoice.add(new SingleChoiceDialog.SingleChoiceBean("A:100万以上", "A:100万以上"));
        enterprise_eid = getIntent().getStringExtra("eid");
        // The whole enterprise detail response arrives as the "enter_json" extra; nothing is
        // fetched here. The eid must be read first because it is only used later, on submit.
        postGetEnterpriseDetail(getIntent().getStringExtra("enter_json"));
    }

    /**
     * Parses the detail JSON and fills every section. It sets the work-type flags through
     * setViewVisibility before reading case, measure, labor and construction data, because those
     * later blocks check the flags. Grid data goes into the matching mFile_arr/mImagePaths pair
     * and is pushed to the adapter with upDataList. Single images become beans with full URLs and
     * load through Glide. Values equal to "" or to the text "null" count as absent.
     */
    public void postGetEnterpriseDetail(String json) {
        JSONObject data = null;
        JSONObject serviceInfo = null;
        JSONObject enterpriseInfo = null;
        JSONObject personalInfo = null;
        // a missing section leaves it and all later sections null
        try {
            data = new JSONObject(json).getJSONObject("data");
            serviceInfo = data.getJSONObject("serviceInfo");
            enterpriseInfo = data.getJSONObject("enterpriseInfo");
            personalInfo = data.getJSONObject("personalInfo");
        } catch (JSONException e) {
        }
        // Kept for the download link, which prefixes it with the file host and passes the raw
        // value as the file name.
        authorization_letter_template = Utils_Json.getStrVal(data, "authorization_letter_template");//授权书模板

        mContactPerson = Utils_Json.getStrVal(personalInfo, "contact");
        String contact_number = Utils_Json.getStrVal(personalInfo, "contact_number");
        String card = Utils_Json.getStrVal(personalInfo, "card");
        String card_img_font = Utils_Json.getStrVal(personalInfo, "card_img_font");
        String card_img_back = Utils_Json.getStrVal(personalInfo, "card_img_back");
        // The contact field is also kept in mContactPerson so it can be compared with the legal
        // representative field.
        personalInfoModel = new EnterpriseDataModel.PersonalInfo(mContactPerson, contact_number, card, card_img_font, card_img_back);

        // The work type drives three layouts: 材料商家, 应急维保, and every other value (including an
        // empty one) using the full contractor layout with measure, case, labor and construction
        // sections.
        work_type = Utils_Json.getStrVal(serviceInfo, "work_type");
        // The 材料商家 layout hides city, measure, case, labor and construction sections and shows
        // products, service city, bank licence and factory details. The factory section may be
        // hidden again below when the product text is exactly 保险.
        if (work_type.equals("材料商家")) {
            setViewVisibility(false, false, false, false, false);
            mMinorCitiesLinear.setVisibility(View.GONE);
            mOtherLinear.setVisibility(View.GONE);
            mMajorCitiesLinear.setVisibility(View.GONE);
            mMainProductsLinear.setVisibility(View.VISIBLE);
            mMainProductsCityLinear.setVisibility(View.VISIBLE);
            mBankingLicenseLinear.setVisibility(View.VISIBLE);
            mFactoryDetailsLinear.setVisibility(View.VISIBLE);
        } else if (work_type.equals("应急维保")) {
            setViewVisibility(false, false, false, false, false);
            mMinorCitiesLinear.setVisibility(View.GONE);
            mOtherLinear.setVisibility(View.VISIBLE);
            mMajorCitiesLinear.setVisibility(View.VISIBLE);
            mMainProductsLinear.setVisibility(View.GONE);
            mMainProductsCityLinear.setVisibility(View.GONE);
            mBankingLicenseLinear.setVisibility(View.GONE);
            mFactoryDetailsLinear.setVisibility(View.GONE);
        } else {
            setViewVisibility(true, true, true, true, true);
            mMinorCitiesLinear.setVisibility(View.VISIBLE);
            mMajorCitiesLinear.setVisibility(View.VISIBLE);
            mOtherLinear.setVisibility(View.GONE);
            mMainProductsLinear.setVisibility(View.GONE);
            mMainProductsCityLinear.setVisibility(View.GONE);
            mBankingLicenseLinear.setVisibility(View.GONE);
            mFactoryDetailsLinear.setVisibility(View.GONE);
        }

        // The primary city serves as the major city for contractor types and as the service city
        // for 材料商家, where it is shown in mMainProductsCityTv.
        String primary = Utils_Json.getStrVal(serviceInfo, "primary");//主要城市
        JSONArray second = Utils_Json.getJSONArrayVal(serviceInfo, "second");//次要城市
        String second_city = "";
        // Joins the secondary cities with the full-width comma "，" that postSetCollection and
        // showSelectCityDialog later split on. For example, ["A","B","C"] becomes "A，B，C". An
        // entry that cannot be read as a string is skipped.
        for (int i = 0; i < second.length(); i++) {
            try {
                String city = second.getString(i);
                if (second_city.isEmpty()) {
                    second_city = city;
                } else {
                    second_city = second_city + "，" + city;
                }
            } catch (JSONException e) {
            }
        }
        String enterprise_name = Utils_Json.getStrVal(enterpriseInfo, "enterprise_name");
        String address = Utils_Json.getStrVal(enterpriseInfo, "address");
        String leader = Utils_Json.getStrVal(enterpriseInfo, "leader");
        String license_img = Utils_Json.getStrVal(enterpriseInfo, "license_img");
        String leader_card_img = Utils_Json.getStrVal(enterpriseInfo, "leader_card_img");
        String authorization_letter = Utils_Json.getStrVal(enterpriseInfo, "authorization_letter");
        String is_labour = Utils_Json.getStrVal(enterpriseInfo, "is_labour");
        String labour = Utils_Json.getStrVal(enterpriseInfo, "labour");
        String is_construction = Utils_Json.getStrVal(enterpriseInfo, "is_construction");
        String construction = Utils_Json.getStrVal(enterpriseInfo, "construction");
        String license_code = Utils_Json.getStrVal(enterpriseInfo, "license_code");

        mLicenseCodeEdit.setText(license_code);

        // Only the first three behalfInfo entries are used, with index 0, 1 and 2 going to case
        // grids 1, 2 and 3; any further entries are read but not stored. An entry that is not an
        // object is skipped, which shifts no later index.
        if (caseVisible) {
            JSONArray behalf_info = Utils_Json.getJSONArrayVal(data, "behalfInfo");
            for (int i = 0; i < behalf_info.length(); i++) {
                JSONObject behalf_info_obj;
                try {
                    behalf_info_obj = behalf_info.getJSONObject(i);
                } catch (JSONException e) {
                    continue;
                }
                try {
                    String amount = Utils_Json.getStrVal(behalf_info_obj, "contract_amount");
                    JSONArray files = Utils_Json.getJSONArrayVal(behalf_info_obj, "files");
                    for (int ii = 0; ii < files.length(); ii++) {
                        String url = Utils_Json.getStrVal(files.getJSONObject(ii), "url");
                        // Server-side file paths become full URLs by prefixing the file host.
                        // Name, type and size stay empty here, unlike the certificate grids below,
                        // which keep them.
                        if (i == 0) {
                            mFile_arr1.add(new file_bean("https://files.example/" + url, "", "", ""));
                            mImagePaths1.add("https://files.example/" + url);
                        } else if (i == 1) {
                            mFile_arr2.add(new file_bean("https://files.example/" + url, "", "", ""));
                            mImagePaths2.add("https://files.example/" + url);
                        } else if (i == 2) {
                            mFile_arr3.add(new file_bean("https://files.example/" + url, "", "", ""));
                            mImagePaths3.add("https://files.example/" + url);
                        }
                    }
                    // The adapter and amount for a given index are set once after all its files
                    // are added, so an entry with no files still fills its amount and gives the
                    // grid an empty list.
                    if (i == 0) {
                        mImage_Grid_Adapter1.upDataList(mFile_arr1, mImagePaths1);
                        mAmountEdit1.setText(amount);
                    } else if (i == 1) {
                        mImage_Grid_Adapter2.upDataList(mFile_arr2, mImagePaths2);
                        mAmountEdit2.setText(amount);
                    } else if (i == 2) {
                        mImage_Grid_Adapter3.upDataList(mFile_arr3, mImagePaths3);
                        mAmountEdit3.setText(amount);
                    }
                } catch (JSONException e) {
                }
            }
        }

        // Professional certificates and insurance policies load only for 应急维保, into grids 4 and 5.
        if (work_type.equals("应急维保")) {
            JSONArray profession_certificate_arr = Utils_Json.getJSONArrayVal(enterpriseInfo, "profession_certificate");
            String profession_certificate = "";
            // When getJSONArrayVal yields an empty array, the raw string value is read instead; a
            // non-empty array is turned back into text with toString. Both paths then meet at the
            // JSONArray parse below, so the field may arrive either as an array or as a string
            // holding one.
            if (profession_certificate_arr.length() == 0) {
                profession_certificate = Utils_Json.getStrVal(enterpriseInfo, "profession_certificate");
            } else {
                profession_certificate = profession_certificate_arr.toString();
            }
            JSONArray worker_accident_insurance_arr = Utils_Json.getJSONArrayVal(enterpriseInfo, "worker_accident_insurance");
            String worker_accident_insurance = "";
            if (worker_accident_insurance_arr.length() == 0) {
                worker_accident_insurance = Utils_Json.getStrVal(enterpriseInfo, "worker_accident_insurance");
            } else {
                worker_accident_insurance = worker_accident_insurance_arr.toString();
            }
            // A parse failure, such as an empty or "null" string, leaves the list empty. If an
            // entry in the middle is not an object, the exception stops the loop, keeping the
            // beans added before it.
            try {
                JSONArray profession_certificate_array = new JSONArray(profession_certificate);
                for (int i = 0; i < profession_certificate_array.length(); i++) {
                    JSONObject profession_certificate_array_obj = profession_certificate_array.getJSONObject(i);
                    String url = Utils_Json.getStrVal(profession_certificate_array_obj, "url");
                    String name = Utils_Json.getStrVal(profession_certificate_array_obj, "name");
                    String type = Utils_Json.getStrVal(profession_certificate_array_obj, "type");
                    String size = Utils_Json.getStrVal(profession_certificate_array_obj, "size");
                    mFile_arr4.add(new file_bean("https://files.example/" + url, name, type, size));
                    mImagePaths4.add("https://files.example/" + url);
                }
            } catch (JSONException e) {
            }
            mImage_Grid_Adapter4.upDataList(mFile_arr4, mImagePaths4);
            try {
                JSONArray worker_accident_insurance_array = new JSONArray(worker_accident_insurance);
                for (int i = 0; i < worker_accident_insurance_array.length(); i++) {
                    JSONObject worker_accident_insurance_array_obj = worker_accident_insurance_array.getJSONObject(i);
                    String url = Utils_Json.getStrVal(worker_accident_insurance_array_obj, "url");
                    String name = Utils_Json.getStrVal(worker_accident_insurance_array_obj, "name");
                    String type = Utils_Json.getStrVal(worker_accident_insurance_array_obj, "type");
                    String size = Utils_Json.getStrVal(worker_accident_insurance_array_obj, "size");
                    mFile_arr5.add(new file_bean("https://files.example/" + url, name, type, size));
                    mImagePaths5.add("https://files.example/" + url);
                }
            } catch (JSONException e) {
            }
            mImage_Grid_Adapter5.upDataList(mFile_arr5, mImagePaths5);
        } else if (work_type.equals("材料商家")) {

            // The raw array text is kept for submission, while the visible text joins the "name"
            // fields with "，". For example, names 瓷砖 and 灯具 give "瓷砖，灯具".
            JSONArray product_labels_arr = Utils_Json.getJSONArrayVal(serviceInfo, "product_labels");
            product_labels = product_labels_arr.toString();
            String product_labels_str = "";
            for (int i = 0; i < product_labels_arr.length(); i++) {
                try {
                    String name = Utils_Json.getStrVal(product_labels_arr.getJSONObject(i), "name");
                    if (product_labels_str.isEmpty()) {
                        product_labels_str = name;
                    } else {
                        product_labels_str = product_labels_str + "，" + name;
                    }
                } catch (JSONException e) {
                }
            }
            mMainProductsTv.setText(product_labels_str);
            mMainProductsCityTv.setText(primary);

            // The factory section hides only when the joined names equal 保险 exactly, which means a
            // single label of that name. Any second label brings the section back.
            // postSetCollection uses the same test to blank the factory files.
            if (product_labels_str.equals("保险")) {
                mFactoryDetailsLinear.setVisibility(View.GONE);
            } else {
                mFactoryDetailsLinear.setVisibility(View.VISIBLE);
            }

            String bank_account_license = Utils_Json.getStrVal(enterpriseInfo, "bank_account_license");
            // The server can send the literal text "null" for a missing image, so both it and ""
            // are treated as no image, leaving the slot empty with its delete button hidden.
            if (!bank_account_license.isEmpty() && !bank_account_license.equals("null")) {
                mBankingLicenseFile = new file_bean("https://files.example/" + bank_account_license, "", "", "");
                Glide.with(act)
                        .load("https://files.example/" + bank_account_license)
                        .apply(Util.get_RequestOptions())
                        .into(mBankingLicenseImage);
                mBankingLicenseImageDeleta.setVisibility(View.VISIBLE);
            }
            // The four factory-detail fields are read as strings and parsed as JSON arrays of file
            // objects. An unparseable value leaves that grid empty but still refreshes its
            // adapter.
            String factory_imgs = Utils_Json.getStrVal(enterpriseInfo, "factory_imgs");
            try {
                JSONArray factory_imgs_array = new JSONArray(factory_imgs);
                for (int i = 0; i < factory_imgs_array.length(); i++) {
                    JSONObject factory_imgs_array_obj = factory_imgs_array.getJSONObject(i);
                    String url = Utils_Json.getStrVal(factory_imgs_array_obj, "url");
                    String name = Utils_Json.getStrVal(factory_imgs_array_obj, "name");
                    String type = Utils_Json.getStrVal(factory_imgs_array_obj, "type");
                    String size = Utils_Json.getStrVal(factory_imgs_array_obj, "size");
                    mFile_arr6.add(new file_bean("https://files.example/" + url, name, type, size));
                    mImagePaths6.add("https://files.example/" + url);
                }
            } catch (JSONException e) {
            }
            mImage_Grid_Adapter6.upDataList(mFile_arr6, mImagePaths6);

            String safety_production_license = Utils_Json.getStrVal(enterpriseInfo, "safety_production_license");
            try {
                JSONArray safety_production_license_array = new JSONArray(safety_production_license);
                for (int i = 0; i < safety_production_license_array.length(); i++) {
                    JSONObject safety_production_license_array_obj = safety_production_license_array.getJSONObject(i);
                    String url = Utils_Json.getStrVal(safety_production_license_array_obj, "url");
                    String name = Utils_Json.getStrVal(safety_production_license_array_obj, "name");
                    String type = Utils_Json.getStrVal(safety_production_license_array_obj, "type");
                    String size = Utils_Json.getStrVal(safety_production_license_array_obj, "size");
                    mFile_arr7.add(new file_bean("https://files.example/" + url, name, type, size));
                    mImagePaths7.add("https://files.example/" + url);
                }
            } catch (JSONException e) {
            }
            mImage_Grid_Adapter7.upDataList(mFile_arr7, mImagePaths7);

            String trademark_registration_certificate = Utils_Json.getStrVal(enterpriseInfo, "trademark_registration_certificate");
            try {
                JSONArray trademark_registration_certificate_array = new JSONArray(trademark_registration_certificate);
                for (int i = 0; i < trademark_registration_certificate_array.length(); i++) {
                    JSONObject trademark_registration_certificate_array_obj = trademark_registration_certificate_array.getJSONObject(i);
                    String url = Utils_Json.getStrVal(trademark_registration_certificate_array_obj, "url");
                    String name = Utils_Json.getStrVal(trademark_registration_certificate_array_obj, "name");
                    String type = Utils_Json.getStrVal(trademark_registration_certificate_array_obj, "type");
                    String size = Utils_Json.getStrVal(trademark_registration_certificate_array_obj, "size");
                    mFile_arr8.add(new file_bean("https://files.example/" + url, name, type, size));
                    mImagePaths8.add("https://files.example/" + url);
                }
            } catch (JSONException e) {
            }
            mImage_Grid_Adapter8.upDataList(mFile_arr8, mImagePaths8);

            String brand_authorization_letter = Utils_Json.getStrVal(enterpriseInfo, "brand_authorization_letter");
            try {
                JSONArray brand_authorization_letter_array = new JSONArray(brand_authorization_letter);
                for (int i = 0; i < brand_authorization_letter_array.length(); i++) {
                    JSONObject brand_authorization_letter_array_obj = brand_authorization_letter_array.getJSONObject(i);
                    String url = Utils_Json.getStrVal(brand_authorization_letter_array_obj, "url");
                    String name = Utils_Json.getStrVal(brand_authorization_letter_array_obj, "name");
                    String type = Utils_Json.getStrVal(brand_authorization_letter_array_obj, "type");
                    String size = Utils_Json.getStrVal(brand_authorization_letter_array_obj, "size");
                    mFile_arr9.add(new file_bean("https://files.example/" + url, name, type, size));
                    mImagePaths9.add("https://files.example/" + url);
                }
            } catch (JSONException e) {
            }
            mImage_Grid_Adapter9.upDataList(mFile_arr9, mImagePaths9);
        }

        // The type label is also what postSetCollection sends as the service work type, read back
        // with getTvText.
        mTypeTv.setText(work_type);

        // The capacity is read only when the measure section is visible. It becomes both the shown
        // text and the preselected id in the dialog.
        if (measureVisible) {
            measureSingleChoiceId = Utils_Json.getStrVal(serviceInfo, "engage_capacity");
            mMeasureTv.setText(measureSingleChoiceId);
        }

        // The hint text is appended, not set, so this must run once per screen; here it runs only
        // during the single load.
        if (measureHintVisible) {
            initMeasureHint();
        }

        mMajorCitiesTv.setText(primary);
        mMinorCitiesTv.setText(second_city);
        mNameEdit.setText(enterprise_name);
        mAddressEdit.setText(address);
        mPersonEdit.setText(leader);


        // A loaded image becomes a bean holding its full URL, which the tap handler then opens in
        // the viewer instead of the picker. The delete button is shown so the user can replace it.
        if (!leader_card_img.isEmpty() && !leader_card_img.equals("null")) {
            mDentityCardFile = new file_bean("https://files.example/" + leader_card_img, "", "", "");
            Glide.with(act)
                    .load("https://files.example/" + leader_card_img)
                    .apply(Util.get_RequestOptions())
                    .into(mDentityCardImage);
            mDentityCardImageDelete.setVisibility(View.VISIBLE);
        }

        if (!license_img.isEmpty() && !license_img.equals("null")) {
            mLicenseFile = new file_bean("https://files.example/" + license_img, "", "", "");
            Glide.with(act)
                    .load("https://files.example/" + license_img)
                    .apply(Util.get_RequestOptions())
                    .into(mLicenseImage);
            mLicenseImageDelete.setVisibility(View.VISIBLE);
        }


        // The text watcher on mPersonEdit is attached later in initViewOper, so setting the leader
        // name above did not toggle the authorization section. This block does it for the loaded
        // data: when leader and contact differ, the section is shown with either the stored letter
        // or the add placeholder.
        if (!leader.equals(mContactPerson)) {
            if (!authorization_letter.isEmpty() && !authorization_letter.equals("null")) {
                mPowerFile = new file_bean("https://files.example/" + authorization_letter, "", "", "");
                Glide.with(act)
                        .load("https://files.example/" + authorization_letter)
                        .apply(Util.get_RequestOptions())
                        .into(mPowerImage);
                mPowerImageDelete.setVisibility(View.VISIBLE);
            } else {
                mPowerFile = null;
                Glide.with(act)
                        .load(R.drawable.icon_addpic_unfocused)
                        .apply(Util.get_RequestOptions())
                        .into(mPowerImage);
                mPowerImageDelete.setVisibility(View.GONE);
            }
            mPowerImageLinear.setVisibility(View.VISIBLE);
        }

        // Labor data loads only in the contractor layout. "0" selects the no icon and hides the
        // image row. "1" selects yes, shows the row and loads any stored image. Any other value
        // leaves mLaborType empty, so submit asks the user to answer.
        if (laborVisible) {
            if (is_labour.equals("0")) {
                mLaborType = "0";
                mLaborImageLinear.setVisibility(View.GONE);
                mLaborNo.setImageResource(R.drawable.approval_change);
                mLaborYes.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
            } else if (is_labour.equals("1")) {
                mLaborType = "1";
                mLaborImageLinear.setVisibility(View.VISIBLE);
                mLaborYes.setImageResource(R.drawable.approval_change);
                mLaborNo.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
                if (!labour.isEmpty() && !labour.equals("null")) {
                    mLaborFile = new file_bean("https://files.example/" + labour, "", "", "");
                    Glide.with(act)
                            .load("https://files.example/" + labour)
                            .apply(Util.get_RequestOptions())
                            .into(mLaborImage);
                    mLaborImageDelete.setVisibility(View.VISIBLE);
                }
            }
        }

        // Same rule as the labor block: "0" selects no and hides the row, "1" selects yes, shows
        // the row and loads any stored image, and any other value leaves mConstructionType empty.
        if (constructionVisible) {
            if (is_construction.equals("0")) {
                mConstructionType = "0";
                mConstructionImageLinear.setVisibility(View.GONE);
                mConstructionNo.setImageResource(R.drawable.approval_change);
                mConstructionYes.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
            } else if (is_construction.equals("1")) {
                mConstructionType = "1";
                mConstructionImageLinear.setVisibility(View.VISIBLE);
                mConstructionYes.setImageResource(R.drawable.approval_change);
                mConstructionNo.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
                if (!construction.isEmpty() && !construction.equals("null")) {
                    mConstructionFile = new file_bean("https://files.example/" + construction, "", "", "");
                    Glide.with(act)
                            .load("https://files.example/" + construction)
                            .apply(Util.get_RequestOptions())
                            .into(mConstructionImage);
                    mConstructionImageDelete.setVisibility(View.VISIBLE);
                }
            }
        }

        // Each template path becomes a full URL, so the example button can open them all in one
        // viewer.
        if (caseVisible) {
            JSONArray behalf_template = Utils_Json.getJSONArrayVal(data, "behalf_template");
            for (int i = 0; i < behalf_template.length(); i++) {
                try {
                    behalf_template_files.add("https://files.example/" + behalf_template.getString(i));
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Stores the five flags and applies them to their section containers in one step. The stored
     * flags are what later code reads, so calling this is the only way these sections should be
     * switched.
     */
    private void setViewVisibility(boolean measure, boolean measureHint, boolean caseisible, boolean laborPackage, boolean constructionPackage) {
        this.measureVisible = measure;
        this.measureHintVisible = measureHint;
        this.caseVisible = caseisible;
        this.laborVisible = laborPackage;
        this.constructionVisible = constructionPackage;

        mMeasureLinear.setVisibility(measure ? View.VISIBLE : View.GONE);
        mMeasureHint.setVisibility(measureHint ? View.VISIBLE : View.GONE);
        mCaseLinear.setVisibility(caseisible ? View.VISIBLE : View.GONE);
        mLaborLinear.setVisibility(laborPackage ? View.VISIBLE : View.GONE);
        mConstructionLinear.setVisibility(constructionPackage ? View.VISIBLE : View.GONE);
    }

    /**
     * Wires every control. Single-image slots share one pattern: tapping an empty slot sets
     * mSelectImageType and opens the source menu, tapping a filled slot opens its image alone in
     * the viewer, and delete nulls the bean, hides itself and restores the add placeholder. Grid
     * slots are wired in initDragGridView instead.
     */
    @Override
    public void initViewOper() {
        mBankingLicenseImage.setOnClickListener(view -> {
            if (mBankingLicenseFile == null) {
                mSelectImageType = "开户银行许可证";
                initPopupWindows();
            } else {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(mBankingLicenseFile.getUrl());
                imageBrower(0, strings);
            }
        });
        // Clearing the bean is what submit and UploadFiles check; the placeholder image is only
        // visual.
        mBankingLicenseImageDeleta.setOnClickListener(view -> {
            mBankingLicenseFile = null;
            mBankingLicenseImageDeleta.setVisibility(View.GONE);
            Glide.with(act)
                    .load(R.drawable.icon_addpic_unfocused)
                    .apply(Util.get_RequestOptions())
                    .into(mBankingLicenseImage);
        });
        // The service city dialog allows multiple choices and gets no reference city;
        // showSelectCityDialog leaves its last argument empty for this title.
        mMainProductsCityLinear.setOnClickListener(view -> showSelectCityDialog("服务城市", "多选", getTvText(mMainProductsCityTv), ""));
        mMainProductsLinear.setOnClickListener(view -> showSelectProductsDialog());
        // Validates in a fixed order and stops at the first failure with a toast, so the user sees
        // one message per tap. Checks depend on the work type and the section flags. Only when
        // every check passes does UploadFiles start, and UploadFiles relies on these checks for
        // non-null single beans.
        mSubmitButton.setOnClickListener(view -> {
            StatisticsBase.insertData("提交");
            // For 材料商家, an empty product_labels string (not the display text) means nothing is
            // selected.
            if (work_type.equals("材料商家")) {
                if (product_labels.isEmpty()) {
                    ToastUtils.show("请选择主营商品");
                    return;
                }
                if (getTvText(mMainProductsCityTv).isEmpty()) {
                    ToastUtils.show("请选择服务城市");
                    return;
                }
            }
            // The measure check runs only when the measure section is visible, so merchant and
            // emergency types pass with an empty field.
            if (getTvText(mMeasureTv).isEmpty() && measureVisible) {
                ToastUtils.show("请选择承接体量");
                return;
            }
            // 材料商家 uses the service city instead of a major city, so the major city check is
            // skipped for that type.
            if (!work_type.equals("材料商家") && getTvText(mMajorCitiesTv).isEmpty()) {
                ToastUtils.show("请选择主要城市");
                return;
            }
            if (mLicenseFile == null) {
                ToastUtils.show("请选择营业执照");
                return;
            }
            if (getTvText(mNameEdit).isEmpty()) {
                ToastUtils.show("请输入企业名称");
                return;
            }
            if (getTvText(mAddressEdit).isEmpty()) {
                ToastUtils.show("请输入办公地址");
                return;
            }
            String license_code = getTvText(mLicenseCodeEdit);
            if (license_code.isEmpty()) {
                ToastUtils.show("请输入纳税人识别号");
                return;
            }
            // The taxpayer id must have exactly 18 characters. The length counts chars, so for
            // example a 17-character entry is rejected with the length message, not the empty one.
            if (license_code.length() != 18) {
                ToastUtils.show("纳税人识别号必须18位");
                return;
            }
            if (getTvText(mPersonEdit).isEmpty()) {
                ToastUtils.show("请输入法人代表");
                return;
            }
            if (mDentityCardFile == null) {
                ToastUtils.show("请选择法人身份证");
                return;
            }

            if (work_type.equals("材料商家") && mBankingLicenseFile == null) {
                ToastUtils.show("请选择开户银行许可证");
                return;
            }
            // The authorization letter is required only when the legal representative differs from
            // the contact person, matching when the text watcher shows the section.
            if (!getTvText(mPersonEdit).equals(mContactPerson)) {
                if (mPowerFile == null) {
                    ToastUtils.show("请选择法人授权书");
                    return;
                }
            }

            // An unanswered labor question blocks submission only when its section is visible.
            // Choosing yes then requires an image, while choosing no has already cleared any image
            // in the no-button handler.
            if (mLaborType.isEmpty() && laborVisible) {
                ToastUtils.show("请选择是否有劳务分包资质");
                return;
            }

            if (mLaborType.equals("1")) {
                if (mLaborFile == null) {
                    ToastUtils.show("请选择劳务资质");
                    return;
                }
            }

            // Same two-step check for construction: an answer is needed when visible, and a yes
            // needs an image.
            if (mConstructionType.isEmpty() && constructionVisible) {
                ToastUtils.show("请选择是否有劳务分包资质");
                return;
            }

            if (mConstructionType.equals("1")) {
                if (mConstructionFile == null) {
                    ToastUtils.show("请选择施工资质");
                    return;
                }
            }
            // Each of the three case contracts needs at least one file and a non-empty amount,
            // checked in order 1, 2, 3.
            if (caseVisible) {
                if (mFile_arr1.isEmpty()) {
                    ToastUtils.show("请选择案例合同1");
                    return;
                }
                if (getTvText(mAmountEdit1).isEmpty()) {
                    ToastUtils.show("请输入案例合同1合同金额");
                    return;
                }

                if (mFile_arr2.isEmpty()) {
                    ToastUtils.show("请选择案例合同2");
                    return;
                }
                if (getTvText(mAmountEdit2).isEmpty()) {
                    ToastUtils.show("请输入案例合同2合同金额");
                    return;
                }

                if (mFile_arr3.isEmpty()) {
                    ToastUtils.show("请选择案例合同3");
                    return;
                }
                if (getTvText(mAmountEdit3).isEmpty()) {
                    ToastUtils.show("请输入案例合同3合同金额");
                    return;
                }
            }

            // 应急维保 needs at least one file in each of grids 4 and 5.
            if (work_type.equals("应急维保")) {
                if (mFile_arr4.isEmpty()) {
                    ToastUtils.show("请选择职业资格相关证书");
                    return;
                }
                if (mFile_arr5.isEmpty()) {
                    ToastUtils.show("请选择工人意外险保单");
                    return;
                }
            }

            // Factory photos are required only for 材料商家 when some selected product label has type
            // 订制品; the other three factory grids are optional.
            if (work_type.equals("材料商家") && isCheckLabels()) {
                if (mFile_arr6.isEmpty()) {
                    ToastUtils.show("请选择工厂照片");
                    return;
                }
            }

            // Every failure above returns before this point, so UploadFiles sees a non-null
            // identity card and licence, and a non-null bank licence for 材料商家.
            UploadFiles();
        });
        mDentityCardImage.setOnClickListener(view -> {
            if (mDentityCardFile == null) {
                mSelectImageType = "选择法人身份证";
                initPopupWindows();
            } else {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(mDentityCardFile.getUrl());
                imageBrower(0, strings);
            }
        });
        mDentityCardImageDelete.setOnClickListener(view -> {
            mDentityCardFile = null;
            mDentityCardImageDelete.setVisibility(View.GONE);
            Glide.with(act)
                    .load(R.drawable.icon_addpic_unfocused)
                    .apply(Util.get_RequestOptions())
                    .into(mDentityCardImage);
        });
        // Opens the example contracts at index 0. The list is empty when the case section was
        // hidden during load.
        mExampleButtonTv.setOnClickListener(view -> {
            imageBrower(0, behalf_template_files);
        });
        mConstructionImageDelete.setOnClickListener(view -> {
            mConstructionFile = null;
            mConstructionImageDelete.setVisibility(View.GONE);
            Glide.with(act)
                    .load(R.drawable.icon_addpic_unfocused)
                    .apply(Util.get_RequestOptions())
                    .into(mConstructionImage);
        });
        mConstructionImage.setOnClickListener(view -> {
            if (mConstructionFile == null) {
                mSelectImageType = "选择施工资质";
                initPopupWindows();
            } else {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(mConstructionFile.getUrl());
                imageBrower(0, strings);
            }
        });
        // Yes only shows the image row and keeps any image already chosen; an image is still
        // needed before submit.
        mConstructionYes.setOnClickListener(view -> {
            mConstructionType = "1";
            mConstructionImageLinear.setVisibility(View.VISIBLE);
            mConstructionYes.setImageResource(R.drawable.approval_change);
            mConstructionNo.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
        });
        // No also drops the chosen image and resets the slot, so a later switch back to yes starts
        // with an empty slot and UploadFiles skips the upload.
        mConstructionNo.setOnClickListener(view -> {
            mConstructionType = "0";
            mConstructionImageLinear.setVisibility(View.GONE);
            mConstructionNo.setImageResource(R.drawable.approval_change);
            mConstructionYes.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
            mConstructionFile = null;
            mConstructionImageDelete.setVisibility(View.GONE);
            Glide.with(act)
                    .load(R.drawable.icon_addpic_unfocused)
                    .apply(Util.get_RequestOptions())
                    .into(mConstructionImage);
        });
        mLaborImageDelete.setOnClickListener(view -> {
            mLaborFile = null;
            mLaborImageDelete.setVisibility(View.GONE);
            Glide.with(act)
                    .load(R.drawable.icon_addpic_unfocused)
                    .apply(Util.get_RequestOptions())
                    .into(mLaborImage);
        });
        mLaborImage.setOnClickListener(view -> {
            if (mLaborFile == null) {
                mSelectImageType = "选择劳务资质";
                initPopupWindows();
            } else {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(mLaborFile.getUrl());
                imageBrower(0, strings);
            }
        });
        mLaborYes.setOnClickListener(view -> {
            mLaborType = "1";
            mLaborImageLinear.setVisibility(View.VISIBLE);
            mLaborYes.setImageResource(R.drawable.approval_change);
            mLaborNo.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
        });
        // Same as the construction no-button: the answer becomes "0", the row hides and the image
        // bean is cleared so nothing is uploaded.
        mLaborNo.setOnClickListener(view -> {
            mLaborType = "0";
            mLaborImageLinear.setVisibility(View.GONE);
            mLaborNo.setImageResource(R.drawable.approval_change);
            mLaborYes.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
            mLaborFile = null;
            mLaborImageDelete.setVisibility(View.GONE);

            Glide.with(act)
                    .load(R.drawable.icon_addpic_unfocused)
                    .apply(Util.get_RequestOptions())
                    .into(mLaborImage);
        });
        // The template path is prefixed with the file host for the download, and the raw path is
        // passed as the file name.
        mDownloadTv.setOnClickListener(view -> {
            PictureVideoFilesLoadingUtil.FileLoading(act, "https://files.example/" + authorization_letter_template, authorization_letter_template);
        });
        mPowerImageDelete.setOnClickListener(view -> {
            mPowerFile = null;
            mPowerImageDelete.setVisibility(View.GONE);
            Glide.with(act)
                    .load(R.drawable.icon_addpic_unfocused)
                    .apply(Util.get_RequestOptions())
                    .into(mPowerImage);
        });

        mPowerImage.setOnClickListener(view -> {
            if (mPowerFile == null) {
                mSelectImageType = "选择法人授权书";
                initPopupWindows();
            } else {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(mPowerFile.getUrl());
                imageBrower(0, strings);
            }
        });

        mLicenseImageDelete.setOnClickListener(view -> {
            mLicenseFile = null;
            mLicenseImageDelete.setVisibility(View.GONE);
            Glide.with(act)
                    .load(R.drawable.icon_addpic_unfocused)
                    .apply(Util.get_RequestOptions())
                    .into(mLicenseImage);
        });
        mLicenseImage.setOnClickListener(view -> {
            if (mLicenseFile == null) {
                mSelectImageType = "选择营业执照";
                initPopupWindows();
            } else {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(mLicenseFile.getUrl());
                imageBrower(0, strings);
            }
        });
        // Keeps the authorization section in step with the submit rule: it hides whenever the text
        // equals the contact name exactly and shows otherwise. Because the OCR result writes this
        // field too, a recognized name can also toggle the section.
        mPersonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().equals(mContactPerson)) {
                    mPowerImageLinear.setVisibility(View.GONE);
                } else {
                    mPowerImageLinear.setVisibility(View.VISIBLE);
                }
            }
        });
        // The major city dialog is single-choice and receives the minor cities as the reference;
        // the minor city dialog is multi-choice and receives the major city. showSelectCityDialog
        // reduces that reference to one city.
        mMajorCitiesLinear.setOnClickListener(view -> {
            showSelectCityDialog("主要城市", "单选", getTvText(mMajorCitiesTv), getTvText(mMinorCitiesTv));
        });
        mMinorCitiesLinear.setOnClickListener(view -> {
            showSelectCityDialog("次要城市", "多选", getTvText(mMinorCitiesTv), getTvText(mMajorCitiesTv));
        });
        mMeasureLinear.setOnClickListener(view -> {
            showSingleChoiceDialog("承接体量", measureSingleChoice, measureSingleChoiceId);
        });
        // Leaving needs confirmation; finish runs only for the 确定 button, and nothing entered is
        // saved.
        mFinish.setOnClickListener(view -> {
            Util.show_button_Dialog(act, "返回后将不会保存当前操作，是否继续？", "确定", "取消", "");
            Util.setOnButtonClickListener(button_S -> {
                if (button_S.equals("确定")) {
                    finish();
                }
            });
        });
    }

    /**
     * Returns true when any entry of product_labels has "type" 订制品. An empty or null string gives
     * false. Entries that are not objects are skipped, and text that is not a JSON array yields an
     * empty list and so false.
     */
    private boolean isCheckLabels() {
        if (product_labels == null || product_labels.isEmpty()) {
            return false;
        }
        List<String> labels = new ArrayList<>();
        try {
            JSONArray product_labels_arr = new JSONArray(product_labels);
            for (int i = 0; i < product_labels_arr.length(); i++) {
                try {
                    String type = Utils_Json.getStrVal(product_labels_arr.getJSONObject(i), "type");
                    labels.add(type);
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {
        }
        return labels.contains("订制品");
    }

    //上传文件
    private int UploadFilesNumberSum = 0;
    /**
     * Progress counters shown as done/total. The total grows by one per single image and by the
     * list size per grid; the done count rises on each progress callback. The string slots below
     * follow one rule: "" means the upload is pending, "null" means it is not needed or it failed,
     * and any other text is the result.
     */
    private int UploadFilesNumber = 0;

    //证书
    private String dentityCardFileGson = "", licenseFileGson = "", powerFileGson = "", laborFileGson = "", constructionFileGson = "", bankingLicenseFileGson = "";

    //案例合同
    private String fileGson1 = "";
    /**
     * The case-contract slots hold Gson JSON arrays of the uploaded beans, which getBehalfInfo
     * parses later for their urls.
     */
    private String fileGson2 = "";
    private String fileGson3 = "";

    //职业资格证书
    private String fileGson4 = "";
    //工人意外险保单
    private String fileGson5 = "";

    //工厂照片
    private String fileGson6 = "";
    //安全生产许可证
    private String fileGson7 = "";
    //商标注册证
    private String fileGson8 = "";
    //产品品牌授权书
    private String fileGson9 = "";

    /**
     * Starts one upload per group and marks every group that will not upload as "null" at once, so
     * the completion check in the upload callback can pass once the started ones report. The two
     * mandatory single images always upload; the others depend on the work type, the section flags
     * or whether a bean exists.
     */
    private void UploadFiles() {
        // All slots are reset to pending first, so a second submit after a failed request cannot
        // reuse results from the previous attempt.
        UploadFilesNumberSum = 0;
        UploadFilesNumber = 0;
        dentityCardFileGson = "";
        licenseFileGson = "";
        powerFileGson = "";
        laborFileGson = "";
        constructionFileGson = "";
        bankingLicenseFileGson = "";
        fileGson1 = "";
        fileGson2 = "";
        fileGson3 = "";
        fileGson4 = "";
        fileGson5 = "";
        fileGson6 = "";
        fileGson7 = "";
        fileGson8 = "";
        fileGson9 = "";
        // The dialog is created before any upload starts, because the progress callback writes
        // into mUploadDialog.
        showUploadDialog();
        List<task_item.FileBean> dentityCardFile = new ArrayList<>();
        // Beans restored from the server carry full URLs, while picked ones carry local paths;
        // both go through the same upload call.
        dentityCardFile.add(new task_item.FileBean(mDentityCardFile.getUrl(), mDentityCardFile.getType(), mDentityCardFile.getName(), mDentityCardFile.getSize()));
        UploadFilesNumberSum++;
        UploadFileManagement(dentityCardFile, "法人身份证");

        List<task_item.FileBean> licenseFile = new ArrayList<>();
        licenseFile.add(new task_item.FileBean(mLicenseFile.getUrl(), mLicenseFile.getType(), mLicenseFile.getName(), mLicenseFile.getSize()));
        UploadFilesNumberSum++;
        UploadFileManagement(licenseFile, "营业执照");
        // The bank licence uploads only for 材料商家, where submit has already ensured it is non-null.
        if (work_type.equals("材料商家")) {
            List<task_item.FileBean> bankingLicenseFile = new ArrayList<>();
            bankingLicenseFile.add(new task_item.FileBean(mBankingLicenseFile.getUrl(), mBankingLicenseFile.getType(), mBankingLicenseFile.getName(), mBankingLicenseFile.getSize()));
            UploadFilesNumberSum++;
            UploadFileManagement(bankingLicenseFile, "开户银行许可证");
        } else {
            bankingLicenseFileGson = "null";
        }
        // The authorization letter uploads whenever a bean exists, even if the section is hidden
        // because the names match; with no bean the slot is marked "null".
        if (mPowerFile != null) {
            List<task_item.FileBean> powerFile = new ArrayList<>();
            powerFile.add(new task_item.FileBean(mPowerFile.getUrl(), mPowerFile.getType(), mPowerFile.getName(), mPowerFile.getSize()));
            UploadFilesNumberSum++;
            UploadFileManagement(powerFile, "法人授权书");
        } else {
            powerFileGson = "null";
        }
        if (mLaborFile != null) {
            List<task_item.FileBean> laborFile = new ArrayList<>();
            laborFile.add(new task_item.FileBean(mLaborFile.getUrl(), mLaborFile.getType(), mLaborFile.getName(), mLaborFile.getSize()));
            UploadFilesNumberSum++;
            UploadFileManagement(laborFile, "劳务资质");
        } else {
            laborFileGson = "null";
        }
        if (mConstructionFile != null) {
            List<task_item.FileBean> constructionFile = new ArrayList<>();
            constructionFile.add(new task_item.FileBean(mConstructionFile.getUrl(), mConstructionFile.getType(), mConstructionFile.getName(), mConstructionFile.getSize()));
            UploadFilesNumberSum++;
            UploadFileManagement(constructionFile, "施工资质");
        } else {
            constructionFileGson = "null";
        }
        // The three case grids upload only when the case section is visible. Otherwise all three
        // slots are marked "null" so the completion check does not wait for them.
        if (caseVisible) {
            List<task_item.FileBean> file1 = new ArrayList<>();
            for (int i = 0; i < mFile_arr1.size(); i++) {
                file1.add(new task_item.FileBean(mFile_arr1.get(i).getUrl(), mFile_arr1.get(i).getType(), mFile_arr1.get(i).getName(), mFile_arr1.get(i).getSize()));
            }
            UploadFilesNumberSum += mFile_arr1.size();
            UploadFileManagement(file1, "案例合同1");

            List<task_item.FileBean> file2 = new ArrayList<>();
            for (int i = 0; i < mFile_arr2.size(); i++) {
                file2.add(new task_item.FileBean(mFile_arr2.get(i).getUrl(), mFile_arr2.get(i).getType(), mFile_arr2.get(i).getName(), mFile_arr2.get(i).getSize()));
            }
            UploadFilesNumberSum += mFile_arr2.size();
            UploadFileManagement(file2, "案例合同2");

            List<task_item.FileBean> file3 = new ArrayList<>();
            for (int i = 0; i < mFile_arr3.size(); i++) {
                file3.add(new task_item.FileBean(mFile_arr3.get(i).getUrl(), mFile_arr3.get(i).getType(), mFile_arr3.get(i).getName(), mFile_arr3.get(i).getSize()));
            }
            UploadFilesNumberSum += mFile_arr3.size();
            UploadFileManagement(file3, "案例合同3");
        } else {
            fileGson1 = "null";
            fileGson2 = "null";
            fileGson3 = "null";
        }

        // Grids 4 and 5 upload only for 应急维保, and grids 6 to 9 only for 材料商家. Every other type
        // marks those slots "null".
        if (work_type.equals("应急维保")) {

            List<task_item.FileBean> file4 = new ArrayList<>();
            for (int i = 0; i < mFile_arr4.size(); i++) {
                file4.add(new task_item.FileBean(mFile_arr4.get(i).getUrl(), mFile_arr4.get(i).getType(), mFile_arr4.get(i).getName(), mFile_arr4.get(i).getSize()));
            }
            UploadFilesNumberSum += mFile_arr4.size();
            UploadFileManagement(file4, "职业资格相关证书");

            List<task_item.FileBean> file5 = new ArrayList<>();
            for (int i = 0; i < mFile_arr5.size(); i++) {
                file5.add(new task_item.FileBean(mFile_arr5.get(i).getUrl(), mFile_arr5.get(i).getType(), mFile_arr5.get(i).getName(), mFile_arr5.get(i).getSize()));
            }
            UploadFilesNumberSum += mFile_arr5.size();
            UploadFileManagement(file5, "工人意外险保单");
        } else {
            fileGson4 = "null";
            fileGson5 = "null";
        }

        if (work_type.equals("材料商家")) {

            List<task_item.FileBean> file6 = new ArrayList<>();
            for (int i = 0; i < mFile_arr6.size(); i++) {
                file6.add(new task_item.FileBean(mFile_arr6.get(i).getUrl(), mFile_arr6.get(i).getType(), mFile_arr6.get(i).getName(), mFile_arr6.get(i).getSize()));
            }
            UploadFilesNumberSum += mFile_arr6.size();
            UploadFileManagement(file6, "工厂照片");

            List<task_item.FileBean> file7 = new ArrayList<>();
            for (int i = 0; i < mFile_arr7.size(); i++) {
                file7.add(new task_item.FileBean(mFile_arr7.get(i).getUrl(), mFile_arr7.get(i).getType(), mFile_arr7.get(i).getName(), mFile_arr7.get(i).getSize()));
            }
            UploadFilesNumberSum += mFile_arr7.size();
            UploadFileManagement(file7, "安全生产许可证");

            List<task_item.FileBean> file8 = new ArrayList<>();
            for (int i = 0; i < mFile_arr8.size(); i++) {
                file8.add(new task_item.FileBean(mFile_arr8.get(i).getUrl(), mFile_arr8.get(i).getType(), mFile_arr8.get(i).getName(), mFile_arr8.get(i).getSize()));
            }
            UploadFilesNumberSum += mFile_arr8.size();
            UploadFileManagement(file8, "商标注册证");

            List<task_item.FileBean> file9 = new ArrayList<>();
            for (int i = 0; i < mFile_arr9.size(); i++) {
                file9.add(new task_item.FileBean(mFile_arr9.get(i).getUrl(), mFile_arr9.get(i).getType(), mFile_arr9.get(i).getName(), mFile_arr9.get(i).getSize()));
            }
            UploadFilesNumberSum += mFile_arr9.size();
            UploadFileManagement(file9, "产品品牌授权书");
        } else {
            fileGson6 = "null";
            fileGson7 = "null";
            fileGson8 = "null";
            fileGson9 = "null";
        }
        // Shows the starting progress once every group has been queued and the total is final. For
        // example, the identity card, the licence and three contracts of 2, 1 and 3 files give
        // (0/8).
        mUploadDialog.setContent("图片上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
    }

    /**
     * Uploads one group through its own Upload_file_Management and stores the outcome in the slot
     * chosen by the type label. On code 200, single-image slots keep the first returned URL (and
     * stay pending if the list is empty), while grid slots keep the Gson JSON of the whole list.
     * Any other code marks the slot "null". After each report it checks all fifteen slots and
     * submits once none is pending.
     */
    private void UploadFileManagement(List<task_item.FileBean> fileBeans, String type) {
        Upload_file_Management management = new Upload_file_Management(act, 1);
        management.GetSignature(fileBeans);
        management.setOnUploadClickListener(new Upload_file_Management.OnUploadClickListener() {
            @Override
            public void onUploadClick(int code, List<task_item.FileBean> _fileBeans) {
                // An empty list on success leaves a single-image slot pending, but a grid slot
                // becomes "[]", which already counts as done.
                if (code == 200) {
                    Gson gson = new Gson();
                    switch (type) {
                        case "法人身份证":
                            if (!_fileBeans.isEmpty()) {
                                dentityCardFileGson = _fileBeans.get(0).getUrl();
                            }
                            break;
                        case "营业执照":
                            if (!_fileBeans.isEmpty()) {
                                licenseFileGson = _fileBeans.get(0).getUrl();
                            }
                            break;
                        case "开户银行许可证":
                            if (!_fileBeans.isEmpty()) {
                                bankingLicenseFileGson = _fileBeans.get(0).getUrl();
                            }
                            break;
                        case "法人授权书":
                            if (!_fileBeans.isEmpty()) {
                                powerFileGson = _fileBeans.get(0).getUrl();
                            }
                            break;
                        case "劳务资质":
                            if (!_fileBeans.isEmpty()) {
                                laborFileGson = _fileBeans.get(0).getUrl();
                            }
                            break;
                        case "施工资质":
                            if (!_fileBeans.isEmpty()) {
                                constructionFileGson = _fileBeans.get(0).getUrl();
                            }
                            break;
                        case "案例合同1":
                            fileGson1 = gson.toJson(_fileBeans);
                            break;
                        case "案例合同2":
                            fileGson2 = gson.toJson(_fileBeans);
                            break;
                        case "案例合同3":
                            fileGson3 = gson.toJson(_fileBeans);
                            break;
                        case "职业资格相关证书":
                            fileGson4 = gson.toJson(_fileBeans);
                            break;
                        case "工人意外险保单":
                            fileGson5 = gson.toJson(_fileBeans);
                            break;
                        case "工厂照片":
                            fileGson6 = gson.toJson(_fileBeans);
                            break;
                        case "安全生产许可证":
                            fileGson7 = gson.toJson(_fileBeans);
                            break;
                        case "商标注册证":
                            fileGson8 = gson.toJson(_fileBeans);
                            break;
                        case "产品品牌授权书":
                            fileGson9 = gson.toJson(_fileBeans);
                            break;
                    }
                } else {
                    // A failed group is marked "null", not left pending, so one failure does not
                    // stop the submit; postSetCollection turns that marker into an empty value.
                    switch (type) {
                        case "法人身份证":
                            dentityCardFileGson = "null";
                            break;
                        case "营业执照":
                            licenseFileGson = "null";
                            break;
                        case "开户银行许可证":
                            bankingLicenseFileGson = "null";
                            break;
                        case "法人授权书":
                            powerFileGson = "null";
                            break;
                        case "劳务资质":
                            laborFileGson = "null";
                            break;
                        case "施工资质":
                            constructionFileGson = "null";
                            break;
                        case "案例合同1":
                            fileGson1 = "null";
                            break;
                        case "案例合同2":
                            fileGson2 = "null";
                            break;
                        case "案例合同3":
                            fileGson3 = "null";
                            break;
                        case "职业资格相关证书":
                            fileGson4 = "null";
                            break;
                        case "工人意外险保单":
                            fileGson5 = "null";
                            break;
                        case "工厂照片":
                            fileGson6 = "null";
                            break;
                        case "安全生产许可证":
                            fileGson7 = "null";
                            break;
                        case "商标注册证":
                            fileGson8 = "null";
                            break;
                        case "产品品牌授权书":
                            fileGson9 = "null";
                            break;
                    }
                }

                // submit only once every upload group has reported back
                if (licenseFileGson.isEmpty()) {
                    return;
                }

                if (dentityCardFileGson.isEmpty()) {
                    return;
                }

                if (bankingLicenseFileGson.isEmpty()) {
                    return;
                }

                if (powerFileGson.isEmpty()) {
                    return;
                }
                if (laborFileGson.isEmpty()) {
                    return;
                }
                if (constructionFileGson.isEmpty()) {
                    return;
                }
                if (fileGson1.isEmpty()) {
                    return;
                }
                if (fileGson2.isEmpty()) {
                    return;
                }
                if (fileGson3.isEmpty()) {
                    return;
                }
                if (fileGson4.isEmpty()) {
                    return;
                }
                if (fileGson5.isEmpty()) {
                    return;
                }
                if (fileGson6.isEmpty()) {
                    return;
                }
                if (fileGson7.isEmpty()) {
                    return;
                }
                if (fileGson8.isEmpty()) {
                    return;
                }
                if (fileGson9.isEmpty()) {
                    return;
                }
                // No slot is pending at this point, so each group holds either a result or the
                // "null" marker, which postSetCollection relies on when building the model.
                postSetCollection();
            }
        });
        // Counts progress one step per callback and redraws the text; for example, after three
        // callbacks with a total of 8 it shows (3/8).
        management.setOnUploadNumberClickListener(new Upload_file_Management.OnUploadNumberClickListener() {
            @Override
            public void onUploadNumberClick() {
                UploadFilesNumber++;
                mUploadDialog.setContent("图片上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
            }
        });
    }

    /**
     * Builds one of three request shapes from the form and the upload slots, then posts it with
     * the enterprise id. 材料商家 sends service city, product labels, bank licence and factory files;
     * 应急维保 sends the major city and the certificate and insurance lists; other types send
     * capacity, cities and three case contracts. The response decides between the success screen,
     * a forced login and a toast.
     */
    private void postSetCollection() {
        mUploadDialog.setContent("内容上传中...", "");
        // Splits the minor cities on "，", the separator used when they were joined. For example,
        // "A，B" gives ["A","B"], "A" gives ["A"], and an empty field gives an empty list.
        ArrayList<String> mCurrentCityStr = new ArrayList<>();
        String minor_cities = getTvText(mMinorCitiesTv);
        if (minor_cities.contains("，")) {
            mCurrentCityStr.addAll(Arrays.asList(minor_cities.split("，")));
        } else {
            if (!minor_cities.isEmpty()) {
                mCurrentCityStr.add(minor_cities);
            }
        }

        //证书
        String _licenseFileGson = licenseFileGson.equals("null") ? "" : licenseFileGson;
        // The "null" marker, whether it means not needed or failed, is sent as an empty string for
        // every single-image field.
        String _constructionFileGson = constructionFileGson.equals("null") ? "" : constructionFileGson;
        String _laborFileGson = laborFileGson.equals("null") ? "" : laborFileGson;
        String _powerFileGson = powerFileGson.equals("null") ? "" : powerFileGson;
        String _dentityCardFileGson = dentityCardFileGson.equals("null") ? "" : dentityCardFileGson;
        String _bankingLicenseFileGson = bankingLicenseFileGson.equals("null") ? "" : bankingLicenseFileGson;

        EnterpriseDataModel postJson = null;
        if (work_type.equals("材料商家")) {

            // When the product text is exactly 保险, the four factory slots are blanked to "" after
            // the completion check has already passed, so they are sent empty even if files were
            // uploaded.
            if (getTvText(mMainProductsTv).equals("保险")) {
                fileGson6 = "";
                fileGson7 = "";
                fileGson8 = "";
                fileGson9 = "";
            }

            // This ServiceInfo constructor takes the work type, the service city text and the raw
            // product label JSON.
            EnterpriseDataModel.ServiceInfo serviceInfoPJson = new EnterpriseDataModel.ServiceInfo(
                    getTvText(mTypeTv),
                    getTvText(mMainProductsCityTv),
                    product_labels
            );

            EnterpriseDataModel.EnterpriseInfo enterpriseInfoPJson = new EnterpriseDataModel.EnterpriseInfo(
                    getTvText(mNameEdit),
                    getTvText(mAddressEdit),
                    getTvText(mPersonEdit),
                    _licenseFileGson,
                    mConstructionType,
                    mLaborType,
                    _constructionFileGson,
                    _laborFileGson,
                    _powerFileGson,
                    _dentityCardFileGson,
                    getTvText(mLicenseCodeEdit),
                    _bankingLicenseFileGson,
                    fileGson6,
                    fileGson7,
                    fileGson8,
                    fileGson9
            );
            postJson = new EnterpriseDataModel(
                    personalInfoModel,
                    serviceInfoPJson,
                    enterpriseInfoPJson
            );
        } else if (work_type.equals("应急维保")) {
            // Grids 4 and 5 are parsed from their JSON slots back into bean lists, because this
            // EnterpriseInfo constructor takes lists rather than text.
            Gson gson = new Gson();
            Type listType = new TypeToken<List<task_item.FileBean>>() {
            }.getType();
            List<task_item.FileBean> profession_certificate_str = gson.fromJson(fileGson4, listType);
            List<task_item.FileBean> insurance_str = gson.fromJson(fileGson5, listType);

            EnterpriseDataModel.ServiceInfo serviceInfoPJson = new EnterpriseDataModel.ServiceInfo(
                    getTvText(mTypeTv),
                    getTvText(mMajorCitiesTv)
            );

            EnterpriseDataModel.EnterpriseInfo enterpriseInfoPJson = new EnterpriseDataModel.EnterpriseInfo(
                    getTvText(mNameEdit),
                    getTvText(mAddressEdit),
                    getTvText(mPersonEdit),
                    _licenseFileGson,
                    mConstructionType,
                    mLaborType,
                    _constructionFileGson,
                    _laborFileGson,
                    _powerFileGson,
                    _dentityCardFileGson,
                    getTvText(mLicenseCodeEdit),
                    profession_certificate_str,
                    insurance_str
            );
            postJson = new EnterpriseDataModel(
                    personalInfoModel,
                    serviceInfoPJson,
                    enterpriseInfoPJson
            );
        } else {
            // The contractor shape sends the capacity text, the major city and the split minor
            // city list.
            EnterpriseDataModel.ServiceInfo serviceInfoPJson = new EnterpriseDataModel.ServiceInfo(
                    getTvText(mTypeTv),
                    getTvText(mMeasureTv),
                    getTvText(mMajorCitiesTv),
                    mCurrentCityStr
            );

            EnterpriseDataModel.EnterpriseInfo enterpriseInfoPJson = new EnterpriseDataModel.EnterpriseInfo(
                    getTvText(mNameEdit),
                    getTvText(mAddressEdit),
                    getTvText(mPersonEdit),
                    _licenseFileGson,
                    mConstructionType,
                    mLaborType,
                    _constructionFileGson,
                    _laborFileGson,
                    _powerFileGson,
                    _dentityCardFileGson,
                    getTvText(mLicenseCodeEdit)
            );

            // Always sends three case entries in grid order, each holding its amount text and the
            // urls parsed from its slot.
            List<EnterpriseDataModel.BehalfInfo> behalfInfoPJson = new ArrayList<>();
            behalfInfoPJson.add(getBehalfInfo(getTvText(mAmountEdit1), fileGson1));
            behalfInfoPJson.add(getBehalfInfo(getTvText(mAmountEdit2), fileGson2));
            behalfInfoPJson.add(getBehalfInfo(getTvText(mAmountEdit3), fileGson3));
            postJson = new EnterpriseDataModel(
                    personalInfoModel,
                    serviceInfoPJson,
                    enterpriseInfoPJson,
                    behalfInfoPJson
            );
        }

        Gson gson = new Gson();
        ApiService apiStores = ApiManager.getInstance().create(ApiService.class);
        // The method name string selects the server action. The enterprise id travels as its own
        // argument, and the model is serialized with Gson as the body.
        Call<ResponseBody> call = apiStores.postApp_EnterpriseAdjust_Apply("App.EnterpriseAdjust.Apply", enterprise_eid, gson.toJson(postJson));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String result = Utils_Json.getCode_result(json);
                dismissUploadDialog();
                // The upload dialog is closed before any branch, so it never stays open after a
                // response.
                if (result.equals("200")) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(json);
                    } catch (JSONException e) {
                    }
                    // On success the "data" field is read as a string id, handed to
                    // ApplicationSuccessfulActivity, and this screen finishes so back does not
                    // return to the form.
                    String id = Utils_Json.getStrVal(data, "data");
                    Intent intent = new Intent(act, ApplicationSuccessfulActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                    finish();
                } else if (result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    ToastUtils.show(Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog with no message; the form keeps its
                // contents, and the next submit resets all upload slots.
                dismissUploadDialog();
            }
        });

    }

    /**
     * Turns a slot's JSON array into BehalfInfo file entries holding only each url. The marker
     * "null" or any non-array text throws on parse and leaves the list empty. An entry without
     * "url" throws on getString and ends the loop, keeping the files read before it.
     */
    private EnterpriseDataModel.BehalfInfo getBehalfInfo(String amount, String uri) {
        List<EnterpriseDataModel.BehalfInfo.Files> files = new ArrayList<>();
        try {
            JSONArray behalfInfo = new JSONArray(uri);
            for (int i = 0; i < behalfInfo.length(); i++) {
                JSONObject fileObj = behalfInfo.getJSONObject(i);

                String url = fileObj.getString("url");
                files.add(new EnterpriseDataModel.BehalfInfo.Files(url));
            }
        } catch (JSONException e) {
        }
        return new EnterpriseDataModel.BehalfInfo(amount, files);
    }

    /**
     * Created anew on each submit by showUploadDialog; dismissUploadDialog checks it for null and
     * for showing, so a dismiss before any submit does nothing.
     */
    private progress_upload_dialog mUploadDialog = null;

    /**
     * The dialog cannot be closed by back or by an outside tap, so the user waits for a response;
     * it is sized through Util.setDialogWindow with 0.7 after show.
     */
    private void showUploadDialog() {
        mUploadDialog = new progress_upload_dialog(act);
        mUploadDialog.setCancelable(false);//设置对话框在除非退出程序否则不能退出
        mUploadDialog.setCanceledOnTouchOutside(false);//不能通过外界退出
        //去掉Dialog默认的背景
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        mUploadDialog.show();
        //最后，设置dialog的宽、高

        Util.setDialogWindow(act, mUploadDialog, 0.7);
    }

    private void dismissUploadDialog() {
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
    }


    /**
     * Limits an amount field to two decimal places while typing and normalizes it with
     * Util.keepDecimal when focus leaves.
     */
    private void twoDecimalPlaces(EditText AmountEdit) {
        AmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                if (charSequence.toString().contains(".")) {
                    // Counts the characters after the first dot. For "12.345", the length is 6 and
                    // the dot is at index 2, so 6 − 1 − 2 = 3 > 2, and the text is cut to index 2
                    // + 3, giving "12.34".
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                        charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                        ToastUtils.show("输入请控制小数点后2位");
                        // setText runs the watcher again, but the trimmed text now has two
                        // decimals, so that second pass changes nothing. The cursor is moved to
                        // the end because setText would otherwise reset it.
                        AmountEdit.setText(charSequence);
                        AmountEdit.setSelection(charSequence.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // On focus loss the trimmed text is rewritten through Util.keepDecimal; this also runs for
        // amounts loaded from the server once the field has been focused and left.
        AmountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    AmountEdit.setText(Util.keepDecimal(AmountEdit.getText().toString().trim()));
                }
            }
        });
    }

    /**
     * Binds one grid to its file list. The label picks which adapter field to create and refresh,
     * and it is stored as mSelectImageType when the add cell is tapped. Drag reorders mFile_arr,
     * and a tap either opens the picker or opens the viewer on the image entries.
     */
    private void initDragGridView(DragGridView draggridview, ArrayList<file_bean> mFile_arr, ArrayList<String> mImagePaths, String SelectImageType) {
        // A transparent selector removes the default highlight on tap and drag.
        draggridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        if (SelectImageType.equals("案例合同1")) {
            // The three case-contract grids pass 3 to the adapter constructor, while the others
            // use the single-argument constructor.
            mImage_Grid_Adapter1 = new Image_Grid_Adapter(act, 3);
            mImage_Grid_Adapter1.upDataList(mFile_arr, mImagePaths);
            draggridview.setAdapter(mImage_Grid_Adapter1);
        } else if (SelectImageType.equals("案例合同2")) {
            mImage_Grid_Adapter2 = new Image_Grid_Adapter(act, 3);
            mImage_Grid_Adapter2.upDataList(mFile_arr, mImagePaths);
            draggridview.setAdapter(mImage_Grid_Adapter2);
        } else if (SelectImageType.equals("案例合同3")) {
            mImage_Grid_Adapter3 = new Image_Grid_Adapter(act, 3);
            mImage_Grid_Adapter3.upDataList(mFile_arr, mImagePaths);
            draggridview.setAdapter(mImage_Grid_Adapter3);
        } else if (SelectImageType.equals("职业资格相关证书")) {
            mImage_Grid_Adapter4 = new Image_Grid_Adapter(act);
            mImage_Grid_Adapter4.upDataList(mFile_arr, mImagePaths);
            draggridview.setAdapter(mImage_Grid_Adapter4);
        } else if (SelectImageType.equals("工人意外险保单")) {
            mImage_Grid_Adapter5 = new Image_Grid_Adapter(act);
            mImage_Grid_Adapter5.upDataList(mFile_arr, mImagePaths);
            draggridview.setAdapter(mImage_Grid_Adapter5);
        } else if (SelectImageType.equals("工厂照片")) {
            mImage_Grid_Adapter6 = new Image_Grid_Adapter(act);
            mImage_Grid_Adapter6.upDataList(mFile_arr, mImagePaths);
            draggridview.setAdapter(mImage_Grid_Adapter6);
        } else if (SelectImageType.equals("安全生产许可证")) {
            mImage_Grid_Adapter7 = new Image_Grid_Adapter(act);
            mImage_Grid_Adapter7.upDataList(mFile_arr, mImagePaths);
            draggridview.setAdapter(mImage_Grid_Adapter7);
        } else if (SelectImageType.equals("商标注册证")) {
            mImage_Grid_Adapter8 = new Image_Grid_Adapter(act);
            mImage_Grid_Adapter8.upDataList(mFile_arr, mImagePaths);
            draggridview.setAdapter(mImage_Grid_Adapter8);
        } else if (SelectImageType.equals("产品品牌授权书")) {
            mImage_Grid_Adapter9 = new Image_Grid_Adapter(act);
            mImage_Grid_Adapter9.upDataList(mFile_arr, mImagePaths);
            draggridview.setAdapter(mImage_Grid_Adapter9);
        }
        draggridview.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // the trailing "add" cell cannot be moved
                if (to != mFile_arr.size() && from != mFile_arr.size()) {
                    // Moves the item at from to position to by swapping it one step at a time. For
                    // [a,b,c,d] with from 0 and to 2, the swaps give [b,a,c,d] and then [b,c,a,d],
                    // and set(2, a) leaves it there; moving back from 2 to 0 restores [a,b,c,d].
                    file_bean temp = mFile_arr.get(from);
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(mFile_arr, i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(mFile_arr, i, i - 1);
                        }
                    }
                    mFile_arr.set(to, temp);
                    if (SelectImageType.equals("案例合同1")) {
                        mImage_Grid_Adapter1.notifyDataSetChanged();
                    } else if (SelectImageType.equals("案例合同2")) {
                        mImage_Grid_Adapter2.notifyDataSetChanged();
                    } else if (SelectImageType.equals("案例合同3")) {
                        mImage_Grid_Adapter3.notifyDataSetChanged();
                    } else if (SelectImageType.equals("职业资格相关证书")) {
                        mImage_Grid_Adapter4.notifyDataSetChanged();
                    } else if (SelectImageType.equals("工人意外险保单")) {
                        mImage_Grid_Adapter5.notifyDataSetChanged();
                    } else if (SelectImageType.equals("工厂照片")) {
                        mImage_Grid_Adapter6.notifyDataSetChanged();
                    } else if (SelectImageType.equals("安全生产许可证")) {
                        mImage_Grid_Adapter7.notifyDataSetChanged();
                    } else if (SelectImageType.equals("商标注册证")) {
                        mImage_Grid_Adapter8.notifyDataSetChanged();
                    } else if (SelectImageType.equals("产品品牌授权书")) {
                        mImage_Grid_Adapter9.notifyDataSetChanged();
                    }
                }
            }
        });
        // The cell at index mFile_arr.size() is the add cell; any other index is an existing file.
        draggridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == mFile_arr.size()) {
                    mSelectImageType = SelectImageType;
                    initPopupWindows();
                } else {
                    // Only files that Util.Image accepts open the viewer, and the viewer list
                    // holds only those. For [img a, pdf b, img c] with c tapped (i = 2), the list
                    // is [a, c] and the start index is 1. When two entries share the clicked URL,
                    // the later one sets the index.
                    if (Util.Image(mFile_arr.get(i).getUrl())) {
                        ArrayList<String> strings = new ArrayList<>();
                        int _i = 0;
                        for (int ii = 0; ii < mFile_arr.size(); ii++) {
                            if (Util.Image(mFile_arr.get(ii).getUrl())) {
                                if (mFile_arr.get(ii).getUrl().equals(mFile_arr.get(i).getUrl())) {
                                    _i = strings.size();
                                }
                                strings.add(mFile_arr.get(ii).getUrl());
                            }
                        }
                        imageBrower(_i, strings);
                    }
                }
            }
        });
    }

    /**
     * Shows a bottom menu with two sources: the watermark camera, whose result returns with
     * request code 1111, and the gallery picker, whose result returns with request code 1. The
     * target slot is whatever mSelectImageType holds when the result arrives.
     */
    private void initPopupWindows() {
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem menuItem1 = new MenuItem();
        menuItem1.setText("拍照");
        menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
            @Override
            public void onClickMenuItem(View view, MenuItem menuItem) {
                watermark_data.startCameraActivity(act, 1111);
            }
        });
        MenuItem menuItem2 = new MenuItem();
        menuItem2.setText("选择图片");
        menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem2) {
            @Override
            public void onClickMenuItem(View view, MenuItem menuItem) {
                // When the permission helper returns true, the picker is not opened on this tap.
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act))
                    return;
                // Grid labels allow up to 9 images per pick and single-image labels allow 1, so a
                // single slot receives one path. Camera and video are off in the picker itself.
                ImagePicker.getInstance()
                        .setTitle("示例应用")
                        .showCamera(false)
                        .showImage(true)
                        .showVideo(false)
                        .setMaxCount(mSelectImageType.equals("案例合同1") ||
                                mSelectImageType.equals("案例合同2") ||
                                mSelectImageType.equals("案例合同3") ||
                                mSelectImageType.equals("职业资格相关证书") ||
                                mSelectImageType.equals("工人意外险保单") ||
                                mSelectImageType.equals("工厂照片") ||
                                mSelectImageType.equals("安全生产许可证") ||
                                mSelectImageType.equals("商标注册证") ||
                                mSelectImageType.equals("产品品牌授权书") ? 9 : 1)
                        .setImageLoader(new GlideLoader())
                        .start(act, 1);
            }
        });
        menuItems.add(menuItem1);
        menuItems.add(menuItem2);
        bottomMenuFragment.setMenuItems(menuItems);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    /**
     * Opens ImagePagerActivity with the URL list and the start index; both local paths and full
     * URLs are passed in the same list.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(act, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        act.startActivity(intent);
    }

    /**
     * Routes a returned image to the slot named by mSelectImageType. Single slots replace their
     * bean, load a preview from the local file and show delete, and the licence also starts OCR.
     * Grid slots append to both parallel lists and refresh their adapter. Code 1 brings a list of
     * paths from the picker; code 1111 brings one path with name and type from the camera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<String> selectItems = data.getStringArrayListExtra("selectItems");
            for (int i = 0; i < selectItems.size(); i++) {
                boolean IsContinue = true;
                File file = new File(selectItems.get(i));
                // 104857600 is 100 × 1024 × 1024 bytes. A file of exactly that size is accepted; a
                // larger one is skipped with a toast while the rest of the selection goes on.
                if (file.length() > 104857600L) {//100M
                    Util.showToast(act, "文件大于100M");
                    IsContinue = false;
                }
                if (IsContinue) {
                    String name = "", type = "";
                    try {
                        // The type is the text after the last dot and the name is the text after
                        // the last slash. "/sdcard/DCIM/a.jpg" gives type "jpg" and name "a.jpg".
                        // With no dot, lastIndexOf returns −1, so the type becomes the whole path.
                        type = selectItems.get(i).substring(selectItems.get(i).lastIndexOf(".") + 1);
                        name = selectItems.get(i).substring(selectItems.get(i).lastIndexOf("/") + 1, selectItems.get(i).length());
                    } catch (Exception e) {
                        name = "";
                        type = "";
                    }
                    String size = Util.getFileLength(selectItems.get(i));

                    if (mSelectImageType.equals("选择法人身份证")) {
                        mDentityCardFile = new file_bean(selectItems.get(i), name, type, size);
                        Glide.with(act)
                                .load("file://" + selectItems.get(i))
                                .apply(Util.get_RequestOptions())
                                .into(mDentityCardImage);
                        mDentityCardImageDelete.setVisibility(View.VISIBLE);
                    } else if (mSelectImageType.equals("开户银行许可证")) {
                        mBankingLicenseFile = new file_bean(selectItems.get(i), name, type, size);
                        Glide.with(act)
                                .load("file://" + selectItems.get(i))
                                .apply(Util.get_RequestOptions())
                                .into(mBankingLicenseImage);
                        mBankingLicenseImageDeleta.setVisibility(View.VISIBLE);
                    } else if (mSelectImageType.equals("选择营业执照")) {
                        //营业执照OCR识别
                        UploadFilesOCR(selectItems.get(i));
                        // OCR is started before the bean is replaced. It uploads its own copy, and
                        // when it returns it overwrites the name, address, taxpayer id and legal
                        // person fields.
                        mLicenseFile = new file_bean(selectItems.get(i), name, type, size);
                        Glide.with(act)
                                .load("file://" + selectItems.get(i))
                                .apply(Util.get_RequestOptions())
                                .into(mLicenseImage);
                        mLicenseImageDelete.setVisibility(View.VISIBLE);
                    } else if (mSelectImageType.equals("选择法人授权书")) {
                        mPowerFile = new file_bean(selectItems.get(i), name, type, size);
                        Glide.with(act)
                                .load("file://" + selectItems.get(i))
                                .apply(Util.get_RequestOptions())
                                .into(mPowerImage);
                        mPowerImageDelete.setVisibility(View.VISIBLE);
                    } else if (mSelectImageType.equals("选择劳务资质")) {
                        mLaborFile = new file_bean(selectItems.get(i), name, type, size);
                        Glide.with(act)
                                .load("file://" + selectItems.get(i))
                                .apply(Util.get_RequestOptions())
                                .into(mLaborImage);
                        mLaborImageDelete.setVisibility(View.VISIBLE);
                    } else if (mSelectImageType.equals("选择施工资质")) {
                        mConstructionFile = new file_bean(selectItems.get(i), name, type, size);
                        Glide.with(act)
                                .load("file://" + selectItems.get(i))
                                .apply(Util.get_RequestOptions())
                                .into(mConstructionImage);
                        mConstructionImageDelete.setVisibility(View.VISIBLE);
                    } else if (mSelectImageType.equals("案例合同1")) {
                        mFile_arr1.add(new file_bean(selectItems.get(i), name, type, size));
                        mImagePaths1.add(selectItems.get(i));
                    } else if (mSelectImageType.equals("案例合同2")) {
                        mFile_arr2.add(new file_bean(selectItems.get(i), name, type, size));
                        mImagePaths2.add(selectItems.get(i));
                    } else if (mSelectImageType.equals("案例合同3")) {
                        mFile_arr3.add(new file_bean(selectItems.get(i), name, type, size));
                        mImagePaths3.add(selectItems.get(i));
                    } else if (mSelectImageType.equals("职业资格相关证书")) {
                        mFile_arr4.add(new file_bean(selectItems.get(i), name, type, size));
                        mImagePaths4.add(selectItems.get(i));
                    } else if (mSelectImageType.equals("工人意外险保单")) {
                        mFile_arr5.add(new file_bean(selectItems.get(i), name, type, size));
                        mImagePaths5.add(selectItems.get(i));
                    } else if (mSelectImageType.equals("工厂照片")) {
                        mFile_arr6.add(new file_bean(selectItems.get(i), name, type, size));
                        mImagePaths6.add(selectItems.get(i));
                    } else if (mSelectImageType.equals("安全生产许可证")) {
                        mFile_arr7.add(new file_bean(selectItems.get(i), name, type, size));
                        mImagePaths7.add(selectItems.get(i));
                    } else if (mSelectImageType.equals("商标注册证")) {
                        mFile_arr8.add(new file_bean(selectItems.get(i), name, type, size));
                        mImagePaths8.add(selectItems.get(i));
                    } else if (mSelectImageType.equals("产品品牌授权书")) {
                        mFile_arr9.add(new file_bean(selectItems.get(i), name, type, size));
                        mImagePaths9.add(selectItems.get(i));
                    }
                }
            }
            // Grid adapters are refreshed once after the loop rather than per file, so a
            // multi-image pick redraws a single time.
            if (mSelectImageType.equals("案例合同1")) {
                mImage_Grid_Adapter1.upDataList(mFile_arr1, mImagePaths1);
            } else if (mSelectImageType.equals("案例合同2")) {
                mImage_Grid_Adapter2.upDataList(mFile_arr2, mImagePaths2);
            } else if (mSelectImageType.equals("案例合同3")) {
                mImage_Grid_Adapter3.upDataList(mFile_arr3, mImagePaths3);
            } else if (mSelectImageType.equals("职业资格相关证书")) {
                mImage_Grid_Adapter4.upDataList(mFile_arr4, mImagePaths4);
            } else if (mSelectImageType.equals("工人意外险保单")) {
                mImage_Grid_Adapter5.upDataList(mFile_arr5, mImagePaths5);
            } else if (mSelectImageType.equals("工厂照片")) {
                mImage_Grid_Adapter6.upDataList(mFile_arr6, mImagePaths6);
            } else if (mSelectImageType.equals("安全生产许可证")) {
                mImage_Grid_Adapter7.upDataList(mFile_arr7, mImagePaths7);
            } else if (mSelectImageType.equals("商标注册证")) {
                mImage_Grid_Adapter8.upDataList(mFile_arr8, mImagePaths8);
            } else if (mSelectImageType.equals("产品品牌授权书")) {
                mImage_Grid_Adapter9.upDataList(mFile_arr9, mImagePaths9);
            }
        } else if (requestCode == 1111 && resultCode == RESULT_OK) {
            // The camera result carries its own name and type, so no path parsing is needed here;
            // only the size is computed from the file.
            String filrOutPath = data.getStringExtra("fileOutPath");
            String fileOutType = data.getStringExtra("fileOutType");
            String fileOutName = data.getStringExtra("fileOutName");
            String size = Util.getFileLength(filrOutPath);

            if (mSelectImageType.equals("选择法人身份证")) {
                mDentityCardFile = new file_bean(filrOutPath, fileOutName, fileOutType, size);
                Glide.with(act)
                        .load("file://" + filrOutPath)
                        .apply(Util.get_RequestOptions())
                        .into(mDentityCardImage);
                mDentityCardImageDelete.setVisibility(View.VISIBLE);
            } else if (mSelectImageType.equals("开户银行许可证")) {
                mBankingLicenseFile = new file_bean(filrOutPath, fileOutName, fileOutType, size);
                Glide.with(act)
                        .load("file://" + filrOutPath)
                        .apply(Util.get_RequestOptions())
                        .into(mBankingLicenseImage);
                mBankingLicenseImageDeleta.setVisibility(View.VISIBLE);
            } else if (mSelectImageType.equals("选择营业执照")) {
                //营业执照OCR识别
                UploadFilesOCR(filrOutPath);
                mLicenseFile = new file_bean(filrOutPath, fileOutName, fileOutType, size);
                Glide.with(act)
                        .load("file://" + filrOutPath)
                        .apply(Util.get_RequestOptions())
                        .into(mLicenseImage);
                mLicenseImageDelete.setVisibility(View.VISIBLE);
            } else if (mSelectImageType.equals("选择法人授权书")) {
                mPowerFile = new file_bean(filrOutPath, fileOutName, fileOutType, size);
                Glide.with(act)
                        .load("file://" + filrOutPath)
                        .apply(Util.get_RequestOptions())
                        .into(mPowerImage);
                mPowerImageDelete.setVisibility(View.VISIBLE);
            } else if (mSelectImageType.equals("选择劳务资质")) {
                mLaborFile = new file_bean(filrOutPath, fileOutName, fileOutType, size);
                Glide.with(act)
                        .load("file://" + filrOutPath)
                        .apply(Util.get_RequestOptions())
                        .into(mLaborImage);
                mLaborImageDelete.setVisibility(View.VISIBLE);
            } else if (mSelectImageType.equals("选择施工资质")) {
                mConstructionFile = new file_bean(filrOutPath, fileOutName, fileOutType, size);
                Glide.with(act)
                        .load("file://" + filrOutPath)
                        .apply(Util.get_RequestOptions())
                        .into(mConstructionImage);
                mConstructionImageDelete.setVisibility(View.VISIBLE);
            } else if (mSelectImageType.equals("案例合同1")) {
                mFile_arr1.add(new file_bean(filrOutPath, fileOutName, fileOutType, size));
                mImagePaths1.add(filrOutPath);
                mImage_Grid_Adapter1.upDataList(mFile_arr1, mImagePaths1);
            } else if (mSelectImageType.equals("案例合同2")) {
                mFile_arr2.add(new file_bean(filrOutPath, fileOutName, fileOutType, size));
                mImagePaths2.add(filrOutPath);
                mImage_Grid_Adapter2.upDataList(mFile_arr2, mImagePaths2);
            } else if (mSelectImageType.equals("案例合同3")) {
                mFile_arr3.add(new file_bean(filrOutPath, fileOutName, fileOutType, size));
                mImagePaths3.add(filrOutPath);
                mImage_Grid_Adapter3.upDataList(mFile_arr3, mImagePaths3);
            } else if (mSelectImageType.equals("职业资格相关证书")) {
                mFile_arr4.add(new file_bean(filrOutPath, fileOutName, fileOutType, size));
                mImagePaths4.add(filrOutPath);
                mImage_Grid_Adapter4.upDataList(mFile_arr4, mImagePaths4);
            } else if (mSelectImageType.equals("工人意外险保单")) {
                mFile_arr5.add(new file_bean(filrOutPath, fileOutName, fileOutType, size));
                mImagePaths5.add(filrOutPath);
                mImage_Grid_Adapter5.upDataList(mFile_arr5, mImagePaths5);
            } else if (mSelectImageType.equals("工厂照片")) {
                mFile_arr6.add(new file_bean(filrOutPath, fileOutName, fileOutType, size));
                mImagePaths6.add(filrOutPath);
                mImage_Grid_Adapter6.upDataList(mFile_arr6, mImagePaths6);
            } else if (mSelectImageType.equals("安全生产许可证")) {
                mFile_arr7.add(new file_bean(filrOutPath, fileOutName, fileOutType, size));
                mImagePaths7.add(filrOutPath);
                mImage_Grid_Adapter7.upDataList(mFile_arr7, mImagePaths7);
            } else if (mSelectImageType.equals("商标注册证")) {
                mFile_arr8.add(new file_bean(filrOutPath, fileOutName, fileOutType, size));
                mImagePaths8.add(filrOutPath);
                mImage_Grid_Adapter8.upDataList(mFile_arr8, mImagePaths8);
            } else if (mSelectImageType.equals("产品品牌授权书")) {
                mFile_arr9.add(new file_bean(filrOutPath, fileOutName, fileOutType, size));
                mImagePaths9.add(filrOutPath);
                mImage_Grid_Adapter9.upDataList(mFile_arr9, mImagePaths9);
            }
        }
    }

    //OCR识别证书
    private void UploadFilesOCR(String CardPath) {
        // Shows the shared loading dialog, uploads the licence image alone, then sends the last
        // returned URL to OCR. The loading dialog is closed in postOcrRecognizeBusinessLicense,
        // not here.
        Util.showdialog(act, "");
        List<task_item.FileBean> localFiles = new ArrayList<>();
        localFiles.add(new task_item.FileBean(CardPath, "", "", ""));
        // This upload uses the single-argument Upload_file_Management constructor, unlike
        // UploadFileManagement, and has no progress listener.
        Upload_file_Management Upload_file_Management = new Upload_file_Management(act);
        Upload_file_Management.GetSignature(localFiles);
        Upload_file_Management.setOnUploadClickListener(new Upload_file_Management.OnUploadClickListener() {
            @Override
            public void onUploadClick(int code, List<task_item.FileBean> fileBeans) {
                // The result code is not checked. The loop keeps the last bean's URL, which with
                // one file sent is that file's; with an empty list, url stays empty and is still
                // passed on.
                String url = "";
                for (int i = 0; i < fileBeans.size(); i++) {
                    url = fileBeans.get(i).getUrl();
                }
                postOcrRecognizeBusinessLicense(url);
            }
        });
    }

    //营业执照OCR识别证书
    private void postOcrRecognizeBusinessLicense(String url) {
        // Asks the server to read the licence at the given URL and, on result 200, fills four form
        // fields from "data".
        ApiManager.getInstance().create(ApiService.class).postV3Tj_Ocr_RecognizeBusinessLicense("V3Tj.Ocr.RecognizeBusinessLicense", url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String state = Utils_Json.getCode_result(json);
                // Dismissed before branching, so the loading dialog closes on every response
                // outcome, and onFailure closes it too.
                Util.dialog_dismiss();
                if (state.equals("200")) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(json).getJSONObject("data");
                    } catch (JSONException e) {
                    }
                    String companyName = Utils_Json.getStrVal(data, "companyName");
                    String businessAddress = Utils_Json.getStrVal(data, "businessAddress");
                    String creditCode = Utils_Json.getStrVal(data, "creditCode");
                    String legalPerson = Utils_Json.getStrVal(data, "legalPerson");

                    // These writes replace anything the user typed. Setting mPersonEdit fires its
                    // watcher, so a recognized name different from the contact shows the
                    // authorization section.
                    mNameEdit.setText(companyName);
                    mAddressEdit.setText(businessAddress);
                    mLicenseCodeEdit.setText(creditCode);
                    mPersonEdit.setText(legalPerson);
                } else if (state.equals("10101")) {
                    // Result 10101 handling matches postSetCollection: clear preferences, finish
                    // all tracked activities and open LoginActivity.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Opens a cancelable single-choice dialog preselected with the given id. Only the 承接体量 title
     * has a handler, which stores both the shown content and the id. It is sized with
     * Util.setDialogWindowBottom at 0.5 after show.
     */
    private void showSingleChoiceDialog(final String title, final ArrayList<SingleChoiceDialog.SingleChoiceBean> singleChoice, final String singleChoiceId) {
        SingleChoiceDialog dialog = new SingleChoiceDialog(act, title, singleChoice, singleChoiceId);
        dialog.setCancelable(true);//可通过返回键关闭
        dialog.setCanceledOnTouchOutside(true);//可点击外部关闭
        dialog.show();
        dialog.setOnDismissClickListener(result -> {
            if (title.equals("承接体量")) {
                mMeasureTv.setText(result.getContent());
                measureSingleChoiceId = result.getId();
            }
        });
        //最后，设置dialog的宽、高
        Util.setDialogWindowBottom(act, dialog, 0.5);
    }

    /**
     * Opens the products dialog with the current raw label JSON. On dismiss, the result replaces
     * product_labels, and the display text and factory section are recomputed with the same rules
     * as the load path.
     */
    private void showSelectProductsDialog() {
        SelectProductsDialog dialog = new SelectProductsDialog(act, product_labels);
        dialog.setCancelable(true);//可通过返回键关闭
        dialog.setCanceledOnTouchOutside(true);//可点击外部关闭
        dialog.show();
        dialog.setOnDismissClickListener(result -> {
            // The result is stored before it is parsed, so text that is not a JSON array is still
            // kept in product_labels while the display becomes empty.
            product_labels = result;
            String product_labels_str = "";
            try {
                JSONArray product_labels_arr = new JSONArray(product_labels);
                for (int i = 0; i < product_labels_arr.length(); i++) {
                    try {
                        String name = Utils_Json.getStrVal(product_labels_arr.getJSONObject(i), "name");
                        if (product_labels_str.isEmpty()) {
                            product_labels_str = name;
                        } else {
                            product_labels_str = product_labels_str + "，" + name;
                        }
                    } catch (JSONException e) {
                    }
                }
            } catch (JSONException e) {
            }
            mMainProductsTv.setText(product_labels_str);
            // Same exact-match rule as the load path: only a lone 保险 label hides the factory
            // section.
            if (product_labels_str.equals("保险")) {
                mFactoryDetailsLinear.setVisibility(View.GONE);
            } else {
                mFactoryDetailsLinear.setVisibility(View.VISIBLE);
            }
        });
        //最后，设置dialog的宽、高
        Util.setDialogWindowBottom(act, dialog, 0.7);
    }

    /**
     * Opens the city dialog with the current value and one reference city, and writes the result
     * to the field chosen by the title. The service city passes no reference. The others use the
     * other field's value, falling back to their own when it is empty, cut to the part before the
     * first "，".
     */
    private void showSelectCityDialog(final String title, final String select_type, final String city, final String _city) {
        String _city_2 = "";
        if (title.equals("服务城市")) {
            _city_2 = "";
        } else {
            // For example, opening the major dialog with major "A" and minor "B，C" gives reference
            // "B". Opening the minor dialog with an empty major and minor "B，C" falls back to
            // "B，C" and gives "B".
            _city_2 = _city.isEmpty() ? city : _city;
            if (_city_2.contains("，")) {
                _city_2 = _city_2.split("，")[0];
            }
        }
        SelectCityDialog dialog = new SelectCityDialog(act, title, select_type, city, _city_2);
        dialog.setCancelable(true);//可通过返回键关闭
        dialog.setCanceledOnTouchOutside(true);//可点击外部关闭
        dialog.show();
        // The dialog result text is written as is, so a multi-choice result is expected to use "，"
        // for the split in postSetCollection.
        dialog.setOnDismissClickListener(result -> {
            if (title.equals("主要城市")) {
                mMajorCitiesTv.setText(result);
            } else if (title.equals("次要城市")) {
                mMinorCitiesTv.setText(result);
            } else if (title.equals("服务城市")) {
                mMainProductsCityTv.setText(result);
            }
        });
        //最后，设置dialog的宽、高
        Util.setDialogWindowBottom(act, dialog, 0.7);
    }

    /**
     * Builds the capacity hint as plain text, a clickable 保证金规则 link and a closing word, all
     * appended to mMeasureHint. It must be called once, since it appends rather than replaces.
     */
    private void initMeasureHint() {
        SpannableString clickString = new SpannableString("保证金规则");
        // Tapping the link records two statistics entries and opens ContactLetterActivity with the
        // link text as its title.
        clickString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                StatisticsBase.insertData("保证金规则");
                StatisticsBase.setCurrent_page("保证金规则");
                Intent intent = new Intent(act, ContactLetterActivity.class);
                intent.putExtra("title", "保证金规则");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in the c409dfe color without an underline, overriding the
                // default link style.
                ds.setColor(getResources().getColor(R.color.c409dfe));
                ds.setUnderlineText(false);
            }
        }, 0, clickString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mMeasureHint.append(new SpannableString("提示：所选承接体量越高对应的垫资能力及保证金金额越大，需慎重选择，详见"));
        mMeasureHint.append(clickString);
        mMeasureHint.append(new SpannableString("要求"));
        // LinkMovementMethod is needed for taps on the span to reach onClick. The highlight color
        // replaces the default tap highlight.
        mMeasureHint.setMovementMethod(LinkMovementMethod.getInstance());
        mMeasureHint.setHighlightColor(getResources().getColor(R.color.main_bg_color));//消除点击痕迹
    }
}
