/*
 * Lists apps that had foreground events in the last day, ordered by the time value returned for
 * each, largest first.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.AppData;
import com.rentaria.sec01.data.AppList;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.ListItem;
import com.rentaria.sec01.data.LongHolder;

import java.util.Comparator;
import java.util.Map;

public class AppListWithRecentlyUsedItem extends AppListItemBase
{
	public static final String ID = "AppWithRecentlyUsedList";

	/**
	 * Casts to AppWithTimeItem, so it can only sort ranges holding those items. The signum of y
	 * minus x puts larger times first, for example 500 before 300.
	 */
	private static final Comparator<ListItem> myComparator = new Comparator<ListItem>()
	{
		@Override
		public int compare(ListItem a, ListItem b)
		{
			AppWithTimeItem x = (AppWithTimeItem) a;
			AppWithTimeItem y = (AppWithTimeItem) b;
			return Long.signum(y.time - x.time);
		}
	};


	public AppListWithRecentlyUsedItem(Activity activity)
	{
		super(activity, ID, R.string.app_list, R.string.app_list_with_recently_used_desc);
		iconRes = R.drawable.ic_time;
		imageColorFilter = ContextCompat.getColor(activity, R.color.backgroundIcon);
	}

	@Override public ItemListTask createChildren(Activity activity, ItemList itemList)
	{
		int i = itemList.size();

		// 直近1日のフォアグラウンドイベント
		Map<String, LongHolder> sum = AppData.getAppForegroundEvents(activity, DateUtils.DAY_IN_MILLIS);

		// System apps are kept here; only packages missing from sum are skipped.
		for (AppData e : AppList.getAppList(activity)) {
			LongHolder u = sum.get(e.getPackageName());
			if (u != null) {
				// u.value becomes the item's time and its sort key.
				AppWithTimeItem item = new AppWithTimeItem(activity, e, u.value);
				itemList.add(item);
			}
		}

		itemList.sort(i, myComparator);

		return null;
	}
}
