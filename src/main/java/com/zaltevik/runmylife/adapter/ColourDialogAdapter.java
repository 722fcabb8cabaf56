/*
 * Lists the fixed Colours.COLOURS palette as swatches in fragment_colour rows. Each row's circle
 * background is filled with that entry's parsed colour. getView reuses the TextHolder tagged on a
 * recycled row, or inflates a new row and tags it. getItem reads the palette list directly, so it
 * matches the list given to the superclass, which sets the row count.
 */
package com.zaltevik.runmylife.adapter;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.taskui.TextHolder;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Colours;

import java.util.List;

public class ColourDialogAdapter extends ArrayAdapter<Colours.Colour> {
    public final Context context;
    public final int layoutResource;
    /**
     * This is a raw list, so getItem casts each element to Colours.Colour.
     */
    public final List colours;

    public ColourDialogAdapter(Context context) {
        // The same palette list goes to the superclass and is stored below, so the count and the
        // items come from one source.
        super(context, R.layout.fragment_colour, Colours.COLOURS);
        this.colours = Colours.COLOURS;
        this.context = context;
        this.layoutResource = R.layout.fragment_colour;
    }

    @Override
    public Colours.Colour getItem(int position) {
        return (Colours.Colour) colours.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // When the row is recycled, this fresh holder is replaced by the tagged one.
        TextHolder textHolder = new TextHolder();

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // Inflating with a null parent means the row layout's root layout parameters are
                // not applied.
                row = inflater.inflate(layoutResource, null);
            }

            if (row != null) {
                textHolder.text = row.findViewById(R.id.circle_colour_value);
                row.setTag(textHolder);
            }
        } else {
            textHolder = (TextHolder) row.getTag();
        }

        Colours.Colour colour = getItem(position);

        // The swatch background must be a GradientDrawable for this cast and the setColor call
        // below to work.
        GradientDrawable colourDrawable = (GradientDrawable)textHolder.text.getBackground();

        Integer colourInt = null;

        // If the entry is null or its hex fails to parse, colourInt stays null. The row then keeps
        // whatever background and label a recycled view had.
        if (colour != null) {
            try {
                colourInt = Color.parseColor(colour.colour);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (colourInt != null) {
            colourDrawable.setColor(colourInt);
            // Only "White" and "Transparent", matched exactly by name, get dark text and a code
            // label. Other colours have the label of a recycled row cleared.
            textHolder.text.setText("");
            // The two name checks are separate, and each sets dark text along with its own code
            // label.
            if (colour.name.equals("White")) {
                textHolder.text.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                textHolder.text.setText(context.getString(R.string.white_code));
            }
            if (colour.name.equals("Transparent")) {
                textHolder.text.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                textHolder.text.setText(context.getString(R.string.transparent_code));
            }
        }

        return row;
    }
}
