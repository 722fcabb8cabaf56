package timepicker;

/**
 * Implemented by the parent of ReminderTimePickerDialog to receive the picked time.
 */
public interface TimeSelectionCallback {

    void sendTimeBack(int hour, int minute);
}
