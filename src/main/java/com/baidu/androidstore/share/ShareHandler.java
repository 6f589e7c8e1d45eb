/*
 * Base class for share strategies that gives empty defaults for every ShareStrategy method except
 * share. Subclasses such as AppShare and CommonShare override only what they use. It also has
 * helpers that open ShareTemplateActivity and that show a resource string as a short toast.
 */
package com.baidu.androidstore.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.baidu.androidstore.utils.Logger;

public abstract class ShareHandler implements ShareStrategy{

    @Override
    public int getShareType(){
        return -1;
    }

    @Override
    public void shareText(Activity activity, String content, String imgUrl) {}

    protected void prepareShare(Context context, ShareInfoValues info){
        Logger.debug("show share template");
        ShareTemplateActivity.start(context,info);
    }

    protected void showToast(Context context,int resId) {
        if (context!= null) {
            // Exceptions from the resource lookup or the toast are logged rather than thrown; a
            // null context shows nothing.
            try{
                String tips = context.getResources().getString(resId);
                Toast.makeText(context,tips,Toast.LENGTH_SHORT).show();
            } catch (Exception e){
                Logger.debug("ShareManager","Error onShareResult msg",e);
            }
        }
    }

    @Override
    public void postShare(Activity activity, String url, String text) {}

    @Override
    public void cancelPost() {}

    @Override
    public void reset(){

    }

    @Override
    public void release(){

    }
}
