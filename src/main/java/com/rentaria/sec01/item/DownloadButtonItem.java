/*
 * Row with a button that copies a file to a destination path, registers the copy with the system
 * download manager and opens the downloads screen. A click first checks permissions through the
 * shared request manager, passing this item as the result receiver, and onRequestPermissionResult
 * starts the copy on a grant. The state line shows the destination path on success and error text
 * otherwise. If the destination file already exists, the row starts with its path shown.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentaria.sec01.ItemListView;
import com.rentaria.sec01.R;
import com.rentaria.sec01.permission.RequestPermissionManager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class DownloadButtonItem extends NormalListItem implements View.OnClickListener,
        RequestPermissionManager.RequestResultReceiver {
    final String filePath;
    final String dstFilePath;
    ItemListView.ViewHolder view;
    /**
     * An empty state hides the state line.
     */
    String state = "";
    /**
     * Id of the entry added to the download manager, or -1 when none has been added.
     */
    long downloadId = -1;
    /**
     * Set on bind and cleared on recycle; downloadFile does nothing while it is null.
     */
    Activity activity;

    public DownloadButtonItem(String displayText, String filePath, String dstFilePath) {
        super("", "", displayText, null);
        imageRes = R.drawable.ic_download;

        this.filePath = filePath;
        this.dstFilePath = dstFilePath;

        // An existing destination shows its path right away, before any click.
        File finfo = new File(dstFilePath);
        if (finfo.exists()) {
            state = dstFilePath;
        } else {
            state = "";
        }
    }

    @Override
    public String getDesc() {
        return state;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_list_content_button;
    }

    @Override
    public void onBindView(Activity activity, ItemListView.ViewHolder holder) {
        this.activity = activity;

        view = holder;
        super.onBindView(activity, holder);

        if (holder.mButtonView != null) {
            holder.mButtonView.setText(getDisplayText());
            // The button, not the row, starts the download.
            holder.mButtonView.setOnClickListener(this);
        }
    }

    @Override
    public void onViewRecycled(ItemListView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Detaches the listener so a recycled button no longer calls into this item.
        if (holder.mButtonView != null) {
            holder.mButtonView.setOnClickListener(null);
        }
        activity = null;
        view = null;
    }

    void setState(String s) {
        state = s;
        if (view != null && view.mStateView != null) {
            // Follows the base view's rule: empty text hides the state line.
            view.mStateView.setVisibility(state.isEmpty() ? View.GONE : View.VISIBLE);
            view.mStateView.setText(state);
        }
    }

    @Override
    public void onClick(View v) {
        // On a later grant, onRequestPermissionResult runs the copy.
        if (!RequestPermissionManager.getInstance().checkPermissions(activity, this)) {
            setState("Permission denied!");
        } else {
            downloadFile();
        }
    }

    void downloadFile() {
        // A recycled item has no activity and ignores the request.
        if (activity == null) return;

        File f = new File(filePath);
        File dstFile = new File(dstFilePath);
        try {
            DownloadManager dnManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Drops the entry from an earlier click, so repeated downloads leave a single entry.
            // Removing an entry deletes its file, so this comes before the copy.
            if (downloadId >= 0) {
                dnManager.remove(downloadId);
                downloadId = -1;
            }
            // Passing false means the copy does not take the source's modification date; an
            // existing destination is overwritten.
            FileUtils.copyFile(f, dstFile, false);
            String path = dstFile.getAbsolutePath();
            String name = FilenameUtils.getName(path);
            // Registers the copy as a finished download that the media scanner skips. It uses the
            // file name as both title and description, a generic binary MIME type, the copied
            // length, and a visible notification.
            downloadId = dnManager.addCompletedDownload(name,
                    name,
                    false,
                    "application/octet-stream",
                    path,
                    dstFile.length(),
                    true);
            setState(path);
            activity.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
        } catch (IOException e) {
            e.printStackTrace();
            setState(e.toString());
        }
    }

    @Override
    public void onRequestPermissionResult(boolean granted) {
        // A denial leaves the "Permission denied!" text set by the click.
        if (granted) {
            downloadFile();
        }
    }
}
