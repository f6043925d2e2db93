/* Stand-in for the app's logging library (not served by any registry): see a.a.a.a_2. */
package app.logging.core;

public class Log extends a.a.a.a_2 {
    private Log(String tag) {
        super(tag);
    }

    public static Log getLog(Object owner) {
        return new Log(tagOf(owner));
    }
}
