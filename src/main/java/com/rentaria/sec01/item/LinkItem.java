/*
 * Row that shows a URL as a hyperlink and opens it in a viewer app when tapped. It replaces the
 * base view update entirely, so only the text and the trailing icon are set; the image and state
 * line are left untouched.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.rentaria.sec01.ItemListView;
import com.rentaria.sec01.R;

public class LinkItem extends NormalListItem {

    final String url;

    public LinkItem(String url) {
        super("", "", "", null);
        this.url = url;
        nextImage2Res = R.drawable.ic_open_in_browser;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_list_content_link;
    }

    @Override
    protected void updateView(ItemListView.ViewHolder holder) {
        if (holder.mTextView != null) {
            String name = getDisplayText();
            // The url fills both the href and the visible text, so the row shows the address
            // itself.
            holder.mTextView.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>", url, url)));
        }
        if (holder.mNextImageView != null) {
            // Set without a negative check, since the constructor always sets the browser icon.
            holder.mNextImageView.setImageResource(nextImage2Res);
        }
    }

    @Override
    public boolean onClick(Activity activity) {
        // Without a url, the base handler decides. If no app can handle the link, the error is
        // logged and the tap still counts as handled.
        if (url != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return super.onClick(activity);
        }
    }
}
