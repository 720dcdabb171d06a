/*
 * Shows one maintenance or emergency matter as up to five tab pages, each backed by a fragment,
 * and shows only the tabs the user may read. initData reads the "code" extra to choose the WX or
 * YJ permission list and builds the visible tabs from it. It then picks the tab named by
 * "jump_name", or the first tab, and shows its fragment. A tab click and that first selection both
 * go through updateFragment, which maps a tab name to its index in TAB_NAMES and so to a fragment.
 * Fragments are added once and then hidden or shown, with currentFragment tracking the visible
 * one. Fragments call slideFromFragment to hide or reveal the tab bar while scrolling.
 */
package com.example.tjhd.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.maintenance.adapter.maintenanceMattersDetailTabAdapter;
import com.example.tjhd.maintenance.fragment.Page1Fragment;
import com.example.tjhd.maintenance.fragment.Page2Fragment;
import com.example.tjhd.maintenance.fragment.Page3Fragment;
import com.example.tjhd.maintenance.fragment.Page4Fragment;
import com.example.tjhd.maintenance.fragment.Page5Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 维修事项-事项详情
 */
public class maintenanceMattersDetailActivity extends BaseActivity implements BaseInterface {

    private RecyclerView mRecyclerTab;//更换TAB布局
    private TextView mTitleTv;//标题
    private ArrayList<maintenanceMattersDetailTabAdapter.TabData> mDataTab = new ArrayList<>();//标签集合
    private maintenanceMattersDetailTabAdapter mAdapterTab;

    private Fragment currentFragment;//当前fragment
    /**
     * Order matches TAB_NAMES, so a tab name's index in TAB_NAMES selects its fragment; the five
     * instances live for the activity's lifetime and are reused on every tab switch.
     */
    private final List<Fragment> fragmentList  = Arrays.asList(
            new Page1Fragment(), new Page2Fragment(), new Page3Fragment(), new Page4Fragment(), new Page5Fragment()
    );
    private FragmentManager manager;

    /**
     * Parallel to TAB_NAMES: the code at index i gates the tab at index i; this list is used when
     * the order code starts with WX, YJ_AUTHS otherwise.
     */
    private static final String[] WX_AUTHS = new String[]{"885", "886", "887", "888", "889"};
    private static final String[] YJ_AUTHS = new String[]{"890", "891", "892", "893", "894"};
    private static final String[] TAB_NAMES = new String[]{"维修", "结算", "发票", "请款", "处罚"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager restores old fragments into the container, while
        // fragmentList already holds fresh instances; removing the restored ones synchronously
        // before the layout is set keeps them from stacking under the new ones.
        if (savedInstanceState != null) {
            FragmentManager restoredManager = getSupportFragmentManager();
            FragmentTransaction cleanup = restoredManager.beginTransaction();
            for (Fragment restored : restoredManager.getFragments()) {
                if (restored.getId() == R.id.activity_maintenance_matters_detail_fragment) {
                    cleanup.remove(restored);
                }
            }
            cleanup.commitNow();
        }
        setContentView(R.layout.activity_maintenance_matters_detail);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        //查找控件
        ImageView mBackIv = findViewById(R.id.activity_maintenance_matters_detail_finish);
        finishAct(mBackIv);
        mRecyclerTab = findViewById(R.id.activity_maintenance_matters_detail_recycler_tab);
        mTitleTv = findViewById(R.id.activity_maintenance_matters_detail_title);
        //更换标签布局初始化
        LinearLayoutManager manager_home = new LinearLayoutManager(act);
        manager_home.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerTab.setLayoutManager(manager_home);
        //更换标签适配器初始化
        mAdapterTab = new maintenanceMattersDetailTabAdapter(act);
        // Starts empty; the real tab list is supplied at the end of initData.
        mAdapterTab.upDataList(null);
        mRecyclerTab.setAdapter(mAdapterTab);
    }

    /**
     * 当Fragment中发生了滑动
     */
    public void slideFromFragment(String type){
        // type must be non-null; any string other than these two is ignored.
        if (type.equals("上滑")){
            mRecyclerTab.setVisibility(View.GONE);
        }else if (type.equals("下滑")){
            // Mirrors the visibility rule in initData: the bar is shown again only when there are
            // at least two tabs.
            if (mDataTab.isEmpty()||mDataTab.size()==1){
                //标签不足两个
            }else {
                mRecyclerTab.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initData() {
        //接收数据
        Intent intent = getIntent();
        String jumpName = intent.getStringExtra("jump_name");
        String code = intent.getStringExtra("code");
        // getOrderPrefix gives "WX" only for codes starting with WX, so a null, short or YJ code
        // takes the emergency branch.
        boolean workOrder = "WX".equals(getOrderPrefix(code));
        mTitleTv.setText(workOrder?"查看维修事项":"查看应急事项");
        //处理数据
        String[] authCodes = workOrder ? WX_AUTHS : YJ_AUTHS;
        // Example: if only 885 and 887 grant read access, the tabs become 维修 and 发票, in that
        // order.
        for (int i = 0; i < authCodes.length; i++) {
            String authCode = authCodes[i];
            // A code missing from the map yields null, which hasReadAuth treats as no access.
            String right = MyApplication.mGetMenuUser.get(authCode);
            if (hasReadAuth(right)) {
                mDataTab.add(new maintenanceMattersDetailTabAdapter.TabData(false, TAB_NAMES[i]));
            }
        }
        mRecyclerTab.setVisibility((mDataTab.isEmpty() || mDataTab.size() == 1) ? View.GONE : View.VISIBLE);

        // index is a position in mDataTab, not in TAB_NAMES; it stays 0 when jump_name is empty or
        // matches no visible tab.
        int index = 0;
        if (!TextUtils.isEmpty(jumpName)) {
            for (int i = 0; i < mDataTab.size(); i++) {
                if (jumpName.equals(mDataTab.get(i).getContent())){
                    index = i;
                    break;
                }
            }
        }

        //设置对应下标Fragment选中
        if (!mDataTab.isEmpty()) {
            // Converts the visible-tab position back to a TAB_NAMES index: with tabs 维修, 发票 and
            // jump_name 发票, index 1 becomes 2 and Page3Fragment is shown. With no tabs, no
            // fragment is added.
            updateFragment(Arrays.asList(TAB_NAMES).indexOf(mDataTab.get(index).getContent()));
        }

        for (int i = 0; i < mDataTab.size(); i++) {
            mDataTab.get(i).setSelect(i == index);
        }
        mAdapterTab.upDataList(mDataTab);
    }

    private boolean hasReadAuth(String right){
        // Only "R" or "RW" grant read access; null or any other value denies it.
        return "R".equals(right)||"RW".equals(right);
    }

    @Override
    public void initViewOper() {


        // The adapter reports the tab's text, which is expected to be one of TAB_NAMES so that
        // indexOf finds its fragment.
        mAdapterTab.setOnItemClickListener((position, content) -> {
            //更新Fragment
            updateFragment(Arrays.asList(TAB_NAMES).indexOf(content));
        });

    }
    /**
     * Example: "WX001" gives "WX", "YJ9" gives "YJ", and null or one-character input gives "".
     */
    public static String getOrderPrefix(String str) {
        if (str == null || str.length() < 2) return "";
        if (str.startsWith("WX")) return "WX";
        if (str.startsWith("YJ")) return "YJ";
        return "";
    }
    //更新Fragment
    public void updateFragment(int position){
        manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        addOrShowFragment(transaction, fragmentList.get(position));
    }

    /**
     * 添加或者显示碎片
     *
     */
    private void addOrShowFragment(FragmentTransaction transaction,
                                   Fragment fragment) {
        // Re-selecting the visible fragment returns without committing, so the new transaction is
        // simply dropped.
        if (currentFragment == fragment)
            return;
        if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
            // On the first selection there is nothing to hide.
            if(currentFragment==null){
                transaction.add(R.id.activity_maintenance_matters_detail_fragment, fragment)
                        .commitAllowingStateLoss();
            }else {
                transaction.hide(currentFragment)
                        .add(R.id.activity_maintenance_matters_detail_fragment, fragment)
                        .commitAllowingStateLoss();
            }
        } else {
            // A fragment that is already added is only shown again, so its view and state persist;
            // commitAllowingStateLoss lets the commit run even after state has been saved.
            transaction.hide(currentFragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        }

        currentFragment = fragment;
    }


}
