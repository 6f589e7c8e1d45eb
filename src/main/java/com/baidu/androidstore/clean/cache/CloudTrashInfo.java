/*
 * A record of one trash rule with its path, description, type, install and uninstall suggestions,
 * size, update time and the packages it applies to. Callers fill the public fields directly and
 * build package entries through newPkgInfo, and toString flattens the whole record into one line
 * for logging.
 */
package com.baidu.androidstore.clean.cache;

import java.util.ArrayList;
import java.util.List;

public class CloudTrashInfo {
    public int flags;
    public int listId;
    public String desc;
    public String path;
    public int type;
    /**
     * Defaults to "-1", and toString prints that value when no id was assigned.
     */
    public String id = "-1";
    public List<CloudPkgInfo> pkgInfos = new ArrayList<>();
    public long updateTime;
    public int uninSuggestion;
    public String uninDesc;
    public int instSuggestion;
    public long fileSize;
    public String instDesc;
    public String name;

    /**
     * Only links the new entry to this record as its owner; the caller must add it to pkgInfos
     * itself.
     */
    public CloudPkgInfo newPkgInfo() {
        return new CloudPkgInfo(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Each package is rendered as [pkg,version] with no separator between entries, so two
        // packages give "[a,1][b,2]".
        for (int i = 0; i < pkgInfos.size(); i++) {
            StringBuffer pkgEntry = new StringBuffer("[");
            CloudPkgInfo p = pkgInfos.get(i);
            pkgEntry.append(p.pkg).append("," + p.version).append("]");
            sb.append(pkgEntry);
        }
        return "id = " + id
                + ",update time = " + updateTime
                + ",path = " + path
                + ",desc = " + desc
                + ", inst_sugg = " + instSuggestion
                + ",inst_desc = " + instDesc
                + "unin_sugg = " + uninSuggestion
                + "unin_desc = " + uninDesc
                + " , type = " + type
                + "lid = " + listId
                + ",pkginfo = " + sb;
    }
}
