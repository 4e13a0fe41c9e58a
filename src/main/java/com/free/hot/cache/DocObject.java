/*
 * Declares what a picture-document object exposes to its render: validity, the decoder, the
 * current page index and the zoom ratio.
 */
package com.free.hot.cache;

import com.free.hot.reader.filetype.format.decoder.ImageDecoder;

/**
 * A picture document: its pictures come from an image decoder, one per page, shown at a zoom
 * ratio.
 */
public interface DocObject {
    boolean isValid();

    ImageDecoder getDecoder();

    int getPageIndex();

    float getZoomRatio();
}
