/*
 * Stand-in for SearchableSpinner of the searchable-spinner library (com.toptoche), of which no
 * version is served by a package registry. The app uses it only as a Spinner (setAdapter,
 * setOnItemSelectedListener, setSelection, getSelectedItemPosition, all inherited), so this is a
 * plain Spinner that a layout can name (the inflater calls the one constructor); it has no search
 * dialog.
 */
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
