/*
 * List entry for the about screen. Its children are a fixed version line and an open source
 * licenses entry.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.ItemList;

public class AboutItem extends NormalListItem {
	public static final String ID = "About";
	public final Activity activity;

	public AboutItem(Activity activity)
	{
		super(ID, ID, activity.getString(R.string.about), null);
		imageRes = R.drawable.ic_info;
		nextImage2Res = R.drawable.ic_next;
		this.activity = activity;
		// The icon tint comes from the backgroundIcon color resource.
		imageColorFilter = ContextCompat.getColor(activity, R.color.backgroundIcon);
	}

	@Override
	public boolean onClick(Activity activity)
	{
		return false;
	}

	@Override
	public ItemListTask createChildren(Activity activity, ItemList items)
	{
		// Children are added straight into items, and no task is returned.
		addTextItem(items, "Version", "1.27");
		items.add(new OpenSourceLicensesItem(activity));
		return null;
	}

	private void addTextItem(ItemList items, String name, String desc)
	{
		DetailValueItem item = new DetailValueItem(name, desc);
		items.add(item);
	}
}
