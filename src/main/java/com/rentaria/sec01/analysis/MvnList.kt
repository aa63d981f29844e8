/*
 * Indexes tab-separated lines by their second field, a class name, and turns a matched line back
 * into an id, a name and a description. loadFrom must run before findWithClass. A later line with
 * the same class replaces an earlier one.
 */
package com.rentaria.sec01.analysis

import java.io.IOException
import java.io.InputStream
import java.util.Hashtable

import org.apache.commons.io.IOUtils
import org.apache.commons.lang.StringUtils

class MvnList {
    internal var classMap = Hashtable<String, String>()

    fun loadFrom(inputStream: InputStream) {
        try {
            val lines = IOUtils.readLines(inputStream, "utf-8")
            for (line in lines) {
                processLine(line)
            }
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun processLine(line: String) {
        val pos1 = line.indexOf('\t')
        val pos2 = line.indexOf('\t', pos1 + 1)
        // Skips lines that start with a tab or have fewer than two tabs. Keys that are empty or
        // contain ':' are also skipped.
        if (pos1 <= 0 || pos2 <= pos1)
            return

        val cl = line.substring(pos1 + 1, pos2)
        if (cl.contains(":"))
            return

        if (cl.isEmpty())
            return

        add(cl, line)
    }

    private fun add(cl: String, line: String) {
        classMap.put(cl, line)
    }

    fun findWithClass(cls: String): MvnInfo? {
        val line = classMap[cls]
        if (line != null) {
            // Empty fields are kept, so field positions stay fixed. For example,
            // "g\tcom.x\tLib\tText" gives MvnInfo("g", "Lib", "Text\ncom.x"). Without a fourth
            // field the description is "\ncom.x".
            val parts = StringUtils.splitPreserveAllTokens(line, '\t')
            if (parts.size >= 3) {
                val id = parts[0]
                val name = parts[2]
                val description = (if (parts.size > 3) parts[3] else "") + "\n" + cls
                return MvnInfo(id, name, description)
            }
        }
        return null
    }

    data class MvnInfo(val id: String,
                       val name: String,
                       val desc: String)

}
