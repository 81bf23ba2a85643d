/*
 * Shows a paged list of follow records for the user whose id arrives in the "OpenId" extra: either
 * the accounts that user follows or the user's fans, depending on the integer type extra. onCreate
 * reads the extras, builds the views, shows a loading dialog and fetches page 0. Pull-to-refresh
 * reloads page 0 and replaces the list. The scroll listener fetches the next page while the
 * adapter still allows loading more. A context menu action unfollows the chosen record on behalf
 * of the logged-in user and removes it from the list.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.view.RecyclerOnScrollListener;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.UserFollowAdapter;
import com.pridatra.npc.egpullhair.model.ResponseData;
import com.pridatra.npc.egpullhair.model.ApiResponse;
import com.pridatra.npc.egpullhair.model.ListResponse;
import com.pridatra.npc.egpullhair.model.FollowRecord;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.util.RewardAdManager;
import com.pridatra.npc.egpullhair.view.SpacesItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFollowActivity extends BaseAppActivity {
    TextView emptyView;
    private final int firstPage=1;
  /**
   * Type value that selects the follows endpoint and title. Any other value selects the fans
   * endpoint and title.
   */
  private final int typeFollows=0;
    /**
     * Empty list handed to the adapter in initView. Later loads change the rows through
     * adapter.getItems().
     */
    List<FollowRecord> items=new ArrayList<>();
    /**
     * Fires when the list is scrolled to its end. The page counter is bumped before the request,
     * and loadPage undoes the bump if there is no network. It does nothing once the adapter has
     * load-more disabled, which happens after a short page or a failure, until a refresh
     * re-enables it.
     */
    RecyclerOnScrollListener scrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            if(adapter.isLoadMoreEnabled()){
                page ++;
                loadPage(page,true);
            }
        }
    };
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    private UserFollowAdapter adapter;
    /**
     * Zero-based page index sent to the server. Refresh resets it to 0 and load-more increments
     * it.
     */
    int page=0;
    int type;
    boolean nameFlag;
    String openId;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       Intent intent= this.getIntent();
       // A missing extra defaults to 0, so the follows list is shown unless a type is given.
       type= intent.getIntExtra("INTENTKEY_key",0);
        if(intent.hasExtra("name")){
            // Passed to the adapter as showFollowButton. It stays false when the extra is absent.
            nameFlag= intent.getBooleanExtra("name",false);
        }
        openId= intent.getStringExtra("OpenId");
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        if(type==typeFollows){
            actionBar.setTitle("关注");
        }else{
            actionBar.setTitle("粉丝");
        }
        // initView must run before loadPage, because loadPage and its callbacks use refreshLayout,
        // adapter and emptyView, which initView assigns.
        setContentView(R.layout.activity_user_list);
        initView();
        LoadingDialogHelper.showDialog(this,"请稍等....");
        loadPage(page,false);
        initHelper();
    }

    /**
     * Requests one page and merges it into the adapter. With loadMore false the current rows are
     * replaced, and with true the new rows are appended. Every exit path stops the refresh
     * animation and dismisses the loading dialog.
     */
    private void loadPage(int page,boolean loadMore) {
        if(!NetworkUtil.getInstance().isNetworkAvailable(UserFollowActivity.this)){
            // Rolls back the increment made by the scroll listener, so the same page is requested
            // next time. For example, page 2 becomes 3 in onLoadMore and drops back to 2 here.
            if(loadMore){
                this.page--;
            }
            refreshLayout.finishRefresh();
            if(adapter.getItems().size()==0){
                emptyView.setVisibility(View.VISIBLE);
            }
            LoadingDialogHelper.dismissDialog();
            return ;
        }
        // Both endpoints receive the same two form fields: the viewed user's openId and the page
        // number as a string.
        Map<String,String> params=new HashMap<>();
        params.put("openId",openId);
        params.put("page",page+"");
        String url;
        if(type==typeFollows){
            url= "http://server.example//egpull/get_follows.php";
        }else{
            url= "http://server.example//egpull/get_fans.php?";
        }
        HttpMannanger.getSafeFromPost(this, url, params, new HttpCallBack() {
            @Override
            public void onBackListenerFailer(Object result) {
                refreshLayout.finishRefresh();
                adapter.setHasFooter(true);
                adapter.setLoadMoreEnabled(false);
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(UserFollowActivity.this,result.toString(),Toast.LENGTH_SHORT);
                if(adapter.getItems().size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onBackListenerSafeNetError(Object result) {
                refreshLayout.finishRefresh();
                adapter.setHasFooter(true);
                adapter.setLoadMoreEnabled(false);
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(UserFollowActivity.this,result.toString(), Toast.LENGTH_SHORT);
                if(adapter.getItems().size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onBackListenerSuceesse(Object result) {
            LoadingDialogHelper.dismissDialog();
                refreshLayout.finishRefresh();
                ListResponse response= JSON.parseObject(result.toString(), ListResponse.class);
                if(response.J_return){
                    List<FollowRecord> items = JSON.parseArray(response.J_data, FollowRecord.class);
                    // A refresh or the first load clears the rows before adding, so a reload never
                    // duplicates entries.
                    if(loadMore){
                        adapter.getItems().addAll(items);
                    }else{
                        adapter.getItems().clear();
                        adapter.getItems().addAll(items);
                    }
                    // A page of 20 rows is taken as full. A shorter batch marks the end of the
                    // list. For example, 20 rows keep load-more on, while 13 rows show the footer
                    // and stop further pages.
                    if(items.size()<20){
                        adapter.setHasFooter(true);
                        adapter.setLoadMoreEnabled(false);
                    }else{
                        adapter.setLoadMoreEnabled(true);
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    // A J_data that does not parse as a message object is only printed. The footer
                    // and load-more are still set below.
                    try {
                        ResponseData data = JSON.parseObject(response.J_data, ResponseData.class);
                        ToastUtil.show(UserFollowActivity.this,data.msg,Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.setHasFooter(true);
                    adapter.setLoadMoreEnabled(false);
                }
                // Toggled after every successful reply, so a refresh that returns rows hides a
                // previously shown empty view.
                if(adapter.getItems().size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }
            }

        });
    }
    private void initView(){
        emptyView=findViewById(R.id.emptyView);
        refreshLayout = findViewById(R.id.refreshLayout);
        addAnimatedHeader(refreshLayout);
        recyclerView = findViewById(R.id.recyclerview);
        adapter = new UserFollowAdapter(this);
        // The adapter mode follows the same type value that chose the endpoint and title.
        adapter.setMode(type);
        adapter.showFollowButton = nameFlag;
        adapter.setData(items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dpToPx(this,2.0F),DensityUtil.dpToPx(this,2.0F)));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // Paging is driven by the RecyclerView scroll listener, not by the refresh layout's own
        // load-more.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                // Resets paging and re-enables load-more that an earlier short page or failure may
                // have turned off. Then it reloads page 0 in replace mode.
                page=0;
                adapter.setLoadMoreEnabled(true);
                loadPage(page,false);
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Expects the menu item's action view to carry the FollowRecord of the chosen row as its
        // tag.
        if(item.getItemId()==R.id.quguanzhu){
            View actionView = item.getActionView();
            FollowRecord followRecord=(FollowRecord)actionView.getTag();
            cancelFollow(followRecord);

        }
        return super.onContextItemSelected(item);
    }

    /**
     * Unfollows item.user for the logged-in user, whose id is read from preferences. That id can
     * differ from the openId whose list is shown.
     */
    private void cancelFollow(final FollowRecord item) {
        String openid= PrefsHelper.getInstance(this).getString("OpenId");
        // Without a stored login id, the user is sent to LoginActivity and no request is made.
        if(TextUtils.isEmpty(openid)){
            Intent intent=new Intent();
            intent.setClass(UserFollowActivity.this,LoginActivity.class);
            startActivity(intent);
            return;
        }
        // Stops when the record's user is the logged-in user, so no request is sent to unfollow
        // oneself.
        if(item.user.openId.equals(openid)){
            ToastUtil.show(this,"用户信息一致了",2000);
            return;
        }
        Map<String,String> params=new HashMap<>();
        // f_Id is the logged-in user and t_Id is the user being unfollowed.
        params.put("f_Id",openid);
        params.put("t_Id",item.user.openId);
        HttpMannanger.getSafeFromPost(this, "http://server.example//egpull/deletle_follow.php?", params, new HttpCallBack() {
            @Override
            public void onBackListenerFailer(Object result) {
                ToastShowUtil.toast(UserFollowActivity.this,result.toString());
            }
            @Override
            public void onBackListenerSafeNetError(Object result) {
                ToastShowUtil.toast(UserFollowActivity.this,result.toString());
            }
            @Override
            public void onBackListenerSuceesse(Object result) {
                // An empty body counts as failure. With J_return true, only a data code of 1
                // removes the row. Any other code, or J_return false, shows the server message.
                if(!TextUtils.isEmpty(result.toString())){
                    ApiResponse response = JSON.parseObject(result.toString(), ApiResponse.class);
                    if(response.J_return){
                        ResponseData data = response.J_data;
                        if(data.code==1){
                            // The row is removed by object equality from the adapter's list, and
                            // the whole list is redrawn.
                            adapter.getItems().remove(item);
                            adapter.notifyDataSetChanged();
                            ToastUtil.show(UserFollowActivity.this,"取消成功",2000);
                        }else{
                            ToastUtil.show(UserFollowActivity.this,data.msg,2000);
                        }
                    }else{
                        ToastUtil.show(UserFollowActivity.this,response.J_data.msg,2000);
                    }
                }else{
                    ToastUtil.show(UserFollowActivity.this,"取消关注失败",2000);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow closes this screen.
        if(id==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    private void initHelper() {
        RewardAdManager rewardAdManager = new RewardAdManager();
    }
}
