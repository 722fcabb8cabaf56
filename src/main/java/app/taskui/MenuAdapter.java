/*
 * Fills a navigation menu list from string keys, turning each key into a localised title and
 * styling the row for the selected key. Colours are resolved once in the constructor, with the
 * selected text colour taken from the app's loaded theme colour. getView reuses a row's
 * MenuRowHolder through the view tag and maps the key to a title. It then sets the divider line
 * and the visibility of the premium and more-apps entries, and highlights the row whose key equals
 * selectedItem.
 */
package app.taskui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltevik.runmylife.MyApplication;
import com.zaltevik.runmylife.R;

import java.util.List;

public final class MenuAdapter extends ArrayAdapter {
    public final int backgroundColor;
    public final Context context;
    public final int layoutRes;
    public final int selectedBackgroundColor;
    public final int selectedTextColor;
    public final int textColor;
    /**
     * Both flags are final and set to true in the constructor, so the premium and more-apps rows
     * are always shown.
     */
    public final boolean showPremiumEntry;
    public final boolean showMoreAppsEntry;
    /**
     * Key of the highlighted entry, compared with each row's key in getView. It must be set to a
     * non-null key before any row with a non-null key is drawn.
     */
    public String selectedItem = null;

    public MenuAdapter(Context context, List items) {
        super(context, R.layout.fragment_menu_row, items);
        showPremiumEntry = true;
        showMoreAppsEntry = true;
        this.context = context;
        layoutRes = R.layout.fragment_menu_row;
        // loadThemeColours runs first so that primaryColour reflects the current theme. When
        // primaryColour is 0, the primary colour resource is used instead.
        MyApplication.loadThemeColours(context);
        selectedTextColor = MyApplication.primaryColour != 0 ? MyApplication.primaryColour : ContextCompat.getColor(context, R.color.primary);
        selectedBackgroundColor = ContextCompat.getColor(context, R.color.light_grey);
        textColor = ContextCompat.getColor(context, R.color.primary_text);
        backgroundColor = ContextCompat.getColor(context, R.color.transparent);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is created on every call but is replaced by the tagged one when convertView
        // is reused.
        MenuRowHolder holder = new MenuRowHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // Inflating with a null parent means the root layout parameters from the row's XML
                // are not applied.
                convertView = inflater.inflate(layoutRes, null);
            }
            if (convertView != null) {
                holder.name = convertView.findViewById(R.id.menu_name);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            }
        } else {
            holder = (MenuRowHolder) convertView.getTag();
        }
        String menuItem = (String) getItem(position);
        if (menuItem != null) {
            TextView textView = holder.name;
            String title;
            switch (menuItem) {
                case "THIS_WEEK": {
                    title = context.getString(R.string.titles_this_week);
                    break;
                }
                case "ALL_TASKS": {
                    title = context.getString(R.string.titles_all_tasks_search);
                    break;
                }
                case "Premium Features": {
                    title = context.getString(R.string.more_features);
                    break;
                }
                case "More Apps": {
                    title = context.getString(R.string.titles_more);
                    break;
                }
                case "TOMORROW": {
                    title = context.getString(R.string.titles_tomorrow);
                    break;
                }
                case "Recommend Run My Life": {
                    title = context.getString(R.string.titles_recommend);
                    break;
                }
                case "TODAY": {
                    title = context.getString(R.string.titles_today);
                    break;
                }
                case "NEXT_MONTH": {
                    title = context.getString(R.string.titles_next_month);
                    break;
                }
                case "FINISHED_TASKS": {
                    title = context.getString(R.string.titles_finished);
                    break;
                }
                case "THIS_MONTH": {
                    title = context.getString(R.string.titles_this_month);
                    break;
                }
                // Keys not matched above get the today title, the same as TODAY.
                default: {
                    title = context.getString(R.string.titles_today);
                    break;
                }
            }
            textView.setText(title);
            // With both flags true, only the recommend row shows its divider line. Every other row
            // hides it, which also resets a reused row.
            if (menuItem.equals("Recommend Run My Life") && showPremiumEntry && showMoreAppsEntry) {
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }
            if ((menuItem.equals("Premium Features") && !showPremiumEntry) || (menuItem.equals("More Apps") && !showMoreAppsEntry)) {
                holder.name.setVisibility(View.GONE);
            } else {
                holder.name.setVisibility(View.VISIBLE);
            }
            // The selected row gets the theme text colour on light grey, and others get
            // primary_text on transparent, so a reused row never keeps an old highlight.
            if (selectedItem.equals(menuItem)) {
                holder.name.setTextColor(selectedTextColor);
                holder.name.setBackgroundColor(selectedBackgroundColor);
            } else {
                holder.name.setTextColor(textColor);
                holder.name.setBackgroundColor(backgroundColor);
            }
        }
        return convertView;
    }
}
