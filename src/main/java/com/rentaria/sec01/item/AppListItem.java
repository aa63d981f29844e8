/*
 * Lists every app from AppList as an AppItem child, then sorts them.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.AppData;
import com.rentaria.sec01.data.AppList;
import com.rentaria.sec01.data.ItemList;

public class AppListItem  extends AppListItemBase
{
	public static final String ID = "AppList";

	public AppListItem(Activity activity)
	{
		super(activity, ID, R.string.app_list, R.string.app_list_button_desc);
		imageColorFilter = ContextCompat.getColor(activity, R.color.backgroundIcon);
	}

	@Override public ItemListTask createChildren(Activity activity, ItemList itemList)
	{
		// i is the index of the first added child and is passed to sort.
		int i = itemList.size();
		for (AppData e : AppList.getAppList(activity)) {
			itemList.add(new AppItem(e));
		}

		itemList.sort(i);

		return null;
	}
}
