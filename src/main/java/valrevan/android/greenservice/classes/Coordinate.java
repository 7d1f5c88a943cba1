package valrevan.android.greenservice.classes;

/**
 * Coordinate of an Address result. No member is used by the app.
 */
public class Coordinate
{
}
