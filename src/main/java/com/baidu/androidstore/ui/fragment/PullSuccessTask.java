/*
 * Runnable that showPullSuccess posts with a 500 ms delay. It shows how many cards a pull added;
 * e.g. count 3 fills the success template with "3" and shows it with the refreshed icon.
 */
package com.baidu.androidstore.ui.fragment;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.locale.StringFormatter;

class PullSuccessTask implements Runnable {
    final HomeCardListFragment fragment;
    final int count;

    PullSuccessTask(HomeCardListFragment fragment, int count) {
        this.fragment = fragment;
        this.count = count;
    }

    @Override
    public void run() {
        // The message is skipped when the fragment no longer has a context, since the template
        // string is read from it.
        if (fragment.context != null) {
            String template = fragment.context.getString(R.string.card_pull_finished_success);
            String msg = StringFormatter.format(template, "" + count);
            fragment.pullListView.showMessage(msg, R.drawable.ic_refreshed);
        }
    }
}
