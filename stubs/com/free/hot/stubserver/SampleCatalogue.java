/*
 * Test stand-in data: the small sample catalogue (SampleCatalogue.json, next to this class) that
 * StubServer (the project's local replacement for the app's book/account servers) answers from. The books, chapters and all texts here were
 * written for this project; they are not taken from any real service. Kept small on purpose.
 *
 * Fields: books[].so is the first paid chapter (chapters with a smaller oid are free; so greater
 * than the chapter count means the whole book is free); price is coins per paid chapter. Books
 * 10005-10012 are one-chapter fillers, so that a ranking's list has more than one page.
 * rankings[].List[].sort is how the ranking is computed (reads, created, words, finished).
 * modules[].rk points a module at a ranking (its books are computed from it), otherwise books.
 */
package com.free.hot.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class SampleCatalogue {

    private SampleCatalogue() {
    }

    static final String JSON = read();

    private static String read() {
        try (InputStream in = SampleCatalogue.class.getResourceAsStream("SampleCatalogue.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
