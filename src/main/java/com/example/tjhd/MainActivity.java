/*
 * Hosts the app's main screen: a GridView tab bar and a stack of fragments in R.id.frame, one per
 * tab. initData builds the tab list from the permission values in MyApplication.mGetMenuUser and
 * the isBidManagement flag, and initFragment builds the fragments with the same checks in the same
 * order, so one position indexes both lists. Tab clicks and several EventBus events go through
 * setItemClick, which marks the chosen tab, redraws the bar and switches fragments by hiding and
 * showing them. The backlog fragment reports its item count through iFragmentCallback, which
 * updates both the tab badge and the launcher badge. A socket connection opens in onCreate, is
 * toggled by socketEvent and is closed in onDestroy.
 */
package com.example.tjhd;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BadgeNumberManager;
import com.example.base.MainActivityCollector;
import com.example.base.Util;
import com.example.push.pushCallback;
import com.example.tjhd.eventbus.Login_Eventbus;
import com.example.tjhd.eventbus.MainToggleMine;
import com.example.tjhd.fragment.adapter.TabConfig;
import com.example.tjhd.fragment.adapter.mainMyAdapter;
import com.example.tjhd.fragment.interf.IFragmentCallback;
import com.example.tjhd.fragment.mainFragmentBacklog;
import com.example.tjhd.fragment.mainFragmentBidList;
import com.example.tjhd.fragment.mainFragmentMaintenanceList;
import com.example.tjhd.fragment.mainFragmentMine;
import com.example.tjhd.fragment.mainFragmentProject;
import com.example.tjhd.socket.Socket;
import com.example.tjhd.socket.socketEvent;
import com.example.utils.TopWindowUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMShareAPI;
import com.zackratos.ultimatebarx.library.UltimateBarX;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
*
*  项目主页
* */
public class MainActivity extends FragmentActivity {

    /**
     * Index i here matches index i in itemsTabConfig. For example, if only 874 grants R, the tabs
     * are 通知, 项目, 我的 and the fragments are backlog, project, mine.
     */
    private ArrayList<Fragment> frags = new ArrayList<>();
    private FragmentManager manager;
    private GridView grid;

    private mainMyAdapter gridAdapter;
    /**
     * The fragment now on screen. addOrShowFragment compares against it to skip a redundant switch
     * and hides it before showing another.
     */
    private Fragment currentFragment;
    private mainFragmentBacklog mBacklog;
    /**
     * Menu permission values for keys "874" and "882". Only "R" or "RW" enables the matching tab
     * and fragment.
     */
    private String auth882="",auth874="";

    private int staticBacklogNumber=0;//待办页面待办事项数量
    IFragmentCallback iFragmentCallback=new IFragmentCallback() {

        @Override
        public void sendMsgToActivity(String title, int number) {
            // Other titles leave the stored count alone, but they still redraw the bar and badge
            // using the last backlog count.
            if(title.equals("待办")){
                staticBacklogNumber=number;
            }
            gridAdapter.upDataList(staticBacklogNumber,itemsTabConfig);
            BadgeNumberManager.setBadgeNumber(MainActivity.this,staticBacklogNumber);
        }
    };
    /**
     * Position of the selected tab. onActivityResult forwards results to the fragment at this
     * index.
     */
    private int viewPager_person=0;
    /**
     * Time in milliseconds of the last back press that showed the exit toast.
     */
    private long touchTime=0;
    private Socket mSocket;
    private ArrayList<TabConfig> itemsTabConfig;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMConfigure.init(this,"YOUR_UMENG_APPKEY","umeng",UMConfigure.DEVICE_TYPE_PHONE,"");
        mSocket=new Socket(MainActivity.this);
        // The order of the following calls matters. initData uses grid and gridAdapter from
        // initView. initFragment reads the auth values that initData fills. disposePush needs the
        // mBacklog that initFragment creates.
        setContentView(R.layout.act_home);
        EventBus.getDefault().register(this);
        MainActivityCollector.addActivity(this);
        initView();
        initData();
        initFragment();
        initViewOpter();
        mSocket.init_Socket(true);
        disposePush();
    }

    private void disposePush(){
        // Set when the activity is opened from a push notification.
        String redirect = getIntent().getStringExtra("redirect");
        if(redirect!=null){
            if(redirect.equals("messagePage")){
                mBacklog.launchMessage();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(pushCallback myevent) {
        ActivityCollectorTJ.finishAll();
        String redirect = myevent.getRedirect();
        if(redirect.equals("todoPage")){
            setItemClick(0);
        }else if(redirect.equals("messagePage")){
            mBacklog.launchMessage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initView() {
        grid = (GridView) findViewById(R.id.grid);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridAdapter=new mainMyAdapter(this);
        // Starts with no tab list. initData supplies the real one right after.
        gridAdapter.upDataList(staticBacklogNumber,null);
        grid.setAdapter(gridAdapter);
    }

    @Subscribe
    public void onEvent(Login_Eventbus event) {
        // A new login can change the permissions, so the tabs and fragments are rebuilt from
        // scratch.
        initData();
        //清除fragment
        clearFragment();
        initFragment();
    }
    /**
     * Removes every fragment held by the support fragment manager, each in its own transaction,
     * then empties frags so initFragment can refill it.
     */
    private void clearFragment(){
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        for (Fragment f : fragments) {
            manager.beginTransaction().remove(f).commitAllowingStateLoss();
        }
        frags.clear();
    }

    @Subscribe
    public void onEvent(socketEvent myevent) {
        // True reconnects the socket and false closes it.
        if(myevent.ismBoolean()) {
            mSocket.init_Socket(true);
        }else{
            mSocket.closeConnect();
        }
    }

    private void initData() {
        // A missing key becomes "", which fails the R/RW checks, so the tab stays hidden.
        auth874 = MyApplication.mGetMenuUser.get("874") == null ? "" : MyApplication.mGetMenuUser.get("874");
        //auth882 是否有维保权限
        auth882 = MyApplication.mGetMenuUser.get("882") == null ? "" : MyApplication.mGetMenuUser.get("882");
        itemsTabConfig=new ArrayList<>();
        // 通知 is always first and starts selected, and 我的 is always added last.
        itemsTabConfig.add(new TabConfig("通知",R.drawable.icon_tz_on,R.drawable.icon_tz_off,true));
        if(auth874.equals("R")||auth874.equals("RW")){
            itemsTabConfig.add(new TabConfig("项目",R.drawable.icon_xm_on,R.drawable.icon_xm_off,false));
        }
        //如果是特定用户带投标
        if(MyApplication.isBidManagement){
            itemsTabConfig.add(new TabConfig("投标",R.drawable.icon_tb_on,R.drawable.icon_tb_off,false));
        }
        if(auth882.equals("R")||auth882.equals("RW")){
            itemsTabConfig.add(new TabConfig("维保",R.drawable.icon_wb_on,R.drawable.icon_wb_off,false));
        }
        itemsTabConfig.add(new TabConfig("我的",R.drawable.icon_wd_on,R.drawable.icon_wd_off,false));
        //添加组件数量
        grid.setNumColumns(itemsTabConfig.size());
        // Resets the selection to the first tab, which matches the selected flag set on 通知.
        viewPager_person=0;
        gridAdapter.upDataList(staticBacklogNumber,itemsTabConfig);
    }


    private void initFragment() {
        mBacklog=new mainFragmentBacklog();
        mBacklog.setIFragmentCallback(iFragmentCallback);
        frags.add(mBacklog);
        if(auth874.equals("R")||auth874.equals("RW")) {//拿到项目数组
            frags.add(new mainFragmentProject());
        }
        if(MyApplication.isBidManagement){
            frags.add(new mainFragmentBidList());
        }
        if(auth882.equals("R")||auth882.equals("RW")) {//拿到维保数组
            frags.add(new mainFragmentMaintenanceList());
        }
        frags.add(new mainFragmentMine());

        updateFragment(0);
    }
    @Subscribe
    public void onEvent(MainToggleMine myevent) {
        // 我的 is always last in both lists, so the last index selects it.
        setItemClick(frags.size()-1);
    }
    private void initViewOpter(){
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setItemClick(position);
            }
        });
    }
    private void setItemClick(int position){
        // Marks only the clicked position as selected and clears all the others before redrawing.
        for(int i=0;i<itemsTabConfig.size();i++){
            if(i==position){
                itemsTabConfig.get(i).setSelected(true);
            }else{
                itemsTabConfig.get(i).setSelected(false);
            }
        }
        gridAdapter.upDataList(staticBacklogNumber,itemsTabConfig);

        viewPager_person =position;
        updateFragment(position);
    }
    public void updateFragment(int position){
            // The last tab (我的) gets a transparent status bar with content drawn beneath it
            // (fitWindow false). Every other tab gets a white bar with the content laid out below
            // it.
            UltimateBarX.with(this)
                    .fitWindow(position!=itemsTabConfig.size()-1)
                    .light(true)
                    .colorRes(position==itemsTabConfig.size()-1?R.color.transparent:R.color.white)
                    .applyStatusBar();

        manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        addOrShowFragment(ft,frags.get(position));
    }
    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment){
        // Returns without committing when the tab is already shown.
        if (currentFragment == fragment)
            return;
        // A fragment shown for the first time is added to the frame, and the previous one is
        // hidden if there is one. An already added fragment is simply shown.
        // commitAllowingStateLoss lets the switch run even after the state has been saved.
        if (!fragment.isAdded()) {
            if (currentFragment == null) {
                transaction.add(R.id.frame, fragment).commitAllowingStateLoss();
            } else
                transaction.hide(currentFragment).add(R.id.frame, fragment).commitAllowingStateLoss();
        } else
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        currentFragment = fragment;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
        MainActivityCollector.removeActivity(this);
        mSocket.closeConnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this ).onActivityResult(requestCode, resultCode, data);
        // Besides the share API, the result also goes to the selected tab's fragment.
        frags.get(viewPager_person).onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only request code 1 is handled here; it closes the top window.
                TopWindowUtils.dismiss();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public boolean onKeyDown (int KeyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) { //按下
            if (KeyEvent.KEYCODE_BACK == KeyCode) { // 拦截返回按钮
                final long currentTime=System.currentTimeMillis();
                // Example: touchTime is 0 and the first press comes at 10000, so the toast shows
                // and touchTime becomes 10000. A press at 11500 is 1500 ms later, under 2000, so
                // the app exits. A press at 12500 would show the toast again.
                if (currentTime-touchTime>=2000){
                    Util.showToast(this,"再按一次返回键关闭程序");
                    touchTime=currentTime ;
                }else {
                    MobclickAgent.onKillProcess(this);
                    System.exit(0);
                    finish();
                    MainActivityCollector.finishAll();
                }
            }
        }
        // The back key is always consumed. Every other key goes to the default handling.
        return KeyEvent.KEYCODE_BACK == KeyCode || super.onKeyDown(KeyCode, event);
    }

}
