/*
 * Plain data for one grid cell rendered by GridCardAdapter.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

public class GridItem {
    public String iconUrl;
    public CharSequence name;
    public String cornerLabel;
    public Object tag;
}
