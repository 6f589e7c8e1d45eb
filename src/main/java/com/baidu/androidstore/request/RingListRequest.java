/*
 * Fetches a page of ringtone collection cards and flattens them into one list. With parentFlag
 * false each array entry yields a single card; with it true each entry becomes a parent card, then
 * its child cards, then a checked copy of the parent, so rows of different roles share one list.
 * setParentFlag and setListId must be called before the task runs, and parseResult updates the
 * caller's PagingConfig in place.
 */
package com.baidu.androidstore.request;

import android.content.Context;

import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.CollectionCard;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingListRequest extends JsonHttpTask {

    private List<CollectionCard> rings;
    private final PagingConfig posInfo;
    /**
     * Sent as list_id=0 when never set.
     */
    private int listId;
    private boolean parentFlag;
    
    public RingListRequest(Context context, PagingConfig posInfo) {
        super(context);
        rings = new ArrayList<CollectionCard>();
        this.posInfo = posInfo;
    }
    
    /**
     * Appends to rings without clearing. With parentFlag true and two parents holding 3 and 2
     * children, the rows are P1, its children numbered 0 to 2, a checked copy of P1, then P2, its
     * children 0 and 1, and a checked copy of P2: nine rows in all.
     */
    private void parseRings(JSONObject root) {
        if (null != root) {
            JSONArray rootsJn = root.optJSONArray("data");
            int nRootCount = rootsJn.length();
            JSONObject childObjJn = null;
            for (int i = 0; i < nRootCount; i++) {
                JSONObject objJn = rootsJn.optJSONObject(i);
                CollectionCard card;
                if (!parentFlag) {
                    card = new CollectionCard();
                    // In flat mode the card's item count is its index in the reply, and its fields
                    // come from the entry's nested data object.
                    card.setItemCount(i);
                    CollectionCard.fillFromJson(objJn.optJSONObject("data"), card);
                    rings.add(card);
                } else {
                    // In parent mode the whole entry is parsed as the parent card, while each
                    // child is built from the nested data object of its own entry.
                    card = CollectionCard.parseFromJson(objJn);
                    rings.add(card);
                    JSONArray datauxs = objJn.optJSONArray("data");
                    // A missing child array gives zero children, but the parent and its checked
                    // copy are still added.
                    int nCount = null == datauxs ? 0 : datauxs.length();
                    CollectionCard childCard;
                    for (int j = 0; j < nCount; j++) {
                        childObjJn = datauxs.optJSONObject(j).optJSONObject("data");
                        childCard = (CollectionCard) CollectionCard.fillFromJson(childObjJn, new CollectionCard());
                        childCard.setItemCount(j);
                        if (null != childCard) {
                            rings.add(childCard);
                        }
                    }
                    // The checked copy closes each parent group; its checked flag is what sets it
                    // apart from the parent card added before the children.
                    CollectionCard staticCard = card.copy();
                    staticCard.setChecked(true);
                    rings.add(staticCard);
                }
            }
        }
    }
    
    public List<CollectionCard> getRings() {
        return rings;
    }
    
    public void setParentFlag(boolean parentFlag) {
        this.parentFlag = parentFlag;
    }
    
    public void setListId(int listId) {
        this.listId = listId;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        
        StringBuffer sb = new StringBuffer(AppConfig.androidAppUrl + "/Ring/getRingList");
        sb.append("?");
        sb.append("pro_code=" + AppManagerUtils.getSimOperatorCode(getContext())).append("&");
        sb.append("list_id=" + listId).append("&");
        sb.append("default_pos=" + posInfo.getDefaultPos()).append("&");
        sb.append("manual_pos=" + posInfo.getManualPos()).append("&");
        // Sends parent=1 when parentFlag is set and 0 otherwise; the limit is fixed at 15.
        sb.append("parent=" + (parentFlag ? 1 : 0)).append("&");
        sb.append("limit=" + 15);
        setUrl(sb.toString());
    }

    @Override
    protected boolean parseResult(String result, boolean isGzip) {
        boolean resultFlag = false;
        if (null != result) {
            try {
                JSONObject json = new JSONObject(result);
                int retCode = json.optInt("retCode", 1);
                if (0 == retCode) {
                    // Paging is written before parseRings runs, and the result is true on any zero
                    // retCode, even if no cards are added.
                    posInfo.setHasMore(json.optBoolean("hasmore"));
                    posInfo.setDefaultPos(json.optInt("default_pos"));
                    posInfo.setManualPos(json.optInt("manual_pos"));
                    parseRings(json);
                    resultFlag = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultFlag;
    }
}
