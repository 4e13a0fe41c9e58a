/*
 * Works in two stages: charsetOf picks how to decode the bytes, then toText strips markup in a
 * fixed order of regular-expression passes. decodeEntities runs last, so decoded < and > are not
 * taken for tags. All methods are static and keep no state.
 */
package com.free.hot.reader.filetype.format.document;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns HTML/XHTML markup into plain text: block elements become line breaks, script, style and
 * head are dropped, character entities are decoded.
 */
final class HtmlText {
    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([A-Za-z0-9_\\-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern ENCODING = Pattern.compile("encoding\\s*=\\s*[\"']([A-Za-z0-9_\\-]+)", Pattern.CASE_INSENSITIVE);

    private HtmlText() {
    }

    /** the charset a page declares, else UTF-8 when the bytes are UTF-8, else GBK */
    static String charsetOf(byte[] data) {
        // ISO-8859-1 maps each byte to one char, so an ASCII declaration in the first 2 KiB is
        // found whatever the real encoding is.
        String head = new String(data, 0, Math.min(data.length, 2048), Charset.forName("ISO-8859-1"));
        // An XML declaration's encoding is tried before a meta charset; for example <?xml
        // version="1.0" encoding="utf-8"?> gives utf-8.
        Matcher m = ENCODING.matcher(head);
        if (!m.find()) {
            m = CHARSET.matcher(head);
            if (!m.find()) {
                m = null;
            }
        }
        if (m != null) {
            String cs = m.group(1);
            try {
                // A declared name the JVM does not support, or an illegal one that makes
                // isSupported throw, falls through to sniffing.
                if (Charset.isSupported(cs)) {
                    return cs;
                }
            } catch (Exception e) {
            }
        }
        return BookDocument.isUtf8(data, Math.min(data.length, 65536)) ? "UTF-8" : "GBK";
    }

    static String toText(byte[] data) {
        return toText(new String(data, Charset.forName(charsetOf(data))));
    }

    static String toText(String html) {
        String s = html;
        s = s.replaceAll("(?is)<head[^>]*>.*?</head>", "");
        s = s.replaceAll("(?is)<script[^>]*>.*?</script>", "");
        s = s.replaceAll("(?is)<style[^>]*>.*?</style>", "");
        s = s.replaceAll("(?s)<!--.*?-->", "");
        // Line breaks and tabs in the source become spaces first, so only br and block tags
        // produce line breaks in the result.
        s = s.replaceAll("[\\r\\n\\t]+", " ");
        s = s.replaceAll("(?i)<br\\s*/?>", "\n");
        // Opening, closing and self-closing block tags each become a newline.
        s = s.replaceAll("(?i)</?(p|div|h[1-6]|li|tr|table|ul|ol|blockquote|title|section|article)(\\s[^>]*)?/?>", "\n");
        // Tags are stripped before entities are decoded, so text such as &lt;b&gt; stays visible
        // instead of being removed.
        s = s.replaceAll("(?s)<[^>]*>", "");
        s = decodeEntities(s);
        // Example: "<p>a</p> <p>b</p>" arrives here as "\na\n \nb\n"; this step gives
        // "\na\n\nb\n", the next gives "\na\nb\n", and trim leaves "a\nb".
        s = s.replaceAll("[ \\u00a0]*\\n[ \\u00a0]*", "\n");
        s = s.replaceAll("\\n{2,}", "\n");
        return s.trim();
    }

    static String decodeEntities(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi;
            // Only an & followed by a ; within ten characters is a candidate; anything else,
            // unknown names included, is copied as it is.
            if (c == '&' && (semi = s.indexOf(';', i)) > i && semi - i <= 10) {
                String ent = s.substring(i + 1, semi);
                String rep = null;
                // Numeric references are cast to char, so &#x41; and &#65; both give A; a
                // malformed number leaves the text unchanged.
                if (ent.startsWith("#x") || ent.startsWith("#X")) {
                    try {
                        rep = String.valueOf((char) Integer.parseInt(ent.substring(2), 16));
                    } catch (NumberFormatException e) {
                    }
                } else if (ent.startsWith("#")) {
                    try {
                        rep = String.valueOf((char) Integer.parseInt(ent.substring(1)));
                    } catch (NumberFormatException e) {
                    }
                } else if (ent.equals("amp")) {
                    rep = "&";
                } else if (ent.equals("lt")) {
                    rep = "<";
                } else if (ent.equals("gt")) {
                    rep = ">";
                } else if (ent.equals("quot")) {
                    rep = "\"";
                } else if (ent.equals("apos")) {
                    rep = "'";
                } else if (ent.equals("nbsp")) {
                    // nbsp becomes a plain space, which the later whitespace trimming then treats
                    // like any space.
                    rep = " ";
                } else if (ent.equals("ldquo")) {
                    rep = "\u201c";
                } else if (ent.equals("rdquo")) {
                    rep = "\u201d";
                } else if (ent.equals("hellip")) {
                    rep = "\u2026";
                } else if (ent.equals("mdash")) {
                    rep = "\u2014";
                }
                if (rep != null) {
                    sb.append(rep);
                    // Scanning resumes after the ;, so nothing is decoded twice: &amp;lt; gives
                    // &lt;.
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
