/*
 * Form for adding or editing one cost-list entry with name, unit, quantity and unit price, showing
 * quantity times price as the total. Each number field gets a TextWatcher that rejects minus signs
 * and more than two decimals, stores its text in editQuantity or editPrice and recalculates the
 * total. An incoming CostsBean switches the screen to edit mode and pre-fills the fields. On
 * confirm the fields are validated, normalized with Util.keepDecimal and returned to the caller as
 * a new CostsBean with RESULT_OK.
 */
package com.example.tjhd.project_details.change_negotiation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.change_negotiation.adapter.NewChangeBean;
import com.hjq.toast.ToastUtils;

public class NewChangeAddQuotaActivity extends BaseActivity implements BaseInterface {


    //关闭界面
    private ImageView mFinish;
    //标题
    private TextView mTvTitle;
    //清单名称
    private EditText mEditName;
    //单位
    private EditText mEditUnit;
    //工程量
    private EditText mEditQuantity;
    //单价
    private EditText mEditPrice;
    //根据项目来源设置文服务 （单价|成本单价）
    private TextView mEditPriceHead;
    //合价
    private TextView mTvPriceTotal;
    //根据项目来源设置文服务 （合价|成本合价）
    private TextView mTvPriceTotalHead;
    //确定按钮
    private Button mButton;
    //工程量
    private String editQuantity="";
    //记录id
    private String id="";
    //单价
    private String editPrice="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_change_add_quota);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_new_change_add_quota_finish);
        mTvTitle=findViewById(R.id.activity_new_change_add_quota_title);
        mEditName=findViewById(R.id.activity_new_change_add_quota_name);
        mEditUnit=findViewById(R.id.activity_new_change_add_quota_unit);
        mEditQuantity=findViewById(R.id.activity_new_change_add_quota_quantity);
        mEditPrice=findViewById(R.id.activity_new_change_add_quota_price);
        mEditPriceHead=findViewById(R.id.activity_new_change_add_quota_price_head);
        mTvPriceTotal=findViewById(R.id.activity_new_change_add_quota_total_price);
        mTvPriceTotalHead=findViewById(R.id.activity_new_change_add_quota_total_price_head);
        mButton=findViewById(R.id.activity_new_change_add_quota_button);
        twoDecimalPlaces(mEditQuantity,"工程量");
        twoDecimalPlaces(mEditPrice,"单价");
    }

    private void twoDecimalPlaces(EditText mEditText,String name) {
        mEditText.addTextChangedListener(new TextWatcher() {
            // setText below fires onTextChanged again on the same field; this flag makes that
            // nested call return at once instead of recursing.
            private boolean isChanging; // 标志变量，防止递归调用

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 无需实现
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isChanging) {
                    return; // 如果正在修改中，直接返回
                }
                isChanging = true; // 标志设置为正在修改中
                String text = s.toString();

                // A minus sign anywhere clears the whole field, so negative values can never be
                // typed.
                if (text.contains("-")){
                    mEditText.setText("");
                    ToastUtils.show("不能输入负数");
                    isChanging=false;
                    return;
                }
                // A lone decimal point is cleared, which keeps "." from reaching the total
                // calculation.
                if (text.equals(".")) {
                    mEditText.setText("");
                    isChanging = false;
                    return;
                }
                // Cuts extra decimals: "12.345" has its point at index 2 and 3 decimals, so it
                // becomes substring(0, 5), which is "12.34", and a toast is shown.
                if (text.contains(".")) {
                    int decimalPointIndex = text.indexOf(".");
                    int decimalPlaces = text.length() - decimalPointIndex - 1;

                    if (decimalPlaces > 2) {
                        text = text.substring(0, decimalPointIndex + 3);
                        ToastUtils.show("输入请控制小数点后2位");
                    }
                }

                // The text is written back even when unchanged, and the cursor is put at the end
                // because setText would otherwise move it.
                mEditText.setText(text);
                mEditText.setSelection(text.length()); // 重新设置光标位置在文本末尾

                isChanging = false; // 修改完成后，标志设置为未修改状态
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name argument decides which field value is cached, and the total is
                // recomputed after every change to either field.
                if (name.equals("工程量")){
                    editQuantity=mEditText.getText().toString();
                }else if (name.equals("单价")){
                    editPrice=mEditText.getText().toString();
                }
                calculatePrice();
            }
        });
        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            // On leaving the field, a value that parses above zero is rewritten through
            // Util.keepDecimal; empty or zero text is left as typed.
            if (!hasFocus) {
                String text = mEditText.getText().toString();
                if (!text.isEmpty()&&Double.parseDouble(text)>0){
                    mEditText.setText(Util.keepDecimal(text));
                }
            }
        });
    }
    /**
     * 计算合价
     */
    private void calculatePrice() {

        // Either value empty or not a positive number shows 0.00 instead of a product.
        if (TextUtils.isEmpty(editQuantity) || TextUtils.isEmpty(editPrice)) {
            mTvPriceTotal.setText("0.00");
            return;
        }

        if (!isValidPositiveNumber(editQuantity) || !isValidPositiveNumber(editPrice)) {
            mTvPriceTotal.setText("0.00");
            return;
        }
        // For example, quantity "2.5" and price "4" give Util.mul(2.5, 4), and the result is shown
        // through Util.keepDecimal.
        double price= Util.mul(Double.parseDouble(editQuantity), Double.parseDouble(editPrice));
        mTvPriceTotal.setText(Util.keepDecimal(price));
    }

    private boolean isValidPositiveNumber(String numberString) {
        try {
            double number = Double.parseDouble(numberString);
            return number > 0;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Same test as isValidPositiveNumber but returns false for null or empty text before parsing;
     * the confirm button uses this one.
     */
    private boolean isGreaterThanZero(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        try {
            double value = Double.parseDouble(str);
            return value > 0;
        } catch (Exception e) {
            // 输入的字符串无法转换为数字，或者转换过程中出现异常
            return false;
        }
    }
    @Override
    public void initData() {
        // Without source_type the labels read as price excluding tax; 维修结算 switches them to cost
        // price; any other value keeps the layout's own labels.
        if (getIntent().getStringExtra("source_type")==null){
            mEditPriceHead.setText("单价(除税) ：");
            mEditPrice.setHint("请输入单价（除税）");
            mTvPriceTotalHead.setText("合价(除税) ：");
        }else if (getIntent().getStringExtra("source_type").equals("维修结算")){
            mEditPriceHead.setText("成本单价：");
            mEditPrice.setHint("请输入成本单价");
            mTvPriceTotalHead.setText("成本合价：");
        }

        NewChangeBean.CostsBean costsBean= (NewChangeBean.CostsBean)getIntent().getSerializableExtra("data");
        // A missing data extra means add mode and id stays empty; otherwise the entry's id is kept
        // so the returned bean replaces that entry.
        if (costsBean==null){
            mTvTitle.setText("添加费用清单");
        }else {
            id=costsBean.getId();
            mTvTitle.setText("编辑费用清单");
            mEditName.setText(costsBean.getName());
            mEditUnit.setText(costsBean.getUnit());
            // These setText calls run the watchers, which cache the values and recompute the
            // total, and the next line then replaces that total with the bean's stored value.
            mEditQuantity.setText(costsBean.getQuantity());
            mEditPrice.setText(costsBean.getPrice());
            mTvPriceTotal.setText(costsBean.getPriceTotal());
        }
    }

    @Override
    public void initViewOper() {

        /**
         * 确定
         */
        mButton.setOnClickListener(view -> {
            //清单名称
            String editName=mEditName.getText().toString().trim();
            if (editName.isEmpty()){
                ToastUtils.show("请输入清单名称");
                return;
            }
            //单位
            String editUnit=mEditUnit.getText().toString().trim();
            if (editUnit.isEmpty()){
                ToastUtils.show("请输入单位");
                return;
            }
            //工程量
            String editQuantity=mEditQuantity.getText().toString().trim();
            if (editQuantity.isEmpty()){
                ToastUtils.show("请输入工程量");
                return;
            }
            // Quantity and price must each be non-empty and parse above zero; the first failing
            // check shows its toast and stops the save.
            if (!isGreaterThanZero(editQuantity)) {
                ToastUtils.show("工程量请输入大于0的数字");
                return;
            }
            // The normalized quantity, not the raw text, goes into the returned bean.
            editQuantity=Util.keepDecimal(editQuantity);

            //单价
            String editPrice=mEditPrice.getText().toString().trim();
            if (editPrice.isEmpty()){

                ToastUtils.show("请输入单价");
                return;
            }
            //单价是否大于0
            if (!isGreaterThanZero(editPrice)){
                ToastUtils.show("单价请输入大于0的数字");
                return;
            }
            editPrice=Util.keepDecimal(editPrice);
            //合价
            String tvPriceTotal=getTvText(mTvPriceTotal);
            //创建费用清单项
            NewChangeBean.CostsBean costsBean=new NewChangeBean.CostsBean(id,editName,editUnit,editQuantity,editPrice,tvPriceTotal);
            ToastUtils.show("操作成功");
            //返回给上个界面
            Intent intent=new Intent();
            intent.putExtra("data" , costsBean);
            setResult(RESULT_OK, intent);
            finish();
        });

        //返回关闭界面
        mFinish.setOnClickListener(view -> {
            HintDialogBase.showDialog(act,"确认返回后将不会保存当前操作，是否继续？",
                    "确认返回","取消");
            // Only the 确认返回 choice closes the form without returning a result.
            HintDialogBase.setOnClickListener(name -> {
                if (name.equals("确认返回")){
                    finish();
                }
            });
        });

    }
}
