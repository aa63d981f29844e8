/*
 * Shows an app with its usage duration as the description. The raw usage value is package-visible,
 * and the usage list's comparator sorts on it.
 */
package com.rentaria.sec01.item;

import android.content.Context;

import com.rentaria.sec01.R;
import com.rentaria.sec01.data.AppData;
import com.rentaria.sec01.data.Utils;

public class AppWithUsageItem extends AppItemBase {
    final long usage;

    public AppWithUsageItem(Context context, AppData appData, long usage) {
        super(appData);

        this.usage = usage;
        nextImage2Res = R.drawable.ic_next;
    }

    @Override
    public String getDesc() {
        // Formatted on every call rather than cached.
        return Utils.formatDuration(usage);
    }
}
