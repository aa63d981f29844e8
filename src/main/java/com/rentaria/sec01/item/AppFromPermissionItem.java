/*
 * Entry for an app reached from a permission group. It shows that group's state beside the app and
 * expands into the same children as an app list entry.
 */
package com.rentaria.sec01.item;

import android.app.Activity;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.ItemListView;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.AppPermissionGroupData;
import com.rentaria.sec01.data.ItemList;

/*  パーミッションから辿るアプリアイテム
 */
public class AppFromPermissionItem  extends NormalListItem
{
	public final AppPermissionGroupData group;

	public AppFromPermissionItem(AppPermissionGroupData group)
	{
		// Uses the same "App:" plus package id as AppItem.
		super("App:" + group.app.getPackageName(), group.app.getPackageName(), group.app.getDisplayName(), group.app.getImage());
		this.group = group;
		nextImage2Res = R.drawable.ic_next;
	}

	@Override
	public void onBindView(Activity activity, ItemListView.ViewHolder holder)
	{
		super.onBindView(activity, holder);
		// After the base binding, the group writes its switch text into the state view.
		group.updateSwitchText(activity, holder.mStateView);
	}

	@Override
	public boolean onClick(Activity activity)
	{
		return false;
	}

	@Override
	public ItemListTask createChildren(Activity activity, ItemList items)
	{
		AppItem appItem = new AppItem(group.app);
		// A fresh AppItem builds the children, so they match the app list view.
		return appItem.createChildren(activity, items);
	}
}
