/*
 * Menu entry for license texts. When expanded, it adds one TextResourceItem for each bundled asset
 * name, and each of those reads its own text file.
 */
package com.rentaria.sec01.item;

import android.app.Activity;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.ItemList;

public class OpenSourceLicensesItem extends NormalListItem {

    public static final String ID = "OpenSourceLicenses";

    public final Activity activity;

    public OpenSourceLicensesItem(Activity activity) {
        super(ID, ID, activity.getString(R.string.open_source_licenses), null);
        nextImage2Res = R.drawable.ic_next;

        this.activity = activity;
    }

    @Override
    public boolean onClick(Activity activity) {
        return false;
    }

    @Override
    public ItemListTask createChildren(Activity activity, ItemList list) {
        // Each name must match an asset file called name plus .txt, which TextResourceItem opens
        // when it is expanded.
        list.add(new TextResourceItem(activity, "baksmali"));
        list.add(new TextResourceItem(activity, "commons-io"));
        return null;
    }
}
