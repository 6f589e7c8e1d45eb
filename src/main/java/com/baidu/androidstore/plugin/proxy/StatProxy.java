/*
 * Records statistics under an integer stat id within a host context. There are three kinds:
 * incremental counters, repeated values and state values, and each is overloaded for several value
 * types.
 */
package com.baidu.androidstore.plugin.proxy;

import com.baidu.androidstore.plugin.cards.HostContext;

public interface StatProxy {

    /* statistic for incremental counter */

    void addIncValue(HostContext context, int statId);

    /**
     * Adds value to the counter for statId; the two-argument form passes no amount.
     */
    void addIncValue(HostContext context, int statId, int value);

    /* statistic for repeated value */

    void addRepeatValue(HostContext context, int statId, int value);

    /**
     * These overloads differ only by value type, including arrays of int, String and long.
     */
    void addRepeatValue(HostContext context, int statId, String value);

    void addRepeatValue(HostContext context, int statId, long value);

    void addRepeatValue(HostContext context, int statId, int[] value);

    void addRepeatValue(HostContext context, int statId, String[] value);

    void addRepeatValue(HostContext context, int statId, long[] value);

    /* statistic for state value */

    void addStateValue(HostContext context, int statId, int value);

    void addStateValue(HostContext context, int statId, String value);

    void addStateValue(HostContext context, int statId, boolean value);

}
