/*
 * Shows a right-side filter panel for message categories and a warning toggle, and reports the
 * user's choice through OnMyClickListener. The constructor takes the current filter as
 * comma-joined labels or "全部". onCreate fills a three-column grid of twenty fixed labels, each
 * paired with a Boolean at the same index. Grid taps toggle those Booleans, and Reset clears them.
 * OK joins the selected labels into one string, hands it with the warning flag to the listener,
 * and dismisses. setOnMyClickListener must be called before OK is tapped.
 */
package com.example.tjhd.fragment.message;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.fragment.adapter.Message_GridAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Main_MessageDialog extends AlertDialog {


    private ImageView ima_mainmessage_early;
    private RecyclerView recy_mainmessage_type;

    private LinearLayout lin_mainmessage_early;
    private Button button_message_reset, button_message_ok;
    private ImageView mFinish;
    private OnMyClickListener mListener;
    private Context mContext;
    private LinearLayout mClose;
    /**
     * Result string built by the OK button; initData and Reset both empty it so that OK starts
     * joining from nothing.
     */
    private String type = "";
    /**
     * typelist and selectlist are parallel: selectlist.get(i) says whether typelist.get(i) is
     * ticked.
     */
    private ArrayList<String> typelist = new ArrayList<>();
    private ArrayList<Boolean> selectlist = new ArrayList<>();
    /**
     * Labels parsed from mType; stays empty when mType is "全部", so nothing starts ticked.
     */
    private List<String> mtypelist = new ArrayList<>();
    private String mType;
    /**
     * Set by Reset and cleared by any grid tap; while true, OK sends "全部" without reading
     * selectlist.
     */
    private boolean reset = false;
    private boolean warning_status;

    private Message_GridAdapter messageGridAdapter;

    /**
     * type must not be null, because initData calls equals on it.
     */
    public Main_MessageDialog(@NonNull Context context, String type, Boolean status) {
        super(context, R.style.DialogRight);
        mContext = context;
        mType = type;
        warning_status = status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        // initView must run first because it creates messageGridAdapter, which initData fills and
        // initViewOper relies on.
        initView();
        initData();
        initViewOper();
    }


    public void initView() {
        mFinish = (ImageView) this.findViewById(R.id.dialog_screening_zz);
        mClose = this.findViewById(R.id.lin_message_colse);

        lin_mainmessage_early = findViewById(R.id.lin_mainmessage_early);
        ima_mainmessage_early = findViewById(R.id.ima_mainmessage_early);
        recy_mainmessage_type = findViewById(R.id.recy_mainmessage_type);
        button_message_reset = findViewById(R.id.button_message_reset);
        button_message_ok = findViewById(R.id.button_message_ok);

        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        recy_mainmessage_type.setLayoutManager(layoutManager);
        messageGridAdapter = new Message_GridAdapter(mContext);

        // The grid starts with null lists until initData supplies the labels.
        messageGridAdapter.updataList(null, null);
        recy_mainmessage_type.setAdapter(messageGridAdapter);
        recy_mainmessage_type.addItemDecoration(new MyDecoration());
    }

    class MyDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Offsets are raw pixels on every side of each cell, so two neighbouring cells end up
            // 30 px apart horizontally and 60 px apart vertically.
            outRect.set(15, 30, 15, 30);
        }
    }

    public void initData() {
        // For example, "合同管理,发票管理" gives two entries. Matching in the loop below is exact, so a
        // space after a comma would leave that label unticked.
        if (!mType.equals("全部")){
            mtypelist = Arrays.asList(mType.split(","));
        }

        type = "";

        // The warning icon starts out matching the flag given to the constructor.
        if (warning_status) {
            ima_mainmessage_early.setImageResource(R.drawable.construction_task_popview_layout_yes);
        } else {
            ima_mainmessage_early.setImageResource(R.drawable.construction_task_popview_layout_no);
        }
        // This order sets both the grid layout and the order in which OK joins the labels.
        typelist.add("项目信息");
        typelist.add("合同管理");
        typelist.add("踏勘管理");
        typelist.add("投标管理");
        typelist.add("进度管理");
        typelist.add("施工日志");
        typelist.add("问题提报");
        typelist.add("处罚管理");
        typelist.add("材料管控");
        typelist.add("过程验收");
        typelist.add("销项整改");
        typelist.add("变更洽商");
        typelist.add("发票管理");
        typelist.add("收款管理");
        typelist.add("请款管理");
        typelist.add("保证金");
        typelist.add("竣工验收");
        typelist.add("竣工结算");
        typelist.add("分包结算");
        typelist.add("扣质保金");

        for (int i = 0; i < typelist.size(); i++) {
            if (mtypelist.contains(typelist.get(i))) {
                selectlist.add(true);
            } else {
                selectlist.add(false);
            }
        }

        messageGridAdapter.updataList(typelist, selectlist);
        messageGridAdapter.setOnItemClickListener(new Message_GridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                // Flips one label. Clearing reset means that edits made after Reset are what OK
                // sends.
                if (selectlist.get(postion)) {
                    selectlist.set(postion, false);
                } else {
                    selectlist.set(postion, true);
                }
                reset = false;
                messageGridAdapter.updataList(typelist, selectlist);
            }
        });


    }

    public void initViewOper() {

        // Flips the warning flag and swaps the icon; the flag is only reported when OK is tapped.
        lin_mainmessage_early.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (warning_status) {
                    warning_status = false;
                    ima_mainmessage_early.setImageResource(R.drawable.construction_task_popview_layout_no);
                } else {
                    warning_status = true;
                    ima_mainmessage_early.setImageResource(R.drawable.construction_task_popview_layout_yes);

                }

            }
        });

        button_message_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears every tick and the warning flag but leaves the dialog open; nothing
                // is reported until OK.
                for (int i = 0; i < typelist.size(); i++) {
                    selectlist.set(i, false);
                }
                messageGridAdapter.updataList(typelist, selectlist);
                warning_status=false;
                ima_mainmessage_early.setImageResource(R.drawable.construction_task_popview_layout_no);
                reset=true;
                type = "";
            }
        });

        button_message_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, with indices 1 and 12 ticked the loop produces "合同管理,发票管理".
                if(reset){
                    type="全部";
                }else {
                    for (int i = 0; i < selectlist.size(); i++) {
                        if (selectlist.get(i)) {
                            // The first selected label has no leading comma; later ones are
                            // appended after a comma.
                            if (type.length() == 0) {
                                type = typelist.get(i);
                            } else {
                                type = type + "," + typelist.get(i);
                            }
                        }
                    }
                    // No ticks gives "全部", the same value the constructor reads as no selection,
                    // so the result can be passed back in.
                    if(type.equals("")){
                        type="全部";
                    }
                }

                // The listener must already be set; the dialog is dismissed only after the
                // callback returns.
                mListener.onMyClick(type, warning_status);
                if (Main_MessageDialog.this != null && Main_MessageDialog.this.isShowing()) {
                    Main_MessageDialog.this.dismiss();
                }
            }
        });

        // Closing here does not call the listener, so any changes made in the dialog are dropped.
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Main_MessageDialog.this != null && Main_MessageDialog.this.isShowing()) {
                    Main_MessageDialog.this.dismiss();
                }
            }
        });

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Main_MessageDialog.this != null && Main_MessageDialog.this.isShowing()) {
                    Main_MessageDialog.this.dismiss();
                }
            }
        });
    }


    /**
     * type is either comma-joined labels in grid order or "全部"; check is the warning flag.
     */
    public interface OnMyClickListener {
        void onMyClick(String type, boolean check);
    }

    public void setOnMyClickListener(OnMyClickListener clickListener) {
        this.mListener = clickListener;
    }


}
