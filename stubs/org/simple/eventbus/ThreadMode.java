/*
 * Stand-in for AndroidEventBus (org.simple.eventbus), written for this project because no
 * registry serves that library. Only the members this project calls are here.
 */
package org.simple.eventbus;

/** The thread a subscriber method is called on. */
public enum ThreadMode {
    /** On the application's main (UI) thread, through the main Looper. */
    MAIN,
    /** On the thread that called post(). */
    POST,
    /** On a background thread of the bus. */
    ASYNC
}
