/*
 * List adapter that reuses or inflates the row view and fills it through the inherited field
 * formatter. It then lets an optional header adapter choose a header or a divider by comparing
 * each item with the one before it.
 */
package ru.tellevan.android.beam;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Comparator;
import java.util.List;

public class NDAdvancedHeaderAdapter<A> extends NDAdvancedAdapter<A> {
	protected HeaderAdapter<A> headerAdapter;

	public NDAdvancedHeaderAdapter(Activity activity,
			int textViewResourceId, List<A> objects, AdapterFormat<A> datas, Filter<A> filter, Comparator<A> comparator, HeaderAdapter<A> header) {
		super(activity, textViewResourceId, objects, datas, filter, comparator);
		headerAdapter = header;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View contactView = convertView;
	    if (contactView == null) {
	        LayoutInflater inflater = context.getLayoutInflater();
	        contactView = inflater.inflate(viewId, parent, false);
	    }	
	    
	    A data = getItem(position);
	    // The first row has no predecessor, so the header adapter receives null as the previous
	    // item.
	    A prevData = position>0 ? getItem(position-1):null;
	    
	    fieldToData.setData(data, contactView);	    
	    if(headerAdapter!=null){
	    	headerAdapter.setHeaderOrDivider(data, prevData, contactView);
	    }
        return contactView;
	}
	
	/**
	 * Every position reports the same id, 0.
	 */
	@Override
	public long getItemId(int position){
		return 0;
	}
}
