/*
 * Forwards each possible result point reported by the ZXing decoder to the ViewfinderView passed
 * in at construction, through addPossibleResultPoint.
 */
package com.baidu.androidstore.tools.qrcode;

public final class ViewfinderResultPointCallback
implements com.google.zxing.ResultPointCallback {
    private final ViewfinderView viewfinderView;

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(com.google.zxing.ResultPoint point) {
        this.viewfinderView.addPossibleResultPoint(point);
    }
}
