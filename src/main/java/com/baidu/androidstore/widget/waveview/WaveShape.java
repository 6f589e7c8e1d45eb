package com.baidu.androidstore.widget.waveview;

/**
 * The outline the water of a MultiShapeWaveView fills.
 */
public enum WaveShape {
    CIRCLE,
    SQUARE
}
