/*
 * Shows an app with a timestamp rendered as text relative to the current time, at one-second
 * resolution, fixed when the item is built.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.text.format.DateUtils;

import com.rentaria.sec01.R;
import com.rentaria.sec01.data.AppData;

public class AppWithTimeItem extends AppItemBase {
    /**
     * Kept alongside the rendered text; the text is not recomputed from it later.
     */
    public final long time;
    String desc;

    public AppWithTimeItem(Activity activity, AppData appData, long time) {
        super(appData);

        this.time = time;

        CharSequence t = DateUtils.getRelativeTimeSpanString(time,
                System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS);

        desc = t.toString();
        nextImage2Res = R.drawable.ic_next;
    }

    @Override
    public String getDesc() {
        return desc;
    }
}
