/*
 * Lets the user pick a contract from a list that the caller passes in as JSON, with a search box
 * that filters the list locally. initData converts the "contractSingleChoice" extra into
 * SingleChoiceBean rows with Gson and hands them to the adapter with the preselected id. Each text
 * change rebuilds a filtered list from the full list, and an empty box restores the full list.
 * Tapping a row returns its name, id and JSON with RESULT_OK. StatisticsBase records the page name
 * and each contract click.
 */
package com.example.tjhd.project_details.project_fund_management.collect_money;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.R;
import com.example.tjhd.project_details.change_negotiation.dialog.SingleChoiceDialog;
import com.example.tjhd.project_details.project_fund_management.collect_money.adapter.ChangeContractAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ChangeContractActivity extends BaseActivity implements BaseInterface {


    ImageView mIma_contract;//关闭按键
    RecyclerView mRecy_contract;

    /**
     * Id of the current contract; it goes to the adapter with every list, full or filtered.
     */
    private String contractSingleChoiceId;
    private String contractSingleChoice;

    /**
     * Full list parsed from the intent; searching never changes it, so clearing the box brings
     * back every row.
     */
    private ArrayList<SingleChoiceDialog.SingleChoiceBean> contractSingleList;
    /**
     * Rows that match the current query; a new list is built for each non-empty query.
     */
    private ArrayList<SingleChoiceDialog.SingleChoiceBean> searchlist = new ArrayList<>();
    private ChangeContractAdapter mAdapter;

    EditText edi_change_contract_search;
    private LinearLayout mLinearNoData;//暂无数据layout

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_contract);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mIma_contract = (ImageView) findViewById(R.id.activity_change_contract_finish);
        edi_change_contract_search = (EditText) findViewById(R.id.edi_change_contract_search);//搜索框
        mRecy_contract = (RecyclerView) findViewById(R.id.recy_change_contract);

        mLinearNoData = (LinearLayout) findViewById(R.id.activity_change_contract_noData_linear);
    }

    @Override
    public void initData() {
        StatisticsBase.setCurrent_page("选择合同");
        Intent intent = getIntent();
        contractSingleChoiceId = intent.getStringExtra("contractSingleChoiceId");
        contractSingleChoice = intent.getStringExtra("contractSingleChoice");

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<SingleChoiceDialog.SingleChoiceBean>>() {
        }.getType();
        // The extra is read as a JSON array of SingleChoiceBean, and each element becomes one row.
        contractSingleList = gson.fromJson(contractSingleChoice, type);

        mRecy_contract.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new ChangeContractAdapter(act);
        // The no-data view shows when the parsed list has no elements.
        mLinearNoData.setVisibility(contractSingleList.isEmpty() ? View.VISIBLE : View.GONE);

        mAdapter.upDataList(contractSingleList, contractSingleChoiceId);
        mRecy_contract.setAdapter(mAdapter);
    }

    @Override
    public void initViewOper() {
        mIma_contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter supplies the tapped row's name, id and object, which are returned under
        // "contract_name", "id" and "jsonObject" before the screen closes.
        mAdapter.setOnItemClickListener((name, id, jsonObject) -> {
            StatisticsBase.insertData("点击某个合同");
            Intent intent = new Intent();
            intent.putExtra("contract_name", name);
            intent.putExtra("id", id);
            intent.putExtra("jsonObject", jsonObject.toString());
            setResult(RESULT_OK, intent);
            finish();
        });

        edi_change_contract_search.addTextChangedListener(new TextWatcher() {
            @Override//编辑框的内容改变之前
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override//编辑框内容改变的时候
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override//编辑框内容改变之后
            public void afterTextChanged(Editable s) {
                // An empty box restores the full list and sets the no-data view from that list.
                if (s.toString().isEmpty()) {//当搜索框内容为空
                    mLinearNoData.setVisibility(contractSingleList.isEmpty() ? View.VISIBLE : View.GONE);
                    mAdapter.upDataList(contractSingleList, contractSingleChoiceId);
                } else {
                    String sousuo = s.toString();
                    searchlist = new ArrayList<>();
                    // Case-sensitive substring match on content, code or type name; for example,
                    // the query "A1" matches the code "HT-A12" but not "ht-a12".
                    for (int i = 0; i < contractSingleList.size(); i++) {
                        if (contractSingleList.get(i).getContent().contains(sousuo)
                                || contractSingleList.get(i).getCode().contains(sousuo)
                                || contractSingleList.get(i).getType_name().contains(sousuo)) {
                            searchlist.add(contractSingleList.get(i));
                        }
                    }
                    // The no-data view follows the filtered list, so a query with no matches shows
                    // it even when the full list has rows.
                    mLinearNoData.setVisibility(searchlist.isEmpty() ? View.VISIBLE : View.GONE);
                    mAdapter.upDataList(searchlist, contractSingleChoiceId);
                }
            }
        });
    }
}
