/*
 * Scans a file's bytes for the marker "cocos2d-" and turns the text after it into a version
 * string. run streams the file through SearchInStream, which hands each capture of up to 32 bytes,
 * ending at a zero byte, to onMatch. onMatch filters the capture, cleans it with processVersion,
 * keeps the first accepted value and returns true to stop the scan.
 */
package com.rentaria.sec01.analysis

import java.io.IOException
import java.util.Locale

class SearchCocos2dInfo(var file: IFileEntry) {
    private var _result: String? = null
    /**
     * Stays empty until a capture is accepted, so run reports success by checking that it is not
     * empty.
     */
    val result: String
        get() = _result ?: ""

    fun run(): Boolean {
        val inputStream = file.inputStream!!
        val buf = ByteArray(1024 * 512)
        val searchInStream = SearchInStream(::onMatch, inputStream, buf)
        try {
            searchInStream.search("cocos2d-".toByteArray(), 0, 32)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            inputStream.close()
            file.close()
        }
        return result.isNotEmpty()
    }

    /**
     * Rejects a capture that has any byte outside printable ASCII, has no dot, or has fewer than
     * two digits. Bytes 0x80 and up are negative as Byte, so they fail the low bound. For example
     * "x-3.17.2" has two dots and four digits and becomes "3.17.2".
     */
    private fun onMatch(result: ByteArray, resultLength: Int, ended: Boolean): Boolean {
        var hasDot = 0
        var hasNum = 0
        for (i in 0 until resultLength) {
            val v = result[i]
            if (v < 32 || v > 126) return false
            if (v == '.'.code.toByte()) {
                hasDot++
            } else if (v in '0'.code..'9'.code) {
                hasNum++
            }
        }
        if (hasDot == 0 || hasNum < 2) return false
        processVersion(String(result, 0, resultLength))
            .let {
                if (it.isEmpty()) return false
                _result = it
                return true
            }
    }

    companion object {
        /**
         * Being a member extension, this takes priority over the standard trim here. It strips
         * every character at or below space from both ends, and empty or blank input gives an
         * empty string.
         */
        private fun String.trim(): String {
            var start = 0
            var end = lastIndex
            var endFlag = false
            for (i in 0..end) {
                val index = if (endFlag) end else start
                if (this[index] > ' ' && !endFlag) endFlag = true
                else if (this[index] <= ' ' && !endFlag) start++
                else if (this[index] > ' ' && endFlag) break
                else if (this[index] <= ' ' && endFlag) end--
            }
            return subSequence(start, end + 1).toString()
        }

        /**
         * Only leading chars are removed, and whitespace is trimmed again after each one, so "x-
         * 1.2" becomes "1.2".
         */
        private fun String.trim(vararg chars: Char): String {
            var s = this
            while (s.isNotEmpty() && (s[0] in chars)) {
                s = s.substring(1)
                var start = 0
                var end = s.lastIndex
                var endFlag = false
                for (i in 0..end) {
                    val index = if (endFlag) end else start
                    if (s[index] > ' ' && !endFlag) endFlag = true
                    else if (s[index] <= ' ' && !endFlag) start++
                    else if (s[index] > ' ' && endFlag) break
                    else if (s[index] <= ' ' && endFlag) end--
                }
                s = s.subSequence(start, end + 1).toString()
            }
            return s
        }

        fun processVersion(vs: String): String = vs
            .lowercase(Locale.getDefault())        // 统一小写
            .let {
                // This return exits processVersion itself with an empty string, which onMatch
                // treats as a rejection.
                if (it.contains("cocos")) return ""         // 排除cocos版本号
                else it
            }
            .let {                                          // "/"后面的数据无效不准
                val index = it.indexOf('/')
                if (index > 0) it.substring(0, index) else it
            }
            .trim()                                         // 左右去白
            .trim('x', '-')                                 // 去x\-
    }
}
