package valrevan.android.greenservice.classes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The EditText for the SMS code (SmsCodeActivity); drawing and input are EditText's own.
 */
public class PinEntryEditText extends AppCompatEditText {

    /**
     * All three constructors pass straight through. The view can be created in code or inflated
     * from XML, with or without a default style.
     */
    public PinEntryEditText(Context context) {
        super(context);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
