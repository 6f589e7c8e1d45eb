/*
 * Model for the wallpaper scratch card. It holds the ordered wallpaper URLs (one per round), a
 * title, a description, the category opened on tap, and an updateTime. ScratchWallpaperCard
 * compares that updateTime with the stored one to tell whether a finished series still applies.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;

import java.util.List;

public final class ScratchWallpaperCardData extends CardModel{

    private List<String> wallpaperUrls;

    private String title;

    private String descText;

    private String categoryId;

    private String categoryTitle;

    /**
     * Package-private and read directly by ScratchWallpaperCard. A value above the stored update
     * time makes the card restart the series.
     */
    long updateTime;

    @Override
    public CardType getCardType() {
        return CardType.LS_WP;
    }

    public void setUpdateTime(long updateTime){
        this.updateTime = updateTime;
    }

    public void setWallpaperUrls(List<String> wallpaperUrls){
        // The list is kept as given, and its order is the order of the rounds.
        this.wallpaperUrls = wallpaperUrls;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setDescText(String descText){
        this.descText = descText;
    }

    public void setCategoryId(String categoryId){
        this.categoryId = categoryId;
    }

    public void setCategoryTitle(String categoryTitle){
        this.categoryTitle = categoryTitle;
    }

    public String getTitle(){
        return title;
    }

    public String getDescText(){
        return descText;
    }

    public List<String> getWallpaperUrls(){
        return wallpaperUrls;
    }

    public String getCategoryId(){
        return categoryId;
    }

    public String getCategoryTitle(){
        return categoryTitle;
    }

    public long getUpdateTime(){
        return updateTime;
    }
}
