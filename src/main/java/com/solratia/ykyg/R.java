package com.solratia.ykyg;

public final class R {
	public static final class anim {
		public static final int activity_down = 0x7f040000;
		public static final int activity_translate_in = 0x7f040001;
		public static final int activity_translate_out = 0x7f040002;
		public static final int activity_up = 0x7f040003;
		public static final int fade_in = 0x7f040004;
		public static final int fade_out = 0x7f040005;
		public static final int login_anim = 0x7f040006;
		public static final int menu_in = 0x7f040007;
		public static final int menu_out = 0x7f040008;
		public static final int pop_down = 0x7f040009;
		public static final int pop_enter = 0x7f04000a;
		public static final int pop_out = 0x7f04000b;
		public static final int pop_up = 0x7f04000c;
		public static final int popup_enter = 0x7f04000d;
		public static final int popup_exit = 0x7f04000e;
		public static final int push_left_in = 0x7f04000f;
		public static final int push_left_out = 0x7f040010;
		public static final int push_right_in = 0x7f040011;
		public static final int push_right_out = 0x7f040012;
	}
	public static final class attr {
		public static final int autoRefresh = 0x7f010002;
		public static final int hasStickyHeaders = 0x7f010003;
		/*
		         是否绘制在Header下面。
		     */
		public static final int isDrawingListUnderStickyHeader = 0x7f010004;
		public static final int drag_edge = 0x7f010013;
		public static final int header = 0x7f01000e;
		public static final int headerHeight = 0x7f01000f;
		public static final int headerVisibleHeight = 0x7f010010;
		public static final int isHeightMatchParent = 0x7f010000;
		public static final int isWidthMatchParent = 0x7f010001;
		public static final int loadingMoreBKColor = 0x7f010007;
		public static final int loadingMoreTextColor = 0x7f010005;
		public static final int loadingMoreTextSize = 0x7f010006;
		public static final int refreshArrowDown = 0x7f01000d;
		public static final int refreshArrowUp = 0x7f01000c;
		public static final int refreshTextColor = 0x7f010008;
		public static final int refreshTextSize = 0x7f010009;
		public static final int refreshTimeColor = 0x7f01000a;
		public static final int refreshTimeSize = 0x7f01000b;
		public static final int shape = 0x7f010011;
		public static final int svg_raw_resource = 0x7f010012;
		public static final int show_mode = 0x7f010014;
	}
	public static final class color {
		public static final int aliceblue = 0x7f08006a;
		public static final int antiquewhite = 0x7f080060;
		public static final int aqua = 0x7f0800c0;
		public static final int aquamarine = 0x7f0800a1;
		public static final int azure = 0x7f080068;
		public static final int backColor = 0x7f080026;
		public static final int background = 0x7f080030;
		public static final int beige = 0x7f080065;
		public static final int bg = 0x7f080022;
		public static final int bisque = 0x7f08004b;
		public static final int black = 0x7f0800cf;
		public static final int black_de = 0x7f080009;
		public static final int blanchedalmond = 0x7f080049;
		public static final int blue = 0x7f0800cb;
		public static final int blueviolet = 0x7f080099;
		public static final int brown = 0x7f08008e;
		public static final int burlywood = 0x7f080072;
		public static final int cadetblue = 0x7f0800af;
		public static final int card_background = 0x7f080005;
		public static final int card_shadow = 0x7f080006;
		public static final int chartreuse = 0x7f0800a2;
		public static final int chat_bg = 0x7f08000c;
		public static final int chat_emoji_button_active = 0x7f08000a;
		public static final int chat_emoji_list = 0x7f08000b;
		public static final int chocolate = 0x7f08007d;
		public static final int common_title = 0x7f08000e;
		public static final int coral = 0x7f080055;
		public static final int cornflowerblue = 0x7f0800ae;
		public static final int cornsilk = 0x7f080045;
		public static final int crimson = 0x7f080075;
		public static final int cyan = 0x7f0800c1;
		public static final int darkblue = 0x7f0800cd;
		public static final int darkcyan = 0x7f0800c7;
		public static final int darkgoldenrod = 0x7f080085;
		public static final int darkgray = 0x7f08008c;
		public static final int darkgreen = 0x7f0800ca;
		public static final int darkgrey = 0x7f08008d;
		public static final int darkkhaki = 0x7f080082;
		public static final int darkmagenta = 0x7f080097;
		public static final int darkolivegreen = 0x7f0800b0;
		public static final int darkorange = 0x7f080054;
		public static final int darkorchid = 0x7f080090;
		public static final int darkred = 0x7f080098;
		public static final int darksalmon = 0x7f08006f;
		public static final int darkseagreen = 0x7f080095;
		public static final int darkslateblue = 0x7f0800b3;
		public static final int darkslategray = 0x7f0800b9;
		public static final int darkslategrey = 0x7f0800ba;
		public static final int darkturquoise = 0x7f0800c5;
		public static final int darkviolet = 0x7f080092;
		public static final int deepcolor = 0x7f08002d;
		public static final int deeppink = 0x7f080059;
		public static final int deepskyblue = 0x7f0800c6;
		public static final int defaultTextColor = 0x7f080028;
		public static final int detail_bgColor = 0x7f080027;
		public static final int devide_line = 0x7f080010;
		public static final int dimgray = 0x7f0800ab;
		public static final int dimgrey = 0x7f0800ac;
		public static final int discuss_blue = 0x7f080018;
		public static final int discuss_writer = 0x7f080019;
		public static final int dodgerblue = 0x7f0800be;
		public static final int firebrick = 0x7f080086;
		public static final int floralwhite = 0x7f080043;
		public static final int footer = 0x7f080020;
		public static final int forestgreen = 0x7f0800bc;
		public static final int fuchsia = 0x7f08005a;
		public static final int gainsboro = 0x7f080074;
		public static final int ghostwhite = 0x7f080062;
		public static final int gold = 0x7f08004f;
		public static final int goldenrod = 0x7f080077;
		public static final int gray = 0x7f08009c;
		public static final int gray_font = 0x7f08000f;
		public static final int grays = 0x7f080023;
		public static final int green = 0x7f0800c9;
		public static final int greenyellow = 0x7f08008a;
		public static final int grey = 0x7f08009d;
		public static final int grey_0 = 0x7f080036;
		public static final int grey_1 = 0x7f080037;
		public static final int grey_2 = 0x7f080038;
		public static final int grey_3 = 0x7f080039;
		public static final int grey_4 = 0x7f08003a;
		public static final int grey_5 = 0x7f08003b;
		public static final int grey_6 = 0x7f08003c;
		public static final int grey_7 = 0x7f08003d;
		public static final int header = 0x7f08001f;
		public static final int holo_blue_bright = 0x7f0800dd;
		public static final int holo_blue_dark = 0x7f0800d7;
		public static final int holo_blue_light = 0x7f0800d4;
		public static final int holo_green_dark = 0x7f0800d8;
		public static final int holo_green_light = 0x7f0800d5;
		public static final int holo_orange_dark = 0x7f0800dc;
		public static final int holo_orange_light = 0x7f0800db;
		public static final int holo_purple = 0x7f0800da;
		public static final int holo_red_dark = 0x7f0800d9;
		public static final int holo_red_light = 0x7f0800d6;
		public static final int honeydew = 0x7f080069;
		public static final int hotel = 0x7f080001;
		public static final int hotpink = 0x7f080056;
		public static final int indianred = 0x7f08007f;
		public static final int indigo = 0x7f0800b1;
		public static final int item_1 = 0x7f08001c;
		public static final int item_2 = 0x7f08001d;
		public static final int item_common = 0x7f08001b;
		public static final int ivory = 0x7f08003f;
		public static final int khaki = 0x7f08006b;
		public static final int lavender = 0x7f080070;
		public static final int lavenderblush = 0x7f080047;
		public static final int lawngreen = 0x7f0800a3;
		public static final int lemonchiffon = 0x7f080044;
		public static final int lightblue = 0x7f08008b;
		public static final int lightcoral = 0x7f08006c;
		public static final int lightcyan = 0x7f080071;
		public static final int lightgoldenrodyellow = 0x7f08005e;
		public static final int lightgray = 0x7f08007a;
		public static final int lightgreen = 0x7f080094;
		public static final int lightgrey = 0x7f08007b;
		public static final int lightpink = 0x7f080051;
		public static final int lightsalmon = 0x7f080053;
		public static final int lightseagreen = 0x7f0800bd;
		public static final int lightskyblue = 0x7f08009a;
		public static final int lightslategray = 0x7f0800a5;
		public static final int lightslategrey = 0x7f0800a6;
		public static final int lightsteelblue = 0x7f080088;
		public static final int lightwhite = 0x7f080017;
		public static final int lightyellow = 0x7f080040;
		public static final int lime = 0x7f0800c3;
		public static final int limegreen = 0x7f0800b8;
		public static final int linen = 0x7f08005f;
		public static final int link = 0x7f080034;
		public static final int lite_blue = 0x7f080007;
		public static final int magenta = 0x7f08005b;
		public static final int maroon = 0x7f0800a0;
		public static final int mediumaquamarine = 0x7f0800ad;
		public static final int mediumblue = 0x7f0800cc;
		public static final int mediumorchid = 0x7f080084;
		public static final int mediumpurple = 0x7f080093;
		public static final int mediumseagreen = 0x7f0800b7;
		public static final int mediumslateblue = 0x7f0800a4;
		public static final int mediumspringgreen = 0x7f0800c4;
		public static final int mediumturquoise = 0x7f0800b2;
		public static final int mediumvioletred = 0x7f080080;
		public static final int midnightblue = 0x7f0800bf;
		public static final int mintcream = 0x7f080063;
		public static final int mistyrose = 0x7f08004a;
		public static final int moccasin = 0x7f08004c;
		public static final int more_title = 0x7f08000d;
		public static final int myblue = 0x7f080021;
		public static final int myradar = 0x7f080016;
		public static final int naming = 0x7f08002f;
		public static final int navajowhite = 0x7f08004d;
		public static final int navy = 0x7f0800ce;
		public static final int oldlace = 0x7f08005d;
		public static final int olive = 0x7f08009e;
		public static final int olivedrab = 0x7f0800a9;
		public static final int orange = 0x7f080052;
		public static final int orange_yellow = 0x7f080031;
		public static final int orangered = 0x7f080058;
		public static final int orchid = 0x7f080078;
		public static final int p2pm = 0x7f080000;
		public static final int palegoldenrod = 0x7f08006d;
		public static final int palegreen = 0x7f080091;
		public static final int paleturquoise = 0x7f080089;
		public static final int palevioletred = 0x7f080076;
		public static final int papayawhip = 0x7f080048;
		public static final int peachpuff = 0x7f08004e;
		public static final int peru = 0x7f08007e;
		public static final int photo_preview_select_album_layout_bg = 0x7f08001a;
		public static final int pink = 0x7f080050;
		public static final int plum = 0x7f080073;
		public static final int possible_result_points = 0x7f08002b;
		public static final int powderblue = 0x7f080087;
		public static final int pull_refresh_textview = 0x7f080024;
		public static final int purple = 0x7f08009f;
		public static final int radar_sp = 0x7f080012;
		public static final int red = 0x7f08005c;
		public static final int refresh_head_bg = 0x7f080025;
		public static final int remote_connect_text = 0x7f080032;
		public static final int remote_disconnect_text = 0x7f080033;
		public static final int result_view = 0x7f08002c;
		public static final int rosybrown = 0x7f080083;
		public static final int royalblue = 0x7f0800b5;
		public static final int saddlebrown = 0x7f080096;
		public static final int salmon = 0x7f080061;
		public static final int sandybrown = 0x7f080067;
		public static final int seaShell = 0x7f080046;
		public static final int seagreen = 0x7f0800bb;
		public static final int shadowcolor = 0x7f08002e;
		public static final int sienna = 0x7f08008f;
		public static final int silver = 0x7f080081;
		public static final int skyblue = 0x7f08009b;
		public static final int slateblue = 0x7f0800aa;
		public static final int slategray = 0x7f0800a7;
		public static final int slategrey = 0x7f0800a8;
		public static final int snow = 0x7f080042;
		public static final int springgreen = 0x7f0800c2;
		public static final int steelblue = 0x7f0800b4;
		public static final int style_divider_color = 0x7f0800d3;
		public static final int style_red = 0x7f0800d2;
		public static final int tab_bg = 0x7f080015;
		public static final int tab_text = 0x7f080013;
		public static final int tab_text_selected = 0x7f080014;
		public static final int tan = 0x7f08007c;
		public static final int teal = 0x7f0800c8;
		public static final int thistle = 0x7f080079;
		public static final int title = 0x7f080035;
		public static final int tomato = 0x7f080057;
		public static final int transparent = 0x7f0800d0;
		public static final int transparent2 = 0x7f0800d1;
		public static final int transparent_gray = 0x7f08001e;
		public static final int turquoise = 0x7f0800b6;
		public static final int viewfinder_frame = 0x7f080029;
		public static final int viewfinder_mask = 0x7f08002a;
		public static final int violet = 0x7f08006e;
		public static final int wheat = 0x7f080066;
		public static final int white = 0x7f08003e;
		public static final int whites = 0x7f080011;
		public static final int whitesmoke = 0x7f080064;
		public static final int window_background = 0x7f080008;
		public static final int xyh = 0x7f080004;
		public static final int yellow = 0x7f080041;
		public static final int ykyg = 0x7f080003;
		public static final int yyb = 0x7f080002;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f090000;
		public static final int activity_vertical_margin = 0x7f090001;
		public static final int header_hight = 0x7f090005;
		public static final int indicatoroffset = 0x7f090004;
		public static final int popmenu_h = 0x7f090002;
		public static final int popmenu_yoff = 0x7f090003;
	}
	public static final class drawable {
		public static final int acm_inputbox = 0x7f020000;
		public static final int bar_constact = 0x7f020001;
		public static final int bar_deynaimic = 0x7f020002;
		public static final int bar_light_pressed = 0x7f020003;
		public static final int bar_more = 0x7f020004;
		public static final int bar_news = 0x7f020005;
		public static final int bar_setting = 0x7f020006;
		public static final int barscode = 0x7f020007;
		public static final int barscode_selected = 0x7f020008;
		public static final int bg_yellow = 0x7f020009;
		public static final int bgd_relatly_line = 0x7f02000a;
		public static final int boss_unipay_icon_back = 0x7f02000b;
		public static final int bt_cancel = 0x7f02000c;
		public static final int bt_delete = 0x7f02000d;
		public static final int btn_back = 0x7f02000e;
		public static final int btn_back2 = 0x7f02000f;
		public static final int btn_back_hotel = 0x7f020010;
		public static final int btn_bottom_last = 0x7f020011;
		public static final int btn_bottom_last_normal = 0x7f020012;
		public static final int btn_bottom_last_pressed = 0x7f020013;
		public static final int btn_chat_activity = 0x7f020014;
		public static final int btn_chat_add_selector = 0x7f020015;
		public static final int btn_chat_bounds = 0x7f020016;
		public static final int btn_chat_card = 0x7f020017;
		public static final int btn_chat_dingzi = 0x7f020018;
		public static final int btn_chat_emo_selector = 0x7f020019;
		public static final int btn_chat_emoji_active = 0x7f02001a;
		public static final int btn_chat_emoji_list_active_selector = 0x7f02001b;
		public static final int btn_chat_emoji_list_selector = 0x7f02001c;
		public static final int btn_chat_emoji_nor = 0x7f02001d;
		public static final int btn_chat_emoji_pressed = 0x7f02001e;
		public static final int btn_chat_file = 0x7f02001f;
		public static final int btn_chat_hongbao = 0x7f020020;
		public static final int btn_chat_image = 0x7f020021;
		public static final int btn_chat_invite = 0x7f020022;
		public static final int btn_chat_music = 0x7f020023;
		public static final int btn_chat_notice = 0x7f020024;
		public static final int btn_chat_position = 0x7f020025;
		public static final int btn_chat_qunhuati = 0x7f020026;
		public static final int btn_chat_shopping = 0x7f020027;
		public static final int btn_chat_start = 0x7f020028;
		public static final int btn_chat_talk = 0x7f020029;
		public static final int btn_chat_video = 0x7f02002a;
		public static final int btn_chat_vote = 0x7f02002b;
		public static final int btn_chat_zhongcou = 0x7f02002c;
		public static final int btn_close = 0x7f02002d;
		public static final int btn_close_hotel = 0x7f02002e;
		public static final int btn_emoji = 0x7f02002f;
		public static final int btn_emoji_pressed = 0x7f020030;
		public static final int btn_keybord = 0x7f020031;
		public static final int btn_login_nor = 0x7f020032;
		public static final int btn_login_pressed = 0x7f020033;
		public static final int btn_login_selector = 0x7f020034;
		public static final int btn_more = 0x7f020035;
		public static final int btn_more_barcode = 0x7f020036;
		public static final int btn_more_pressed = 0x7f020037;
		public static final int btn_record = 0x7f020038;
		public static final int btn_record_pressed = 0x7f020039;
		public static final int btn_sound = 0x7f02003a;
		public static final int btn_talk = 0x7f02003b;
		public static final int btn_users = 0x7f02003c;
		public static final int buttom_bar_font = 0x7f02003d;
		public static final int button = 0x7f02003e;
		public static final int button_details_gohome = 0x7f02003f;
		public static final int caht_input_bg = 0x7f020040;
		public static final int chat_add_normal = 0x7f020041;
		public static final int chat_add_press = 0x7f020042;
		public static final int chat_emo_normal = 0x7f020043;
		public static final int chat_emo_press = 0x7f020044;
		public static final int chat_keyboard_normal = 0x7f020045;
		public static final int chat_keyboard_press = 0x7f020046;
		public static final int chat_voice_normal = 0x7f020047;
		public static final int chat_voice_press = 0x7f020048;
		public static final int chatfrom_bg = 0x7f020049;
		public static final int chatto_bg = 0x7f02004a;
		public static final int checkbox = 0x7f02004b;
		public static final int checkbox_normal = 0x7f02004c;
		public static final int checkbox_null = 0x7f02004d;
		public static final int circle_shape = 0x7f02004e;
		public static final int connect = 0x7f02004f;
		public static final int contact_list_buddy_item_bg = 0x7f020050;
		public static final int conversation_options_camera = 0x7f020051;
		public static final int conversation_options_multichat = 0x7f020052;
		public static final int conversation_options_qr = 0x7f020053;
		public static final int conversation_options_reflash = 0x7f020054;
		public static final int conversation_options_secretfile = 0x7f020055;
		public static final int croped = 0x7f020056;
		public static final int disconnect = 0x7f020057;
		public static final int dots = 0x7f020058;
		public static final int emotionstore_progresscancelbtn = 0x7f020059;
		public static final int fv_chat_content_l_pressed = 0x7f02005a;
		public static final int fv_chat_content_r_normal = 0x7f02005b;
		public static final int fv_chat_content_r_pressed = 0x7f02005c;
		public static final int h001 = 0x7f02005d;
		public static final int icon_cancel_focused = 0x7f02005e;
		public static final int icon_cancel_unfocused = 0x7f02005f;
		public static final int icon_delete_focused = 0x7f020060;
		public static final int icon_delete_unfocused = 0x7f020061;
		public static final int icon_en = 0x7f020062;
		public static final int icon_gcoding = 0x7f020063;
		public static final int icon_geo = 0x7f020064;
		public static final int icon_marka = 0x7f020065;
		public static final int icon_st = 0x7f020066;
		public static final int image_border = 0x7f020067;
		public static final int img_dot = 0x7f020068;
		public static final int indicator_expanded = 0x7f020069;
		public static final int indicator_unexpanded = 0x7f02006a;
		public static final int ipaddress_bg = 0x7f02006b;
		public static final int item_selected = 0x7f020107;
		public static final int layout_bg = 0x7f02006c;
		public static final int lbs_popup_bg = 0x7f02006d;
		public static final int list_conversation_press = 0x7f02006e;
		public static final int list_group_item_background = 0x7f02006f;
		public static final int list_group_item_background_selected = 0x7f020070;
		public static final int listview_bg_selected = 0x7f020071;
		public static final int listview_bg_selector = 0x7f020072;
		public static final int ll_bg = 0x7f020073;
		public static final int ll_bg_d = 0x7f020074;
		public static final int ll_top_bg = 0x7f020075;
		public static final int loading = 0x7f020076;
		public static final int loading_01 = 0x7f020077;
		public static final int loading_02 = 0x7f020078;
		public static final int loading_03 = 0x7f020079;
		public static final int loading_04 = 0x7f02007a;
		public static final int loading_05 = 0x7f02007b;
		public static final int loading_06 = 0x7f02007c;
		public static final int loading_07 = 0x7f02007d;
		public static final int loading_08 = 0x7f02007e;
		public static final int loading_09 = 0x7f02007f;
		public static final int loading_10 = 0x7f020080;
		public static final int loading_11 = 0x7f020081;
		public static final int loading_12 = 0x7f020082;
		public static final int loadingpng = 0x7f020083;
		public static final int location = 0x7f020084;
		public static final int login_btn = 0x7f020085;
		public static final int login_et_bg = 0x7f020086;
		public static final int login_picture_bg = 0x7f020087;
		public static final int logo_hotel = 0x7f020088;
		public static final int logo_hotel_mini = 0x7f020089;
		public static final int logo_mallm = 0x7f02008a;
		public static final int logo_mallm_mini = 0x7f02008b;
		public static final int logo_p2pm = 0x7f02008c;
		public static final int logo_p2pm_mini = 0x7f02008d;
		public static final int logo_sy = 0x7f02008e;
		public static final int logo_sy_mini = 0x7f02008f;
		public static final int logo_xyh = 0x7f020090;
		public static final int logo_xyh_mini = 0x7f020091;
		public static final int logo_ykyg = 0x7f020092;
		public static final int logo_ykyg_mini = 0x7f020093;
		public static final int logo_yyb = 0x7f020094;
		public static final int logo_yyb_mini = 0x7f020095;
		public static final int material_card = 0x7f020096;
		public static final int material_card_nos = 0x7f020097;
		public static final int material_card_nos_pressed = 0x7f020098;
		public static final int material_dialog_window = 0x7f020099;
		public static final int menu_divider = 0x7f020106;
		public static final int menu_normal = 0x7f020104;
		public static final int menu_pressed = 0x7f020105;
		public static final int menu_selector = 0x7f02009a;
		public static final int msp_demo_title = 0x7f02009b;
		public static final int msp_demo_title_bg = 0x7f02009c;
		public static final int myposition = 0x7f02009d;
		public static final int no_chat = 0x7f02009e;
		public static final int notification = 0x7f02009f;
		public static final int number_base = 0x7f0200a0;
		public static final int online_dotsselect = 0x7f0200a1;
		public static final int online_dotsunselect = 0x7f0200a2;
		public static final int option_selector = 0x7f0200a3;
		public static final int photo = 0x7f0200a4;
		public static final int photo_more = 0x7f0200a5;
		public static final int photo_selected = 0x7f0200a6;
		public static final int pop_bg = 0x7f0200a7;
		public static final int progress_bg = 0x7f0200a8;
		public static final int progressbar_bg = 0x7f0200a9;
		public static final int qb_down = 0x7f0200aa;
		public static final int qb_right = 0x7f0200ab;
		public static final int qb_scan_btn_flash_disable = 0x7f0200ac;
		public static final int qb_scan_btn_flash_down = 0x7f0200ad;
		public static final int qb_scan_btn_flash_nor = 0x7f0200ae;
		public static final int qb_scan_btn_myqrcode_down = 0x7f0200af;
		public static final int qb_scan_btn_myqrcode_nor = 0x7f0200b0;
		public static final int qb_scan_btn_photo_down = 0x7f0200b1;
		public static final int qb_scan_btn_photo_nor = 0x7f0200b2;
		public static final int qb_tenpay_loading_back_bg = 0x7f0200b3;
		public static final int qq_constact = 0x7f0200b4;
		public static final int qq_constact_all = 0x7f0200b5;
		public static final int qq_constact_font = 0x7f0200b6;
		public static final int qq_constact_group = 0x7f0200b7;
		public static final int qq_contact_list_add_bt_common = 0x7f0200b8;
		public static final int qq_contact_list_add_bt_pressed = 0x7f0200b9;
		public static final int qrcode_scan_line = 0x7f0200ba;
		public static final int qvip_bubble_aio_ptt_action_r_3 = 0x7f0200bb;
		public static final int qvip_pay_wallet_icon_arrow_right_normal = 0x7f0200bc;
		public static final int qzone_feed_hotbar_icon_star = 0x7f0200bd;
		public static final int qzone_list_icon_arrow = 0x7f0200be;
		public static final int record_animate_01 = 0x7f0200bf;
		public static final int record_animate_02 = 0x7f0200c0;
		public static final int record_animate_03 = 0x7f0200c1;
		public static final int record_animate_04 = 0x7f0200c2;
		public static final int record_animate_05 = 0x7f0200c3;
		public static final int record_animate_06 = 0x7f0200c4;
		public static final int record_animate_07 = 0x7f0200c5;
		public static final int record_animate_08 = 0x7f0200c6;
		public static final int record_animate_09 = 0x7f0200c7;
		public static final int record_animate_10 = 0x7f0200c8;
		public static final int record_animate_11 = 0x7f0200c9;
		public static final int record_animate_12 = 0x7f0200ca;
		public static final int record_animate_13 = 0x7f0200cb;
		public static final int record_animate_14 = 0x7f0200cc;
		public static final int record_bg = 0x7f0200cd;
		public static final int record_cancel = 0x7f0200ce;
		public static final int refresh_arrow = 0x7f0200cf;
		public static final int refresh_arrow_2 = 0x7f0200d0;
		public static final int refresh_progress = 0x7f0200d1;
		public static final int register_phone_bg = 0x7f0200d2;
		public static final int register_user_btn = 0x7f0200d3;
		public static final int sacn_pic = 0x7f0200d4;
		public static final int scan_ercode = 0x7f0200d5;
		public static final int scan_light = 0x7f0200d6;
		public static final int search = 0x7f0200d7;
		public static final int semi_black = 0x7f020103;
		public static final int sidebar_background = 0x7f0200d8;
		public static final int skin_aio_voice_nor = 0x7f0200d9;
		public static final int skin_conversation_title_right_btn = 0x7f0200da;
		public static final int skin_conversation_title_right_btn_selected = 0x7f0200db;
		public static final int skin_indicator_expanded = 0x7f0200dc;
		public static final int skin_indicator_unexpanded = 0x7f0200dd;
		public static final int skin_qzone_edit_jp_click = 0x7f0200de;
		public static final int skin_qzone_title_progress = 0x7f0200df;
		public static final int skin_tab_icon_contact_normal = 0x7f0200e0;
		public static final int skin_tab_icon_contact_selected = 0x7f0200e1;
		public static final int skin_tab_icon_conversation_normal = 0x7f0200e2;
		public static final int skin_tab_icon_conversation_selected = 0x7f0200e3;
		public static final int skin_tab_icon_more_normal = 0x7f0200e4;
		public static final int skin_tab_icon_more_selected = 0x7f0200e5;
		public static final int skin_tab_icon_plugin_normal = 0x7f0200e6;
		public static final int skin_tab_icon_plugin_selected = 0x7f0200e7;
		public static final int skin_tab_icon_setup_normal = 0x7f0200e8;
		public static final int skin_tab_icon_setup_selected = 0x7f0200e9;
		public static final int splash_hotel = 0x7f0200ea;
		public static final int splash_mallm = 0x7f0200eb;
		public static final int splash_p2pm = 0x7f0200ec;
		public static final int splash_sy = 0x7f0200ed;
		public static final int splash_xyh = 0x7f0200ee;
		public static final int splash_ykyg = 0x7f0200ef;
		public static final int splash_yyb = 0x7f0200f0;
		public static final int status_offline = 0x7f0200f1;
		public static final int status_online = 0x7f0200f2;
		public static final int status_online_btn = 0x7f0200f3;
		public static final int take_photo = 0x7f0200f4;
		public static final int terminal_icon_ios = 0x7f0200f5;
		public static final int terminal_icon_ios_pressed = 0x7f0200f6;
		public static final int terminal_icon_mobile = 0x7f0200f7;
		public static final int terminal_icon_pc = 0x7f0200f8;
		public static final int text_chat_notification = 0x7f0200f9;
		public static final int text_while = 0x7f0200fa;
		public static final int toolbar = 0x7f0200fb;
		public static final int toolbar_right = 0x7f0200fc;
		public static final int transparent = 0x7f020108;
		public static final int voice_to_short = 0x7f0200fd;
		public static final int wheel_bg = 0x7f0200fe;
		public static final int wheel_val = 0x7f0200ff;
		public static final int xrefreshview_arrow = 0x7f020100;
		public static final int zebra_ic_album = 0x7f020101;
		public static final int zebra_ic_bt_normal = 0x7f020102;
	}
	public static final class id {
		public static final int action_img = 0x7f070016;
		public static final int action_text = 0x7f070017;
		public static final int add_dots_container = 0x7f070050;
		public static final int add_viewpager = 0x7f07004f;
		public static final int app_cancle = 0x7f07004e;
		public static final int app_change_user = 0x7f07004c;
		public static final int app_exit = 0x7f07004d;
		public static final int auto_focus = 0x7f07000a;
		public static final int back = 0x7f07008f;
		public static final int base_header = 0x7f07001f;
		public static final int bmapView = 0x7f07002f;
		public static final int bottom = 0x7f070006;
		public static final int bt_clear = 0x7f07003a;
		public static final int bt_effect = 0x7f07003b;
		public static final int bt_ok = 0x7f07003c;
		public static final int btn_back = 0x7f07001a;
		public static final int btn_cancel = 0x7f070034;
		public static final int btn_cancle = 0x7f070084;
		public static final int btn_close = 0x7f07001b;
		public static final int btn_n = 0x7f07009d;
		public static final int btn_notice = 0x7f070020;
		public static final int btn_ok = 0x7f070035;
		public static final int btn_p = 0x7f07009e;
		public static final int btn_quninfo = 0x7f070021;
		public static final int btn_record = 0x7f070027;
		public static final int btn_sure = 0x7f070085;
		public static final int buttonLayout = 0x7f07009c;
		public static final int chart_face_gv = 0x7f070089;
		public static final int chart_from_container = 0x7f07005e;
		public static final int chart_to_container = 0x7f070067;
		public static final int chat_add_container = 0x7f07002b;
		public static final int chat_emoji_container = 0x7f07002a;
		public static final int chat_info = 0x7f07005c;
		public static final int chat_main = 0x7f07001e;
		public static final int chatfrom_audio = 0x7f070063;
		public static final int chatfrom_audio_status = 0x7f070065;
		public static final int chatfrom_content = 0x7f070060;
		public static final int chatfrom_icon = 0x7f07005f;
		public static final int chatfrom_img = 0x7f070061;
		public static final int chatfrom_location_text = 0x7f070062;
		public static final int chatfrom_second = 0x7f070064;
		public static final int chatto_audio = 0x7f07006c;
		public static final int chatto_content = 0x7f070069;
		public static final int chatto_icon = 0x7f070068;
		public static final int chatto_img = 0x7f07006a;
		public static final int chatto_location_text = 0x7f07006b;
		public static final int chatto_second = 0x7f07006d;
		public static final int check = 0x7f0700a3;
		public static final int child_fragment_news = 0x7f07002c;
		public static final int circle = 0x7f070000;
		public static final int common_constact = 0x7f07007b;
		public static final int common_top = 0x7f070076;
		public static final int constact_all = 0x7f07007d;
		public static final int constact_group = 0x7f07007c;
		public static final int contentView = 0x7f070098;
		public static final int controlLayout = 0x7f07003e;
		public static final int daytext = 0x7f0700ab;
		public static final int daywheel = 0x7f0700b1;
		public static final int decode = 0x7f07000b;
		public static final int decode_failed = 0x7f07000c;
		public static final int decode_succeeded = 0x7f07000d;
		public static final int device_address = 0x7f070091;
		public static final int device_beacon_uuid = 0x7f070092;
		public static final int device_major_minor = 0x7f070093;
		public static final int device_name = 0x7f070090;
		public static final int device_txPower_rssi = 0x7f070094;
		public static final int drop_down_head = 0x7f070088;
		public static final int emoji_list = 0x7f07005b;
		public static final int emoni_dots_container = 0x7f07005a;
		public static final int emoni_viewpager = 0x7f070059;
		public static final int encode_failed = 0x7f07000e;
		public static final int encode_succeeded = 0x7f07000f;
		public static final int face_img = 0x7f07008a;
		public static final int face_text = 0x7f07008b;
		public static final int fragment = 0x7f0700a5;
		public static final int grid_view = 0x7f070036;
		public static final int gridview = 0x7f070033;
		public static final int gridview_croped = 0x7f070096;
		public static final int gridview_img = 0x7f070095;
		public static final int h5pay = 0x7f0700a4;
		public static final int header_bar = 0x7f070019;
		public static final int hourtext = 0x7f0700ac;
		public static final int hourwheel = 0x7f0700b2;
		public static final int image = 0x7f070071;
		public static final int image_add = 0x7f070023;
		public static final int image_dot = 0x7f070086;
		public static final int image_emoji = 0x7f070024;
		public static final int image_keyboard = 0x7f070026;
		public static final int image_sound = 0x7f070025;
		public static final int img_normal_screen = 0x7f0700b6;
		public static final int inGridView = 0x7f070043;
		public static final int inInfo = 0x7f070042;
		public static final int info = 0x7f07003f;
		public static final int input_sms = 0x7f070029;
		public static final int isselected = 0x7f070072;
		public static final int item_image_grid_text = 0x7f070070;
		public static final int iv_content = 0x7f07003d;
		public static final int iv_loading = 0x7f070073;
		public static final int launch_product_query = 0x7f070010;
		public static final int lay_down = 0x7f070007;
		public static final int left = 0x7f070003;
		public static final int left_images = 0x7f0700bf;
		public static final int line = 0x7f070087;
		public static final int ll_constact_serach = 0x7f070075;
		public static final int ll_exit = 0x7f07004b;
		public static final int ll_news = 0x7f070080;
		public static final int ll_options = 0x7f070039;
		public static final int ll_title = 0x7f07008e;
		public static final int loading = 0x7f07002e;
		public static final int lostGridView = 0x7f070045;
		public static final int lostInfo = 0x7f070044;
		public static final int lv_content = 0x7f07006f;
		public static final int lv_news = 0x7f07002d;
		public static final int material_background = 0x7f070097;
		public static final int message = 0x7f07009b;
		public static final int message_chat_listview = 0x7f070022;
		public static final int message_content_root = 0x7f070099;
		public static final int message_content_view = 0x7f07009a;
		public static final int minutetext = 0x7f0700ad;
		public static final int minutewheel = 0x7f0700b3;
		public static final int monthtext = 0x7f0700aa;
		public static final int monthwheel = 0x7f0700b0;
		public static final int onlineInfo = 0x7f070040;
		public static final int pay = 0x7f0700a2;
		public static final int photo_bt_exit = 0x7f070048;
		public static final int photo_relativeLayout = 0x7f070047;
		public static final int popLayout = 0x7f07006e;
		public static final int preview_view = 0x7f07008c;
		public static final int product_price = 0x7f0700a1;
		public static final int product_subject = 0x7f0700a0;
		public static final int progress_load = 0x7f070066;
		public static final int pull_out = 0x7f070008;
		public static final int quit = 0x7f070011;
		public static final int recording_img = 0x7f0700a6;
		public static final int rectangle = 0x7f070001;
		public static final int refresh_view = 0x7f070037;
		public static final int request = 0x7f070038;
		public static final int restart_preview = 0x7f070012;
		public static final int return_scan_result = 0x7f070013;
		public static final int right = 0x7f070004;
		public static final int right_text = 0x7f0700bc;
		public static final int rl_chat = 0x7f07005d;
		public static final int root = 0x7f070018;
		public static final int search_book_contents_failed = 0x7f070014;
		public static final int search_book_contents_succeeded = 0x7f070015;
		public static final int secondtext = 0x7f0700ae;
		public static final int secondwheel = 0x7f0700b4;
		public static final int selected_view = 0x7f070009;
		public static final int send_sms = 0x7f070028;
		public static final int splashImageView = 0x7f0700a7;
		public static final int svg = 0x7f070002;
		public static final int talk = 0x7f070041;
		public static final int talk_img = 0x7f0700a8;
		public static final int title = 0x7f070030;
		public static final int title_bar = 0x7f070077;
		public static final int title_btn_left = 0x7f070078;
		public static final int title_btn_right = 0x7f07007a;
		public static final int title_txt = 0x7f070079;
		public static final int top = 0x7f070005;
		public static final int tv_cadmera = 0x7f070056;
		public static final int tv_came3ra = 0x7f070054;
		public static final int tv_camera = 0x7f070052;
		public static final int tv_complete = 0x7f070032;
		public static final int tv_content = 0x7f070031;
		public static final int tv_loading = 0x7f070074;
		public static final int tv_name = 0x7f07009f;
		public static final int tv_pdic2 = 0x7f070057;
		public static final int tv_pic = 0x7f070051;
		public static final int tv_pic2 = 0x7f070053;
		public static final int tv_title = 0x7f07001c;
		public static final int tv_url = 0x7f070083;
		public static final int tvd_came3ra = 0x7f070058;
		public static final int tvdd_pic = 0x7f070055;
		public static final int user_feel = 0x7f070082;
		public static final int user_img = 0x7f070049;
		public static final int user_name = 0x7f070081;
		public static final int user_picture = 0x7f07007e;
		public static final int user_text = 0x7f07004a;
		public static final int user_time = 0x7f07007f;
		public static final int viewfinder_view = 0x7f07008d;
		public static final int viewpager = 0x7f070046;
		public static final int webView = 0x7f07001d;
		public static final int wv = 0x7f0700b5;
		public static final int xrefreshview_footer_content = 0x7f0700b7;
		public static final int xrefreshview_footer_hint_textview = 0x7f0700b9;
		public static final int xrefreshview_footer_progressbar = 0x7f0700b8;
		public static final int xrefreshview_header_arrow = 0x7f0700c0;
		public static final int xrefreshview_header_content = 0x7f0700ba;
		public static final int xrefreshview_header_hint_textview = 0x7f0700bd;
		public static final int xrefreshview_header_progressbar = 0x7f0700c1;
		public static final int xrefreshview_header_text = 0x7f0700bb;
		public static final int xrefreshview_header_time = 0x7f0700be;
		public static final int yeartext = 0x7f0700a9;
		public static final int yearwheel = 0x7f0700af;
	}
	public static final class layout {
		public static final int action_model = 0x7f030000;
		public static final int activity_browser = 0x7f030001;
		public static final int activity_chat = 0x7f030002;
		public static final int activity_customer_service = 0x7f030003;
		public static final int activity_datetime = 0x7f030004;
		public static final int activity_geocoder = 0x7f030005;
		public static final int activity_image_grid = 0x7f030006;
		public static final int activity_image_ps = 0x7f030007;
		public static final int activity_main = 0x7f030008;
		public static final int activity_map = 0x7f030009;
		public static final int activity_mosaic = 0x7f03000a;
		public static final int activity_motorcade = 0x7f03000b;
		public static final int activity_photo = 0x7f03000c;
		public static final int adapter_motorcade = 0x7f03000d;
		public static final int app_exit = 0x7f03000e;
		public static final int chat_add_container = 0x7f03000f;
		public static final int chat_add_container_back = 0x7f030010;
		public static final int chat_emoji_container = 0x7f030011;
		public static final int chat_lv_item = 0x7f030012;
		public static final int common_grid_poplayout = 0x7f030013;
		public static final int common_item_image_grid = 0x7f030014;
		public static final int common_loading_view = 0x7f030015;
		public static final int common_poplayout_item = 0x7f030016;
		public static final int common_search_l = 0x7f030017;
		public static final int common_title_bar = 0x7f030018;
		public static final int customer_service_item = 0x7f030019;
		public static final int dialog_scan = 0x7f03001a;
		public static final int dot_image = 0x7f03001b;
		public static final int dropdown_lv_head = 0x7f03001c;
		public static final int face_gridview = 0x7f03001d;
		public static final int face_image_a = 0x7f03001e;
		public static final int face_image_qq = 0x7f03001f;
		public static final int fragment_code_scan = 0x7f030020;
		public static final int ibeacon = 0x7f030021;
		public static final int image_ps_gridview_item = 0x7f030022;
		public static final int layout_materialdialog = 0x7f030023;
		public static final int mosaics_menu_item = 0x7f030024;
		public static final int pay_external = 0x7f030025;
		public static final int pay_main = 0x7f030026;
		public static final int progressbar_item = 0x7f030027;
		public static final int record_dialog = 0x7f030028;
		public static final int splash = 0x7f030029;
		public static final int talk_dialog = 0x7f03002a;
		public static final int time_picker = 0x7f03002b;
		public static final int web_view = 0x7f03002c;
		public static final int xrefreshview_footer = 0x7f03002d;
		public static final int xrefreshview_header = 0x7f03002e;
	}
	public static final class string {
		public static final int about = 0x7f05002e;
		public static final int albumn = 0x7f05007a;
		public static final int all = 0x7f05004d;
		public static final int allphoto = 0x7f050074;
		public static final int app_cancle = 0x7f050022;
		public static final int app_change_user = 0x7f050023;
		public static final int app_exit_user = 0x7f050024;
		public static final int app_hotel = 0x7f050016;
		public static final int app_mallm = 0x7f05000e;
		public static final int app_p2pm = 0x7f050014;
		public static final int app_sy = 0x7f050010;
		public static final int app_xyh = 0x7f050012;
		public static final int app_ykyg = 0x7f05001a;
		public static final int app_yyb = 0x7f050018;
		public static final int audio = 0x7f05006d;
		public static final int btn_call = 0x7f050059;
		public static final int call = 0x7f05004f;
		public static final int cancel = 0x7f05007b;
		public static final int cancle = 0x7f050045;
		public static final int child_feel = 0x7f050056;
		public static final int choose_constact = 0x7f05005b;
		public static final int choose_image = 0x7f050037;
		public static final int clear = 0x7f05002b;
		public static final int cnews = 0x7f05004e;
		public static final int complete = 0x7f05002f;
		public static final int confirm = 0x7f05007f;
		public static final int contrator = 0x7f05006f;
		public static final int control = 0x7f05004b;
		public static final int device = 0x7f050055;
		public static final int download = 0x7f05007e;
		public static final int dynamic = 0x7f05005d;
		public static final int effect = 0x7f050033;
		public static final int effect_blur = 0x7f050035;
		public static final int effect_color = 0x7f050036;
		public static final int effect_grid = 0x7f050034;
		public static final int erase = 0x7f05002c;
		public static final int exit_confirm = 0x7f050080;
		public static final int finger_mode = 0x7f050030;
		public static final int friend_group = 0x7f050054;
		public static final int group = 0x7f05004c;
		public static final int hotel = 0x7f050015;
		public static final int instruction = 0x7f050064;
		public static final int instruction_pre = 0x7f050063;
		public static final int load = 0x7f05002a;
		public static final int location = 0x7f05006e;
		public static final int mallm = 0x7f05000d;
		public static final int mime = 0x7f05005e;
		public static final int mode_grid = 0x7f050032;
		public static final int mode_path = 0x7f050031;
		public static final int more = 0x7f050081;
		public static final int mosaics_tips = 0x7f050038;
		public static final int network_failed = 0x7f050078;
		public static final int newaudio = 0x7f050072;
		public static final int newphoto = 0x7f050071;
		public static final int no_data = 0x7f05001c;
		public static final int no_wifi = 0x7f05006a;
		public static final int no_wifi_hint = 0x7f050067;
		public static final int notif_server_starting = 0x7f050065;
		public static final int notif_title = 0x7f050066;
		public static final int p2pm = 0x7f050013;
		public static final int p2refresh_doing_end_refresh = 0x7f05003f;
		public static final int p2refresh_doing_head_refresh = 0x7f05003e;
		public static final int p2refresh_end_click_load_more = 0x7f05003b;
		public static final int p2refresh_end_load_more = 0x7f05003a;
		public static final int p2refresh_head_load_more = 0x7f050039;
		public static final int p2refresh_pull_to_refresh = 0x7f05003d;
		public static final int p2refresh_refresh_lasttime = 0x7f050040;
		public static final int p2refresh_release_refresh = 0x7f05003c;
		public static final int photo = 0x7f050073;
		public static final int pop_camera = 0x7f050020;
		public static final int pop_chat = 0x7f05001d;
		public static final int pop_reflash = 0x7f05001e;
		public static final int pop_sangzhao = 0x7f05001f;
		public static final int pop_scan = 0x7f050021;
		public static final int press_to_talk = 0x7f050025;
		public static final int recentchat = 0x7f05005a;
		public static final int sacn_dialog_title = 0x7f050028;
		public static final int save = 0x7f05002d;
		public static final int scan_retry = 0x7f050042;
		public static final int scan_tip = 0x7f050041;
		public static final int scan_title = 0x7f050043;
		public static final int scan_url = 0x7f050029;
		public static final int sd_pic = 0x7f050044;
		public static final int search = 0x7f05005c;
		public static final int select_folder = 0x7f050079;
		public static final int send = 0x7f050070;
		public static final int send_message_failed = 0x7f050076;
		public static final int send_photo_failed = 0x7f050077;
		public static final int start_server = 0x7f050068;
		public static final int stop_server = 0x7f050069;
		public static final int storage_warning = 0x7f05006b;
		public static final int sure = 0x7f050046;
		public static final int sy = 0x7f05000f;
		public static final int takephoto = 0x7f050075;
		public static final int tiaozheng = 0x7f05004a;
		public static final int title_activity_main = 0x7f050000;
		public static final int title_devices = 0x7f050027;
		public static final int tv_call1 = 0x7f050057;
		public static final int tv_call2 = 0x7f050058;
		public static final int tv_discuss = 0x7f050052;
		public static final int tv_friend = 0x7f050061;
		public static final int tv_group = 0x7f050051;
		public static final int tv_life = 0x7f050053;
		public static final int tv_loading = 0x7f05001b;
		public static final int tv_newfriend = 0x7f05005f;
		public static final int tv_phone = 0x7f050050;
		public static final int tv_tongxunlu = 0x7f050060;
		public static final int update_msg = 0x7f05007c;
		public static final int user_feel = 0x7f050048;
		public static final int user_name = 0x7f050047;
		public static final int user_time = 0x7f050049;
		public static final int version_update = 0x7f05007d;
		public static final int voice_to_short = 0x7f050026;
		public static final int wifi = 0x7f05006c;
		public static final int wifi_state = 0x7f050062;
		public static final int xrefreshview_footer_hint_normal = 0x7f050006;
		public static final int xrefreshview_footer_hint_ready = 0x7f050007;
		public static final int xrefreshview_header_hint_loading = 0x7f050004;
		public static final int xrefreshview_header_hint_normal = 0x7f050001;
		public static final int xrefreshview_header_hint_ready = 0x7f050002;
		public static final int xrefreshview_header_hint_refreshing = 0x7f050003;
		public static final int xrefreshview_header_last_time = 0x7f050005;
		public static final int xrefreshview_never_refresh = 0x7f050008;
		public static final int xrefreshview_refresh_days_ago = 0x7f05000c;
		public static final int xrefreshview_refresh_hours_ago = 0x7f05000b;
		public static final int xrefreshview_refresh_justnow = 0x7f050009;
		public static final int xrefreshview_refresh_minutes_ago = 0x7f05000a;
		public static final int xyh = 0x7f050011;
		public static final int ykyg = 0x7f050019;
		public static final int yyb = 0x7f050017;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f060001;
		public static final int AppTheme = 0x7f060000;
		public static final int ButtomBar = 0x7f060002;
		public static final int ButtomBarImgBtn = 0x7f060003;
		public static final int DialogStyle = 0x7f06000e;
		public static final int Dialogstyle = 0x7f06000d;
		public static final int MyDialogTheme = 0x7f06000f;
		public static final int PopupAnimation1 = 0x7f060009;
		public static final int Titleground = 0x7f060011;
		public static final int app_pop = 0x7f060005;
		public static final int grayText = 0x7f06000a;
		public static final int normalText = 0x7f06000b;
		public static final int popwin_anim_style = 0x7f060004;
		public static final int scan_dialog = 0x7f060006;
		public static final int smallText = 0x7f06000c;
		public static final int title_bg = 0x7f060010;
		public static final int top_all = 0x7f060008;
		public static final int top_group = 0x7f060007;
	}
	public static final class styleable {
		/**
		 * Attributes that can be used with a CircleImageView.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table  border="2" width="85%" align="center" cellpadding="5">
		 *   <thead>
		 *     <tr><th>Attribute</th><th>Description</th></tr>
		 *   </thead>
		 *   <tbody>
		 *     <tr><td><code>{@link #CircleImageView_shape com.solratia.ykyg:shape}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #CircleImageView_svg_raw_resource com.solratia.ykyg:svg_raw_resource}</code></td><td></td></tr>
		 *   </tbody>
		 * </table>
		 * @see #CircleImageView_shape
		 * @see #CircleImageView_svg_raw_resource
		 */
		public static final int[] CircleImageView = {
			0x7f010011, 0x7f010012
		};
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#shape}
		 * attribute's value can be found in the {@link #CircleImageView} array.
		 *
		 * @attr name com.solratia.ykyg:shape
		 */
		public static final int CircleImageView_shape = 0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#svg_raw_resource}
		 * attribute's value can be found in the {@link #CircleImageView} array.
		 *
		 * @attr name com.solratia.ykyg:svg_raw_resource
		 */
		public static final int CircleImageView_svg_raw_resource = 1;
		/**
		 * Attributes that can be used with a MsgListView.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table  border="2" width="85%" align="center" cellpadding="5">
		 *   <thead>
		 *     <tr><th>Attribute</th><th>Description</th></tr>
		 *   </thead>
		 *   <tbody>
		 *     <tr><td><code>{@link #MsgListView_loadingMoreBKColor com.solratia.ykyg:loadingMoreBKColor}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #MsgListView_loadingMoreTextColor com.solratia.ykyg:loadingMoreTextColor}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #MsgListView_loadingMoreTextSize com.solratia.ykyg:loadingMoreTextSize}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #MsgListView_refreshArrowDown com.solratia.ykyg:refreshArrowDown}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #MsgListView_refreshArrowUp com.solratia.ykyg:refreshArrowUp}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #MsgListView_refreshTextColor com.solratia.ykyg:refreshTextColor}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #MsgListView_refreshTextSize com.solratia.ykyg:refreshTextSize}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #MsgListView_refreshTimeColor com.solratia.ykyg:refreshTimeColor}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #MsgListView_refreshTimeSize com.solratia.ykyg:refreshTimeSize}</code></td><td></td></tr>
		 *   </tbody>
		 * </table>
		 * @see #MsgListView_loadingMoreBKColor
		 * @see #MsgListView_loadingMoreTextColor
		 * @see #MsgListView_loadingMoreTextSize
		 * @see #MsgListView_refreshArrowDown
		 * @see #MsgListView_refreshArrowUp
		 * @see #MsgListView_refreshTextColor
		 * @see #MsgListView_refreshTextSize
		 * @see #MsgListView_refreshTimeColor
		 * @see #MsgListView_refreshTimeSize
		 */
		public static final int[] MsgListView = {
			0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
			0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
			0x7f01000d
		};
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#loadingMoreBKColor}
		 * attribute's value can be found in the {@link #MsgListView} array.
		 *
		 * @attr name com.solratia.ykyg:loadingMoreBKColor
		 */
		public static final int MsgListView_loadingMoreBKColor = 2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#loadingMoreTextColor}
		 * attribute's value can be found in the {@link #MsgListView} array.
		 *
		 * @attr name com.solratia.ykyg:loadingMoreTextColor
		 */
		public static final int MsgListView_loadingMoreTextColor = 0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#loadingMoreTextSize}
		 * attribute's value can be found in the {@link #MsgListView} array.
		 *
		 * @attr name com.solratia.ykyg:loadingMoreTextSize
		 */
		public static final int MsgListView_loadingMoreTextSize = 1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#refreshArrowDown}
		 * attribute's value can be found in the {@link #MsgListView} array.
		 *
		 * @attr name com.solratia.ykyg:refreshArrowDown
		 */
		public static final int MsgListView_refreshArrowDown = 8;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#refreshArrowUp}
		 * attribute's value can be found in the {@link #MsgListView} array.
		 *
		 * @attr name com.solratia.ykyg:refreshArrowUp
		 */
		public static final int MsgListView_refreshArrowUp = 7;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#refreshTextColor}
		 * attribute's value can be found in the {@link #MsgListView} array.
		 *
		 * @attr name com.solratia.ykyg:refreshTextColor
		 */
		public static final int MsgListView_refreshTextColor = 3;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#refreshTextSize}
		 * attribute's value can be found in the {@link #MsgListView} array.
		 *
		 * @attr name com.solratia.ykyg:refreshTextSize
		 */
		public static final int MsgListView_refreshTextSize = 4;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#refreshTimeColor}
		 * attribute's value can be found in the {@link #MsgListView} array.
		 *
		 * @attr name com.solratia.ykyg:refreshTimeColor
		 */
		public static final int MsgListView_refreshTimeColor = 5;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#refreshTimeSize}
		 * attribute's value can be found in the {@link #MsgListView} array.
		 *
		 * @attr name com.solratia.ykyg:refreshTimeSize
		 */
		public static final int MsgListView_refreshTimeSize = 6;
		/**
		 * Attributes that can be used with a MyScrollView.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table  border="2" width="85%" align="center" cellpadding="5">
		 *   <thead>
		 *     <tr><th>Attribute</th><th>Description</th></tr>
		 *   </thead>
		 *   <tbody>
		 *     <tr><td><code>{@link #MyScrollView_header com.solratia.ykyg:header}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #MyScrollView_headerHeight com.solratia.ykyg:headerHeight}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #MyScrollView_headerVisibleHeight com.solratia.ykyg:headerVisibleHeight}</code></td><td></td></tr>
		 *   </tbody>
		 * </table>
		 * @see #MyScrollView_header
		 * @see #MyScrollView_headerHeight
		 * @see #MyScrollView_headerVisibleHeight
		 */
		public static final int[] MyScrollView = {
			0x7f01000e, 0x7f01000f, 0x7f010010
		};
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#header}
		 * attribute's value can be found in the {@link #MyScrollView} array.
		 *
		 * @attr name com.solratia.ykyg:header
		 */
		public static final int MyScrollView_header = 0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#headerHeight}
		 * attribute's value can be found in the {@link #MyScrollView} array.
		 *
		 * @attr name com.solratia.ykyg:headerHeight
		 */
		public static final int MyScrollView_headerHeight = 1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#headerVisibleHeight}
		 * attribute's value can be found in the {@link #MyScrollView} array.
		 *
		 * @attr name com.solratia.ykyg:headerVisibleHeight
		 */
		public static final int MyScrollView_headerVisibleHeight = 2;
		/**
		 * Attributes that can be used with a StickyListHeadersListView.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table  border="2" width="85%" align="center" cellpadding="5">
		 *   <thead>
		 *     <tr><th>Attribute</th><th>Description</th></tr>
		 *   </thead>
		 *   <tbody>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_cacheColorHint android:cacheColorHint}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_choiceMode android:choiceMode}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_clipToPadding android:clipToPadding}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_divider android:divider}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_dividerHeight android:dividerHeight}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_drawSelectorOnTop android:drawSelectorOnTop}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_fadingEdgeLength android:fadingEdgeLength}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_fastScrollEnabled android:fastScrollEnabled}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_listSelector android:listSelector}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_padding android:padding}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_paddingBottom android:paddingBottom}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_paddingLeft android:paddingLeft}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_paddingRight android:paddingRight}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_paddingTop android:paddingTop}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_requiresFadingEdge android:requiresFadingEdge}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_scrollbarStyle android:scrollbarStyle}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_android_scrollingCache android:scrollingCache}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_hasStickyHeaders com.solratia.ykyg:hasStickyHeaders}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #StickyListHeadersListView_isDrawingListUnderStickyHeader com.solratia.ykyg:isDrawingListUnderStickyHeader}</code></td><td></td></tr>
		 *   </tbody>
		 * </table>
		 * @see #StickyListHeadersListView_android_cacheColorHint
		 * @see #StickyListHeadersListView_android_choiceMode
		 * @see #StickyListHeadersListView_android_clipToPadding
		 * @see #StickyListHeadersListView_android_divider
		 * @see #StickyListHeadersListView_android_dividerHeight
		 * @see #StickyListHeadersListView_android_drawSelectorOnTop
		 * @see #StickyListHeadersListView_android_fadingEdgeLength
		 * @see #StickyListHeadersListView_android_fastScrollEnabled
		 * @see #StickyListHeadersListView_android_listSelector
		 * @see #StickyListHeadersListView_android_padding
		 * @see #StickyListHeadersListView_android_paddingBottom
		 * @see #StickyListHeadersListView_android_paddingLeft
		 * @see #StickyListHeadersListView_android_paddingRight
		 * @see #StickyListHeadersListView_android_paddingTop
		 * @see #StickyListHeadersListView_android_requiresFadingEdge
		 * @see #StickyListHeadersListView_android_scrollbarStyle
		 * @see #StickyListHeadersListView_android_scrollingCache
		 * @see #StickyListHeadersListView_hasStickyHeaders
		 * @see #StickyListHeadersListView_isDrawingListUnderStickyHeader
		 */
		public static final int[] StickyListHeadersListView = {
			0x0101007f, 0x010100d5, 0x010100d6, 0x010100d7,
			0x010100d8, 0x010100d9, 0x010100e0, 0x010100eb,
			0x010100fb, 0x010100fc, 0x010100fe, 0x01010101,
			0x01010129, 0x0101012a, 0x0101012b, 0x01010226,
			0x010103a5, 0x7f010003, 0x7f010004
		};
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#cacheColorHint}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:cacheColorHint
		 */
		public static final int StickyListHeadersListView_android_cacheColorHint = 11;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#choiceMode}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:choiceMode
		 */
		public static final int StickyListHeadersListView_android_choiceMode = 14;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#clipToPadding}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:clipToPadding
		 */
		public static final int StickyListHeadersListView_android_clipToPadding = 7;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#divider}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:divider
		 */
		public static final int StickyListHeadersListView_android_divider = 12;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#dividerHeight}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:dividerHeight
		 */
		public static final int StickyListHeadersListView_android_dividerHeight = 13;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#drawSelectorOnTop}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:drawSelectorOnTop
		 */
		public static final int StickyListHeadersListView_android_drawSelectorOnTop = 9;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#fadingEdgeLength}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:fadingEdgeLength
		 */
		public static final int StickyListHeadersListView_android_fadingEdgeLength = 6;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#fastScrollEnabled}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:fastScrollEnabled
		 */
		public static final int StickyListHeadersListView_android_fastScrollEnabled = 15;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#listSelector}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:listSelector
		 */
		public static final int StickyListHeadersListView_android_listSelector = 8;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#padding}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:padding
		 */
		public static final int StickyListHeadersListView_android_padding = 1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#paddingBottom}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:paddingBottom
		 */
		public static final int StickyListHeadersListView_android_paddingBottom = 5;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#paddingLeft}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:paddingLeft
		 */
		public static final int StickyListHeadersListView_android_paddingLeft = 2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#paddingRight}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:paddingRight
		 */
		public static final int StickyListHeadersListView_android_paddingRight = 4;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#paddingTop}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:paddingTop
		 */
		public static final int StickyListHeadersListView_android_paddingTop = 3;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#requiresFadingEdge}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:requiresFadingEdge
		 */
		public static final int StickyListHeadersListView_android_requiresFadingEdge = 16;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#scrollbarStyle}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:scrollbarStyle
		 */
		public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link android.R.attr#scrollingCache}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name android:scrollingCache
		 */
		public static final int StickyListHeadersListView_android_scrollingCache = 10;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#hasStickyHeaders}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name com.solratia.ykyg:hasStickyHeaders
		 */
		public static final int StickyListHeadersListView_hasStickyHeaders = 17;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#isDrawingListUnderStickyHeader}
		 * attribute's value can be found in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr name com.solratia.ykyg:isDrawingListUnderStickyHeader
		 */
		public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 18;
		/**
		 * Attributes that can be used with a SwipeLayout.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table  border="2" width="85%" align="center" cellpadding="5">
		 *   <thead>
		 *     <tr><th>Attribute</th><th>Description</th></tr>
		 *   </thead>
		 *   <tbody>
		 *     <tr><td><code>{@link #SwipeLayout_drag_edge com.solratia.ykyg:drag_edge}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #SwipeLayout_show_mode com.solratia.ykyg:show_mode}</code></td><td></td></tr>
		 *   </tbody>
		 * </table>
		 * @see #SwipeLayout_drag_edge
		 * @see #SwipeLayout_show_mode
		 */
		public static final int[] SwipeLayout = {
			0x7f010013, 0x7f010014
		};
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#drag_edge}
		 * attribute's value can be found in the {@link #SwipeLayout} array.
		 *
		 * @attr name com.solratia.ykyg:drag_edge
		 */
		public static final int SwipeLayout_drag_edge = 0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#show_mode}
		 * attribute's value can be found in the {@link #SwipeLayout} array.
		 *
		 * @attr name com.solratia.ykyg:show_mode
		 */
		public static final int SwipeLayout_show_mode = 1;
		/**
		 * Attributes that can be used with a XRefreshView.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table  border="2" width="85%" align="center" cellpadding="5">
		 *   <thead>
		 *     <tr><th>Attribute</th><th>Description</th></tr>
		 *   </thead>
		 *   <tbody>
		 *     <tr><td><code>{@link #XRefreshView_autoRefresh com.solratia.ykyg:autoRefresh}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #XRefreshView_isHeightMatchParent com.solratia.ykyg:isHeightMatchParent}</code></td><td></td></tr>
		 *     <tr><td><code>{@link #XRefreshView_isWidthMatchParent com.solratia.ykyg:isWidthMatchParent}</code></td><td></td></tr>
		 *   </tbody>
		 * </table>
		 * @see #XRefreshView_autoRefresh
		 * @see #XRefreshView_isHeightMatchParent
		 * @see #XRefreshView_isWidthMatchParent
		 */
		public static final int[] XRefreshView = {
			0x7f010000, 0x7f010001, 0x7f010002
		};
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#autoRefresh}
		 * attribute's value can be found in the {@link #XRefreshView} array.
		 *
		 * @attr name com.solratia.ykyg:autoRefresh
		 */
		public static final int XRefreshView_autoRefresh = 2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#isHeightMatchParent}
		 * attribute's value can be found in the {@link #XRefreshView} array.
		 *
		 * @attr name com.solratia.ykyg:isHeightMatchParent
		 */
		public static final int XRefreshView_isHeightMatchParent = 0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.solratia.ykyg.R.attr#isWidthMatchParent}
		 * attribute's value can be found in the {@link #XRefreshView} array.
		 *
		 * @attr name com.solratia.ykyg:isWidthMatchParent
		 */
		public static final int XRefreshView_isWidthMatchParent = 1;
	}
}
