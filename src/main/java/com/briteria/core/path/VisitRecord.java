/*
 * Wraps one activity, fragment or dialog in a weak reference together with its kind and display
 * name. VisitPath creates, matches, renames and clears these records.
 */
package com.briteria.core.path;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;

import java.lang.ref.WeakReference;

public class VisitRecord<T> {

    public VisitType type;
    public String name;
    /**
     * Weak, so the record never keeps the screen object alive. Once that object is collected,
     * ref.get() returns null.
     */
    private final WeakReference<T> ref;
    private boolean cleared;

    public VisitRecord(T source) {
        if (Activity.class.isInstance(source)) {
            type = VisitType.activity;
        } else if (Fragment.class.isInstance(source)) {
            type = VisitType.fragment;
        } else if (Dialog.class.isInstance(source)) {
            type = VisitType.dialog;
        } else {
            throw new IllegalArgumentException("only support activity, fragment or dialog");
        }

        ref = new WeakReference<>(source);
        // A NamedSource supplies its own name; anything else uses its simple class name.
        if (source instanceof NamedSource) {
            name = ((NamedSource) source).getName();
        } else {
            name = source.getClass().getSimpleName();
        }
    }

    /**
     * A null t throws NullPointerException. A cleared or collected referent does not match.
     */
    public boolean matches(Object t) {
        if (isCleared()) {
            return false;
        }

        return t.equals(ref.get());
    }

    // re-reads the name, a NamedSource may have changed it since it was recorded
    public void refreshName() {
        T t = ref.get();
        if (t != null && t instanceof NamedSource) {
            name = ((NamedSource) t).getName();
        }
    }

    public boolean isCleared() {
        return cleared;
    }

    /**
     * Repeated calls do nothing. type and name survive clearing, so the record can still be
     * reported by name.
     */
    public void clear() {
        if (!isCleared()) {
            ref.clear();
            cleared = true;
        }
    }

}
