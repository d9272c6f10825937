package ru.tellevan.android.beam;

public final class R {

	public static final class styleable {
		public static final int BeamHeaderView_add_contact_button = 2;
		public static final int BeamHeaderView_back_button = 4;
		public static final int BeamHeaderView_call_button = 0;
		public static final int BeamHeaderView_chat_button = 5;
		public static final int BeamHeaderView_fave_button = 3;
		public static final int BeamHeaderView_search_button = 1;
		public static final int[] BeamHeaderView = {
			0x7f01009a, 0x7f01009b, 0x7f01009c, 0x7f01009d, 0x7f01009e, 0x7f01009f
		};

		/**
		 * <p>Includes the following attributes:</p>
		 * <table><colgroup align="left" /><colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #ButtonBarContainerTheme_buttonBarButtonStyle ru.tellevan.android.beam:buttonBarButtonStyle}</code></td><td></td></tr>
		 * <tr><td><code>{@link #ButtonBarContainerTheme_buttonBarStyle ru.tellevan.android.beam:buttonBarStyle}</code></td><td></td></tr>
		 * </table>
		 * @see #ButtonBarContainerTheme_buttonBarButtonStyle
		 * @see #ButtonBarContainerTheme_buttonBarStyle
		 */
		public static final int[] ButtonBarContainerTheme = {
			0x7f01008c, 0x7f01008d
		};
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#buttonBarButtonStyle}
		 * attribute's value can be found in the {@link #ButtonBarContainerTheme} array.
		 * @attr name ru.tellevan.android.beam:buttonBarButtonStyle
		 */
		public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#buttonBarStyle}
		 * attribute's value can be found in the {@link #ButtonBarContainerTheme} array.
		 * @attr name ru.tellevan.android.beam:buttonBarStyle
		 */
		public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
		public static final int Key_long_act = 2;
		public static final int Key_long_value = 3;
		public static final int Key_short_act = 0;
		public static final int Key_short_value = 1;
		public static final int[] Key = {
			0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
		};
		/**
		 * <p>Includes the following attributes:</p>
		 * <table><colgroup align="left" /><colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #LeafTabs_bottomBarColor ru.tellevan.android.beam:bottomBarColor}</code></td><td></td></tr>
		 * <tr><td><code>{@link #LeafTabs_bottomBarHeight ru.tellevan.android.beam:bottomBarHeight}</code></td><td></td></tr>
		 * <tr><td><code>{@link #LeafTabs_tabIndicatorHeight ru.tellevan.android.beam:tabIndicatorHeight}</code></td><td></td></tr>
		 * </table>
		 * @see #LeafTabs_bottomBarColor
		 * @see #LeafTabs_bottomBarHeight
		 * @see #LeafTabs_tabIndicatorHeight
		 */
		public static final int[] LeafTabs = {
			0x7f010008, 0x7f010009, 0x7f01000a
		};
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#bottomBarColor}
		 * attribute's value can be found in the {@link #LeafTabs} array.
		 * @attr name ru.tellevan.android.beam:bottomBarColor
		 */
		public static final int LeafTabs_bottomBarColor = 0;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#bottomBarHeight}
		 * attribute's value can be found in the {@link #LeafTabs} array.
		 * @attr name ru.tellevan.android.beam:bottomBarHeight
		 */
		public static final int LeafTabs_bottomBarHeight = 1;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#tabIndicatorHeight}
		 * attribute's value can be found in the {@link #LeafTabs} array.
		 * @attr name ru.tellevan.android.beam:tabIndicatorHeight
		 */
		public static final int LeafTabs_tabIndicatorHeight = 2;
		/**
		 * <p>Includes the following attributes:</p>
		 * <table><colgroup align="left" /><colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #NDHeader_default_buttons ru.tellevan.android.beam:default_buttons}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NDHeader_icon ru.tellevan.android.beam:icon}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NDHeader_title ru.tellevan.android.beam:title}</code></td><td></td></tr>
		 * </table>
		 * @see #NDHeader_default_buttons
		 * @see #NDHeader_icon
		 * @see #NDHeader_title
		 */
		public static final int[] NDHeader = {
			0x7f01000b, 0x7f01000c, 0x7f01000d
		};
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#default_buttons}
		 * attribute's value can be found in the {@link #NDHeader} array.
		 * @attr name ru.tellevan.android.beam:default_buttons
		 */
		public static final int NDHeader_default_buttons = 2;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#icon}
		 * attribute's value can be found in the {@link #NDHeader} array.
		 * @attr name ru.tellevan.android.beam:icon
		 */
		public static final int NDHeader_icon = 1;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#title}
		 * attribute's value can be found in the {@link #NDHeader} array.
		 * @attr name ru.tellevan.android.beam:title
		 */
		public static final int NDHeader_title = 0;
		/**
		 * <p>Includes the following attributes:</p>
		 * <table><colgroup align="left" /><colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #NumpadButton_boldBigText ru.tellevan.android.beam:boldBigText}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NumpadButton_boldSubText ru.tellevan.android.beam:boldSubText}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NumpadButton_singleLine ru.tellevan.android.beam:singleLine}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NumpadButton_subText ru.tellevan.android.beam:subText}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NumpadButton_subTextColor ru.tellevan.android.beam:subTextColor}</code></td><td></td></tr>
		 * </table>
		 * @see #NumpadButton_boldBigText
		 * @see #NumpadButton_boldSubText
		 * @see #NumpadButton_singleLine
		 * @see #NumpadButton_subText
		 * @see #NumpadButton_subTextColor
		 */
		public static final int[] NumpadButton = {
			0x7f01008e, 0x7f01008f, 0x7f010090, 0x7f010091, 0x7f010092
		};
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#boldBigText}
		 * attribute's value can be found in the {@link #NumpadButton} array.
		 * @attr name ru.tellevan.android.beam:boldBigText
		 */
		public static final int NumpadButton_boldBigText = 2;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#boldSubText}
		 * attribute's value can be found in the {@link #NumpadButton} array.
		 * @attr name ru.tellevan.android.beam:boldSubText
		 */
		public static final int NumpadButton_boldSubText = 3;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#singleLine}
		 * attribute's value can be found in the {@link #NumpadButton} array.
		 * @attr name ru.tellevan.android.beam:singleLine
		 */
		public static final int NumpadButton_singleLine = 4;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#subText}
		 * attribute's value can be found in the {@link #NumpadButton} array.
		 * @attr name ru.tellevan.android.beam:subText
		 */
		public static final int NumpadButton_subText = 0;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#subTextColor}
		 * attribute's value can be found in the {@link #NumpadButton} array.
		 * @attr name ru.tellevan.android.beam:subTextColor
		 */
		public static final int NumpadButton_subTextColor = 1;
		/**
		 * <p>Includes the following attributes:</p>
		 * <table><colgroup align="left" /><colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #PaymentButton_picture ru.tellevan.android.beam:picture}</code></td><td></td></tr>
		 * <tr><td><code>{@link #PaymentButton_price ru.tellevan.android.beam:price}</code></td><td></td></tr>
		 * </table>
		 * @see #PaymentButton_picture
		 * @see #PaymentButton_price
		 */
		public static final int[] PaymentButton = {
			0x7f010098, 0x7f010099
		};
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#picture}
		 * attribute's value can be found in the {@link #PaymentButton} array.
		 * @attr name ru.tellevan.android.beam:picture
		 */
		public static final int PaymentButton_picture = 0;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#price}
		 * attribute's value can be found in the {@link #PaymentButton} array.
		 * @attr name ru.tellevan.android.beam:price
		 */
		public static final int PaymentButton_price = 1;
		public static final int PrefixTextView_prefixText = 0;
		public static final int[] PrefixTextView = {
			0x7f010000
		};
		/**
		 * <p>Includes the following attributes:</p>
		 * <table><colgroup align="left" /><colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #Setting_default_boolean_value ru.tellevan.android.beam:default_boolean_value}</code></td><td></td></tr>
		 * <tr><td><code>{@link #Setting_default_integer_value ru.tellevan.android.beam:default_integer_value}</code></td><td></td></tr>
		 * <tr><td><code>{@link #Setting_default_string_value ru.tellevan.android.beam:default_string_value}</code></td><td></td></tr>
		 * <tr><td><code>{@link #Setting_setting_id ru.tellevan.android.beam:setting_id}</code></td><td></td></tr>
		 * <tr><td><code>{@link #Setting_setting_values_id ru.tellevan.android.beam:setting_values_id}</code></td><td></td></tr>
		 * </table>
		 * @see #Setting_default_boolean_value
		 * @see #Setting_default_integer_value
		 * @see #Setting_default_string_value
		 * @see #Setting_setting_id
		 * @see #Setting_setting_values_id
		 */
		public static final int[] Setting = {
			0x7f010093, 0x7f010094, 0x7f010095, 0x7f010096, 0x7f010097
		};
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#default_boolean_value}
		 * attribute's value can be found in the {@link #Setting} array.
		 * @attr name ru.tellevan.android.beam:default_boolean_value
		 */
		public static final int Setting_default_boolean_value = 1;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#default_integer_value}
		 * attribute's value can be found in the {@link #Setting} array.
		 * @attr name ru.tellevan.android.beam:default_integer_value
		 */
		public static final int Setting_default_integer_value = 3;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#default_string_value}
		 * attribute's value can be found in the {@link #Setting} array.
		 * @attr name ru.tellevan.android.beam:default_string_value
		 */
		public static final int Setting_default_string_value = 2;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#setting_id}
		 * attribute's value can be found in the {@link #Setting} array.
		 * @attr name ru.tellevan.android.beam:setting_id
		 */
		public static final int Setting_setting_id = 0;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#setting_values_id}
		 * attribute's value can be found in the {@link #Setting} array.
		 * @attr name ru.tellevan.android.beam:setting_values_id
		 */
		public static final int Setting_setting_values_id = 4;
		/**
		 * <p>Includes the following attributes:</p>
		 * <table><colgroup align="left" /><colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #ru_tellevan_android_beam_SeekbarPreference_maxValue ru.tellevan.android.beam:maxValue}</code></td><td></td></tr>
		 * <tr><td><code>{@link #ru_tellevan_android_beam_SeekbarPreference_minValue ru.tellevan.android.beam:minValue}</code></td><td></td></tr>
		 * </table>
		 * @see #ru_tellevan_android_beam_SeekbarPreference_maxValue
		 * @see #ru_tellevan_android_beam_SeekbarPreference_minValue
		 */
		public static final int[] ru_tellevan_android_beam_SeekbarPreference = {
			0x7f010005, 0x7f010006
		};
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#maxValue}
		 * attribute's value can be found in the {@link #ru_tellevan_android_beam_SeekbarPreference} array.
		 * @attr name ru.tellevan.android.beam:maxValue
		 */
		public static final int ru_tellevan_android_beam_SeekbarPreference_maxValue = 1;
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#minValue}
		 * attribute's value can be found in the {@link #ru_tellevan_android_beam_SeekbarPreference} array.
		 * @attr name ru.tellevan.android.beam:minValue
		 */
		public static final int ru_tellevan_android_beam_SeekbarPreference_minValue = 0;
		/**
		 * <p>Includes the following attributes:</p>
		 * <table><colgroup align="left" /><colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #ru_tellevan_android_beam_ui_Numpad_isDTMF ru.tellevan.android.beam:isDTMF}</code></td><td></td></tr>
		 * </table>
		 * @see #ru_tellevan_android_beam_ui_Numpad_isDTMF
		 */
		public static final int[] ru_tellevan_android_beam_ui_Numpad = {
			0x7f010007
		};
		/**
		 * <p>This symbol is the offset where the {@link ru.tellevan.android.beam.R.attr#isDTMF}
		 * attribute's value can be found in the {@link #ru_tellevan_android_beam_ui_Numpad} array.
		 * @attr name ru.tellevan.android.beam:isDTMF
		 */
		public static final int ru_tellevan_android_beam_ui_Numpad_isDTMF = 0;
	};
	public static final class xml {
		public static final int authenticator = 0x7f050000;
		public static final int contacts = 0x7f050001;
		public static final int preferences = 0x7f050002;
		public static final int special = 0x7f050003;
		public static final int syncadapter = 0x7f050004;
	};
	public static final class style {
		public static final int AnimationPopup = 0x7f0a0006;
		public static final int Beam_Light = 0x7f0a0007;
		public static final int ButtonBar = 0x7f0a005f;
		public static final int ButtonBarButton = 0x7f0a0060;
		public static final int FullscreenTheme = 0x7f0a005e;
		public static final int MTTConcaveButton = 0x7f0a0002;
		public static final int MTTHistoryFilterText = 0x7f0a0005;
		public static final int MTTIncallViewTransparentButton = 0x7f0a0003;
		public static final int MTTSpinner = 0x7f0a0004;
		public static final int MTTTextInputDark = 0x7f0a0001;
		public static final int MTTTheme = 0x7f0a0000;
		public static final int MTTTheme_Dark = 0x7f0a0033;
		public static final int MTTTheme_Light = 0x7f0a0045;
		public static final int address_text_dark = 0x7f0a0037;
		public static final int address_text_light = 0x7f0a005d;
		public static final int background_button_beam = 0x7f0a0016;
		public static final int beam_balance_button_light = 0x7f0a0008;
		public static final int beam_hello_page_text_light = 0x7f0a000a;
		public static final int beam_hello_page_title_light = 0x7f0a0009;
		public static final int beam_help_button_light = 0x7f0a0032;
		public static final int beam_help_text_light = 0x7f0a001f;
		public static final int beam_help_title_light = 0x7f0a001e;
		public static final int beam_list_light = 0x7f0a0024;
		public static final int beam_primary_text_highlight = 0x7f0a001c;
		public static final int beam_primary_text_thin_light = 0x7f0a001b;
		public static final int beam_send_beam_light = 0x7f0a0031;
		public static final int beam_send_sms_light = 0x7f0a0030;
		public static final int bold_text_light = 0x7f0a0047;
		public static final int bullet_text_light = 0x7f0a0048;
		public static final int counter_dark = 0x7f0a0034;
		public static final int counter_light = 0x7f0a0050;
		public static final int dialog_background_dark = 0x7f0a0041;
		public static final int dialog_background_light = 0x7f0a0051;
		public static final int dialog_button_element_center_light = 0x7f0a0029;
		public static final int dialog_button_element_light = 0x7f0a0028;
		public static final int dialog_button_left_light = 0x7f0a0026;
		public static final int dialog_button_left_single = 0x7f0a0027;
		public static final int dialog_button_right_light = 0x7f0a0025;
		public static final int dialog_error_text_dark = 0x7f0a0042;
		public static final int dialog_header_dark = 0x7f0a0043;
		public static final int dropdown_button_dark = 0x7f0a0040;
		public static final int dropdown_button_light = 0x7f0a0052;
		public static final int dropdown_element_light = 0x7f0a0014;
		public static final int dropdown_light = 0x7f0a0012;
		public static final int fixed_width_button_dark = 0x7f0a003c;
		public static final int fixed_width_button_light = 0x7f0a0058;
		public static final int flat_button_light = 0x7f0a0019;
		public static final int header_dark = 0x7f0a003d;
		public static final int header_light = 0x7f0a005c;
		public static final int header_text_light = 0x7f0a0018;
		public static final int horizontal_divider_light = 0x7f0a0013;
		public static final int im_username_dark = 0x7f0a0044;
		public static final int incall_choice_button_light = 0x7f0a0023;
		public static final int info_bar_text_bottom = 0x7f0a0039;
		public static final int info_bar_text_top = 0x7f0a0038;
		public static final int info_text_light = 0x7f0a0022;
		public static final int input_light = 0x7f0a0011;
		public static final int interface_button_background = 0x7f0a003a;
		public static final int interface_button_background_light = 0x7f0a0056;
		public static final int interface_button_dark = 0x7f0a003b;
		public static final int interface_button_light = 0x7f0a0057;
		public static final int key_dark = 0x7f0a0035;
		public static final int key_dtmf_light = 0x7f0a005b;
		public static final int key_light = 0x7f0a0059;
		public static final int key_smaller_dark = 0x7f0a0036;
		public static final int key_smaller_light = 0x7f0a005a;
		public static final int keypad_button_light = 0x7f0a0020;
		public static final int keypad_vertical_light = 0x7f0a0021;
		public static final int list_style_beam = 0x7f0a0015;
		public static final int list_style_light = 0x7f0a0049;
		public static final int magenta_text_light = 0x7f0a000e;
		public static final int main_rounded_bg_light = 0x7f0a0017;
		public static final int message_counter_text_light = 0x7f0a004f;
		public static final int message_date_light = 0x7f0a002f;
		public static final int message_incoming_light = 0x7f0a002c;
		public static final int message_outgoing_beam_light = 0x7f0a002e;
		public static final int message_outgoing_sms_light = 0x7f0a002d;
		public static final int primary_text_beam = 0x7f0a001a;
		public static final int primary_text_light = 0x7f0a004d;
		public static final int secondary_text_beam = 0x7f0a001d;
		public static final int secondary_text_light = 0x7f0a004e;
		public static final int setting_boolean_light = 0x7f0a002a;
		public static final int setting_string_light = 0x7f0a002b;
		public static final int settings_selector_light = 0x7f0a004a;
		public static final int settings_switch_light = 0x7f0a004b;
		public static final int settings_title_light = 0x7f0a004c;
		public static final int slide_menu_button_below_light = 0x7f0a000c;
		public static final int slide_menu_button_light = 0x7f0a000b;
		public static final int slide_menu_top_text_light = 0x7f0a000d;
		public static final int superheader_text_light = 0x7f0a0046;
		public static final int tab_pic_light = 0x7f0a0010;
		public static final int text_input_240dp_dark = 0x7f0a003e;
		public static final int text_input_240dp_light = 0x7f0a0053;
		public static final int text_input_dark = 0x7f0a003f;
		public static final int text_input_header_light = 0x7f0a0055;
		public static final int text_input_light = 0x7f0a0054;
		public static final int top_button_light = 0x7f0a000f;
	};
	public static final class string {
		public static final int MTTADD_OR_EDIT_CONTACT = 0x7f0800a1;
		public static final int MTTCALL = 0x7f080094;
		public static final int MTTCALLBYGSM = 0x7f080097;
		public static final int MTTCONTACTS = 0x7f0800a8;
		public static final int MTTCONTEXT_BACK = 0x7f08009d;
		public static final int MTTCONTEXT_CHANGE_ACCOUNT = 0x7f08009f;
		public static final int MTTCONTEXT_DONE = 0x7f08009a;
		public static final int MTTCONTEXT_NEW_ACCOUNT = 0x7f08009e;
		public static final int MTTCONTEXT_NEW_MESSAGE = 0x7f08009c;
		public static final int MTTCONTEXT_REMOVE = 0x7f08009b;
		public static final int MTTCONTEXT_REMOVE_ALL = 0x7f0800a0;
		public static final int MTTDTMF = 0x7f0800a6;
		public static final int MTTEDIT_ADD = 0x7f080091;
		public static final int MTTEDIT_CLEAR = 0x7f080093;
		public static final int MTTEDIT_DEL = 0x7f080092;
		public static final int MTTHANG = 0x7f080096;
		public static final int MTTINCALL_BUTTON = 0x7f0800a3;
		public static final int MTTLOUD_SPEAKER = 0x7f0800a7;
		public static final int MTTMUTE_MIC = 0x7f0800a4;
		public static final int MTTOPEN_DIALER_WITH_NUMBER = 0x7f0800a2;
		public static final int MTTRECALL = 0x7f080098;
		public static final int MTTRECORD = 0x7f0800a5;
		public static final int MTTSEND_MESSAGE = 0x7f080099;
		public static final int MTTVOICE_EMAIL = 0x7f080095;
		public static final int PAYMENT_MASTERCARD_URL = 0x7f0804a0;
		public static final int PAYMENT_PAYPAL_URL = 0x7f08049e;
		public static final int PAYMENT_VISA_URL = 0x7f08049f;
		public static final int PUSH_TO_PAY = 0x7f0804a2;
		public static final int RUB = 0x7f08004b;
		public static final int about_fragment_text = 0x7f080492;
		public static final int about_header_title = 0x7f0802ac;
		public static final int accept = 0x7f0800f0;
		public static final int account = 0x7f080168;
		public static final int account_default_name = 0x7f0800ab;
		public static final int account_edited_id = 0x7f0800ae;
		public static final int account_error_domain_symbols = 0x7f0801e7;
		public static final int account_error_login_and_domain_can_not_be_empty = 0x7f0801e5;
		public static final int account_error_login_symbols = 0x7f0801e6;
		public static final int account_error_name_already_exists = 0x7f0801e4;
		public static final int account_id_prefix = 0x7f0800aa;
		public static final int account_settings = 0x7f0801dc;
		public static final int account_settings_text = 0x7f0801a0;
		public static final int account_type_google = 0x7f0802ad;
		public static final int account_type_pcsc = 0x7f0802ae;
		public static final int account_type_sim = 0x7f0802af;
		public static final int accounts_advertisment_text = 0x7f080274;
		public static final int accounts_invite_friend = 0x7f080275;
		public static final int accounts_other_account_text = 0x7f080276;
		public static final int activate = 0x7f0801eb;
		public static final int add_account_text = 0x7f08019d;
		public static final int add_contact = 0x7f080288;
		public static final int alert_dialog_network_unreachable = 0x7f0801ab;
		public static final int alert_dialog_network_unreachable_button_text = 0x7f0801ac;
		public static final int alert_empty_catalog = 0x7f0801bb;
		public static final int alert_empty_chat = 0x7f08019b;
		public static final int alert_empty_contacts = 0x7f080195;
		public static final int alert_empty_default = 0x7f080193;
		public static final int alert_empty_favorites = 0x7f080196;
		public static final int alert_empty_history = 0x7f080194;
		public static final int alert_empty_messages = 0x7f080198;
		public static final int alert_empty_records = 0x7f08019a;
		public static final int alert_empty_voice_to_email = 0x7f080199;
		public static final int alert_empty_youmagic = 0x7f080197;
		public static final int anonymous_call = 0x7f0801dd;
		public static final int app_name = 0x7f080007;
		public static final int at_least_a_protocol = 0x7f0800f8;
		public static final int away_status = 0x7f0801c7;
		public static final int b_log_button_clear_text = 0x7f0801b4;
		public static final int b_log_button_refresh_text = 0x7f0801b3;
		public static final int balance = 0x7f0801ad;
		public static final int balance_fragment_text = 0x7f080493;
		public static final int balance_request_report_key = 0x7f0800dc;
		public static final int beam_about = 0x7f0802bb;
		public static final int beam_agreement = 0x7f080330;
		public static final int beam_attention_vat_text = 0x7f080463;
		public static final int beam_balance = 0x7f0802b6;
		public static final int beam_balance_empty_dialog_text = 0x7f08033a;
		public static final int beam_balance_empty_dialog_title = 0x7f080339;
		public static final int beam_balance_recharge_error_text = 0x7f080452;
		public static final int beam_balance_recharge_error_title = 0x7f080451;
		public static final int beam_balance_recharge_message_text = 0x7f080450;
		public static final int beam_balance_recharge_message_title = 0x7f08044f;
		public static final int beam_balance_refill_account_button = 0x7f08033d;
		public static final int beam_balance_refill_account_text = 0x7f08033c;
		public static final int beam_balance_refill_account_title = 0x7f08033b;
		public static final int beam_beam_offline_dialog_text = 0x7f080334;
		public static final int beam_beam_offline_dialog_title = 0x7f080333;
		public static final int beam_beam_offline_refill_dialog_text = 0x7f080337;
		public static final int beam_billing_unsupported = 0x7f08044e;
		public static final int beam_call = 0x7f080335;
		public static final int beam_cancel = 0x7f080336;
		public static final int beam_chat_dialog_all_text = 0x7f08032a;
		public static final int beam_common_all_dialog_text = 0x7f080324;
		public static final int beam_common_dialog_text = 0x7f080323;
		public static final int beam_confirmation_code = 0x7f0802ff;
		public static final int beam_congratulations_button = 0x7f0802fb;
		public static final int beam_congratulations_text = 0x7f0802fa;
		public static final int beam_congratulations_title = 0x7f0802f9;
		public static final int beam_contact_context_menu_add = 0x7f0802e8;
		public static final int beam_contact_context_menu_delete = 0x7f0802e7;
		public static final int beam_contact_context_menu_edit = 0x7f0802e6;
		public static final int beam_contact_details_title = 0x7f08032f;
		public static final int beam_contact_dialog_text = 0x7f080326;
		public static final int beam_contact_info_context_menu_add_to_favorites = 0x7f080311;
		public static final int beam_contact_info_context_menu_delete = 0x7f08030f;
		public static final int beam_contact_info_context_menu_edit = 0x7f080310;
		public static final int beam_contact_info_context_menu_select_contact_title = 0x7f080312;
		public static final int beam_contact_info_context_menu_title = 0x7f08030e;
		public static final int beam_contact_info_entry_cost_free = 0x7f0802e4;
		public static final int beam_contact_info_entry_cost_nofree = 0x7f0802e5;
		public static final int beam_contact_info_entry_type_beam = 0x7f0802e3;
		public static final int beam_contact_info_header_free = 0x7f0802e0;
		public static final int beam_contact_info_header_mail = 0x7f0802e2;
		public static final int beam_contact_info_header_telephone = 0x7f0802e1;
		public static final int beam_contact_info_invite_message = 0x7f080319;
		public static final int beam_contact_info_invite_subject = 0x7f080318;
		public static final int beam_contact_info_invite_title = 0x7f080317;
		public static final int beam_contact_info_send_email_body = 0x7f080314;
		public static final int beam_contact_info_send_email_no_client = 0x7f080316;
		public static final int beam_contact_info_send_email_sending = 0x7f080315;
		public static final int beam_contact_info_send_email_title = 0x7f080313;
		public static final int beam_contact_test_contact = 0x7f080005;
		public static final int beam_contact_test_numder = 0x7f080006;
		public static final int beam_contact_type = 0x7f080000;
		public static final int beam_contacts_title = 0x7f08032e;
		public static final int beam_continue = 0x7f0802bf;
		public static final int beam_copyright = 0x7f080331;
		public static final int beam_country_afganistan = 0x7f08035b;
		public static final int beam_country_albania = 0x7f08035c;
		public static final int beam_country_algeria = 0x7f08035d;
		public static final int beam_country_american_samoa = 0x7f08035e;
		public static final int beam_country_andorra = 0x7f08035f;
		public static final int beam_country_angola = 0x7f080360;
		public static final int beam_country_anguilla = 0x7f080361;
		public static final int beam_country_antarctica = 0x7f080362;
		public static final int beam_country_antigua_and_barbuda = 0x7f080363;
		public static final int beam_country_argentina = 0x7f080364;
		public static final int beam_country_armenia = 0x7f080365;
		public static final int beam_country_aruba = 0x7f080366;
		public static final int beam_country_ascension = 0x7f080367;
		public static final int beam_country_australia = 0x7f080368;
		public static final int beam_country_austria = 0x7f080369;
		public static final int beam_country_azerbaijan = 0x7f08036a;
		public static final int beam_country_bahamas = 0x7f08036b;
		public static final int beam_country_bahrain = 0x7f08036c;
		public static final int beam_country_bangladesh = 0x7f08036d;
		public static final int beam_country_barbados = 0x7f08036e;
		public static final int beam_country_belarus = 0x7f08036f;
		public static final int beam_country_belgium = 0x7f080370;
		public static final int beam_country_belize = 0x7f080371;
		public static final int beam_country_benin = 0x7f080372;
		public static final int beam_country_bermuda = 0x7f080373;
		public static final int beam_country_bhutan = 0x7f080374;
		public static final int beam_country_bolivia = 0x7f080375;
		public static final int beam_country_bosnia_and_herzegovina = 0x7f080376;
		public static final int beam_country_botswana = 0x7f080377;
		public static final int beam_country_brazil = 0x7f080378;
		public static final int beam_country_brunei = 0x7f080379;
		public static final int beam_country_bulgaria = 0x7f08037a;
		public static final int beam_country_burkina_faso = 0x7f08037b;
		public static final int beam_country_burundi = 0x7f08037c;
		public static final int beam_country_cambodia = 0x7f08037d;
		public static final int beam_country_cameroon = 0x7f08037e;
		public static final int beam_country_canada = 0x7f08037f;
		public static final int beam_country_cape_verde = 0x7f080380;
		public static final int beam_country_cayman_islands = 0x7f080381;
		public static final int beam_country_central_african_republic = 0x7f080382;
		public static final int beam_country_chad = 0x7f080383;
		public static final int beam_country_chile = 0x7f080384;
		public static final int beam_country_china = 0x7f080385;
		public static final int beam_country_christmas_island = 0x7f080386;
		public static final int beam_country_cocos_keeling_islands = 0x7f080387;
		public static final int beam_country_colombia = 0x7f080388;
		public static final int beam_country_comoros = 0x7f080389;
		public static final int beam_country_congo = 0x7f08038a;
		public static final int beam_country_cook_islands = 0x7f08038b;
		public static final int beam_country_costa_rica = 0x7f08038c;
		public static final int beam_country_cote_divoire = 0x7f08038d;
		public static final int beam_country_croatia = 0x7f08038e;
		public static final int beam_country_cuba = 0x7f08038f;
		public static final int beam_country_cyprus = 0x7f080390;
		public static final int beam_country_czech_republic = 0x7f080391;
		public static final int beam_country_denmark = 0x7f080392;
		public static final int beam_country_diego_garcia = 0x7f080393;
		public static final int beam_country_djibouti = 0x7f080394;
		public static final int beam_country_dominica = 0x7f080395;
		public static final int beam_country_dominican_republic = 0x7f080396;
		public static final int beam_country_east_timor = 0x7f080397;
		public static final int beam_country_ecuador = 0x7f080398;
		public static final int beam_country_egypt = 0x7f080399;
		public static final int beam_country_el_salvador = 0x7f08039a;
		public static final int beam_country_equatorial_guinea = 0x7f08039b;
		public static final int beam_country_eritrea = 0x7f08039c;
		public static final int beam_country_estonia = 0x7f08039d;
		public static final int beam_country_ethiopia = 0x7f08039e;
		public static final int beam_country_faeroe_islands = 0x7f08039f;
		public static final int beam_country_falkland_islands = 0x7f0803a0;
		public static final int beam_country_fiji = 0x7f0803a1;
		public static final int beam_country_finland = 0x7f0803a2;
		public static final int beam_country_france = 0x7f0803a3;
		public static final int beam_country_french_guiana = 0x7f0803a4;
		public static final int beam_country_french_polynesia = 0x7f0803a5;
		public static final int beam_country_gabon = 0x7f0803a6;
		public static final int beam_country_gambia = 0x7f0803a7;
		public static final int beam_country_georgia = 0x7f0803a8;
		public static final int beam_country_germany = 0x7f0803a9;
		public static final int beam_country_ghana = 0x7f0803aa;
		public static final int beam_country_gibraltar = 0x7f0803ab;
		public static final int beam_country_greece = 0x7f0803ac;
		public static final int beam_country_greenland = 0x7f0803ad;
		public static final int beam_country_grenada = 0x7f0803ae;
		public static final int beam_country_guadeloupe = 0x7f0803af;
		public static final int beam_country_guam = 0x7f0803b0;
		public static final int beam_country_guatemala = 0x7f0803b1;
		public static final int beam_country_guinea = 0x7f0803b2;
		public static final int beam_country_guinea_bissau = 0x7f0803b3;
		public static final int beam_country_guyana = 0x7f0803b4;
		public static final int beam_country_haiti = 0x7f0803b5;
		public static final int beam_country_honduras = 0x7f0803b6;
		public static final int beam_country_hong_kong = 0x7f0803b7;
		public static final int beam_country_hungary = 0x7f0803b8;
		public static final int beam_country_iceland = 0x7f0803b9;
		public static final int beam_country_india = 0x7f0803ba;
		public static final int beam_country_indonesia = 0x7f0803bb;
		public static final int beam_country_iran = 0x7f0803bc;
		public static final int beam_country_iraq = 0x7f0803bd;
		public static final int beam_country_ireland = 0x7f0803be;
	};
}
