/*
 * Reports the engines and frameworks found in the archive at filePath, through onItem, judging by
 * the names of certain library and asset entries. decode passes each entry to decodeEntry, which
 * picks at most one detector per entry by its path. Some detectors report a fixed item; others
 * read the start of the entry to pull out a string. read fills the single buffer held in
 * tempBytesPtr, so each read overwrites what the previous one returned.
 */
package com.rentaria.sec01.analysis

import com.rentaria.sec01.data.Item
import java.io.IOException
import org.apache.commons.io.IOUtils

class InfoFromApk(private val filePath: String, val onItem: (Item) -> Unit) {
    /**
     * Scratch buffer shared by every read; getTempBytes only ever replaces it with a larger one.
     */
    private var tempBytesPtr = ByteArray(256)

    /**
     * An IOException from opening or from any entry is printed and ends the scan. The archive is
     * still closed if it was opened.
     */
    fun decode() {
        var apk: IApkFile? = null
        try {
            apk = ApkFile.openFile(filePath)
            for (info in apk) {
                decodeEntry(info)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (apk != null) {
            try {
                apk.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun decodeEntry(entry: IFileInfo) {
        val name = entry.name
        // The "lib/armeabi" prefix also matches sibling directories such as "lib/armeabi-v7a".
        // Each matching entry emits its own item, so a library under two such directories is
        // reported twice.
        if (name.startsWith("lib/armeabi") && name.endsWith("/libUE4.so")) {
            addUe4Info(entry)
        } else if ((name == "assets/bin/Data/Resources/unity_builtin_extra")) {
            addUnity3dInfo(entry)
        } else if (name == "assets/META-INF/AIR/application.xml") {
            getAdobeAirInfo(entry)

        } else if (name == "lib/armeabi/libcocos2dcpp.so" ||
                name == "lib/armeabi/libgame.so" ||
                name == "lib/armeabi/libhellolua.so") {
            addCocos2dInfo(entry)

        } else if (name.startsWith("lib/armeabi") && name.endsWith("/libyoyo.so")) {
            addYoyogamesInfo(entry)

        } else if (name.startsWith("lib/armeabi") && name.endsWith("/libmonodroid.so")) {
            addXamarinInfo(entry)

        }

    }

    private fun addXamarinInfo(entry: IFileInfo) {
        onItem(Item(
                "Xamarin",
                "",
                "",
                "ic_xamarin.png",
                "",
                "https://www.xamarin.com/"))
    }

    private fun addYoyogamesInfo(entry: IFileInfo) {
        onItem(Item(
                "GAMEMAKER (YOYOGAMES)",
                "",
                "",
                "ic_yoyogames.png",
                "",
                "http://www.yoyogames.com/"))
    }

    private fun addUe4Info(entry: IFileInfo) {
        onItem(Item(
                "UNREAL ENGINE 4",
                "",
                "",
                "ic_unreal_engine.png",
                "",
                "https://www.unrealengine.com"))
    }

    private fun addCocos2dInfo(entry: IFileInfo) {

        val info = SearchCocos2dInfo(entry.open())
        // An item is emitted only when run() returns true, with info.result in the slot where the
        // other detectors put their extracted string.
        if (info.run()) {
            onItem(Item(
                    "Cocos2D-x",
                    "",
                    "",
                    "ic_cocos2d_x.png",
                    info.result, "http://www.cocos2d-x.org/"))
        }

    }

    private fun getAdobeAirInfo(entry: IFileInfo) {
        // The text after prefix k, up to the next quote, is taken from the first 256 bytes. For
        // example, k followed by 3.1" yields "3.1". A match at the very start of the trimmed text
        // (p == 0) is ignored. Nothing is emitted if no quote follows.
        val data = read(entry, 0, 256) ?: return
        var s = String(data, 0, 256)
        s = s.trim { it <= ' ' }
        val k = "xmlns=\"http://ns.adobe.com/air/application/"
        val p = s.indexOf(k)
        if (p > 0) {
            val p0 = p + k.length
            val p1 = s.indexOf("\"", p0)
            if (p1 > p0) {
                val v = s.substring(p0, p1)
                onItem(Item("Adobe AIR",
                        "",
                        "",
                        "ic_adobe_air.png",
                        v,
                        "http://www.adobe.com/products/air.html"))
            }
        }
    }

    private fun addUnity3dInfo(entry: IFileInfo) {
        // The 7 bytes at offsets 20 to 26 are trimmed of whitespace and control characters at both
        // ends and reported as the string.
        val data = read(entry, 0, 30) ?: return
        var s = String(data, 20, 7)
        s = s.trim { it <= ' ' }
        onItem(Item("Unity3d",
                "",
                "",
                "ic_unity3d.png",
                s,
                "http://unity3d.com/"))
    }


    /**
     * Returns the shared buffer after reading up to len bytes into it at off, or null when the
     * entry has no input stream. The count of bytes actually read is not returned.
     */
    private fun read(entry: IFileInfo, off: Int, len: Int): ByteArray? {
        var result: ByteArray? = null

        // Both are closed however the reading ends; the read stops early only at the entry's end.
        entry.open().use { entryStream ->
            val s = entryStream.inputStream
            if (s != null) {
                val temp = getTempBytes(len)
                s.use { IOUtils.read(it, temp, off, len) }
                result = temp
            }
        }

        return result
    }

    private fun getTempBytes(sz: Int): ByteArray {
        if (tempBytesPtr.size < sz)
            tempBytesPtr = ByteArray(sz)
        return tempBytesPtr
    }
}
