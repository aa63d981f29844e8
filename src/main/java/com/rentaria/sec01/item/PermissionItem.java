/*
 * List entry for one permission, keyed by the prefix plus the permission name. Its image comes
 * from the permission's group when it has one.
 */
package com.rentaria.sec01.item;

import android.graphics.drawable.Drawable;

import com.rentaria.sec01.data.PermissionData;

public class PermissionItem extends NormalListItem {

    public static final String Prefix = "Permission:";

    private final PermissionData data;

    public PermissionItem(PermissionData data) {
        super(Prefix + data.name, data.name, data.displayName, null);
        this.data = data;
    }

    public boolean isDangerous() {
        return data.isDangerous();
    }

    @Override
    public Drawable getImage() {
        return data.group != null ? data.group.image : super.getImage();
    }

    @Override
    public String getDesc() {
        // The count is shown only when it is positive; otherwise the description is empty.
        return data.count > 0 ? Integer.toString(data.count) : "";
    }
}
