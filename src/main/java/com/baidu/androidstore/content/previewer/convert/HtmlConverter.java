/*
 * Turns an HTML string into a vertical View of TextViews and images, acting as the SAX
 * ContentHandler of a TagSoup parser. As elements arrive, text collects in one
 * SpannableStringBuilder: opening tags place zero-width marker spans, and closing tags swap them
 * for real Android styles over the text in between. An image with small numeric width and height
 * stays inline as a placeholder character that is filled in when it loads. Any other image flushes
 * the pending text into its own TextView and is added to the container as a separate view. The one
 * shared instance keeps per-conversion state in fields, so calls must run as setArguments, init,
 * convert, release.
 */
package com.baidu.androidstore.content.previewer.convert;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.widget.CustomLinkMovementMethod;
import com.baidu.androidstore.content.community.widget.CustomUrlSpan;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * @ClassName: HtmlConverter
 * @Description: Html格式解析转换
 */
public class HtmlConverter extends Converter<String, View> implements ContentHandler {
    /**
     * 图片加载完成，用于填充和刷新
     */
    private com.nostra13.universalimageloader.core.listener.DrawableLoadingListener imageLoadingListener =
            new com.nostra13.universalimageloader.core.listener.DrawableLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View v) {

                }

                // The URI is stored as the view's tag so that imageClickListener can retry it on a
                // tap.
                @Override
                public void onLoadingFailed(String imageUri, View v, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    Logger.warn(TAG, " load : " + imageUri + " failed !");
                    if (v instanceof RecyclingImageView) {
                        v.setTag(imageUri);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View v, com.nostra13.universalimageloader.view.RecyclingDrawable loadedImage) {
                    // Only inline images carry an ItemViewHolder tag. The holder's TextView text
                    // is copied and an ImageSpan is set over the placeholder range. The tag is
                    // then cleared, so the span is added once.
                    Object tag = v.getTag();
                    if (tag != null && (tag instanceof ItemViewHolder)) {
                        ItemViewHolder holder = (ItemViewHolder) tag;
                        CharSequence cs = holder.textView.getText();
                        SpannableStringBuilder ssb = new SpannableStringBuilder(cs);

                        Drawable dr = loadedImage.getImageDrawable();
                        // startIndex holds the img width and endIndex its height, so width 40 and
                        // height 30 give bounds 0,0,40,30.
                        dr.setBounds(0, 0, holder.startIndex, holder.endIndex);
                        ImageSpan span = new ImageSpan(dr, holder.text, ImageSpan.ALIGN_BASELINE);
                        ssb.setSpan(span, holder.startOffset, holder.endOffset,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.textView.setText(ssb);

                        v.setTag(null);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View v) {
                }
            };

    /**
     * 点击加载失败的图片时重新加载
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A String tag means an earlier load failed, so the tap retries that URL. Any other
            // tap goes to the clickListener passed in setArguments.
            Object tag = v.getTag();
            if (v instanceof RecyclingImageView) {
                if (tag != null && (tag instanceof String)) {
                    ((RecyclingImageView) v).setImageUrl((String) tag, displayOptions);
                    v.setTag(null);
                } else if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        }
    };

    /**
     * 单例对象
     */
    private static volatile HtmlConverter instance;

    /**
     * 实例化Html转换后的内容显示VIEw
     */
    private TextView textView;

    /**
     * 内容title 字号
     */
    private static final float[] headingScales = {
            1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f
    };

    /**
     * 当前的上下文对象
     */
    private Context context;

    /**
     * 需要单独显示的图片地址列表
     */
    private List<String> imageUrls;

    /**
     * Container是所有需要呈现出的View的集合
     */
    private ViewGroup container;

    /**
     * 将解析的内容通过SpannableStringBuilder封装，当是不同的样式的时候就通过TextView进行存储
     */
    private SpannableStringBuilder text;

    /**
     * 图片加载显示框的属性控制
     */
    DisplayOptions displayOptions;

    /**
     * 图片加载失败时显示的占位高度
     */
    private int failedImageHeight;

    /**
     * xml解析器
     */
    private XMLReader reader;

    /**
     * 点击事件处理对象
     */
    View.OnClickListener clickListener;

    /**
     * 新扩展接口
     */
    private TagHandler tagHandler;

    static final String TAG = HtmlConverter.class.getSimpleName();

    /**
     * Private, so every caller shares the instance from getInstance.
     */
    private HtmlConverter() {
    }

    /**
     * @Title: findSpan
     * @Description: 查找指定span样式的内容
     * @param text 待查找的文本
     * @param kind 样式类型
     * @return Object 该kind样式的最后一个span对象
     */
    private Object findSpan(Spanned text, Class kind) {
        // Returns the last span of the kind in getSpans order, or null when there is none. The
        // close methods use it to find the marker their opening tag set.
        Object[] objs = text.getSpans(0, text.length(), kind);
        if (objs.length == 0) {
            return null;
        }
        return objs[objs.length - 1];
    }

    /**
     * @Title: appendParagraphBreak
     * @Description: 段落分隔
     * @param text 主内容字符串对象，其中会包含所有的XML格式内容文字所有的信息
     * @return void
     */
    private void appendParagraphBreak(SpannableStringBuilder text) {
        // Makes text end in two newlines without stacking more. "abc" gets "\n\n" and "abc\n" gets
        // one "\n". "abc\n\n" and empty text get nothing, so block tags never open with, or pile
        // up, blank lines.
        int len = text.length();
        if (len >= 1 && text.charAt(len - 1) == '\n') {
            if (len >= 2 && text.charAt(len - 2) == '\n') {
                return;
            }
            text.append("\n");
            return;
        }
        if (len != 0) {
            text.append("\n\n");
        }
    }

    /**
     * @Title: closeSpan
     * @Description: 结束某种样式，将标记替换为实际样式
     * @param text 主内容默认字符串
     * @param kind 当前样式的定义结构参数
     * @param repl 表现结果参数
     * @return void
     */
    private void closeSpan(SpannableStringBuilder text, Class kind, Object repl) {
        // startSpan placed the marker at what was then the end, and the real style covers from
        // there to the current end. An empty range gets no style, so "<b></b>" leaves nothing
        // behind.
        int len = text.length();
        Object obj = findSpan(text, kind);
        int where = text.getSpanStart(obj);
        text.removeSpan(obj);
        if (where != len) {
            text.setSpan(repl, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * @Title: startSpan
     * @Description: 开始设置某种样式
     * @param text 主内容字符串
     * @param repl 样式
     * @return void
     */
    private void startSpan(SpannableStringBuilder text, Object repl) {
        int len = text.length();
        // SPAN_MARK_MARK keeps a zero-width span at its position while text is appended after it,
        // which lets the close methods read where the tag opened.
        text.setSpan(repl, len, len, Spannable.SPAN_MARK_MARK);
    }

    /**
     * @Title: appendImage
     * @Description: 处理图片标签
     * @param textBuilder 主内容字符结构字符
     * @param attrs 图片属性
     * @return void
     */
    private void appendImage(SpannableStringBuilder textBuilder, Attributes attrs) {
        String srcUrl = attrs.getValue("", "src");
        String width = attrs.getValue("", "width");
        String height = attrs.getValue("", "height");
        Log.d(TAG, "src : " + srcUrl);
        // An img without src is ignored.
        if (!TextUtils.isEmpty(srcUrl)) {
            // displayOptions is built on the first image and kept across conversions.
            if (displayOptions == null) {
                initImageLoader(context);
            }

            RecyclingImageView imageView = new RecyclingImageView(context);
            imageView.setOnClickListener(imageClickListener);
            // The id equals the index the URL gets in imageUrls when it is a block image, matching
            // its position in the list set as the container tag.
            imageView.setId(imageUrls.size());
            imageView.setImageLoadingListener(imageLoadingListener);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            if (isValidImageSize(width, height)) {
                // Inline case: U+FFFC is appended as a placeholder and its range is recorded in
                // the holder. The holder also keeps this.textView, the view that receives the
                // current text when it is flushed. The image view itself is not added to the
                // container.
                ItemViewHolder holder = new ItemViewHolder(this);
                holder.startIndex = Integer.valueOf(width);
                holder.endIndex = Integer.valueOf(height);
                holder.startOffset = textBuilder.length();
                textBuilder.append("\ufffc");
                holder.endOffset = textBuilder.length();

                holder.text = srcUrl;
                holder.textView = this.textView;
                imageView.setTag(holder);
            } else {
                // Block case: pending text is flushed first so it stays above the image. The image
                // is then added full width, with failedImageHeight as its height.
                imageUrls.add(srcUrl);
                flushText();
                container.addView(imageView, -1, failedImageHeight);
            }
            // Loading starts in both cases, and its results arrive through imageLoadingListener.
            imageView.setImageUrl(srcUrl, displayOptions);
        }
    }

    /**
     * @Title: handleStartTag
     * @Description: 处理开始标签结构
     * @param tag 标签名称
     * @param attrs 标签信息
     * @return void
     */
    private void handleStartTag(String tag, Attributes attrs) {
        // Maps each opening tag to a paragraph break, a marker span or an image. Unmatched tags go
        // to tagHandler when one is set and are otherwise dropped, while their text is still kept.
        if (tag.equalsIgnoreCase("br")) {
            // 换行在处理结束标签时添加
        } else if (tag.equalsIgnoreCase("p")) {
            appendParagraphBreak(text);
        } else if (tag.equalsIgnoreCase("div")) {
            appendParagraphBreak(text);
        } else if (tag.equalsIgnoreCase("strong")) {
            startSpan(text, new BoldSpan());
        } else if (tag.equalsIgnoreCase("b")) {
            startSpan(text, new BoldSpan());
        } else if (tag.equalsIgnoreCase("em")) {
            startSpan(text, new ItalicSpan());
        } else if (tag.equalsIgnoreCase("cite")) {
            startSpan(text, new ItalicSpan());
        } else if (tag.equalsIgnoreCase("dfn")) {
            startSpan(text, new ItalicSpan());
        } else if (tag.equalsIgnoreCase("i")) {
            startSpan(text, new ItalicSpan());
        } else if (tag.equalsIgnoreCase("big")) {
            startSpan(text, new BigSpan());
        } else if (tag.equalsIgnoreCase("small")) {
            startSpan(text, new SmallSpan());
        } else if (tag.equalsIgnoreCase("font")) {
            startFont(text, attrs);
        } else if (tag.equalsIgnoreCase("blockquote")) {
            appendParagraphBreak(text);
            startSpan(text, new BlockquoteSpan());
        } else if (tag.equalsIgnoreCase("tt")) {
            startSpan(text, new MonospaceSpan());
        } else if (tag.equalsIgnoreCase("a")) {
            startLink(text, attrs);
        } else if (tag.equalsIgnoreCase("u")) {
            startSpan(text, new UnderlineMark());
        } else if (tag.equalsIgnoreCase("sup")) {
            startSpan(text, new SuperscriptMark());
        } else if (tag.equalsIgnoreCase("sub")) {
            startSpan(text, new SubscriptMark());
        } else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h'
                && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            appendParagraphBreak(text);
            // h1 to h6 map to 0 to 5, the index endHeading uses in headingScales. "h3" stores 2
            // and later gets scale 1.3.
            startSpan(text, new IntHolder(tag.charAt(1) - '1'));
        } else if (tag.equalsIgnoreCase("img")) {
            appendImage(text, attrs);
        } else if (isBlockElement(tag)) {
            appendParagraphBreak(text);
        } else if (tagHandler != null) {
            tagHandler.handleTag(true, tag, text, container, attrs, reader);
        }
    }

    private boolean isValidImageSize(String width, String height) {
        // True only when both values are non-empty digit strings and the width is below
        // AppConfig.startIndex divided by 8. Width 80 passes only if that quotient exceeds 80; the
        // height has no bound.
        if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)
                && TextUtils.isDigitsOnly(width) && TextUtils.isDigitsOnly(height)
                && Integer.valueOf(width) < AppConfig.startIndex / 8) {
            return true;
        }
        return false;
    }

    /**
     * @Title: appendNewline
     * @Description: 添加换行符
     * @param text 主字符内容字符串
     * @return void
     */
    private void appendNewline(SpannableStringBuilder text) {
        text.append("\n");
    }

    /**
     * @Title: startFont
     * @Description: 设置字体样式
     * @param text 主字符内容字符串
     * @param attrs 字体信息内容
     * @return void
     */
    private void startFont(SpannableStringBuilder text, Attributes attrs) {
        // The KeyValuePair marker holds color as key and face as value for endFont.
        String color = attrs.getValue("", "color");
        String face = attrs.getValue("", "face");
        Logger.debug(TAG, "text color : " + color + " , face : " + face);

        int len = text.length();
        text.setSpan(new KeyValuePair(color, face), len, len, Spannable.SPAN_MARK_MARK);
    }

    /**
     * @Title: endFont
     * @Description: 结束字体设置
     * @param text 主字符内容字符串
     * @return void
     */
    private void endFont(SpannableStringBuilder text) {
        int len = text.length();
        // A color starting with "@" is looked up by name as a system color resource and skipped if
        // none exists. Any other color goes to ColorParser, where -1 counts as unparsed, and the
        // result is ORed with 0xFF000000 to force full opacity.
        Object obj = findSpan(text, KeyValuePair.class);
        int where = text.getSpanStart(obj);

        text.removeSpan(obj);
        if (where != len) {
            KeyValuePair pair = (KeyValuePair) obj;

            if (!TextUtils.isEmpty(pair.key)) {
                if (pair.key.startsWith("@")) {
                    Resources res = Resources.getSystem();
                    int colorRes = res.getIdentifier(pair.key.substring(1), "color", "android");
                    if (colorRes != 0) {
                        ColorStateList colors = res.getColorStateList(colorRes);
                        text.setSpan(new TextAppearanceSpan(null, 0, 0, colors, null), where, len,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    int c = ColorParser.parseColor(pair.key);
                    if (c != -1) {
                        text.setSpan(new ForegroundColorSpan(c | 0xFF000000), where, len,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // The face is applied whenever present, even with no usable color.
            if (pair.value != null) {
                text.setSpan(new TypefaceSpan(pair.value), where, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * @Title: startLink
     * @Description: 处理连接设置样式
     * @param text 主字符内容字符串
     * @param attrs 标签信息
     * @return void
     */
    private void startLink(SpannableStringBuilder text, Attributes attrs) {
        // href may be null, in which case endLink adds no link.
        String href = attrs.getValue("", "href");
        int len = text.length();
        text.setSpan(new StringHolder(href), len, len, Spannable.SPAN_MARK_MARK);
    }

    private boolean isBlockElement(String tag) {
        // These tags only add paragraph breaks around their content, with no styling.
        return tag.equalsIgnoreCase("article")
                || tag.equalsIgnoreCase("aside")
                || tag.equalsIgnoreCase("details")
                || tag.equalsIgnoreCase("figcaption")
                || tag.equalsIgnoreCase("figure")
                || tag.equalsIgnoreCase("footer")
                || tag.equalsIgnoreCase("header")
                || tag.equalsIgnoreCase("main")
                || tag.equalsIgnoreCase("mark")
                || tag.equalsIgnoreCase("nav")
                || tag.equalsIgnoreCase("section")
                || tag.equalsIgnoreCase("summary")
                || tag.equalsIgnoreCase("time");
    }

    /**
     * @Title: endLink
     * @Description: 结束链接
     * @param text 主字符内容字符串
     * @return void
     */
    private void endLink(SpannableStringBuilder text) {
        int len = text.length();
        // Turns the marked range into a CustomUrlSpan for the href; empty ranges are dropped.
        Object obj = findSpan(text, StringHolder.class);
        int where = text.getSpanStart(obj);

        text.removeSpan(obj);
        if (where != len) {
            StringHolder h = (StringHolder) obj;
            if (h.value != null) {
                text.setSpan(new CustomUrlSpan(h.value, context, null), where, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Mirrors handleStartTag: each closing tag replaces the marker its opening tag left with the
     * final style. Sizes are RelativeSizeSpan 1.25 for big and 0.8 for small.
     */
    private void handleEndTag(String tag) {
        if (tag.equalsIgnoreCase("br")) {
            // The br newline is added here, because its start tag does nothing.
            appendNewline(text);
        } else if (tag.equalsIgnoreCase("p")) {
            appendParagraphBreak(text);
        } else if (tag.equalsIgnoreCase("div")) {
            appendParagraphBreak(text);
        } else if (tag.equalsIgnoreCase("strong")) {
            closeSpan(text, BoldSpan.class, new StyleSpan(android.graphics.Typeface.BOLD));
        } else if (tag.equalsIgnoreCase("b")) {
            closeSpan(text, BoldSpan.class, new StyleSpan(android.graphics.Typeface.BOLD));
        } else if (tag.equalsIgnoreCase("em")) {
            closeSpan(text, ItalicSpan.class, new StyleSpan(android.graphics.Typeface.ITALIC));
        } else if (tag.equalsIgnoreCase("cite")) {
            closeSpan(text, ItalicSpan.class, new StyleSpan(android.graphics.Typeface.ITALIC));
        } else if (tag.equalsIgnoreCase("dfn")) {
            closeSpan(text, ItalicSpan.class, new StyleSpan(android.graphics.Typeface.ITALIC));
        } else if (tag.equalsIgnoreCase("i")) {
            closeSpan(text, ItalicSpan.class, new StyleSpan(android.graphics.Typeface.ITALIC));
        } else if (tag.equalsIgnoreCase("big")) {
            closeSpan(text, BigSpan.class, new RelativeSizeSpan(1.25f));
        } else if (tag.equalsIgnoreCase("small")) {
            closeSpan(text, SmallSpan.class, new RelativeSizeSpan(0.8f));
        } else if (tag.equalsIgnoreCase("font")) {
            endFont(text);
        } else if (tag.equalsIgnoreCase("blockquote")) {
            // The break is appended before closing, so the QuoteSpan covers the trailing newlines;
            // flushText later trims one newline of such a pair from paragraph spans.
            appendParagraphBreak(text);
            closeSpan(text, BlockquoteSpan.class, new QuoteSpan());
        } else if (tag.equalsIgnoreCase("tt")) {
            closeSpan(text, MonospaceSpan.class, new TypefaceSpan("monospace"));
        } else if (tag.equalsIgnoreCase("a")) {
            endLink(text);
        } else if (tag.equalsIgnoreCase("u")) {
            closeSpan(text, UnderlineMark.class, new UnderlineSpan());
        } else if (tag.equalsIgnoreCase("sup")) {
            closeSpan(text, SuperscriptMark.class, new SuperscriptSpan());
        } else if (tag.equalsIgnoreCase("sub")) {
            closeSpan(text, SubscriptMark.class, new SubscriptSpan());
        } else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h'
                && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            // The break comes first, and endHeading then excludes those newlines from the heading
            // style.
            appendParagraphBreak(text);
            endHeading(text);
        } else if (isBlockElement(tag)) {
            appendParagraphBreak(text);
        } else if (tagHandler != null) {
            tagHandler.handleTag(false, tag, text, container, null, reader);
        }
    }

    /**
     * @Title: getInstance
     * @Description: 获取单例对象
     * @return HtmlConverter 返回类型
     */
    public static HtmlConverter getInstance() {
        // Double-checked locking over the volatile field creates the instance once.
        if (instance == null) {
            synchronized (HtmlConverter.class) {
                if (instance == null) {
                    instance = new HtmlConverter();
                }
            }
        }
        return instance;
    }

    /**
     * @Title: endHeading
     * @Description: 结束标题栏样式
     * @param text 主字符内容字符串
     * @return void
     */
    private void endHeading(SpannableStringBuilder text) {
        int len = text.length();
        Object obj = findSpan(text, IntHolder.class);
        int where = text.getSpanStart(obj);

        text.removeSpan(obj);

        // 样式不包含末尾的换行
        while (len > where && text.charAt(len - 1) == '\n') {
            len--;
        }

        // For "Title\n\n" starting at 0, len steps back from 7 to 5, so scale and bold cover just
        // "Title".
        if (where != len) {
            IntHolder h = (IntHolder) obj;
            text.setSpan(new RelativeSizeSpan(headingScales[h.value]), where, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), where, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * @Title: createReader
     * @Description: 创建XMl解析器对象
     * @return void
     */
    private void createReader() {
        // Each conversion makes a new TagSoup parser, sets ParserHolder.parser as its schema
        // property and reports elements to this object. Property errors are rethrown unchecked.
        Parser parser = new Parser();
        try {
            parser.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema",
                    ParserHolder.parser);
        } catch (SAXNotRecognizedException e) {
            throw new RuntimeException(e);
        } catch (SAXNotSupportedException e) {
            throw new RuntimeException(e);
        }
        reader = parser;
        reader.setContentHandler(this);
    }

    private void ensureContainer() {
        // A container passed as the third argument is kept; otherwise a full-width vertical
        // LinearLayout is made.
        if (container == null) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            container = linearLayout;
        }
    }

    /**
     * @Title: initImageLoader
     * @Description: 初始化图片加载参数
     * @param context 进程上下文
     * @return void
     */
    private void initImageLoader(Context context) {
        // Loading and failure placeholders come from app drawables. failedImageHeight is the
        // height given to block images.
        displayOptions = DisplayOptions.builder().waitForSize();
        displayOptions.emptyUriImageRes = R.drawable.html_img_load_failed;
        displayOptions.failImageRes = R.drawable.html_img_load_failed;
        displayOptions.loadingImageRes = R.drawable.html_img_loading;
        failedImageHeight = context.getResources().getDimensionPixelSize(
                R.dimen.app_preview_acticle_img_failed_height);
    }

    /**
     * @Title: flushText
     * @Description: 将已解析的文本放入textView并加入容器，然后新建textView
     * @return void 返回类型
     */
    private void flushText() {
        // Moves pending text into the current TextView and starts a fresh one. Paragraph spans
        // such as QuoteSpan that end on "\n\n" are shortened by one character. Empty spans are
        // removed, and the rest are reset as SPAN_PARAGRAPH. Empty text does nothing, so no empty
        // TextViews are added.
        if (text != null && text.length() > 0) {
            Object[] objs = text.getSpans(0, text.length(), ParagraphStyle.class);
            for (int i = 0; i < objs.length; i++) {
                int start = text.getSpanStart(objs[i]);
                int end = text.getSpanEnd(objs[i]);
                if (end - 2 >= 0) {
                    if (text.charAt(end - 1) == '\n' && text.charAt(end - 2) == '\n') {
                        end--;
                    }
                }
                if (end == start) {
                    text.removeSpan(objs[i]);
                } else {
                    text.setSpan(objs[i], start, end, Spannable.SPAN_PARAGRAPH);
                }
            }
            textView.setText(text);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            container.addView(textView, params);

            // A new TextView is needed because the added one now belongs to the container. clear
            // then empties the builder for the next segment.
            createTextView();
            text.clear();
        }
    }

    private void createTextView() {
        textView = (TextView) LayoutInflater.from(context).inflate(R.layout.app_preview_article_textview, null);
        // CustomLinkMovementMethod makes CustomUrlSpan links respond to taps.
        textView.setMovementMethod(CustomLinkMovementMethod.getInstance());
    }

    @Override
    public int getRequiredArgCount() {
        // Context and click listener are required; an optional third argument supplies the
        // container.
        return 2;
    }

    @Override
    public View convert(String content) {
        try {
            // Parsing calls startElement, endElement and characters before it returns, so the
            // whole document is then in text or the container. IO and SAX errors are rethrown as
            // RuntimeException, not ConvertException.
            reader.parse(new InputSource(new StringReader(content)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }

        // Text after the last block image is still pending and would be lost without this flush.
        flushText();

        // The container's tag becomes the block-image URLs, in document order.
        container.setTag(imageUrls);

        return container;
    }

    /**
     * @Title: setTagHandler
     * @Description: 设置扩展的标签处理接口
     * @param tagHandler 传入扩展的参数内容
     * @return void
     */
    public void setTagHandler(TagHandler tagHandler) {
        this.tagHandler = tagHandler;
    }

    @Override
    public void setArguments(Object... args) {
        // Fewer than two arguments are ignored. A failed cast is swallowed; if it happens before
        // argsReady is set, isArgsValid stays false.
        if (args != null && args.length >= getRequiredArgCount()) {
            try {
                context = (Context) args[0];
                clickListener = (View.OnClickListener) args[1];
                argsReady = true;
                if (args.length > 2) {
                    container = (ViewGroup) args[2];
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean isArgsValid() {
        // With two required arguments, this is true only after a successful setArguments since the
        // last release.
        if ((getRequiredArgCount() > 0 && argsReady) || getRequiredArgCount() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isValidInput(String input) {
        // Null or empty HTML is rejected.
        return !TextUtils.isEmpty(input);
    }

    @Override
    public void init() {
        // Each conversion gets a fresh reader, builder, URL list and TextView. The container is
        // kept if setArguments supplied one.
        createReader();
        ensureContainer();
        text = new SpannableStringBuilder();
        imageUrls = new ArrayList<String>();
        createTextView();
    }

    @Override
    public void release() {
        // clickListener and displayOptions survive this, because the returned images' clicks still
        // reach clickListener. The returned container keeps its views, because only this
        // reference is dropped.
        context = null;
        textView = null;
        container = null;
        argsReady = false;
        reader = null;
        tagHandler = null;
        text = null;
        imageUrls = null;
    }

    // 覆写的Xml parser 实现方法
    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        handleStartTag(localName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        handleEndTag(localName);
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // Collapses runs of spaces and newlines into one space. Such runs are dropped at the start
        // of the text or after a space or newline already there. With text ending in "a", the
        // chunk "  b\n c" appends " b c". Other characters, tabs included, are copied unchanged.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char c = ch[i + start];
            if (c == ' ' || c == '\n') {
                char pred;
                int len = sb.length();
                if (len == 0) {
                    len = text.length();
                    if (len == 0) {
                        pred = '\n';
                    } else {
                        pred = text.charAt(len - 1);
                    }
                } else {
                    pred = sb.charAt(len - 1);
                }
                if (pred != ' ' && pred != '\n') {
                    sb.append(' ');
                }
            } else {
                sb.append(c);
            }
        }

        // Markers set with SPAN_MARK_MARK at the end stay before the appended chunk, so open tags
        // cover it.
        text.append(sb);
    }

    @Override
    public void ignorableWhitespace(char ch[], int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }
}
