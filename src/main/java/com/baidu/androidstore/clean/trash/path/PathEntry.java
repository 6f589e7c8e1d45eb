/*
 * Holds one storage root for PathScanner: its path, the depth limit passed to walkDirectory,
 * whether it is walked, and its owning scanner.
 */
package com.baidu.androidstore.clean.trash.path;

class PathEntry {
    final PathScanner owner;
    public String path;
    public int depth;
    public boolean enabled;

    PathEntry(PathScanner owner) {
        this.owner = owner;
        this.path = null;
        this.depth = 0;
        this.enabled = false;
    }
}
