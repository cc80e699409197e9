package com.bridaren;

public final class R {

	public static final class anim {
		public static final int animation_progressdialog_generic_dafult = 0x7f040000;
		public static final int base_loading_small_anim = 0x7f040001;
		public static final int fade_in = 0x7f040002;
		public static final int fade_out = 0x7f040003;
		public static final int head_in = 0x7f040004;
		public static final int head_out = 0x7f040005;
		public static final int hold = 0x7f040006;
		public static final int push_bottom_in = 0x7f040007;
		public static final int push_bottom_out = 0x7f040008;
		public static final int push_top_in = 0x7f040009;
		public static final int push_top_in2 = 0x7f04000a;
		public static final int push_top_out = 0x7f04000b;
		public static final int push_top_out2 = 0x7f04000c;
		public static final int push_up_in = 0x7f04000d;
		public static final int push_up_out = 0x7f04000e;
		public static final int slide_in_from_bottom = 0x7f04000f;
		public static final int slide_in_from_left = 0x7f040010;
		public static final int slide_in_from_right = 0x7f040011;
		public static final int slide_in_from_top = 0x7f040012;
		public static final int slide_out_to_bottom = 0x7f040013;
		public static final int slide_out_to_left = 0x7f040014;
		public static final int slide_out_to_right = 0x7f040015;
		public static final int slide_out_to_top = 0x7f040016;
		public static final int umeng_socialize_fade_in = 0x7f040017;
		public static final int umeng_socialize_fade_out = 0x7f040018;
		public static final int umeng_socialize_shareboard_animation_in = 0x7f040019;
		public static final int umeng_socialize_shareboard_animation_out = 0x7f04001a;
		public static final int umeng_socialize_slide_in_from_bottom = 0x7f04001b;
		public static final int umeng_socialize_slide_out_from_bottom = 0x7f04001c;
		public static final int voice_from_icon = 0x7f04001d;
		public static final int voice_to_icon = 0x7f04001e;
		public static final int zoom_in = 0x7f04001f;
		public static final int zoom_out = 0x7f040020;
	}

	public static final class array {
		public static final int class_leaders = 0x7f0a0002;
		public static final int contacts_names = 0x7f0a0001;
		public static final int intervals_entry = 0x7f0a0000;
	}

	public static final class attr {
		public static final int absListViewStyle = 0x7f01002d;
		public static final int accessibilityFocusable = 0x7f010075;
		public static final int addStatesFromChildren = 0x7f01007d;
		public static final int alpha = 0x7f010065;
		public static final int alwaysDrawnWithCache = 0x7f01007c;
		public static final int animateLayoutChanges = 0x7f010076;
		public static final int animationCache = 0x7f01007a;
		public static final int border_inside_color = 0x7f010014;
		public static final int border_outside_color = 0x7f010015;
		public static final int border_thickness = 0x7f010013;
		public static final int cacheColorHint = 0x7f010086;
		public static final int choiceMode = 0x7f010089;
		public static final int clickable = 0x7f010057;
		public static final int clipChildren = 0x7f010077;
		public static final int clipToPadding = 0x7f010078;
		public static final int contentDescription = 0x7f010062;
		public static final int content_bg_color = 0x7f01001d;
		public static final int content_font_blue = 0x7f01001b;
		public static final int content_font_color1 = 0x7f010017;
		public static final int content_font_color2 = 0x7f010018;
		public static final int content_font_color3 = 0x7f010019;
		public static final int content_font_color4 = 0x7f01001a;
		public static final int descendantFocusability = 0x7f01007e;
		public static final int dividerHeight = 0x7f01008b;
		public static final int drawSelectorOnTop = 0x7f010081;
		public static final int drawingCacheQuality = 0x7f01005b;
		public static final int duplicateParentState = 0x7f01005d;
		public static final int fadeScrollbars = 0x7f010045;
		public static final int fadingEdge = 0x7f01004f;
		public static final int fadingEdgeLength = 0x7f010051;
		public static final int fastScrollAlwaysVisible = 0x7f01008a;
		public static final int fastScrollEnabled = 0x7f010087;
		public static final int filterTouchesWhenObscured = 0x7f01005a;
		public static final int fitsSystemWindows = 0x7f010041;
		public static final int focusable = 0x7f01003e;
		public static final int focusableInTouchMode = 0x7f01003f;
		public static final int footerDividersEnabled = 0x7f01008d;
		public static final int hapticFeedbackEnabled = 0x7f010061;
		public static final int headerDividersEnabled = 0x7f01008c;
		public static final int id = 0x7f010033;
		public static final int importantForAccessibility = 0x7f010074;
		public static final int isScrollContainer = 0x7f010044;
		public static final int item_comment_content_font_color = 0x7f010028;
		public static final int item_comment_title_font_color = 0x7f010027;
		public static final int item_content_font_color = 0x7f010022;
		public static final int item_content_white_font_color = 0x7f010023;
		public static final int item_title_font_color = 0x7f010021;
		public static final int keepScreenOn = 0x7f01005c;
		public static final int layerType = 0x7f010070;
		public static final int layoutAnimation = 0x7f010079;
		public static final int layoutDirection = 0x7f010071;
		public static final int listSelector = 0x7f010080;
		public static final int listViewStyle = 0x7f01002e;
		public static final int longClickable = 0x7f010058;
		public static final int lostfound_content_font_color = 0x7f01002c;
		public static final int main_bottom_font_color = 0x7f01001c;
		public static final int message_bg_color = 0x7f010024;
		public static final int minHeight = 0x7f01005e;
		public static final int minWidth = 0x7f01005f;
		public static final int news_time_bg_color = 0x7f010020;
		public static final int nextFocusDown = 0x7f010055;
		public static final int nextFocusForward = 0x7f010056;
		public static final int nextFocusLeft = 0x7f010052;
		public static final int nextFocusRight = 0x7f010053;
		public static final int nextFocusUp = 0x7f010054;
		public static final int onClick = 0x7f010063;
		public static final int overScrollFooter = 0x7f01008f;
		public static final int overScrollHeader = 0x7f01008e;
		public static final int overScrollMode = 0x7f010064;
		public static final int padding = 0x7f010037;
		public static final int paddingBottom = 0x7f01003b;
		public static final int paddingEnd = 0x7f01003d;
		public static final int paddingLeft = 0x7f010038;
		public static final int paddingRight = 0x7f01003a;
		public static final int paddingStart = 0x7f01003c;
		public static final int paddingTop = 0x7f010039;
		public static final int persistentDrawingCache = 0x7f01007b;
		public static final int plaColumnNumber = 0x7f01002f;
		public static final int plaColumnPaddingLeft = 0x7f010031;
		public static final int plaColumnPaddingRight = 0x7f010032;
		public static final int plaLandscapeColumnNumber = 0x7f010030;
		public static final int ptrAdapterViewBackground = 0x7f010010;
		public static final int ptrAnimationStyle = 0x7f01000c;
		public static final int ptrDrawable = 0x7f010006;
		public static final int ptrDrawableBottom = 0x7f010012;
		public static final int ptrDrawableEnd = 0x7f010008;
		public static final int ptrDrawableStart = 0x7f010007;
		public static final int ptrDrawableTop = 0x7f010011;
		public static final int ptrHeaderBackground = 0x7f010001;
		public static final int ptrHeaderSubTextColor = 0x7f010003;
		public static final int ptrHeaderTextAppearance = 0x7f01000a;
		public static final int ptrHeaderTextColor = 0x7f010002;
		public static final int ptrListViewExtrasEnabled = 0x7f01000e;
		public static final int ptrMode = 0x7f010004;
		public static final int ptrOverScroll = 0x7f010009;
		public static final int ptrRefreshableViewBackground = 0x7f010000;
		public static final int ptrRotateDrawableWhilePulling = 0x7f01000f;
		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000d;
		public static final int ptrShowIndicator = 0x7f010005;
		public static final int ptrSubHeaderTextAppearance = 0x7f01000b;
		public static final int requiresFadingEdge = 0x7f010050;
		public static final int rotation = 0x7f01006a;
		public static final int rotationX = 0x7f01006b;
		public static final int rotationY = 0x7f01006c;
		public static final int saveEnabled = 0x7f010059;
		public static final int scaleX = 0x7f01006d;
		public static final int scaleY = 0x7f01006e;
		public static final int school_choose_type_font_color = 0x7f010026;
		public static final int school_market_content_font_color = 0x7f01002b;
		public static final int school_market_money_font_color = 0x7f01002a;
		public static final int school_market_title_font_color = 0x7f010029;
		public static final int scrollX = 0x7f010035;
		public static final int scrollY = 0x7f010036;
		public static final int scrollbarAlwaysDrawHorizontalTrack = 0x7f01004d;
		public static final int scrollbarAlwaysDrawVerticalTrack = 0x7f01004e;
		public static final int scrollbarDefaultDelayBeforeFade = 0x7f010047;
		public static final int scrollbarFadeDuration = 0x7f010046;
		public static final int scrollbarSize = 0x7f010048;
		public static final int scrollbarStyle = 0x7f010043;
		public static final int scrollbarThumbHorizontal = 0x7f010049;
		public static final int scrollbarThumbVertical = 0x7f01004a;
		public static final int scrollbarTrackHorizontal = 0x7f01004b;
		public static final int scrollbarTrackVertical = 0x7f01004c;
		public static final int scrollbars = 0x7f010042;
		public static final int scrollingCache = 0x7f010083;
		public static final int shudong_title_bg_color = 0x7f01001e;
		public static final int smoothScrollbar = 0x7f010088;
		public static final int soundEffectsEnabled = 0x7f010060;
		public static final int splitMotionEvents = 0x7f01007f;
		public static final int stackFromBottom = 0x7f010082;
		public static final int tag = 0x7f010034;
		public static final int textAlignment = 0x7f010073;
		public static final int textDirection = 0x7f010072;
		public static final int textFilterEnabled = 0x7f010084;
		public static final int title_bg_color1 = 0x7f010016;
		public static final int transcriptMode = 0x7f010085;
		public static final int transformPivotX = 0x7f010068;
		public static final int transformPivotY = 0x7f010069;
		public static final int translationX = 0x7f010066;
		public static final int translationY = 0x7f010067;
		public static final int verticalScrollbarPosition = 0x7f01006f;
		public static final int visibility = 0x7f010040;
		public static final int yixu_bg_color = 0x7f010025;
		public static final int yixu_title_bg_color = 0x7f01001f;
	}

	public static final class color {
		public static final int blue = 0x7f0b000c;
		public static final int campus_text = 0x7f0b0001;
		public static final int contents_text = 0x7f0b0000;
		public static final int encode_view = 0x7f0b0002;
		public static final int possible_result_points = 0x7f0b0003;
		public static final int result_minor_text = 0x7f0b0004;
		public static final int result_points = 0x7f0b0005;
		public static final int result_text = 0x7f0b0006;
		public static final int status_text = 0x7f0b0008;
		public static final int transparent = 0x7f0b0009;
		public static final int viewfinder_laser = 0x7f0b000a;
		public static final int viewfinder_mask = 0x7f0b000b;
		
		public static final int btn_blue_normal = 0x7f0b0024;
		public static final int btn_blue_pressed = 0x7f0b0025;
		public static final int gray_normal = 0x7f0b0028;
		public static final int gray_pressed = 0x7f0b0027;

		public static final int background_holo_pressed = 0x7f0b0045;
		public static final int grid_state_focused = 0x7f0b002c;
		public static final int grid_state_pressed = 0x7f0b002b;
		public static final int grid_item_bg_no = 0x7f0b002a;
		public static final int grid_item_bg_ok = 0x7f0b0029;
		public static final int red = 0x7f0b002f;
		public static final int green = 0x7f0b0030;
		public static final int gray=0x7f0b002d;
		public static final int white_gray=0x7f0b002e;

		public static final int corner_rectangle = 0x7f0b0007;
		public static final int layout_back_ground_color = 0x7f0b0046;

		public static final int main_botton_text_color = 0x7f0b0047;
		public static final int btn_login_normal = 0x7f0b000e;
		public static final int btn_login_pressed = 0x7f0b000f;
		public static final int btn_logout_normal = 0x7f0b0010;
		public static final int btn_logout_pressed = 0x7f0b0011;
		public static final int btn_register_normal = 0x7f0b0012;
		public static final int btn_register_pressed = 0x7f0b0013;
		public static final int bottom_bar_normal_bg = 0x7f0b001b;
		public static final int bottom_text_color_normal = 0x7f0b001c;
		public static final int btn_white_normal = 0x7f0b001d;
		public static final int btn_white_pressed = 0x7f0b001e;
		public static final int btn_green_noraml = 0x7f0b001f;
		public static final int btn_green_pressed = 0x7f0b0020;
		public static final int common_bottom_bar_normal_bg = 0x7f0b0014;
		public static final int common_bottom_bar_selected_bg = 0x7f0b0015;
		public static final int common_botton_bar_blue = 0x7f0b0016;
		public static final int common_top_bar_blue = 0x7f0b000d;
		public static final int common_bg = 0x7f0b0017;
		public static final int btn_pressed_green_solid = 0x7f0b0018;
		public static final int blue_campus=0x7f0b0032;
		public static final int text_campusmain_white=0x7f0b0031;
		
		public static final int orange=0x7f0b0026;
		public static final int divider_list=0x7f0b0019;
		
		public static final int error_item_color = 0x7f0b001a;
		public static final int btn_gray_normal=0x7f0b0021;
		public static final int btn_gray_pressed_status=0x7f0b0022;
		public static final int btn_gray_pressed=0x7f0b0023;
		
		public static final int click_society = 0x7f0b0033;
		public static final int source_society = 0x7f0b0034;
		
		public static final int text_blue = 0x7f0b0035;
		public static final int text_gray = 0x7f0b0036;
		public static final int text_black = 0x7f0b0037;
		
		public static final int umeng_socialize_comments_bg = 0x7f0b0038;
		public static final int umeng_socialize_list_item_textcolor = 0x7f0b003a;
		public static final int umeng_socialize_list_item_bgcolor = 0x7f0b003b;
		public static final int umeng_socialize_color_group = 0x7f0b0039;
		public static final int umeng_socialize_divider = 0x7f0b003c;
		public static final int umeng_socialize_text_time = 0x7f0b003d;
		public static final int umeng_socialize_text_title = 0x7f0b003e;
		public static final int umeng_socialize_text_friends_list = 0x7f0b003f;
		public static final int umeng_socialize_text_share_content = 0x7f0b0040;
		public static final int umeng_socialize_ucenter_bg = 0x7f0b0041;
		public static final int umeng_socialize_text_ucenter = 0x7f0b0042;
		public static final int umeng_socialize_edit_bg = 0x7f0b0043;
		public static final int umeng_socialize_grid_divider_line = 0x7f0b0044;
	}

	public static final class dimen {
		public static final int call_button_padding_left = 0x7f08000f;
		public static final int call_button_padding_right = 0x7f080010;
		public static final int call_button_padding_vertical = 0x7f08000e;
		public static final int field_margin_right = 0x7f08000d;
		public static final int field_textsize = 0x7f08000c;
		public static final int header_footer_left_right_padding = 0x7f080003;
		public static final int header_footer_top_bottom_padding = 0x7f080004;
		public static final int indicator_corner_radius = 0x7f080001;
		public static final int indicator_internal_padding = 0x7f080002;
		public static final int indicator_right_padding = 0x7f080000;
		public static final int margin_chat_activity = 0x7f08000b;
		
		public static final int activity_horizontal_margin = 0x7f080005;
		public static final int activity_vertical_margin = 0x7f080006;
		public static final int padding_search_bar = 0x7f080008;
		public static final int height_row_weixin = 0x7f080009;
		public static final int height_top_bar = 0x7f080007;
		public static final int size_avatar = 0x7f08000a;
		
		public static final int image_thumbnail_size = 0x7f080012;
		public static final int image_thumbnail_spacing = 0x7f080013;
		public static final int popmenu_width = 0x7f080014;
		public static final int popmenu_menu_width = 0x7f080015;
		public static final int popmenu_yoff = 0x7f080016;
		public static final int popmenu_menu_yoff = 0x7f080017;
		public static final int delete_action_len = 0x7f080019;
		public static final int alphabet_size = 0x7f08001a;
		
		public static final int sidebar_text_size = 0x7f080011;
		public static final int dip2pix = 0x7f080018;
		
		public static final int umeng_socialize_pad_window_height = 0x7f08001b;
		public static final int umeng_socialize_pad_window_width = 0x7f08001c;	
	}

	public static final class drawable {
		public static final int blue_spot = 0x7f02002d;
		
		public static final int already_up_friend_circle_list = 0x7f020006;
		
		public static final int animation_progress_bar = 0x7f020007;
		public static final int arrow = 0x7f02000d;
		public static final int arrow_blue = 0x7f02000e;
		public static final int arrow_blue_new = 0x7f02000f;
		public static final int arrow_down = 0x7f020010;
		public static final int arrow_topull = 0x7f020011;
		public static final int arrow_up = 0x7f020012;
		public static final int background_album = 0x7f020016;
		public static final int background_circle_myremind = 0x7f020017;
		public static final int background_line_top = 0x7f020018;
		public static final int background_shadow_grey = 0x7f020019;
		public static final int background_shape_rectangle_blue = 0x7f02001a;
		public static final int background_shape_rectangle_dddddd = 0x7f02001b;
		public static final int background_shape_rectangle_green = 0x7f02001c;
		public static final int background_shape_rectangle_radius_10_blue = 0x7f02001d;
		public static final int background_shape_rectangle_radius_10_white = 0x7f02001e;
		public static final int background_shape_rectangle_red = 0x7f02001f;
		public static final int background_title_job_white = 0x7f020020;

		public static final int bar_code = 0x7f020023;
		public static final int base_list_divider_drawable = 0x7f020024;
		public static final int base_loading_small_icon = 0x7f020025;
		public static final int bg_border = 0x7f020026;
		public static final int bg_edittext = 0x7f020027;
		public static final int bg_transparent = 0x7f020028;
		public static final int button_solid = 0x7f020063;
		public static final int chat_edit = 0x7f020078;
		public static final int chat_edit_normal = 0x7f020079;
		
		public static final int bound = 0x7f02002e;
		public static final int boundary_circle_white = 0x7f02002f;
		public static final int btn_blue_normal_shape = 0x7f020031;
		public static final int btn_blue_pressed_shape = 0x7f020032;
		public static final int btn_blue_selector = 0x7f020033;
		public static final int btn_bottom_selector = 0x7f020034;
		public static final int btn_cancel_bj = 0x7f020035;
		public static final int btn_cancel_normal_shape = 0x7f020036;
		public static final int btn_cancel_pressed_shape = 0x7f020037;
		public static final int btn_gray_normal_shape = 0x7f020038;
		public static final int btn_gray_pressed_shape = 0x7f020039;
		public static final int btn_gray_selector = 0x7f02003a;
		public static final int btn_green_normal_shape = 0x7f02003b;
		public static final int btn_green_pressed_shape = 0x7f02003c;
		public static final int btn_green_selector = 0x7f02003d;
		public static final int btn_logout_normal_shape = 0x7f02003e;
		public static final int btn_logout_pressed_shape = 0x7f02003f;
		public static final int btn_selector = 0x7f020040;
		public static final int btn_style_alert_dialog_background = 0x7f020041;
		public static final int btn_style_alert_dialog_special = 0x7f020042;
		public static final int btn_white_normal_shape = 0x7f020043;
		public static final int btn_white_pressed_shape = 0x7f020044;
		public static final int btn_white_selector = 0x7f020045;
		public static final int bus = 0x7f020046;
		public static final int butten_pressed = 0x7f020047;
		public static final int butten_unpress = 0x7f020048;
		public static final int button_bbg = 0x7f020049;
		public static final int button_bg = 0x7f02004a;
		public static final int button_custom = 0x7f02004b;
		public static final int button_grid_bg = 0x7f02004c;
		public static final int button_job_title_left_green = 0x7f02004d;
		public static final int button_job_title_left_white = 0x7f02004e;
		public static final int button_job_title_right_green = 0x7f02004f;
		public static final int button_job_title_right_white = 0x7f020050;
		public static final int button_login_bg = 0x7f020051;
		public static final int button_myprofile_selector = 0x7f020052;
		public static final int bt_nobgd = 0x7f020030;
		public static final int button_normal_shape = 0x7f020053;

		public static final int button_register_bg = 0x7f020054;
		public static final int button_selector_shape = 0x7f020055;
		public static final int button_shape = 0x7f020056;
		public static final int button_shape_blue = 0x7f020057;
		public static final int button_shape_blue_pressed = 0x7f020058;
		public static final int button_shape_blue_selector = 0x7f020059;
		public static final int button_shape_gray = 0x7f02005a;
		public static final int button_shape_gray_white_selector = 0x7f02005b;
		public static final int button_shape_pressed = 0x7f02005c;
		public static final int button_shape_pressedone = 0x7f02005d;
		public static final int button_shape_red = 0x7f02005e;
		public static final int button_shape_red_pressed = 0x7f02005f;
		public static final int button_shape_red_selector = 0x7f020060;
		public static final int button_shape_white = 0x7f020061;
		public static final int button_shape_white_gray_selector = 0x7f020062;
		public static final int backgroud_campus = 0x7f020014;
		public static final int backgroud_login = 0x7f020015;
		public static final int blue_add=0x7f02002c;
		
		public static final int biz_tie_comment_floor_bg = 0x7f02002b;
		public static final int biz_pc_account_usr_icon = 0x7f020029;
		public static final int biz_tie_comment_expand_arrow = 0x7f02002a;
		
		public static final int chat_face_normal = 0x7f02007b;
		public static final int chat_face_pressed = 0x7f02007c;
		public static final int chat_face_selector = 0x7f02007d;
		public static final int chat_file_normal = 0x7f02007e;
		public static final int chat_file_pressed = 0x7f02007f;
		public static final int chat_file_selector = 0x7f020080;
		public static final int chat_image_normal = 0x7f020081;
		public static final int chat_image_pressed = 0x7f020082;
		public static final int chat_image_selector = 0x7f020083;
		public static final int chat_item_file = 0x7f020084;
		
		public static final int cd_blue = 0x7f020077;
		public static final int chat_error_item_bg = 0x7f02007a;
		
		public static final int add_org = 0x7f020004;
		public static final int add0 = 0x7f020002;
		public static final int add2x = 0x7f020003;
		public static final int appitem_del_btn_normal = 0x7f02000b;
		public static final int appitem_del_btn_pressed = 0x7f02000c;
		public static final int appitem_del_btn = 0x7f02000a;
		public static final int aihaozheyingdi = 0x7f020005;
		public static final int app_pref_bg = 0x7f020009;
		public static final int app_panel_video_icon = 0x7f020008;
		public static final int actionbar_camera_icon=0x7f020000;		
	
		public static final int banner=0x7f020021;
		public static final int baoguang=0x7f020022;
		public static final int add=0x7f020001;
		
		public static final int back=0x7f020013;
		public static final int campus_back=0x7f020066;
		public static final int campus_hot=0x7f020070;
		public static final int campus_coll=0x7f020067;
		public static final int campus_my=0x7f020074;
		public static final int campus_create_add=0x7f020069;
		public static final int campus_apply=0x7f020064;
		public static final int campus_join=0x7f020073;
		public static final int campus_reply=0x7f020076;
		public static final int campus_ping=0x7f020075;

		public static final int campus_content_add=0x7f020068;
		public static final int campus_img_add=0x7f020071;
		public static final int campus_img_photo=0x7f020072;
		public static final int campus_drop_down=0x7f02006e;
		public static final int campus_apply_fail=0x7f020065;
		public static final int campus_detail_intro=0x7f02006c;
		public static final int campus_detail_all=0x7f02006a;
		public static final int campus_detail_hot=0x7f02006b;
		public static final int campus_detail_quit=0x7f02006d;
		public static final int campus_goin=0x7f02006f;
		
	}

}
