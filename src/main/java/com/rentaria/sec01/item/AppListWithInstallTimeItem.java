/*
 * Lists non-system apps as AppWithInstallTimeItem children, newest install first. The comparator
 * is shared with the not-used list.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.AppData;
import com.rentaria.sec01.data.AppList;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.ListItem;

import java.util.Comparator;

public class AppListWithInstallTimeItem  extends AppListItemBase
{
	public static final String ID = "AppWithInstallTimeList";

	public AppListWithInstallTimeItem(Activity activity)
	{
		super(activity, ID, R.string.app_list_with_install_time, R.string.app_list_with_install_time_button_desc);
		iconRes = R.drawable.ic_shop;
		imageColorFilter = ContextCompat.getColor(activity, R.color.backgroundIcon);
	}

	@Override public ItemListTask createChildren(Activity activity, ItemList itemList)
	{
		int i = itemList.size();
		for (AppData e : AppList.getAppList(activity)) {
			if (! e.isSystemApp()) {
				AppWithInstallTimeItem item = new AppWithInstallTimeItem(activity, e);
				itemList.add(item);
			}
		}

		// Sorting starts at i, the first added child.
		itemList.sort(i, comparator);

		return null;
	}

	/**
	 * Orders by first install time, latest first. Every compared item must be an
	 * AppWithInstallTimeItem, or the cast throws.
	 */
	public static final Comparator<ListItem> comparator = new Comparator<ListItem>()
	{
		@Override
		public int compare(ListItem a, ListItem b)
		{
			AppWithInstallTimeItem x = (AppWithInstallTimeItem) a;
			AppWithInstallTimeItem y = (AppWithInstallTimeItem) b;
			// Takes the signum of y minus x. For x at 100 and y at 200 it returns 1, so x sorts
			// after y.
			return Long.signum(y.app.getFirstInstallTime() - x.app.getFirstInstallTime());
		}
	};
}
