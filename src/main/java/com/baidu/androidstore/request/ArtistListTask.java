/*
 * Fetches the full artist list with a GET request and turns the JSON reply into artist objects;
 * onSetup builds the URL, then parseResult fills the list that getArtists returns.
 */
package com.baidu.androidstore.request;

import android.content.Context;

import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.ArtistInfoOv;
import com.baidu.androidstore.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistListTask extends JsonHttpTask {
    private Context context;
	/**
	 * Filled only by parseResult and never cleared here, so each successful parse appends to what
	 * earlier parses added.
	 */
	private List<ArtistInfoOv> artists = new ArrayList<ArtistInfoOv>();

	public ArtistListTask(Context context) {
		super(context);
		this.context = context;
	}

	public List<ArtistInfoOv> getArtists() {
		return artists;
	}
	
	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		addHeader("Accept-Encoding", "gzip");
		ObtainDataUtils.addCommonHeaders(getContext(), this);

		StringBuffer buffer = new StringBuffer(AppConfig.androidAppUrl+"/Ring/getAllArtist//getAllArtist");
		// The query carries only the SIM operator code, sent as pro_code.
		buffer.append("?").append("pro_code="+AppManagerUtils.getSimOperatorCode(context));

		setUrl(buffer.toString());
	}
	@Override
	protected boolean parseResult(String result, boolean fromCache) {
		if(result != null){
			try {
				JSONObject object = new JSONObject(result);
                // A missing retCode defaults to 1, so only an explicit 0 counts as success; with
                // no data array the loop runs zero times and the call still returns true.
                int retCode = object.optInt("retCode", 0x01);
                if (retCode == 0x00) {
                	JSONArray artistArr = object.optJSONArray("data");
                	int length = artistArr == null ? 0 : artistArr.length();
                	for (int i = 0; i < length; i++) {
                		ArtistInfoOv artistInfo = ArtistInfoOv.fromJson(artistArr.getJSONObject(i));
                		artists.add(artistInfo);
					}
                	return true;
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
}
