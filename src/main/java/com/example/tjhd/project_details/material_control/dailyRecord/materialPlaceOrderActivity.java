package com.example.tjhd.project_details.material_control.dailyRecord;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.R;

/**
 * Placing a material order (下单). Its text boxes share addTextChangedListener: input is held to a
 * number of characters.
 */
public class materialPlaceOrderActivity extends BaseActivity implements BaseInterface {

    /** Holds the box to max characters: longer input is cut back and a toast tells the limit. */
    public static void addTextChangedListener(EditText edit, int max, Activity act) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > max) {
                    s.delete(max, s.length());
                    Util.showToast(act, "最多输入" + max + "字");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_place_order);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_material_place_order_finish));
        addTextChangedListener(findViewById(R.id.activity_material_place_order_content), 500, act);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViewOper() {
    }
}
