/*
 * Parses the "contract_replenish" extra into two TextFileData rows per agreement: its name, taken
 * from contract_name or else name, and its amount with "元" appended. The rows are shown in a
 * TextFileAdapter. The back button is wired in initView, and the screen has no other actions.
 */
package com.example.tjhd.settlement;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.utils.Utils_Json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A contract's supplementary agreements (extra "contract_replenish", a JSON array): each one's name and amount.
 */
public class AgreementDetailsActivity extends BaseActivity implements BaseInterface {
    private TextFileAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_agreement_details_finish));
        RecyclerView recycler = findViewById(R.id.activity_agreement_details_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new TextFileAdapter(act);
        // The adapter starts with an empty list before initData fills it.
        mAdapter.upDataList(null);
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        ArrayList<TextFileData> list = new ArrayList<>();
        try {
            // Malformed text, or an element that is not an object, ends parsing in the catch
            // below. Agreements read before that point are still shown.
            JSONArray array = new JSONArray(getIntent().getStringExtra("contract_replenish"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                String name = Utils_Json.getStrVal(o, "contract_name");
                // When contract_name is empty, name is used instead.
                if (name.isEmpty()) {
                    name = Utils_Json.getStrVal(o, "name");
                }
                list.add(new TextFileData(1, "协议名称：", name));
                // The amount is shown as given with "元" appended, so "1500.00" becomes "1500.00元".
                list.add(new TextFileData(1, "协议金额：", Utils_Json.getStrVal(o, "amount") + "元"));
            }
        } catch (JSONException | NullPointerException ignored) {
        }
        mAdapter.upDataList(list);
    }

    /**
     * Nothing is needed here, because finishAct in initView already handles the back button.
     */
    @Override
    public void initViewOper() {
    }
}
