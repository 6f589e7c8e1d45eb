/*
 * Exposes native actions to scripts in a web page. Each @JsCallable method takes the script's
 * arguments as a list of strings and returns a status string, except getUUid, getClientInfo and
 * log, which return data. Methods that act on the window check that mContext is a WebViewActivity
 * or an Activity. ajaxProxy starts JsRequests, tracks them in mRequestMap, and passes their
 * results to the listener given through setJsExecutorListener. onDestroy cancels any that are
 * still pending.
 */
package com.baidu.androidstore.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.js.JsExecutorListener;
import com.baidu.androidstore.js.JsRequest;
import com.baidu.androidstore.ov.AppInfoOv;
import com.baidu.androidstore.request.RequestHelper;
import com.baidu.androidstore.share.ShareHelper;
import com.baidu.androidstore.share.ShareInfoBuilder;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.ChannelUtils;
import com.baidu.androidstore.utils.JsCallable;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UrlUtils;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页JS 调用 native方法的接口
 * 
 * 接口版本号为 SafeBaseJs/x.x， 前面表示属于哪个类,后面的x.x表示版本号
 */
public class SafeBaseJsObject {
	protected static final String TAG = "SafeBaseJsObject";
	protected Context mContext;

	public final static String API_VERSION = "SafeBaseJs/1.2";
    /**
     * When this is null, ajaxProxy starts no request but still returns "success".
     */
    JsExecutorListener mJsExecutor;
    /**
     * Created on the first ajaxProxy call; each entry is removed when its request reports a
     * result.
     */
    ConcurrentHashMap<String, JsRequest> mRequestMap;

    /**
	 * 设置页面标题
	 */
	@JsCallable
	public String setTitleBarTitle(List<String> v) {
		String errorMsg = "";
		if (v == null || v.size() == 0) {
			errorMsg = "missing params";
		} else if ( !(mContext instanceof WebViewActivity)) {
			errorMsg = "error";
		} else {
			WebViewActivity activity = (WebViewActivity) mContext;
			if (activity != null) {
				activity.setTitleText(v.get(0));
				errorMsg = "success";
			} else {
				errorMsg = "error";
			}
		}
		return errorMsg;
	}
	
	@JsCallable
	public String setTitleBarShare(List<String> ret) {
	    Log.d(TAG,"setTitleBarShare called");
	    String errorMsg = "error";
	    if (ret == null || ret.size() == 0) {
	        errorMsg = "missing params";
	    } else if (!(mContext instanceof WebViewActivity)) {
	        errorMsg = "error";	        
	    } else {
	        WebViewActivity activity = (WebViewActivity) mContext;
	        if(activity.shareParams == null) {
                errorMsg = "error";               
            } else {
            	try {
            		
                	JSONObject obj = new JSONObject(ret.get(0));
                	activity.shareParams.linkUrl = obj.optString("shareLinkUrl");
                	activity.shareParams.linkTitle = obj.optString("shareLinkTitle");
                	activity.shareParams.linkImage = obj.optString("shareLinkImg");
                	activity.shareParams.linkDesc = obj.optString("shareLinkDesc");	               
                	
                	if (TextUtils.isEmpty(activity.shareParams.linkUrl)) {
 						errorMsg = "missing params";
 					} else {

						activity.showShareButton();
						errorMsg = "success";	                	
                	}
                	
        		} catch (JSONException e) {
 					e.printStackTrace();
 					errorMsg = "error";
                }					
             }		
	    }
	    
	    return errorMsg;		
	}

	/**
	 * 跳转到app详情页
	 */
	@JsCallable
	public String intoAppDetail(List<String> v) {
		String errorMsg = "";
		if (v == null || v.size() == 0) {
			errorMsg = "missing params";
		} else {
			try {
				String detailPath = v.get(0);
				// A second argument that parses to 48 requests the special jump. For example
				// ["p","48"] gives true and ["p"] gives false; a non-numeric second argument
				// throws and the method returns "error".
				boolean isSpecialJump = v.size() > 1 && Integer.valueOf(v.get(1)) == 48 ? true : false;
				AppDetailActivity.start(mContext,detailPath,"",48,"",0,"",0,isSpecialJump);
				errorMsg = "success";
			} catch (Exception e) {
				e.printStackTrace();
				errorMsg = "error";
			}

		}
		return errorMsg;
	}

	/**
	 * 下载app
	 */
	@JsCallable
	public String downloadApp(List<String> v) {
		String errorMsg = "";
		if (v == null || v.size() == 0) {
			errorMsg = "missing params";
		} else {
			try {
				String detailPath = v.get(0);
				// The first argument is parsed as a JSON app description; malformed JSON is caught
				// and reported as "error".
				AppInfoOv item = AppInfoOv.fromJson(new JSONObject(detailPath));
				DownloadUtils.downloadApp(mContext, item);
				errorMsg = "success";
			} catch (Exception e) {
				e.printStackTrace();
				errorMsg = "error";
			}
		}
		return errorMsg;
	}	

	/**
	 * 跳转到某一页
	 */
	@JsCallable
	public String jumpPage(List<String> v) {
		String errorMsg = "";
		if (v == null || v.size() == 0) {
			errorMsg = "missing params";
		} else {
			try {
				int size = v.size();
				// The first argument must be an integer origin. Up to three further arguments are
				// passed on, each defaulting to "", and anything past the fourth is ignored.
				int origin = Integer.parseInt(v.get(0));
				String arg1 = size > 1 ? v.get(1) : "";
				String arg2 = size > 2 ? v.get(2) : "";
				String arg3 = size > 3 ? v.get(3) : "";
				PageJumper.jump(mContext, origin, arg1, arg2, arg3, 1003);
				errorMsg = "success";
			} catch (Exception e) {
				e.printStackTrace();
				errorMsg = "error";
			} 
		}

		return errorMsg;
	}

	/**
	 * 跳转到分享
	 */
	@JsCallable
	public String jumpToShare(List<String> v) {
		String errorMsg;
		if (v == null || v.size() == 0) {
			errorMsg = "missing params";
		} else {
			try {
				int size = v.size();
				ShareInfoBuilder builder = new ShareInfoBuilder();

				// The arguments are positional: title, text, URL, image URL, image path, from,
				// extra, then integer type (default 0) and integer mode (default 1). A non-integer
				// value in either integer slot makes the method return "error".
				ShareInfoValues values = builder.setTitle(size > 0 ? v.get(0) : "")
						.setText(size > 1 ? v.get(1) : "")
						.setUrl(size > 2 ? v.get(2) : "")
						.setImageUrl(size > 3 ? v.get(3) : "")
						.setImagePath(size > 4 ? v.get(4) : "")
						.setFrom(size > 5 ? v.get(5) : "")
						.setExtra(size > 6 ? v.get(6) : "")
						.setType(size > 7 ? Integer.parseInt(v.get(7)) : 0)
						.setMode(size > 8 ? Integer.parseInt(v.get(8)) : 1).build();

				ShareHelper sharer = new ShareHelper(mContext);
				sharer.setShareInfo(values);
				sharer.share();

				errorMsg = "success";
			} catch (Exception e) {
				e.printStackTrace();
				errorMsg = "error";
			}
		}
		return errorMsg;
	}

	@JsCallable
	public String finish(List<String> v) {
		String errorMsg = "";
		// Returns "failed" rather than "error" when the context is not an Activity.
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
			errorMsg = "success";
		} else {
			errorMsg = "failed";
		}
		return errorMsg;
	}

	@JsCallable
	public String getUUid(List<String> v) {
		String uuid = ChannelUtils.getUuid(mContext);
		Logger.d(TAG, "getUUID:" + uuid);
		return uuid;
	}

	@JsCallable
	public String getClientInfo(List<String> v) {
		Map<String, String> map = RequestHelper.getCommonParams();
		String addr = "";
		try {
			UrlUtils urlUtils = new UrlUtils(new URL("http://127.0.0.1/"));
			urlUtils.appendParams(map, true);
			addr = urlUtils.getUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addr;
	}

	public SafeBaseJsObject(Context context) {
		mContext = context;
	}

	public String getApiVersion() {
		return API_VERSION;
	}

    @JsCallable
    public String log(List<String> list) {
        // Writes only the first argument, and the return value is always "".
        if (list != null && list.size() != 0) {
            Logger.d("mm_webconsole", list.get(0));
        }
        return "";
    }

    @JsCallable
    public String ajaxProxy(final List<String> arguments) {
        String msg;
        if (arguments == null || arguments.size() == 0) {
            msg = "missing params";
        } else {
            try {
                if (!ChannelUtils.isNetworkAvailable(mContext)) {
                    msg = "success";
                } else if (mJsExecutor != null) {
                    JsRequest jsRequest = new JsRequest(mContext, new JsExecutorListener() {
                        @Override
                        public void onResult(String url, String reuslt) {
                            mJsExecutor.onResult(url, reuslt);
                            if (mRequestMap != null) {
                                mRequestMap.remove(url);
                            }
                        }
                    });
                    if (mRequestMap == null) {
                        mRequestMap = new ConcurrentHashMap<String, JsRequest>();
                    }
                    mRequestMap.put(arguments.get(1), jsRequest);
                    jsRequest.execute(arguments);
                    ActionDataManager.putInt(mContext, 82331517);
                    msg = "success";
                } else {
                    msg = "success";
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "error";
            }
        }

        return msg;
    }

    /**
     * Cancels every pending request and drops the map; a later ajaxProxy call creates a new one.
     */
    public void onDestroy() {
        if (mRequestMap != null) {
            for (java.util.Map.Entry<String, JsRequest> entry : mRequestMap
                    .entrySet()) {
                JsRequest value = entry.getValue();
                if (value != null) {
                    value.cancel();
                }
            }
            mRequestMap.clear();
            mRequestMap = null;
        }
    }

    public void setJsExecutorListener(JsExecutorListener listener) {
        mJsExecutor = listener;
    }
}
