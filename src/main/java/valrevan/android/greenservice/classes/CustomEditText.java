package valrevan.android.greenservice.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import valrevan.android.greenservice.intefaces.DrawableClickListener;

/**
 * An EditText that reports taps on its compound drawables (for example a clear or search icon)
 * through a DrawableClickListener. A tap elsewhere behaves as a normal EditText touch.
 */
public class CustomEditText extends AppCompatEditText {

    /**
     * Null until set. While null, every touch goes straight to EditText.
     */
    private DrawableClickListener clickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting counts as a click, so a drag over the icon does not fire it.
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Index order of getCompoundDrawables is left, top, right, bottom.
            Drawable[] drawables = getCompoundDrawables();
            int x = (int) event.getX();
            int y = (int) event.getY();

            // The left compound padding includes the drawable's width, so a tap anywhere in that
            // strip counts, at any height.
            if (drawables[0] != null && x <= getCompoundPaddingLeft()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                // True consumes the UP, so EditText's own handling of it is skipped.
                return true;
            }
            // Measured from the right edge: width 300 and right compound padding 48 match taps at
            // x >= 252.
            if (drawables[2] != null && x >= getWidth() - getCompoundPaddingRight()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                return true;
            }
            // Left and right are tested first, so a corner tap where they overlap goes to the side
            // drawable.
            if (drawables[1] != null && y <= getCompoundPaddingTop() && inHorizontalBounds(drawables[1], x)) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
                return true;
            }
            if (drawables[3] != null && y >= getHeight() - getCompoundPaddingBottom() && inHorizontalBounds(drawables[3], x)) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
                return true;
            }
        }
        // Every other touch, including DOWN and MOVE, reaches EditText unchanged.
        return super.onTouchEvent(event);
    }

    // A top or bottom drawable is drawn centred, so the tap must fall within its width around
    // the middle of the view.
    private boolean inHorizontalBounds(Drawable drawable, int x) {
        // Uses the drawable's set bounds. A zero-width bounds matches only the exact centre.
        Rect bounds = drawable.getBounds();
        int center = getWidth() / 2;
        int halfWidth = bounds.width() / 2;
        // Width 300 with a 40-wide drawable accepts x from 130 to 170.
        return x >= center - halfWidth && x <= center + halfWidth;
    }
}
