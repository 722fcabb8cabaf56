package com.zaltevik.runmylife.data;

/**
 * Pairs the id a row had in a backup with the id it received when restored.
 */
public class IdMap {
    private final int oldId;
    private final Integer newId;

    public IdMap(int oldId, Integer newId) {
        this.oldId = oldId;
        this.newId = newId;
    }

    public int getOldId() {
        return oldId;
    }

    public Integer getNewId() {
        return newId;
    }
}
