/*
 * Gson model holding an avatar's id and logo string, read through getters; keys missing from the
 * JSON leave 0 or null.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Avatar
{
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("avatarLogo")
    @Expose
    private String avatarLogo;

    public int getId()
    {
        return id;
    }

    public String getAvatarLogo()
    {
        return avatarLogo;
    }
}
