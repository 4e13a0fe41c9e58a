/*
 * Owns the tools of one document and routes pointer events to the single active tool. setTools and
 * release destroy the old tools, and setActiveTool pairs each onActive with an onDeactive, so a
 * tool sees create, active, deactive and destroy in that order. With no active tool, every event
 * returns false.
 */
package com.free.hot.reader.cache.tool;

import com.free.hot.cache.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * The tools of one document and the active one, which receives the pointer events.
 */
public class ToolManager {
    private final Document document;
    private final List<Tool> tools = new ArrayList<Tool>();
    private Tool activeTool;

    public ToolManager(Document document) {
        this.document = document;
    }

    /** replaces the tools and activates the one at activeIndex */
    public void setTools(Tool[] newTools, int activeIndex) {
        // Deactivate first, so the old active tool gets onDeactive while its document is still
        // set.
        setActiveTool(null);
        for (Tool t : tools) {
            t.onDestroy();
        }
        tools.clear();
        if (newTools != null) {
            for (Tool t : newTools) {
                // Null entries are skipped and the indices close up: with {a, null, b} and
                // activeIndex 1, tool b becomes active.
                if (t != null) {
                    tools.add(t);
                    t.onCreate(document);
                }
            }
        }
        // An index out of range leaves no tool active.
        setActiveTool(getTool(activeIndex));
    }

    public Tool getTool(int index) {
        return index >= 0 && index < tools.size() ? tools.get(index) : null;
    }

    public int getToolCount() {
        return tools.size();
    }

    public Tool findTool(CharSequence name) {
        if (name != null) {
            for (Tool t : tools) {
                CharSequence n = t.getName();
                // Names are matched ignoring case, and the first tool in list order wins.
                if (n != null && n.toString().equalsIgnoreCase(name.toString())) {
                    return t;
                }
            }
        }
        return null;
    }

    public Tool getActiveTool() {
        return activeTool;
    }

    public void setActiveTool(Tool t) {
        // Setting the same tool again calls neither onDeactive nor onActive.
        if (t == activeTool) {
            return;
        }
        if (activeTool != null) {
            activeTool.onDeactive();
        }
        // The old tool is always deactivated before the new one becomes active.
        activeTool = t;
        if (activeTool != null) {
            activeTool.onActive();
        }
    }

    public void release() {
        // Leaves the manager empty but usable, so setTools can fill it again.
        setActiveTool(null);
        for (Tool t : tools) {
            t.onDestroy();
        }
        tools.clear();
    }

    public boolean onPointDown(int id, int x, int y) {
        return activeTool != null && activeTool.onPointDown(id, x, y);
    }

    public boolean onPointMove(int id, int x, int y) {
        return activeTool != null && activeTool.onPointMove(id, x, y);
    }

    public boolean onPointUp(int id, int x, int y) {
        return activeTool != null && activeTool.onPointUp(id, x, y);
    }

    public boolean onPoint2Down(int pointerIndex, int pointerId, int pointer1Id, int x, int y) {
        return activeTool != null && activeTool.onPoint2Down(pointerIndex, pointerId, pointer1Id, x, y);
    }

    public boolean onPoint2Move(int pointerIndex, int pointerId, int pointer1Id, int x, int y) {
        return activeTool != null && activeTool.onPoint2Move(pointerIndex, pointerId, pointer1Id, x, y);
    }

    public boolean onPoint2Up(int pointerIndex, int pointerId, int pointer1Id, int x, int y) {
        return activeTool != null && activeTool.onPoint2Up(pointerIndex, pointerId, pointer1Id, x, y);
    }
}
