/*
 * List entry for an installed app, built from an AppData, that expands into a detail page.
 * createChildren adds a settings title row, then addAppInfos adds APK, date, state, size, usage
 * and APK rows. It then adds each permission group through addPermissions, as a group row followed
 * by a text row listing its permissions. AppInfoItem, the title row, opens the system app details
 * settings when clicked.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.R;
import com.rentaria.sec01.apkanalysis.InfoFromApk;
import com.rentaria.sec01.data.AppData;
import com.rentaria.sec01.data.AppPermissionData;
import com.rentaria.sec01.data.AppPermissionGroupData;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.Utils;

import java.text.DateFormat;

public class AppItem extends NormalListItem
{
	private AppData data;
	public static final String Prefix = "App:";

	//-----------------------------------------------------------------------
	//  Creation and destruction
	//-----------------------------------------------------------------------
	public AppItem(AppData data)
	{
		super(Prefix + data.getPackageName(), data.getPackageName(), data.getDisplayName(), data.getImage());
		this.data = data;
		nextImage2Res = R.drawable.ic_next;
	}

	//-----------------------------------------------------------------------
	//  Properties
	//-----------------------------------------------------------------------
	public boolean isSystemApp()
	{
		return data.isSystemApp();
	}

	public long getFirstInstallTime()
	{
		return data.getFirstInstallTime();
	}

	@Override
	public String getDesc()
	{
		int n = data.getNumActivePermissionGroups();
		// Shows the count of active permission groups, or an empty string when there are none.
		return (n > 0) ? Integer.toString(n) : "";
	}

	//-----------------------------------------------------------------------
	//  Methods
	//-----------------------------------------------------------------------
	@Override
	public boolean onClick(Activity activity)
	{
		return false;
	}

	@Override
	public ItemListTask createChildren(Activity activity, ItemList items)
	{
		items.add(new AppInfoItem(activity, this));
		addAppInfos(activity, items);
		int defaultTextItemIndex = items.size();

		// 名前のあるグループを先に、名前のないグループを後に表示する
		for (AppPermissionGroupData e : data.permissionGroups) {
			// Named groups are added in this pass and unnamed ones in the next, with each pass
			// keeping data order.
			if (! e.data.name.isEmpty()) {
				addPermissions(activity, e, items);
			}
		}
		for (AppPermissionGroupData e : data.permissionGroups) {
			if (e.data.name.isEmpty()) {
				addPermissions(activity, e, items);
			}
		}

		return null;
	}

	/**
	 * Adds the group row, then one text row with permission display names joined by newlines.
	 * "Camera" and "Microphone" give "Camera\nMicrophone"; a group with no permissions gives an
	 * empty row.
	 */
	void addPermissions(Activity activity, AppPermissionGroupData g, ItemList items)
	{
		AppPermissionGroupItem gi = new AppPermissionGroupItem(activity, this, g);
		items.add(gi);

		String detail = "";
		for (AppPermissionData d : g.permissions) {
			if (detail.length() > 0) {
				detail += "\n";
			}
			detail += d.data.displayName;
		}
		SubDetailValueItem textItem = new SubDetailValueItem(detail);
		items.add(textItem);
	}

	void addAppInfos(Activity activity, ItemList items)
	{
		PackageInfo pkgInfo = data.pkgInfo;
		ApplicationInfo appInfo = data.appInfo;

		String packageUri = null;
		int packageUriIcon = -1;
		// The store link and shop icon are set only for non-system apps. System apps get a null
		// URI and icon -1 on the install time row.
		if (! isSystemApp()) {
			packageUri = "market://details?id=" + pkgInfo.packageName;
			packageUriIcon = R.drawable.ic_shop;
		}

		// sourceDir and items go to InfoFromApk.decode, so anything it adds comes before the rows
		// below.
		new InfoFromApk().decode(data.appInfo.sourceDir, items);

		items.add(new DetailValueItem(
								activity.getString(R.string.install_time),
								DateFormat.getInstance().format(pkgInfo.firstInstallTime), packageUriIcon, packageUri));
		items.add(new DetailValueItem(
								activity.getString(R.string.update_time),
								DateFormat.getInstance().format(pkgInfo.lastUpdateTime)));

		// An "Enabled" row appears only when the app is disabled.
		if (! appInfo.enabled) {
			items.add(new DetailValueItem("Enabled", "False"));
		}
		items.add(new DetailValueItem("Data", appInfo.dataDir));
		items.add(new DetailValueItem("Target SDK", String.format("%d", appInfo.targetSdkVersion)));

		// The row starts as "..." and is handed, with the package name, to AppData.getPackageSize.
		DetailValueItem item2 = new DetailValueItem(activity.getString(R.string.package_size), "...");
		items.add(item2);
		AppData.getPackageSize(activity, data.getPackageName(), item2);

		// Usage is looked up only when the usage stats permission is granted, and shown only when
		// nonzero. Without the permission, an item asking for it takes its place.
		if (NeedUsageStatsPermissionItem.isGranted(activity)) {
			// 直近1週間の使用時間
			long usage = AppData.getAppUsage(activity, data.getPackageName(), DateUtils.WEEK_IN_MILLIS);
			if (usage > 0) {
				items.add(new DetailValueItem(activity.getString(R.string.recent_1_week_usage), Utils.formatDuration(usage)));
			}
		}
		else {
			items.add(new NeedUsageStatsPermissionItem(activity, activity.getString(R.string.recent_1_week_usage)));
		}

		items.add(new ApkItem(activity, "APK", appInfo.sourceDir, appInfo.packageName));
		items.add(new LibFolderFromApkItem(activity, appInfo.sourceDir, appInfo.packageName));
	}

	/**
	 * Opens the system settings page for one package, given as a "package:" URI. It runs in a new
	 * task that is kept out of history and recents.
	 */
	public static void showDetailsSettings(Activity activity, String packageName)
	{
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		activity.startActivity(intent);
	}

	//-----------------------------------------------------------------------
	//  Private classes
	//-----------------------------------------------------------------------
	static class AppInfoItem
		extends NormalListItem
	{
		Context context;
		AppItem app;

		public AppInfoItem(Context context, AppItem app)
		{
			// Same id, name, text and image as its AppItem, but shown with the title layout and a
			// settings icon.
			super(app.getId(), app.getName(), app.getDisplayText(), app.getImage());
			this.context = context;
			this.app = app;
			nextImage2Res = R.drawable.ic_setting;
		}

		@Override
		public int getLayoutResId()
		{
			return R.layout.item_list_content_title;
		}

		@Override
		public String getDesc()
		{
			// Package com.example, version "1.2" and code 12 give "com.example  1.2 (12)".
			return String.format("%s  %s (%d)", app.data.pkgInfo.packageName, app.data.pkgInfo.versionName, app.data.pkgInfo.versionCode);
		}

		@Override
		public boolean onClick(Activity activity)
		{
			// The name used here is the one AppItem set from the package name.
			showDetailsSettings(activity, app.getName());
			return true;
		}
	}
}
