/*
 * Pairs one app with one permission and its grant state string; any state other than "true" or
 * "false", such as "unknown", makes both checks return false.
 */
package com.rentaria.sec01.data;

public class AppPermissionData
{
    public final AppData app;
    public final PermissionData data;
    public final String grantState;

    public AppPermissionData(AppData app, PermissionData data, String grantState)
    {
        this.app = app;
        this.data = data;
        this.grantState = grantState;
    }

    public boolean isGranted() {
        return grantState.equals("true");
    }

    public boolean isNotGranted() {
        return grantState.equals("false");
    }
}
