/*
 * Shared constants: a web-service connection name, a user name and password, and a directory name.
 */
package valrevan.android.greenservice.classes;

public class Config {
    public static final String wsConnectionName="MainConStr";
    public static final String wsUserName="YOUR_WS_USERNAME";
    public static final String wsPassword="YOUR_WS_PASSWORD";
    public static final String FACTOR_DIRECTORY_NAME = "Kardoon";

}
