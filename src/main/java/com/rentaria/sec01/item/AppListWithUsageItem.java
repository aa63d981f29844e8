/*
 * Builds a list of installed apps that have usage time recorded over the last seven days, ordered
 * from most to least used. The usage map is fetched once. Each app in the app list is looked up in
 * it by package name, and each match becomes a child item. Only the newly appended range is then
 * sorted.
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
import com.rentaria.sec01.data.LongHolder;

import java.util.Comparator;
import java.util.Map;

public class AppListWithUsageItem extends AppListItemBase {
    public static final String ID = "AppWithUsageList";

    /**
     * Orders by usage, largest first. For o1 = 500 and o2 = 200, 200 - 500 = -300, and signum
     * gives -1, so o1 comes first. The casts require that each item in the sorted range is an
     * AppWithUsageItem.
     */
    private static final Comparator<ListItem> myComparator = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem o1, ListItem o2) {
            AppWithUsageItem a1 = (AppWithUsageItem) o1;
            AppWithUsageItem a2 = (AppWithUsageItem) o2;
            return Long.signum(a2.usage - a1.usage);
        }
    };

    public AppListWithUsageItem(Activity activity) {
        super(activity, ID, R.string.app_list_with_usage, R.string.app_list_with_usage_button_desc);
        iconRes = R.drawable.ic_time;
        imageColorFilter = ContextCompat.getColor(activity, R.color.backgroundIcon);
    }

    @Override
    public ItemListTask createChildren(Activity activity, ItemList items) {
        // Marks where this item's children start, so entries already in the list keep their place
        // when sorting.
        int count0 = items.size();
        // The window is seven days in milliseconds: 7 * 24 * 3600 * 1000 = 604800000, and the
        // trailing L makes the multiplication long.
        Map<String, LongHolder> map = AppData.getAppUsage(activity, 7 * 24 * 3600 * 1000L);

        for (AppData appData : AppList.getAppList(activity)) {
            LongHolder usage = map.get(appData.getPackageName());
            // Apps with no entry in the usage map are left out.
            if (usage != null) {
                AppWithUsageItem item = new AppWithUsageItem(activity, appData, usage.value);
                items.add(item);
            }
        }

        items.sort(count0, myComparator);

        // Children are added synchronously, so no background task is returned.
        return null;
    }
}
