/*
 * Holds a parish, linked to its city by cityId, with its position as double latitude and
 * longitude. It can be filled by Gson from the annotated keys or built directly through the
 * constructor.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Parish
{
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("cityId")
    @Expose
    private int cityId;
    @SerializedName("modifiedDate")
    @Expose
    private String modifiedDate;
    /**
     * Coordinates are kept as double here, while PersonalAddress keeps them as strings.
     */
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;

    /**
     * Takes every field in declaration order; modifiedDate is stored as given, with no parsing, so
     * any string format is accepted.
     */
    public Parish(int id, String title, int cityId, String modifiedDate, double latitude, double longitude)
    {
        this.id = id;
        this.title = title;
        this.cityId = cityId;
        this.modifiedDate = modifiedDate;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public int getCityId()
    {
        return cityId;
    }

    public String getModifiedDate()
    {
        return modifiedDate;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }
}
