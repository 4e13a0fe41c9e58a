/*
 * Builds on ZipBookSource's open and entry reading. It finds the OPF path in
 * META-INF/container.xml and maps each manifest item id to a normalized path resolved against the
 * OPF's folder. It then walks the spine itemrefs in order to build the pages, so reading order
 * follows the spine, not the manifest. The NCX named by its media type, if present, gives a
 * separate table of contents and retitles matching pages. Parsing uses regular expressions over
 * the text, so only double-quoted attributes are seen. Any failure after the archive opens calls
 * close and returns false.
 */
package com.free.hot.book.source;

import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An EPUB container: containerPath is its package (OPF) file, the pages are the spine documents
 * in reading order, titled from the NCX table of contents where it names them.
 */
public class EpubSource extends ZipBookSource {
    private static final Pattern ROOTFILE = Pattern.compile("<rootfile[^>]*full-path\\s*=\\s*\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern ITEM = Pattern.compile("<(?:\\w+:)?item\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ITEMREF = Pattern.compile("<(?:\\w+:)?itemref\\s[^>]*idref\\s*=\\s*\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAVPOINT = Pattern.compile("<navLabel>\\s*<text>(.*?)</text>\\s*</navLabel>\\s*<content\\s[^>]*src\\s*=\\s*\"([^\"]+)\"", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** path of the package (OPF) file inside the archive */
    public String containerPath;
    private List<ChapterItem> toc;

    private static String attr(String tag, String name) {
        // Compiles a pattern on each call. Requiring whitespace before the name keeps "id" from
        // matching inside "idref". Example: for <item id="c1" href="ch1.xhtml"> the name "href"
        // gives "ch1.xhtml"; a missing attribute gives null.
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    @Override
    public boolean open(String fileName) {
        if (!super.open(fileName)) {
            return false;
        }
        String container = readEntryText("META-INF/container.xml");
        Matcher m = container == null ? null : ROOTFILE.matcher(container);
        if (m == null || !m.find()) {
            close();
            return false;
        }
        // Only the first rootfile is used.
        containerPath = m.group(1);
        String opf = readEntryText(containerPath);
        if (opf == null) {
            close();
            return false;
        }
        String base = FileEntry.getParentPath(containerPath);
        Map<String, String> hrefs = new HashMap<String, String>();
        String ncx = null;
        Matcher im = ITEM.matcher(opf);
        while (im.find()) {
            String id = attr(im.group(), "id");
            String href = attr(im.group(), "href");
            String type = attr(im.group(), "media-type");
            if (id != null && href != null) {
                String full = resolvePath(base, href);
                hrefs.put(id, FileEntry.normalize(full));
                // The NCX is found by media type; if several items have it, the last one wins.
                if ("application/x-dtbncx+xml".equalsIgnoreCase(type)) {
                    ncx = FileEntry.normalize(full);
                }
            }
        }
        List<ChapterItem> spine = new ArrayList<ChapterItem>();
        Matcher rm = ITEMREF.matcher(opf);
        while (rm.find()) {
            // Itemrefs whose idref is not in the manifest are skipped, so the page indexes stay
            // contiguous from 0.
            String href = hrefs.get(rm.group(1));
            if (href != null) {
                ChapterItem ci = new ChapterItem(FileEntry.getDisplayName(href), href, (short) 1, true);
                ci.index = spine.size();
                spine.add(ci);
            }
        }
        if (spine.isEmpty()) {
            close();
            return false;
        }
        chapters = spine;
        // Must run after chapters is set, because readToc looks pages up with indexOf to retitle
        // them.
        toc = readToc(ncx);
        return true;
    }

    private List<ChapterItem> readToc(String ncxPath) {
        String ncx = ncxPath == null ? null : readEntryText(ncxPath);
        if (ncx == null) {
            // Without an NCX, the page list itself serves as the table of contents.
            return chapters;
        }
        List<ChapterItem> list = new ArrayList<ChapterItem>();
        String base = FileEntry.getParentPath(ncxPath);
        Matcher m = NAVPOINT.matcher(ncx);
        while (m.find()) {
            // NCX sources are relative to the NCX's folder. A "#fragment" stays in src, but
            // indexOf ignores it when matching a page.
            String src = FileEntry.normalize(resolvePath(base, m.group(2)));
            String title = m.group(1).trim();
            list.add(new ChapterItem(title, src, (short) 1, true));
            int i = indexOf(src);
            if (i >= 0) {
                // If several navPoints point at one page, the last title wins.
                chapters.get(i).title = title;
            }
        }
        // An NCX with no readable navPoint falls back to the pages.
        return list.isEmpty() ? chapters : list;
    }

    @Override
    public List<ChapterItem> getToc() {
        // toc is null only before open or after close, when chapters is null as well.
        return toc != null ? toc : chapters;
    }

    @Override
    public boolean close() {
        containerPath = null;
        toc = null;
        return super.close();
    }
}
