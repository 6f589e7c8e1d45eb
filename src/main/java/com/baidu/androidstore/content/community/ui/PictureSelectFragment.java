/*
 * The base for picture-choosing fragments; onShow returns the list of pictures picked so far.
 */
package com.baidu.androidstore.content.community.ui;

import com.baidu.androidstore.content.community.ImageInfo;
import com.baidu.androidstore.ui.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 选择图片fragment
 */
public abstract class PictureSelectFragment extends BaseFragment {
     public abstract ArrayList<ImageInfo> onShow();
}
