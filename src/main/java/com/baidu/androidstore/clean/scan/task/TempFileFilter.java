package com.baidu.androidstore.clean.scan.task;

import java.io.File;

/**
 * tmp缓存文件过滤
 */
/*package*/final class TempFileFilter extends JunkFileFilter {

    TempFileFilter(ResidualScanTask scanner) {
        super(scanner);
    }

    @Override
    /*package*/boolean accept(File file) {
        // Exclusions are checked first, so a temp file inside an excluded folder of the root is
        // never recorded.
        for (String ignorePath : ResidualScanTask.TEMP_EXCLUDED_DIRS) {
            if (file.getAbsolutePath().startsWith(
                    new File(scanner.rootPath, ignorePath).getAbsolutePath())) {
                return false;
            }
        }
        final String fileName = file.getName();
        // Matching is by name only: any ".tmp" ending, or a file named exactly "thumbs.db".
        if (fileName.endsWith(".tmp") || "thumbs.db".equals(fileName)) {
            scanner.addTempFile(file.getAbsolutePath(), file.length());
            return true;
        } else {
            return false;
        }
    }
}
