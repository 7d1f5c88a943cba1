package valrevan.android.greenservice.classes;

/**
 * One selectable answer of a list question; built in code only.
 */
public class QAList
{
    /**
     * Fixed at construction, with no setters.
     */
    private int id;
    private String title;

    public QAList(int id, String title)
    {
        this.id = id;
        this.title = title;
    }

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }
}
