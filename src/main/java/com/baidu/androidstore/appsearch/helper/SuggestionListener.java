/*
 * Callback that receives a selected suggestion word.
 */
package com.baidu.androidstore.appsearch.helper;

public interface SuggestionListener {
	void onWordSelected(String word);
}
