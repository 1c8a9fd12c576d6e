/*
 * Computes a level and percent progress from an accumulated value using a fixed threshold table,
 * returns a Tokyo-time formatter, and splits text on "[##" tags into ordered ("text" or "more",
 * value) entries. All members live in the companion object and share no mutable state.
 */
package jp.zenranor.neesuku_childdream.level

import android.util.Log
import android.util.Pair
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class LevelUtils {
    companion object {
        private val TAG: String = "c"

        // 累計値からレベルと、次のレベルまでの進捗率(%)を求める
        @JvmStatic
        fun levelOf(totalXp: Float): Pair<Int, Float> {
            // Each entry is the cumulative value that reaches one more level; the leading 0 puts
            // any non-negative total at level 1 or higher.
            val levels = floatArrayOf(0f,
                20f,40f,60f,80f,100f,121f,141f,162f,182f,
                203f,224f,244f,265f,286f,307f,329f,350f,371f,393f,
                414f,436f,457f,479f,501f,523f,545f,567f,590f,612f,
                634f,657f,679f,702f,725f,748f,771f,794f,817f,841f,
                864f,887f,911f,935f,958f,982f,1006f,1030f,1055f,1079f,
                1103f,1128f,1152f,1177f,1202f,1227f,1252f,1277f,1302f,1327f,
                1353f,1378f,1404f,1429f,1455f,1481f,1507f,1533f,1560f,1586f,
                1612f,1639f,1666f,1692f,1719f,1746f,1774f,1801f,1828f,1856f,
                1883f,1911f,1939f,1967f,1995f,2023f,2051f,2080f,2108f,2137f,
                2166f,2194f,2223f,2253f,2282f,2311f,2341f,2370f,2400f)
            var lvl = 0
            var base = 0f
            var frac = 0f
            // Example: 30 passes 0 and 20, so lvl is 2 and base is 20; at 40 the span is 20 and
            // frac is (30-20)/20*100 = 50, giving (2, 50.0).
            for (thr in levels) {
                if (thr <= totalXp) lvl++
                if (!(totalXp < thr)) { base = thr; continue }
                val span = thr - base
                // A negative total stops at the first entry with a span of 0, so the result is (0,
                // 0); a total at or above the last entry ends without a break, keeping frac at 0.
                if (span != 0f) frac = (totalXp - base) / span * 100f
                break
            }
            return Pair(lvl, frac)
        }

        @JvmStatic
        fun getDateFormat(): SimpleDateFormat {
            return createDateFormat()
        }

        private fun createDateFormat(): SimpleDateFormat {
            // A new formatter is built on each call, so callers never share one mutable
            // SimpleDateFormat.
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("Asia/Tokyo")
            }
        }

        fun getCurrentTime():Long {
            return System.currentTimeMillis()
        }

        fun parseText(text: String?): List<Array<String>>? {
            // An empty string instead runs to the end and yields one empty text entry.
            if (text == null) return ArrayList<Array<String>>()
            var lstForDisp: MutableList<Array<String>> = ArrayList<Array<String>>()
            var work: String = text
            var i = work.indexOf("[##")
            while (i >= 0) {
                var slice = work.substring(0, i)
                slice = slice.trim { it <= ' ' } // ← 前後のスペース/改行を除去
                Log.d(TAG, "text = " + slice)
                // Text before a tag is added even when empty, so adjacent tags produce empty text
                // entries.
                lstForDisp.add(arrayOf("text", slice))
                //text追加処理

                var part = work.substring(i)
                // Only the tag itself, up to its closing bracket, is searched.
                if (part.indexOf("more") in 1 until part.indexOf("]")) {
                    // Example: "a[##more]\nb" gives text "a", more, then text "b".
                    Log.d(TAG, "more")
                    lstForDisp.add(arrayOf("more", "more"))
                }//moreタグ追加処理

                val j = part.indexOf("]")  // ← まず part 内のインデックスで受け取る
                // A tag with no closing bracket is dropped together with the text after it.
                val restText = if (j < 0) "" else part.substring(j + 1)  // ← これで "]" 直後から末尾まで（= タグ直後のtext全文）
                //restTextの先頭が改行なら1文字除去
                work = if (restText.startsWith("\n")) restText.substring(1) else restText

                i = work.indexOf("[##")
            }
            var slice = work
            slice = slice.trim { it <= ' ' } // ← 前後のスペース/改行を除去
            lstForDisp.add(arrayOf("text", slice))
            return lstForDisp
        }

    }
}
