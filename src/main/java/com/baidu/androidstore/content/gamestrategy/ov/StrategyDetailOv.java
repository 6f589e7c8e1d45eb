/*
 * Parses a strategy detail response: the top-level object fills one card, and the comments,
 * related and package arrays fill three lists. createFactory supplies a parser that feeds each
 * JSON object into a fresh instance, wrapped in CachedLoader so callers pass a String input. The
 * lists stay null until parse runs.
 */
package com.baidu.androidstore.content.gamestrategy.ov;

import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResultParser;
import com.baidu.androidstore.net.parse.CachedLoader;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.CommentInfoOv;
import com.baidu.json.ElementCallback;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class StrategyDetailOv {

    List<AppInfoOv> packages;

    List<StrategyBaseCardOv> relatedCards;

    List<CommentInfoOv> comments;

    /**
     * Created eagerly so getCard is non-null even before parse; parse fills this same instance.
     */
    private StrategyBaseCardOv card = new StrategyBaseCardOv();

    public StrategyDetailOv() {
    }

    /**
     * Each parse call builds a new instance, so results from earlier responses are never reused.
     */
    public static ResultParser<String, StrategyDetailOv> createFactory() {
        return new CachedLoader<>(
                new ResultParser<JsonObject, StrategyDetailOv>() {
                    @Override
                    public StrategyDetailOv parse(JsonObject input, Response response) throws JsonException {
                        StrategyDetailOv d = new StrategyDetailOv();
                        d.parse(input);
                        return d;
                    }
                });
    }

    public List<CommentInfoOv> getComments() {
        return comments;
    }

    public void parse(JsonObject json) throws JsonException {
        // Card parsing runs first and can throw, for example on a missing or unknown accessory
        // type; in that case none of the lists are rebuilt.
        card.parseFrom(json);
        // Each list is replaced with a new one before its array is read, so parsing twice does not
        // append to earlier results.
        comments = new ArrayList<>();
        json.forEachArray("comments", new ElementCallback<JsonObject>() {
            @Override
            public void onElement(JsonObject item, int index, int count) throws JsonException {
                CommentInfoOv commInfo = new CommentInfoOv();
                commInfo.updateFromJson(JsonHelper.toJsonObject(item));
                comments.add(commInfo);
            }

            @Override
            public void onError(JsonException err, int index, int total) {
                // Element errors are only printed; the failing element is not added.
                err.printStackTrace();
            }
        });
        relatedCards = new ArrayList<>();
        json.forEachArray("related", new ElementCallback<JsonObject>() {
            @Override
            public void onElement(JsonObject item, int index, int count) throws JsonException {
                // Related entries are parsed as full cards, so each one needs its own valid
                // accessory type.
                StrategyBaseCardOv itemCard = new StrategyBaseCardOv();
                itemCard.parseFrom(item);
                relatedCards.add(itemCard);
            }

            @Override
            public void onError(JsonException err, int index, int total) {
                err.printStackTrace();
            }
        });

        packages = new ArrayList<>();
        json.forEachArray("package", new ElementCallback<JsonObject>() {
            @Override
            public void onElement(JsonObject item, int index, int count) {
                AppInfoOv comm = new AppInfoOv();
                comm.populateFromParser(item);
                packages.add(comm);
            }

            @Override
            public void onError(JsonException err, int index, int total) {
                err.printStackTrace();
            }
        });

    }

    public StrategyBaseCardOv getCard() {
        return card;
    }

    public List<StrategyBaseCardOv> getRelatedCards() {
        return relatedCards;
    }

    public List<AppInfoOv> getPackages() {
        return packages;
    }

}
