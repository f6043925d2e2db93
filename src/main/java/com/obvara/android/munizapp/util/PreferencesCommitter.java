package com.obvara.android.munizapp.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferencesCommitter {
    /**
     * Looked up once at class load; null means apply() is not available and every save uses
     * commit().
     */
    private static final Method applyMethod = findApplyMethod();


    private static Method findApplyMethod() {
        Method method = null;
        try {
            method = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException ignored) {
            // fail silently
        }
        return method;
    }

    /**
     * Calls apply() when the editor provides it, looked up by reflection;
     * falls back to commit() when apply() is missing or the reflective call fails.
     *
     * @param editor SharedPreferences.Editor The editor to call apply or commit on.
     */
    public static void applyOrCommit(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                // apply() writes asynchronously, while commit() blocks until written.
                applyMethod.invoke(editor);
            } catch (InvocationTargetException e) {
                // this should NOT happen
                editor.commit();
            } catch (IllegalAccessException e) {
                editor.commit();
            }
        } else {
            editor.commit();
        }
    }
}
