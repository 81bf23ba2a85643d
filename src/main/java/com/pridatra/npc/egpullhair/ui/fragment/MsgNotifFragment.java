/*
 * Lists stored messages newest first and lets a context menu delete one. onCreateView builds the
 * list, adapter and empty view with refresh and load-more turned off, and onActivityCreated then
 * queries the Messages table and shows the rows or the empty view. A deletion removes the row from
 * the database by its time value and from the adapter's list.
 */
package com.pridatra.npc.egpullhair.ui.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solmelix.uitl.DensityUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.MessageAdapter;
import com.pridatra.npc.egpullhair.db.DatabaseHelper;
import com.pridatra.npc.egpullhair.view.SpacesItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MsgNotifFragment extends Fragment  {
    private MessageAdapter messageAdapter;
   private View rootView;



    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    View emptyView;

    List<ContentValues> messages=new ArrayList<>();

    /**
     * Appends the query rows to the adapter's current items instead of replacing them, then turns
     * the footer off and redraws.
     */
    private void loadMessages(){
        Cursor cursor= DatabaseHelper.getInstance(getActivity()).rawQuery("select * from Messages order by id desc",null);
        List rows = DatabaseHelper.getInstance(getActivity()).readMessages(cursor);
        messageAdapter.getItems().addAll(rows);
        messageAdapter.setLoadMoreEnabled(true);
        messageAdapter.setFooterVisible(false);
        messageAdapter.notifyDataSetChanged();
        Log.i("aa",messageAdapter.getItems().size()+"=========");
        // Visibility follows the item count after the append, so emptyView must already be set by
        // initViews.
        if(messageAdapter.getItems().size()==0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }

    }


    /**
     * Must run in onCreateView before loadMessages, which needs messageAdapter and emptyView.
     */
    private void initViews(){
        refreshLayout= rootView.findViewById(R.id.refreshLayout);
        recyclerView= rootView.findViewById(R.id.rv_messages);

        messageAdapter=new MessageAdapter(getActivity());
        messageAdapter.setItems(messages);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        SpacesItemDecoration decoration=new SpacesItemDecoration(DensityUtil.dpToPx(getActivity(),2.0F),DensityUtil.dpToPx(getActivity(),2.0F));
        recyclerView.addItemDecoration(decoration);
        //设置 Adapter
        recyclerView.setAdapter(messageAdapter);

        // Pull-to-refresh and load-more are both turned off, so the list changes only through
        // loadMessages and deletion.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnabled(false);

        emptyView=rootView.findViewById(R.id.layout_empty_view);
    }
    /**
     * Passes an empty argument bundle; the fragment reads no arguments.
     */
    public static MsgNotifFragment newInstance() {
        MsgNotifFragment fragment = new MsgNotifFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMessages();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item's action view carries the message as its tag. The database row is deleted
        // by its time value, and the same object is removed from the adapter's list.
        if (item.getItemId() == R.id.ll_contactitem) {
            ContentValues message=(ContentValues)item.getActionView().getTag();
            DatabaseHelper.getInstance(getActivity()).deleteRow("Messages","time",""+message.getAsString("time"));
            messageAdapter.getItems().remove(message);
            messageAdapter.notifyDataSetChanged();

        }
        // Returns the superclass result, so the selection is reported as handled only if the base
        // fragment says so.
        return super.onContextItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_msgnotification, null);
        initViews();
        return rootView;

    }
}
