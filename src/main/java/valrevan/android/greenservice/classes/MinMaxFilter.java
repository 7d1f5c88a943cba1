package valrevan.android.greenservice.classes;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Restricts an EditText to integers within an inclusive range, such as MinMaxFilter(1, 100), and to
 * the first digits of one while it is typed. Bound order does not matter.
 */
public class MinMaxFilter implements InputFilter
{
    private int mIntMin, mIntMax;

    public MinMaxFilter(int minValue, int maxValue)
    {
        this.mIntMin = minValue;
        this.mIntMax = maxValue;
    }

    /**
     * Throws NumberFormatException if either bound is not a base-10 integer.
     */
    public MinMaxFilter(String minValue, String maxValue)
    {
        this.mIntMin = Integer.parseInt(minValue);
        this.mIntMax = Integer.parseInt(maxValue);
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        try
        {
            // Builds the candidate value as the existing text with the new characters in place of
            // the replaced range. It returns null to accept the edit and "" to drop it.
            int input = Integer.parseInt(dest.toString().substring(0, dstart)
                    + source.subSequence(start, end) + dest.toString().substring(dend));
            if (isInRange(mIntMin, mIntMax, input))
                return null;
            // A value under a minimum of more digits is accepted while it can still grow into the
            // range, e.g. 1 on the way to 15 between 10 and 20.
            for (long low = input * 10L, high = low + 9; input > 0 && low <= Math.max(mIntMin, mIntMax);
                 low *= 10, high = high * 10 + 9)
                if (high >= Math.min(mIntMin, mIntMax))
                    return null;
        } catch (NumberFormatException nfe) {
        }
        // Reached for out-of-range values and for anything unparseable, including int overflow, so
        // such input is rejected.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Accepts c when it lies between a and b inclusive, whichever bound is larger. For
        // example, (10, 1, 5) gives true.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

}
