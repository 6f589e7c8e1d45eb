/*
 * Matches a TrashFile when any of its '+'-separated package names is in a fixed set, so
 * fromCursorFiltered drops that file.
 */
package com.baidu.androidstore.clean.media.query;

import com.baidu.androidstore.clean.scan.hash.StringHasher;

import java.util.HashSet;

public class WhiteListFilter implements Filter<TrashFile> {
    private HashSet<String> packages;

    public WhiteListFilter(Iterable<String> rawPackages) {
        HashSet<String> packageSet;
        packageSet = new HashSet<String>();
        for (String packageName : rawPackages) {
            packageSet.add(packageName);
        }
        // Besides the caller's names, the set always holds the StringHasher hash of one fixed
        // package name, which only matches names stored in that hashed form.
        packageSet.add(StringHasher.hashString("com.psafe.msuite"));
        this.packages = packageSet;
    }

    @Override
    public boolean test(TrashFile trashFile) {
        String[] rawPackages = trashFile.getPackageNames();
        boolean result = false;
        for (String rawName : rawPackages) {
            if (this.packages.contains(rawName)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
