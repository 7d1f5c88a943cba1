/*
 * Callback interface whose single method receives one of four side positions: top, bottom, left or
 * right.
 */
package valrevan.android.greenservice.intefaces;

public interface DrawableClickListener {

    enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT }

    void onClick(DrawablePosition target);
}
