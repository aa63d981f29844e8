package com.rentaria.sec01.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.item.PermissionGroupItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Permission groups and permissions read from the PackageManager. Each is kept as one shared
 * object, since AppData groups permissions by PermissionGroupData identity and counts live on
 * them. AppListTask reads it from its background thread, so every access is synchronized.
 */
public class PermissionList {
    private static final Map<String, PermissionGroupData> groups = new HashMap<>();
    private static final Map<String, PermissionData> permissions = new HashMap<>();

    static synchronized void clear() {
        groups.clear();
        permissions.clear();
    }

    /**
     * A permission in no group gets the shared group with the empty name. Returns null for a
     * permission the device doesn't know.
     */
    public static synchronized PermissionData getPermissionData(Context context, String name) {
        PermissionData data = permissions.get(name);
        if (data == null) {
            PackageManager pm = context.getPackageManager();
            PermissionInfo info;
            try {
                info = pm.getPermissionInfo(name, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            data = new PermissionData(info.name, info.loadLabel(pm).toString(),
                    getGroupData(context, info.group == null ? "" : info.group),
                    info.protectionLevel, info.flags);
            permissions.put(name, data);
        }
        return data;
    }

    public static synchronized PermissionGroupData getGroupData(Context context, String name) {
        PermissionGroupData data = groups.get(name);
        if (data == null) {
            if (name.isEmpty()) {
                data = new PermissionGroupData("", "", null);
            } else {
                PackageManager pm = context.getPackageManager();
                try {
                    PermissionGroupInfo info = pm.getPermissionGroupInfo(name, 0);
                    data = new PermissionGroupData(name, info.loadLabel(pm).toString(), info.loadIcon(pm));
                } catch (PackageManager.NameNotFoundException e) {
                    data = new PermissionGroupData(name, name, null);
                }
            }
            groups.put(name, data);
        }
        return data;
    }

    /**
     * Adds a row for each group that has a dangerous permission, sorted by name. The counts come
     * from the app list, whose first load this starts.
     */
    public static ItemListTask getDangerousGroupList(Activity activity, ItemList items) {
        AppList.getAppList(activity);
        PackageManager pm = activity.getPackageManager();
        int start = items.size();
        for (PermissionGroupInfo groupInfo : pm.getAllPermissionGroups(0)) {
            PermissionGroupData group = getGroupData(activity, groupInfo.name);
            List<PermissionData> list = new ArrayList<>();
            try {
                for (PermissionInfo info : pm.queryPermissionsByGroup(groupInfo.name, 0)) {
                    PermissionData data = getPermissionData(activity, info.name);
                    if (data != null) {
                        list.add(data);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            group.setPermissions(list);
            if (group.isDangerous()) {
                items.add(new PermissionGroupItem(activity, group));
            }
        }
        items.sort(start);
        return null;
    }
}
