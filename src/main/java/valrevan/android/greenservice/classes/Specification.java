/*
 * Holds four values given to the constructor; only title can be read back, since id, subTitle and
 * description have no getters.
 */
package valrevan.android.greenservice.classes;

/**
 * Row of the profile menu; built in code only.
 */
public class Specification
{
    private int id;
    private String title;
    private String subTitle;
    private String description;

    public Specification(int id, String title, String subTitle, String description)
    {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.description = description;
    }

    public String getTitle()
    {
        return title;
    }
}
