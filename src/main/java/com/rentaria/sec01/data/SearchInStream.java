/*
 * Scans a byte stream for a byte pattern with the Knuth-Morris-Pratt method. After each full
 * occurrence it collects the following bytes, up to an end byte or a length cap, and passes them
 * to onMatch. search() refills the caller's buffer and drives partialSearch(), which steps through
 * the pattern using the table from buildTable(). onPrefixFound() gathers the value through
 * findEnd() and reads more input when the value crosses a buffer boundary. Buffer position, match
 * position and stopFlag are shared fields, so an instance runs one search at a time.
 */
package com.rentaria.sec01.data;

import java.io.IOException;
import java.io.InputStream;

// 入力ストリームから特定のプレフィクスを探し (Knuth-Morris-Pratt algorithm)、
// そのプレフィクスの後の指定のバイトまでの全バイトに対しメソッドを呼び出す。
public class SearchInStream {
    /**
     * Read by search() and by onPrefixFound() when a value spans buffers; it is not closed here.
     */
    InputStream input;

    byte[] buf;      // 入力データを格納する一時的なバッファ
    int bufIndex;    // バッファ中での次の文字の位置
    int bufLength;   // バッファ中のデータの長さ

    byte[] word;

    /**
     * Fallback table: entry i is the pattern position to resume at after a mismatch at position i,
     * and -1 at index 0 means the input byte is skipped instead.
     */
    int[] matchTable;
    int matchIndex;  // テーブルでのマッチの位置

    /**
     * Set only from onMatch's return value and never cleared, so once it is true, later search()
     * calls on this instance read nothing.
     */
    boolean stopFlag;
    byte endByte;
    int resultLength;   // バッファ中への結果のバイト数
    boolean resultWithEnd; // 結果が endByte で終わっているかどうか
    byte[] result;
    int limit;

    //-----------------------------------------------------------------------
    //  Creation and destruction
    //-----------------------------------------------------------------------
    public SearchInStream(InputStream input, byte[] buf) {
        this.input = input;
        this.buf = buf;
    }

    //-----------------------------------------------------------------------
    //  基本的な機能
    //-----------------------------------------------------------------------
    // 現在位置から word を探し、その word の後から endByte に当たるまでの
    // 最大 limit バイトを取得する。
    // 各単発のマッチ結果は onMatch() でコールされる。
    // onMatch() から true を返すと処理は打ち切られる。
    public void search(byte[] word, byte endByte, int limit) throws IOException {
        // An empty pattern would make word[matchIndex] fail, so nothing is searched.
        if (word == null || word.length == 0) {
            return;
        }

        // The result array is reused across searches and only ever grown, so it can be longer than
        // limit.
        if (result == null || result.length < limit) {
            result = new byte[limit];
        }

        this.word = word;
        this.endByte = endByte;

        // Reset so that a half-finished match from an earlier search does not carry over.
        matchIndex = 0;
        buildTable(word);

        this.limit = Math.max(limit, 0);

        // すべてのストリームを読み込むまで繰り返す
        while (! stopFlag) {
            // 新しい文字列を読み込む
            bufLength = input.read(buf);
            if (bufLength <= 0) {
                break;
            }
            bufIndex = 0;

            // バッファ中の文字とプレフィクスを比較する
            partialSearch();
        }
    }

    // バッファ中の文字とプレフィクスとの比較
    private void partialSearch() throws IOException {
        while (bufIndex < bufLength) {
            if (word[matchIndex] == buf[bufIndex]) {
                // On the last pattern byte, matchIndex goes back to 0, so occurrences never
                // overlap. bufIndex moves past the pattern before the value is collected.
                if (matchIndex == word.length - 1) {
                    // 完全にマッチ
                    matchIndex = 0;
                    bufIndex++;
                    onPrefixFound();
                    if (stopFlag) {
                        break;
                    }
                } else {
                    // 部分的にマッチ
                    matchIndex++;
                    bufIndex++;
                }
            } else {
                // マッチなし
                if (matchTable[matchIndex] > -1) {
                    // Retries the same input byte against a shorter prefix. For "abab", a mismatch
                    // at position 3 resumes at position 1, with "a" already matched.
                    matchIndex = matchTable[matchIndex];
                } else {
                    matchIndex = 0;
                    bufIndex++;
                }
            }
        }
    }

    //-----------------------------------------------------------------------
    // Prefix search algorithm
    //-----------------------------------------------------------------------
    // Make search table
    private void buildTable(byte[] pattern)
    {
        int pos = 2, cnd = 0;

        // The table has at least two entries so index 1 can always be set, even for a one-byte
        // pattern.
        matchTable = new int[ Math.max(pattern.length, 2) ];
        matchTable[0] = -1;
        matchTable[1] = 0;
        while (pos < pattern.length) {
            // cnd is the length of the longest proper prefix that also ends at pos-1. For "abab":
            // position 2 mismatches with cnd 0, so entry 2 is 0; position 3 matches 'a', so entry
            // 3 is 1. The result is {-1, 0, 0, 1}.
            if ( pattern[pos - 1] == pattern[cnd] ) {
                cnd++;
                matchTable[pos] = cnd;
                pos++;
            } else if ( cnd > 0 ) {
                // Falls back to the next shorter border and compares again without advancing pos.
                cnd = matchTable[cnd];
            } else {
                matchTable[pos] = 0;
                pos++;
            }
        }
    }

    /**
     * If the stream ends before an end byte or the cap is reached, onMatch is not called for the
     * partial value.
     */
    private void onPrefixFound() throws IOException
    {
        // 次の文字列を取得するまで繰り返す
        resultLength = 0;
        resultWithEnd = false;
        while (true) {
            if (findEnd()) {
                break;
            }
            // Refilling here changes bufLength and bufIndex, so partialSearch resumes wherever the
            // value ended in the new buffer.
            bufLength = input.read(buf);
            if (bufLength <= 0) {
                return;
            }
            bufIndex = 0;
        }

        // A true return stops both partialSearch and the read loop in search().
        stopFlag = onMatch(result, resultLength, resultWithEnd);
    }

    private boolean findEnd() {
        while (bufIndex < bufLength) {
            byte ch = buf[bufIndex++];

            // The end byte is consumed but not stored. With pattern "id=", end ';' and input
            // "id=42;" the result is "42", length 2, ended true.
            if (ch == endByte) {
                // 区切りを検出
                resultWithEnd = true;
                return true;
            } else {
                result[resultLength++] = ch;
                // With limit 2 and input "id=4213;" the value stops at "42" with ended false, and
                // "13;" is then scanned for the pattern again.
                if (resultLength == limit) {
                    // 上限まで達したので打ち切る
                    resultWithEnd = false;
                    return true;
                }
            }
        }
        return false;
    }

    //-----------------------------------------------------------------------
    //  Callback methods
    //-----------------------------------------------------------------------
    // 実際の処理はここに記述する
    protected boolean onMatch(byte[] result, int resultLength, boolean ended)
    {
        // The default handler stops after the first value.
        return true;
    }
}
