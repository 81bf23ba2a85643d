/*
 * Builds a home screen of horizontal rows: a main recommendation row, up to five more cover rows,
 * two image rows, a reading-history row, an optional banner, and a settings area with a cache size
 * label and a clear-cache action. onCreateView wires every RecyclerView and adapter, so
 * onActivityCreated can then fill the image rows from cache and network. Home data is loaded only
 * when the "adview_tag" preference is set, and a swipe refresh fetches it at any time. Cached or
 * fetched home data goes through handleHomeData, which splits it among the cover adapters.
 * onResume reads history on a worker thread and hands it to dataHandler.
 */
package com.pridatra.npc.egpullhair.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.pridatra.npc.egpullhair.model.NavigationItem;

import com.solmelix.baseactivity.WebViewActivity;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.ConvenientBanner;
import com.solmelix.view.impl.OnIndexChangeListener;
import com.solmelix.view.util.BannerHolderCreator;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.BizhiAdapter;
import com.pridatra.npc.egpullhair.adapter.CoverAdapter;
import com.pridatra.npc.egpullhair.adapter.HistoryAdpter;
import com.pridatra.npc.egpullhair.adapter.MogtouAdapter;
import com.pridatra.npc.egpullhair.adapter.NavHeaderHolder;
import com.pridatra.npc.egpullhair.model.BookChapter;
import com.pridatra.npc.egpullhair.model.BookDetail;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.task.BookListener;
import com.pridatra.npc.egpullhair.task.FaceImageTask;
import com.pridatra.npc.egpullhair.task.ImageListTask;
import com.pridatra.npc.egpullhair.task.RecommendTask;
import com.pridatra.npc.egpullhair.task.ResultCallback;
import com.pridatra.npc.egpullhair.db.DatabaseHelper;
import com.pridatra.npc.egpullhair.ui.MgtouFaceActivity;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

/**
 * Implements both listeners itself, so one onClick serves several views and a swipe gesture on the
 * refresh layout calls onRefresh.
 */
public class MoreFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    private View rootView ;
    private SwipeRefreshLayout swipeRefresh;
    private ConvenientBanner banner;
    private RecyclerView recyclerMain;
    private RecyclerView coverRecycler2;
    private RecyclerView coverRecycler3;
    private RecyclerView coverRecycler4;
    private RecyclerView coverRecycler5;
    private RecyclerView coverRecycler6;
    private RecyclerView historyRecycler;
    private RecyclerView bizhiRecycler;
    private RecyclerView mogtouRecycler;
    TextView cacheSizeText;

    private CoverAdapter coverAdapter1;
    private CoverAdapter coverAdapter2;
    private CoverAdapter coverAdapter3;
    private CoverAdapter coverAdapter4;
    private CoverAdapter coverAdapter5;
    private CoverAdapter coverAdapter6;
    private HistoryAdpter historyAdapter;
    BizhiAdapter bizhiAdapter;
    MogtouAdapter mogtouAdapter;

    private TextView recommendTitle;
    private TextView sectionLabel1;
    private TextView sectionLabel2;
    private TextView sectionLabel3;
    private TextView sectionLabel4;
    private TextView sectionLabel5;
    private TextView historyLabel;
    int page  = 0;
    LinearLayoutManager coverLayoutManager;
    /**
     * Written by onScrolled and read by onScrollStateChanged to tell when the main row has been
     * scrolled to its last item.
     */
    int lastVisiblePosition;
    /**
     * Serves both as the URL the home task fetches and as the cache key for the stored home page.
     */
    private static String siteUrl = "http://www.quanshu.net/";

    private boolean loadingMore = false;
    /**
     * Starts as one shared list given to all six cover adapters; handleHomeData later replaces the
     * field and gives each row its own list.
     */
    List<BookChapter> coverItems = new ArrayList<>();

    /**
     * Used only to post the delayed runnable in the main row's scroll listener; its handleMessage
     * adds nothing.
     */
    private Handler noopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Receives the history list built on loadHistory's worker thread; a message with what == 1
     * carries the list in obj, so the adapter and label are changed on the handler's thread and
     * not the worker's.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                List subjects = (List) msg.obj;
                MoreFragment.this.historyAdapter.setItems(subjects);
                MoreFragment.this.historyAdapter.notifyDataSetChanged();
                MoreFragment.this.historyLabel.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Replaced by reference in the image callback; the adapter only sees the new list through
     * setItems.
     */
    private List<ImageItem> bizhiItems = new ArrayList<>();
    private List<ImageItem> mogtouItems = new ArrayList<>();

    /**
     * Only the detail callback is acted on; a book list result is ignored.
     */
    class HomeDataListener implements BookListener {

        @Override
        public void onBookList(List<BookChapter> data) {

        }

        @Override
        public void onBookDetail(BookDetail homeData) {
            MoreFragment.this.handleHomeData(homeData);
        }

    }

    @Override
    public void onRefresh() {
        // Builds a new task for each swipe, and the result reaches handleHomeData, which stops the
        // spinner.
        RecommendTask task = new RecommendTask(getActivity(),new HomeDataListener());
        task.execute(siteUrl);
    }

    private void initBanner() {
        // Pages are added in the order ad, link, ad when "adview_tag" is set (three pages), and as
        // the link page alone otherwise (one page).
        List adv = new ArrayList<Object>();
        NavigationItem localBanner = new NavigationItem();
      if(PrefsHelper.getInstance(getContext()).getBoolean("adview_tag")) {
          localBanner = new NavigationItem();
          localBanner.navtype = NavigationItem.NavType.AD_Type;//广告
          adv.add(localBanner);
      }
        localBanner = new NavigationItem();
        localBanner.imgpath = "http://cdn.example/banner.png";
        localBanner.url = "http://android.myapp.com/myapp/detail.htm?apkName=com.example.app";
        localBanner.navtype=NavigationItem.NavType.Url_Type;


        adv.add(localBanner);

      if(PrefsHelper.getInstance(getContext()).getBoolean("adview_tag")) {
          localBanner = new NavigationItem();
          localBanner.navtype = NavigationItem.NavType.AD_Type;//广告
          adv.add(localBanner);
      }

        // Every page is drawn by a new NavHeaderHolder; the two indicator icons mark the other
        // pages and the focused page.
        banner.setPages(new BannerHolderCreator<NavHeaderHolder>() {
            @Override
            public NavHeaderHolder createHolder() {
                return new NavHeaderHolder();
            }
        }, adv)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        banner.startTurning();
        // Each time the shown index changes, a page that isn't an ad starts WebViewActivity with
        // its url under the key "intenturlkey"; ad pages do nothing.
        banner.setOnIndexChangeListener(new OnIndexChangeListener() {


            @Override
            public void onIndexChanged(int index) {
                Log.i("aa","=======================dddd");
              // The index refers to the list passed to setPages, so it follows the page order
              // built above.
              NavigationItem item=((NavigationItem)MoreFragment.this.banner.getdata().get(index));
                switch (item.navtype){
                    case AD_Type:
                        break;
                    default:{
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebViewActivity.class);
                        intent.putExtra("intenturlkey", item.url);
                        startActivity(intent);
                        break;
                    }
                }
            }
        });
}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both image rows load before the preference check, so they fill whether or not the banner
        // and home data are enabled.
        loadBizhiData();
        loadMogtouData();

        // Without the preference the banner stays hidden, as set in initRecyclerViews, and no home
        // data is loaded until a swipe refresh.
        if(!PrefsHelper.getInstance(getActivity()).getBoolean("adview_tag")) {
            return;
        }
        this.banner.setVisibility(View.VISIBLE);
        initBanner();
        // Created once so that both the parse-failure path and the network path can run the same
        // task, and only one of them does.
        AsyncTask<String, Integer, BookDetail> task = new RecommendTask(getActivity(),new HomeDataListener());
        // A cached home page is used without any network request. A swipe refresh always fetches.
        // A cached home page that does not parse (cut short) is fetched afresh instead.
        if (CacheUtil.exists(getContext(), this.siteUrl)) {
            try {
                BookDetail homeData = JSON.parseObject(CacheUtil.read(getContext(), this.siteUrl), BookDetail.class);
                handleHomeData(homeData);
            } catch (JSONException e) {
                e.printStackTrace();
                task.execute(siteUrl);
            }
        } else if (NetworkUtil.getInstance().isNetworkAvailable(getActivity())) {
            // Posted to the view's queue so that the spinner is turned on after the layout has
            // been laid out.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    MoreFragment.this.swipeRefresh.setRefreshing(true);
                }
            });
            task.execute(siteUrl);
        } else {
            // With no cache and no network, only a message is shown and the rows stay empty.
            Snackbar.make(swipeRefresh, R.string.network_failure, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        // The folder text and the floating button both open MgtouFaceActivity; the version text
        // only shows a toast; tv_cancel_color_mode asks before clearing the cache.
        switch (v.getId()){
            case R.id.tv_open_custom_dir:
            case R.id.fab_mogtou:
                intent.setClass(getActivity(), MgtouFaceActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_last_version:
                ToastUtil.show(getActivity(),"已经是最新版本",Toast.LENGTH_LONG);
                break;
            case R.id.tv_cancel_color_mode:{
                showClearCacheDialog();
                break;
            }


        }
    }

    /**
     * Confirming deletes the contents of the external cache directory but keeps the directory
     * itself (isDeleteRoot is false); cancelling just closes the dialog.
     */
    private void showClearCacheDialog(){
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                 .setMessage(R.string.reset_all_settings_summary)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFiles(getActivity().getExternalCacheDir().getPath(),false);


                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_more, null);
        // Views and adapters must exist before onActivityCreated, since the load methods call the
        // adapters directly.
        initRecyclerViews();
        return rootView;
    }

    /**
     * Fills the settings area: a folder path label, click handlers, the "flag_face" switch and the
     * current cache size.
     */
    private void initSettingsView() {

        TextView text = rootView.findViewById(R.id.id_tv_fortext);
        text.setText(Environment.getExternalStorageDirectory() + "/ExampleApp");
        rootView.findViewById(R.id.tv_last_version).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel_color_mode).setOnClickListener(this);
        Switch faceSwitch= rootView.findViewById(R.id.switch_face);
        // The switch starts from the stored preference and each change writes isChecked back under
        // the same key.
        faceSwitch.setChecked(PrefsHelper.getInstance(getActivity()).getBoolean("flag_face"));
        faceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    PrefsHelper.getInstance(getActivity()).putBoolean("flag_face",true);
                else
                    PrefsHelper.getInstance(getActivity()).putBoolean("flag_face",false);
            }
        });

      cacheSizeText = rootView.findViewById(R.id.tv_cache_size);
        // Measured once here; deleteFiles updates the same label after clearing.
        File dirFile = new File(getActivity().getExternalCacheDir().getPath());

        cacheSizeText.setText(formatSize(calculateDirSize(dirFile)));
    }
    /**
     * Sums file lengths recursively, adding each subdirectory's contents. For example, a 1000-byte
     * file plus a subdirectory holding a 24-byte file gives 1024. If listFiles returns null (not a
     * directory or unreadable), the null pointer exception is caught and the size counted so far
     * is returned.
     */
    public static long calculateDirSize(File file) {
        long size = 0;
        try {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size = size + calculateDirSize(files[i]);
                } else {
                    size += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private void loadBizhiData(){
       // A cached list is shown at once, then the network task below runs regardless and may
       // replace it; the page address doubles as the cache key.
       if( CacheUtil.exists(getActivity(),"http://sj.zol.com.cn/bizhi/fengjing/p2/2.html")){
           List<ImageItem> items=JSON.parseArray(CacheUtil.read(getActivity(),"http://sj.zol.com.cn/bizhi/fengjing/p2/2.html"),ImageItem.class);
           bizhiAdapter.setItems(items);
           bizhiAdapter.notifyDataSetChanged();
       }
        ImageListTask task=new ImageListTask(getActivity(),new ResultCallback() {
            @Override
            public void onResult(Object object) {
                bizhiItems = (List<ImageItem>) object;
                // Only a result of more than one item is shown and cached; null or a single item
                // leaves the current rows and cache as they were, though the field is still
                // reassigned.
                if(bizhiItems !=null&& bizhiItems.size()>1) {
                    bizhiAdapter.setItems(bizhiItems);
                    bizhiAdapter.notifyDataSetChanged();
                    // The old entry is removed before saving so the cache holds only the latest
                    // list as JSON.
                    CacheUtil.remove(getActivity(),"http://sj.zol.com.cn/bizhi/fengjing/p2/2.html");
                    String jdata= JSON.toJSONString( bizhiItems);
                    CacheUtil.save(getActivity(),jdata,"http://sj.zol.com.cn/bizhi/fengjing/p2/2.html");
                }
            }
        });

        task.execute("http://sj.zol.com.cn/bizhi/fengjing/p2/2.html");

    }
    private void loadMogtouData(){
        // Same cache-then-network flow as loadBizhiData, for the other image row and its own key.
        if( CacheUtil.exists(getActivity(),"https://www.jiuwa.net/design/tag/7/p-1")){
            List<ImageItem> items=JSON.parseArray(CacheUtil.read(getActivity(),"https://www.jiuwa.net/design/tag/7/p-1"),ImageItem.class);
            mogtouAdapter.setItems(items);
            mogtouAdapter.notifyDataSetChanged();
        }
        FaceImageTask task=new FaceImageTask(getActivity(),new ResultCallback() {
            @Override
            public void onResult(Object object) {
                mogtouItems = (List<ImageItem>) object;
                // As with the other row, a result needs at least two items to replace what is
                // shown and cached.
                if(mogtouItems !=null&& mogtouItems.size()>1) {
                    mogtouAdapter.setItems(mogtouItems);
                    mogtouAdapter.notifyDataSetChanged();
                    CacheUtil.remove(getActivity(),"https://www.jiuwa.net/design/tag/7/p-1");
                    String jdata= JSON.toJSONString( mogtouItems);
                    CacheUtil.save(getActivity(),jdata,"https://www.jiuwa.net/design/tag/7/p-1");
                }
            }
        });

        task.execute("https://www.jiuwa.net/design/tag/7/p-1");

    }
    private void loadHistory(){
            // The query runs off the main thread; rows come back newest id first.
            new Thread() {
                @Override public void run() {
                    Cursor cursor = DatabaseHelper.getInstance(getActivity()).rawQuery("select * from db_table_name_subject order by id desc",null);
                    // With no cursor or no rows, no message is sent, so the history row and label
                    // keep their current state.
                    if(cursor==null||cursor.getCount()==0){
                        return;
                    }
                    List subjects = DatabaseHelper.getInstance(getActivity()).readSubjects(cursor);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = subjects;
                    // Handing the list to dataHandler moves the adapter update off this worker
                    // thread.
                    dataHandler.sendMessage(msg);
                    super.run();
                }
            }.start();

    }
    private void initRecyclerViews() {
        swipeRefresh = rootView.findViewById(R.id.lay_refresh);
        banner = rootView.findViewById(R.id.convenientBanner);
        // Hidden until onActivityCreated finds the "adview_tag" preference set.
        banner.setVisibility(View.GONE);
        historyRecycler = rootView.findViewById(R.id.rv_history);
        historyRecycler.setHasFixedSize(true);
        // Every row here uses its own horizontal LinearLayoutManager, since a layout manager
        // serves one RecyclerView.
        LinearLayoutManager layoutManager0 = new LinearLayoutManager(getActivity());
        layoutManager0.setOrientation(LinearLayoutManager.HORIZONTAL);
        historyRecycler.setLayoutManager(layoutManager0);
        historyAdapter = new HistoryAdpter();
        historyAdapter.setActivity(getActivity());
        historyAdapter.setItems(new ArrayList());
        historyRecycler.setAdapter(historyAdapter);
        historyLabel = rootView.findViewById(R.id.tv_history);
        recyclerMain = rootView.findViewById(R.id.rv_new);
        coverLayoutManager = new LinearLayoutManager(getActivity());
        coverLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerMain.setLayoutManager(coverLayoutManager);
        swipeRefresh.setOnRefreshListener(this);
        coverAdapter1 = new CoverAdapter();
        coverAdapter1.setActivity(getActivity());
        coverAdapter1.setItems(coverItems);
        recyclerMain.setAdapter(coverAdapter1);

        coverRecycler2 = rootView.findViewById(R.id.rv2);
        coverRecycler2.setHasFixedSize(true);

        coverRecycler3 = rootView.findViewById(R.id.rv3);
        coverRecycler3.setHasFixedSize(true);

        coverRecycler4 = rootView.findViewById(R.id.rv4);
        coverRecycler4.setHasFixedSize(true);

        coverRecycler5 = rootView.findViewById(R.id.rv5);
        coverRecycler5.setHasFixedSize(true);

        coverRecycler6 = rootView.findViewById(R.id.rv6);
        coverRecycler6.setHasFixedSize(true);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity());
        layoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);

        coverRecycler2.setLayoutManager(layoutManager2);
        coverRecycler3.setLayoutManager(layoutManager3);

        coverAdapter2 = new CoverAdapter();
        coverAdapter2.setActivity(getActivity());
        coverAdapter2.setItems(coverItems);
        coverRecycler2.setAdapter(coverAdapter2);
        coverAdapter3 = new CoverAdapter();
        coverAdapter3.setActivity(getActivity());
        coverAdapter3.setItems(coverItems);
        coverRecycler3.setAdapter(coverAdapter3);

        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getActivity());
        layoutManager4.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager layoutManager5 = new LinearLayoutManager(getActivity());
        layoutManager5.setOrientation(LinearLayoutManager.HORIZONTAL);

        coverRecycler4.setLayoutManager(layoutManager4);
        coverRecycler5.setLayoutManager(layoutManager5);

        coverAdapter4 = new CoverAdapter();
        coverAdapter4.setActivity(getActivity());
        coverAdapter4.setItems(coverItems);
        coverRecycler4.setAdapter(coverAdapter4);
        coverAdapter5 = new CoverAdapter();
        coverAdapter5.setActivity(getActivity());
        coverAdapter5.setItems(coverItems);
        coverRecycler5.setAdapter(coverAdapter5);

        LinearLayoutManager layoutManager6 = new LinearLayoutManager(getActivity());
        layoutManager6.setOrientation(LinearLayoutManager.HORIZONTAL);
        coverRecycler6.setLayoutManager(layoutManager6);
        coverAdapter6 = new CoverAdapter();
        coverAdapter6.setActivity(getActivity());
        coverAdapter6.setItems(coverItems);
        coverRecycler6.setAdapter(coverAdapter6);
        sectionLabel1 = rootView.findViewById(R.id.tv_labe1);
        sectionLabel2 = rootView.findViewById(R.id.tv_lab2);
        sectionLabel3 = rootView.findViewById(R.id.tv_lab3);
        // recommendTitle is bound to tv_lab4 and sectionLabel4 and sectionLabel5 to tv_lab5 and
        // tv_lab6, which sets the order in which handleHomeData reveals them.
        recommendTitle = rootView.findViewById(R.id.tv_lab4);
        sectionLabel4 = rootView.findViewById(R.id.tv_lab5);
        sectionLabel5 = rootView.findViewById(R.id.tv_lab6);

        recyclerMain.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("test", "StateChanged = " + newState);
                // Fires when scrolling stops with the last item visible; for 10 items that means
                // lastVisiblePosition is 9.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == coverAdapter1.getItemCount()) {

                    Log.d("test", "loading executed");
                    // While a refresh is running, the row is only redrawn and nothing more starts.
                    if (swipeRefresh.isRefreshing()) {
                        coverAdapter1.notifyDataSetChanged();
                        return;
                    }
                    // Acts only when loadingMore is true, clears it, and turns the spinner on one
                    // second later.
                    if (loadingMore) {
                        loadingMore = false;

                        noopHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(true);
                                Log.d("test", "load more completed");
                            }
                        }, 1000);
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll step so the idle check sees the position where scrolling
                // stopped.
                lastVisiblePosition = coverLayoutManager.findLastVisibleItemPosition();

            }
        });

        LinearLayoutManager layoutManager7 = new LinearLayoutManager(getActivity());
        layoutManager7.setOrientation(LinearLayoutManager.HORIZONTAL);
        bizhiRecycler = rootView.findViewById(R.id.rv_bizhi);
        bizhiRecycler.setLayoutManager(layoutManager7);
        bizhiAdapter=new BizhiAdapter();
        bizhiAdapter.setActivity(getActivity());
        bizhiAdapter.setItems(bizhiItems);
        bizhiRecycler.setAdapter(bizhiAdapter);

        LinearLayoutManager layoutManager8 = new LinearLayoutManager(getActivity());
        layoutManager8.setOrientation(LinearLayoutManager.HORIZONTAL);
        mogtouRecycler = rootView.findViewById(R.id.rv_mogtou);
        mogtouRecycler.setLayoutManager(layoutManager8);
        mogtouAdapter=new MogtouAdapter();
        mogtouAdapter.setActivity(getActivity());
        mogtouAdapter.setItems(mogtouItems);
        mogtouRecycler.setAdapter(mogtouAdapter);

        rootView.findViewById(R.id.fab_mogtou).setOnClickListener(this);
        rootView.findViewById(R.id.tv_open_custom_dir).setOnClickListener(this);
        // Runs last; it reads views from rootView and the external cache directory.
        initSettingsView();
    }

    private void handleHomeData(BookDetail homeData) {
        List recommendList = homeData.j_frecomed;
        // With no first recommendation list, the rows keep their old content, a failure message
        // shows and the spinner stops.
        if ((recommendList == null) || (recommendList.size() == 0)) {
            Snackbar.make(this.swipeRefresh, R.string.load_failure, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            swipeRefresh.setRefreshing(false);
            return;
        }
        // The field is replaced, but only the main row gets the new list here; the other rows get
        // their own lists below.
        this.coverItems = homeData.j_frecomed;
        coverAdapter1.setItems(this.coverItems);
        coverAdapter1.notifyDataSetChanged();
        sectionLabel1.setVisibility(View.VISIBLE);
        List photoList = homeData.j_srecomed;
        // Without the second list, the extra rows keep whatever they showed before.
        if ((photoList == null) || (photoList.size() == 0)) {
            return;
        }
        List photoList1 = new ArrayList();
        List photoList2 = new ArrayList();
        List photoList3 = new ArrayList();
        List photoList4 = new ArrayList();
        List photoList5 = new ArrayList();
        int i = 0;
        // Splits by index into groups of six: 0–5, 6–11, 12–17, 18–23 and 24–29 go to rows two to
        // six, and items from 30 on are dropped. A label appears only when its group gets an item;
        // with 14 items rows two and three are full, row four gets two and rows five and six stay
        // empty.
        while (i < homeData.j_srecomed.size()) {
            if (i < 6) {
                photoList1.add(homeData.j_srecomed.get(i));
                sectionLabel2.setVisibility(View.VISIBLE);
            } else if (i < 12) {
                sectionLabel3.setVisibility(View.VISIBLE);
                photoList2.add(homeData.j_srecomed.get(i));
            } else if (i < 18) {
                recommendTitle.setVisibility(View.VISIBLE);
                photoList3.add(homeData.j_srecomed.get(i));
            } else if (i < 24) {
                sectionLabel4.setVisibility(View.VISIBLE);
                photoList4.add(homeData.j_srecomed.get(i));
            } else if (i < 30) {
                sectionLabel5.setVisibility(View.VISIBLE);
                photoList5.add(homeData.j_srecomed.get(i));
            }
            i++;
        }
        // Each row now holds a fresh list, so none of them shares coverItems any more.
        coverAdapter2.setItems(photoList1);
        coverAdapter2.notifyDataSetChanged();
        coverAdapter3.setItems(photoList2);
        coverAdapter3.notifyDataSetChanged();
        coverAdapter4.setItems(photoList3);
        coverAdapter4.notifyDataSetChanged();
        coverAdapter5.setItems(photoList4);
        coverAdapter5.notifyDataSetChanged();
        coverAdapter6.setItems(photoList5);
        coverAdapter6.notifyDataSetChanged();
        // The spinner stops only after all rows have been set.
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // History is reread on each resume, so entries added while another screen was open show on
        // return.
        loadHistory();
    }
    /**
     * Divides by 1,048,576 and rounds up to two decimals. Above 1 MB it labels in MB, for example
     * 1,572,864 bytes gives "(1.5MB)". Otherwise it divides by 1024, so 1000 bytes gives 0.9765…
     * rounded up to "(0.98KB)" and exactly 1 MB gives "(1024.0KB)".
     */
    public String formatSize(long size) {
        BigDecimal b_size = new BigDecimal(size);
        BigDecimal b_units = new BigDecimal(1024 * 1024);

        float f_units = b_size.divide(b_units, 2, BigDecimal.ROUND_UP)
                .floatValue();
        String strUnits = "MB";
        if (f_units > 1) {// 以MB为单位
            strUnits = ("(" + f_units + strUnits + ")");
        } else {// 以KB为单位
            f_units = b_size.divide(new BigDecimal(1024), 2,
                    BigDecimal.ROUND_UP).floatValue();

            strUnits = "KB";
            strUnits = ("(" + f_units + strUnits + ")");
        }
        return strUnits;
    }

    /**
     * isDeleteRoot 是否删除文件夹本身
     */
    public void deleteFiles(String path,boolean isDeleteRoot) {
        // Children are always passed true, so files are deleted and subdirectories are removed
        // once their own children are gone; only the top call can keep its directory. Errors are
        // caught, and every call, including each recursive one, then recomputes the size label
        // from its path.
        try {
            if (!TextUtils.isEmpty(path)) {
                File root = new File(path);
                if (root.isDirectory()) {
                    File files[] = root.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFiles(files[i].getAbsolutePath(),true);
                    }
                }
                if (isDeleteRoot) {
                    if (!root.isDirectory()) {
                        root.delete();
                    } else {
                        // A directory is deleted only if it is empty after its children were
                        // handled; one with undeletable files stays.
                        if (root.listFiles().length == 0) {
                            root.delete();
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File dirFile = new File(path);
        cacheSizeText.setText(formatSize(calculateDirSize(dirFile)));
    }
}
