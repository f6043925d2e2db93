/*
 * Stand-in for the app's logging library (not served by any registry). It writes to
 * android.util.Log under a tag named after the caller; the other logger stand-ins extend it.
 */
package app.logging.core;

public class Log {
    protected final String tag;

    protected Log(String tag) {
        this.tag = tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    protected static String tagOf(Object owner) {
        if (owner instanceof String) {
            return (String) owner;
        }
        return (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getSimpleName();
    }

    public static Log getLog(Object owner) {
        return new Log(tagOf(owner));
    }

    public void verbose(String message) {
        android.util.Log.v(tag, message);
    }

    public void debug(String message) {
        android.util.Log.d(tag, message);
    }

    public void info(String message) {
        android.util.Log.i(tag, message);
    }

    public void warn(String message) {
        android.util.Log.w(tag, message);
    }

    public void warn(String message, Throwable error) {
        android.util.Log.w(tag, message, error);
    }

    public void error(String message) {
        android.util.Log.e(tag, message);
    }

    public void error(String message, Throwable error) {
        android.util.Log.e(tag, message, error);
    }

    public void exception(String message, Throwable error) {
        error(message, error);
    }

    public void logException(String message, Throwable error) {
        error(message, error);
    }
}
