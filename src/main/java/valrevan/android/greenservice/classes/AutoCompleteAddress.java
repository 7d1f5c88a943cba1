/*
 * Wraps a list of Address results in the single field value, set by the constructor and exposed by
 * a getter and a setter.
 */
package valrevan.android.greenservice.classes;

import java.util.ArrayList;

public class AutoCompleteAddress {

    private ArrayList<Address> value;

    public AutoCompleteAddress(ArrayList<Address> value) {
        setValue(value);

    }

    public ArrayList<Address> getValue() {
        return value;
    }

    public void setValue(ArrayList<Address> value) {
        this.value = value;
    }
}
