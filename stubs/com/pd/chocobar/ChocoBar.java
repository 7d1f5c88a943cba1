// Stand-in for the unserved library com.pd.chocobar (ChocoBar): a builder that hands on to
// material's Snackbar. Only the members the app calls.
package com.pd.chocobar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class ChocoBar {

    // Material's SnackbarManager holds a bar that waits for the one before it only weakly; the newest bar
    // is held here, so that a collection of garbage in that wait does not drop it unseen.
    private static Snackbar latest;

    private Activity activity;
    private View view;
    private CharSequence actionText = "";
    private int duration = Snackbar.LENGTH_SHORT;

    private ChocoBar() {
    }

    public static ChocoBar builder() {
        return new ChocoBar();
    }

    public ChocoBar setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The view the snackbar is attached to; by default the activity's content view. */
    public ChocoBar setView(View view) {
        this.view = view;
        return this;
    }

    public ChocoBar setActionText(String text) {
        this.actionText = text == null ? "" : text;
        return this;
    }

    public ChocoBar setActionText(int resId) {
        this.actionText = activity != null ? activity.getText(resId)
                : view != null ? view.getContext().getText(resId) : "";
        return this;
    }

    /** Duration in milliseconds, or one of Snackbar's LENGTH_* constants (-2 indefinite). */
    public ChocoBar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public Snackbar red() {
        return build(Color.parseColor("#D32F2F"));
    }

    public Snackbar green() {
        return build(Color.parseColor("#388E3C"));
    }

    private Snackbar build(int color) {
        View target = view != null ? view : activity.findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(target, actionText, duration);
        snackbar.getView().setBackgroundColor(color);
        latest = snackbar;
        return snackbar;
    }
}
