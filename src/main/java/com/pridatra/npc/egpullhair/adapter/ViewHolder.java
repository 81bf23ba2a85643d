/*
 * Holder that caches child views by id, so repeated lookups skip findViewById. The static get
 * either reuses the holder stored in a recycled view's tag or inflates layoutId and builds a new
 * one, and in both cases records the position.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;
    private View convertView;
    private Context context;
    private int position;
    private int layoutId;

    /**
     * This constructor does not tag the view with the holder, so get cannot reuse a holder built
     * this way.
     */
    public ViewHolder(Context context,View itemView){
        super(itemView);
        this.context=context;
        this.convertView=itemView;
        views = new SparseArray<>();
    }


    public ViewHolder(Context context, View itemView, ViewGroup parent, int position) {
        super(itemView);
        this.context = context;
        this.convertView = itemView;
        this.position = position;
        views = new SparseArray<>();
        convertView.setTag(this);
    }

    /**
     * A non-null convertView must carry a holder as its tag, as set by the four-argument
     * constructor. Otherwise the cast throws or the tag is null and the position assignment fails.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            ViewHolder holder = new ViewHolder(context, itemView, parent, position);
            holder.layoutId = layoutId;
            return holder;
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // The first call for an id searches the view tree and stores the result, and later calls
        // return the stored view. The cast is unchecked, so asking for the wrong type fails at the
        // caller's assignment.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

}
