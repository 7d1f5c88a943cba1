/*
 * Gson model of a service group: id, title, a logo string and a description, read only through
 * getters. Fields absent from the JSON stay at their defaults, 0 for id and null for the strings.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceGroup
{
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("description")
    @Expose
    private String description;

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getLogo()
    {
        return logo;
    }

    public String getDescription()
    {
        return description;
    }
}
