/*
 * Builds a send intent naming the book, with an optional image, and opens it through a chooser
 * whose title comes from resources. Nothing happens for a null or finishing activity.
 */
package com.zh.base.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zh.base.R;

/**
 * Shares the book being read through the system share sheet: a line naming the book, with the
 * given picture (a screenshot of the page) when there is one.
 */
public class BookCoverHelper {

    public static void share(Activity activity, String bookName, Uri imageUri) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A null name is passed as an empty string, so the shared text never shows the word
        // "null".
        String text = activity.getString(R.string.base_share_text, bookName == null ? "" : bookName);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (imageUri != null) {
            // The MIME type follows the payload: image when a stream is attached, plain text
            // otherwise.
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.base_share_title)));
    }
}
