/*
 * Shows a two-pane picker of main products: group titles on the left, and on the right, options
 * with check marks. Options whose names appear in the JSON passed in start checked. onCreate
 * builds both lists empty. initData then parses the incoming names and requests the option groups
 * from the server, and the response fills itemsLeft and itemsContent. Each adapter keeps the list
 * object it is given, so changes made in one place show up in the other. Scrolling the right list
 * moves the left highlight, and tapping a left title scrolls the right list to that group. Confirm
 * hands the checked options as JSON to OnDismissClickListener and closes the dialog.
 */
package com.example.tjhd.enterprise.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.enterprise.dialog.adapter.SelectProductsContentDialogAdapter;
import com.example.tjhd.enterprise.dialog.adapter.SelectProductsDialogAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectProductsDialog extends AlertDialog implements BaseInterface {

    /**
     * Host activity, used for the layout managers, the loading dialog and the re-login path.
     */
    private Activity act;
    /**
     * Receives the JSON on confirm; it is set through setOnDismissClickListener.
     */
    private OnDismissClickListener mListener;

    //上个页面传入的数据
    private String selectContent;

    //左侧标题
    private RecyclerView mRecyclerLeft;
    private SelectProductsDialogAdapter mAdapterLeft;
    //内容
    private RecyclerView mRecycler;
    private SelectProductsContentDialogAdapter mAdapter;
    //关闭
    private ImageView mFinish;
    //确认
    private Button mButton;
    //取消
    private Button mCancelButton;


    /**
     * One entry per option group, in server order, with the first entry selected. mAdapterLeft
     * holds this same list, so the scroll listener's setSelected calls change what it draws once
     * the row is notified.
     */
    private ArrayList<SelectProductsDialogAdapter.Data> itemsLeft = new ArrayList<>();
    /**
     * Flat rows for the right list. Every option is a type-1 row that carries its group title in
     * Subtitle, and only the group's first option also carries it in title. A type-100 row is
     * appended after loading.
     */
    private ArrayList<SelectProductsContentDialogAdapter.Data> itemsContent = new ArrayList<>();

    /**
     * selectContent is read as a JSON array of objects with a "name" field; null or empty means
     * nothing is checked at the start.
     */
    public SelectProductsDialog(Activity act, final String selectContent) {
        super(act);
        this.act = act;
        this.selectContent = selectContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_products_dialog_layout);

        // Views and empty adapters must exist before initData's callback calls upDataList and
        // before initViewOper attaches listeners to them.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.select_products_dialog_layout_finish);
        mRecyclerLeft = findViewById(R.id.select_products_dialog_layout_recycler_left);
        mRecycler = findViewById(R.id.select_products_dialog_layout_recycler);
        mCancelButton = findViewById(R.id.select_products_dialog_layout_cancel);
        mButton = findViewById(R.id.select_products_dialog_layout_button);

        mRecyclerLeft.setLayoutManager(new LinearLayoutManager(act));
        mAdapterLeft = new SelectProductsDialogAdapter();
        // Null gives the adapter an empty list, so the list can be laid out before the response
        // arrives.
        mAdapterLeft.upDataList(null);
        mRecyclerLeft.setAdapter(mAdapterLeft);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new SelectProductsContentDialogAdapter();
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    public void initData() {

        List<String> selectList = new ArrayList<>();

        //上个页面传入的数据---数据解析
        if (!TextUtils.isEmpty(selectContent)) {
            // A malformed array stops parsing, but names read before the error are kept.
            try {
                JSONArray array = new JSONArray(selectContent);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    // Only "name" is read, and options are later matched to it by exact string
                    // equality.
                    selectList.add(Utils_Json.getStrVal(jsonObject, "name"));

                }

            } catch (JSONException e) {

            }
        }

        //请求数据
        postGetProductConfig(selectList);

    }


    /**
     * 承接商 主营商品可选项
     */
    public void postGetProductConfig(List<String> selectList) {
        // The loading dialog is dismissed in both callbacks, and in onResponse this happens before
        // the result code is checked.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Contractor_GetProductConfig("V3Tj.Contractor.GetProductConfig")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String bodyString = responseCode.getBodyString(response);
                        String code_result = Utils_Json.getCode_result(bodyString);
                        Util.dialog_dismiss();
                        // Example: data [{title:"A",options:["x","y"]},{title:"B",options:["z"]}]
                        // with selectList ["y"] gives itemsLeft [A selected, B] and itemsContent
                        // [(1,"A","x",false,"A"), (1,"","y",true,"A"), (1,"B","z",false,"B")],
                        // followed by the type-100 row.
                        if (code_result.equals("200")) {
                            try {
                                JSONObject jsonObject = new JSONObject(bodyString);
                                JSONArray jsonArray = Utils_Json.getJSONArrayVal(jsonObject, "data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String title = Utils_Json.getStrVal(object, "title");
                                    // The first group starts highlighted because the right list
                                    // opens at its top.
                                    itemsLeft.add(new SelectProductsDialogAdapter.Data(title, i == 0));


                                    JSONArray mOptions = Utils_Json.getJSONArrayVal(object, "options");
                                    for (int j = 0; j < mOptions.length(); j++) {
                                        String option = mOptions.getString(j);
                                        boolean isSelected = false;
                                        if (selectList.contains(option)) {
                                            isSelected = true;
                                        }

                                        // The heading goes only on j == 0 so that each group shows
                                        // it once. Subtitle, set on every row, is what the scroll
                                        // listener and confirm read.
                                        itemsContent.add(new SelectProductsContentDialogAdapter.Data(1, j == 0 ? title : "", option, isSelected, title));

                                    }

                                }


                            } catch (JSONException e) {

                            }

                            // The adapters are still filled if parsing threw midway, holding
                            // whatever groups were read.
                            mAdapterLeft.upDataList(itemsLeft);

                            // The type-100 row has only empty texts. If it becomes the first
                            // visible row, its empty Subtitle matches no non-empty left title, so
                            // the scroll listener just clears the highlight.
                            itemsContent.add(new SelectProductsContentDialogAdapter.Data(100, "", "", false, ""));
                            mAdapter.upDataList(itemsContent);

                        } else if (code_result.equals("10101")) {
                            // Result code 10101 clears stored preferences, calls
                            // ActivityCollectorTJ.finishAll and opens LoginActivity.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            act.startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            ToastUtils.show(Utils_Json.getCode_msg(bodyString));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the loading dialog: the lists stay empty
                        // and no message is shown.
                        Util.dialog_dismiss();
                    }
                });
    }

    @Override
    public void initViewOper() {

        // Keeps the left highlight on the group of the first visible right row. It finds the
        // currently selected left index and the index whose name equals that row's Subtitle, then
        // moves the highlight only when they differ, notifying just those two rows.
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 获取RecyclerView的布局管理器，这里假设是LinearLayoutManager
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    // 找到屏幕中第一个可见的项
                    int lastVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                    // -1 means no row is laid out.
                    if (lastVisibleItemPosition == -1) {
                        return;
                    }

                    String title = itemsContent.get(lastVisibleItemPosition).getSubtitle();

                    int index1 = -1;
                    int index2 = -1;

                    for (int i = 0; i < itemsLeft.size(); i++) {
                        SelectProductsDialogAdapter.Data data = itemsLeft.get(i);
                        if (data.isSelected()) {
                            index1 = i;
                        }

                        if (data.getName().equals(title)) {
                            index2 = i;
                        }

                    }

                    // This also returns when both are -1, that is, when nothing is selected and
                    // nothing matches.
                    if (index1 == index2) {
                        return;
                    }

                    if (index1 != -1) {
                        itemsLeft.get(index1).setSelected(false);
                        mAdapterLeft.notifyItemChanged(index1);
                    }

                    if (index2 != -1) {
                        itemsLeft.get(index2).setSelected(true);
                        mAdapterLeft.notifyItemChanged(index2);
                    }

                }
            }
        });


        // Scrolls so the row whose title equals the tapped name sits at the top of the list. Only
        // a group's first row carries that title, so normally one row matches. If several match,
        // the last one wins.
        mAdapterLeft.setOnItemClickListener((title) -> {

            for (int i = 0; i < itemsContent.size(); i++) {
                SelectProductsContentDialogAdapter.Data data = itemsContent.get(i);
                if (data.getTitle().equals(title)) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycler.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(i, 0); // 跳转到指定位置
                }

            }
        });


        // Collects every checked row, in list order, as product_labels, with the group title from
        // Subtitle as type and the option as name. In the example above this gives
        // [{"type":"A","name":"y"}].
        mButton.setOnClickListener((v) -> {

            List<product_labels> ProductsList = new ArrayList<>();

            for (SelectProductsContentDialogAdapter.Data data : itemsContent) {
                if (data.isSelected()) {
                    ProductsList.add(new product_labels(data.getSubtitle(), data.getName()));
                }
            }

            // With nothing checked, a toast asks the user to choose products and the dialog stays
            // open.
            if (ProductsList.isEmpty()) {
                ToastUtils.show("请选择主营商品");
                return;
            }

            Gson gson = new Gson();
            mListener.onDismissClick(gson.toJson(ProductsList));
            mDismiss();
        });

        mCancelButton.setOnClickListener((v) -> {
            mDismiss();
        });


        mFinish.setOnClickListener((v) -> {
            mDismiss();
        });
    }


    //解散dialog
    private void mDismiss() {
        //隐藏对话框代码
        if (isShowing()) {

            // Guarded by isShowing, so the close icon, cancel and confirm call dismiss only while
            // the dialog is visible.
            dismiss();
        }
    }


    public void setOnDismissClickListener(OnDismissClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Shape of each chosen entry in the result JSON: type is the group title and name is the
     * option.
     */
    class product_labels {
        public product_labels(String type, String name) {
            this.type = type;
            this.name = name;
        }

        String type;
        String name;

    }

    /**
     * Receives the Gson array string built on confirm, which is never empty.
     */
    public interface OnDismissClickListener {
        void onDismissClick(String labelsJson);
    }

}
