package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.model.AppInfoOv;

import java.util.List;

/**
 * Input for EditorPresenter. apps become the card's list, and title and text replace the fixed
 * defaults.
 */
public class TitledAppList {
    public String title;
    public String text;
    public List<AppInfoOv> apps;
}
