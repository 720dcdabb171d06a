/*
 * Lists string choices in a dialog through OperateSingleChoiceAdapter. Tapping a choice passes the
 * chosen string to OnDismissClickListener and then dismisses the dialog. The title row is hidden
 * for the title "维修事项详情" and shown with the given text otherwise. onCreate builds the adapter in
 * initView before initViewOper attaches the tap handler. setOnDismissClickListener must be called
 * before the user can tap, since the handler calls the listener unchecked.
 */
package com.example.tjhd.project_details.change_negotiation.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.project_details.change_negotiation.dialog.adapter.OperateSingleChoiceAdapter;

import java.util.ArrayList;

public class OperateSingleChoiceDialog extends AlertDialog implements BaseInterface {

    private Activity act;
    private String title;
    private ArrayList<String> mItems;

    private TextView mTvTitle;
    private RecyclerView mRecycler;
    private OperateSingleChoiceAdapter mAdapter;


    /**
     * Receives the chosen string; set from outside and never null-checked before use.
     */
    private OnDismissClickListener mListener;


    /**
     * The items reach the adapter only when onCreate runs.
     */
    public OperateSingleChoiceDialog(Activity context, String title, ArrayList<String> items) {
        super(context);
        act = context;
        this.title = title;
        mItems = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operate_single_choice_dialog);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mTvTitle = findViewById(R.id.operate_single_choice_dialog_title);
        mRecycler = findViewById(R.id.operate_single_choice_dialog_recycler);

        // Exact title match hides the header; any other title, including an empty one, is shown as
        // text.
        if (title.equals("维修事项详情")) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }

        mRecycler.setLayoutManager(new LinearLayoutManager(act));


        mAdapter = new OperateSingleChoiceAdapter();
        // The list is loaded before setAdapter so the first layout already shows every choice.
        mAdapter.upDataList(mItems);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewOper() {
        // Attached in initViewOper, which runs after initView has created mAdapter.
        mAdapter.setOnItemClickListener(new OperateSingleChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String name) {

                // Called before dismiss, so the host handles the choice while the dialog is still
                // showing.
                mListener.onDismissClick(name);
                // isShowing keeps a dialog that is already closed from being dismissed again.
                if (OperateSingleChoiceDialog.this != null && OperateSingleChoiceDialog.this.isShowing()) {
                    OperateSingleChoiceDialog.this.dismiss();
                }
            }
        });
    }

    public void setOnDismissClickListener(OnDismissClickListener listener) {
        this.mListener = listener;
    }

    public interface OnDismissClickListener {
        void onDismissClick(String type);
    }
}
