/*
 * Lists non-system apps that have no usage record in the last four weeks, newest install first.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.AppData;
import com.rentaria.sec01.data.AppList;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.LongHolder;

import java.util.Map;

public class AppListNotUsedItem  extends AppListItemBase
{
	public static final String ID = "NotUsedAppList";

	public AppListNotUsedItem(Activity activity)
	{
		super(activity, ID, R.string.not_used_app_list, R.string.not_used_app_list_button_desc);
		iconRes = R.drawable.ic_time;
		imageColorFilter = ContextCompat.getColor(activity, R.color.backgroundIcon);
	}

	@Override public ItemListTask createChildren(Activity activity, ItemList itemList)
	{
		int i = itemList.size();

		// 直近4週間の使用記録
		Map<String, LongHolder> sum = AppData.getAppUsage(activity, 2419200000L);
		// sum covers 2419200000 ms, which is 28 days; an app whose package is absent from it
		// counts as unused.
		for (AppData e : AppList.getAppList(activity)) {
			if (! e.isSystemApp()) {
				LongHolder p = sum.get(e.getPackageName());
				// Any entry in sum, even one holding zero, counts as used.
				if (p == null) {
					AppWithInstallTimeItem item = new AppWithInstallTimeItem(activity, e);
					itemList.add(item);
				}
			}
		}

		// Reuses the install time comparator, which casts each item; this range holds only
		// AppWithInstallTimeItem children.
		itemList.sort(i, AppListWithInstallTimeItem.comparator);

		return null;
	}
}
