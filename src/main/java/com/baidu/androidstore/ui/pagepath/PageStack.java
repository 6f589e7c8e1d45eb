/*
 * A LinkedList of pages with the top at the end; PagePathManager keeps one for each root.
 */
package com.baidu.androidstore.ui.pagepath;

import java.util.LinkedList;

public class PageStack extends LinkedList<Page> {
}
