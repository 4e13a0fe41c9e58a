/*
 * Exposes a PageSourceBase-backed book to a local HTTP server. Opening parses an archive path,
 * opens the source on its outer path, starts a server bound to this parser, and selects the
 * sub-path or the first page. The server then asks for URLs and resources whose first path segment
 * is a key derived from the book path. Page queries delegate to the source, and close stops the
 * server before closing the source.
 */
package com.free.hot.book.source;

import android.net.Uri;

import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.http.server.HttpServerController;

import java.io.OutputStream;
import java.util.List;

public abstract class HttpBookSource implements BookParser {

    protected PageSourceBase source;
    protected HttpServerController server;
    protected ArchivePath book;
    /**
     * Shared by all instances and advanced by startServer, so consecutive books get different
     * ports.
     */
    public static int port = 2000;
    /** Port of this instance's own server. */
    protected int serverPort = port;

    protected HttpBookSource(PageSourceBase pageSource) {
        super();
        this.source = pageSource;
    }

    @Override
    public boolean open(String fileName) {
        boolean res = false;
        if (isOpen())
            close();
        book = ArchivePath.parse(fileName);
        // The server starts only after the source opens, so a failed open leaves no new server
        // running.
        if (book != null && book.hasPath() && source.open(book.getPath())) {
            startServer();
            if (book.hasSubPath())
                res = openPath(book.subPath);
            else if (source.isOpen())
                res = openFirstPage();
            else
                close();
        }
        return res;
    }

    @Override
    public boolean close() {
        // Stops the server even when the source is not open; returns true only if an open source
        // was closed.
        stopServer();
        boolean res = false;
        if (isOpen()) {
            res = true;
            source.close();
        }
        return res;
    }

    @Override
    public boolean isOpen() {
        return source != null && source.isOpen();
    }

    @Override
    public CharSequence getTitle() {
        return source.getTitle();
    }

    @Override
    public CharSequence getName() {
        return source.name;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public List<ChapterItem> getPages() {
        return source.isOpen() ? source.getPages() : null;
    }

    @Override
    public ChapterItem getCurrentPage() {
        return source.getCurrentPage();
    }

    @Override
    public int getCurrentIndex() {
        return source.getCurrentIndex();
    }

    @Override
    public ChapterItem getFirstPage() {
        return source.getFirstPage();
    }

    @Override
    public ChapterItem getLastPage() {
        return source.getLastPage();
    }

    @Override
    public boolean isFirstPage() {
        if (isAvailable()) {
            List<ChapterItem> pages = getPages();
            if (pages != null && pages.size() >= 1) {
                // Compares by identity, so the current page must be the same object that the page
                // list holds.
                return pages.get(0) == getCurrentPage();
            }
        }
        return false;
    }

    @Override
    public boolean isLastPage() {
        if (isAvailable()) {
            List<ChapterItem> pages = getPages();
            if (pages != null && pages.size() >= 1) {
                ChapterItem lastPage = pages.get(pages.size() - 1);
                return (lastPage == getCurrentPage());
            }
        }
        return false;
    }

    @Override
    public boolean openPath(String path) {
        boolean res = false;
        if (source.isOpen() && path != null) {
            int index = source.indexOf(path);
            // retry without a leading slash
            if (index == -1 && path.startsWith("/") && path.length() > 1)
                index = source.indexOf(path.substring(1));
            // An index still at -1 is rejected by openPage, which gives false.
            return openPage(index);
        } else
            return res;
    }

    @Override
    public boolean hasPath(String path) {
        return isOpen() && path != null && source.indexOf(path) >= 0;
    }

    @Override
    public List<ChapterItem> getToc() {
        return source != null ? source.getToc() : null;
    }

    protected boolean openFirstPage() {
        return openPage(0);
    }

    protected boolean startServer() {
        stopServer();
        if (isOpen() && server == null) {
            // cycle through ports 2000..2009
            port++;
            // With port at 2009 the increment gives 2010, which wraps to 2000; starting from 2000,
            // the first server uses 2001.
            if (port > 2009)
                port = 2000;
            serverPort = port;
            server = new HttpServerController(this, serverPort);
            server.start();
        }
        return server != null;
    }

    protected void stopServer() {
        if (server != null)
            server.stop();
        server = null;
    }

    protected boolean openPage(int pageIndex) {
        List<ChapterItem> pages = getPages();
        // Out-of-range indexes are rejected here, so source.openPage only receives valid ones; the
        // result is whether the source is still open afterwards.
        if (pages != null && pageIndex >= 0 && pageIndex < pages.size()) {
            source.openPage(pageIndex);
            return isOpen();
        } else {
            return false;
        }
    }

    protected String getKey() {
        // The book path's hash, as decimal text, gives each book its own first URL segment;
        // incoming requests are not checked against it.
        return Integer.toString(book.path.hashCode());
    }

    public String getBaseUrl() {
        return "http://localhost:" + serverPort;
    }

    @Override
    public String getUrl() {
        // Unlike the EPUB subclass, no slash is added after the key, so the page path is used as
        // is.
        return getBaseUrl() + "/" + getKey() + source.getCurrentPage().path;
    }

    @Override
    public CachedFile getResource(String href) {
        href = Uri.decode(href);
        // strip the leading key segment
        int q = href.indexOf('/', 1);
        // For "/123/a/b.html", q is 4 and the lookup key keeps its slash: "/a/b.html".
        if (q != -1)
            href = href.substring(q);
        return source.findResource(href);
    }

    @Override
    public boolean writeResource(CachedFile found, OutputStream os) {
        return source.writeResource(found, os);
    }

}
