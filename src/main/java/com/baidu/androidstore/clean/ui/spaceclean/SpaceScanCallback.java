package com.baidu.androidstore.clean.ui.spaceclean;

/**
 * Implemented by SpaceScanFragment. onScanItem carries the running scanned total, not the item's
 * own size.
 */
public interface SpaceScanCallback {

    /**
     * callback on scanning is done.
     */
    public void onScanFinished();

    /**
     * callback during each item get scanned.
     */
    public void onScanItem(String item, long scannedSize);

}
