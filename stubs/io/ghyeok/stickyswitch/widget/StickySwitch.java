// Stand-in for the unserved library io.ghyeok.stickyswitch (StickySwitch): a two-state view made
// of a left and a right icon; a click moves the selection to the other side and calls the
// listener with the new direction.
package io.ghyeok.stickyswitch.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class StickySwitch extends LinearLayout {

    public enum Direction { LEFT, RIGHT }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private final ImageView leftIcon;
    private final ImageView rightIcon;
    private Direction direction = Direction.LEFT;
    private OnSelectedChangeListener listener;

    public StickySwitch(Context context) {
        this(context, null);
    }

    public StickySwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickySwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftIcon = new ImageView(context);
        rightIcon = new ImageView(context);
        addView(leftIcon, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(rightIcon, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        setClickable(true);
        setOnClickListener(v -> {
            direction = direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT;
            if (listener != null) {
                listener.onSelectedChange(direction, "");
            }
        });
    }

    public Direction getDirection() {
        return direction;
    }

    /** As the library's: moves the selection to that side and calls the listener if it moved. */
    public void setDirection(Direction direction) {
        if (this.direction != direction) {
            this.direction = direction;
            if (listener != null) {
                listener.onSelectedChange(direction, "");
            }
        }
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    public void setLeftIcon(Drawable drawable) {
        leftIcon.setImageDrawable(drawable);
    }

    public void setRightIcon(Drawable drawable) {
        rightIcon.setImageDrawable(drawable);
    }
}
