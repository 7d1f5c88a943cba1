/*
 * One flat class for both user data and menu rows, so each JSON object fills only the keys it has
 * and leaves the rest at 0, false or null. It carries the SMS code, names, email, birth date,
 * gender, avatar, city, credit, a banners string, a support phone, a returnValue and an
 * inCompletePayment int. It also holds id, title and logo for menu rows.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Row of the Users service. The optype-13 reply mixes one user row with menu rows (id, title, logo).
 */
public class Users
{
    @SerializedName("smsCode")
    @Expose
    private String smsCode;
    @SerializedName("cityId")
    @Expose
    private int cityId;
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("userId")
    @Expose
    private long userId;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("cityTitle")
    @Expose
    private String cityTitle;
    @SerializedName("avatarLogo")
    @Expose
    private String avatarLogo;
    /**
     * A long, so credit amounts beyond the int range are kept.
     */
    @SerializedName("creditAmount")
    @Expose
    private long creditAmount;
    /**
     * One raw string; Photo objects are built from its url|typeId|photoId parts elsewhere, and
     * this class does no splitting.
     */
    @SerializedName("banners")
    @Expose
    private String banners;
    @SerializedName("logesticTell")
    @Expose
    private String logesticTell;
    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Kept as a string; DateConvert takes int year, month and day, so any conversion needs parsing
     * first.
     */
    @SerializedName("birthDate")
    @Expose
    private String birthDate;
    /**
     * A missing gender key reads as false, the same as an explicit false.
     */
    @SerializedName("gender")
    @Expose
    private boolean gender;
    @SerializedName("returnValue")
    @Expose
    private int returnValue;
    @SerializedName("inCompletePayment")
    @Expose
    private int inCompletePayment;

    /**
     * The getter's capitals differ from the field and the JSON key; Gson maps by field, so the
     * getter name does not affect parsing.
     */
    public String getSMSCode()
    {
        return smsCode;
    }

    public int getCityId()
    {
        return cityId;
    }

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

    public long getUserId()
    {
        return userId;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getCityTitle()
    {
        return cityTitle;
    }

    public String getAvatarLogo()
    {
        return avatarLogo;
    }

    public long getCreditAmount()
    {
        return creditAmount;
    }

    public String getBanners()
    {
        return banners;
    }

    public String getLogesticTell()
    {
        return logesticTell;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getEmail()
    {
        return email;
    }

    public String getBirthDate()
    {
        return birthDate;
    }

    public boolean getGender()
    {
        return gender;
    }

    public int getReturnValue()
    {
        return returnValue;
    }

    public int getInCompletePayment()
    {
        return inCompletePayment;
    }
}
