package com.baidu.androidstore.tools.qrcode;

public final class ViewfinderResultPointCallback
implements com.a.b.p {
    private final ViewfinderView viewfinderView;

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void a(com.a.b.o point) {
        this.viewfinderView.addPossibleResultPoint(point);
    }
}
