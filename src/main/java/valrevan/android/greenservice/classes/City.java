/*
 * Gson model of a city: id, title, the id of its province and a modified date kept as the raw JSON
 * string. With no setters or constructor, fields get values only through Gson's reflection.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City
{
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("provinceId")
    @Expose
    private int provinceId;
    @SerializedName("modifiedDate")
    @Expose
    private String modifiedDate;

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public int getProvinceId()
    {
        return provinceId;
    }

    public String getModifiedDate()
    {
        return modifiedDate;
    }
}
