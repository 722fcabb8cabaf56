package sorting;

import com.zaltevik.runmylife.data.Task;

import java.util.Comparator;

/**
 * Orders tasks for a list. Kind 13 groups them by category name, then orders each group by task
 * name, as the share text needs.
 */
public class TaskComparator implements Comparator<Task> {
    private final int kind;

    public TaskComparator(int kind, int unused) {
        this.kind = kind;
    }

    @Override
    public int compare(Task first, Task second) {
        int byCategory = first.getCategory().getName().compareToIgnoreCase(second.getCategory().getName());
        if (kind == 13 && byCategory != 0) {
            return byCategory;
        }
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
