package com.branelix.easyshade;

public final class R {
	public static final class anim {
		public static final int blink = 0x7f040000;
	}
	public static final class attr {
		public static final int buttonSize = 0x7f010005;
		public static final int circleCrop = 0x7f010004;
		public static final int colorScheme = 0x7f010006;
		public static final int imageAspectRatio = 0x7f010003;
		public static final int imageAspectRatioAdjust = 0x7f010002;
		public static final int metaButtonBarButtonStyle = 0x7f010001;
		public static final int metaButtonBarStyle = 0x7f010000;
		public static final int scopeUris = 0x7f010007;
	}
	public static final class color {
		public static final int ampel_green = 0x7f070000;
		public static final int ampel_red = 0x7f070001;
		public static final int ampel_yellow = 0x7f070002;
		public static final int black_overlay = 0x7f070003;
		public static final int common_action_bar_splitter = 0x7f070004;
		public static final int common_google_signin_btn_text_dark = 0x7f07001f;
		public static final int common_google_signin_btn_text_dark_default = 0x7f070005;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f070006;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f070007;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f070008;
		public static final int common_google_signin_btn_text_light = 0x7f070020;
		public static final int common_google_signin_btn_text_light_default = 0x7f070009;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f07000a;
		public static final int common_google_signin_btn_text_light_focused = 0x7f07000b;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f07000c;
		public static final int common_plus_signin_btn_text_dark = 0x7f070021;
		public static final int common_plus_signin_btn_text_dark_default = 0x7f07000d;
		public static final int common_plus_signin_btn_text_dark_disabled = 0x7f07000e;
		public static final int common_plus_signin_btn_text_dark_focused = 0x7f07000f;
		public static final int common_plus_signin_btn_text_dark_pressed = 0x7f070010;
		public static final int common_plus_signin_btn_text_light = 0x7f070022;
		public static final int common_plus_signin_btn_text_light_default = 0x7f070011;
		public static final int common_plus_signin_btn_text_light_disabled = 0x7f070012;
		public static final int common_plus_signin_btn_text_light_focused = 0x7f070013;
		public static final int common_plus_signin_btn_text_light_pressed = 0x7f070014;
		public static final int dark = 0x7f070015;
		public static final int dark_gray = 0x7f070016;
		public static final int datatransfer_back_gray = 0x7f070017;
		public static final int gray = 0x7f070018;
		public static final int measurement_back_color1 = 0x7f070019;
		public static final int measurement_back_color2 = 0x7f07001a;
		public static final int measurement_back_color3 = 0x7f07001b;
		public static final int red = 0x7f07001c;
		public static final int transparent = 0x7f07001d;
		public static final int vita_pink = 0x7f07001e;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f060000;
		public static final int activity_vertical_margin = 0x7f060001;
	}
	public static final class drawable {
		public static final int actionbar_background = 0x7f020000;
		public static final int add = 0x7f020001;
		public static final int add_active = 0x7f020002;
		public static final int app_background = 0x7f020003;
		public static final int background_datatransfer = 0x7f020004;
		public static final int background_datatransfer_gray = 0x7f020005;
		public static final int bleach_guide = 0x7f020006;
		public static final int bleach_guide_aktiv = 0x7f020007;
		public static final int bleachedguide = 0x7f020008;
		public static final int btn_add = 0x7f020009;
		public static final int btn_background = 0x7f02000a;
		public static final int btn_bleach_guide = 0x7f02000b;
		public static final int btn_clear_measurement = 0x7f02000c;
		public static final int btn_ok = 0x7f02000d;
		public static final int btn_show_details = 0x7f02000e;
		public static final int btn_show_lab = 0x7f02000f;
		public static final int btn_text = 0x7f020010;
		public static final int btn_use_cam = 0x7f020011;
		public static final int btn_use_file = 0x7f020012;
		public static final int btn_use_memory_down = 0x7f020013;
		public static final int btn_use_memory_up = 0x7f020014;
		public static final int btn_zahn_3d = 0x7f020015;
		public static final int btn_zahn_bleached = 0x7f020016;
		public static final int btn_zahn_blocs = 0x7f020017;
		public static final int btn_zahn_cl = 0x7f020018;
		public static final int btn_zahn_cl3d = 0x7f020019;
		public static final int btn_zoom_pan = 0x7f02001a;
		public static final int color_lab = 0x7f02001b;
		public static final int colorsystem_1 = 0x7f02001c;
		public static final int common_full_open_on_phone = 0x7f02001d;
		public static final int common_google_signin_btn_icon_dark = 0x7f02001e;
		public static final int common_google_signin_btn_icon_dark_disabled = 0x7f02001f;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f020020;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f020021;
		public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020022;
		public static final int common_google_signin_btn_icon_light = 0x7f020023;
		public static final int common_google_signin_btn_icon_light_disabled = 0x7f020024;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f020025;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f020026;
		public static final int common_google_signin_btn_icon_light_pressed = 0x7f020027;
		public static final int common_google_signin_btn_text_dark = 0x7f020028;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f020029;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f02002a;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f02002b;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f02002c;
		public static final int common_google_signin_btn_text_light = 0x7f02002d;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f02002e;
		public static final int common_google_signin_btn_text_light_focused = 0x7f02002f;
		public static final int common_google_signin_btn_text_light_normal = 0x7f020030;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f020031;
		public static final int common_ic_googleplayservices = 0x7f020032;
		public static final int common_plus_signin_btn_icon_dark = 0x7f020033;
		public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020034;
		public static final int common_plus_signin_btn_icon_dark_focused = 0x7f020035;
		public static final int common_plus_signin_btn_icon_dark_normal = 0x7f020036;
		public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f020037;
		public static final int common_plus_signin_btn_icon_light = 0x7f020038;
		public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020039;
		public static final int common_plus_signin_btn_icon_light_focused = 0x7f02003a;
		public static final int common_plus_signin_btn_icon_light_normal = 0x7f02003b;
		public static final int common_plus_signin_btn_icon_light_pressed = 0x7f02003c;
		public static final int common_plus_signin_btn_text_dark = 0x7f02003d;
		public static final int common_plus_signin_btn_text_dark_disabled = 0x7f02003e;
		public static final int common_plus_signin_btn_text_dark_focused = 0x7f02003f;
		public static final int common_plus_signin_btn_text_dark_normal = 0x7f020040;
		public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020041;
		public static final int common_plus_signin_btn_text_light = 0x7f020042;
		public static final int common_plus_signin_btn_text_light_disabled = 0x7f020043;
		public static final int common_plus_signin_btn_text_light_focused = 0x7f020044;
		public static final int common_plus_signin_btn_text_light_normal = 0x7f020045;
		public static final int common_plus_signin_btn_text_light_pressed = 0x7f020046;
		public static final int esv = 0x7f020047;
		public static final int esv_aktiv = 0x7f020048;
		public static final int esv_pfeil_down = 0x7f020049;
		public static final int esv_pfeil_down_aktiv = 0x7f02004a;
		public static final int esv_pfeil_up = 0x7f02004b;
		public static final int esv_pfeil_up_aktiv = 0x7f02004c;
		public static final int guide_marker = 0x7f02004d;
		public static final int ic_action_overflow = 0x7f02004e;
		public static final int ic_add_box = 0x7f02004f;
		public static final int ic_arrow_pink = 0x7f020050;
		public static final int ic_bluetooth_audio = 0x7f020051;
		public static final int ic_bluetooth_audio_black = 0x7f020052;
		public static final int ic_bluetooth_grey = 0x7f020053;
		public static final int ic_btn_details = 0x7f020054;
		public static final int ic_btn_details_old = 0x7f020055;
		public static final int ic_btn_lab = 0x7f020056;
		public static final int ic_btn_ok = 0x7f020057;
		public static final int ic_btn_zoom_pan = 0x7f020058;
		public static final int ic_camera_alt_white = 0x7f020059;
		public static final int ic_delete_black_48dp = 0x7f02005a;
		public static final int ic_delete_white = 0x7f02005b;
		public static final int ic_easyshade_adv_4 = 0x7f02005c;
		public static final int ic_easyshade_adv_5 = 0x7f02005d;
		public static final int ic_folder_open = 0x7f02005e;
		public static final int ic_image = 0x7f02005f;
		public static final int ic_menu_white = 0x7f020060;
		public static final int ic_share = 0x7f020061;
		public static final int ic_vita_logo = 0x7f020062;
		public static final int icon = 0x7f020063;
		public static final int nature_1 = 0x7f020064;
		public static final int nature_2 = 0x7f020065;
		public static final int nature_3 = 0x7f020066;
		public static final int nature_4 = 0x7f020067;
		public static final int nature_5 = 0x7f020068;
		public static final int no_easyshade = 0x7f020069;
		public static final int ordner = 0x7f02006a;
		public static final int ordner_aktiv = 0x7f02006b;
		public static final int round_button = 0x7f02006c;
		public static final int simple_border = 0x7f02006d;
		public static final int splash_bg = 0x7f02006e;
		public static final int text = 0x7f02006f;
		public static final int text_active = 0x7f020070;
		public static final int vita_logo_txt = 0x7f020071;
		public static final int zahn_3d = 0x7f020072;
		public static final int zahn_3d_aktiv = 0x7f020073;
		public static final int zahn_bleached = 0x7f020074;
		public static final int zahn_bleached_aktiv = 0x7f020075;
		public static final int zahn_blocs = 0x7f020076;
		public static final int zahn_blocs_aktiv = 0x7f020077;
		public static final int zahn_cl = 0x7f020078;
		public static final int zahn_cl3d = 0x7f020079;
		public static final int zahn_cl3d_aktiv = 0x7f02007a;
		public static final int zahn_cl_aktiv = 0x7f02007b;
	}
	public static final class id {
		public static final int action_archive = 0x7f0b0040;
		public static final int action_impressum = 0x7f0b0041;
		public static final int action_search = 0x7f0b003f;
		public static final int adjust_height = 0x7f0b0000;
		public static final int adjust_width = 0x7f0b0001;
		public static final int archive_emptylist = 0x7f0b000d;
		public static final int archive_listview = 0x7f0b000c;
		public static final int arcow_btn_delete = 0x7f0b0036;
		public static final int arcow_image = 0x7f0b0034;
		public static final int arcow_text = 0x7f0b0035;
		public static final int auto = 0x7f0b0006;
		public static final int bleaom_content_view = 0x7f0b0009;
		public static final int bleaom_guide = 0x7f0b000a;
		public static final int bleaom_marker = 0x7f0b000b;
		public static final int bottomImage = 0x7f0b0029;
		public static final int current_zoom = 0x7f0b002e;
		public static final int dark = 0x7f0b0007;
		public static final int dataer_btn_3d = 0x7f0b001a;
		public static final int dataer_btn_add = 0x7f0b0020;
		public static final int dataer_btn_bleach_zoom = 0x7f0b0021;
		public static final int dataer_btn_bleached = 0x7f0b001f;
		public static final int dataer_btn_blocs = 0x7f0b001e;
		public static final int dataer_btn_cl = 0x7f0b001b;
		public static final int dataer_btn_cl3d = 0x7f0b0019;
		public static final int dataer_btn_clear_meas = 0x7f0b0022;
		public static final int dataer_btn_detail = 0x7f0b001c;
		public static final int dataer_btn_lab = 0x7f0b001d;
		public static final int dataer_btn_ok = 0x7f0b0033;
		public static final int dataer_btn_share = 0x7f0b0012;
		public static final int dataer_btn_textfield = 0x7f0b0018;
		public static final int dataer_btn_use_cam = 0x7f0b0014;
		public static final int dataer_btn_use_file = 0x7f0b0015;
		public static final int dataer_btn_use_memory = 0x7f0b0016;
		public static final int dataer_btn_zoom_pan = 0x7f0b0017;
		public static final int dataer_fullscreen = 0x7f0b000e;
		public static final int dataer_image = 0x7f0b0010;
		public static final int dataer_img_status = 0x7f0b0011;
		public static final int dataer_measureview_frame = 0x7f0b000f;
		public static final int easyow_img_icon = 0x7f0b0037;
		public static final int easyow_txt = 0x7f0b0038;
		public static final int frag_seleice_bt = 0x7f0b003a;
		public static final int frag_seleice_image = 0x7f0b0039;
		public static final int frag_seleice_name = 0x7f0b003b;
		public static final int icon_only = 0x7f0b0003;
		public static final int img = 0x7f0b002a;
		public static final int imprum_textVersion = 0x7f0b0024;
		public static final int imprum_webview = 0x7f0b0023;
		public static final int light = 0x7f0b0008;
		public static final int main_emptylist = 0x7f0b0026;
		public static final int main_listview = 0x7f0b0025;
		public static final int main_selected_device = 0x7f0b0027;
		public static final int none = 0x7f0b0002;
		public static final int scrollView = 0x7f0b0013;
		public static final int scroll_position = 0x7f0b002c;
		public static final int splash_logo = 0x7f0b002f;
		public static final int standard = 0x7f0b0004;
		public static final int textView = 0x7f0b003c;
		public static final int textet_root_layout = 0x7f0b003d;
		public static final int textet_text = 0x7f0b003e;
		public static final int topImage = 0x7f0b0028;
		public static final int top_text_line = 0x7f0b002b;
		public static final int view_pager = 0x7f0b0030;
		public static final int wide = 0x7f0b0005;
		public static final int zoomed_rect = 0x7f0b002d;
		public static final int zoompan_content_view = 0x7f0b0031;
		public static final int zoompan_guide = 0x7f0b0032;
	}
	public static final class integer {
		public static final int google_play_services_version = 0x7f080000;
	}
	public static final class layout {
		public static final int activity_bleach_zoom = 0x7f030000;
		public static final int activity_browse_archive = 0x7f030001;
		public static final int activity_datatransfer = 0x7f030002;
		public static final int activity_fullscreen_test = 0x7f030003;
		public static final int activity_impressum = 0x7f030004;
		public static final int activity_main = 0x7f030005;
		public static final int activity_mirroring_example = 0x7f030006;
		public static final int activity_single_touchimageview = 0x7f030007;
		public static final int activity_splash = 0x7f030008;
		public static final int activity_switch_image_example = 0x7f030009;
		public static final int activity_switch_scaletype_example = 0x7f03000a;
		public static final int activity_viewpager_example = 0x7f03000b;
		public static final int activity_zoom_pan = 0x7f03000c;
		public static final int archive_row = 0x7f03000d;
		public static final int easyshade_row = 0x7f03000e;
		public static final int empty_archiv_row = 0x7f03000f;
		public static final int emptylist = 0x7f030010;
		public static final int fragment_selected_device = 0x7f030011;
		public static final int system_3d_master = 0x7f030012;
		public static final int text_widget = 0x7f030013;
	}
	public static final class menu {
		public static final int main = 0x7f0a0000;
	}
	public static final class string {
		public static final int action_settings = 0x7f05001d;
		public static final int app_name = 0x7f05001e;
		public static final int archive_placeholder = 0x7f05001f;
		public static final int auth_google_play_services_client_facebook_display_name = 0x7f05003f;
		public static final int auth_google_play_services_client_google_display_name = 0x7f050040;
		public static final int bluetooth_needed = 0x7f050020;
		public static final int bluetooth_warning = 0x7f050021;
		public static final int choose_image = 0x7f050022;
		public static final int common_google_play_services_api_unavailable_text = 0x7f050000;
		public static final int common_google_play_services_enable_button = 0x7f050001;
		public static final int common_google_play_services_enable_text = 0x7f050002;
		public static final int common_google_play_services_enable_title = 0x7f050003;
		public static final int common_google_play_services_install_button = 0x7f050004;
		public static final int common_google_play_services_install_text_phone = 0x7f050005;
		public static final int common_google_play_services_install_text_tablet = 0x7f050006;
		public static final int common_google_play_services_install_title = 0x7f050007;
		public static final int common_google_play_services_invalid_account_text = 0x7f050008;
		public static final int common_google_play_services_invalid_account_title = 0x7f050009;
		public static final int common_google_play_services_network_error_text = 0x7f05000a;
		public static final int common_google_play_services_network_error_title = 0x7f05000b;
		public static final int common_google_play_services_notification_ticker = 0x7f05000c;
		public static final int common_google_play_services_restricted_profile_text = 0x7f05000d;
		public static final int common_google_play_services_restricted_profile_title = 0x7f05000e;
		public static final int common_google_play_services_sign_in_failed_text = 0x7f05000f;
		public static final int common_google_play_services_sign_in_failed_title = 0x7f050010;
		public static final int common_google_play_services_unknown_issue = 0x7f050011;
		public static final int common_google_play_services_unsupported_text = 0x7f050012;
		public static final int common_google_play_services_unsupported_title = 0x7f050013;
		public static final int common_google_play_services_update_button = 0x7f050014;
		public static final int common_google_play_services_update_text = 0x7f050015;
		public static final int common_google_play_services_update_title = 0x7f050016;
		public static final int common_google_play_services_updating_text = 0x7f050017;
		public static final int common_google_play_services_updating_title = 0x7f050018;
		public static final int common_google_play_services_wear_update_text = 0x7f050019;
		public static final int common_open_on_phone = 0x7f05001a;
		public static final int common_signin_button_text = 0x7f05001b;
		public static final int common_signin_button_text_long = 0x7f05001c;
		public static final int content_indicate_bt_status = 0x7f050023;
		public static final int content_take_image = 0x7f050024;
		public static final int device_row_placeholder = 0x7f050025;
		public static final int dummy_button = 0x7f050026;
		public static final int dummy_content = 0x7f050027;
		public static final int found_devices = 0x7f050028;
		public static final int get_current_zoom = 0x7f050041;
		public static final int get_scroll_position = 0x7f050042;
		public static final int get_zoomed_rect = 0x7f050043;
		public static final int hello = 0x7f050044;
		public static final int hello_blank_fragment = 0x7f050029;
		public static final int menu_add = 0x7f05002a;
		public static final int menu_archiv = 0x7f05002b;
		public static final int menu_change_system = 0x7f05002c;
		public static final int menu_impressum = 0x7f05002d;
		public static final int mirror_touchimageview = 0x7f050045;
		public static final int mirroring_text = 0x7f050046;
		public static final int no_devices = 0x7f05002e;
		public static final int not_enough_memory = 0x7f05002f;
		public static final int not_searching_devices = 0x7f050030;
		public static final int permission_rationale_location = 0x7f050031;
		public static final int search_devices = 0x7f050032;
		public static final int send_image = 0x7f050033;
		public static final int single_touchimageview = 0x7f050047;
		public static final int swipe_viewpager = 0x7f050048;
		public static final int switch_image_example = 0x7f050049;
		public static final int switch_image_text = 0x7f05004a;
		public static final int switch_scaletype_example = 0x7f05004b;
		public static final int switch_scaletype_text = 0x7f05004c;
		public static final int system_3Dmaster = 0x7f050034;
		public static final int system_classical = 0x7f050035;
		public static final int title_activity_bleach_zoom = 0x7f050036;
		public static final int title_activity_browse_archive = 0x7f050037;
		public static final int title_activity_comm = 0x7f050038;
		public static final int title_activity_datatransfer = 0x7f050039;
		public static final int title_activity_discover = 0x7f05003a;
		public static final int title_activity_fullscreen_test = 0x7f05003b;
		public static final int title_activity_impressum = 0x7f05003c;
		public static final int title_activity_main = 0x7f05003d;
		public static final int title_activity_splash = 0x7f05003e;
		public static final int viewpager_example = 0x7f05004d;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f090000;
		public static final int AppTheme = 0x7f090001;
		public static final int AppTheme_ActionBar_TitleTextStyle = 0x7f090002;
		public static final int CustomAlertDialogStyle = 0x7f090003;
		public static final int OverFlow = 0x7f090004;
		public static final int VitaActionBar = 0x7f090005;
		public static final int WaitDialogTheme = 0x7f090006;
	}
	public static final class styleable {
		/**
		 * Attributes that can be used with a ButtonBarContainerTheme.
		 * 
		 * @see #ButtonBarContainerTheme_metaButtonBarButtonStyle
		 * @see #ButtonBarContainerTheme_metaButtonBarStyle
		 */
		public static final int[] ButtonBarContainerTheme = {
				0x7f010000, 0x7f010001
		};

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.branelix.easyshade.R.attr#metaButtonBarButtonStyle} attribute's value can be found in the
		 * {@link #ButtonBarContainerTheme} array.
		 * 
		 * @attr name com.branelix.easyshade:metaButtonBarButtonStyle
		 */
		public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.branelix.easyshade.R.attr#metaButtonBarStyle} attribute's value can be found in the
		 * {@link #ButtonBarContainerTheme} array.
		 * 
		 * @attr name com.branelix.easyshade:metaButtonBarStyle
		 */
		public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;

		/**
		 * Attributes that can be used with a LoadingImageView.
		 * 
		 * @see #LoadingImageView_circleCrop
		 * @see #LoadingImageView_imageAspectRatio
		 * @see #LoadingImageView_imageAspectRatioAdjust
		 */
		public static final int[] LoadingImageView = {
				0x7f010002, 0x7f010003, 0x7f010004
		};

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.branelix.easyshade.R.attr#circleCrop} attribute's value can be found in the
		 * {@link #LoadingImageView} array.
		 * 
		 * @attr name com.branelix.easyshade:circleCrop
		 */
		public static final int LoadingImageView_circleCrop = 2;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.branelix.easyshade.R.attr#imageAspectRatio} attribute's value can be found in the
		 * {@link #LoadingImageView} array.
		 * 
		 * @attr name com.branelix.easyshade:imageAspectRatio
		 */
		public static final int LoadingImageView_imageAspectRatio = 1;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.branelix.easyshade.R.attr#imageAspectRatioAdjust} attribute's value can be found in the
		 * {@link #LoadingImageView} array.
		 * 
		 * @attr name com.branelix.easyshade:imageAspectRatioAdjust
		 */
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;

		/**
		 * Attributes that can be used with a SignInButton.
		 * 
		 * @see #SignInButton_buttonSize
		 * @see #SignInButton_colorScheme
		 * @see #SignInButton_scopeUris
		 */
		public static final int[] SignInButton = {
				0x7f010005, 0x7f010006, 0x7f010007
		};

		/**
		 * <p>
		 * This symbol is the offset where the {@link com.branelix.easyshade.R.attr#buttonSize} attribute's value
		 * can be found in the {@link #SignInButton} array.
		 * 
		 * @attr name com.branelix.easyshade:buttonSize
		 */
		public static final int SignInButton_buttonSize = 0;

		/**
		 * <p>
		 * This symbol is the offset where the {@link com.branelix.easyshade.R.attr#colorScheme} attribute's value
		 * can be found in the {@link #SignInButton} array.
		 * 
		 * @attr name com.branelix.easyshade:colorScheme
		 */
		public static final int SignInButton_colorScheme = 1;

		/**
		 * <p>
		 * This symbol is the offset where the {@link com.branelix.easyshade.R.attr#scopeUris} attribute's value
		 * can be found in the {@link #SignInButton} array.
		 * 
		 * @attr name com.branelix.easyshade:scopeUris
		 */
		public static final int SignInButton_scopeUris = 2;
	}
}
