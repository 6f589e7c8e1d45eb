/*
 * A process-wide singleton that tracks the stack of pages the user has entered. onIntoPage pushes
 * a page and starts a new root stack when none is current. onLeavePage removes a page by identity,
 * and once the stack empties the singleton itself is released, so the next getInstance builds a
 * fresh one. The lookup methods search the current stack by name, either all of it or only the
 * newest entries. getCurrentPage and getPrevPage return an "UnknownPage" placeholder instead of
 * null.
 */
package com.baidu.androidstore.ui.pagepath;

import android.text.TextUtils;

import com.baidu.androidstore.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

public class PagePathManager {
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile PagePathManager instance;

    private HashMap<String, PageStack> rootStacks = new HashMap<String, PageStack>();
    /**
     * When non-null, this stack always holds at least one page: addRoot adds one page to it, and
     * onLeavePage nulls it once it empties.
     */
    private PageStack currentStack;

    private PagePathManager() {

    }

    /**
     * This is double-checked locking: only the first caller builds the instance, and later calls
     * skip the lock.
     */
    public static PagePathManager getInstance() {
        if (instance == null) {
            synchronized (PagePathManager.class) {
                if (instance == null) {
                    instance = new PagePathManager();
                    Logger.i("PagePath", "create new instance: "
                            + instance.hashCode());
                }
            }
        }
        return instance;
    }

    /**
     * This uses the same class lock as creation. A caller still holding the old instance keeps a
     * detached object whose stacks are cleared.
     */
    public static final synchronized void release() {
        if (instance != null) {
            Logger.i("PagePath", "release: " + instance.hashCode());
            instance.currentStack = null;
            instance.rootStacks.clear();
            instance = null;
        }
    }

    /**
     * A root with a name already present logs a warning and replaces the earlier stack in
     * rootStacks; either way, the new stack becomes current.
     */
    private void addRoot(Page root) {
        Logger.i("PagePath", "addRoot: " + root.getName());
        if (rootStacks.containsKey(root.getName())) {
            Logger.w("PagePath", "added");
        }
        PageStack pages = new PageStack();
        pages.add(root);
        rootStacks.put(root.getName(), pages);
        currentStack = pages;
    }

    public void onIntoPage(Page page) {
        Logger.i("PagePath", "onIntoPage page: " + page.getName());
        if (currentStack == null) {
            Logger.i("PagePath", "onIntoPage current root null");
            addRoot(page);
        } else {
            // Only the top is compared by identity, so the same page entered twice in a row is
            // stored once, but a copy deeper down does not stop it being pushed again.
            if (currentStack.getLast() == page) {
                Logger.i("PagePath", "onIntoPage duplicated page");
                return;
            }
            currentStack.addLast(page);
        }
    }

    // Looks at no more than maxCount pages, starting from the top of the stack.
    public boolean containsPageWithin(String tag, int maxCount) {
        if (currentStack == null || currentStack.size() == 0) {
            return false;
        }

        int size = currentStack.size();
        int searchTime = 0;
        // The iterator starts past the end, so previous walks from the top down. The counter rises
        // before the check, so exactly maxCount pages are looked at: with maxCount 2 and stack [A,
        // B, C], C and B are checked and A is not, while maxCount 0 or less gives false.
        ListIterator<Page> iter = currentStack.listIterator(size);
        boolean contains = false;
        Page p = null;
        while (iter.hasPrevious()) {
            searchTime++;
            if (searchTime > maxCount) {
                break;
            }
            p = iter.previous();
            // This is a substring match, so the tag "Search" matches the name "SearchActivity".
            if (p.getName().contains(tag)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Scans the whole stack from the bottom, using equality or a substring match depending on the
     * flag.
     */
    public boolean hasPage(String tag, boolean isExactlyEqual) {
        if (currentStack == null || currentStack.size() == 0) {
            return false;
        }

        Iterator<Page> iter = currentStack.iterator();
        boolean has = false;
        Page p = null;
        String name;
        while (iter.hasNext()) {
            p = iter.next();
            name = p.getName();
            if (isExactlyEqual) {
                if (name.equals(tag)) {
                    has = true;
                    break;
                }
            } else {
                if (name.contains(tag)) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    /**
     * Uses the same top-down window as containsPageWithin but returns the page. An empty tag
     * returns null, since an empty string is contained in every name.
     */
    public Page findPageWithin(String tag, int maxCount) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        if (currentStack == null || currentStack.size() == 0) {
            return null;
        }

        int size = currentStack.size();
        int searchTime = 0;
        ListIterator<Page> iter = currentStack.listIterator(size);
        Page p = null;
        while (iter.hasPrevious()) {
            searchTime++;
            if (searchTime > maxCount) {
                return null;
            }
            p = iter.previous();
            if (p.getName().contains(tag)) {
                return p;
            }
        }
        return null;
    }

    /**
     * The top page is removed directly; otherwise, the first identical page further down is
     * removed. It returns false when the page is absent, and also when there is no stack, in which
     * case the singleton is released anyway.
     */
    public boolean onLeavePage(Page page) {
        Logger.i("PagePath", "onLeavePage page: " + page.getName());

        boolean removed = false;
        if (currentStack == null) {
            release();
        } else {
            if (currentStack.getLast() != page) {
                Iterator<Page> iter = currentStack.iterator();
                while (iter.hasNext()) {
                    if (iter.next() == page) {
                        Logger.i("PagePath", "remove from iter");
                        iter.remove();
                        removed = true;
                        break;
                    }
                }
            } else {
                Logger.i("PagePath", "remove last");
                currentStack.removeLast();
                removed = true;
            }

            // The whole path has been left, so drop the manager.
            if (currentStack.size() == 0) {
                currentStack = null;
                release();
            }
        }
        return removed;
    }

    public void reset() {
    }

    public PageStack getStack() {
        return currentStack;
    }

    public int getDepth() {
        // This is 0 when no stack exists.
        return currentStack == null ? 0 : currentStack.size();
    }

    /**
     * A new placeholder is made on each call, so this never returns null.
     */
    public Page getCurrentPage() {
        Logger.i("PagePath", "currentPage mCurrent: " + currentStack);
        return (currentStack == null || currentStack.size() == 0) ? new Page(
                "UnknownPage") : currentStack.getLast();
    }

    public Page getPrevPage() {
        Logger.i("PagePath", "prevPage mCurrent: " + currentStack);
        // This returns the page just below the top, or a placeholder when fewer than two pages
        // exist.
        return (currentStack == null || currentStack.size() <= 1) ? new Page(
                "UnknownPage") : currentStack.get(currentStack.size() - 2);
    }
}
