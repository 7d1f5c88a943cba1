/*
 * Single-method interface; each implementer defines what update() does, and the method takes and
 * returns nothing.
 */
package valrevan.android.greenservice.intefaces;

public interface Updateable {
    void update();
}
