package com.rentaria.sec01.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps, loaded by AppListTask through RefreshManager. A finished load's list
 * replaces the old one.
 */
public class AppList {
    private static List<AppData> appList = new ArrayList<>();
    private static boolean loadStarted = false;

    /**
     * Gives the apps loaded so far, and starts the first load when none has run.
     */
    public static List<AppData> getAppList(Context context) {
        if (!loadStarted) {
            refresh(context);
        }
        return appList;
    }

    /**
     * Starts a new load unless one is running. The permission data is read afresh, so the groups'
     * counts start again from zero and no app is counted twice.
     */
    public static void refresh(Context context) {
        RefreshManager refreshManager = RefreshManager.getInstance();
        if (refreshManager.isUpdating()) {
            return;
        }
        loadStarted = true;
        PermissionList.clear();
        refreshManager.execute(new AppListTask(context, new AppListTask.Listener() {
            @Override
            public void onAppInfoList(List<AppData> appInfoList) {
                appList = appInfoList;
            }
        }));
    }

    public static AppData getAppInfo(String packageName) {
        for (AppData app : appList) {
            if (app.getPackageName().equals(packageName)) {
                return app;
            }
        }
        return null;
    }
}
