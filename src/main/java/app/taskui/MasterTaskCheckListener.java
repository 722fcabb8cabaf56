/*
 * Checkbox listener for a master task row. It reads the MasterTask stored as the checkbox's tag,
 * copies the new checked state into it and redraws the whole list.
 */
package app.taskui;

import android.widget.CompoundButton;

import com.zaltevik.runmylife.adapter.MasterTaskAdapter;
import com.zaltevik.runmylife.data.MasterTask;

public final class MasterTaskCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MasterTaskAdapter adapter;
    public final SelectionHolder holder;

    public MasterTaskCheckListener(MasterTaskAdapter adapter, SelectionHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox's tag must already hold the row's MasterTask when this fires.
        MasterTask selected = (MasterTask) holder.checkBox.getTag();
        selected.setSelected(buttonView.isChecked());
        adapter.notifyDataSetChanged();
    }
}
