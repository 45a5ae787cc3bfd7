/*
 * Enumerates the ways a visit path can begin, such as launcher, push or notification.
 */
package com.briteria.core.path;

/**
 * How a visit path was started.
 */
public enum PathType {
    unknown, recent, launcher, thirdapp, push, notification, background
}
