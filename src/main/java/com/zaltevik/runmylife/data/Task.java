/*
 * Holds one task's stored values (dates as strings, repeat settings, category, day and time-of-day
 * choices) and derives display strings and status flags from them. The constructors that take a
 * full row run the private helpers in a fixed order: time-of-day sort number, intra-week check,
 * task type, then headings. The headings step reads the noDueDate flag that the task-type step
 * sets, so it must run after it. The setters store values without re-running these helpers, so
 * flags keep the values they got at construction. UtilDateService does all date parsing,
 * formatting and comparison.
 */
package com.zaltevik.runmylife.data;

import com.zaltevik.runmylife.util.UtilDateService;

public class Task {

    /**
     * Marked transient, like the other derived or display-only fields, so serialization skips it;
     * every instance creates its own service.
     */
    private final transient UtilDateService utilDateService = new UtilDateService();

    private Integer averageTimeSeconds = 0;
    private transient Category category;
    private Integer categoryId = 0;
    private Integer dayOfWeek = 0;
    private String daysOfWeek = "";
    private Integer finished = 0;
    private transient String header;
    private Integer historyTaskId;
    private Integer id = 0;
    /**
     * "Never" marks a task that has never been completed; setHeadings and two constructors check
     * for this string.
     */
    private String lastDateSaving = "Never";
    private Integer masterListId = 0;
    private String name;
    private String nextDateSaving;
    private Integer parentTaskId;
    private String repeatFrequency;
    private Integer repeatNumber = 0;
    private String repeatText;
    private String repeatType;
    private String startDate;
    private String timeOfDay = "";
    private String timesOfDay = "";

    private transient String lastDateDisplay;

    private transient String nextDateDisplay;

    private transient int taskType;

    private transient boolean noDueDate;
    private transient boolean noRepeat;
    private transient boolean noDueDateNotCompletedOrCompletedNotFinished;
    private transient boolean overdue;
    private transient boolean dueToday;
    private transient boolean completedToday;

    /**
     * Not transient, unlike the other derived fields, so it is serialized along with the stored
     * values.
     */
    private int timeofDaySortNumber;
    private boolean intraWeek;

    public Task() {
    }

    /**
     * Sets completedToday, the no-due-date flag, overdue and dueToday from the two dates; it reads
     * noDueDate, so setTaskType must have run first.
     */
    private void setHeadings() {

        if(lastDateSaving != null && !lastDateSaving.equals("Never") && utilDateService.isToday(lastDateSaving)) {
            completedToday = true;
        }
        else {
            completedToday = false;
        }

        // Same as noDueDate && (!completedToday || !isFinished()); e.g. no due date, completed
        // today, finished 0 gives true because the task is not finished.
        noDueDateNotCompletedOrCompletedNotFinished = (noDueDate && !completedToday) || (noDueDate && !isFinished());

        // A task completed today is never overdue. Otherwise any positive daysFromToday on the
        // next date counts as overdue.
        if(!completedToday && nextDateSaving != null && utilDateService.daysFromToday(nextDateSaving) > 0
                ) {
            overdue = true;
        }
        else {
            overdue = false;
        }

        // Due today only when not already overdue and a next date exists that falls on today.
        if(!overdue && !noDueDate && nextDateSaving != null && utilDateService.isToday(nextDateSaving)) {
            dueToday = true;
        }
        else {
            dueToday = false;
        }
    }

    /**
     * Only ever sets intraWeek to true, when the days list holds a comma such as "1,3"; a single
     * day or null leaves the current value, which is false on a new object.
     */
    private void setIntraWeek() {

        if(daysOfWeek != null && !daysOfWeek.isEmpty() && daysOfWeek.contains(",")) {
            intraWeek = true;
        }
    }

    /**
     * Puts the task in one of four types by whether it has a next date and whether it repeats.
     * repeatNumber must be non-null here, because the comparisons unbox it.
     */
    private void setTaskType() {

        if(nextDateSaving != null) {
            noDueDate = false;
            // With a next date, any repeatNumber above 0 is type 1; zero or a negative value is
            // type 2 and counts as non-repeating.
            if(repeatNumber > 0) {
                taskType = 1;
                noRepeat = false;
            }
            else {
                taskType = 2;
                noRepeat = true;
            }
        }
        else {
            noDueDate = true;
            // Without a next date, only exactly 0 gives type 3. Any other value, negative
            // included, gives type 4.
            if(repeatNumber == 0) {
                taskType = 3;
                noRepeat = true;
            }
            else {
                taskType = 4;
                noRepeat = false;
            }
        }
    }

    /**
     * Maps "M", "A", "E" to 1 to 3 and a missing value to 4, so tasks without a time sort last.
     * Any other code leaves the sort number as it was.
     */
    private void setTimeofDaySortNumber() {
        // "Z" stands in for a missing time of day so it sorts last
        if(timeOfDay == null || timeOfDay.isEmpty()) {
            timeOfDay = "Z";
        }
        switch (timeOfDay) {
            case "M":
                timeofDaySortNumber = 1;
                break;
            case "A":
                timeofDaySortNumber = 2;
                break;
            case "E":
                timeofDaySortNumber = 3;
                break;
            case "Z":
                timeofDaySortNumber = 4;
                break;
        }
        // The placeholder is cleared again, so both "" and a literal "Z" end up as a null
        // timeOfDay.
        if(timeOfDay.equals("Z")) {
            timeOfDay = null;
        }
    }

        public Integer getAverageTimeSeconds() {
        return averageTimeSeconds;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Unboxes categoryId, so a null id set through setCategoryId throws here.
     */
    public int getCategoryId() {
        return categoryId;
    }

    public Integer getDayOfWeek() {
        return dayOfWeek;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    /**
     * Unboxes finished; a null from a constructor argument throws here.
     */
    public int getFinished() {
        return finished;
    }

    public String getHeader() {
        return header;
    }

    public Integer getHistoryTaskId() {
        return historyTaskId;
    }

    public Integer getId() {
        return id;
    }

    public String getLastDateSaving() {
        return lastDateSaving;
    }

    public Integer getMasterListId() {
        return masterListId;
    }

    public String getName() {
        return name;
    }

    public String getNextDateDisplay() {
        return nextDateDisplay;
    }

    public String getNextDateSaving() {
        return nextDateSaving;
    }

    /**
     * Exposes the overdue flag as 1 or 0, matching setOverdue's integer form.
     */
    public int getOverdue() {
        return isOverdue() ? 1 : 0;
    }

    public Integer getParentTaskId() {
        return parentTaskId;
    }

    public String getRepeatFrequency() {
        return repeatFrequency;
    }

    public Integer getRepeatNumber() {
        // Null is reported as 0, though setTaskType unboxes the field directly and does not get
        // this guard.
        if (repeatNumber == null) {
            return 0;
        }
        return repeatNumber;
    }

    public String getRepeatText() {
        return repeatText;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTimeOfDay() {
        return timeOfDay;
    }

    public Integer getTimeofDaySortNumber() {
        return timeofDaySortNumber;
    }

    public String getTimesOfDay() {
        return timesOfDay;
    }

    public boolean hasNoDueDateNotCompletedOrCompletedNotFinished() {
        return noDueDateNotCompletedOrCompletedNotFinished;
    }

    public boolean isCompletedToday() {
        return completedToday;
    }

    public boolean isDueToday() {
        return dueToday;
    }

    /**
     * Only the value 1 counts as finished; setFinished(int) can store other numbers, which all
     * read as not finished.
     */
    public boolean isFinished() {
        return finished == 1;
    }

    public boolean isIntraWeek() {
        return intraWeek;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public void setAverageTimeSeconds(Integer averageTimeSeconds) {
        this.averageTimeSeconds = averageTimeSeconds;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setDayOfWeek(Integer dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public void setFinished(boolean finished) {
        this.finished = finished ? 1 : 0;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setHistoryTaskId(Integer historyTaskId) {
        this.historyTaskId = historyTaskId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Also refreshes the display string, but leaves completedToday and the other heading flags as
     * they were.
     */
    public void setLastDateSaving(String lastDateSaving) {
        this.lastDateSaving = lastDateSaving;
        lastDateDisplay = utilDateService.formatDateForDisplay(lastDateSaving);
    }

    public void setMasterListId(Integer masterListId) {
        this.masterListId = masterListId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps nextDateDisplay and noDueDate in step with the new date. taskType, noRepeat and the
     * heading flags are not recomputed.
     */
    public void setNextDateSaving(String nextDateSaving) {
        this.nextDateSaving = nextDateSaving;
        nextDateDisplay = utilDateService.formatDateForDisplay(nextDateSaving);
        this.noDueDate = nextDateSaving == null;
    }

    /**
     * Treats only 1 as overdue; any other integer clears the flag.
     */
    public void setOverdue(int overdue) {
        this.overdue = overdue == 1;
    }

    public void setParentTaskId(Integer parentTaskId) {
        this.parentTaskId = parentTaskId;
    }

    public void setRepeatFrequency(String repeatFrequency) {
        this.repeatFrequency = repeatFrequency;
    }

    public void setRepeatNumber(Integer repeatNumber) {
        this.repeatNumber = repeatNumber;
    }

    public void setRepeatText(String repeatText) {
        this.repeatText = repeatText;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTimeOfDay(String timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public void setTimesOfDay(String timesOfDay) {
        this.timesOfDay = timesOfDay;
    }

    @Override
    public String toString() {
        return "Task Name " + name;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    /**
     * Builds a task that carries only a header, with an empty Category so getCategory does not
     * return null.
     */
    public Task(String header) {
        this.header = header;
        category = new Category();
    }

    /**
     * Full-row constructor without category details. Unlike the category-building constructor, a
     * null lastDateSaving is kept as null, which setHeadings treats as not completed today.
     */
    public Task(
            Integer id,
            String name,
            String startDate,
            String nextDateSaving,
            String lastDateSaving,
            Integer repeatNumber,
            String repeatFrequency,
            String repeatText,
            String repeatType,
            Integer categoryId,
            Integer finished,
            Integer masterListId,
            Integer averageTimeSeconds,
            String daysOfWeek,
            Integer dayOfWeek,
            String timesOfDay,
            String timeOfDay,
            Integer parentTaskId,
            Integer historyTaskId
    ) {
        this.id = id;
        this.name = name;
        this.startDate = startDate;
        this.nextDateSaving = nextDateSaving;
        this.lastDateSaving = lastDateSaving;
        this.repeatNumber = repeatNumber;
        this.repeatFrequency = repeatFrequency;
        this.repeatText = repeatText;
        this.repeatType = repeatType;
        this.categoryId = categoryId;
        this.finished = finished;
        this.masterListId = masterListId;
        this.averageTimeSeconds = averageTimeSeconds;
        lastDateDisplay = utilDateService.formatDateForDisplay(lastDateSaving);
        nextDateDisplay = utilDateService.formatDateForDisplay(nextDateSaving);
        this.daysOfWeek = daysOfWeek;
        this.dayOfWeek = dayOfWeek;
        this.timesOfDay = timesOfDay;
        this.timeOfDay = timeOfDay;
        // Runs while timeOfDay still holds the argument, so an empty string is normalised to null
        // before it is stored for good.
        setTimeofDaySortNumber();
        this.parentTaskId = parentTaskId;
        this.historyTaskId = historyTaskId;
        setIntraWeek();
        // setTaskType must come before setHeadings, because dueToday and the no-due-date flag read
        // the noDueDate value it sets.
        setTaskType();
        setHeadings();

    }

    /**
     * Constructor for a new task without an id. It skips setTaskType and setHeadings, so taskType
     * stays 0 and every status flag is false.
     */
    public Task(
            String name,
            String startDate,
            String nextDateSaving,
            String lastDateSaving,
            Integer repeatNumber,
            String repeatFrequency,
            String repeatText,
            String repeatType,
            Integer categoryId,
            String daysOfWeek,
            Integer dayOfWeek,
            String timesOfDay,
            String timeOfDay
    ) {
        this.name = name;
        this.startDate = startDate;
        this.nextDateSaving = nextDateSaving;
        this.lastDateSaving = lastDateSaving;
        this.repeatNumber = repeatNumber;
        this.repeatFrequency = repeatFrequency;
        this.repeatText = repeatText;
        this.repeatType = repeatType;
        this.categoryId = categoryId;
        this.finished = 0;
        this.masterListId = 0;
        this.averageTimeSeconds = 0;
        lastDateDisplay = utilDateService.formatDateForDisplay(lastDateSaving);
        nextDateDisplay = utilDateService.formatDateForDisplay(nextDateSaving);
        this.daysOfWeek = daysOfWeek;
        this.dayOfWeek = dayOfWeek;
        this.timesOfDay = timesOfDay;
        this.timeOfDay = timeOfDay;
        setTimeofDaySortNumber();
        // Unboxes the argument, so dayOfWeek must be non-null; a value of 0 clears both day fields
        // before setIntraWeek runs, so intraWeek stays false.
        if(dayOfWeek == 0) {
            this.dayOfWeek = null;
            this.daysOfWeek = null;
        }
        setIntraWeek();
        // Tests the argument, not the field: setTimeofDaySortNumber has already turned an empty
        // field into null. A null argument throws here.
        if(timeOfDay.equals("")) {
            this.timeOfDay = null;
            this.timesOfDay = null;
        }
    }

    /**
     * Full-row constructor that also builds the Category from the joined name, colour, code and
     * sort order, then derives every flag.
     */
    public Task(
            Integer id,
            String name,
            String startDate,
            String nextDateSaving,
            String lastDateSaving,
            Integer repeatNumber,
            String repeatFrequency,
            String repeatText,
            String repeatType,
            Integer categoryId,
            Integer finished,
            Integer masterListId,
            Integer averageTimeSeconds,
            String daysOfWeek,
            Integer dayOfWeek,
            String timesOfDay,
            String timeOfDay,
            Integer parentTaskId,
            Integer historyTaskId,
            String categoryName,
            String colourHexCode,
            String code,
            int sortOrder
    ) {
        this.id = id;
        this.name = name;
        this.startDate = startDate;
        this.nextDateSaving = nextDateSaving;
        // A missing completion date becomes "Never" before the display string is formatted from
        // it, so the display reflects the sentinel.
        this.lastDateSaving = lastDateSaving == null ? "Never" : lastDateSaving;
        this.repeatNumber = repeatNumber;
        this.repeatFrequency = repeatFrequency;
        this.repeatText = repeatText;
        this.repeatType = repeatType;
        this.categoryId = categoryId;
        this.finished = finished;
        this.masterListId = masterListId;
        this.averageTimeSeconds = averageTimeSeconds;
        lastDateDisplay = utilDateService.formatDateForDisplay(this.lastDateSaving);
        nextDateDisplay = utilDateService.formatDateForDisplay(nextDateSaving);
        this.daysOfWeek = daysOfWeek;
        this.dayOfWeek = dayOfWeek;
        this.timesOfDay = timesOfDay;
        this.timeOfDay = timeOfDay;
        setTimeofDaySortNumber();
        this.parentTaskId = parentTaskId;
        this.historyTaskId = historyTaskId;
        category = new Category();
        category.setName(categoryName);
        category.setColourHexCode(colourHexCode);
        category.setCode(code);
        category.setSortOrder(sortOrder);
        setIntraWeek();
        setTaskType();
        setHeadings();
    }

    /**
     * Short constructor that sets no days, times, ids or flags. timeofDaySortNumber stays 0 rather
     * than 4, and averageTimeSeconds keeps its default of 0.
     */
    public Task(
            String name,
            String startDate,
            String nextDateSaving,
            String lastDateSaving,
            Integer repeatNumber,
            String repeatFrequency,
            String repeatText,
            String repeatType,
            Integer categoryId,
            Integer finished,
            Integer masterListId
    ) {
        this.name = name;
        this.startDate = startDate;
        this.nextDateSaving = nextDateSaving;
        this.lastDateSaving = lastDateSaving == null ? "Never" : lastDateSaving;
        this.repeatNumber = repeatNumber;
        this.repeatFrequency = repeatFrequency;
        this.repeatText = repeatText;
        this.repeatType = repeatType;
        this.categoryId = categoryId;
        this.finished = finished;
        this.masterListId = masterListId;
        lastDateDisplay = utilDateService.formatDateForDisplay(this.lastDateSaving);
        nextDateDisplay = utilDateService.formatDateForDisplay(nextDateSaving);
    }

    /**
     * Copies the stored values and the derived flags instead of recomputing them, so a copy made
     * on a later day keeps the original's overdue and due-today values.
     */
    public Task(Task task) {
        id = task.id;
        name = task.name;
        startDate = task.startDate;
        nextDateSaving = task.nextDateSaving;
        lastDateSaving = task.lastDateSaving;
        nextDateDisplay = task.nextDateDisplay;
        lastDateDisplay = task.lastDateDisplay;
        repeatNumber = task.repeatNumber;
        repeatFrequency = task.repeatFrequency;
        repeatText = task.repeatText;
        repeatType = task.repeatType;
        categoryId = task.categoryId;
        finished = task.finished;
        masterListId = task.masterListId;
        averageTimeSeconds = task.averageTimeSeconds;
        daysOfWeek = task.daysOfWeek;
        dayOfWeek = task.dayOfWeek;
        timesOfDay = task.timesOfDay;
        timeOfDay = task.timeOfDay;
        // Recomputed rather than copied; an empty timeOfDay in the source becomes null in the
        // copy.
        setTimeofDaySortNumber();
        parentTaskId = task.parentTaskId;
        historyTaskId = task.historyTaskId;
        // The reference is assigned, so the copy and the source point to the same Category object.
        category = task.category;
        taskType = task.taskType;
        noDueDate = task.noDueDate;
        noRepeat = task.noRepeat;
        noDueDateNotCompletedOrCompletedNotFinished = task.noDueDateNotCompletedOrCompletedNotFinished;
        overdue = task.overdue;
        dueToday = task.dueToday;
        completedToday = task.completedToday;
        // The copy's intraWeek starts false and is set only if the copied days list contains a
        // comma.
        setIntraWeek();
    }

}
