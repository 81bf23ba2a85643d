package com.solmelix.baseadapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over one list; subclasses supply getView. list and dataList are always the same
 * list object, so adding to dataList adds a row. The setters setList, setData, setItems and
 * setPaths all replace that list, and getList and getData return it.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected Activity activity;
    protected List list = new ArrayList();
    public List dataList = list;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Same as setActivity. */
    public void setContext(Activity activity) {
        setActivity(activity);
    }

    public void setList(List list) {
        this.list = list;
        this.dataList = list;
    }

    public void setData(List list) {
        setList(list);
    }

    public void setItems(List list) {
        setList(list);
    }

    public void setPaths(List<String> paths) {
        setList(paths);
    }

    public List getList() {
        return list;
    }

    public List getData() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
