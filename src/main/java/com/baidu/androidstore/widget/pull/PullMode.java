package com.baidu.androidstore.widget.pull;

/**
 * Which ends of a pull-to-refresh view can be pulled.
 */
public enum PullMode {
    DISABLED,
    PULL_FROM_START,
    PULL_FROM_END,
    BOTH;

    /**
     * The mode of the ptrMode attribute's value (0 disabled, 1 start, 2 end, 3 both).
     */
    static PullMode fromValue(int value) {
        switch (value) {
            case 0:
                return DISABLED;
            case 2:
                return PULL_FROM_END;
            case 3:
                return BOTH;
            default:
                return PULL_FROM_START;
        }
    }

    boolean permitsPullFromStart() {
        return this == PULL_FROM_START || this == BOTH;
    }
}
