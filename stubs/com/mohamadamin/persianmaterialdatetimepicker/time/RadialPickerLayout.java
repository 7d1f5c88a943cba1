// Stand-in for the unserved library com.mohamadamin.persianmaterialdatetimepicker (its
// RadialPickerLayout): only used as a parameter type of TimePickerDialog.OnTimeSetListener.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
