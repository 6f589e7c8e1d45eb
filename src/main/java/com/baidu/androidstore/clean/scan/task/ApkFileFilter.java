/*
 * Accepts files whose path ends in .apk unless the path lies under one of the excluded directories
 * resolved against the scanner's root, and registers each accepted path with the scanner.
 */
package com.baidu.androidstore.clean.scan.task;

import java.io.File;

/**
 * APK缓存过滤
 */
/*package*/final class ApkFileFilter extends JunkFileFilter {

    ApkFileFilter(ResidualScanTask scanner) {
        super(scanner);
    }

    @Override
    /*package*/boolean accept(File file) {
        String lowerCaseAbsPath = file.getAbsolutePath();
        if (lowerCaseAbsPath.endsWith(".apk")) {
            for (String ignorePath : ResidualScanTask.APK_EXCLUDED_DIRS) {
                // A plain string prefix test, case-sensitive like the .apk suffix check.
                if (lowerCaseAbsPath.startsWith(new File(scanner.rootPath, ignorePath).getAbsolutePath())) {
                    return false;
                }
            }
            scanner.addApkFile(lowerCaseAbsPath);
            return true;
        }
        return false;
    }
}
