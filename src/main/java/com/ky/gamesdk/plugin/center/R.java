package com.ky.gamesdk.plugin.center;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int complaint_types = 0x7f010000;
        public static final int feedback_problem_types = 0x7f010001;
    }

    public static final class attr {
        private attr() {}

        public static final int backgroundColor = 0x7f020000;
        public static final int currentNumber = 0x7f020001;
        public static final int empty_view = 0x7f020002;
        public static final int endNumber = 0x7f020003;
        public static final int error_view = 0x7f020004;
        public static final int flagText = 0x7f020005;
        public static final int flagTextColor = 0x7f020006;
        public static final int flagTextSize = 0x7f020007;
        public static final int krop_aspectX = 0x7f020008;
        public static final int krop_aspectY = 0x7f020009;
        public static final int krop_offset = 0x7f02000a;
        public static final int krop_overlayColor = 0x7f02000b;
        public static final int loading_view = 0x7f02000c;
        public static final int rowNumber = 0x7f02000d;
        public static final int startNumber = 0x7f02000e;
        public static final int textColor = 0x7f02000f;
        public static final int textSize = 0x7f020010;
        public static final int verticalSpacing = 0x7f020011;
        public static final int view_state = 0x7f020012;
    }

    public static final class color {
        private color() {}

        public static final int color_accent = 0x7f030000;
        public static final int color_background = 0x7f030001;
        public static final int color_button_default = 0x7f030002;
        public static final int color_button_disable = 0x7f030003;
        public static final int color_button_pressed = 0x7f030004;
        public static final int color_divider = 0x7f030005;
        public static final int color_edge = 0x7f030006;
        public static final int color_gift_get = 0x7f030007;
        public static final int color_message_title = 0x7f030008;
        public static final int color_primary = 0x7f030009;
        public static final int color_primary_dark = 0x7f03000a;
        public static final int color_space = 0x7f03000b;
        public static final int color_text_hint = 0x7f03000c;
        public static final int color_text_primary = 0x7f03000d;
        public static final int color_text_secondary = 0x7f03000e;
        public static final int grey_100 = 0x7f03000f;
        public static final int grey_200 = 0x7f030010;
        public static final int grey_300 = 0x7f030011;
        public static final int grey_400 = 0x7f030012;
        public static final int grey_50 = 0x7f030013;
        public static final int grey_500 = 0x7f030014;
        public static final int grey_600 = 0x7f030015;
        public static final int grey_700 = 0x7f030016;
        public static final int grey_800 = 0x7f030017;
        public static final int grey_900 = 0x7f030018;
        public static final int list_item_pressed = 0x7f030019;
    }

    public static final class dimen {
        private dimen() {}

        public static final int center_content_width = 0x7f040000;
        public static final int center_vertical_margin = 0x7f040001;
        public static final int toolbar_size = 0x7f040002;
    }

    public static final class drawable {
        private drawable() {}

        public static final int abc_button_default = 0x7f050000;
        public static final int abc_button_small = 0x7f050001;
        public static final int bg_edit_key = 0x7f050002;
        public static final int bg_gift_code = 0x7f050003;
        public static final int bg_message_tabs = 0x7f050004;
        public static final int btn_action2 = 0x7f050005;
        public static final int btn_get_gift = 0x7f050006;
        public static final int cb_auto_login = 0x7f050007;
        public static final int cb_floater_toggle = 0x7f050008;
        public static final int cursor_edit = 0x7f050009;
        public static final int divider_horizontal = 0x7f05000a;
        public static final int divider_offset_both_16 = 0x7f05000b;
        public static final int divider_offset_start_16 = 0x7f05000c;
        public static final int gift_progress_bar = 0x7f05000d;
        public static final int ic_about_us = 0x7f05000e;
        public static final int ic_account_security = 0x7f05000f;
        public static final int ic_add_image = 0x7f050010;
        public static final int ic_arrow_down = 0x7f050011;
        public static final int ic_back_dark = 0x7f050012;
        public static final int ic_back_white = 0x7f050013;
        public static final int ic_bill = 0x7f050014;
        public static final int ic_cb_checked = 0x7f050015;
        public static final int ic_cb_uncheck = 0x7f050016;
        public static final int ic_close_dark = 0x7f050017;
        public static final int ic_complaint = 0x7f050018;
        public static final int ic_crop_done = 0x7f050019;
        public static final int ic_def_avatar = 0x7f05001a;
        public static final int ic_floater_hide = 0x7f05001b;
        public static final int ic_floater_show = 0x7f05001c;
        public static final int ic_gifts = 0x7f05001d;
        public static final int ic_id = 0x7f05001e;
        public static final int ic_messages = 0x7f05001f;
        public static final int ic_more = 0x7f050020;
        public static final int ic_msg_idx = 0x7f050021;
        public static final int ic_password = 0x7f050022;
        public static final int ic_phone = 0x7f050023;
        public static final int ic_profile = 0x7f050024;
        public static final int ic_qq = 0x7f050025;
        public static final int ic_services = 0x7f050026;
        public static final int ic_sms_code = 0x7f050027;
        public static final int ic_switch_account = 0x7f050028;
        public static final int ic_username = 0x7f050029;
        public static final int message_badge = 0x7f05002a;
        public static final int pager_indicator = 0x7f05002b;
        public static final int plugin_browse_progress = 0x7f05002c;
        public static final int plugin_edit_feedback = 0x7f05002d;
        public static final int red_dot = 0x7f05002e;
        public static final int selectable_item_background = 0x7f05002f;
    }

    public static final class id {
        private id() {}

        public static final int abc_back = 0x7f060000;
        public static final int abc_cancel = 0x7f060001;
        public static final int abc_close = 0x7f060002;
        public static final int abc_exit = 0x7f060003;
        public static final int abc_submit = 0x7f060004;
        public static final int abc_title = 0x7f060005;
        public static final int about_us = 0x7f060006;
        public static final int account = 0x7f060007;
        public static final int account_safe = 0x7f060008;
        public static final int album = 0x7f060009;
        public static final int alter_avatar = 0x7f06000a;
        public static final int alter_nickname = 0x7f06000b;
        public static final int alter_of_mobile_frame = 0x7f06000c;
        public static final int alter_of_old_pwd_frame = 0x7f06000d;
        public static final int alter_password = 0x7f06000e;
        public static final int arrow = 0x7f06000f;
        public static final int auth_arrow = 0x7f060010;
        public static final int auto_login_cb = 0x7f060011;
        public static final int auto_login_toggle = 0x7f060012;
        public static final int avatar = 0x7f060013;
        public static final int back_to_game = 0x7f060014;
        public static final int bill = 0x7f060015;
        public static final int birthday = 0x7f060016;
        public static final int birthday_arrow = 0x7f060017;
        public static final int capture = 0x7f060018;
        public static final int contact_service = 0x7f060019;
        public static final int container = 0x7f06001a;
        public static final int container_parent = 0x7f06001b;
        public static final int content = 0x7f06001c;
        public static final int copy_gift_code = 0x7f06001d;
        public static final int crop_done = 0x7f06001e;
        public static final int cropper = 0x7f06001f;
        public static final int date_picker = 0x7f060020;
        public static final int day_picker = 0x7f060021;
        public static final int edit_id = 0x7f060022;
        public static final int edit_mobile = 0x7f060023;
        public static final int edit_new_password = 0x7f060024;
        public static final int edit_new_password2 = 0x7f060025;
        public static final int edit_new_password_confirm = 0x7f060026;
        public static final int edit_nickname = 0x7f060027;
        public static final int edit_old_password = 0x7f060028;
        public static final int edit_realname = 0x7f060029;
        public static final int edit_sms_code = 0x7f06002a;
        public static final int empty = 0x7f06002b;
        public static final int error = 0x7f06002c;
        public static final int floater_cb = 0x7f06002d;
        public static final int floater_toggle = 0x7f06002e;
        public static final int get_sms_code = 0x7f06002f;
        public static final int gift_box = 0x7f060030;
        public static final int gift_code = 0x7f060031;
        public static final int gift_content = 0x7f060032;
        public static final int gift_get = 0x7f060033;
        public static final int gift_icon = 0x7f060034;
        public static final int gift_residue = 0x7f060035;
        public static final int gift_residue_bar = 0x7f060036;
        public static final int gift_title = 0x7f060037;
        public static final int gift_usage = 0x7f060038;
        public static final int gifts = 0x7f060039;
        public static final int gifts_badge = 0x7f06003a;
        public static final int indicator = 0x7f06003b;
        public static final int list_view = 0x7f06003c;
        public static final int load_state_text = 0x7f06003d;
        public static final int loading = 0x7f06003e;
        public static final int message_badge = 0x7f06003f;
        public static final int message_content = 0x7f060040;
        public static final int message_time = 0x7f060041;
        public static final int message_title = 0x7f060042;
        public static final int messages = 0x7f060043;
        public static final int mobile_action_text = 0x7f060044;
        public static final int mobile_arrow = 0x7f060045;
        public static final int mobile_bind_state = 0x7f060046;
        public static final int mobile_num = 0x7f060047;
        public static final int month_picker = 0x7f060048;
        public static final int multi_state_layout = 0x7f060049;
        public static final int nickname = 0x7f06004a;
        public static final int nickname_arrow = 0x7f06004b;
        public static final int pager = 0x7f06004c;
        public static final int pay_amount = 0x7f06004d;
        public static final int pay_info = 0x7f06004e;
        public static final int pay_status = 0x7f06004f;
        public static final int pay_time = 0x7f060050;
        public static final int read = 0x7f060051;
        public static final int read_idx = 0x7f060052;
        public static final int realname_auth_state = 0x7f060053;
        public static final int reload = 0x7f060054;
        public static final int sdk_release_date = 0x7f060055;
        public static final int sdk_version = 0x7f060056;
        public static final int security_badge = 0x7f060057;
        public static final int service_title = 0x7f060058;
        public static final int set_birthday = 0x7f060059;
        public static final int start_bind_or_alter_mobile = 0x7f06005a;
        public static final int start_realname_auth = 0x7f06005b;
        public static final int switch_account = 0x7f06005c;
        public static final int title_custom_container = 0x7f06005d;
        public static final int unread = 0x7f06005e;
        public static final int unread_idx = 0x7f06005f;
        public static final int user_profile = 0x7f060060;
        public static final int year_picker = 0x7f060061;
    }

    public static final class layout {
        private layout() {}

        public static final int abc_date_picker = 0x7f070000;
        public static final int abc_list = 0x7f070001;
        public static final int abc_load_completed = 0x7f070002;
        public static final int abc_load_failed = 0x7f070003;
        public static final int abc_load_more = 0x7f070004;
        public static final int abc_loading = 0x7f070005;
        public static final int abc_multi_state_fragment = 0x7f070006;
        public static final int activity_alter_avatar = 0x7f070007;
        public static final int activity_gifts = 0x7f070008;
        public static final int activity_image_crop = 0x7f070009;
        public static final int activity_user_center = 0x7f07000a;
        public static final int dialog_gift_show = 0x7f07000b;
        public static final int dialog_logout = 0x7f07000c;
        public static final int fragment_about_us = 0x7f07000d;
        public static final int fragment_account_security = 0x7f07000e;
        public static final int fragment_alter_nickname = 0x7f07000f;
        public static final int fragment_alter_pwd = 0x7f070010;
        public static final int fragment_bill = 0x7f070011;
        public static final int fragment_bind_or_alter_mobile = 0x7f070012;
        public static final int fragment_contact_service = 0x7f070013;
        public static final int fragment_messages = 0x7f070014;
        public static final int fragment_realname_auth = 0x7f070015;
        public static final int fragment_set_birthday = 0x7f070016;
        public static final int fragment_user_center = 0x7f070017;
        public static final int fragment_user_profile = 0x7f070018;
        public static final int include_features_panel = 0x7f070019;
        public static final int include_user_center_footer = 0x7f07001a;
        public static final int include_user_center_header = 0x7f07001b;
        public static final int item_gift = 0x7f07001c;
        public static final int item_message = 0x7f07001d;
        public static final int item_pay_record = 0x7f07001e;
        public static final int message_list = 0x7f07001f;
    }

    public static final class string {
        private string() {}

        public static final int abc_alter = 0x7f080000;
        public static final int abc_more = 0x7f080001;
        public static final int abc_submit = 0x7f080002;
        public static final int alter_mobile = 0x7f080003;
        public static final int alter_pwd = 0x7f080004;
        public static final int auto_login = 0x7f080005;
        public static final int back_to_game = 0x7f080006;
        public static final int complaint = 0x7f080007;
        public static final int complaint_type = 0x7f080008;
        public static final int digits_chars = 0x7f080009;
        public static final int digits_id = 0x7f08000a;
        public static final int digits_number = 0x7f08000b;
        public static final int digits_number_and_letter = 0x7f08000c;
        public static final int features_about_us = 0x7f08000d;
        public static final int features_account_safe = 0x7f08000e;
        public static final int features_bill = 0x7f08000f;
        public static final int features_contact_service = 0x7f080010;
        public static final int features_free_stuff = 0x7f080011;
        public static final int features_gift = 0x7f080012;
        public static final int features_invite = 0x7f080013;
        public static final int features_message = 0x7f080014;
        public static final int features_profile = 0x7f080015;
        public static final int features_recommend_game = 0x7f080016;
        public static final int feedback = 0x7f080017;
        public static final int feedback_contact = 0x7f080018;
        public static final int feedback_contact_service = 0x7f080019;
        public static final int feedback_desc = 0x7f08001a;
        public static final int feedback_problem_type = 0x7f08001b;
        public static final int feedback_role_level = 0x7f08001c;
        public static final int feedback_role_name = 0x7f08001d;
        public static final int feedback_service_name = 0x7f08001e;
        public static final int feedback_xinkuai_account = 0x7f08001f;
        public static final int fmt_account = 0x7f080020;
        public static final int fmt_balance = 0x7f080021;
        public static final int fmt_complaint_screenshots_size = 0x7f080022;
        public static final int fmt_game_download_count = 0x7f080023;
        public static final int fmt_mobile = 0x7f080024;
        public static final int fmt_private_wx_service = 0x7f080025;
        public static final int fmt_sdk_version = 0x7f080026;
        public static final int game_name = 0x7f080027;
        public static final int hide_floater = 0x7f080028;
        public static final int hint_contacts = 0x7f080029;
        public static final int hint_feedback_desc = 0x7f08002a;
        public static final int hint_get_sms_code = 0x7f08002b;
        public static final int hint_mobile_number = 0x7f08002c;
        public static final int hint_new_pwd = 0x7f08002d;
        public static final int hint_new_pwd_confirm = 0x7f08002e;
        public static final int hint_nickname = 0x7f08002f;
        public static final int hint_optional = 0x7f080030;
        public static final int hint_sms_code = 0x7f080031;
        public static final int input_hint_id_number = 0x7f080032;
        public static final int input_hint_realname = 0x7f080033;
        public static final int input_hint_valid_id_number = 0x7f080034;
        public static final int plugin_center_sms_tip = 0x7f080035;
        public static final int plugin_complaint_desc = 0x7f080036;
        public static final int plugin_download = 0x7f080037;
        public static final int plugin_get = 0x7f080038;
        public static final int plugin_hint_cd_key = 0x7f080039;
        public static final int plugin_hint_complaint_desc = 0x7f08003a;
        public static final int plugin_hint_old_pwd = 0x7f08003b;
        public static final int plugin_input_required = 0x7f08003c;
        public static final int plugin_install_xin = 0x7f08003d;
        public static final int plugin_invite_qq = 0x7f08003e;
        public static final int plugin_invite_wx = 0x7f08003f;
        public static final int plugin_recommend_games = 0x7f080040;
        public static final int plugin_save_to_local = 0x7f080041;
        public static final int plugin_wechat_advantage = 0x7f080042;
        public static final int plugin_wechat_follow_explain = 0x7f080043;
        public static final int plugin_wechat_qr = 0x7f080044;
        public static final int plugin_wechat_title = 0x7f080045;
        public static final int realname_auth = 0x7f080046;
        public static final int realname_contact = 0x7f080047;
        public static final int realname_reason = 0x7f080048;
        public static final int sdk_release_date = 0x7f080049;
        public static final int service_phone = 0x7f08004a;
        public static final int service_qq = 0x7f08004b;
        public static final int service_work_time = 0x7f08004c;
        public static final int service_wx = 0x7f08004d;
        public static final int set_birthday = 0x7f08004e;
        public static final int show_floater = 0x7f08004f;
        public static final int switch_account = 0x7f080050;
        public static final int title_alter_nickname = 0x7f080051;
        public static final int title_bind_mobile = 0x7f080052;
        public static final int title_bind_mobile2 = 0x7f080053;
        public static final int title_message_detail = 0x7f080054;
        public static final int title_realname_auth = 0x7f080055;
        public static final int title_recommend_games = 0x7f080056;
        public static final int title_user_center = 0x7f080057;
        public static final int title_user_profile = 0x7f080058;
        public static final int version_name = 0x7f080059;
    }

    public static final class style {
        private style() {}

        public static final int Button = 0x7f090000;
        public static final int Button_Action = 0x7f090001;
        public static final int Button_Back = 0x7f090002;
        public static final int Button_Default = 0x7f090003;
        public static final int Button_Loading = 0x7f090004;
        public static final int Button_Small = 0x7f090005;
        public static final int CenterTheme = 0x7f090006;
        public static final int CenterTheme_Translucent = 0x7f090007;
        public static final int CenterTheme_Translucent_Fullscreen = 0x7f090008;
        public static final int Dialog = 0x7f090009;
        public static final int Dialog_Alert = 0x7f09000a;
        public static final int Edit = 0x7f09000b;
        public static final int Edit_Account = 0x7f09000c;
        public static final int Edit_ID = 0x7f09000d;
        public static final int Edit_Mobile = 0x7f09000e;
        public static final int Edit_Password = 0x7f09000f;
        public static final int Edit_SMSCode = 0x7f090010;
        public static final int Layout = 0x7f090011;
        public static final int Layout_Padding16 = 0x7f090012;
        public static final int Text = 0x7f090013;
        public static final int Text_Title = 0x7f090014;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] KropView = {
            0x7f020008, 0x7f020009, 0x7f02000a, 0x7f02000b
        };
        public static final int KropView_krop_aspectX = 0;
        public static final int KropView_krop_aspectY = 1;
        public static final int KropView_krop_offset = 2;
        public static final int KropView_krop_overlayColor = 3;

        public static final int[] MultiStateLayout = {
            0x7f020002, 0x7f020004, 0x7f02000c, 0x7f020012
        };
        public static final int MultiStateLayout_empty_view = 0;
        public static final int MultiStateLayout_error_view = 1;
        public static final int MultiStateLayout_loading_view = 2;
        public static final int MultiStateLayout_view_state = 3;

        public static final int[] NumberPicker = {
            0x7f020000, 0x7f020001, 0x7f020003, 0x7f020005, 0x7f020006,
            0x7f020007, 0x7f02000d, 0x7f02000e, 0x7f02000f, 0x7f020010,
            0x7f020011
        };
        public static final int NumberPicker_backgroundColor = 0;
        public static final int NumberPicker_currentNumber = 1;
        public static final int NumberPicker_endNumber = 2;
        public static final int NumberPicker_flagText = 3;
        public static final int NumberPicker_flagTextColor = 4;
        public static final int NumberPicker_flagTextSize = 5;
        public static final int NumberPicker_rowNumber = 6;
        public static final int NumberPicker_startNumber = 7;
        public static final int NumberPicker_textColor = 8;
        public static final int NumberPicker_textSize = 9;
        public static final int NumberPicker_verticalSpacing = 10;
    }
}
