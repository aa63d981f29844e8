/*
 * When expanded, loads the asset named after this item plus .txt and shows it as an optional link
 * followed by the body text.
 */
package com.rentaria.sec01.item;

import android.app.Activity;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.ItemList;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class TextResourceItem extends NormalListItem {
    public static final String Prefix = "Text:";

    public final Activity activity;

    public TextResourceItem(Activity activity, String name) {
        super(Prefix + name, name, name, null);
        nextImage2Res = R.drawable.ic_next;

        this.activity = activity;
    }

    @Override
    public boolean onClick(Activity activity) {
        return false;
    }

    @Override
    public ItemListTask createChildren(Activity activity, ItemList list) {
        String url = "";
        String text = "";
        try {
            // If the asset is missing or unreadable, the exception is only printed and text stays
            // empty, so one empty TextItem is added.
            InputStream is = activity.getAssets().open(getName() + ".txt");
            text = IOUtils.toString(is, "utf-8");
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int ix = text.indexOf('\n');
        // The first line becomes the link only when a newline exists past index 0. For
        // "abc\nBody", url is "abc" and the body keeps "\nBody". With no newline, the whole file
        // is body.
        if (ix > 0) {
            url = text.substring(0, ix).trim();
            text = text.substring(ix);
        }

        if (!url.isEmpty())
            list.add(new LinkItem(url));
        list.add(new TextItem(text));
        return null;
    }
}
