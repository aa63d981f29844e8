/*
 * Root list whose children are the top-level entries. They are permission groups, all apps and
 * apps by install time, then either the three usage-based lists or one prompt to grant usage
 * access, and finally the about entry. The usage-access check runs each time the children are
 * built.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.content.Context;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.ItemList;

public class MainListItem extends NormalListItem {
    public static final String ID = "MainList";

    public MainListItem(Context context) {
        super(ID, ID, context.getString(R.string.app_name), null);
    }

    @Override
    public boolean onClick(Activity activity) {
        return false;
    }

    @Override
    public ItemListTask createChildren(Activity activity, ItemList items) {
        items.add(new PermissionGroupListItem(activity));
        items.add(new AppListItem(activity));
        items.add(new AppListWithInstallTimeItem(activity));
        // The three usage lists need usage-stats access. Without it, a single prompt row is added
        // in their place.
        if (NeedUsageStatsPermissionItem.isGranted(activity)) {
            items.add(new AppListWithRecentlyUsedItem(activity));
            items.add(new AppListWithUsageItem(activity));
            items.add(new AppListNotUsedItem(activity));
        } else {
            items.add(new NeedUsageStatsPermissionItem(activity, activity.getString(R.string.need_permission)));
        }

        items.add(new AboutItem(activity));

        // Children are added at once, so no task is returned.
        return null;
    }
}
