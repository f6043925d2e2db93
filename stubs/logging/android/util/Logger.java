/* Stand-in for the app's logging library (not served by any registry): see a.a.a.a_2. */
package logging.android.util;

public class Logger extends a.a.a.a_2 {
    private Logger(String tag) {
        super(tag);
    }

    public static Logger getLogger(Object owner) {
        return new Logger(tagOf(owner));
    }
}
