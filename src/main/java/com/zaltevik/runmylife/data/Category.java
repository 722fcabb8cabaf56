/*
 * Holds one category: display name, code, colour, sort order, two selection flags stored as 0 or
 * 1, a use mode from the CATEGORY_USE_ constants, and count fields. Equality and hashing use only
 * id, name, colour, code, selected and sort order, so the counts, the master-list flag and the use
 * mode never change either. getUse(Context) turns the use mode into a localized label.
 */
package com.zaltevik.runmylife.data;

import android.content.Context;

import com.zaltevik.runmylife.R;

/*
 * Data holder object for category
 */
public class Category {
	/**
	 * Use modes stored in the use field; the numbers must match the cases in getUse(Context).
	 */
	public static final Integer CATEGORY_USE_BOTH = 0;
	public static final Integer CATEGORY_USE_TASKS_ONLY = 1;
	public static final Integer CATEGORY_USE_MASTER_LIST_ONLY = 2;
	public static final Integer CATEGORY_USE_NONE = 3;

	private Integer id = 0;
	private String name ;
	private String code;
	private String colourHexCode;
	private Integer sortOrder = 0;
	private Integer selected = 0;
	private Integer masterListSelected = 0;
	/**
	 * Defaults to CATEGORY_USE_NONE, so constructors that do not set use leave the category in
	 * neither list.
	 */
	private Integer use = CATEGORY_USE_NONE;
	private Integer taskCount = 0;
	private int masterTaskCount = 0;
	private int finishedTaskCount = 0;

	public Category() {

	}

	/**
	 * Creates a category selected for both the task list and the master list, with use set to
	 * both.
	 */
	public Category(String name, String colourHexCode, String code, Integer sortOrder) {
		super();
		this.name = name;
		this.colourHexCode = colourHexCode;
		this.code = code;
		this.sortOrder = sortOrder;
		this.selected = 1;
		this.masterListSelected = 1;
		this.use = CATEGORY_USE_BOTH;
	}

	public Category(String name, String colourHexCode, String code, Integer sortOrder,
                    Integer selected, Integer masterListSelected, Integer use) {
		super();
		this.name = name;
		this.colourHexCode = colourHexCode;
		this.code = code;
		this.sortOrder = sortOrder;
		this.selected = selected;
		this.masterListSelected = masterListSelected;
		this.use = use;
	}

	/**
	 * The id-based constructors below that omit them leave masterListSelected at 0 and use at
	 * CATEGORY_USE_NONE.
	 */
	public Category(int id, String name, String colourHexCode, String code,
                    Integer selected, Integer sortOrder) {
		super();
		this.id = id;
		this.name = name;
		this.colourHexCode = colourHexCode;
		this.code = code;
		this.selected = selected;
		this.sortOrder = sortOrder;
	}

	public Category(int id, String name, String colourHexCode, String code,
                    Integer selected, Integer masterListSelected, Integer sortOrder, Integer use,
                    int taskCount, int masterTaskCount, int finishedTaskCount) {
		super();
		this.id = id;
		this.name = name;
		this.colourHexCode = colourHexCode;
		this.code = code;
		this.selected = selected;
		this.masterListSelected = masterListSelected;
		this.sortOrder = sortOrder;
		this.use = use;
		this.taskCount = taskCount;
		this.masterTaskCount = masterTaskCount;
		this.finishedTaskCount = finishedTaskCount;
	}

	/**
	 * Compares six fields with equals, so two categories that differ only in counts, master-list
	 * flag or use compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (o != null && o instanceof Category) {
			Category c = (Category) o;
			if (this.id.equals(c.getId()) && this.name.equals(c.getName())
				&& this.colourHexCode.equals(c.getColourHexCode())
				&& this.code.equals(c.getCode()) && this.selected.equals(c.getSelected()) 
				&& this.sortOrder.equals(c.getSortOrder())) 
			{
				isEqual = true;
			}
		}
		return isEqual;
	}

	public String getCode() {
		return this.code;
	}

	public String getColourHexCode() {
		return this.colourHexCode;
	}

	public int getFinishedTaskCount() {
		return this.finishedTaskCount;
	}

	public Integer getId() {
		return this.id;
	}

	public Integer getMasterListSelected() {
		return this.masterListSelected;
	}

	/**
	 * Only 1 counts as true; any other stored value reads as false.
	 */
	public boolean getMasterListSelectedBoolean() {
		return this.masterListSelected == 1;
	}

	public int getMasterTaskCount() {
		return this.masterTaskCount;
	}

	public String getName() {
		return this.name;
	}

	public Integer getSelected() {
		return this.selected;
	}

	public boolean getSelectedBoolean() {
		return this.selected == 1;
	}

	public Integer getSortOrder() {
		return this.sortOrder;
	}

	public Integer getTaskCount() {
		return this.taskCount;
	}

	/*
	 * 0 = Both, 1 = Tasks Only, 2 = Master List Only, 3 = Neither
	 */
	public Integer getUse() {
		return this.use;
	}

	/**
	 * Sums the hashes of the same six fields equals compares, so equal categories always produce
	 * equal hash codes.
	 */
	@Override
	public int hashCode() {
		int code = this.getId().hashCode();
		code = code + this.getName().hashCode();
		code = code + this.getColourHexCode().hashCode();
		code = code + this.getCode().hashCode();
		code = code + this.getSelected().hashCode();
		code = code + this.getSortOrder().hashCode();

		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setColourHexCode(String colourHexCode) {
		this.colourHexCode = colourHexCode;
	}

	public void setFinishedTaskCount(int count) {
		this.finishedTaskCount = count;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The boolean setters store 1 or 0, the encoding the boolean getters read back.
	 */
	public void setMasterListSelected(boolean masterListSelected) {
		if (masterListSelected) {
			this.masterListSelected = 1;
		} else {
			this.masterListSelected = 0;
		}
	}

	public void setMasterListSelected(Integer masterListSelected) {
		this.masterListSelected = masterListSelected;
	}

	public void setMasterTaskCount(int count) {
		this.masterTaskCount = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelected(boolean selected) {
		if (selected) {
			this.selected = 1;
		} else {
			this.selected = 0;
		}
	}

	public void setSelected(Integer selected) {
		this.selected = selected;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setTaskCount(int count) {
		this.taskCount = count;
	}

	public void setUse(Integer use) {
		this.use = use;
	}

	@Override
	public String toString() {
		return "Category Id: " + id;
	}

	/**
	 * Maps use 0 to 3 to localized strings; any other value returns the literal "Error!" instead
	 * of a resource string.
	 */
	public String getUse(Context context) {
		switch (this.getUse()) {
			case 0:
				return context.getString(R.string.category_use_both);
			case 1:
				return context.getString(R.string.category_use_tasks);
			case 2:
				return context.getString(R.string.category_use_ml_tasks);
			case 3:
				return context.getString(R.string.category_use_neither);
			default:
				return "Error!";
		}
	}
}
