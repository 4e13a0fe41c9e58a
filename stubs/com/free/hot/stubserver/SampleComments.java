/*
 * Test stand-in data: the sample comments that StubServer (the project's local replacement for the
 * app's servers) lists for books of SampleCatalogue. Written for this project; not taken from any
 * real service.
 */
package com.free.hot.stubserver;

import java.util.ArrayList;
import java.util.List;

final class SampleComments {

    private SampleComments() {
    }

    /** Book id, nickname, avatar number (1 to the catalogue's avatars), time, text; oldest first. */
    private static final String[][] ROWS = {
        {"10001", "雨巷", "1", "2026-12-01 21:05", "开头那盏灯一下子就把人拉进去了。"},
        {"10001", "晚来风", "2", "2026-12-01 22:40", "阿远和小满的相遇好安静。"},
        {"10001", "纸飞机", "3", "2026-12-02 08:15", "写给十年后的信，我也想写一封。"},
        {"10001", "山茶", "4", "2026-12-02 12:30", "文字很干净，适合睡前读。"},
        {"10001", "小舟", "1", "2026-12-02 19:00", "老城的夜写得真好。"},
        {"10001", "青柠", "2", "2026-12-03 09:20", "等更新，铁盒里到底是什么？"},
        {"10001", "木木", "3", "2026-12-03 20:45", "修灯那段看得心里暖暖的。"},
        {"10001", "知秋", "4", "2026-12-04 07:50", "推荐给了朋友。"},
        {"10001", "半夏", "1", "2026-12-04 18:10", "石板路和雨声，画面感很强。"},
        {"10001", "北岛", "2", "2026-12-05 22:00", "喜欢这种慢慢的故事。"},
        {"10001", "阿禾", "3", "2026-12-06 10:35", "第三章读完又回头看了一遍。"},
        {"10001", "星河", "4", "2026-12-07 21:15", "希望灯一直亮着。"},
        {"10002", "剑心", "1", "2026-11-21 09:00", "剑终于出鞘了，燃！"},
        {"10002", "云游", "2", "2026-11-22 14:20", "问心石那段很有意思。"},
    };

    /** The comments with ids counting from 1 in the order above. */
    static List<StubServer.Comment> load() {
        List<StubServer.Comment> out = new ArrayList<StubServer.Comment>();
        for (int i = 0; i < ROWS.length; i++) {
            StubServer.Comment c = new StubServer.Comment();
            c.id = i + 1;
            c.bookId = Long.parseLong(ROWS[i][0]);
            c.user = ROWS[i][1];
            c.avatar = Integer.parseInt(ROWS[i][2]);
            c.time = ROWS[i][3];
            c.text = ROWS[i][4];
            out.add(c);
        }
        return out;
    }
}
