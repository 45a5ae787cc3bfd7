/*
 * Enumerates the screen kinds a visit record can stand for: activity, fragment or dialog.
 */
package com.briteria.core.path;

/**
 * The kind of screen a visit record stands for.
 */
public enum VisitType {
    activity, fragment, dialog
}
