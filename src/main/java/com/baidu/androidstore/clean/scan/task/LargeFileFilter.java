/*
 * Accepts files of at least 10 MiB (10,485,760 bytes), so a file of exactly that size counts, and
 * hands each to the scanner with its path and size.
 */
package com.baidu.androidstore.clean.scan.task;

import java.io.File;

/*package*/final class LargeFileFilter extends JunkFileFilter {

    LargeFileFilter(ResidualScanTask scanner) {
        super(scanner);
    }

    @Override
    /*package*/boolean accept(File file) {
        long size = file.length();
        if (size >= 10 * 1024 * 1024) {
            scanner.addLargeFile(file, file.getAbsolutePath(), size);
            return true;
        }
        return false;
    }
}
