package com.free.hot.os.android.model.nbs;

/**
 * A message or advertisement from the server (JSON keys ctx, pt, ccu, ce, cn, id, sdtm, edtm, uptm),
 * kept in the CLOUNDMSG table.
 */
public class NBSAdInfo {
    /** Text (ctx). */
    public String content;
    /** Kind (pt). */
    public String type;
    /** Target: a URL, book id or list id, by kind (ccu). */
    public String goUrl;
    /** Extra data (ce). */
    public String extra;
    /** Name (cn). */
    public String name;
    public long id;
    public String startTime;
    public String endTime;
    public String updateTime;

    public NBSAdInfo(String content, String type, String goUrl, String extra, String name, long id, String startTime, String endTime, String updateTime) {
        this.content = content;
        this.type = type;
        this.goUrl = goUrl;
        this.extra = extra;
        this.name = name;
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.updateTime = updateTime;
    }
}
