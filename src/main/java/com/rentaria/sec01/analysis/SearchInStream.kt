/*
 * Finds a byte keyword in an InputStream with KMP, reading through the caller's buffer and keeping
 * the match position across reads. After each full match it captures the following bytes up to an
 * end byte or a length limit, reading more chunks if needed. It passes them to onMatch, and a true
 * result stops this instance for good.
 */
package com.rentaria.sec01.analysis

import java.io.InputStream
import kotlin.math.max

open class SearchInStream(
    val onMatch: (ByteArray, Int, Boolean) -> Boolean,
    private val input: InputStream,
    private val buf: ByteArray
) {
    private var stopFlag = false
    private var endByte: Byte = 0
    private var bufLength: Int = 0
    private var bufIndex: Int = 0
    private var limit = 0

    // KMP算法
    // 部分匹配表
    private var matchTable = IntArray(0)

    // 匹配关键字
    private var word: ByteArray = ByteArray(0)

    // 当前匹配位置在关键字中的索引
    private var matchIndex = 0

    // 存储匹配的结果
    private var result: ByteArray = ByteArray(0)
    private var resultLength = 0
    private var resultWithEnd = false

    fun search(word: ByteArray, endByte: Byte, limit: Int) {
        if (word.isEmpty()) return
        // Every capture shares and overwrites this array, so onMatch must copy anything it keeps.
        if (result.size < limit) result = ByteArray(limit)
        this.word = word
        this.endByte = endByte
        matchIndex = 0
        buildTable(word)
        this.limit = max(limit, 0)

        while (!stopFlag) {
            bufLength = input.read(buf)
            if (bufLength <= 0) return
            bufIndex = 0
            partialSearch()
        }
    }

    private fun partialSearch() {
        while (bufIndex < bufLength) {
            // On a mismatch the table gives the prefix length to fall back to without consuming
            // the byte. The value -1 at index 0 means the input advances instead.
            if (word[matchIndex] == buf[bufIndex]) {
                if (matchIndex == word.lastIndex) {
                    // The match resets here and the capture then consumes the bytes that follow,
                    // so overlapping matches are not reported.
                    matchIndex = 0
                    bufIndex++
                    onPrefixFound()
                    if (stopFlag) return
                } else {
                    matchIndex++
                    bufIndex++
                }
            } else if (matchTable[matchIndex] > -1) {
                matchIndex = matchTable[matchIndex]
            } else {
                matchIndex = 0
                bufIndex++
            }
        }
    }

    private fun buildTable(ss: ByteArray) {
        // Entry pos holds the length of the longest proper prefix of word[0..pos) that is also its
        // suffix; for "cocos2d-" the table is -1,0,0,1,2,0,0,0. The table has at least two entries
        // so one-byte words work.
        matchTable = IntArray(max(ss.size, 2))
        matchTable[0] = -1
        matchTable[1] = 0

        var pos = 2
        var cn = 0
        while (pos < ss.size) {
            if (ss[pos - 1] == ss[cn]) {
                matchTable[pos] = cn + 1
                cn++
                pos++
            } else if (cn > 0) {
                cn = matchTable[cn]
            } else {
                matchTable[pos] = 0
                pos++
            }
        }
    }

    private fun onPrefixFound() {
        resultLength = 0
        resultWithEnd = false
        while (!findEnd()) {
            bufLength = input.read(buf)
            // When the stream ends inside a capture, onMatch is not called for it.
            if (bufLength <= 0) return
            bufIndex = 0
        }
        stopFlag = onMatch(result, resultLength, resultWithEnd)
    }

    private fun findEnd(): Boolean {
        while (bufIndex < bufLength) {
            val v = buf[bufIndex++]
            if (v == endByte) {
                resultWithEnd = true
                return true
            }
            result[resultLength++] = v
            if (resultLength == limit) {
                resultWithEnd = false
                return true
            }
        }
        return false;
    }
}
