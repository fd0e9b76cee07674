package com.dornelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dornelio.activity.AppCatalog;
import com.dornelio.adapter.wrapper.MoreListeitemViewWrapper;
import com.dornelio.model.PayAdvertiser;
import com.bravorio.fruitslice.R;

import java.util.List;

public class DorneLioAdapter extends ArrayAdapter<PayAdvertiser>{
	private List<PayAdvertiser> payAdvertisers;
	
	public DorneLioAdapter(Context context, List<PayAdvertiser> payAdvertisers) {
		super(context, R.layout.more_listitem, payAdvertisers);
		this.payAdvertisers = payAdvertisers;
	}

	@Override
	public int getCount() {
		return payAdvertisers.size();
	}
	
	@Override
	public View getView(int position, View listitemConvertView, ViewGroup parent) {
		View rowView = listitemConvertView;
		MoreListeitemViewWrapper listItemViewWrapper;
		
		if(rowView == null) {
			LayoutInflater inflater = (LayoutInflater) AppCatalog.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.more_listitem, parent, false);
			listItemViewWrapper = new MoreListeitemViewWrapper(rowView, payAdvertisers);
			rowView.setTag(listItemViewWrapper);
		} else {
			listItemViewWrapper = (MoreListeitemViewWrapper) rowView.getTag();
		}
		
		listItemViewWrapper.drawListItem(position);
		
		return rowView;
	}
}
