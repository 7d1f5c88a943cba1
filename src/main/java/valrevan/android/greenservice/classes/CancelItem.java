/*
 * Gson model of one cancellation choice, an id and a title filled from the annotated JSON keys and
 * read-only after parsing.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancelItem
{
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }
}
