/*
 * List entry for an APK file on disk, shown with its path. It expands into path, size and a
 * download button that targets the public Downloads folder.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.Utils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class ApkItem extends NormalListItem
{
	public static final String Prefix = "Apk:";

	public final String filePath;
	public final String packageName;
	private boolean downloaded;

	public ApkItem(Activity activity, String name, String filePath, String packageName)
	{
		// The id joins Prefix, the path, ':' and the package name, so entries for different
		// packages stay distinct.
		super(Prefix + filePath + ":" + packageName, filePath, name, null);
		imageRes = R.drawable.ic_folder;
		nextImage2Res = R.drawable.ic_next;
		imageColorFilter = ContextCompat.getColor(activity, R.color.backgroundIcon);

		this.filePath = filePath;
		this.packageName = packageName;
	}

	@Override
	public String getDisplayText()
	{
		// 表示名が空の場合はファイルパスを返す
		String s = super.getDisplayText();
		// Falls back to the path when the display name is null or empty.
		if (s==null || s.isEmpty()) {
			s = filePath;
		}
		return s;
	}

	@Override
	public String getDesc()
	{
		return filePath;
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.item_list_content_detail;
	}

	@Override
	public boolean onClick(Activity activity)
	{
		return false;
	}

	@Override
	public ItemListTask createChildren(Activity activity, ItemList items)
	{
		items.add(new DetailValueItem("File path", filePath));
		File file = new File(filePath);
		// File.length() gives 0 for a missing file, so the size then shows as zero bytes.
		items.add(new DetailValueItem("File size", Utils.formatBytes(file.length())));

		items.add(new DownloadButtonItem("Download file", filePath, getDownloadFilePath(filePath)));

		return null;
	}

	static String getDownloadFilePath(String apkFilePath)
	{
		File file = new File(apkFilePath);
		String fileName = FilenameUtils.removeExtension(file.getName());
		// A file named base.apk takes its parent folder's name instead. So
		// .../com.example-1/base.apk becomes Downloads/com.example-1.apk, while .../foo.apk
		// becomes Downloads/foo.apk.
		if (fileName.equals("base")) {
			fileName = file.getParentFile().getName();
		}
		File dnDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File dstFile = new File(dnDir, fileName + ".apk");
		return dstFile.getAbsolutePath();
	}
}
