/* Stand-in for the app's logging library (not served by any registry): see app.logging.core.Log. */
package app.logging.core;

public class Logger extends Log {
    private Logger(String tag) {
        super(tag);
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }
}
