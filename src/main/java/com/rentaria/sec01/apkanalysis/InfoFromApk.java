/*
 * Detects which game or app engine built an APK from marker entries and adds one row for it.
 * decode walks the archive, hands the first entry that matches a marker to its handler, and then
 * stops, so at most one engine is reported. Some handlers only add a fixed row. The Adobe AIR and
 * Unity3d handlers read a version from the entry's first bytes through a shared scratch buffer.
 * The Cocos2d-x handler adds a hidden row that a background search fills in later.
 */
package com.rentaria.sec01.apkanalysis;

import com.rentaria.sec01.R;
import com.rentaria.sec01.apk.ApkFile;
import com.rentaria.sec01.apk.IApkFile;
import com.rentaria.sec01.apk.IFileEntry;
import com.rentaria.sec01.apk.IFileInfo;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.item.DetailValueItem;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class InfoFromApk {
    /**
     * Scratch buffer shared by the version readers; getTempBytes replaces it only when a larger
     * size is asked for, and both callers ask for at most its initial 256 bytes.
     */
    private byte[] tempBytesPtr = new byte[256];

    private byte[] getTempBytes(int sz) {
        if (tempBytesPtr == null || tempBytesPtr.length < sz) tempBytesPtr = new byte[sz];
        return tempBytesPtr;
    }

    public void decode(String filePath, ItemList items) {

        // try to decode

        IApkFile apkFile = null;

        try {
            apkFile = ApkFile.openFile(filePath);

            // The checks run in the order below for each entry; the lib/armeabi prefix also
            // matches folders such as lib/armeabi-v7a.
            for (IFileInfo entry : apkFile) {

                if (entry.getName().startsWith("lib/armeabi") && entry.getName().endsWith("/libUE4.so")) {
                    getUe4Info(items, entry);
                    break;
                } else if (entry.getName().equals("assets/bin/Data/Resources/unity_builtin_extra")) {
                    getUnity3dInfo(items, entry);
                    break;
                } else if (entry.getName().equals("assets/META-INF/AIR/application.xml")) {
                    getAdobeAirInfo(items, entry);
                    break;
                } else if (entry.getName().equals("lib/armeabi/libcocos2dcpp.so")
                        || entry.getName().equals("lib/armeabi/libgame.so")
                        || entry.getName().equals("lib/armeabi/libhellolua.so")) {
                    getCocos2dInfo(items, entry);
                    break;
                } else if (entry.getName().startsWith("lib/armeabi") && entry.getName().endsWith("/libyoyo.so")) {
                    getYoyogamesInfo(items, entry);
                    break;
                } else if (entry.getName().startsWith("lib/armeabi") && entry.getName().endsWith("/libmonodroid.so")) {
                    getXamarinInfo(items, entry);
                    break;
                }
            }

        } catch (IOException e) {
            // An IOException from opening the archive or from a handler ends the scan; the archive
            // is still closed below if it was opened.
            e.printStackTrace();
        }

        if (apkFile != null) {
            try {
                apkFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Xamarin, GameMaker and Unreal handlers each add a fixed row and read nothing from the
     * entry.
     */
    private void getXamarinInfo(ItemList items, IFileInfo entry) {
        DetailValueItem detailValueItem = new DetailValueItem("Xamarin", "-", R.drawable.ic_open_in_browser, "https://www.xamarin.com/");
        detailValueItem.setImageResource(R.drawable.ic_xamarin);
        items.add(detailValueItem);
    }

    private void getYoyogamesInfo(ItemList items, IFileInfo entry) {
        DetailValueItem detailValueItem = new DetailValueItem("GAMEMAKER (YOYOGAMES)", "-", R.drawable.ic_open_in_browser, "http://www.yoyogames.com/");
        detailValueItem.setImageResource(R.drawable.ic_yoyogames);
        items.add(detailValueItem);
    }

    private void getUe4Info(ItemList items, IFileInfo entry) {
        DetailValueItem detailValueItem = new DetailValueItem("UNREAL ENGINE 4", "-", R.drawable.ic_open_in_browser, "https://www.unrealengine.com");
        detailValueItem.setImageResource(R.drawable.ic_unreal_engine);
        items.add(detailValueItem);
    }

    private void getCocos2dInfo(ItemList items, IFileInfo entry) throws IOException {
        // Added hidden now so that its place in the list is fixed; SearchCocos2dInfoTask shows and
        // fills it only if it finds a version.
        DetailValueItem detailValueItem = new DetailValueItem("", "");
        detailValueItem.setAsGone = true;
        items.add(detailValueItem);

        // The opened entry passes to the task, which closes it in onPostExecute.
        SearchCocos2dInfoTask s = new SearchCocos2dInfoTask(entry.open(), detailValueItem);
        s.execute();
    }

    private void getAdobeAirInfo(ItemList items, IFileInfo entry) throws IOException {
        byte[] tmp = getTempBytes(256);

        // Both are closed however the reading ends; the read stops early only at the entry's end.
        try (IFileEntry file = entry.open(); InputStream stream = file.getInputStream()) {
            IOUtils.read(stream, tmp, 0, 256);
        }

        // The bytes are decoded with the platform default charset and trimmed before searching.
        String s = new String(tmp, 0, 256).trim();

        String key = "xmlns=\"http://ns.adobe.com/air/application/";
        int i = s.indexOf(key);

        if (i > 0) {
            i += key.length();
            int j = s.indexOf("\"", i);
            if (j > i) {
                String v = s.substring(i, j);
                DetailValueItem detailValueItem = new DetailValueItem("Adobe AIR version", v, R.drawable.ic_open_in_browser, "http://www.adobe.com/products/air.html");
                detailValueItem.setImageResource(R.drawable.ic_adobe_air);
                items.add(detailValueItem);

            }
        }
    }

    private void getUnity3dInfo(ItemList items, IFileInfo entry) throws IOException {
        byte[] tmp = getTempBytes(30);

        try (IFileEntry file = entry.open(); InputStream stream = file.getInputStream()) {
            IOUtils.read(stream, tmp, 0, 30);
        }

        // Bytes 20 to 26 of the entry's first 30, trimmed, become the version value, and a row is
        // added whatever they hold.
        String v = new String(tmp, 20, 7).trim();
        DetailValueItem detailValueItem = new DetailValueItem("Unity3d version", v, R.drawable.ic_open_in_browser, "http://unity3d.com/");
        detailValueItem.setImageResource(R.drawable.ic_unity3d);
        items.add(detailValueItem);

    }
}
