/*
 * Rebuilds a ListItem from a string id. Prefixed ids carry a key after the prefix that goes to the
 * matching item or lookup, and fixed ids name list and about screens; an id matching nothing gives
 * null.
 */
package com.rentaria.sec01.data;

import android.app.Activity;

import com.rentaria.sec01.item.AboutItem;
import com.rentaria.sec01.item.ApkItem;
import com.rentaria.sec01.item.AppItem;
import com.rentaria.sec01.item.AppListItem;
import com.rentaria.sec01.item.AppListNotUsedItem;
import com.rentaria.sec01.item.AppListWithInstallTimeItem;
import com.rentaria.sec01.item.AppListWithRecentlyUsedItem;
import com.rentaria.sec01.item.AppListWithUsageItem;
import com.rentaria.sec01.item.LibFolderFromApkItem;
import com.rentaria.sec01.item.MainListItem;
import com.rentaria.sec01.item.NormalListItem;
import com.rentaria.sec01.item.OpenSourceLicensesItem;
import com.rentaria.sec01.item.PermissionGroupItem;
import com.rentaria.sec01.item.PermissionGroupListItem;
import com.rentaria.sec01.item.PermissionItem;
import com.rentaria.sec01.item.TextResourceItem;

public class ItemFactory {
    /**
     * Assumes s starts with prefix; it drops prefix.length() characters without checking.
     */
    static String removePrefix(String s, String prefix) {
        return s.substring(prefix.length());
    }

    static public ListItem createWithId(Activity activity, String id) {
        // The prefixes cannot overlap, since "ApkLib:" does not start with "Apk:", so the order of
        // these tests never changes which branch an id takes.
        if (id.startsWith("App:"))
            return new AppItem(AppList.getAppInfo(removePrefix(id, "App:")));
        if (id.startsWith("PermissionGroup:"))
            return new PermissionGroupItem(activity, PermissionList.getGroupData(activity, removePrefix(id, "PermissionGroup:")));
        if (id.startsWith("Permission:"))
            return new PermissionItem(PermissionList.getPermissionData(activity, removePrefix(id, "Permission:")));
        // Splits at the first colon after the prefix, so "Apk:a:b:c" gives "a" and "b:c"; with no
        // colon indexOf returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
        if (id.startsWith("Apk:")) {
            String s = removePrefix(id, "Apk:");
            int p = s.indexOf(':');
            return new ApkItem(activity, "", s.substring(0, p), s.substring(p + 1));
        }
        if (id.startsWith("ApkLib:")) {
            String s = removePrefix(id, "ApkLib:");
            int p = s.indexOf(':');
            return new LibFolderFromApkItem(activity, s.substring(0, p), s.substring(p + 1));
        }
        if (id.startsWith("Text:"))
            return new TextResourceItem(activity, removePrefix(id, "Text:"));
        if (id.equals("MainList"))
            return new MainListItem(activity);
        if (id.equals("AppList"))
            return new AppListItem(activity);
        if (id.equals("AppWithInstallTimeList"))
            return new AppListWithInstallTimeItem(activity);
        if (id.equals("AppWithRecentlyUsedList"))
            return new AppListWithRecentlyUsedItem(activity);
        if (id.equals("AppWithUsageList"))
            return new AppListWithUsageItem(activity);
        if (id.equals("PermissionGroupList"))
            return new PermissionGroupListItem(activity);
        if (id.equals("NotUsedAppList"))
            return new AppListNotUsedItem(activity);

        if (id.equals("About"))
            return new AboutItem(activity);
        if (id.equals("OpenSourceLicenses"))
            return new OpenSourceLicensesItem(activity);

        // Unknown ids give null, so callers can tell which ids this factory handles.
        return null;
    }
}
