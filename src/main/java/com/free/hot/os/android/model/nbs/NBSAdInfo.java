/*
 * Holds one server message and classifies it by its kind string: each isX method compares type
 * with one of the kind constants. The kind decides how goUrl is read, so a caller first asks which
 * isX holds and then treats goUrl as a book id, list id or URL. The times are kept as the text the
 * server sent.
 */
package com.free.hot.os.android.model.nbs;

/**
 * A message or advertisement from the server (JSON keys ctx, pt, ccu, ce, cn, id, sdtm, edtm, uptm),
 * kept in the CLOUNDMSG table.
 */
public class NBSAdInfo {
    /** Kinds (pt) whose target (ccu) is a book id, an activity, a special channel, a web page,
     *  a partner channel, a promotion, a subject page. */
    public static final String TYPE_BOOK_DETAIL = "book";
    /**
     * The match ignores case, so "Activity" and "activity" are the same kind.
     */
    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_SPEC_SUB = "specsub";
    public static final String TYPE_WEB = "web";
    public static final String TYPE_COOPERATION = "coop";
    public static final String TYPE_PROMOTION = "promotion";
    public static final String TYPE_SUBJECT = "subject";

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

    /**
     * Arguments come in the order of the fields; nothing is checked, so null text or kind is
     * accepted.
     */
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

    public boolean isBookDetail() {
        // A null or unknown type makes every isX method return false, because
        // equalsIgnoreCase(null) is false.
        return TYPE_BOOK_DETAIL.equalsIgnoreCase(type);
    }

    public boolean isActivity() {
        return TYPE_ACTIVITY.equalsIgnoreCase(type);
    }

    public boolean isSpecSub() {
        return TYPE_SPEC_SUB.equalsIgnoreCase(type);
    }

    public boolean isWebAD() {
        return TYPE_WEB.equalsIgnoreCase(type);
    }

    public boolean isCooperation() {
        return TYPE_COOPERATION.equalsIgnoreCase(type);
    }

    public boolean isPromotion() {
        return TYPE_PROMOTION.equalsIgnoreCase(type);
    }

    public boolean isSubject() {
        return TYPE_SUBJECT.equalsIgnoreCase(type);
    }
}
