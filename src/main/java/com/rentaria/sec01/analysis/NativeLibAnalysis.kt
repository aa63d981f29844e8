/*
 * Collects the entries under "lib/" in an archive, grouped by file name, and reports them through
 * onItem. onFile is called for each entry first. Then run emits one item per distinct library
 * listing its architectures, plus a summary of entry count and total size. Nothing is reset, so a
 * second run repeats the items.
 */
package com.rentaria.sec01.analysis

import com.rentaria.sec01.data.Item
import com.rentaria.sec01.data.Utils

import java.util.ArrayList
import java.util.Dictionary
import java.util.Hashtable

import org.apache.commons.io.FilenameUtils
import org.apache.commons.lang.StringUtils

class NativeLibAnalysis(private val onItem: (Item) -> Unit) {
    private var count = 0
    private var totalSize: Long = 0

    private var soFiles: Dictionary<String, File> = Hashtable<String, File>()

    fun onFile(info: IFileInfo) {
        val name = info.name
        if (!name.startsWith("lib/")) {
            return
        }
        // Drops the leading "lib/" segment. For example, "lib/arm64-v8a/libfoo.so" gives fileName
        // "libfoo.so" and archName "arm64-v8a".
        val i = name.indexOf('/') + 1
        val libPathName = name.substring(i)
        val fileName = FilenameUtils.getName(libPathName)
        val archName = FilenameUtils.getPathNoEndSeparator(libPathName)

        var f: File? = soFiles.get(fileName)
        if (f == null) {
            f =  File(fileName)
            soFiles.put(fileName, f)
        }

        f.architectures.add(archName)

        // count and totalSize grow per entry, not per distinct name, so a library in three
        // architectures counts three times.
        count += 1
        totalSize += info.size
    }


    fun run() {
        // Hashtable enumeration order is unspecified, so the per-library items come in no fixed
        // order.
        val i = soFiles.elements()
        while (i.hasMoreElements()) {

            val f = i.nextElement()


            onItem( Item(
                    f.name,
                    "",
                    f.getArchitecturesString(),
                    ".so", "", ""))
        }


        if (count > 0) {
            onItem( Item("$count native library file(s)", "", Utils.formatBytes(totalSize), "java", "", ""))
        }
    }

    inner class File(name: String) {
        var architectures: MutableList<String> = ArrayList()
        val name : String

        init {
            this.name = name
        }

        fun getArchitecturesString() : String
        {
            return StringUtils.join(architectures, ", ")
        }
    }
}
