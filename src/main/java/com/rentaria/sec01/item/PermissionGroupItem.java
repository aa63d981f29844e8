/*
 * List entry for one permission group, keyed by the prefix plus the group name. Expanding it scans
 * the installed app list and adds an AppFromPermissionItem for every app that has a matching group
 * entry. The static helper runs the same expansion with only a Context.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.AppData;
import com.rentaria.sec01.data.AppList;
import com.rentaria.sec01.data.AppPermissionGroupData;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.PermissionGroupData;

public class PermissionGroupItem extends NormalListItem {

    public static final String Prefix = "PermissionGroup:";

    private final PermissionGroupData data;

    public PermissionGroupItem(Activity activity, PermissionGroupData data) {
        super(Prefix + data.name, data.name, data.displayName, data.image);
        this.data = data;

        nextImage2Res = R.drawable.ic_next;
        imageColorFilter = ContextCompat.getColor(activity, R.color.backgroundIcon);
    }

    public boolean isDangerous() {
        return data.isDangerous();
    }

    @Override
    public String getDesc() {
        // A zero or negative count gives an empty description, not "0".
        return data.count > 0 ? Integer.toString(data.count) : "";
    }

    @Override
    public boolean onClick(Activity activity) {
        return false;
    }

    @Override
    public ItemListTask createChildren(Activity activity, ItemList list) {
        return createChildrenOf(activity, this, list);
    }

    public static ItemListTask createChildrenOf(Context context, PermissionGroupItem parent, ItemList list) {
        int startIndex = list.size();
        for (AppData ad : AppList.getAppList(context)) {
            AppPermissionGroupData apgData = ad.findPermissionGroup(parent.getName());
            if (apgData != null)
                list.add(new AppFromPermissionItem(apgData));
        }

        // Only the entries appended here, from startIndex on, are sorted, so items already in the
        // list keep their order. If no app matches, the range is empty.
        list.sort(startIndex);
        return null;
    }
}
