/*
 * Gson model of a general server reply: a numeric returnValue held as a long and an optional
 * string form; a missing key leaves 0 or null.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result
{
    @SerializedName("returnValue")
    @Expose
    private long returnValue;
    @SerializedName("stringReturnValue")
    @Expose
    private String stringReturnValue;

    public long getReturnValue()
    {
        return returnValue;
    }

    public String getStringReturnValue()
    {
        return stringReturnValue;
    }
}
