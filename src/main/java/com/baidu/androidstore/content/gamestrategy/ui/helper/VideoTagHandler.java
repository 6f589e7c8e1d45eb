/*
 * TagHandler that reacts to the opening of an iframe or video tag with a non-empty src attribute.
 * It builds a VideoPlayView with that URL, the thumbn attribute as its thumbnail and the stored
 * doc id, sizes it 16:9 and appends it to the parent view group. Closing tags, other tags and tags
 * without src add nothing, and the Editable output is left unchanged.
 */
package com.baidu.androidstore.content.gamestrategy.ui.helper;

import android.text.Editable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.baidu.androidstore.content.gamestrategy.ui.widget.VideoPlayView;
import com.baidu.androidstore.content.previewer.convert.TagHandler;
import com.baidu.androidstore.utils.UiUtils2;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public class VideoTagHandler implements TagHandler {

    private String docId;

    public static boolean isMediaTag(String tag) {
        // Tag names match without regard to case, and a null or empty tag gives false.
        return !TextUtils.isEmpty(tag) &&
                (tag.equalsIgnoreCase("iframe") || tag.equalsIgnoreCase("video"));
    }

    /**
     * The doc id is read when each video view is created, so set it before parsing starts.
     */
    public void setDocId(String docId) {
        this.docId = docId;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, ViewGroup parent,
            Attributes attributes, XMLReader xmlReader) {
        if (opening && isMediaTag(tag)) {
            String url = attributes.getValue("", "src");
            String thumbUrl = attributes.getValue("", "thumbn");
            if (!TextUtils.isEmpty(url)) {
                VideoPlayView videoPlayView = new VideoPlayView(parent.getContext());
                videoPlayView.setPlayUrl(url);
                videoPlayView.setThumbUrl(thumbUrl);
                videoPlayView.setDocId(docId);
                videoPlayView.setPlayTime("");
                UiUtils2.adjustHeightOnLayout(16, 9, videoPlayView);
                parent.addView(videoPlayView);
            }
        }
    }
}
