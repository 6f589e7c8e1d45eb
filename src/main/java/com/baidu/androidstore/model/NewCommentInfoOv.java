package com.baidu.androidstore.model;

/**
 * The "comment_diff" summary of an app's detail: good and bad comment counts, average score and
 * total.
 */
public class NewCommentInfoOv {
    private String goodComment;
    private int goodCount;
    private int badCount;
    private int avgScore;
    private int total;

    public void setGoodComment(String goodComment) {
        this.goodComment = goodComment;
    }

    public int getGoodCount() {
        return goodCount;
    }

    public void setGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }

    public int getBadCount() {
        return badCount;
    }

    public void setBadCount(int badCount) {
        this.badCount = badCount;
    }

    public void setAvgScore(int avgScore) {
        this.avgScore = avgScore;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
