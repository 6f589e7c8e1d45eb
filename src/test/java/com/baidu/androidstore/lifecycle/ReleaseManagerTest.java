/*
 * Checks that ReleaseManager cancels only the JsonHttpTasks built on the context that owns it.
 * Owner is a ContextWrapper that forwards Registrar add and remove calls to its manager. Tasks
 * built on it register themselves: kept is never added by the test, yet release cancels it. A task
 * removed beforehand, or one built on the plain application context, stays live. After release,
 * the manager holds nothing, so a task registered later is not cancelled by another release.
 */
package com.baidu.androidstore.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.baidu.androidstore.http.JsonHttpTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReleaseManagerTest {

    /** A screen-like owner: a context that registers what is built on it, as SuperActivity does. */
    static class Owner extends ContextWrapper implements Registrar {
        /**
         * Holds what the Owner registers until release is called.
         */
        final ReleaseManager manager = new ReleaseManager();

        Owner(Context base) {
            super(base);
        }

        @Override
        public void add(Object obj) {
            manager.add(obj);
        }

        @Override
        public void remove(Object obj) {
            manager.remove(obj);
        }
    }

    static class Task extends JsonHttpTask {
        Task(Context context) {
            super(context);
        }

        @Override
        protected void onSetup() {
        }

        @Override
        protected boolean parseResult(String body, boolean fromCache) {
            return true;
        }
    }

    @Test
    public void releasingTheOwnerCancelsItsRequestsOnly() {
        Owner owner = new Owner(RuntimeEnvironment.getApplication());
        Task kept = new Task(owner);
        Task removed = new Task(owner);
        // Unregistering before release keeps this task out of the cancellation.
        owner.remove(removed);
        // The application context is not a Registrar, so this task registers nowhere.
        Task other = new Task(RuntimeEnvironment.getApplication());

        owner.manager.release();
        assertTrue(kept.isCancel());
        assertFalse(removed.isCancel());
        assertFalse(other.isCancel());

        // Nothing is held after the release.
        Task late = new Task(owner);
        // A second release cancels nothing, including the task registered after the first one.
        owner.manager.release();
        assertFalse(late.isCancel());
    }
}
