package valrevan.android.greenservice.classes;

/**
 * One banner parsed from the "url|typeId|photoId" banners string; built in code only.
 */
public class Photo
{
    /**
     * photo is the url part; typeId and photoId are the two number parts, in that order.
     */
    private String photo;
    private int typeId;
    private int photoId;

    public Photo(String photo, int typeId, int photoId)
    {
        this.photo = photo;
        this.typeId = typeId;
        this.photoId = photoId;
    }

    public String getPhoto()
    {
        return photo;
    }

    public int getTypeId()
    {
        return typeId;
    }

    public int getPhotoId()
    {
        return photoId;
    }
}
