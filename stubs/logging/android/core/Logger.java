/* Stand-in for the app's logging library (not served by any registry): see app.logging.core.Log. */
package logging.android.core;

public class Logger extends app.logging.core.Log {
    private Logger(String tag) {
        super(tag);
    }

    public static Logger getLogger(Object owner) {
        return new Logger(tagOf(owner));
    }
}
