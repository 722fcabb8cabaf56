package sorting;

import com.zaltevik.runmylife.data.Category;

import java.util.Comparator;

/**
 * The sorts of the category list menu. Mode 4: most tasks first, 5: name Z to A, 6: name A to Z.
 * Names compare without regard to case.
 */
public final class CategoryComparator implements Comparator<Category> {
    public final int mode;

    public CategoryComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Category first, Category second) {
        switch (mode) {
            case 4:
                return second.getTaskCount().compareTo(first.getTaskCount());
            case 5:
                return second.getName().compareToIgnoreCase(first.getName());
            default:
                return first.getName().compareToIgnoreCase(second.getName());
        }
    }
}
