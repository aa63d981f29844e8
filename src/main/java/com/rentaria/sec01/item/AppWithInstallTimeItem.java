/*
 * Shows an app with how long ago it was first installed. The text is a relative span at day
 * resolution with a localized label in front, and it is computed once when the item is built.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.text.format.DateUtils;

import com.rentaria.sec01.R;
import com.rentaria.sec01.data.AppData;

public class AppWithInstallTimeItem extends AppItemBase {
    String desc;

    public AppWithInstallTimeItem(Activity activity, AppData appData) {
        super(appData);

        // DAY_IN_MILLIS is the smallest unit reported. Because the text is fixed here, it does not
        // advance while the item lives.
        CharSequence t = DateUtils.getRelativeTimeSpanString(appData.getFirstInstallTime(),
                System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS);
        String installTime = activity.getString(R.string.install_time);
        desc = String.format("%s: %s", installTime, t);
        nextImage2Res = R.drawable.ic_next;
    }

    @Override
    public String getDesc() {
        return desc;
    }
}
