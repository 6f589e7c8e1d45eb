/*
 * Concrete CleanItem with no fields or behaviour of its own.
 */
package com.baidu.androidstore.clean.junk;

public class TrashCleanItem extends CleanItem {

    public TrashCleanItem() {
        super();
    }

}
