package com.free.hot.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the replacement server (StubServer): the store's web pages under /wap/, computed from
 * the catalogue. Each book carries the book JSON the app's JS bridge ("tkr", JsBridge) hands on to
 * BookActionHelper: {"dt":[{"bid","bn","vct","fm","vlut","bvt","ext","vn","vid","oid","isc","cprs"}]},
 * in the data-json attribute of its action links, which call tkr.ReadBook / tkr.CollectBook /
 * tkr.OpenBook with it.
 *
 * Pages: /wap/ and /wap/Home/Index (store home, every book), /wap/Free/Index (books whose chapters
 * are all free), /wap/Search/List?keyword= (books matching the keyword),
 * /wap/BookDetail/Index/{bid}.chtml (one book), /wap/book/{bid}.json (the bridge JSON alone).
 */
final class WapPages {
    private final Catalogue cat;

    WapPages(Catalogue cat) {
        this.cat = cat;
    }

    /** The reply for a path under /wap/. */
    StubServer.Reply page(StubServer.Req r) {
        String p = r.lower;
        if (p.equals("/wap") || p.equals("/wap/") || p.startsWith("/wap/home/")) {
            return html(200, list(r, "书城", cat.books(), null));
        }
        if (p.startsWith("/wap/free/")) {
            List<Catalogue.Book> free = new ArrayList<>();
            for (Catalogue.Book b : cat.books()) {
                if (b.so > b.chapterCount()) {
                    free.add(b);
                }
            }
            return html(200, list(r, "免费", free, null));
        }
        if (p.startsWith("/wap/search/")) {
            String kw = r.first("keyword", "kw");
            List<Catalogue.Book> found = kw.isEmpty() ? new ArrayList<>() : cat.search(kw);
            return html(200, list(r, "搜索：" + kw, found, kw));
        }
        if (p.startsWith("/wap/bookdetail/index/")) {
            Catalogue.Book b = cat.book(idIn(p));
            if (b == null) {
                return html(404, shell("书籍不存在", "<p>书籍不存在</p>"));
            }
            return html(200, detail(r, b));
        }
        if (p.startsWith("/wap/book/") && p.endsWith(".json")) {
            Catalogue.Book b = cat.book(idIn(p));
            if (b == null) {
                return StubServer.Reply.text(404, "no such book");
            }
            StubServer.Reply reply = StubServer.Reply.json(bridgeJson(r, b));
            return reply;
        }
        return html(404, shell("页面不存在", "<p>页面不存在：" + esc(r.path) + "</p>"));
    }

    /**
     * /book/{bid}/bdu_{bid}_4.json: the book's info for the end-of-book page, with "bton", the key
     * its suggestions are asked for with (category and book id).
     */
    StubServer.Reply bookJson(StubServer.Req r) {
        String[] parts = r.lower.split("/");
        Catalogue.Book b = parts.length > 2 ? cat.book(idIn("/" + parts[2])) : null;
        if (b == null) {
            return envelope(0, "书籍不存在", new JsonArray());
        }
        Catalogue.Chapter last = b.chapter(b.chapterCount());
        JsonObject o = new JsonObject();
        o.addProperty("bid", String.valueOf(b.id));
        o.addProperty("bn", b.name);
        o.addProperty("au", b.author);
        o.addProperty("vct", b.chapterCount());
        o.addProperty("fm", r.base + "/cover/" + b.id + ".png");
        o.addProperty("vlut", b.updated == null ? "" : b.updated);
        o.addProperty("es", b.finished ? "1" : "0");
        o.addProperty("lvn", last == null ? "" : last.na);
        o.addProperty("bton", b.cat + ":" + b.id);
        JsonArray dt = new JsonArray();
        dt.add(o);
        return envelope(1, "", dt);
    }

    /**
     * Legacy op getbookfrombton: up to three books to suggest after the book named by bton
     * ("category:bookId"): others of its category first, then other books of the catalogue.
     */
    StubServer.Reply booksFromBton(StubServer.Req r) {
        String bton = r.p("bton");
        int catId = -1;
        long self = -1;
        int colon = bton.indexOf(':');
        try {
            catId = Integer.parseInt((colon < 0 ? bton : bton.substring(0, colon)).trim());
            if (colon >= 0) {
                self = Long.parseLong(bton.substring(colon + 1).trim());
            }
        } catch (NumberFormatException e) {
            return envelope(0, "参数错误", new JsonArray());
        }
        List<Catalogue.Book> picked = new ArrayList<>();
        for (Catalogue.Book b : cat.books()) {
            if (b.cat == catId && b.id != self && picked.size() < 3) {
                picked.add(b);
            }
        }
        for (Catalogue.Book b : cat.books()) {
            if (b.id != self && !picked.contains(b) && picked.size() < 3) {
                picked.add(b);
            }
        }
        JsonArray dt = new JsonArray();
        for (Catalogue.Book b : picked) {
            JsonObject o = new JsonObject();
            o.addProperty("bid", b.id);
            o.addProperty("bn", b.name);
            o.addProperty("fm", r.base + "/cover/" + b.id + ".png");
            dt.add(o);
        }
        return envelope(1, "", dt);
    }

    /**
     * Legacy op getremkeyword: the search page's hot words, the catalogue's keywords then its book
     * names; "ccu" is how many books the word finds, "oid" the word's place.
     */
    StubServer.Reply hotWords(StubServer.Req r) {
        List<String> words = new ArrayList<>(cat.data.keywords);
        for (Catalogue.Book b : cat.books()) {
            if (!words.contains(b.name)) {
                words.add(b.name);
            }
        }
        int num = r.i("num", 10) <= 0 ? 10 : r.i("num", 10);
        JsonArray dt = new JsonArray();
        for (int i = 0; i < words.size() && i < num; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("kw", words.get(i));
            o.addProperty("ccu", String.valueOf(cat.search(words.get(i)).size()));
            o.addProperty("oid", i + 1);
            o.addProperty("pt", "");
            dt.add(o);
        }
        return envelope(1, "", dt);
    }

    private static StubServer.Reply envelope(int rs, String em, JsonArray dt) {
        JsonObject o = new JsonObject();
        o.addProperty("rs", rs);
        o.addProperty("em", em);
        o.add("dt", dt);
        return StubServer.Reply.json(o);
    }

    /** The bridge JSON of a book, opening at its first chapter. */
    JsonObject bridgeJson(StubServer.Req r, Catalogue.Book b) {
        JsonObject o = new JsonObject();
        o.addProperty("bid", String.valueOf(b.id));
        o.addProperty("bn", b.name);
        o.addProperty("vct", b.chapterCount());
        o.addProperty("fm", r.base + "/cover/" + b.id + ".png");
        o.addProperty("vlut", b.updated == null ? "" : b.updated);
        o.addProperty("bvt", "txt");
        o.addProperty("ext", "txt");
        Catalogue.Chapter first = b.chapter(1);
        o.addProperty("vn", first == null ? "" : first.na);
        o.addProperty("vid", String.valueOf(b.id * 1000 + 1));
        o.addProperty("oid", 1);
        o.addProperty("isc", b.isFree(1) ? 0 : 1);
        o.addProperty("cprs", 0);
        JsonArray dt = new JsonArray();
        dt.add(o);
        JsonObject root = new JsonObject();
        root.add("dt", dt);
        return root;
    }

    private String list(StubServer.Req r, String title, List<Catalogue.Book> books, String keyword) {
        StringBuilder sb = new StringBuilder();
        sb.append("<form class=\"search\" action=\"").append(r.base).append("/wap/Search/List\" method=\"get\">")
                .append("<input name=\"keyword\" value=\"").append(keyword == null ? "" : esc(keyword))
                .append("\"/><button type=\"submit\">搜索</button></form>");
        if (books.isEmpty()) {
            sb.append("<p class=\"empty\">没有找到相关书籍</p>");
        }
        sb.append("<ul class=\"books\">");
        for (Catalogue.Book b : books) {
            sb.append("<li class=\"book\" data-bid=\"").append(b.id).append("\">")
                    .append("<img src=\"").append(r.base).append("/cover/").append(b.id).append(".png\"/>")
                    .append("<a class=\"name\" href=\"").append(detailUrl(r, b)).append("\">").append(esc(b.name)).append("</a>")
                    .append("<span class=\"author\">").append(esc(b.author)).append("</span>")
                    .append("<p class=\"summary\">").append(esc(b.summary)).append("</p>")
                    .append(actions(r, b))
                    .append("</li>");
        }
        sb.append("</ul>");
        return shell(title, sb.toString());
    }

    private String detail(StubServer.Req r, Catalogue.Book b) {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class=\"book\" data-bid=\"").append(b.id).append("\">")
                .append("<img src=\"").append(r.base).append("/cover/").append(b.id).append(".png\"/>")
                .append("<h2 class=\"name\">").append(esc(b.name)).append("</h2>")
                .append("<p class=\"author\">").append(esc(b.author)).append(" · ")
                .append(esc(cat.categoryName(b.cat))).append(" · ").append(b.chapterCount()).append("章")
                .append(b.finished ? " · 完结" : " · 连载").append("</p>")
                .append("<p class=\"summary\">").append(esc(b.summary)).append("</p>")
                .append(actions(r, b));
        sb.append("<ol class=\"chapters\">");
        for (int oid = 1; oid <= b.chapterCount(); oid++) {
            sb.append("<li>").append(esc(b.chapter(oid).na)).append(b.isFree(oid) ? "" : " (付费)").append("</li>");
        }
        sb.append("</ol></div>");
        return shell(b.name, sb.toString());
    }

    /** The read / collect / open links of a book, calling the tkr bridge with its JSON. */
    private String actions(StubServer.Req r, Catalogue.Book b) {
        String json = esc(new Gson().toJson(bridgeJson(r, b)));
        return "<div class=\"actions\">"
                + "<a class=\"read\" href=\"javascript:void(0)\" data-json=\"" + json
                + "\" onclick=\"tkr.ReadBook(this.getAttribute('data-json'))\">阅读</a> "
                + "<a class=\"collect\" href=\"javascript:void(0)\" data-json=\"" + json
                + "\" onclick=\"tkr.CollectBook(this.getAttribute('data-json'))\">收藏</a> "
                + "<a class=\"open\" href=\"javascript:void(0)\" data-json=\"" + json
                + "\" onclick=\"tkr.OpenBook(this.getAttribute('data-json'))\">打开</a>"
                + "</div>";
    }

    private static String detailUrl(StubServer.Req r, Catalogue.Book b) {
        return r.base + "/wap/BookDetail/Index/" + b.id + ".chtml?id=" + b.id;
    }

    private static long idIn(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.indexOf('.');
        if (dot >= 0) {
            last = last.substring(0, dot);
        }
        try {
            return Long.parseLong(last);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String shell(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width\"/><title>" + esc(title) + "</title></head>"
                + "<body>" + body + "</body></html>";
    }

    private static StubServer.Reply html(int code, String page) {
        StubServer.Reply reply = StubServer.Reply.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        reply.code = code;
        return reply;
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
