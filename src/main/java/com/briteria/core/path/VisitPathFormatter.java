/*
 * Turns a path's records, head through target, into one string.
 */
package com.briteria.core.path;

import java.util.List;

public interface VisitPathFormatter {

    String format(VisitPath visitPath, List<VisitRecord> path);
}
