package com.baidu.androidstore.clean.scan.task;

import java.io.File;

/**
 * 缓存过滤器
 */
/*package*/abstract class JunkFileFilter {

    JunkFileFilter(ResidualScanTask scanner) {
        this.scanner = scanner;
    }

    /**
     * Accepting filters record each matching file into this scanner as a side effect.
     */
    final ResidualScanTask scanner;

    /**
     * whether the specified file is accepted as junk, and opportunity to perform side effect
     */
    abstract boolean accept(final File file);
}
