/*
 * Accepts files whose path ends in .log or .LOG and passes the path and length to the scanner;
 * mixed-case endings such as .Log are not matched.
 */
package com.baidu.androidstore.clean.scan.task;

import java.io.File;

/**
 * log文件过滤
 */
/*package*/final class LogFileFilter extends JunkFileFilter {

    LogFileFilter(ResidualScanTask scanner) {
        super(scanner);
    }

    @Override
    /*package*/boolean accept(File file) {
        final String lowerCaseAbsPath = file.getAbsolutePath();
        if (lowerCaseAbsPath.endsWith(".log") || lowerCaseAbsPath.endsWith(".LOG")) {
            scanner.addLogFile(lowerCaseAbsPath, file.length());
            return true;
        }
        return false;
    }
}
