/*
 * Stand-in for the outside library that holds the app's server address, which is not served here.
 * The address comes from the system property videoapp.server (for example the stub server in
 * stubs/server on this machine, as http://127.0.0.1:PORT/).
 */
package fc.info.appdata;

public class Utils {

    public static String BaseURL() {
        return System.getProperty("videoapp.server");
    }
}
