package com.garsario.game103pp.cn;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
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
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int mndashboard=0x7f030001;
        public static final int mndirectbutton=0x7f030002;
        public static final int mninfopanelachievement=0x7f030003;
        public static final int mninfopanelevent=0x7f030004;
        public static final int mninfopanelhighscore=0x7f030005;
        public static final int mninfopanelnetwork=0x7f030006;
        public static final int mnscoreprogresshorisontal=0x7f030007;
        public static final int mnscoreprogresssidebyside=0x7f030008;
        public static final int more_games=0x7f030009;
        public static final int more_games_tip = 0x7f03000a;
    }
    public static final class anim {
		public static final int mndirectpopupanimation = 0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int Theme_Dashboard=0x7f050000;
        public static final int Theme_Dashboard_Fullscreen=0x7f050001;
        public static final int BokuModal=0x7f050002;
    }
    public static final class id {
    	public static final int multiplay_plugin=0x7f070015;
        public static final int widget_scoreprogressview=0x7f070014;
        public static final int img_btn_open_more=0x7f070024;
        public static final int mnbuttonimg = 0x7f070002;
        public static final int fillarea = 0x7f070004;
        public static final int mnwfview_bg=0x7f070000;
        public static final int mnwfview=0x7f070001;
        public static final int mndirect_popup_leftpart=0x7f070005;
        public static final int mndirect_popup_rightpart=0x7f070006;
        public static final int mndirect_popup_text=0x7f070007;
        public static final int mndirect_popup_icon=0x7f070008;
        public static final int network_popup=0x7f070009;
        public static final int highscore_popup=0x7f07000a;
        public static final int achievement_popup=0x7f070003;
        public static final int mnprogresindicatorhorizontal_widget=0x7f07000b;
        public static final int mnprogresindicatorhorizontal_layout_top=0x7f07000c;
        public static final int mnprogresindicatorhorizontal_my_number=0x7f07000d;
        public static final int mnprogresindicatorhorizontal_my_name=0x7f07000e;
        public static final int mnprogresindicatorhorizontal_my_progress=0x7f07000f;
        public static final int mnprogresindicatorhorizontal_my_arrow=0x7f070010;
        public static final int mnprogresindicatorhorizontal_layout_bottom=0x7f070011;
        public static final int mnprogresindicatorhorizontal_opp_number=0x7f070012;
        public static final int mnprogresindicatorhorizontal_opp_name=0x7f070013;
        
        public static final int fld_left_user=0x7f070016;
        public static final int fld_left_avatar=0x7f070017;
        public static final int lbl_left_user_name=0x7f070018;
        public static final int lbl_left_user_status=0x7f070019;
        public static final int lbl_left_user_score=0x7f07001a;
        
        public static final int fld_right_user=0x7f07001b;
        public static final int fld_right_avatar=0x7f07001c;
        public static final int lbl_right_user_name=0x7f07001d;
        public static final int lbl_right_user_status=0x7f07001e;
        public static final int lbl_right_user_score=0x7f07001f;
        
        public static final int img_btn_close=0x7f070020;
        public static final int gallery_more=0x7f070021;
        public static final int img_btn_arrow_left=0x7f070022;
        public static final int img_btn_arrow_right=0x7f070023;
        public static final int img_btn_close_all=0x7f070025;
    }
}
