/*
 * Describes a permission group; count is a running tally that AppListTask raises per app, and
 * isDangerous is false until setPermissions supplies a list containing a dangerous permission.
 */
package com.rentaria.sec01.data;

import android.graphics.drawable.Drawable;

import java.util.List;

public class PermissionGroupData
{
    public final String name;
    public final String displayName;
    public final Drawable image;

    public PermissionGroupData(String name, String displayName, Drawable image)
    {
        this.name = name;
        this.displayName = displayName;
        this.image = image;
    }

    public int count;

    public boolean isDangerous() {
        if (permissions!=null) {
            for (PermissionData permData : permissions) {
                if (permData.isDangerous())
                    return true;
            }
        }
        return false;
    }

    private List<PermissionData> permissions;

    public void setPermissions(List<PermissionData> list) {
        // Keeps the given list itself, so later changes to it show in isDangerous.
        permissions = list;
    }
}
