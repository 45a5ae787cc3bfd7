/*
 * Keeps an ordered trail of the pushed activities, fragments and dialogs as VisitRecord entries,
 * oldest first, each holding only a weak reference. push appends a record and first refreshes the
 * name of the record below it. leave marks the first matching record cleared and trims cleared
 * records off the tail once the tail itself is cleared. The query methods walk from the head to
 * the first live record equal to the given object. They use that walk to test membership, to
 * return the predecessor's name, or to hand the head-to-target slice to a VisitPathFormatter.
 */
package com.briteria.core.path;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class VisitPath {

    private final int pathId;
    private PathType type = PathType.unknown;
    /**
     * Ordered oldest first. A cleared record in the middle stays in place until everything after
     * it is cleared, so the list can hold gaps, and matches() always skips them.
     */
    private final LinkedList<VisitRecord> records;
    private VisitManager manager;

    VisitPath(VisitManager manager, int pathId, PathType type) {
        this.pathId = pathId;
        this.type = type;
        this.records = new LinkedList<>();
        this.manager = manager;
    }

    public PathType getType() {
        return type;
    }

    public void setType(PathType type) {
        this.type = type;
        VLog.logVerbose("set path type: %s", type);
    }

    public int getPathId() {
        return pathId;
    }

    /**
     * Compares with equals against each live referent. No type check is made here, so an
     * unsupported object simply yields false.
     */
    public <T> boolean contains(T source) {
        if (records.isEmpty()) {
            return false;
        }

        Iterator<VisitRecord> iterator = records.iterator();
        VisitRecord record;
        while (iterator.hasNext()) {
            record = iterator.next();
            if (record.matches(source)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return this.records.isEmpty();
    }

    /**
     * Duplicates are allowed: pushing the same object twice adds two records, and contains, leave
     * and the queries act only on the first one.
     */
    public <T> void push(T t) {
        checkSupported(t);

        // The previous top is renamed before the new record is added, so a NamedSource that
        // changed its name while on top is stored with its current name, which previousName later
        // returns.
        VisitRecord last = records.peekLast();
        if (last != null) {
            last.refreshName();
        }

        VisitRecord record = new VisitRecord(t);
        this.records.add(record);
    }

    /**
     * If no live record matches, nothing changes.
     */
    public <T> void leave(T source) {
        checkSupported(source);

        if (records.isEmpty()) {
            return;
        }

        Iterator<VisitRecord> iterator = records.iterator();
        boolean cleared = false;
        VisitRecord record;
        while (iterator.hasNext()) {
            record = iterator.next();
            if (record.matches(source)) {
                record.clear();
                cleared = true;
                break;
            }
        }

        // only the last record was left: drop all cleared records from the tail
        if (cleared && !iterator.hasNext()) {
            trimCleared();
        }
    }

    /**
     * Removes records from the tail backwards until it meets a live one. Example: with A, B
     * (cleared) and C, leaving C clears C, then this removes C and B and leaves A.
     */
    private void trimCleared() {
        if (records.isEmpty()) {
            return;
        }

        Iterator<VisitRecord> it = records.descendingIterator();
        while (it.hasNext()) {
            VisitRecord record = it.next();
            if (record.isCleared()) {
                it.remove();
            } else {
                return;
            }
        }
    }

    /**
     * A null argument also fails isInstance, so it gets the same IllegalArgumentException.
     */
    private <T> void checkSupported(T t) {
        if (!Activity.class.isInstance(t) &&
                !Fragment.class.isInstance(t) &&
                !Dialog.class.isInstance(t)) {

            throw new IllegalArgumentException("only support activity, fragment or dialog");
        }
    }

    /**
     * A path of exactly one record reports true for any supported source. Otherwise only a live
     * head equal to source counts.
     */
    public <T> boolean isFirst(T source) {
        checkSupported(source);
        if (this.records.size() == 1) {
            return true;
        } else {
            return !this.records.isEmpty() && this.records.get(0).matches(source);
        }
    }

    /**
     * pre is set even for cleared records, and clear keeps the name, so a cleared predecessor's
     * name is still returned. Example: with A, B and C, previousName(C) gives B's name; for A, or
     * an absent source, it gives null.
     */
    public <T> String previousName(T source) {
        checkSupported(source);
        if (this.records.size() == 1) {
            return null;
        } else {
            VisitRecord pre = null;
            boolean matched = false;
            for (VisitRecord record : this.records) {
                if (record.matches(source)) {
                    matched = true;
                    break;
                }

                pre = record;
            }

            if (matched && pre != null) {
                return pre.name;
            } else {
                return null;
            }
        }
    }

    /**
     * Collects the records from the head through the first match, inclusive. Example: with A, B
     * and C and source B, the formatter receives [A, B]. An empty path throws, and a source that
     * is absent returns null.
     */
    public <T> String formatPath(T source, VisitPathFormatter formater) {
        checkSupported(source);
        if (records.isEmpty()) {
            throw new IllegalStateException("no path to " + source);
        } else {
            ArrayList<VisitRecord> pathRecords = new ArrayList<>();
            boolean matched = false;

            for (VisitRecord record : records) {
                if (record.matches(source)) {
                    pathRecords.add(record);
                    matched = true;
                    break;
                } else {
                    pathRecords.add(record);
                }
            }

            if (!matched) {
                return null;
            }

            return formater.format(this, pathRecords);
        }
    }
}
