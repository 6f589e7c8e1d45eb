package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.model.JumpInfo;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ov.card.IconBannerCard;
import com.baidu.androidstore.ui.cards.EditorCardData;

import java.util.ArrayList;
import java.util.List;

public class EditorPresenter implements CardCreator {

    @Override
    public CardModel createCardInfo(Object object) {
        // Any List counts as a list of AppInfoOv. The element type is not checked, so wrong items
        // fail only when used.
        if (object instanceof List) {
            return convert((List<AppInfoOv>) object);
        } else if (object instanceof TitledAppList) {
            return convert((TitledAppList) object);
        } else if (object instanceof IconBannerCard) {
            return convert((IconBannerCard) object);
        }
        return null;
    }

    public CardModel convert(List<AppInfoOv> items) {
        EditorCardData editorData = new EditorCardData();
        // A bare list gets this fixed title and starts expanded.
        editorData.setTitle("The pretty's choice");
        editorData.setHasMore(true);
        editorData.setApps(items);
        return editorData;
    }

    public CardModel convert(TitledAppList data) {
        // Reuses the list conversion, then replaces the fixed title with the list's own and adds
        // its text.
        EditorCardData editorData = (EditorCardData) convert(data.apps);
        editorData.text = data.text;
        editorData.setTitle(data.title);
        return editorData;
    }

    public CardModel convert(IconBannerCard appgrid) {
        EditorCardData editorData = new EditorCardData();
        editorData.setTitle(appgrid.title);
        editorData.setSubtitle(appgrid.subtitle);
        // Only one or two apps are accepted. Null, empty, or more than two apps give no card.
        if ((appgrid.apps == null) || appgrid.apps.size() > 2 || appgrid.apps.size() <= 0) {
            return null;
        }
        // A blank entry carrying the banner icon goes first in the card's own copy of the list,
        // so the IconBannerCard keeps its apps and converting it again gives the same card.
        AppInfoOv blankAd = new AppInfoOv();
        blankAd.setIcon(appgrid.icon);
        List<AppInfoOv> apps = new ArrayList<>(appgrid.apps);
        apps.add(0, blankAd);
        editorData.setApps(apps);
        // The banner image is carried in the text field.
        editorData.text = appgrid.image;
        editorData.setTitleColor(appgrid.titleColor);
        editorData.setJumpInfo(JumpInfo.from(appgrid));
        return editorData;
    }
}
