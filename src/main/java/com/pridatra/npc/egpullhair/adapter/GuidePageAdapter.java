/*
 * Pages through a list of ready-made Views in a ViewPager, where each page's key object is the
 * View itself. instantiateItem adds the View at that position and returns it, destroyItem removes
 * it, and isViewFromObject compares the two by identity. setViews swaps the list in place.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solmelix.baseadapter.BasePagerAdapter;

import java.util.ArrayList;

public class GuidePageAdapter  extends BasePagerAdapter{



	private ArrayList<View> views;
	public GuidePageAdapter(ArrayList<View> views){
		this.views=views;
	}

	public void setViews(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object){
		((ViewPager)container).removeView(views.get(position));
	}

	@Override
	public int getCount(){
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// If addView throws, for example because the view already has a parent, the error is only
		// printed and the same view is still returned as the page.
		try{
			((ViewPager)container).addView(views.get(position));
		}catch (Exception e){
			e.printStackTrace();
		}
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Left empty, so no saved state is restored and the pages come only from the current views
	 * list.
	 */
	@Override public void restoreState(Parcelable p, ClassLoader c) {
	}
}
