/*
 * Lets the user pick one of four initiation types for a merged change and then either opens
 * ConsolidateChangeActivity or hands the choice back to whoever launched this screen. An incoming
 * selectName pre-selects that type and also marks that the screen was opened for a result. Item
 * clicks in the adapter update selectName, which the next button reads.
 */
package com.example.tjhd.project_details.change_negotiation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.change_negotiation.adapter.SelectTheInitiationTypeAdapter;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;

public class SelectTheInitiationTypeActivity extends BaseActivity implements BaseInterface {


    //标题栏返回
    private ImageView mFinish;
    //记录选中类型
    private String selectName="";
    //记录上个界面的名称
    private String type_name;
    //列表
    private RecyclerView mRecycler;
    //适配器
    private SelectTheInitiationTypeAdapter mAdapter;
    //下一步
    private Button mButton;
    //请求id
    private String global_id;
    //项目id
    private String project_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_the_initiation_type);

        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_select_the_initiation_type_finish);
        mRecycler=findViewById(R.id.activity_select_the_initiation_type_recycler);
        mButton=findViewById(R.id.activity_select_the_initiation_type_button);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new SelectTheInitiationTypeAdapter();
        // The list is empty until initData supplies the four types.
        mAdapter.upDataList(null,selectName);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        type_name = intent.getStringExtra("selectName");
        global_id=intent.getStringExtra("global_id");
        project_id=intent.getStringExtra("project_id");
        // A non-null incoming name becomes the pre-selected type shown by the adapter.
        if (type_name!=null){
            selectName=type_name;
        }
        ArrayList<String>list=new ArrayList<>();
        list.add("项目经理");
        list.add("装饰班组");
        list.add("暖通班组");
        list.add("拆除班组");
        mAdapter.upDataList(list,selectName);
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(view -> {
            if (selectName.isEmpty()){
                ToastUtils.show("请选择发起类型");
                return;
            }
            // No incoming name means a first-time entry, so ConsolidateChangeActivity is opened;
            // otherwise the choice goes back as a selectName result, which
            // ConsolidateChangeActivity's launcher reads. Both branches then finish this screen.
            if (type_name==null){
                Intent intent=new Intent(act,ConsolidateChangeActivity.class);
                intent.putExtra("selectName",selectName);
                intent.putExtra("global_id",global_id);
                intent.putExtra("project_id",project_id);
                startActivity(intent);
            }else {
                Intent intent=new Intent();
                intent.putExtra("selectName",selectName);
                setResult(RESULT_OK,intent);
            }
            finish();

        });
        // Each click replaces the stored choice, so the button always uses the last tapped type.
        mAdapter.setOnItemClickListener(name -> selectName=name);
        mFinish.setOnClickListener(view -> {
            HintDialogBase.showDialog(act,"确认返回后将不会保存当前操作，是否继续？",
                    "确认返回","取消");
            HintDialogBase.setOnClickListener(name -> {
                if (name.equals("确认返回")){
                    finish();
                }
            });
        });
    }


}
