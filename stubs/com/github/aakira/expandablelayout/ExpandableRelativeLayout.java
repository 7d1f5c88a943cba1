// Stand-in for the unserved library com.github.aakira.expandablelayout: a RelativeLayout that
// expands and collapses by showing (VISIBLE) and hiding (GONE) itself, keeping its state.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    private boolean expanded;

    public ExpandableRelativeLayout(Context context) {
        this(context, null);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        expanded = getVisibility() == VISIBLE;
    }

    /**
     * Shows at once; the library animates the size change instead.
     */
    public void expand() {
        expanded = true;
        setVisibility(VISIBLE);
    }

    public void collapse() {
        expanded = false;
        setVisibility(GONE);
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }
}
