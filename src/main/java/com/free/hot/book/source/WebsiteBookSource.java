/*
 * Treats a web address as a book with no document. The address is both the URL to display and the
 * only state, and openPath accepts any non-null address.
 */
package com.free.hot.book.source;

public class WebsiteBookSource extends AbstractBookSource {

    protected String url;

    @Override
    public CharSequence getTypeName() {
        return getFormatName();
    }

    public String getFormatName() {
        return "WEBSITE";
    }

    @Override
    public boolean close() {
        // Does not call the base close, since no document is held.
        url = null;
        return true;
    }

    @Override
    public boolean isOpen() {
        return url != null;
    }

    @Override
    public boolean open(String path) {
        boolean found = false;
        if (path != null) {
            found = true;
            // For "site.website", the upper-cased name ends with the suffix, so 11 - 7 - 1 = 3
            // characters remain and the URL is "site".
            String fileNameSuffix = "WEBSITE";
            // drop the suffix and the separator character before it
            if (path.toUpperCase().endsWith(fileNameSuffix))
                url = path.substring(0, path.length() - fileNameSuffix.length() - 1);
            else
                url = path;
        }
        return found;
    }

    @Override
    public CharSequence getTitle() {
        // Adds back the suffix that open removed.
        return url + ".WEBSITE";
    }

    @Override
    public CharSequence getName() {
        return null;
    }

    @Override
    public boolean openPath(String path) {
        if (hasPath(path)) {
            url = path;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasPath(String path) {
        // Any non-null path counts as present; nothing is fetched or checked.
        return path != null;
    }

    @Override
    public String getUrl() {
        return url;
    }

}
