package com.za.monitor;

import java.util.LinkedList;

/**
 * 控件路径：从根布局到控件的每一级 "类名[序号]"
 */
public class ViewPath {
    private final LinkedList<String> nodes = new LinkedList<String>();

    /**
     * Adds a level above the ones already present (paths are built from the view up to the root).
     */
    public void addParent(String className, int index) {
        nodes.addFirst(className + "[" + index + "]");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String node : nodes) {
            builder.append("/").append(node);
        }
        return builder.toString();
    }
}
