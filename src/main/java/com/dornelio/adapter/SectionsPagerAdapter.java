package com.dornelio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravorio.fruitslice.R;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends PagerAdapter {
	private List<View> tabViews = new ArrayList<View>();

	private View tabView1;
	private View tabView2;
	private View tabView3;
	private View tabView4;
	
	public SectionsPagerAdapter(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		tabView1 = inflater.inflate(R.layout.game_list_region, null);
		tabView2 = inflater.inflate(R.layout.game_list_region, null);
		tabView3 = inflater.inflate(R.layout.game_list_region, null);
		tabView4 = inflater.inflate(R.layout.game_list_region, null);
		
		tabViews.add(tabView1);
		tabViews.add(tabView2);
		tabViews.add(tabView3);
		tabViews.add(tabView4);
	}
	
	public ListView getListView1() {
		return (ListView) tabView1.findViewById(R.id.moreList);
	}
	
	public ListView getListView2() {
		return (ListView) tabView2.findViewById(R.id.moreList);
	}
	
	public ListView getListView3() {
		return (ListView) tabView3.findViewById(R.id.moreList);
	}
	
	public ListView getListView4() {
		return (ListView) tabView4.findViewById(R.id.moreList);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(tabViews.get(position), 0);
		return tabViews.get(position);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(tabViews.get(position));
	}

	@Override
	public int getCount() {
		return tabViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
