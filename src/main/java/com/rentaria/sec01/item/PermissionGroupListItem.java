/*
 * Top-level entry whose children are the dangerous permission groups built by PermissionList. The
 * task that call returns is passed straight back to the caller.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.PermissionList;

public class PermissionGroupListItem extends AppListItemBase {

    public static final String ID = "PermissionGroupList";

    public PermissionGroupListItem(Activity activity) {
        super(activity, ID, R.string.permission_group_list, R.string.permission_group_list_button_desc);
        iconRes = R.drawable.ic_security;
        // The icon gets the same backgroundIcon tint that PermissionGroupItem uses.
        imageColorFilter = ContextCompat.getColor(activity, R.color.backgroundIcon);
    }

    @Override
    public ItemListTask createChildren(Activity activity, ItemList list) {
        return PermissionList.getDangerousGroupList(activity, list);
    }
}
