/*
 * Fetches one page of ringtones by a single artist. onSetup builds a GET query from the artist id,
 * the SIM operator code and the positions held in the caller's PagingConfig. parseResult reads the
 * artist details and the ringtone list from the reply's data object and writes the next positions
 * back into that same PagingConfig.
 */
package com.baidu.androidstore.request;

import android.content.Context;

import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.ArtistInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.model.Ringtone;
import com.baidu.androidstore.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingByArtistRequest extends JsonHttpTask {

    private final int artistId;
    /**
     * Appended to by each successful parse and never cleared here.
     */
    private List<Ringtone> rings;
    /**
     * Supplied by the caller and required to be non-null, since onSetup and parseResult
     * dereference it; it is updated in place, so the caller's next request resumes from the
     * returned positions.
     */
    private PagingConfig posInfo;
    private ArtistInfoOv ringInfo;
    
    public RingByArtistRequest(Context context, int artistId, PagingConfig posInfo) {
        super(context);
        rings = new ArrayList<Ringtone>();
        this.artistId = artistId;
        this.posInfo = posInfo;
    }
    
    public ArtistInfoOv getRingInfo() {
        return ringInfo;
    }

    public List<Ringtone> getRings() {
        return rings;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        
        StringBuffer sb = new StringBuffer(AppConfig.androidAppUrl + "/Ring/getRingByArtist");
        sb.append("?");
        sb.append("pro_code=" + AppManagerUtils.getSimOperatorCode(getContext())).append("&");
        sb.append("artist_id=" + artistId).append("&");
        sb.append("default_pos=" + posInfo.getDefaultPos()).append("&");
        sb.append("manual_pos=" + posInfo.getManualPos()).append("&");
        // The page size is fixed at 15 whatever page size posInfo holds.
        sb.append("limit=" + 15);
        setUrl(sb.toString());
    }

    @Override
    protected boolean parseResult(String result, boolean isGzip) {
        boolean resultFlag = false;
        if (null != result) {
            try {
                JSONObject json = new JSONObject(result);
                // A missing retCode defaults to 1 and so counts as failure.
                int retCode = json.optInt("retCode", 1);
                if (0 == retCode) {
                    // getJSONObject and getJSONArray throw when data or its inner data array is
                    // missing; the JSONException is caught below and the result stays false.
                    JSONObject dataObj = json.getJSONObject("data");
    
                    ringInfo = ArtistInfoOv.fromJson(dataObj);
    
                    JSONArray datauxs = dataObj.getJSONArray("data");
                    int nCount = datauxs.length();
                    JSONObject obj;
                    Ringtone ring;
                    for (int i = 0; i < nCount; i++) {
                        obj = datauxs.optJSONObject(i);
                        ring = Ringtone.fromJson(obj);
                        rings.add(ring);
                    }
                    // Paging values come from the top-level object, not from the nested data
                    // object that holds the artist and the rings.
                    posInfo.setHasMore(json.optBoolean("hasmore"));
                    posInfo.setDefaultPos(json.optInt("default_pos"));
                    posInfo.setManualPos(json.optInt("manual_pos"));
                    resultFlag = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultFlag;
    }
}
