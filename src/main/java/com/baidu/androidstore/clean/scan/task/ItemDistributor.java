/*
 * Matches pattern rules against the file tree below a base directory, one path segment per level,
 * and sizes what matched. distribute splits each group's rule title into slash-separated regex
 * segments and buckets the groups by the segment for the current level. It then recurses into
 * every child whose name fully matches a bucket's pattern, and a group whose segments are used up
 * records the current path. accumulateSize adds each matched path's counts to its group.
 */
package com.baidu.androidstore.clean.scan.task;

import com.baidu.androidstore.clean.cache.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ItemDistributor {

    /**
     * Several patterns can match one name, for example both cache and ca.* match cache, so their
     * groups are merged into one list.
     */
    private static List<ScanGroup> matchGroups(String fileName, Map<String,
            List<ScanGroup>> groupMap) {
        List<ScanGroup> groups = new ArrayList<ScanGroup>();

        Set<Map.Entry<String, List<ScanGroup>>> setItem = groupMap.entrySet();
        for (Map.Entry<String, List<ScanGroup>> item : setItem) {
            String key = item.getKey();
            List<ScanGroup> value = item.getValue();
            if (matchesPattern(fileName, key)) {
                groups.addAll(value);
            }
        }
        return groups;
    }

    public static void accumulateSize(File file, ScanGroup group) {
        final long[] statistics = StorageUtils.getDirStats(file, 10);

        group.fileCount += statistics[0];
        group.size += statistics[1];
    }

    /**
     * Example: the title /cache/.*\.log gives the segments cache and .*\.log. From base B the walk
     * enters B/cache and then B/cache/a.log, where level 2 reaches the segment count and the path
     * is recorded. A directory that yields no child names ends the walk there.
     */
    public static void distribute(File baseFile, List<ScanGroup> groups, int level) {
        String fileName;
        Map<String, List<ScanGroup>> map = new HashMap<>();
        List<ScanGroup> groupList;

        for (ScanGroup group : groups) {
            if (group.pathSegments == null) {
                group.pathSegments = (group.rule.title.startsWith("/")) ?
                        group.rule.title.substring(1).split("/") : group.rule.title.split("/");
            }

            if (group.pathSegments.length <= level) {
                group.matchedPaths.add(baseFile.getAbsolutePath());
                continue;
            }

            fileName = group.pathSegments[level];

            if (map.containsKey(fileName)) {
                groupList = map.get(fileName);
            } else {
                groupList = new ArrayList<>();
                map.put(fileName, groupList);
            }
            groupList.add(group);
        }

        String[] fileNames = StorageUtils.listFileNames(baseFile);
        if (null == fileNames) {
            return;
        }
        if (fileNames.length == 0) {
            return;
        }

        for (int i = 0; i < fileNames.length; i++) {
            fileName = fileNames[i];
            groupList = matchGroups(fileName, map);
            if (!groupList.isEmpty()) {
                distribute(new File(baseFile, fileName), groupList, level + 1);
            }
        }
    }

    /**
     * Compiles the pattern on every call and requires a whole-name match, so cache does not match
     * cache2. An invalid pattern throws IllegalArgumentException out of distribute.
     */
    private static boolean matchesPattern(String match, String pattern) {
        Pattern patter = null;
        try {
            patter = Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
        }

        if (patter == null) {
            throw new IllegalArgumentException("z.m:\"" + pattern + "\".");
        }
        Matcher matcher = patter.matcher(match);
        return ((matcher != null) && matcher.matches());
    }
}
