/*
 * Reads an EPUB through ZipDocument's entry access. listChapters follows META-INF/container.xml to
 * the package (OPF) file, maps manifest item ids to entry paths and turns the spine's itemrefs, in
 * order, into chapters. When an entry is loaded, loadEntry decodes its XHTML, takes its title as
 * the chapter title if none is set and returns the plain text as UTF-8; openEntry falls back to a
 * name taken from the entry path. Parsing uses regular expressions over the XML text, not an XML
 * parser.
 */
package com.free.hot.reader.filetype.format.document;

import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileEntry;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An EPUB read as plain text: the spine documents of its package file are the chapters, each
 * converted from XHTML to text when it is loaded.
 */
public class Epub2Document extends ZipDocument {
    /**
     * ROOTFILE takes the first rootfile's full-path. ITEM and ITEMREF allow a namespace prefix
     * such as opf:, and TITLE may span lines.
     */
    private static final Pattern ROOTFILE = Pattern.compile("<rootfile[^>]*full-path\\s*=\\s*\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern ITEM = Pattern.compile("<(?:\\w+:)?item\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ITEMREF = Pattern.compile("<(?:\\w+:)?itemref\\s[^>]*idref\\s*=\\s*\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public Epub2Document() {
        super();
    }

    @Override
    public CharSequence getFormatName() {
        return "EPUB2";
    }

    static String attr(String tag, String name) {
        // Needs whitespace before the name, so asking for id does not match data-id. Only
        // double-quoted values are found, and the first match wins.
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    @Override
    protected List<ChapterItem> listChapters() {
        List<ChapterItem> list = new ArrayList<ChapterItem>();
        // A missing or unparsable step at any stage returns the empty list, so the book then has
        // no chapters.
        byte[] container = readEntry("META-INF/container.xml");
        if (container == null) {
            return list;
        }
        Matcher m = ROOTFILE.matcher(new String(container, Charset.forName("UTF-8")));
        if (!m.find()) {
            return list;
        }
        String opfPath = m.group(1);
        byte[] opfData = readEntry(opfPath);
        if (opfData == null) {
            return list;
        }
        String opf = new String(opfData, Charset.forName("UTF-8"));
        // Manifest hrefs are relative to the OPF's own directory, so each is joined to it after
        // entities such as &amp; are decoded, then normalized.
        String base = FileEntry.getParentPath(opfPath);
        Map<String, String> hrefs = new HashMap<String, String>();
        Matcher im = ITEM.matcher(opf);
        while (im.find()) {
            String id = attr(im.group(), "id");
            String href = attr(im.group(), "href");
            if (id != null && href != null) {
                hrefs.put(id, FileEntry.normalize(FileEntry.join(base, HtmlText.decodeEntities(href))));
            }
        }
        Matcher rm = ITEMREF.matcher(opf);
        int n = 0;
        while (rm.find()) {
            // Spine entries whose idref is not in the manifest are skipped, and n counts only the
            // ones kept, so chapter indexes have no gaps.
            String href = hrefs.get(rm.group(1));
            if (href != null) {
                ChapterItem ci = new ChapterItem(null, href, (short) 0, true);
                ci.index = n++;
                list.add(ci);
            }
        }
        return list;
    }

    @Override
    protected boolean openEntry(int index) {
        boolean ok = super.openEntry(index);
        ChapterItem ci = chapters.get(index);
        // A title found by loadEntry wins; the name built from the path is only a fallback.
        if (ok && ci.title == null) {
            ci.title = FileEntry.getDisplayName(ci.path);
        }
        return ok;
    }

    @Override
    protected byte[] loadEntry(String name) {
        byte[] data = readEntry(name);
        if (data == null) {
            return null;
        }
        // Decoded with the charset the entry declares, or one sniffed from its bytes, rather than
        // assumed to be UTF-8.
        String html = new String(data, Charset.forName(HtmlText.charsetOf(data)));
        Matcher t = TITLE.matcher(html);
        // The title is kept only for an entry that is a listed chapter with no title yet, so
        // reloading a chapter never overwrites it.
        int i = indexOf(name);
        if (t.find() && i >= 0 && chapters.get(i).title == null) {
            // Tags inside the title are removed before entities are decoded, so a decoded &lt; is
            // not mistaken for markup.
            String title = HtmlText.decodeEntities(t.group(1).replaceAll("<[^>]*>", "")).trim();
            if (title.length() > 0) {
                chapters.get(i).title = title;
            }
        }
        String text = HtmlText.toText(html);
        // an empty page (a cover image) still gives one line so the chapter can be shown
        return (text.length() == 0 ? " " : text).getBytes(Charset.forName("UTF-8"));
    }
}
