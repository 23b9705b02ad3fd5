/*
 * Table data is held in a header array and a list of row arrays, and the chained setters change
 * only that data. refreshTable rebuilds every child from it, so changes appear only once it is
 * called. Each row is a horizontal LinearLayout whose cells get width 0 and weight 1, so a row's
 * cells share its width equally whatever their text length; getContent reads the stored data, not
 * the views.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain table: a header row and content rows of equal-width cells, built by chained calls and
 * shown on {@link #refreshTable()}.
 */
public class TableView extends LinearLayout {

    /**
     * Starts empty, so a refresh before setHeader adds a header row with no cells.
     */
    private String[] header = new String[0];
    private final List<String[]> contents = new ArrayList<>();

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public TableView clearTableContents() {
        contents.clear();
        return this;
    }

    public TableView setHeader(String... cells) {
        header = cells;
        return this;
    }

    public TableView addContent(String... cells) {
        contents.add(cells);
        return this;
    }

    public TableView refreshTable() {
        // Dropping all children first keeps repeated refreshes from stacking duplicate rows.
        removeAllViews();
        addRow(header, true);
        for (String[] row : contents) {
            addRow(row, false);
        }
        return this;
    }

    /** The text of cell {@code column} in content row {@code row}. */
    public String getContent(int row, int column) {
        // Row 0 is the first content row because the header is kept apart; an index out of range
        // throws.
        return contents.get(row)[column];
    }

    private void addRow(String[] cells, boolean isHeader) {
        LinearLayout row = new LinearLayout(getContext());
        row.setBackgroundColor(isHeader ? Color.rgb(252, 224, 232) : Color.WHITE);
        for (String cell : cells) {
            TextView tv = new TextView(getContext());
            tv.setText(cell);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(4, 12, 4, 12);
            if (isHeader) {
                tv.setTypeface(null, Typeface.BOLD);
            }
            row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
