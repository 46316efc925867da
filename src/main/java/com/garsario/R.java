package com.garsario;

public final class R {
    public static final class drawable {
        public static final int arrow_left=0x7f020000;
        public static final int arrow_right=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int btn_close=0x7f020003;
        public static final int close=0x7f020004;
        public static final int default_icon=0x7f020005;
        public static final int facebook_close=0x7f020006;
        public static final int facebook_icon=0x7f020007;
        public static final int fortumo=0x7f020008;
        public static final int fortumo_ck=0x7f020009;
        public static final int google_checkout=0x7f02000a;
        public static final int google_checkout_ck=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int kuang=0x7f02000d;
        public static final int mn_dashboard_bg=0x7f02000e;
        public static final int mn_direct_button_bc_au=0x7f02000f;
        public static final int mn_direct_button_bc_ns=0x7f020010;
        public static final int mn_direct_button_bc_ou=0x7f020011;
        public static final int mn_direct_button_bl_au=0x7f020012;
        public static final int mn_direct_button_bl_ns=0x7f020013;
        public static final int mn_direct_button_bl_ou=0x7f020014;
        public static final int mn_direct_button_br_au=0x7f020015;
        public static final int mn_direct_button_br_ns=0x7f020016;
        public static final int mn_direct_button_br_ou=0x7f020017;
        public static final int mn_direct_button_ml_au=0x7f020018;
        public static final int mn_direct_button_ml_ns=0x7f020019;
        public static final int mn_direct_button_ml_ou=0x7f02001a;
        public static final int mn_direct_button_mr_au=0x7f02001b;
        public static final int mn_direct_button_mr_ns=0x7f02001c;
        public static final int mn_direct_button_mr_ou=0x7f02001d;
        public static final int mn_direct_button_tc_au=0x7f02001e;
        public static final int mn_direct_button_tc_ns=0x7f02001f;
        public static final int mn_direct_button_tc_ou=0x7f020020;
        public static final int mn_direct_button_tl_au=0x7f020021;
        public static final int mn_direct_button_tl_ns=0x7f020022;
        public static final int mn_direct_button_tl_ou=0x7f020023;
        public static final int mn_direct_button_tr_au=0x7f020024;
        public static final int mn_direct_button_tr_ns=0x7f020025;
        public static final int mn_direct_button_tr_ou=0x7f020026;
        public static final int mndirectpopup_avatar_empty=0x7f020027;
        public static final int mndirectpopup_l=0x7f020028;
        public static final int mndirectpopup_m=0x7f020029;
        public static final int mndirectpopup_newhiscore=0x7f02002a;
        public static final int mndirectpopup_r=0x7f02002b;
        public static final int mnprogresindicatorhorizontal_arrow_down=0x7f02002c;
        public static final int mnprogresindicatorhorizontal_arrow_up=0x7f02002d;
        public static final int mnprogresindicatorhorizontal_bgr_my=0x7f02002e;
        public static final int mnprogresindicatorhorizontal_bgr_win=0x7f02002f;
        public static final int mnprogressindicator_sticker_arrow=0x7f020030;
        public static final int mnprogressindicator_sticker_avatar=0x7f020031;
        public static final int mnprogressindicator_sticker_blue=0x7f020032;
        public static final int mnprogressindicator_sticker_green=0x7f020033;
        public static final int mnprogressindicator_sticker_red=0x7f020034;
        public static final int more=0x7f020035;
        public static final int more_close_80=0x7f020036;
        public static final int more_l_80=0x7f020037;
        public static final int notify_icon=0x7f020038;
        public static final int single=0x7f020039;
        public static final int single_checkout=0x7f02003a;
    }
    
    public static final class attr {
    }
    public static final class string {
        public static final int g_class_name=0x7f060000;
        
        public static final int gc_billing_title=0x7f060001;
        public static final int gc_billing_title_2=0x7f060002;
        public static final int gc_billing_sending=0x7f060003;
        public static final int gc_billing_info_sms_1=0x7f060004;
        public static final int gc_billing_info_sms_2=0x7f060005;
        public static final int gc_billing_info_sms_3=0x7f060006;
        public static final int gc_billing_info_sms_4=0x7f060007;
        public static final int gc_billing_info_sms_5=0x7f060008;
        public static final int gc_billing_info_sms_6=0x7f060009;
        public static final int gc_billing_info_sms_7=0x7f06000a;
        public static final int gc_billing_info_sms_8=0x7f06000b;
        public static final int gc_billing_info_sms_9=0x7f06000c;
        public static final int gc_billing_ok=0x7f06000d;
        public static final int gc_billing_ok_history=0x7f06000e;
        public static final int gc_billing_fail=0x7f06000f;
        public static final int gc_billing_require=0x7f060010;
        public static final int gc_billing_no_simcard=0x7f060011;
        public static final int gc_billing_check_network=0x7f060012;
        public static final int gc_billing_network_airplane=0x7f060013;
        public static final int gc_billing_network_multi=0x7f060014;
        public static final int gc_billing_cmgc_game_tag=0x7f060015;
        public static final int gc_billing_dialog_charging=0x7f060016;
        public static final int gc_billing_no_vericode=0x7f06001b;
        public static final int gc_billing_fail_phone=0x7f060018;
        public static final int gc_billing_fail_vericode=0x7f060019;
        public static final int gc_billing_invalid_china_mobile_card=0x7f060017;
        public static final int gc_billing_no_charge=0x7f06001a;
        public static final int gc_billing_no_phone_number=0x7f06001c;
        public static final int gc_billing_info_title=0x7f06001d;
        public static final int gc_billing_info_title_2=0x7f06001e;
        public static final int gc_billing_net_info=0x7f060020;
        public static final int gc_billing_net_verifycode=0x7f060021;
        public static final int gc_billing_net_verifycode_1=0x7f060022;
        public static final int gc_billing_net_verifycode_2=0x7f060023;
        public static final int gc_billing_net_phone=0x7f060024;
        public static final int gc_billing_net_phone_1=0x7f060025;
        public static final int gc_billing_net_phone_2=0x7f060026;
        public static final int gc_billing_net_provision=0x7f060027;
        public static final int gc_billing_net_provision_content=0x7f060028;
        public static final int gc_billing_net_provision_ok=0x7f060029;
        public static final int gc_billing_unkown_package=0x7f06002a;
        public static final int gc_billing_net_prop=0x7f06001f;
        public static final int gc_billing_dialog_sure=0x7f060030;
        public static final int gc_billing_dialog_clear=0x7f060031;
        public static final int gc_billing_dialog_yes=0x7f060032;
        public static final int gc_billing_dialog_no=0x7f060033;
        public static final int gc_billing_dialog_positive=0x7f060034;
        public static final int gc_billing_dialog_neutral=0x7f060035;
        public static final int gc_billing_dialog_cancel=0x7f060036;
        public static final int gc_billing_dialog_sure_space=0x7f06002b;
        public static final int gc_billing_dialog_clear_space=0x7f06002c;
        public static final int gc_billing_dialog_continue=0x7f06002d;
        public static final int gc_billing_dialog_exit=0x7f06002e;
        public static final int gc_billing_dialog_information=0x7f06002f;
        
        public static final int app_name=0x7f06003e;
        public static final int account=0x7f060040;
        public static final int games=0x7f06003f;
        public static final int tab_games=0x7f060041;
        public static final int tab_account=0x7f060042;
        public static final int onlinePlayer=0x7f06003d;
        public static final int city_chat=0X7f06003c;
        public static final int game_title=0x7F06003B;
        public static final int index_title=0x7F06003A;
        public static final int tip=0x7f060039;
        public static final int not_login=0x7f060038;
        public static final int hello=0x7f060037;
        public static final int start_download=0x7F060043;
        public static final int continue_download=0x7F060044;
        public static final int cancle_download=0x7F060046;
        public static final int pause_download=0x7F060045;
        public static final int install_app=0x7F060047;
        public static final int start_app=0x7F060048;
        
    }
    public static final class style {
        public static final int Theme_Dashboard=0x7F070000;
        public static final int Theme_Dashboard_Fullscreen=0x7F070001;
    }
    public static final class raw{
    	public static final int opening_sound=0x7F050000;
    }
    
    public static final class layout {
        public static final int main=0x7F030000;
        
        public static final int mndashboard=0x7F030001;
        
        public static final int mninfopanelachievement=0x7F030003;
        
        public static final int mninfopanelevent=0x7F030004;
        
        public static final int mninfopanelhighscore=0x7F030005;
        
        public static final int mninfopanelnetwork=0x7F030006;
        
        public static final int mnscoreprogresshorisontal=0x7F030007;
        
        public static final int mnscoreprogresssidebyside=0x7F030008;
        
        public static final int mndirectbutton=0x7F030002;
        
    }
    public static final class id {
        public static final int mnwfview_bg = 0X7f080001;

        public static final int mnwfview = 0X7f080002;

        public static final int mnbuttonimg = 0X7f080003;

        public static final int achievement_popup = 0x7f080004;

        public static final int mndirect_popup_leftpart = 0x7f080006;

        public static final int mndirect_popup_rightpart = 0x7f080007;

        public static final int mndirect_popup_text = 0x7f080008;

        public static final int mndirect_popup_icon = 0x7f080009;

        public static final int network_popup = 0x7f08000a;

        public static final int highscore_popup = 0x7f08000b;

        public static final int mnprogresindicatorhorizontal_widget = 0x7f08000c;

        public static final int mnprogresindicatorhorizontal_layout_top = 0x7f08000d;

        public static final int mnprogresindicatorhorizontal_my_number = 0x7f08000e;

        public static final int mnprogresindicatorhorizontal_my_name = 0x7f08000f;

        public static final int mnprogresindicatorhorizontal_my_progress = 0x7f080010;

        public static final int mnprogresindicatorhorizontal_my_arrow = 0x7f080011;

        public static final int mnprogresindicatorhorizontal_layout_bottom = 0x7f080012;

        public static final int mnprogresindicatorhorizontal_opp_number = 0x7f080013;

        public static final int mnprogresindicatorhorizontal_opp_name = 0x7f080014;

        public static final int Layout = 0x7f080000;
        public static final int container = 0x7f080021;
        
        public static final int fillarea= 0x7f080005;

        public static final int widget_scoreprogressview = 0x7f080015;

        public static final int multiplay_plugin = 0X7f080016;

        public static final int fld_left_user = 0X7f080017;

        public static final int fld_left_avatar = 0x7f080018;

        public static final int lbl_left_user_name = 0X7f080019;

        public static final int lbl_left_user_status = 0x7f08001a;

        public static final int lbl_left_user_score = 0x7f08001b;

        public static final int fld_right_user = 0x7f08001c;

        public static final int fld_right_avatar = 0x7f08001d;

        public static final int lbl_right_user_name = 0x7f08001e;

        public static final int lbl_right_user_status = 0x7f08001f;

        public static final int lbl_right_user_score = 0x7f080020;
    }
    public static final class anim {
        public static final int mndirectpopupanimation=0x7F040000;
    }
}
