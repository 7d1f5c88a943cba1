/*
 * Gson model of one priced repair: its title, price, unit price and description. Price and unit
 * price are strings kept exactly as the JSON sends them, so any arithmetic needs parsing first.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServicePrice
{
    @SerializedName("repairTitle")
    @Expose
    private String repairTitle;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("unitPrice")
    @Expose
    private String unitPrice;
    @SerializedName("description")
    @Expose
    private String description;

    public String getRepairTitle()
    {
        return repairTitle;
    }

    public String getPrice()
    {
        return price;
    }

    public String getUnitPrice()
    {
        return unitPrice;
    }

    public String getDescription()
    {
        return description;
    }
}
