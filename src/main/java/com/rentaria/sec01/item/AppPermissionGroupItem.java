/*
 * Shows one permission group of one app as a row, with the group's switch text as its state line.
 * Tapping the row opens the app's system detail settings. The id joins the app name and the group
 * name, so each app/group pair gets a distinct id.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.rentaria.sec01.ItemListView;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.AppPermissionGroupData;

public class AppPermissionGroupItem extends NormalListItem {
    public final AppItem app;
    public final AppPermissionGroupData data;

    public AppPermissionGroupItem(Activity activity, AppItem app, AppPermissionGroupData data) {
        super(String.format("AppPermissionGroup:%s/%s", app.getName(), data.data.name),
                data.data.name,
                data.data.displayName,
                data.data.image);

        this.app = app;
        this.data = data;

        nextImage2Res = R.drawable.ic_setting;

        imageColorFilter = ContextCompat.getColor(activity, R.color.backgroundIcon);
    }

    /**
     * Delegates the count to the group data.
     */
    public int getActiveDangerousPermissions() {
        return data.getActiveDangerousPermissions();
    }

    @Override
    public void onBindView(Activity activity, ItemListView.ViewHolder holder) {
        super.onBindView(activity, holder);

        // An empty name blanks the state line instead of asking the data for switch text.
        // Otherwise the data writes its text into the state view itself.
        if (getName().isEmpty()) {
            if (holder.mStateView != null) {
                holder.mStateView.setText("");
            }
        } else {
            data.updateSwitchText(activity, holder.mStateView);
        }
    }

    @Override
    public boolean onClick(Activity activity) {
        // Returns true so the tap counts as handled.
        AppItem.showDetailsSettings(activity, app.getName());
        return true;
    }
}
