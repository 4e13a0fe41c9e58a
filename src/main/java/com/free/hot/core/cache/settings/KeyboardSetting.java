/*
 * Holds the command bound to each hardware key. By default the volume, arrow and space keys page
 * up or down, while the centre key and all ten number keys have no command.
 */
package com.free.hot.core.cache.settings;

/** Viewer commands (onViewerCmd ids) bound to keys; 0 = no command, the key is left to the system. */
public class KeyboardSetting {
    /** Scroll (page) up and down. */
    public static final int CMD_PAGE_UP = 116;
    public static final int CMD_PAGE_DOWN = 117;

    public int volUpKey = CMD_PAGE_UP;
    public int volDownKey = CMD_PAGE_DOWN;
    public int upKeyCmd = CMD_PAGE_UP;
    public int downKeyCmd = CMD_PAGE_DOWN;
    public int leftKeyCmd = CMD_PAGE_UP;
    public int rightKeyCmd = CMD_PAGE_DOWN;
    public int centerKeyCmd = 0;
    public int spaceKeyCmd = CMD_PAGE_DOWN;
    /** Keys 0 to 9. */
    public int[] numberKeyCmds = new int[10];
}
