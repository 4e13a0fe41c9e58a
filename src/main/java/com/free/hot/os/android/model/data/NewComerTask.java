/*
 * Two read-only values of the new-user task state; t1 is 0 until set.
 */
package com.free.hot.os.android.model.data;

/** The state of the new-user tasks (mapped from JSON by Gson). */
public class NewComerTask {
    /** Task state; 4 = all done. */
    private int t1;
    /** What the task gives. */
    private String t6;

    public int getT1() {
        return t1;
    }

    public String getT6() {
        return t6;
    }
}
