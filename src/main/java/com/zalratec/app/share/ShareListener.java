/*
 * Callback pair through which a ShareHandler reports how a single share ended, each carrying the
 * channel name.
 */
package com.zalratec.app.share;

/**
 * Hears how a share through a channel ended; the message of a failure may be null.
 */
public interface ShareListener {

    void onSuccess(String channel);

    void onFailure(String channel, String message);
}
