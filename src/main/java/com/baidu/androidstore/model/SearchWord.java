/*
 * Builds a search suggestion from a JSON entry, and null input returns null. The id is stored, but
 * only the word is exposed.
 */
package com.baidu.androidstore.model;

import com.baidu.json.JsonObject;

public class SearchWord {
    private int wordId;
    private String word;

    public static SearchWord fromEntry(JsonObject jsonObject) {
        SearchWord searchWord = null;
        if (jsonObject != null) {
            searchWord = new SearchWord();
            searchWord.wordId = jsonObject.getIntValue("id");
            searchWord.word = jsonObject.getStringValue("word");
        }
        return searchWord;
    }

    public String getWord() {
        return word;
    }
}
