/*
 * Gson model of one saved address of a user: its id, title, city and parish titles, street
 * address, home phone and a returnValue. It is Serializable so it can be passed between screens in
 * an Intent. City and parish come as titles, not ids.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PersonalAddress implements Serializable
{
    @SerializedName("personalAddressId")
    @Expose
    private long personalAddressId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("cityTitle")
    @Expose
    private String cityTitle;
    @SerializedName("parishTitle")
    @Expose
    private String parishTitle;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("homeTel")
    @Expose
    private String homeTel;
    /**
     * Latitude and longitude are strings, so a number must be parsed from them before use, and a
     * missing value is null, not 0.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("returnValue")
    @Expose
    private int returnValue;

    public long getPersonalAddressId()
    {
        return personalAddressId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getCityTitle()
    {
        return cityTitle;
    }

    public String getParishTitle()
    {
        return parishTitle;
    }

    public String getAddress()
    {
        return address;
    }

    public String getHomeTel()
    {
        return homeTel;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public String getLongitude()
    {
        return longitude;
    }

    public int getReturnValue()
    {
        return returnValue;
    }
}
