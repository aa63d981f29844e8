/*
 * App entry with the detail layout. On expansion it builds an AppItem for the same data and lets
 * that add the children.
 */
package com.rentaria.sec01.item;

import android.app.Activity;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.AppData;
import com.rentaria.sec01.data.ItemList;

/*  Apps list item
 */
public class AppItemBase extends NormalListItem
{
	public final AppData app;

	public AppItemBase(AppData app)
	{
		// Same "App:" plus package id format as AppItem.
		super("App:"+app.getPackageName(), app.getPackageName(), app.getDisplayName(), app.getImage());
		this.app = app;
	}

	@Override
	public int getLayoutResId() { return R.layout.item_list_content_detail; }

	@Override
	public boolean onClick(Activity activity) { return false; }

	@Override
	public ItemListTask createChildren(Activity activity, ItemList items)
	{
		AppItem appItem = new AppItem(app);
		return appItem.createChildren(activity, items);
	}
}
