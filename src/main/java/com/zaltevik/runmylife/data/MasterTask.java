/*
 * Holds one master task record: a name, a repeat count and frequency, a category given by name, id
 * and an optional Category object, an integer deleted flag, and a masterTaskId. The constructors
 * fill different subsets, and the integer fields start at 0 rather than null, so the partial
 * constructors leave them at 0. The heading constructor makes an item that carries only a heading.
 * category and heading are marked transient, so Java serialization skips them. selected is set
 * only through its setter.
 */
package com.zaltevik.runmylife.data;

public class MasterTask {
    /**
     * id, repeatNumber, categoryId, deleted and masterTaskId default to 0, while name,
     * repeatFrequency and categoryName stay null unless a constructor or setter sets them.
     */
    private Integer id = 0;
    private boolean selected;
    private String name;
    private Integer repeatNumber = 0;
    private String repeatFrequency;
    private String categoryName;
    private Integer categoryId = 0;
    private transient Category category;
    private Integer deleted = 0;
    private Integer masterTaskId = 0;
    private transient String heading;

    public MasterTask() {

    }

    /**
     * Passing null for categoryId or deleted replaces the 0 default, and getCategoryId, getDeleted
     * and isDeleted then throw NullPointerException when they unbox it.
     */
    public MasterTask(Integer id, String name, Integer repeatNumber, String repeatFrequency,
                      String categoryName, Integer categoryId, Integer deleted, Integer masterTaskId) {
        this.id = id;
        this.name = name;
        this.repeatNumber = repeatNumber;
        this.repeatFrequency = repeatFrequency;
        this.categoryName = categoryName;
        this.categoryId = categoryId;
        this.deleted = deleted;
        this.masterTaskId = masterTaskId;
    }

    public MasterTask(String name, Integer repeatNumber, String repeatFrequency, String categoryName) {
        this.name = name;
        this.repeatNumber = repeatNumber;
        this.repeatFrequency = repeatFrequency;
        this.categoryName = categoryName;
    }

    public MasterTask(String name, Integer repeatNumber, String repeatFrequency, String categoryName,
                      Integer categoryId) {
        this.name = name;
        this.repeatNumber = repeatNumber;
        this.repeatFrequency = repeatFrequency;
        this.categoryName = categoryName;
        this.categoryId = categoryId;
    }

    /**
     * Sets only heading, so name and category stay null and every integer field stays 0.
     */
    public MasterTask(String heading) {
        this.heading = heading;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Unboxes the Integer to int, so it needs categoryId to be non-null.
     */
    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getDeleted() {
        return deleted;
    }

    public String getHeading() {
        return heading;
    }

    public Integer getId() {
        return id;
    }

    public Integer getMasterTaskId() {
        return masterTaskId;
    }

    public String getName() {
        return name;
    }

    public String getRepeatFrequency() {
        return repeatFrequency;
    }

    public Integer getRepeatNumber() {
        return repeatNumber;
    }

    /**
     * True only when deleted is exactly 1; any other value, such as 0 or 2, counts as not deleted.
     */
    public boolean isDeleted() {
        return deleted == 1;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMasterTaskId(Integer masterTaskId) {
        this.masterTaskId = masterTaskId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepeatFrequency(String repeatFrequency) {
        this.repeatFrequency = repeatFrequency;
    }

    public void setRepeatNumber(Integer repeatNumber) {
        this.repeatNumber = repeatNumber;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String toString() {
        return "MasterList - Task Name " + this.name;
    }

    /**
     * Maps true to 1 and false to 0, matching isDeleted. A call such as setDeleted(1) picks the
     * Integer overload, because the int literal can only be boxed to Integer.
     */
    public void setDeleted(boolean deletedFlag) {
        if (deletedFlag) {
            this.deleted = 1;
        } else {
            this.deleted = 0;
        }
    }
}
