package ru.tellevan.android.beam;

public final class R {
    public static final class drawable {
			public static final int payment_beam_play=0x7f02023a;
			public static final int payment_mastercard=0x7f02023b;
			public static final int payment_paypal=0x7f02023c;
			public static final int payment_paypal10=0x7f02023d;
			public static final int payment_paypal5=0x7f02023e;
			public static final int payment_qiwi=0x7f02023f;
			public static final int payment_visa=0x7f020240;
			public static final int payment_w1=0x7f020241;
			public static final int payment_webmoney=0x7f020242;
			public static final int payment_yandex=0x7f020243;
			
			public static final int pink_background=0x7f020244;
			public static final int point=0x7f020245;
			public static final int point2=0x7f020246;
			public static final int preloader=0x7f020247;
			public static final int progress_bar=0x7f020248;
			
			public static final int rainbow_bg=0x7f020249;
			public static final int rect45957=0x7f02024a;
			public static final int red_bg=0x7f02024b;
			public static final int red_bg_candy=0x7f02024c;
			public static final int red_candy=0x7f02024d;
			
			public static final int rounded_corners_white=0x7f02024e;
			public static final int search_animation1=0x7f02024f;
			public static final int search_animation2=0x7f020250;
			public static final int search_animation3=0x7f020251;
			public static final int search_animation4=0x7f020252;
			
			public static final int search_animation5=0x7f020253;
			public static final int search_animation6=0x7f020254;
			public static final int search_animation7=0x7f020255;
			public static final int search_animation8=0x7f020256;
			public static final int selector=0x7f020257;
			
			public static final int selector_bg_light=0x7f020258;
			public static final int selector_empty=0x7f020259;
			public static final int selector_full=0x7f02025a;
			public static final int setting_off=0x7f02025b;
			public static final int setting_on=0x7f02025c;
			
			public static final int settings_codecs_icon=0x7f02025d;
			public static final int sixtar=0x7f02025e;
			public static final int sixtar_l=0x7f02025f;
			public static final int sixtar_l_small=0x7f020260;
			public static final int sixtar_light=0x7f020261;
			
			public static final int sixtar_light_pressed=0x7f020262;
			public static final int sixtar_small=0x7f020263;
			public static final int sixtar_small_light=0x7f020264;
			public static final int sixtar_small_light_pressed=0x7f020265;
			public static final int slide_menu_shadow=0x7f020266;
			
			public static final int spinner_background=0x7f020267;
			public static final int spinner_background_normal=0x7f020268;
			public static final int spinner_background_pressed=0x7f020269;
			public static final int splash=0x7f02026a;
			public static final int startup_background=0x7f02026b;
			
			public static final int startup_bg_landscape=0x7f02026c;
			public static final int startup_bg_portrait=0x7f02026d;
			public static final int status_bird=0x7f02026e;
			public static final int status_dropdown_background=0x7f02026f;
			public static final int status_error=0x7f020270;
			
			public static final int status_level=0x7f020271;
			public static final int status_ok=0x7f020272;
			public static final int status_thinking=0x7f020273;
			public static final int status_thinking0=0x7f020274;
			public static final int status_thinking1=0x7f020275;
			
			public static final int status_thinking2=0x7f020276;
			public static final int status_thinking3=0x7f020277;
			public static final int status_thinking4=0x7f020278;
			public static final int status_thinking5=0x7f020279;
			public static final int story_pressed=0x7f02027a;
			
			public static final int switch_disabled=0x7f02027b;
			public static final int switch_light=0x7f02027c;
			public static final int switch_off=0x7f02027d;
			public static final int switch_on=0x7f02027e;
			public static final int tab_bg_active=0x7f02027f;
			
			public static final int tab_bg_inactive=0x7f020280;
			public static final int tab_bg_light=0x7f020281;
			public static final int tab_bg_selected=0x7f020282;
			public static final int tab_bg_selector=0x7f020283;
			public static final int tab_bg_selector_light=0x7f020284;
			
			public static final int tab_bg_unselected=0x7f020285;
			public static final int tab_contacts_light=0x7f020286;
			public static final int tab_favorites_light=0x7f020287;
			public static final int tab_history_light=0x7f020288;
			public static final int tab_numpad_light=0x7f020289;
			public static final int tab_text_selector=0x7f02028a;
			public static final int tab_youmagic_light=0x7f02028b;
			
			public static final int title_background=0x7f02028c;
			public static final int title_bitmap_background=0x7f02028d;
			
			public static final int top_button_active=0x7f02028e;
			public static final int top_button_pressed=0x7f02028f;
			public static final int top_button_slide_menu=0x7f020290;
			public static final int transparent_overlay=0x7f020291;
			public static final int trash_bin=0x7f020292;
			
			public static final int trash_bin_off=0x7f020293;
			public static final int trash_bin_on=0x7f020294;
			public static final int underline_dark=0x7f020295;
			public static final int underline_dark_disabled=0x7f020296;
			public static final int underline_dropdown_bg_light=0x7f020297;
			
			public static final int underline_highlight=0x7f020298;
			public static final int underline_light=0x7f020299;
			public static final int unknown=0x7f02029a;
			public static final int unknown_big=0x7f02029b;
			
			public static final int unknown_light=0x7f02029c;
			public static final int white_bg_shadow=0x7f02029d;
			public static final int yellow_btn_background=0x7f02029e;
			public static final int yellow_btn_disabled=0x7f02029f;
			public static final int yellow_button=0x7f0202a0;
    };

    public static final class dimen {
        public static final int alert_text_padding=0x7f0c0004;
        public static final int alert_text_size=0x7f0c0003;
        public static final int avatar_picture_side=0x7f0c0019;
        public static final int avatar_right_margin=0x7f0c001a;
        public static final int avatar_side=0x7f0c0018;
        public static final int cell_height=0x7f0c000b;
        
        public static final int cell_text_size=0x7f0c0005;
        public static final int content_side_padding=0x7f0c0012;
        public static final int context_menu_shadow_shift=0x7f0c000f;
        public static final int dialog_border_width=0x7f0c000a;
        public static final int dialog_radius=0x7f0c0014;
        
        public static final int dialog_window_corner_radius=0x7f0c0009;
        public static final int dropdown_highlight_radius=0x7f0c0011;
        public static final int dropdown_y_shift=0x7f0c0021;
        public static final int entry_padding=0x7f0c001b;
        public static final int first_login_button_size=0x7f0c000c;
        
        public static final int flagSide=0x7f0c0000;
        public static final int header_height=0x7f0c0015;
        public static final int incall_text_size=0x7f0c0002;
        public static final int left_menu_width=0x7f0c001d;
        public static final int log_text_size=0x7f0c0007;
        
        public static final int login_name_text_input_side_padding=0x7f0c0006;
        public static final int nd_list_border=0x7f0c000e;
        public static final int rounded_background_padding=0x7f0c0013;
        public static final int rounding_compensation=0x7f0c001c;
        public static final int six_button_light_width=0x7f0c000d;
        
        public static final int tab_bottom_padding=0x7f0c0017;
        public static final int tab_height=0x7f0c0016;
        public static final int tablet_hellopage_big_text=0x7f0c001e;
        public static final int tablet_hellopage_padding=0x7f0c0020;
        public static final int tablet_hellopage_small_text=0x7f0c001f;
        
        public static final int tabs_height=0x7f0c0008;
        public static final int tabs_sub_line_height=0x7f0c0010;
        public static final int tenDp=0x7f0c0001;
    };

    public static final class color {
        public static final int beam_button_text=0x7f09004f;
        public static final int beam_content_background=0x7f09003f;
        public static final int beam_entry_pressed_background=0x7f090045;
        public static final int beam_header_background=0x7f090042;
        public static final int beam_header_divider=0x7f09004c;
        
        public static final int beam_history_item_delete_selected=0x7f090049;
        public static final int beam_mobile_cost_beam_color=0x7f090047;
        public static final int beam_mobile_cost_mobile_color=0x7f090048;
        public static final int beam_mobile_type_color=0x7f090046;
        public static final int beam_search_highlight=0x7f09004d;
        public static final int beam_window_divider=0x7f09004a;
        
        public static final int beam_window_divider_strong=0x7f09004b;
        public static final int black=0x7f090001;
        public static final int black_halftransparent=0x7f09001b;
        public static final int black_overlay=0x7f09004e;
        
        public static final int blue=0x7f09003c;
        public static final int bright_grey=0x7f09000e;
        public static final int bright_pink=0x7f09000b;
        public static final int button_color=0x7f090040;
        public static final int button_off=0x7f090007;
        public static final int button_on=0x7f090006;
        public static final int button_small_text=0x7f09000a;
        public static final int cell_background_checked=0x7f090016;
        public static final int cell_background_disabled=0x7f090017;
        public static final int cell_background_normal=0x7f090013;
        public static final int cell_background_pressed=0x7f090015;
        public static final int cell_background_selected=0x7f090014;
        public static final int cell_text=0x7f090050;
        public static final int context_menu_background=0x7f090026;
        public static final int creative_divider_grey=0x7f090027;
        public static final int dark_grey=0x7f090010;
        public static final int dialer_text=0x7f090051;
        public static final int dialog_inner_grey=0x7f090011;
        public static final int dialog_outer_grey=0x7f090012;
        
        public static final int divider_grey=0x7f090025;
        public static final int dropdown_highlight=0x7f09003e;
        public static final int green=0x7f090003;
        public static final int green2=0x7f09003d;
        public static final int grey=0x7f090004;
        
        public static final int halfdark_grey=0x7f09000f;
        public static final int hint_color=0x7f090041;
        public static final int im_user_list_item_background_offline=0x7f090022;
        public static final int im_user_list_item_background_online=0x7f090021;
        public static final int im_user_list_item_background_pending=0x7f090023;
        public static final int im_user_list_item_background_pressed=0x7f090024;
        public static final int light_theme_accept_call_background=0x7f09002e;
        public static final int light_theme_additional_grey=0x7f09002b;
        public static final int light_theme_background=0x7f090028;
        public static final int light_theme_background_shade=0x7f090029;
        public static final int light_theme_button_highlight=0x7f09002c;
        public static final int light_theme_drop_call_background=0x7f09002d;
        public static final int light_theme_tabs_background=0x7f09002a;
        public static final int log_level1=0x7f09001c;
        public static final int log_level2=0x7f09001d;
        public static final int log_level3=0x7f09001e;
        public static final int magenta_highlight=0x7f090044;
        public static final int mtt_pink=0x7f090000;
        public static final int nd_disabled_text=0x7f090034;
        public static final int nd_header_background=0x7f090030;
        public static final int nd_header_highlight_background=0x7f09002f;
        public static final int nd_header_shade_background=0x7f090031;
        public static final int nd_list_divider=0x7f090038;
        public static final int nd_main_background=0x7f090033;
        public static final int nd_message_counter_text=0x7f090037;
        public static final int nd_primary_text=0x7f090035;
        public static final int nd_secondary_text=0x7f090036;
        public static final int nd_tabs_background=0x7f090032;
        
        public static final int orange=0x7f090039;
        public static final int recording_green=0x7f090020;
        public static final int recording_red=0x7f09001f;
        public static final int red=0x7f090002;
        public static final int tab_text_color=0x7f090009;
        public static final int tab_unselected=0x7f090008;
        public static final int transparent=0x7f090018;
        public static final int vertical=0x7f090043;
        public static final int white=0x7f090005;
        public static final int white_halftransparent=0x7f09000c;
        public static final int white_quartertransparent=0x7f09000d;
        public static final int yellow=0x7f09003a;
        public static final int yellow2=0x7f09003b;
        public static final int youmagic_dark_magenta=0x7f09001a;
        public static final int youmagic_magenta=0x7f090019;
    };

    public static final class bool {
        public static final int allow_edit_in_dialer=0x7f0b0007;
        public static final int ga_autoActivityTracking=0x7f0b0008;
        public static final int ga_reportUncaughtExceptions=0x7f0b0009;
        public static final int show_full_remote_address_on_incoming_call=0x7f0b0006;
        public static final int useFirstLoginActivity=0x7f0b0001;
        public static final int useMenuAbout=0x7f0b0003;
        public static final int useMenuSettings=0x7f0b0002;
        public static final int use_android_contact_picker=0x7f0b0000;
        public static final int use_incall_activity=0x7f0b0004;
        public static final int use_video_activity=0x7f0b0005;
    };

    public static final class attr {
        public static final int account_add_icon=0x7f01003a;
        
        public static final int account_icon=0x7f010039;
        public static final int account_register_icon=0x7f01003b;
        public static final int add_contact_button=0x7f01009c;
        public static final int address_text_style=0x7f010013;
        public static final int avatar_border=0x7f010068;
        public static final int back_button=0x7f01009e;
        public static final int beam_balance_button=0x7f01008b;
        public static final int beam_hello_page_text=0x7f01008a;
        public static final int beam_hello_page_title=0x7f010089;
        public static final int beam_help_button=0x7f010088;
        public static final int beam_help_text=0x7f010087;
        public static final int beam_help_title=0x7f010086;
        public static final int beam_list=0x7f010071;
        public static final int beam_send_beam=0x7f010085;
        public static final int beam_send_sms=0x7f010084;
        public static final int boldBigText=0x7f010090;
        public static final int boldSubText=0x7f010091;
        public static final int bold_text=0x7f010055;
        public static final int bottomBarColor=0x7f010008;
        public static final int bottomBarHeight=0x7f010009;
        public static final int bullet_text=0x7f010056;
        public static final int buttonBarButtonStyle=0x7f01008d;
        public static final int buttonBarStyle=0x7f01008c;
        public static final int button_background=0x7f01001b;
        public static final int call_button=0x7f01009a;
        public static final int cell_background=0x7f010029;
        public static final int cell_background_nothing_to_click=0x7f01002a;
        public static final int cell_text_size=0x7f01002c;
        public static final int chat_button=0x7f01009f;
        public static final int chat_input_background=0x7f01004e;
        public static final int chat_input_bg=0x7f010083;
        public static final int codec_up_icon=0x7f01003c;
        public static final int counter_number=0x7f010046;
        public static final int default_boolean_value=0x7f010094;
        public static final int default_buttons=0x7f01000d;
        public static final int default_integer_value=0x7f010096;
        public static final int default_string_value=0x7f010095;
        public static final int dialog_background_style=0x7f010023;
        public static final int dialog_button_element=0x7f010078;
        public static final int dialog_button_element_center=0x7f010077;
        public static final int dialog_button_left=0x7f010075;
        public static final int dialog_button_right=0x7f010074;
        public static final int dialog_button_single=0x7f010076;
        public static final int dialog_error_text_style=0x7f010027;
        public static final int dialog_header_line=0x7f010026;
        public static final int dialog_header_line_color=0x7f010025;
        public static final int dialog_header_style=0x7f010024;
        public static final int divider_background=0x7f01002b;
        public static final int dropdown=0x7f01005d;
        public static final int dropdown_button_style=0x7f010022;
        
        public static final int dropdown_element=0x7f01005f;
        public static final int entry_background=0x7f010067;
        public static final int fave_button=0x7f01009d;
        public static final int file_icon=0x7f010041;
        public static final int fixed_width_button=0x7f01001d;
        
        public static final int flag_background=0x7f01003f;
        public static final int flag_gloss=0x7f010040;
        public static final int flat_button=0x7f010062;
        public static final int grey_text=0x7f01006f;
        public static final int header_background=0x7f010048;
        public static final int header_divider=0x7f01007b;
        public static final int header_highlight=0x7f010047;
        public static final int header_shade=0x7f010049;
        public static final int header_style=0x7f01001e;
        public static final int header_text=0x7f010061;
        public static final int help_file=0x7f010043;
        public static final int highlight=0x7f01004f;
        public static final int history_time_icon=0x7f01002f;
        public static final int horizontal_divider=0x7f01005e;
        public static final int icon=0x7f01000c;
        public static final int im_background_offline=0x7f010032;
        public static final int im_cloud_icon=0x7f010035;
        public static final int im_cloud_text_color=0x7f010036;
        public static final int im_input_field_border=0x7f010034;
        public static final int im_new_chat_icon=0x7f010038;
        public static final int im_opponent_name_background=0x7f010031;
        public static final int im_send_message_icon=0x7f010037;
        public static final int im_six_buttons=0x7f010044;
        public static final int im_status_indicator=0x7f010033;
        public static final int im_username_style=0x7f010028;
        public static final int incall_button_background=0x7f010045;
        public static final int incall_choice_button=0x7f010066;
        public static final int incall_elements_background=0x7f010042;
        public static final int info_bar_text_bottom_style=0x7f010015;
        public static final int info_bar_text_top_style=0x7f010014;
        public static final int info_text=0x7f010065;
        public static final int input=0x7f01005c;
        public static final int interface_button=0x7f01001c;

        public static final int isDTMF=0x7f010007;
        public static final int item_default_userpic=0x7f010030;
        public static final int key_background=0x7f010012;
        public static final int key_dtmf_style=0x7f010010;
        public static final int key_smaller_style=0x7f01000f;
        public static final int key_style=0x7f01000e;
        public static final int keypad_button=0x7f010063;
        public static final int keypad_vertical=0x7f010064;
        public static final int list_style=0x7f010053;
        public static final int long_act=0x7f010003;
        
        public static final int long_value=0x7f010004;
        public static final int magenta_text=0x7f010070;
        public static final int main_rounded_bg=0x7f010060;
        public static final int maxValue=0x7f010006;
        public static final int message_counter_text=0x7f01004d;
        public static final int message_date=0x7f010082;
        public static final int message_incoming=0x7f01007f;
        public static final int message_outgoing_beam=0x7f010081;
        public static final int message_outgoing_sms=0x7f010080;
        public static final int messages_list_border=0x7f01004a;
        public static final int minValue=0x7f010005;
        public static final int numpad_dtmf=0x7f010011;
        public static final int picture=0x7f010098;
        public static final int prefixText=0x7f010000;
        public static final int price=0x7f010099;
        public static final int primary_text=0x7f01004b;
        public static final int primary_text_color=0x7f01002d;
        public static final int primary_text_highlight=0x7f010073;
        public static final int primary_text_thin=0x7f010072;
        public static final int rounded_bg=0x7f01006e;
        
        public static final int rounded_bottom_layout_background=0x7f01006a;
        public static final int rounded_button_area_background=0x7f01006b;
        public static final int rounded_layout_background=0x7f010069;
        public static final int search_button=0x7f01009b;
        public static final int secondary_text=0x7f01004c;
        public static final int secondary_text_color=0x7f01002e;
        public static final int setting_background=0x7f01007e;
        public static final int setting_boolean=0x7f01007c;
        public static final int setting_id=0x7f010093;
        public static final int setting_string=0x7f01007d;
        public static final int setting_values_id=0x7f010097;
        public static final int settings_selector=0x7f010052;
        public static final int settings_switch=0x7f010051;
        public static final int settings_title=0x7f010050;
        public static final int short_act=0x7f010001;
        public static final int short_value=0x7f010002;
        public static final int singleLine=0x7f010092;
        public static final int sixtar_icon_big=0x7f01003d;
        public static final int sixtar_icon_little=0x7f01003e;
        public static final int slide_menu_below=0x7f010058;
        public static final int slide_menu_button=0x7f010057;
        public static final int slide_menu_top_text=0x7f010059;
        public static final int style_background=0x7f01001a;
        public static final int subText=0x7f01008e;
        public static final int subTextColor=0x7f01008f;
        
        public static final int superheader_text=0x7f010054;
        public static final int tabIndicatorHeight=0x7f01000a;
        public static final int tab_background=0x7f010016;
        public static final int tab_list_color_hint=0x7f010017;
        public static final int tab_pic=0x7f01005b;
        
        public static final int tab_top_button_active=0x7f01006c;
        public static final int tab_top_button_passive=0x7f01006d;
        public static final int tabs_background=0x7f010018;
        public static final int tabs_selector=0x7f010019;
        public static final int text_input_240dp_style=0x7f01001f;
        public static final int text_input_style=0x7f010021;
        public static final int text_input_style_header=0x7f010020;
        public static final int title=0x7f01000b;
        public static final int top_button=0x7f01005a;
        public static final int window_divider=0x7f010079;
        public static final int window_divider_strong=0x7f01007a;
    };

    public static final class array {
        public static final int account_statuses=0x7f07000b;
        public static final int beam_beam_offline_dialog_buttons=0x7f070019;
        public static final int beam_beam_offline_refill_dialog_buttons=0x7f07001a;
        public static final int beam_currencies_short=0x7f07001b;
        
        public static final int beam_invite_buttons=0x7f070020;
        public static final int beam_messages_remove_sms_dialog_buttons=0x7f07001e;
        public static final int beam_offline_call_buttons=0x7f07001c;
        public static final int beam_offline_sms_buttons=0x7f07001d;
        public static final int beam_story_info_type=0x7f07001f;
        
        public static final int countries_priority=0x7f070016;
        public static final int countryCodes=0x7f07000e;
        public static final int country_codes=0x7f070010;
        
        public static final int country_codes_ansi=0x7f070011;
        public static final int country_codes_countries=0x7f070015;
        public static final int country_codes_currencies=0x7f070012;
        public static final int currencies=0x7f07000f;
        public static final int currency_types=0x7f070013;
        
        public static final int currency_types_translations=0x7f070017;
        public static final int days=0x7f070007;
        public static final int days_full=0x7f070008;
        public static final int domainArray=0x7f070000;
        public static final int flags=0x7f07000d;
        public static final int mail_type_array=0x7f070009;
        public static final int mobile_type_array=0x7f07000c;
        public static final int months=0x7f070006;
        public static final int prefixes=0x7f070014;
        public static final int screenOrientationNames=0x7f070001;
        
        public static final int screenOrientationValues=0x7f070002;
        public static final int statuses=0x7f070003;
        public static final int themeNames=0x7f070004;
        public static final int themeValues=0x7f070005;
        public static final int themes=0x7f070018;
        
        public static final int transports=0x7f07000a;
    };

    public static final class anim {
        public static final int pop_up_in=0x7f040000;
        public static final int pop_up_out=0x7f040001;
        public static final int push_left_in=0x7f040002;
        public static final int push_left_out=0x7f040003;
        public static final int push_right_in=0x7f040004;
        public static final int push_right_in_no_alpha=0x7f040005;
        public static final int push_right_out=0x7f040006;
        public static final int push_right_out_no_alpha=0x7f040007;
        public static final int search_animation=0x7f040008;
        public static final int status_thinking=0x7f040009;
    };
};
