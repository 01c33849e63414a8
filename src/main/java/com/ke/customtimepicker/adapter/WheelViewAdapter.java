package com.ke.customtimepicker.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface of the wheel view adapter
 */
public interface WheelViewAdapter {

	// Adapter Methods
	public int getItemsCount();
	/**
	 * Returns the view for index; convertView, when non-null, is an earlier view handed back for
	 * reuse.
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	public View getEmptyItem(View convertView, ViewGroup parent);

	// Methods for notifying the adapter about observable changes
	public void registerDataSetObserver(DataSetObserver observer);
	public void unregisterDataSetObserver(DataSetObserver observer);
}
