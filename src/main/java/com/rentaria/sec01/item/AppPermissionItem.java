/*
 * Represents one permission held by an app as a plain row, with an id of the form
 * "AppPermission:<app>/<permission>" and the icon of the permission's group.
 */
package com.rentaria.sec01.item;

import com.rentaria.sec01.data.AppPermissionData;

public class AppPermissionItem extends NormalListItem {
    public final AppItem app;
    public final AppPermissionData data;

    public AppPermissionItem(AppItem app, AppPermissionData data) {
        super(String.format("AppPermission:%s/%s", app.getName(), data.data.name),
                data.data.name,
                data.data.displayName,
                data.data.group.image);

        this.app = app;
        this.data = data;
    }

    /**
     * Always blank, so the base view hides the state line.
     */
    @Override
    public String getDesc() {
        return "";
    }
}
