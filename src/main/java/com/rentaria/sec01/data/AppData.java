/*
 * Wraps one installed package's ApplicationInfo and PackageInfo with its label and icon, which
 * Create resolves once. It files the package's requested permissions into per-group
 * AppPermissionGroupData entries. Static helpers read storage sizes through a reflected
 * PackageManager call, whose observer formats the sizes and hands the text to a DetailValueItem
 * updator. They also read foreground usage from UsageStatsManager. Each usage helper pushes
 * (package, time) pairs through a ForEachAppUsage callback, and the public variants differ only in
 * how they fold those pairs: a sum for one package, a sum per package, or the latest foreground
 * timestamp per package.
 */
package com.rentaria.sec01.data;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.RemoteException;

import com.rentaria.sec01.item.DetailValueItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppData {
    public final ApplicationInfo appInfo;
    public final PackageInfo pkgInfo;
    private final String displayName;
    private final Drawable image;

    /**
     * Resolving label and icon here means getDisplayName and getImage do no PackageManager work
     * later.
     */
    public static AppData Create(PackageManager pm, ApplicationInfo appInfo, PackageInfo pkgInfo) {
        // The label may be a styled CharSequence rather than a String
        String displayName = pm.getApplicationLabel(appInfo).toString();
        Drawable image = pm.getApplicationIcon(appInfo);
        return new AppData(appInfo, pkgInfo, displayName, image);
    }

    private AppData(ApplicationInfo appInfo, PackageInfo pkgInfo, String displayName, Drawable image) {
        this.appInfo = appInfo;
        this.pkgInfo = pkgInfo;
        this.displayName = displayName;
        this.image = image;

        permissions = new ArrayList<>(8);
        permissionGroups = new ArrayList<>(8);
    }

    public int getUid() {
        return appInfo.uid;
    }

    public String getPackageName() {
        return pkgInfo.packageName;
    }

    public String getDisplayName() { return displayName; }

    public Drawable getImage() { return image; }

    public long getFirstInstallTime() {
        return pkgInfo.firstInstallTime;
    }

    public boolean isSystemApp() {
        // True when either flag is set, so preinstalled apps that were later updated also count as
        // system apps.
        return (appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    public final ArrayList<AppPermissionData> permissions;
    public final ArrayList<AppPermissionGroupData> permissionGroups;

    /**
     * Files the permission under the group of its PermissionData, creating that group entry the
     * first time the group is seen.
     */
    public void addPermissionItem(AppPermissionData item) {
        AppPermissionGroupData groupData = getGroupOf(item);
        if (groupData != null)
            groupData.addPermission(item);
    }

    /**
     * Matches by group name with equals, unlike getGroupOf, which matches by object identity;
     * gives null when no group has that name.
     */
    public AppPermissionGroupData findPermissionGroup(String groupName) {
        for (AppPermissionGroupData group : permissionGroups) {
            if (group.data.name.equals(groupName))
                return group;
        }
        return null;
    }

    /**
     * Any non-zero result counts: a group whose dangerous permissions are all unknown (negative)
     * counts just like one with a granted permission (1). Only groups scoring 0 are left out.
     */
    public int getNumActivePermissionGroups() {
        int result = 0;
        for (AppPermissionGroupData group : permissionGroups) {
            if (group.getActiveDangerousPermissions()!=0)
                ++result;
        }
        return result;
    }

    /**
     * Lookup is by reference, so two PermissionGroupData objects with the same name would become
     * two entries; new groups are appended, keeping first-seen order.
     */
    private AppPermissionGroupData getGroupOf(AppPermissionData item) {
        for (AppPermissionGroupData group : permissionGroups) {
            if (group.data == item.data.group)
                return group;
        }
        AppPermissionGroupData result = new AppPermissionGroupData(this, item.data.group);
        permissionGroups.add(result);
        return result;
    }

    public boolean hasPermissionGroup(String groupName) {
        return findPermissionGroup(groupName) != null;
    }

    /**
     * The sizes arrive later through GetPackageSizeInfo.onGetStatsCompleted, not as a return
     * value; the updator is created first so a lookup or invocation failure can still be shown, as
     * exception text, in the same item.
     */
    public static void getPackageSize(Activity context, String packageName, DetailValueItem item) {
        DetailValueItem.Updator updator = item.createUpdator(context);
        PackageManager pm = context.getPackageManager();
        Method getPackageSizeInfo = null;
        try {
            getPackageSizeInfo = pm.getClass().getMethod(
                    "getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            updator.update(e.toString());
            return;
        }
        if(getPackageSizeInfo == null) {
            updator.update("?");
        } else {
            try {
                GetPackageSizeInfo packageSizeObserver = new GetPackageSizeInfo();
                packageSizeObserver.updator = updator;
                // invoke only starts the request; the observer holds the updator and writes the
                // text when the stats callback runs.
                getPackageSizeInfo.invoke(pm, packageName, packageSizeObserver);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                updator.update(e.toString());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                updator.update(e.toString());
            }
        }
    }

    public static long getAppUsage(Context context, final String packageName, long duration) {
        // A one-element array lets the anonymous callback add to a total that a captured local
        // could not change.
        final long[] sum = new long[1];
        getAppUsage(context, duration, new ForEachAppUsage() {
            @Override
            public void onTime(String name, long time) {
                // Every entry for the package is added, since the query can return several per
                // package; entries of 60000 and 30000 ms give 90000.
                if (name.equals(packageName))
                    sum[0] += time;
            }
        });
        return sum[0];
    }

    public static Map<String,LongHolder> getAppUsage(Context context, long duration) {
        final Map<String,LongHolder> sum = new HashMap<>();
        getAppUsage(context, duration, new ForEachAppUsage() {
            @Override
            public void onTime(String name, long time) {
                // Zero times are dropped, so a package is present only if it had foreground time;
                // repeated entries for it are summed into one LongHolder.
                if (time>0) {
                    LongHolder holder = sum.get(name);
                    if (holder==null) {
                        holder = new LongHolder();
                        sum.put(name, holder);
                    }
                    holder.value += time;
                }
            }
        });
        return sum;
    }

    public interface ForEachAppUsage {
        void onTime(String name, long time);
    }

    /**
     * Reports each yearly-bucket entry's foreground time over the last duration milliseconds;
     * before Lollipop nothing is reported, so the folding variants return 0 or an empty map.
     */
    public static void getAppUsage(Context context, long duration, ForEachAppUsage foreach) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, time - duration, time);
            for (UsageStats stats : appList) {
                foreach.onTime(stats.getPackageName(), stats.getTotalTimeInForeground());
            }
        }
    }

    public static Map<String,LongHolder> getAppForegroundEvents(Context context, long duration) {
        final Map<String,LongHolder> sum = new HashMap<>();
        getAppForegroundEvents(context, duration, new ForEachAppUsage() {
            @Override
            public void onTime(String name, long time) {
                if (time>0) {
                    LongHolder holder = sum.get(name);
                    if (holder==null) {
                        holder = new LongHolder();
                        sum.put(name, holder);
                    }
                    // Keeps the largest timestamp per package, which is its most recent move to
                    // the foreground, in milliseconds since the epoch.
                    holder.value = Math.max(holder.value, time);
                }
            }
        });
        return sum;
    }

    public static void getAppForegroundEvents(Context context, long duration, ForEachAppUsage foreach) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            UsageEvents usageEvents = usm.queryEvents(time - duration, time);
            // One Event object is refilled by each getNextEvent call, so only the package name and
            // timestamp read from it are passed on.
            UsageEvents.Event eventInfo = new UsageEvents.Event();
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(eventInfo);
                if (eventInfo.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    foreach.onTime(eventInfo.getPackageName(), eventInfo.getTimeStamp());
                }
            }
        }
    }

    /**
     * Receives the asynchronous stats for one package and writes them into the updator set before
     * the request.
     */
    static class GetPackageSizeInfo extends IPackageStatsObserver.Stub {
        public DetailValueItem.Updator updator;

        /**
         * Skips zero sizes and puts a newline only between entries, so Code 4096 and Cache 1024
         * with all else 0 give two lines with no leading or trailing break.
         */
        static void print(StringBuilder sb, String name, long v) {
            if (v!=0) {
                if (sb.length() > 0)
                    sb.append("\n");
                sb.append(name);
                sb.append(": ");
                sb.append(Utils.formatBytes(v));
            }
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
            // If every size is 0 the updator gets an empty string; a failed query shows "??".
            if (succeeded) {
                StringBuilder sb = new StringBuilder();
                print(sb, "Code", pStats.codeSize);
                print(sb, "Data", pStats.dataSize);
                print(sb, "Cache", pStats.cacheSize);
                print(sb, "External code", pStats.externalCodeSize);
                print(sb, "External data", pStats.externalDataSize);
                print(sb, "External cache", pStats.externalCacheSize);
                print(sb, "External media", pStats.externalMediaSize);
                print(sb, "External obb", pStats.externalObbSize);
                updator.update(sb.toString());
            } else {
                updator.update("??");
            }
        }
    }
}
