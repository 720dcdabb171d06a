/*
 * Form for creating or editing one material entry. initView, initData and initViewOper must run in
 * that order, because the later two use the views found first. The "type" extra picks the mode,
 * and in edit mode the fields are filled from the JSON of the passed material_item_data, using
 * fallback keys. Confirming checks the name and then resolves the image: no image, an existing
 * remote address cut back to its storage key, or a local file that is uploaded first.
 * save_material then builds the JSON, works out price times quantity, puts the new item in the
 * static material_item_data field and finishes with result 2 for new or 3 plus the position for
 * edit. The picked image comes back through onActivityResult with request code 1.
 */
package com.example.tjhd.material_plan.new_material;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.material_plan.constructor.material_item_data;
import com.example.tjhd.my_activity.activity.ShowImageActivity;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.upload_file.Upload_file_Management;
import com.example.tjhd_hy.project.utils.ToastUi;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class new_editor_material_Activity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;//返回
    private TextView mTv_title;        //标题
    private EditText mTv_name;       //名称
    private EditText mTv_ggxh;       //规格型号
    private EditText mTv_pp;        //品牌
    private EditText mTv_dw;        //单位
    private EditText mTv_sl;        //数量
    private EditText mTv_dj;        //单价
    private EditText mTv_bz;         //备注
    private ImageView mImageview;       //照片
    private ImageView mImageview_delete;       //照片删除标记
    private Button mButton;         //确定
    /**
     * Always gives two decimals and a leading zero, so 0.5 becomes "0.50".
     */
    private final DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * "new" means create, and any other value means edit. The "type" extra must be present,
     * because initData calls equals on it.
     */
    private String mType="";
    /**
     * The way the result goes back: each save overwrites it, and the calling screen reads it after
     * this screen finishes with result 2 or 3.
     */
    public static com.example.tjhd.material_plan.constructor.material_item_data material_item_data;
    /**
     * Only used in edit mode, where it is sent back in the result so the caller knows which item
     * to replace.
     */
    private int mBj_position = 0;
    /**
     * Has three states: "" for no image, text starting with "http" for an already-stored remote
     * image, and anything else for a local file path still to be uploaded.
     */
    private String mImageview_url = "";
    /**
     * Copied from the incoming item and written unchanged onto the saved item.
     */
    private boolean isselect = false ;
    private RequestOptions mOptions = new RequestOptions()
            .centerCrop()
            .dontAnimate()
            .format(DecodeFormat.PREFER_RGB_565)
            .placeholder(R.mipmap.icon_image_default)
            .error(R.drawable.fragment_data_list_item_nodata);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_editor_material);

        initView();                 //控件
        initData();                 //数据源
        initViewOper();             //控件操作
    }

    @Override
    public void initView() {
        mFinish = (ImageView) findViewById(R.id.activity_new_editor_material_finish);
        mTv_title = (TextView) findViewById(R.id.activity_new_editor_material_title);
        mTv_name = (EditText) findViewById(R.id.activity_new_editor_material_name);
        mTv_ggxh = (EditText) findViewById(R.id.activity_new_editor_material_ggxh);
        mTv_pp = (EditText) findViewById(R.id.activity_new_editor_material_pp);
        mTv_dw = (EditText) findViewById(R.id.activity_new_editor_material_dw);
        mTv_sl = (EditText) findViewById(R.id.activity_new_editor_material_sl);
        mTv_dj = (EditText) findViewById(R.id.activity_new_editor_material_dj);
        mTv_bz = (EditText) findViewById(R.id.activity_new_editor_material_bz);
        mImageview = (ImageView) findViewById(R.id.activity_new_editor_material_imageview);
        mImageview_delete = (ImageView) findViewById(R.id.activity_new_editor_material_imageview_delete);
        mButton = (Button) findViewById(R.id.activity_new_editor_material_button);

        //mTv_sl 两个控件只能输入小数后两位，防止用户随意输入
        //控制输入的text
        final boolean[] isDotTooMuch = {false, false};
        TextWatcher mWatcher1 = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //小数点后超过2位时，标记需要删除尾部字符
                if (s.toString().contains(".")) {
                    // Counts the characters from the last dot to the end, dot included. "12.345"
                    // gives 6 - 2 = 4, which means three decimals and too many. "12.34" gives 3,
                    // which passes.
                    int i = s.length() - s.toString().lastIndexOf(".");
                    isDotTooMuch[0] = i >= 4;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }

                //输入框小数点后小于2位时，正常显示, 当大于两位时，删除尾部字符，光标置于末尾
                if (isDotTooMuch[0]) {
                    // Only the last character is removed. setText runs the watcher again, so the
                    // flag is worked out anew for the shorter text: "1.234" becomes "1.23", where
                    // i = 3 clears the flag.
                    mTv_sl.setText(s.toString().substring(0, s.toString().length() - 1));
                    mTv_sl.setSelection(mTv_sl.getText().length());
                }

                //当第一个字符为小数点时 添加0
                if (s.toString().startsWith(".")) {
                    // ".5" becomes "0.5". The cursor is moved to the end because setText puts it
                    // back at the start.
                    mTv_sl.setText("0" + s);
                    mTv_sl.setSelection(mTv_sl.getText().length());
                }
            }
        };
        mTv_sl.addTextChangedListener(mWatcher1);

        //mTv_dj
        TextWatcher mWatcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //小数点后超过2位时，标记需要删除尾部字符
                if (s.toString().contains(".")) {
                    int i = s.length() - s.toString().lastIndexOf(".");
                    // Same two-decimal rule as the quantity field, using the second flag.
                    isDotTooMuch[1] = i >= 4;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }

                //输入框小数点后小于2位时，正常显示, 当大于两位时，删除尾部字符，光标置于末尾
                if (isDotTooMuch[1]) {
                    mTv_dj.setText(s.toString().substring(0, s.toString().length() - 1));
                    mTv_dj.setSelection(mTv_dj.getText().length());
                }

                //当第一个字符为小数点时 添加0
                if (s.toString().startsWith(".")) {
                    mTv_dj.setText("0" + s);
                    mTv_dj.setSelection(mTv_dj.getText().length());
                }
            }
        };
        mTv_dj.addTextChangedListener(mWatcher2);

    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        mType=intent.getStringExtra("type");
        if (mType.equals("new")){
            mTv_title.setText("新建材料");
            mImageview.setImageResource(R.drawable.icon_addpic_unfocused);
            mImageview_delete.setVisibility(View.GONE);
            isselect = false;
        }else {         //edit
            mTv_title.setText("编辑材料");
            // In edit mode the item comes in as a Serializable extra. If no position is passed, it
            // defaults to 0.
            material_item_data materialItemData = (material_item_data) intent.getSerializableExtra("material_item_data");
            mBj_position = intent.getIntExtra("position",0);
            isselect = materialItemData.isIsselect();
            String json = materialItemData.getJson();
            JSONObject jsonObject = null;
            String pp = "";
            String name = "";
            String ggxh = "";
            String unit = "";
            String price = "";
            String remark = "";
            String image = "";
            try {
                // If a key that has no fallback (name, brand_name, image, or both spec and
                // stander) is missing, control jumps to the outer catch. Fields read before that
                // keep their values, and the rest stay "".
                jsonObject = new JSONObject(json);
                name = jsonObject.getString("name");
                pp = jsonObject.getString("brand_name");
                try {
                    // Uses "spec" first and "stander" when spec is missing.
                    ggxh = jsonObject.getString("spec");
                }catch (JSONException e){
                    ggxh = jsonObject.getString("stander");     //兼容部分材料名称不同字段
                }
                try {
                    // A unit that is missing or empty is replaced by used_unit. If unit is empty
                    // and used_unit is missing, the unit stays "".
                    unit = jsonObject.getString("unit");
                    if (unit.equals("")){
                        try {
                            unit = jsonObject.getString("used_unit");
                        }catch (JSONException e){
                        }
                    }
                }catch (JSONException e){
                    unit = jsonObject.getString("used_unit");
                }
                try {
                    // Looks for the price under budget_price_tax, then used_price, then price.
                    price = jsonObject.getString("budget_price_tax");
                }catch (JSONException e){
                    try {
                        price = jsonObject.getString("used_price");
                    }catch (JSONException ee){
                        price = jsonObject.getString("price");
                    }
                }
                if (price.equals("null")){  //当值为"null"的处理
                    price="";
                }
                image = jsonObject.getString("image");
                try {
                    remark = jsonObject.getString("remark");
                    if (remark.equals("null")){  //当值为"null"的处理
                        remark="";
                    }
                }catch (JSONException e){
                    remark = "";
                }

            }catch (JSONException e){
            }

            mTv_name.setText(name);
            mTv_ggxh.setText(ggxh);
            mTv_pp.setText(pp);
            mTv_dw.setText(unit);
            mTv_dj.setText(price);
            mTv_bz.setText(remark);

            // The quantity comes from the item itself, not from its JSON.
            String number = materialItemData.getNumber();
            mTv_sl.setText(number);
            // A stored image key is shown by adding the storage base address in front of it. That
            // full address is kept in mImageview_url so a save can recognise it as remote.
            if (image.equals("")){
                mImageview_url = "";
                mImageview.setImageResource(R.drawable.icon_addpic_unfocused);
                mImageview_delete.setVisibility(View.GONE);
            }else {
                mImageview_url = "https://oss.example/"+image;
                Glide.with(act)
                        .load("https://oss.example/"+image)
                        .apply(mOptions)
                        .into(mImageview);
                mImageview_delete.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initViewOper() {
        mImageview_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the address makes the next save write an empty image.
                mImageview_url ="";
                mImageview.setImageResource(R.drawable.icon_addpic_unfocused);
                mImageview_delete.setVisibility(View.GONE);
            }
        });

        mImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether an image is set is judged by comparing the drawable's constant state
                // with the add-picture placeholder. The placeholder opens the picker for a single
                // image with request code 1, and any other image opens a full-size preview of
                // mImageview_url.
                Drawable drawable1 = mImageview.getDrawable();
                Drawable drawable2 = getResources().getDrawable(R.drawable.icon_addpic_unfocused);
                Drawable.ConstantState cs1 = drawable1.getConstantState();
                Drawable.ConstantState cs2 = drawable2.getConstantState();
                if(cs1.equals(cs2)){
                    ImagePicker.getInstance()
                            .setTitle("示例应用")//设置标题
                            .showCamera(false)//设置是否显示拍照按钮
                            .showImage(true)//设置是否展示图片
                            .showVideo(false)//设置是否展示视频
                            .setMaxCount(1)//设置最大选择图片数目
                            .setImageLoader(new GlideLoader())//设置自定义图片加载器
                            .start(act, 1);
                }else {
                    Intent intent = new Intent(act, ShowImageActivity.class);
                    intent.putExtra("url",mImageview_url);
                    startActivity(intent);
                }
            }
        });

        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Name is the only required field, and every other input may be empty.
                final String name = mTv_name.getText().toString().trim();
                if (name.equals("")){
                    ToastUi.getToastEmail().ToastShow_textview(act,null,"请输入材料名称");
                    return;
                }
                // This progress dialog is dismissed inside save_material, so every path below must
                // end there.
                Util.showdialog(act,"保存中...");

                if (mImageview_url.equals("")){
                    save_material(name,mImageview_url);
                }else {
                    // A remote address has its base prefix removed, giving back the key that
                    // initData read. A key "a/b.jpg" is shown with the prefix and saved again as
                    // "a/b.jpg".
                    if (mImageview_url.substring(0,4).equals("http")){ //完整的网络地址
                        mImageview_url  = mImageview_url.replace("https://oss.example/","");
                        save_material(name,mImageview_url);
                    }else { //直接是一个文件路径。本地file
                        // A local file is uploaded on a worker thread. If the status is 200,
                        // save_material runs once for each returned file, which is once for a
                        // single picked image. Any other status still saves the entry, with no
                        // image.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                File file = new File(mImageview_url);
                                List<task_item.FileBean> fileBean = new ArrayList<>();
                                String file_length = Util.getFileLength(mImageview_url);
                                // The file is always sent with type "jpg", and its length comes
                                // from Util.getFileLength.
                                fileBean.add(new task_item.FileBean(mImageview_url,"jpg",file.getName(),file_length));

                                Upload_file_Management upload_file_management = new Upload_file_Management(act);
                                upload_file_management.GetSignature(fileBean);
                                upload_file_management.setOnUploadClickListener(new Upload_file_Management.OnUploadClickListener() {
                                    @Override
                                    public void onUploadClick(int status, List<task_item.FileBean> fileBeanList) {
                                        if (status == 200){
                                            for (int i=0;i<fileBeanList.size();i++){
                                                String url = fileBeanList.get(i).getUrl();
                                                save_material(name,url);
                                            }
                                        }else {
                                            save_material(name,"");
                                        }
                                    }
                                });
                            }
                        };
                        thread.start();
                    }
                }
            }
        });

    }

    /**
     * Reads every field trimmed and stores the result only in memory. Only the primary keys (spec,
     * unit, budget_price_tax) are written, so reopening the item for editing takes the first
     * branch of each fallback.
     */
    private void save_material(String name,String url){
        final String pp = mTv_pp.getText().toString().trim();
        final String ggxh = mTv_ggxh.getText().toString().trim();
        final String dw = mTv_dw.getText().toString().trim();
        final String dj = mTv_dj.getText().toString().trim();
        final String bz = mTv_bz.getText().toString().trim();
        final String sl = mTv_sl.getText().toString().trim();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name",name);
            jsonObject.put("brand_name",pp);
            jsonObject.put("spec",ggxh);
            jsonObject.put("unit",dw);
            jsonObject.put("budget_price_tax",dj);
            jsonObject.put("remark",bz);
            jsonObject.put("image",url);
        }catch (JSONException e){}
        String subtotal = "";
        // A subtotal is only worked out when both price and quantity are filled in. Price "12.5"
        // and quantity "3" give mul 37.5, formatted as "37.50". Otherwise the subtotal stays "".
        if (!dj.equals("") && !sl.equals("")){
            double rm = mul(Double.parseDouble(dj),Double.parseDouble(sl));
            subtotal = df.format(rm);
        }

        material_item_data = new material_item_data(jsonObject.toString(),sl,subtotal);
        material_item_data.setUnit(dw);
        material_item_data.setIsselect(isselect);

        // The result code tells the caller whether to add a new item (2) or replace the one at the
        // returned position (3).
        if (mType.equals("new")){
            setResult(2);
        }else {
            Intent intent = new Intent();
            intent.putExtra("position",mBj_position);
            setResult(3,intent);
        }
        Util.dialog_dismiss();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<String> imagePaths = data.getStringArrayListExtra("selectItems");
            // Keeps the last path returned. With the picker limited to one image, that is the only
            // one.
            for (int i=0;i<imagePaths.size();i++){
                mImageview_url = imagePaths.get(i);
            }
            Glide.with(act)
                    .load("file://"+mImageview_url)
                    .apply(mOptions)
                    .into(mImageview);
            mImageview_delete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提供（相对）精确的乘法运算。 相乘之积后保留2位小数，舍入模式采用四舍五入
     */
    public static double mul(double v1, double v2) {
        // Going through Double.toString keeps the short decimal form. Then 1.005 × 1 becomes
        // BigDecimal "1.005" and rounds to 1.01, and 0.1 × 3 gives exactly 0.3.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).setScale(2, RoundingMode.HALF_UP).doubleValue();

    }
}
