// Stand-in for the unserved library com.uncopt.android.widget.text.justify: a TextView whose
// text is justified with the platform's inter-word justification (API 26+).
package com.uncopt.android.widget.text.justify;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class JustifiedTextView extends AppCompatTextView {

    public JustifiedTextView(Context context) {
        super(context);
        justify();
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        justify();
    }

    public JustifiedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        justify();
    }

    /**
     * Below API 26 this stub leaves the text unjustified, unlike the library, which does its own
     * justification.
     */
    private void justify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }
}
