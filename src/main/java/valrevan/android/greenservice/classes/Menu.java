/*
 * Holds one menu entry as a plain data object. Gson fills it from JSON, or writes it to JSON,
 * under the keys named in each @SerializedName, and Java serialization can also write it because
 * it implements Serializable. The constructor sets every field except returnValue through its
 * setter, so returnValue changes only through setReturnValue or deserialization. Each getter and
 * setter just reads or writes its matching field, with no checks.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's shape. Adding, removing
 * or retyping a field makes earlier serialized Menu objects fail to deserialize.
 */
public class Menu implements Serializable
{
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("level")
    @Expose
    private Integer level;
    @SerializedName("serviceGroupid")
    @Expose
    private Integer serviceGroupid;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("returnValue")
    @Expose
    private Integer returnValue;
    @SerializedName("banners")
    @Expose
    private String banners;
    @SerializedName("parentId")
    @Expose
    private Integer parentId;
    @SerializedName("logesticTell")
    @Expose
    private String logesticTell;
    /**
     * This field is primitive, so JSON without isLast leaves it false rather than null;
     * creditAmount below likewise defaults to 0.
     */
    @SerializedName("isLast")
    @Expose
    private boolean isLast;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("pic")
    @Expose
    private String pic;
    @SerializedName("versionName")
    @Expose
    private String versionName;
    @SerializedName("avatarLogo")
    @Expose
    private String avatarLogo;
    @SerializedName("creditAmount")
    @Expose
    private long creditAmount;

    /**
     * serviceGroupid and parentId arrive as int and are boxed by their setters, so callers cannot
     * pass null for them, while id and level may be null.
     */
    public Menu(Integer id,
                Integer level,
                int serviceGroupid,
                String title,
                String logo,
                String banners,
                int parentId,
                String logesticTell,
                boolean isLast,
                String description,
                String pic,
                String versionName,
                String avatarLogo,
                long creditAmount)
    {
        setId(id);
        setLevel(level);
        setServiceGroupId(serviceGroupid);
        setTitle(title);
        setLogo(logo);
        setBanners(banners);
        setParentId(parentId);
        setLogesticTell(logesticTell);
        setIsLast(isLast);
        setDecription(description);
        setPic(pic);
        setVersionName(versionName);
        setAvatarLogo(avatarLogo);
        setCreditAmount(creditAmount);
    }

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public Integer getLevel()
    {
        return level;
    }

    public void setLevel(Integer level)
    {
        this.level = level;
    }

    /**
     * Returns the field stored under the JSON key serviceGroupid. A null here, as after
     * deserializing JSON that lacks that key, throws NullPointerException when unboxed to int.
     */
    public Integer getServiceGroupId()
    {
        return serviceGroupid;
    }

    public void setServiceGroupId(Integer serviceGroupId)
    {
        this.serviceGroupid = serviceGroupId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getLogo()
    {
        return logo;
    }

    public void setLogo(String logo)
    {
        this.logo = logo;
    }

    /**
     * The constructor never sets returnValue, so this returns null for such objects, and unboxing
     * that result to int throws NullPointerException.
     */
    public Integer getReturnValue()
    {
        return returnValue;
    }

    public void setReturnValue(Integer returnValue)
    {
        this.returnValue = returnValue;
    }

    public String getBanners()
    {
        return banners;
    }

    public void setBanners(String banners)
    {
        this.banners = banners;
    }

    public Integer getParentId()
    {
        return parentId;
    }

    public void setParentId(Integer parentId)
    {
        this.parentId = parentId;
    }

    public String getLogesticTell()
    {
        return logesticTell;
    }

    public void setLogesticTell(String logesticTell)
    {
        this.logesticTell = logesticTell;
    }

    public boolean getIsLast()
    {
        return isLast;
    }

    public void setIsLast(boolean isLast)
    {
        this.isLast = isLast;
    }

    public String getDecription()
    {
        return description;
    }

    public void setDecription(String description)
    {
        this.description = description;
    }

    public String getPic()
    {
        return pic;
    }

    public void setPic(String pic)
    {
        this.pic = pic;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public void setVersionName(String versionName)
    {
        this.versionName = versionName;
    }

    public String getAvatarLogo()
    {
        return avatarLogo;
    }

    public void setAvatarLogo(String avatarLogo)
    {
        this.avatarLogo = avatarLogo;
    }

    public long getCreditAmount()
    {
        return creditAmount;
    }

    public void setCreditAmount(long creditAmount)
    {
        this.creditAmount = creditAmount;
    }
}
