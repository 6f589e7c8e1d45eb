/*
 * Contract through which a screen reports an integer content type.
 */
package com.baidu.androidstore.ui.appstatus;

public interface ContentTypeProvider {

    int getContentType();

}
