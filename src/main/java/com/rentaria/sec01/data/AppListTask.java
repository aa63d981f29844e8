/*
 * Loads every installed application into AppData objects on a background thread, resolving each
 * requested permission's grant state and group. Progress and completion go to the RefreshManager
 * listener given to executeTask. onPreExecute fetches the package list and reports its size as the
 * maximum, doInBackground reports one step per package, and onPostExecute hands the list to the
 * Listener before signalling completion.
 */
package com.rentaria.sec01.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class AppListTask extends AsyncTask<Void, Integer, List<AppData>> implements RefreshManager.Task
{
    private final Context mContext;
    private RefreshManager.TaskListener taskListener;
    private final Listener listener;

    public interface Listener
    {
        void onAppInfoList(List<AppData> appInfoList);
    }

    @Override
    public void executeTask(RefreshManager.TaskListener listener) {
        taskListener = listener;
        super.execute();
    }

    public AppListTask(Context context, Listener listener) {
        mContext = context;
        this.listener = listener;
    }

    PackageManager pm;
    private List<ApplicationInfo> packages;

    @Override
    protected void onPreExecute()
    {
        pm = mContext.getPackageManager();

        // Fetched on the calling thread so its size is known as the progress maximum before
        // background work starts.
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        taskListener.onProgressMax(packages.size());

        super.onPreExecute();
    }

    @Override
    protected List<AppData> doInBackground(Void... params)
    {
        List<AppData> infoList = new ArrayList<>();
        int count = 0;
        for (ApplicationInfo appInfo : packages)
        {
            try
            {
                int flags = PackageManager.GET_PERMISSIONS;
                PackageInfo pkgInfo = pm.getPackageInfo(appInfo.packageName, flags);
                AppData data = AppData.Create(pm, appInfo, pkgInfo);
                infoList.add(data);
                initAppData(data);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            // Counted even when a package vanished since the list was taken, so the last progress
            // value equals the maximum.
            ++count;
            publishProgress(count);
        }
        return infoList;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        taskListener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(List<AppData> infoList)
    {
        // The list is delivered before onCompleted clears the RefreshManager's current task.
        listener.onAppInfoList(infoList);
        taskListener.onCompleted(this);
    }

    private void initAppData(AppData appInfo) {
        if (appInfo.pkgInfo.requestedPermissions != null)
        {
            for (int i=0; i<appInfo.pkgInfo.requestedPermissions.length; ++i)
            {
                PermissionData p = PermissionList.getPermissionData(mContext, appInfo.pkgInfo.requestedPermissions[i]);
                if (p!=null) {
                    String grantState = PermissionUtil.checkPermission(mContext, appInfo.pkgInfo, p.name);
                    AppPermissionData item = new AppPermissionData(appInfo, p, grantState);
                    appInfo.addPermissionItem(item);
                }
            }

            // Each group that is on or unknown for this app adds 1 to the count shared on its
            // PermissionGroupData, so that count tallies apps across the whole list; nothing here
            // resets it.
            for (AppPermissionGroupData group : appInfo.permissionGroups)
            {
                if (group.getActiveDangerousPermissions()!=0)
                    ++group.data.count;
            }
        }
    }
}
