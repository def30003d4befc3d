/*
 * Shows a version label: every constructor sets the same fixed string right after the TextView is
 * built.
 */
package com.ixrovel.dev.android.moon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VersionTextView extends TextView {

    public VersionTextView(Context context) {
        super(context);
        setVersionText();
    }

    public VersionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVersionText();
    }

    public VersionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVersionText();
    }

    /**
     * The string is hard-coded, not read from the package information, so it must be edited by
     * hand when the version changes.
     */
    private void setVersionText() {
        setText("3.1.0");
    }
}
