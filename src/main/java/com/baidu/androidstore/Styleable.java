/*
 * Pairs each attribute-id array with int constants that give positions within it. A view passes
 * the array to obtainStyledAttributes, then passes the matching index to the getters of the
 * TypedArray it gets back. Index constants are listed by name, not by value, and for every array
 * here they cover 0 through length minus one exactly once. Each array is in ascending order, which
 * obtainStyledAttributes requires. An index is meaningful only with its own array, because names
 * shared between arrays carry different numbers.
 */
package com.baidu.androidstore;

/**
 * Styleable attribute arrays and the indices of their entries
 */
public final class Styleable {
    /**
     * Entries 0-5 begin with 0x0101 and are reached by the android_-prefixed indices below;
     * entries 6 and 7 begin with 0x7f01 and carry the hlv_ indices. For example,
     * AbsHListView_android_cacheColorHint = 3 selects 0x01010101.
     */
    public static final int[] AbsHListView = { 0x010100fb, 0x010100fc, 0x010100fe, 0x01010101, 0x0101012b, 0x01010231, 0x7f0100d4, 0x7f0100d5 };
    public static final int AbsHListView_android_cacheColorHint = 3;
    public static final int AbsHListView_android_choiceMode = 4;
    public static final int AbsHListView_android_drawSelectorOnTop = 1;
    public static final int AbsHListView_android_listSelector = 0;
    public static final int AbsHListView_android_scrollingCache = 2;
    public static final int AbsHListView_android_smoothScrollbar = 5;
    /**
     * Selects 0x7f0100d4, the first entry after the 0x0101 block.
     */
    public static final int AbsHListView_hlv_stackFromRight = 6;
    public static final int AbsHListView_hlv_transcriptMode = 7;
    /**
     * Eleven consecutive ids, 0x7f010070 through 0x7f01007a. The same attribute names as in
     * AbsHListView sit at other positions: cacheColorHint is 6 here but 3 there. Passing
     * AbsListView_cacheColorHint to a TypedArray built from AbsHListView would therefore read
     * entry 6, the hlv_stackFromRight slot.
     */
    public static final int[] AbsListView = { 0x7f010070, 0x7f010071, 0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077, 0x7f010078, 0x7f010079, 0x7f01007a };
    public static final int AbsListView_cacheColorHint = 6;
    public static final int AbsListView_choiceMode = 9;
    public static final int AbsListView_drawSelectorOnTop = 1;
    /**
     * This is the highest index of the array, 10, which selects the last entry, 0x7f01007a.
     */
    public static final int AbsListView_fastScrollAlwaysVisible = 10;
    public static final int AbsListView_fastScrollEnabled = 7;
    public static final int AbsListView_listSelector = 0;
    public static final int AbsListView_scrollingCache = 3;
    public static final int AbsListView_smoothScrollbar = 8;
    public static final int AbsListView_stackFromBottom = 2;
    public static final int AbsListView_textFilterEnabled = 4;
    public static final int AbsListView_transcriptMode = 5;
    /**
     * A one-entry array, so its only valid index is 0.
     */
    public static final int[] AdjustRecyclingImageView = { 0x7f010062 };
    public static final int AdjustRecyclingImageView_adjustMode = 0;
    /**
     * Five ids, 0x7f01005b to 0x7f01005f. Indices follow the values below, not the declaration
     * order; for example, icon_size = 1 selects 0x7f01005c.
     */
    public static final int[] AppCardView = { 0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f };
    public static final int AppCardView_enable_bg_selector = 0;
    public static final int AppCardView_icon_center_align = 2;
    public static final int AppCardView_icon_size = 1;
    public static final int AppCardView_lpadding = 3;
    public static final int AppCardView_rpadding = 4;
    /**
     * Fourteen consecutive ids from 0x7f01004c. cv_firstDayOfWeek = 0 reads the first, and
     * cv_dividerHorizontal = 13 reads the last, 0x7f010059.
     */
    public static final int[] CalendarView = { 0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059 };
    public static final int CalendarView_cv_dateTextAppearance = 12;
    public static final int CalendarView_cv_dividerHorizontal = 13;
    public static final int CalendarView_cv_firstDayOfWeek = 0;
    public static final int CalendarView_cv_focusedMonthDateColor = 6;
    public static final int CalendarView_cv_maxDate = 3;
    public static final int CalendarView_cv_minDate = 2;
    public static final int CalendarView_cv_selectedDateVerticalBar = 10;
    public static final int CalendarView_cv_selectedWeekBackgroundColor = 5;
    public static final int CalendarView_cv_showWeekNumber = 1;
    public static final int CalendarView_cv_shownWeekCount = 4;
    public static final int CalendarView_cv_unfocusedMonthDateColor = 7;
    public static final int CalendarView_cv_weekDayTextAppearance = 11;
    public static final int CalendarView_cv_weekNumberColor = 8;
    public static final int CalendarView_cv_weekSeparatorLineColor = 9;
    /**
     * border_width is at 0 (0x7f010040) and border_color is at 1 (0x7f010041).
     */
    public static final int[] CircleImageView = { 0x7f010040, 0x7f010041 };
    public static final int CircleImageView_border_color = 1;
    public static final int CircleImageView_border_width = 0;
    /**
     * Eight ids, 0x7f01002d to 0x7f010034; drawRes = 0 is the first and drawPos = 7 is the last.
     */
    public static final int[] CustomTextView = { 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034 };
    public static final int CustomTextView_drawHeight = 2;
    public static final int CustomTextView_drawPaddingBottom = 6;
    public static final int CustomTextView_drawPaddingLeft = 3;
    public static final int CustomTextView_drawPaddingRight = 5;
    public static final int CustomTextView_drawPaddingTop = 4;
    public static final int CustomTextView_drawPos = 7;
    public static final int CustomTextView_drawRes = 0;
    public static final int CustomTextView_drawWidth = 1;
    /**
     * lineColor, lineWidth, dashWidth and dashGap take positions 0 to 3 in that order.
     */
    public static final int[] DashedLineView = { 0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066 };
    public static final int DashedLineView_dashGap = 3;
    public static final int DashedLineView_dashWidth = 2;
    public static final int DashedLineView_lineColor = 0;
    public static final int DashedLineView_lineWidth = 1;
    /**
     * Seven entries. The deprecated indices dp_startYear = 0 and dp_endYear = 1 still hold the
     * first two slots, so the remaining indices start at 2.
     */
    public static final int[] DatePicker = { 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a };
    public static final int DatePicker_dp_calendarViewShown = 3;
    @Deprecated
    public static final int DatePicker_dp_endYear = 1;
    public static final int DatePicker_dp_internalLayout = 6;
    public static final int DatePicker_dp_maxDate = 5;
    public static final int DatePicker_dp_minDate = 4;
    public static final int DatePicker_dp_spinnersShown = 2;
    @Deprecated
    public static final int DatePicker_dp_startYear = 0;
    public static final int[] DragHandleView = { 0x7f01001d, 0x7f01001e };
    public static final int DragHandleView_handleBackground = 1;
    public static final int DragHandleView_handleWidth = 0;
    /**
     * Six ids, 0x7f010000 to 0x7f010005, the lowest 0x7f01 values in this class; dtlCollapseOffset
     * = 0 reads 0x7f010000.
     */
    public static final int[] DragTopLayout = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005 };
    public static final int DragTopLayout_dtlCaptureTop = 5;
    public static final int DragTopLayout_dtlCollapseOffset = 0;
    public static final int DragTopLayout_dtlDragContentView = 4;
    public static final int DragTopLayout_dtlOpen = 2;
    public static final int DragTopLayout_dtlOverDrag = 1;
    public static final int DragTopLayout_dtlTopView = 3;
    /**
     * Three 0x0101 entries at positions 0-2 serve the android_ indices, then dividerWidth sits at
     * 3 (0x7f01006d). Position 1 holds 0x01010129, the same id that HorizontalListView holds at
     * its position 1, so both android_divider constants equal 1.
     */
    public static final int[] EHorizontalListView = { 0x010100e0, 0x01010129, 0x010103a5, 0x7f01006d };
    public static final int EHorizontalListView_android_divider = 1;
    public static final int EHorizontalListView_android_fadingEdgeLength = 0;
    public static final int EHorizontalListView_android_requiresFadingEdge = 2;
    public static final int EHorizontalListView_dividerWidth = 3;
    /**
     * Eleven ids, 0x7f010035 to 0x7f01003f; setbkground = 0 and viewStyle = 10 mark the two ends.
     */
    public static final int[] EditBoxGroupView = { 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f };
    public static final int EditBoxGroupView_defaultText = 2;
    public static final int EditBoxGroupView_iconPaddingBotton = 8;
    public static final int EditBoxGroupView_iconPaddingLeft = 6;
    public static final int EditBoxGroupView_iconPaddingRight = 7;
    public static final int EditBoxGroupView_iconPaddingTop = 5;
    public static final int EditBoxGroupView_leftIcon = 1;
    public static final int EditBoxGroupView_rightIcon = 3;
    public static final int EditBoxGroupView_rightIconHide = 4;
    public static final int EditBoxGroupView_setbkground = 0;
    public static final int EditBoxGroupView_singline = 9;
    public static final int EditBoxGroupView_viewStyle = 10;
    /**
     * A single entry, 0x7f01006c, which sits just below EHorizontalListView's 0x7f01006d.
     */
    public static final int[] ElasticHrzListView = { 0x7f01006c };
    public static final int ElasticHrzListView_sideOffset = 0;
    /**
     * Nine ids, 0x7f0100d6 to 0x7f0100de, starting directly after AbsHListView's last entry,
     * 0x7f0100d5.
     */
    public static final int[] ExpandableHListView = { 0x7f0100d6, 0x7f0100d7, 0x7f0100d8, 0x7f0100d9, 0x7f0100da, 0x7f0100db, 0x7f0100dc, 0x7f0100dd, 0x7f0100de };
    public static final int ExpandableHListView_hlv_childDivider = 2;
    public static final int ExpandableHListView_hlv_childIndicator = 4;
    public static final int ExpandableHListView_hlv_childIndicatorGravity = 1;
    public static final int ExpandableHListView_hlv_childIndicatorPaddingLeft = 7;
    public static final int ExpandableHListView_hlv_childIndicatorPaddingTop = 8;
    public static final int ExpandableHListView_hlv_groupIndicator = 3;
    public static final int ExpandableHListView_hlv_indicatorGravity = 0;
    public static final int ExpandableHListView_hlv_indicatorPaddingLeft = 5;
    public static final int ExpandableHListView_hlv_indicatorPaddingTop = 6;
    public static final int[] FastScanCleanGroupView = { 0x7f01006a };
    public static final int FastScanCleanGroupView_maxListHeight = 0;
    /**
     * Three ids: fl_horizontalChildSpace = 0, fl_verticalChildSpace = 1 and fl_isDistributionSpace
     * = 2.
     */
    public static final int[] FlowLayout = { 0x7f010067, 0x7f010068, 0x7f010069 };
    public static final int FlowLayout_fl_horizontalChildSpace = 0;
    public static final int FlowLayout_fl_isDistributionSpace = 2;
    public static final int FlowLayout_fl_verticalChildSpace = 1;
    /**
     * gifSource is at 0 and isOpaque at 1. GifView below is a separate one-entry array, so
     * GifView_freezesAnimation = 0 reads 0x7f0100c9, not gifSource.
     */
    public static final int[] GifTextureView = { 0x7f0100c7, 0x7f0100c8 };
    public static final int GifTextureView_gifSource = 0;
    public static final int GifTextureView_isOpaque = 1;
    public static final int[] GifView = { 0x7f0100c9 };
    public static final int GifView_freezesAnimation = 0;
    /**
     * Entry 0 is 0x010100b2 (android_entries) and entry 1 is 0x01010129 (android_divider). The six
     * hlv_ indices, 2-7, map to 0x7f0100ce through 0x7f0100d3.
     */
    public static final int[] HorizontalListView = { 0x010100b2, 0x01010129, 0x7f0100ce, 0x7f0100cf, 0x7f0100d0, 0x7f0100d1, 0x7f0100d2, 0x7f0100d3 };
    public static final int HorizontalListView_android_divider = 1;
    public static final int HorizontalListView_android_entries = 0;
    public static final int HorizontalListView_hlv_dividerWidth = 2;
    public static final int HorizontalListView_hlv_footerDividersEnabled = 4;
    public static final int HorizontalListView_hlv_headerDividersEnabled = 3;
    public static final int HorizontalListView_hlv_measureWithChild = 7;
    public static final int HorizontalListView_hlv_overScrollFooter = 6;
    public static final int HorizontalListView_hlv_overScrollHeader = 5;
    /**
     * Thirteen ids, 0x7f010006 to 0x7f010012; mmIndicatorColor = 0 selects the first and
     * mmTabTextColor = 12 the last.
     */
    public static final int[] HorizontalNavView = { 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012 };
    public static final int HorizontalNavView_mmDividerColor = 2;
    public static final int HorizontalNavView_mmDividerPadding = 5;
    public static final int HorizontalNavView_mmIndicatorColor = 0;
    public static final int HorizontalNavView_mmIndicatorHeight = 3;
    public static final int HorizontalNavView_mmScrollOffset = 7;
    public static final int HorizontalNavView_mmSelectedTabTextColor = 11;
    public static final int HorizontalNavView_mmShouldExpand = 9;
    public static final int HorizontalNavView_mmTabBackground = 8;
    public static final int HorizontalNavView_mmTabPaddingLeftRight = 6;
    public static final int HorizontalNavView_mmTabTextColor = 12;
    public static final int HorizontalNavView_mmTextAllCaps = 10;
    public static final int HorizontalNavView_mmUnderlineColor = 1;
    public static final int HorizontalNavView_mmUnderlineHeight = 4;
    public static final int[] InstallButton = { 0x7f01005a };
    /**
     * The only valid index of InstallButton, reading 0x7f01005a.
     */
    public static final int InstallButton_small_model = 0;
    /**
     * Five ids, 0x7f0100c2 to 0x7f0100c6, kept apart from AbsListView; dividerHeight = 0 here
     * selects 0x7f0100c2.
     */
    public static final int[] ListView = { 0x7f0100c2, 0x7f0100c3, 0x7f0100c4, 0x7f0100c5, 0x7f0100c6 };
    public static final int ListView_dividerHeight = 0;
    public static final int ListView_footerDividersEnabled = 2;
    public static final int ListView_headerDividersEnabled = 1;
    public static final int ListView_overScrollFooter = 4;
    public static final int ListView_overScrollHeader = 3;
    /**
     * columnNumber at 0 and landscapeColumnNumber at 1 come before the two column paddings at 2
     * and 3.
     */
    public static final int[] MultiColumnListView = { 0x7f01007b, 0x7f01007c, 0x7f01007d, 0x7f01007e };
    public static final int MultiColumnListView_columnNumber = 0;
    public static final int MultiColumnListView_columnPaddingLeft = 2;
    public static final int MultiColumnListView_columnPaddingRight = 3;
    public static final int MultiColumnListView_landscapeColumnNumber = 1;
    /**
     * Three ids: numberImagesSrc = 0, numberWidth = 1 and dotWidth = 2.
     */
    public static final int[] NumberImageView = { 0x7f010028, 0x7f010029, 0x7f01002a };
    public static final int NumberImageView_dotWidth = 2;
    public static final int NumberImageView_numberImagesSrc = 0;
    public static final int NumberImageView_numberWidth = 1;
    /**
     * Ten ids, 0x7f0100f6 to 0x7f0100ff; solidColor = 0 is the first and
     * virtualButtonPressedDrawable = 9 is the last.
     */
    public static final int[] NumberPicker = { 0x7f0100f6, 0x7f0100f7, 0x7f0100f8, 0x7f0100f9, 0x7f0100fa, 0x7f0100fb, 0x7f0100fc, 0x7f0100fd, 0x7f0100fe, 0x7f0100ff };
    public static final int NumberPicker_internalLayout = 8;
    public static final int NumberPicker_internalMaxHeight = 5;
    public static final int NumberPicker_internalMaxWidth = 7;
    public static final int NumberPicker_internalMinHeight = 4;
    public static final int NumberPicker_internalMinWidth = 6;
    public static final int NumberPicker_selectionDivider = 1;
    public static final int NumberPicker_selectionDividerHeight = 2;
    public static final int NumberPicker_selectionDividersDistance = 3;
    public static final int NumberPicker_solidColor = 0;
    public static final int NumberPicker_virtualButtonPressedDrawable = 9;
    /**
     * ParallaxHorizontalGridView_contentPaddingLeft and
     * ParallaxHorizontalScrollView_parallaxFactor are both 0, yet they read different ids,
     * 0x7f010027 and 0x7f010026.
     */
    public static final int[] ParallaxHorizontalGridView = { 0x7f010027 };
    public static final int ParallaxHorizontalGridView_contentPaddingLeft = 0;
    public static final int[] ParallaxHorizontalScrollView = { 0x7f010026 };
    public static final int ParallaxHorizontalScrollView_parallaxFactor = 0;
    /**
     * Twenty consecutive ids, 0x7f0100df to 0x7f0100f2, the longest array after View.
     * ptrRefreshableViewBackground = 0 reads 0x7f0100df and ptrPullDrawableCenter = 19 reads
     * 0x7f0100f2.
     */
    public static final int[] PullToRefresh = { 0x7f0100df, 0x7f0100e0, 0x7f0100e1, 0x7f0100e2, 0x7f0100e3, 0x7f0100e4, 0x7f0100e5, 0x7f0100e6, 0x7f0100e7, 0x7f0100e8, 0x7f0100e9, 0x7f0100ea, 0x7f0100eb, 0x7f0100ec, 0x7f0100ed, 0x7f0100ee, 0x7f0100ef, 0x7f0100f0, 0x7f0100f1, 0x7f0100f2 };
    public static final int PullToRefresh_ptrAdapterViewBackground = 16;
    public static final int PullToRefresh_ptrAnimationStyle = 12;
    public static final int PullToRefresh_ptrDrawable = 6;
    public static final int PullToRefresh_ptrDrawableBottom = 18;
    public static final int PullToRefresh_ptrDrawableEnd = 8;
    public static final int PullToRefresh_ptrDrawableStart = 7;
    public static final int PullToRefresh_ptrDrawableTop = 17;
    public static final int PullToRefresh_ptrHeaderBackground = 1;
    public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
    public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
    public static final int PullToRefresh_ptrHeaderTextColor = 2;
    public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
    public static final int PullToRefresh_ptrMode = 4;
    public static final int PullToRefresh_ptrOverScroll = 9;
    public static final int PullToRefresh_ptrPullDrawableCenter = 19;
    public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
    public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
    public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
    public static final int PullToRefresh_ptrShowIndicator = 5;
    public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    /**
     * RotateTextView_degree and RoundImageView_corners_radius are both 0 but index different
     * one-entry arrays, holding 0x7f010061 and 0x7f010042.
     */
    public static final int[] RotateTextView = { 0x7f010061 };
    public static final int RotateTextView_degree = 0;
    public static final int[] RoundImageView = { 0x7f010042 };
    public static final int RoundImageView_corners_radius = 0;
    /**
     * Seven ids, 0x7f01001f to 0x7f010025; panelHeight = 0 reads the first and overlay = 6 the
     * last.
     */
    public static final int[] SlidingUpPanelLayout = { 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025 };
    public static final int SlidingUpPanelLayout_dragView = 5;
    public static final int SlidingUpPanelLayout_fadeColor = 3;
    public static final int SlidingUpPanelLayout_flingVelocity = 4;
    public static final int SlidingUpPanelLayout_overlay = 6;
    public static final int SlidingUpPanelLayout_panelHeight = 0;
    public static final int SlidingUpPanelLayout_paralaxOffset = 2;
    public static final int SlidingUpPanelLayout_shadowHeight = 1;
    public static final int[] StoreLabelView = { 0x7f01006b };
    public static final int StoreLabelView_smallTextSize = 0;
    /**
     * A single 0x0101 entry, so TextAppearanceCompatStyleable_android_textSize = 0 reads
     * 0x01010095.
     */
    public static final int[] TextAppearanceCompatStyleable = { 0x01010095 };
    public static final int TextAppearanceCompatStyleable_android_textSize = 0;
    /**
     * Holds the single id 0x7f010106, the highest value in this class. Themes_waveViewStyle = 0
     * selects it, separately from the WaveView array.
     */
    public static final int[] Themes = { 0x7f010106 };
    public static final int Themes_waveViewStyle = 0;
    /**
     * normalImage is at 0 (0x7f01002b) and pressImage at 1 (0x7f01002c).
     */
    public static final int[] TrashCleanCheckBox = { 0x7f01002b, 0x7f01002c };
    public static final int TrashCleanCheckBox_normalImage = 0;
    public static final int TrashCleanCheckBox_pressImage = 1;
    /**
     * Sixty-seven consecutive ids, 0x7f01007f to 0x7f0100c1, all in the 0x7f01 range even though
     * the index names carry no android_ prefix. Indices run from 0 to 66, so the id equals
     * 0x7f01007f plus the index; for example, View_alpha = 50 reads 0x7f0100b1.
     */
    public static final int[] View = { 0x7f01007f, 0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087, 0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b, 0x7f01008c, 0x7f01008d, 0x7f01008e, 0x7f01008f, 0x7f010090, 0x7f010091, 0x7f010092, 0x7f010093, 0x7f010094, 0x7f010095, 0x7f010096, 0x7f010097, 0x7f010098, 0x7f010099, 0x7f01009a, 0x7f01009b, 0x7f01009c, 0x7f01009d, 0x7f01009e, 0x7f01009f, 0x7f0100a0, 0x7f0100a1, 0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5, 0x7f0100a6, 0x7f0100a7, 0x7f0100a8, 0x7f0100a9, 0x7f0100aa, 0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af, 0x7f0100b0, 0x7f0100b1, 0x7f0100b2, 0x7f0100b3, 0x7f0100b4, 0x7f0100b5, 0x7f0100b6, 0x7f0100b7, 0x7f0100b8, 0x7f0100b9, 0x7f0100ba, 0x7f0100bb, 0x7f0100bc, 0x7f0100bd, 0x7f0100be, 0x7f0100bf, 0x7f0100c0, 0x7f0100c1 };
    /**
     * 66 is the top of View's range: 0x7f01007f + 66 = 0x7f0100c1, the last entry.
     */
    public static final int View_accessibilityFocusable = 66;
    public static final int View_alpha = 50;
    public static final int View_clickable = 36;
    public static final int View_contentDescription = 47;
    public static final int View_drawingCacheQuality = 40;
    public static final int View_duplicateParentState = 42;
    public static final int View_fadeScrollbars = 18;
    public static final int View_fadingEdge = 28;
    public static final int View_fadingEdgeLength = 30;
    public static final int View_filterTouchesWhenObscured = 39;
    public static final int View_fitsSystemWindows = 14;
    public static final int View_focusable = 11;
    public static final int View_focusableInTouchMode = 12;
    public static final int View_hapticFeedbackEnabled = 46;
    /**
     * View_id = 0 reads the first entry, 0x7f01007f.
     */
    public static final int View_id = 0;
    public static final int View_importantForAccessibility = 65;
    public static final int View_isScrollContainer = 17;
    public static final int View_keepScreenOn = 41;
    public static final int View_layerType = 61;
    public static final int View_layoutDirection = 62;
    public static final int View_longClickable = 37;
    public static final int View_minHeight = 43;
    public static final int View_minWidth = 44;
    public static final int View_nextFocusDown = 34;
    public static final int View_nextFocusForward = 35;
    public static final int View_nextFocusLeft = 31;
    public static final int View_nextFocusRight = 32;
    public static final int View_nextFocusUp = 33;
    public static final int View_onClick = 48;
    public static final int View_overScrollMode = 49;
    public static final int View_padding = 4;
    public static final int View_paddingBottom = 8;
    public static final int View_paddingEnd = 10;
    public static final int View_paddingLeft = 5;
    public static final int View_paddingRight = 7;
    public static final int View_paddingStart = 9;
    public static final int View_paddingTop = 6;
    public static final int View_requiresFadingEdge = 29;
    public static final int View_rotation = 55;
    public static final int View_rotationX = 56;
    public static final int View_rotationY = 57;
    public static final int View_saveEnabled = 38;
    public static final int View_scaleX = 58;
    public static final int View_scaleY = 59;
    public static final int View_scrollX = 2;
    public static final int View_scrollY = 3;
    public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;
    public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;
    public static final int View_scrollbarDefaultDelayBeforeFade = 20;
    public static final int View_scrollbarFadeDuration = 19;
    public static final int View_scrollbarSize = 21;
    public static final int View_scrollbarStyle = 16;
    public static final int View_scrollbarThumbHorizontal = 22;
    public static final int View_scrollbarThumbVertical = 23;
    public static final int View_scrollbarTrackHorizontal = 24;
    public static final int View_scrollbarTrackVertical = 25;
    public static final int View_scrollbars = 15;
    public static final int View_soundEffectsEnabled = 45;
    public static final int View_tag = 1;
    public static final int View_textAlignment = 64;
    public static final int View_textDirection = 63;
    public static final int View_transformPivotX = 53;
    public static final int View_transformPivotY = 54;
    public static final int View_translationX = 51;
    public static final int View_translationY = 52;
    public static final int View_verticalScrollbarPosition = 60;
    public static final int View_visibility = 13;
    /**
     * Six ids, 0x7f010100 to 0x7f010105; wave_length is 3, while wave_height and wave_hz follow at
     * 4 and 5.
     */
    public static final int[] WaveView = { 0x7f010100, 0x7f010101, 0x7f010102, 0x7f010103, 0x7f010104, 0x7f010105 };
    public static final int WaveView_above_wave_color = 0;
    public static final int WaveView_blow_wave_color = 1;
    public static final int WaveView_progress = 2;
    public static final int WaveView_wave_height = 4;
    public static final int WaveView_wave_hz = 5;
    public static final int WaveView_wave_length = 3;
    /**
     * Eight ids, 0x7f010015 to 0x7f01001c; storeRoundProgressBar_style = 7 selects the last,
     * 0x7f01001c.
     */
    public static final int[] storeRoundProgressBar = { 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c };
    public static final int storeRoundProgressBar_roundColor = 0;
    public static final int storeRoundProgressBar_roundMax = 3;
    public static final int storeRoundProgressBar_roundProgressColor = 1;
    public static final int storeRoundProgressBar_roundWidth = 2;
    public static final int storeRoundProgressBar_style = 7;
    public static final int storeRoundProgressBar_textColor = 4;
    public static final int storeRoundProgressBar_textIsDisplayable = 6;
    public static final int storeRoundProgressBar_textSize = 5;
    /**
     * Two ids, 0x7f010013 and 0x7f010014, just below storeRoundProgressBar's range;
     * stripProgressColor is 0 and stripMax is 1.
     */
    public static final int[] storeStripProgressBar = { 0x7f010013, 0x7f010014 };
    public static final int storeStripProgressBar_stripMax = 1;
    public static final int storeStripProgressBar_stripProgressColor = 0;
    /**
     * A single entry, 0x7f0100f4, so trimLength = 0 is its only index.
     */
    public static final int[] style_expandable_textview = { 0x7f0100f4 };
    public static final int style_expandable_textview_trimLength = 0;
}
