/*
 * Shows the user's bound accounts and a side drawer of further screens. loadConsList requests the
 * list with the stored userId and token, and LoadConsListCallBack shows either the rows or the
 * bottom tip layout. A long press records the row in mLongClickPos; context item 1 unbinds it
 * through one of two endpoints chosen by the row's flag, and UnBindConsNoCallBack removes that
 * row. mLoadConsListB decides whether onResume reloads the list: it is set when a row's detail
 * screen opens or on logout, and cleared when a drawer entry opens.
 */
package com.ke.multimeterke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ke.multimeterke.R;
import com.ke.multimeterke.adapter.AdapterMainAdapter;
import com.ke.multimeterke.adapter.AdapterMainList;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.entity.ConsEntity;
import com.ke.multimeterke.entity.MainDrawerListEntity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.popupwindow.BindConsPopupWindow;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 主界面的显示
 */
public class MainActivity extends KEBaseActivity implements View.OnClickListener {

    private MainActivity mContext = this;

    private AdapterMainAdapter mListAdapter;
    private ListView mConsList;
    private LinearLayout mBottomLL;

    private ListView mListView;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerLL;
    private Button mCancellationB;
    private Button mLogoutB;
    private AdapterMainList mMainListAdapter;

    /**
     * Index of the last long-pressed account row; -1 until one is recorded, which
     * onContextItemSelected rejects.
     */
    private int mLongClickPos = -1;
    /**
     * Makes the loading dialog appear only for the first request; later refreshes run without it.
     */
    private boolean mIsInitLoad = false;
    /**
     * Reload-on-resume flag; false at start, so the onResume that follows onCreate does not repeat
     * the load made in initView.
     */
    private boolean mLoadConsListB = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSlideFinish = false;  //设置该Activity不可侧滑finish
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    private void initView() {
        mListView = findViewById(R.id.activity_main_drawer_list);
        mConsList = findViewById(R.id.activity_main_list);
        mBottomLL = findViewById(R.id.activity_main_tip_ll);
        //listView
        mListAdapter = new AdapterMainAdapter(this);
        mConsList.setAdapter(mListAdapter);
        mConsList.setOnItemClickListener(new OnConsItemClickListener());
        mConsList.setOnCreateContextMenuListener(new OnConsListCreateContextMenu());
        mConsList.setOnItemLongClickListener(new OnConsLongClickListener());

        findViewById(R.id.activity_main_menu).setOnClickListener(this);  //menu
        findViewById(R.id.activity_main_add_account).setOnClickListener(this); //绑定户号
        mDrawerLayout = findViewById(R.id.activity_main);
        mDrawerLL = findViewById(R.id.activity_main_drawer_ll);
        mCancellationB = findViewById(R.id.activity_main_cancellation_button);
        mCancellationB.setOnClickListener(this);
        mLogoutB = findViewById(R.id.activity_main_logout_button);
        mLogoutB.setOnClickListener(this);

        // Both views stay hidden until the first response or error picks one through showList.
        mConsList.setVisibility(View.GONE);   //初始隐藏ListView
        mBottomLL.setVisibility(View.GONE);

        initMainDrawerListView();

        loadConsList();  //登录App后即请求用户名下的户号
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLoadConsListB) {
            loadConsList();  //返回该Activity时刷新户号列表
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            CommonFunc.exitApp(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first call shows the loading dialog and sets mIsInitLoad, so later calls from onResume
     * or after binding only send the request.
     */
    private void loadConsList() {
        if (!mIsInitLoad) {
            CommonFunc.showLoading(this, getString(R.string.loading), true);  //loading加载
            mIsInitLoad = true;
        }
        HttpClientHelper.obtainConsNoList(Application.mAuthorData.userId,
                Application.getToken(), new LoadConsListCallBack());
    }

    private void parseResult(JSONObject jo) {
        // Reads the "list" field, defaulting to "", and parses it into ConsEntity rows; a null or
        // empty result goes to the tip branch.
        List<ConsEntity> list = JSON.parseArray(CommonFunc.getJsonStringByKey(jo, "list", ""), ConsEntity.class);

        if (list != null && list.size() > 0) {
            freshListView(list); //更新listview
            showList(true);       //转而显示listview，关闭bottom_ll
        } else {
            showList(false);      //转而显示bottom_ll
            CommonFunc.showToast(mContext, getString(R.string.load_cons_no_fail), Toast.LENGTH_SHORT);    //toast提示
        }
    }

    private void showList(boolean show) {
        if (show) {
            mConsList.setVisibility(View.VISIBLE);
            mBottomLL.setVisibility(View.GONE);
        } else {
            mConsList.setVisibility(View.GONE);
            mBottomLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces every row: clears the adapter, adds each entity in order, then refreshes once.
     */
    private void freshListView(List<ConsEntity> list){
        if (list == null) return;
        if(mListAdapter == null) return;

        mListAdapter.removeAll();
        for (int i=0;i<list.size();i++){
            mListAdapter.addObject(list.get(i));
        }
        mListAdapter.notifyDataSetChanged();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_main_menu:
                mDrawerLayout.openDrawer(mDrawerLL);//menu,打开侧滑栏
                break;
            case R.id.activity_main_add_account:
                bindConsNo();//绑定户号
                break;
            case R.id.activity_main_cancellation_button:
                CommonFunc.startActivity(mContext, CancellationCheckActivity.class);
                break;
            // Logout clears the login state and author data, and sets mLoadConsListB so this
            // screen reloads if it is resumed again.
            case R.id.activity_main_logout_button:
                APPActivityManager.getAppManager().finishActivity();  //App下登出
                Application.setIsLogin(false);
                Application.clearAuthorData();
                mLoadConsListB = true;
                CommonFunc.startActivity(mContext, LoginActivity.class);
                break;

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With no recorded long press there is no row to unbind, so only the failure toast is
        // shown.
        if (mLongClickPos < 0) {
            CommonFunc.showToast(this, getString(R.string.main_unbind_fail), Toast.LENGTH_SHORT);
            return super.onContextItemSelected(item);
        }
        ConsEntity ci = (ConsEntity) mListAdapter.getItem(mLongClickPos);
        String glono = ci.gloResno;
        int flag = ci.flag;

        // Id 1 is the single "解除绑定" item added in OnConsListCreateContextMenu.
        if (item.getItemId() == 1) {
            unbindConsNo(glono, flag);
        }

        return super.onContextItemSelected(item);
    }

    private void unbindConsNo(String glo, int flag) {
        // Rows with flag above 1 (e.g. 2) use unBindSpecMeterFunc, while flag 0 or 1 uses
        // unBindConsNoFunc; the same threshold picks the detail screen in OnConsItemClickListener.
        if (flag > 1 )
            HttpClientHelper.unBindSpecMeterFunc(Application.mAuthorData.userId,
                    Application.getToken(), glo, new UnBindConsNoCallBack());
        else
            HttpClientHelper.unBindConsNoFunc(Application.mAuthorData.userId,
                    Application.getToken(), glo, new UnBindConsNoCallBack());
    }

    /**
     * Drops the row locally after a successful unbind instead of reloading; removing the last row
     * switches to the tip layout.
     */
    private void removeListViewByPos(int pos) {
        mListAdapter.removeObject(pos);
        mListAdapter.notifyDataSetChanged(); //解绑时，手动更新listview

        if (mListAdapter.getCount() == 0)
            showList(false);    //无户号信息时，返回
        else
            showList(true);
    }

    /**
     * The list is reloaded on dismiss only when the popup set mBindResult; `bind` is final so the
     * anonymous listener can read it.
     */
    private void bindConsNo(){
        final BindConsPopupWindow bind = new BindConsPopupWindow(this);
        bind.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER,0,0);
        bind.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                if(bind.mBindResult){
                    loadConsList();
                }
            }
        });
    }

    private void initMainDrawerListView(){
        mMainListAdapter = new AdapterMainList(this);
        mListView.setAdapter(mMainListAdapter);

        mListView.setOnItemClickListener(new onListItemClickListener());

        loadMainDrawerList(getMainDrawerList());
    }

    /**
     * Entries appear in the drawer in this order; each drawable id doubles as the key in
     * onListItemClickListener, so a new entry needs a matching case there.
     */
    private List<MainDrawerListEntity> getMainDrawerList() {
        List<MainDrawerListEntity> list = new ArrayList<>();

        MainDrawerListEntity cr = new MainDrawerListEntity(R.drawable.charge_record, getString(R.string.charge_record));  //充值记录
        list.add(cr);
        MainDrawerListEntity msg = new MainDrawerListEntity(R.drawable.message_list, getString(R.string.message_list));    //消息列表
        list.add(msg);
        MainDrawerListEntity mobile = new MainDrawerListEntity(R.drawable.change_mobile, getString(R.string.change_mobile));  //修改手机号码
        list.add(mobile);
        MainDrawerListEntity share = new MainDrawerListEntity(R.drawable.share_app, getString(R.string.share_app));  //分享App
        list.add(share);
        MainDrawerListEntity about = new MainDrawerListEntity(R.drawable.about, getString(R.string.about));  //关于
        list.add(about);

        MainDrawerListEntity protocol = new MainDrawerListEntity(R.drawable.protocol, getString(R.string.protocol_title));  //用户协议
        list.add(protocol);



        return list;
    }

    /**
     * Replaces every drawer row with the given list; a null list or adapter leaves the drawer
     * unchanged.
     */
    public void loadMainDrawerList(List<MainDrawerListEntity> list){
        if (list == null) return;
        if(mMainListAdapter == null) return;

        mMainListAdapter.removeAll();
        for (int i=0;i<list.size();i++){
            mMainListAdapter.addObject(list.get(i));
        }
        mMainListAdapter.notifyDataSetChanged();
    }

    /**
     * A network error and a reply that httpResponse does not turn into a JSONObject both end on
     * the tip layout.
     */
    private class LoadConsListCallBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e,
                            int id) {
            CommonFunc.httpError(mContext, e.getMessage());
            showList(false);
        }

        @Override
        public void onResponse(String response, int id) {
            JSONObject jo = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_LONG);
            if (jo != null) {
                parseResult(jo);
            } else {
                showList(false);
            }

        }
    }

    private class UnBindConsNoCallBack extends StringCallback {
        /**
         * Captured when the callback is created, i.e. when the unbind request is sent, so a later
         * long press does not change which row is removed.
         */
        private final int mPos = mLongClickPos;  //发起解绑时长按的行

        @Override
        public void onError(Call call, Exception e,
                            int id) {
            CommonFunc.httpError(mContext, e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            JSONObject jo = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_LONG);
            if (jo != null) {
                removeListViewByPos(mPos);//更新listView
            }
        }

    }

    private class OnConsListCreateContextMenu implements View.OnCreateContextMenuListener {  //长按ListView生成menu弹窗

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            // Group 0, item id 1, order 0; onContextItemSelected matches on id 1.
            menu.add(0, 1, 0, "解除绑定");
        }

    }

    private class OnConsLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A position beyond the count, or a row with no entity, is consumed without recording
            // it; returning false for a valid row lets the list go on to open the context menu.
            if (position > mListAdapter.getCount()) return true;
            ConsEntity ci = (ConsEntity) mListAdapter.getItem(position);
            if (ci == null)
                return true;

            mLongClickPos = position;
            return false;
        }
    }

    private class OnConsItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            // The three descriptions are merged by formatConsDesc and passed with the id, number,
            // address and area as extras for the detail screen.
            ConsEntity ci = (ConsEntity)parent.getItemAtPosition(position);
            String orgDesc = ci.orgDesc;
            String lineDesc = ci.lineDesc;
            String consDesc = ci.consDesc;
            String desc = CommonFunc.formatConsDesc(new String[]{orgDesc, lineDesc, consDesc});
            Intent i = new Intent();  //将户号信息传入户号详情介绍界面
            i.putExtra("gloResnoID", ci.id);
            i.putExtra("gloResno", ci.gloResno);
            i.putExtra("ConsDesc", desc);
            i.putExtra("consAddress", ci.address);  //户号地址
            i.putExtra("consArea", ci.houseArea);  //户号面积
            // Set so the list reloads when the user returns from the detail screen.
            mLoadConsListB = true;
            if (ci.flag > 1) {
                CommonFunc.startActivity(mContext, STUserActivity.class, i);
            } else {
                CommonFunc.startActivity(mContext, ConsDetailActivity.class, i);
            }
        }
    }

    private class onListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MainDrawerListEntity mde = (MainDrawerListEntity) parent.getItemAtPosition(position);
            // Drawer rows are identified by their drawable id; each case clears mLoadConsListB so
            // returning from these screens does not reload the account list.
            switch (mde.imageId){
                case R.drawable.charge_record:
                    mLoadConsListB = false;
                    CommonFunc.startActivity(MainActivity.this, PayRecordActivity.class);
                    break;
                case R.drawable.message_list:
                    mLoadConsListB = false;
                    CommonFunc.startActivity(MainActivity.this, MessageListActivity.class);
                    break;
                case R.drawable.change_mobile:
                    mLoadConsListB = false;
                    CommonFunc.startActivity(MainActivity.this, ChangeMobileActivity.class);
                    break;
                case R.drawable.share_app:
                    mLoadConsListB = false;
                    CommonFunc.startActivity(mContext, ShareAppActivity.class);
                    break;
                case R.drawable.about:
                    mLoadConsListB = false;
                    CommonFunc.startActivity(mContext, AboutActivity.class);
                    break;
                case R.drawable.protocol:
                    mLoadConsListB = false;
                    CommonFunc.startActivity(mContext, WebViewActivity.class);
                    break;

            }
        }
    }
}
