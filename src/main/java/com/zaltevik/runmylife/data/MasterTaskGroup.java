/*
 * Gathers master tasks under one header string. getMasterTasks returns the group's own list,
 * created empty with the group and never replaced, so callers add or remove tasks through it. The
 * no-argument constructor leaves the header null.
 */
package com.zaltevik.runmylife.data;

import java.util.ArrayList;

public class MasterTaskGroup {
    private String groupHeader;
    private final ArrayList<MasterTask> masterTasks = new ArrayList<>();

    public MasterTaskGroup(final String groupHeader) {
        this.groupHeader = groupHeader;
    }

    public String getGroupHeader() {
        return groupHeader;
    }

    public ArrayList<MasterTask> getMasterTasks() {
        return masterTasks;
    }

    public void setGroupHeader(final String groupHeader) {
        this.groupHeader = groupHeader;
    }

    public MasterTaskGroup() {
    }
}
