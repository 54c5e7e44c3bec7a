package com.alnolia.shopping;

public final class R {
    public static final class anim {
        public static final int bottom_in=0x7f040000;
        public static final int bottom_out=0x7f040001;
        public static final int left_in=0x7f040002;
        public static final int left_out=0x7f040003;
        public static final int rotate=0x7f040004;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_reportUncaughtExceptions=0x7f060001;
    }
    public static final class color {
        public static final int black_opacity_100pct=0x7f08000b;
        public static final int black_opacity_20pct=0x7f080005;
        public static final int black_opacity_35pct=0x7f080006;
        public static final int black_opacity_50pct=0x7f080007;
        public static final int black_opacity_60pct=0x7f080008;
        public static final int black_opacity_70pct=0x7f080009;
        public static final int black_opacity_80pct=0x7f08000a;
        public static final int blue_detail_focus=0x7f080015;
        public static final int home_title_text_color=0x7f080001;
        public static final int home_title_text_focus_color=0x7f080002;
        public static final int list_item_focus=0x7f080003;
        public static final int list_item_normal=0x7f080004;
        public static final int transparent=0x7f080000;
        public static final int white_opacity_100pct=0x7f080014;
        public static final int white_opacity_10pct=0x7f08000c;
        public static final int white_opacity_15pct=0x7f08000d;
        public static final int white_opacity_20pct=0x7f08000e;
        public static final int white_opacity_50pct=0x7f08000f;
        public static final int white_opacity_60pct=0x7f080010;
        public static final int white_opacity_70pct=0x7f080011;
        public static final int white_opacity_80pct=0x7f080012;
        public static final int white_opacity_90pct=0x7f080013;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int logo_icon=0x7f020000;
        public static final int play_collect_level=0x7f020001;
        public static final int play_left_list_downforward_level=0x7f020002;
        public static final int play_left_list_upforward_level=0x7f020003;
        public static final int play_or_stop_level=0x7f020004;
        public static final int selector_collection_delete_btn_bg=0x7f020005;
        public static final int selector_home_catalog_focus_bg=0x7f020006;
        public static final int selector_left_item_bg=0x7f020007;
        public static final int selector_list_commodity_focus_bg=0x7f020008;
        public static final int selector_list_commodity_selected_bg=0x7f020009;
        public static final int selector_list_photo_bg=0x7f02000a;
        public static final int selector_qrcode_close_btn_bg=0x7f02000b;
        public static final int selector_shopping_btn=0x7f02000c;
        public static final int selector_shopping_left_list_item_bg=0x7f02000d;
        public static final int calvatix_adv_cancel_btn=0x7f02000e;
        public static final int calvatix_adv_dialog_bg=0x7f02000f;
        public static final int calvatix_adv_dialog_cancel_btn=0x7f020010;
        public static final int calvatix_adv_dialog_cancel_focus_btn=0x7f020011;
        public static final int calvatix_adv_dialog_donwload_focus_btn=0x7f020012;
        public static final int calvatix_adv_dialog_download_btn=0x7f020013;
        public static final int calvatix_adv_download_btn=0x7f020014;
        public static final int calvatix_adv_progress_bar=0x7f020015;
        public static final int calvatix_adv_progress_bar_bg=0x7f020016;
        public static final int calvatix_adv_progress_bar_pg=0x7f020017;
        public static final int calvatix_shopping_bg=0x7f020018;
        public static final int calvatix_shopping_bottom_forward_view=0x7f020019;
        public static final int calvatix_shopping_catalog_list_bg=0x7f02001a;
        public static final int calvatix_shopping_collection_delete_btn_bg=0x7f02001b;
        public static final int calvatix_shopping_collection_delete_btn_focus_bg=0x7f02001c;
        public static final int calvatix_shopping_collection_delete_btn_icon=0x7f02001d;
        public static final int calvatix_shopping_collection_delete_icon=0x7f02001e;
        public static final int calvatix_shopping_collection_delete_over_btn_icon=0x7f02001f;
        public static final int calvatix_shopping_collection_icon=0x7f020020;
        public static final int calvatix_shopping_collection_toast_icon=0x7f020021;
        public static final int calvatix_shopping_default_enlarge_bg=0x7f020022;
        public static final int calvatix_shopping_default_normal_bg=0x7f020023;
        public static final int calvatix_shopping_detail_forward_iv=0x7f020024;
        public static final int calvatix_shopping_detail_recommand_bg=0x7f020025;
        public static final int calvatix_shopping_focus_bg=0x7f020026;
        public static final int calvatix_shopping_home_catalog_focus_bg=0x7f020027;
        public static final int calvatix_shopping_home_catalog_imageview=0x7f020028;
        public static final int calvatix_shopping_home_collection_imageview=0x7f020029;
        public static final int calvatix_shopping_home_topic_bg=0x7f02002a;
        public static final int calvatix_shopping_home_topic_default_bg=0x7f02002b;
        public static final int calvatix_shopping_left_forward_view=0x7f02002c;
        public static final int calvatix_shopping_left_item_focus_bg=0x7f02002d;
        public static final int calvatix_shopping_list_bg=0x7f02002e;
        public static final int calvatix_shopping_list_commodity_focus_bg=0x7f02002f;
        public static final int calvatix_shopping_list_commodity_normal_bg=0x7f020030;
        public static final int calvatix_shopping_list_commodity_selected_bg=0x7f020031;
        public static final int calvatix_shopping_list_down_arrow=0x7f020032;
        public static final int calvatix_shopping_list_down_light_arrow=0x7f020033;
        public static final int calvatix_shopping_list_down_low_arrow=0x7f020034;
        public static final int calvatix_shopping_list_item_bg=0x7f020035;
        public static final int calvatix_shopping_list_item_focus=0x7f020036;
        public static final int calvatix_shopping_list_item_play_icon=0x7f020037;
        public static final int calvatix_shopping_list_up_arrow=0x7f020038;
        public static final int calvatix_shopping_list_up_light_arrow=0x7f020039;
        public static final int calvatix_shopping_list_up_low_arrow=0x7f02003a;
        public static final int calvatix_shopping_loading_bg=0x7f02003b;
        public static final int calvatix_shopping_logo=0x7f02003c;
        public static final int calvatix_shopping_menu_bg=0x7f02003d;
        public static final int calvatix_shopping_menu_collection_btn_normal=0x7f02003e;
        public static final int calvatix_shopping_menu_collection_btn_suc=0x7f02003f;
        public static final int calvatix_shopping_menu_focus_bg=0x7f020040;
        public static final int calvatix_shopping_menu_pay_btn=0x7f020041;
        public static final int calvatix_shopping_menu_play_btn=0x7f020042;
        public static final int calvatix_shopping_menu_skip_btn=0x7f020043;
        public static final int calvatix_shopping_menu_stop_btn=0x7f020044;
        public static final int calvatix_shopping_price_left_view=0x7f020045;
        public static final int calvatix_shopping_price_middle_view=0x7f020046;
        public static final int calvatix_shopping_price_right_view=0x7f020047;
        public static final int calvatix_shopping_prompt_skip_panel=0x7f020048;
        public static final int calvatix_shopping_qrcode_close_btn_bg_focus=0x7f020049;
        public static final int calvatix_shopping_qrcode_close_btn_bg_normal=0x7f02004a;
        public static final int calvatix_shopping_topic_focus_vew=0x7f02004b;
        public static final int calvatix_shopping_topic_item_bg=0x7f02004c;
        public static final int calvatix_shopping_topic_item_play_btn=0x7f02004d;
        public static final int calvatix_shopping_video_left_bg=0x7f02004e;
        public static final int calvatix_shopping_video_left_item_focus_bg=0x7f02004f;
        public static final int calvatix_shopping_video_list_photo_bg=0x7f020050;
        public static final int calvatix_shopping_video_loading_enlarge_bg=0x7f020051;
        public static final int calvatix_shopping_video_loading_small_bg=0x7f020052;
        public static final int calvatix_shopping_video_loop_prompt=0x7f020053;
        public static final int calvatix_shopping_video_prompt_panel=0x7f020054;
        public static final int calvatix_shopping_video_right_linear_bg=0x7f020055;
        public static final int calvatix_update_button_bg=0x7f020056;
        public static final int calvatix_update_button_normal_bg=0x7f020057;
        public static final int calvatix_update_button_selected_bg=0x7f020058;
        public static final int calvatix_update_dialog_bg=0x7f020059;
        public static final int calvatix_update_progress_bar=0x7f02005a;
        public static final int calvatix_update_progress_bar_bg=0x7f02005b;
        public static final int calvatix_update_progress_bg=0x7f02005c;
        public static final int calvatix_verycd_bg=0x7f02005d;
        public static final int calvatix_verycd_play_loading=0x7f02005e;
        public static final int calvatix_verycd_toast_bg=0x7f02005f;
    }
    public static final class id {
        public static final int action_settings=0x7f0c001f;
        public static final int app_image_view=0x7f0c0010;
        public static final int catalog_infos=0x7f0c0005;
        public static final int calvatix_adv_dialog_app_name=0x7f0c0014;
        public static final int calvatix_adv_dialog_cancel_btn=0x7f0c0018;
        public static final int calvatix_adv_dialog_content=0x7f0c0015;
        public static final int calvatix_adv_dialog_content_linear=0x7f0c0012;
        public static final int calvatix_adv_dialog_download_btn=0x7f0c0017;
        public static final int calvatix_adv_dialog_icon=0x7f0c0013;
        public static final int calvatix_adv_dialog_operation_linear=0x7f0c0016;
        public static final int calvatix_adv_dialog_progress_bar=0x7f0c001c;
        public static final int calvatix_adv_dialog_progress_current=0x7f0c001a;
        public static final int calvatix_adv_dialog_progress_linear=0x7f0c0019;
        public static final int calvatix_adv_dialog_progress_total=0x7f0c001b;
        public static final int calvatix_adv_dialog_title=0x7f0c0011;
        public static final int calvatix_home_catalog_view=0x7f0c000c;
        public static final int calvatix_home_center_fragment_parent=0x7f0c0006;
        public static final int calvatix_home_focus_view=0x7f0c0007;
        public static final int calvatix_home_history_view=0x7f0c000d;
        public static final int calvatix_home_left_view=0x7f0c000a;
        public static final int calvatix_home_live_view=0x7f0c000b;
        public static final int calvatix_home_main_catalog_module_rl=0x7f0c0009;
        public static final int calvatix_home_right_view=0x7f0c000e;
        public static final int calvatix_home_root_view=0x7f0c0003;
        public static final int calvatix_home_temp_view=0x7f0c000f;
        public static final int calvatix_home_topic_iv=0x7f0c0008;
        public static final int calvatix_shopping_logo=0x7f0c0004;
        public static final int calvatix_shopping_ui_root=0x7f0c001d;
        public static final int calvatix_shopping_video_right_panel=0x7f0c001e;
        public static final int topic_infos=0x7f0c0001;
        public static final int topic_iv=0x7f0c0000;
        public static final int topic_loading=0x7f0c0002;
    }
    public static final class integer {
        public static final int ga_dispatchPeriod=0x7f070000;
    }
    public static final class layout {
        public static final int act_topic=0x7f030000;
        public static final int layout_home_act=0x7f030001;
        public static final int layout_home_module_llayout=0x7f030002;
        public static final int layout_home_temp=0x7f030003;
        public static final int layout_calvatix_adv_dialog=0x7f030004;
        public static final int layout_shopping_video_ui=0x7f030005;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class string {
        public static final int action_settings=0x7f050003;
        public static final int app_language=0x7f050002;
        public static final int app_name=0x7f050001;
        public static final int application_title_name=0x7f050007;
        public static final int build_version=0x7f050004;
        public static final int build_version_name=0x7f050005;
        public static final int channel_name=0x7f05000c;
        public static final int environment_setting_sendlog_OS_version=0x7f05000a;
        public static final int environment_setting_sendlog_app_version=0x7f05000b;
        public static final int environment_setting_sendlog_brand=0x7f050009;
        public static final int environment_setting_sendlog_model=0x7f050008;
        public static final int ga_trackingId=0x7f050000;
        public static final int logtype=0x7f050006;
        public static final int calvatix_update_cancel_button_content_string=0x7f050016;
        public static final int calvatix_update_confirm_button_content_string=0x7f050015;
        public static final int calvatix_update_download_content_string=0x7f050017;
        public static final int calvatix_update_hide_content_string=0x7f050018;
        public static final int calvatix_update_title_content_string=0x7f050013;
        public static final int calvatix_update_title_content_system_string=0x7f050014;
        public static final int string_exit=0x7f05000d;
        public static final int string_home_catalog_btn_text=0x7f05000e;
        public static final int string_home_collection_btn_text=0x7f05000f;
        public static final int string_video_menu_qr_close_btn_text=0x7f050011;
        public static final int string_video_menu_qr_text=0x7f050010;
        public static final int string_video_right_bottom_prompt=0x7f050012;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int theme_verycd_dlg=0x7f0a0002;
        public static final int theme_video_shopping_dlg=0x7f0a0003;
    }
}
