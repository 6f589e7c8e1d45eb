/*
 * Callbacks a StatisticsWriter fires on its thread after each file write.
 */
package com.baidu.androidstore.statistics;

interface StatisticsWriterListener {
    void onWritten(StatisticsWriter writer);
    void onOverflow(StatisticsWriter writer);
}
