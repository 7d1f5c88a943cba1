/*
 * Gson model of one user review: the reviewer's avatar logo and name, the comment text and an
 * integer score. The score's range is not checked here, so whatever the JSON holds is returned.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserComment
{
    @SerializedName("avatarLogo")
    @Expose
    private String avatarLogo;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("score")
    @Expose
    private int score;

    public String getAvatarLogo()
    {
        return avatarLogo;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public int getScore()
    {
        return score;
    }
}
