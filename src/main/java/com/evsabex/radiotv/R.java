package com.evsabex.radiotv;

public final class R {
    public static final class anim {
        public static final int disappear=0x7f040000;
        public static final int fade=0x7f040001;
        public static final int fade_in=0x7f040002;
        public static final int fade_out=0x7f040003;
        public static final int grow_from_bottom=0x7f040004;
        public static final int grow_from_bottomleft_to_topright=0x7f040005;
        public static final int grow_from_bottomright_to_topleft=0x7f040006;
        public static final int grow_from_top=0x7f040007;
        public static final int grow_from_topleft_to_bottomright=0x7f040008;
        public static final int grow_from_topright_to_bottomleft=0x7f040009;
        public static final int layout_random_fade=0x7f04000a;
        public static final int layout_wave_scale=0x7f04000b;
        public static final int list_layout_controller=0x7f04000c;
        public static final int pump_bottom=0x7f04000d;
        public static final int pump_top=0x7f04000e;
        public static final int rail=0x7f04000f;
        public static final int scale=0x7f040010;
        public static final int shrink_from_bottom=0x7f040011;
        public static final int shrink_from_bottomleft_to_topright=0x7f040012;
        public static final int shrink_from_bottomright_to_topleft=0x7f040013;
        public static final int shrink_from_top=0x7f040014;
        public static final int shrink_from_topleft_to_bottomright=0x7f040015;
        public static final int shrink_from_topright_to_bottomleft=0x7f040016;
        public static final int slide_in_down=0x7f040017;
        public static final int slide_in_up=0x7f040018;
        public static final int slide_out_down=0x7f040019;
        public static final int slide_out_up=0x7f04001a;
        public static final int view_transition_from_top=0x7f04001b;
        public static final int view_transition_in_left=0x7f04001c;
        public static final int view_transition_in_right=0x7f04001d;
        public static final int view_transition_out_left=0x7f04001e;
        public static final int view_transition_out_right=0x7f04001f;
        public static final int wave_scale=0x7f040020;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int backgroundColorPressed=0x7f010001;
        public static final int lineColorCenter=0x7f010004;
        public static final int lineHeight=0x7f010005;
        public static final int outsideOffset=0x7f01000b;
        public static final int tabPaddingBottom=0x7f010009;
        public static final int tabPaddingLeft=0x7f010006;
        public static final int tabPaddingRight=0x7f010008;
        public static final int tabPaddingTop=0x7f010007;
        public static final int textColor=0x7f010002;
        public static final int textColorCenter=0x7f010003;
        public static final int textSize=0x7f01000a;
    }
    public static final class color {
        public static final int orange=0x7f060001;
        public static final int transparent=0x7f060000;
    }
    public static final class drawable {
        public static final int act=0x7f020000;
        public static final int act_favorite=0x7f020001;
        public static final int action_item_btn=0x7f020002;
        public static final int app_icon=0x7f020003;
        public static final int bg=0x7f020004;
        public static final int bg_to_repeat=0x7f020005;
        public static final int copyright=0x7f020006;
        public static final int favorite_check=0x7f020007;
        public static final int green_arr=0x7f020008;
        public static final int ic_menu_pause=0x7f020009;
        public static final int ic_menu_play=0x7f02000a;
        public static final int intro=0x7f02000b;
        public static final int item_selected=0x7f02000c;
        public static final int list_item_bg=0x7f02000d;
        public static final int list_selector=0x7f02000e;
        public static final int list_text_color=0x7f02000f;
        public static final int logo=0x7f020010;
        public static final int mid=0x7f020011;
        public static final int nor_favorite=0x7f020012;
        public static final int not_icon=0x7f020013;
        public static final int orange_bar=0x7f020014;
        public static final int page_bg=0x7f020015;
        public static final int page_logo=0x7f020016;
        public static final int play=0x7f020017;
        public static final int popup=0x7f020018;
        public static final int refresh=0x7f020019;
        public static final int search=0x7f02001a;
        public static final int sep=0x7f02001b;
        public static final int share=0x7f02001c;
        public static final int snake=0x7f02001d;
        public static final int spinner_act=0x7f02001e;
        public static final int spinner_bg=0x7f02001f;
        public static final int spinner_item_bg=0x7f020020;
        public static final int text=0x7f020021;
        public static final int text_black=0x7f020022;
        public static final int txtbox_bg=0x7f020023;
    }
    public static final class id {
        public static final int audio=0x7f08001f;
        public static final int audio_play=0x7f080020;
        public static final int author=0x7f08001b;
        public static final int blackline=0x7f080006;
        public static final int bot_bar=0x7f080010;
        public static final int bottom=0x7f08001a;
        public static final int category_txt=0x7f08000f;
        public static final int copyright_bar=0x7f08000b;
        public static final int date=0x7f08001c;
        public static final int desc_list=0x7f080019;
        public static final int download=0x7f080021;
        public static final int end_time=0x7f080032;
        public static final int favorite=0x7f080013;
        public static final int foote=0x7f080011;
        public static final int green_arrow=0x7f080026;
        public static final int image_view=0x7f080037;
        public static final int iv_icon=0x7f080000;
        public static final int list=0x7f080022;
        public static final int loader=0x7f080024;
        public static final int loading=0x7f080008;
        public static final int loading_txt=0x7f080023;
        public static final int logo=0x7f080003;
        public static final int logo_txt=0x7f080004;
        public static final int main_list=0x7f08000a;
        public static final int news_img=0x7f08002b;
        public static final int news_list=0x7f08002a;
        public static final int news_text=0x7f08002c;
        public static final int pager=0x7f080007;
        public static final int prog_image=0x7f080017;
        public static final int progress=0x7f080036;
        public static final int refresh=0x7f080039;
        public static final int scroll_list=0x7f080014;
        public static final int scroller=0x7f08002e;
        public static final int search_box=0x7f080029;
        public static final int search_button=0x7f080028;
        public static final int search_input=0x7f080027;
        public static final int sep=0x7f080031;
        public static final int share=0x7f08001d;
        public static final int site_name=0x7f08000d;
        public static final int splash_image=0x7f080033;
        public static final int start_time=0x7f080030;
        public static final int surface_view=0x7f080035;
        public static final int tabs=0x7f080005;
        public static final int text=0x7f080025;
        public static final int text_image=0x7f080034;
        public static final int time=0x7f08002d;
        public static final int title_bar=0x7f080012;
        public static final int title_list=0x7f080015;
        public static final int top_bar=0x7f080002;
        public static final int top_bar_included=0x7f08000e;
        public static final int top_image=0x7f080009;
        public static final int tracks=0x7f08002f;
        public static final int tv_title=0x7f080001;
        public static final int video=0x7f080016;
        public static final int video_img=0x7f08001e;
        public static final int video_play=0x7f080018;
        public static final int website_txt=0x7f08000c;
        public static final int webview=0x7f080038;
    }
    public static final class layout {
        public static final int action_item_horizontal=0x7f030000;
        public static final int action_item_vertical=0x7f030001;
        public static final int activity_home=0x7f030002;
        public static final int activity_start=0x7f030003;
        public static final int category_page=0x7f030004;
        public static final int footer=0x7f030005;
        public static final int history_detail_inf=0x7f030006;
        public static final int horiz_separator=0x7f030007;
        public static final int knowledge_detail=0x7f030008;
        public static final int knowledge_detail_inf=0x7f030009;
        public static final int listview=0x7f03000a;
        public static final int loading=0x7f03000b;
        public static final int main_list_inf=0x7f03000c;
        public static final int news_list=0x7f03000d;
        public static final int news_list_inf=0x7f03000e;
        public static final int popup_horizontal=0x7f03000f;
        public static final int popup_vertical=0x7f030010;
        public static final int schedule_detail_inf=0x7f030011;
        public static final int schedule_list_inf=0x7f030012;
        public static final int spinner_inf=0x7f030013;
        public static final int splash=0x7f030014;
        public static final int top_bar=0x7f030015;
        public static final int video=0x7f030016;
        public static final int web_view=0x7f030017;
    }
    public static final class menu {
        public static final int activity_start=0x7f070000;
        public static final int refresh=0x7f070001;
    }
    public static final class string {
        public static final int __=0x7f050010;
        public static final int app_name=0x7f050000;
        public static final int application_text=0x7f050019;
        public static final int audio=0x7f050014;
        public static final int background_image=0x7f05001a;
        public static final int copyright=0x7f050008;
        public static final int copyright_logo=0x7f050007;
        public static final int download=0x7f050015;
        public static final int enter_website=0x7f05000b;
        public static final int green_arrow=0x7f05000a;
        public static final int hello_world=0x7f050001;
        public static final int image=0x7f050016;
        public static final int image_logo=0x7f050006;
        public static final int loading=0x7f050005;
        public static final int loading_=0x7f05000f;
        public static final int logo_image=0x7f050003;
        public static final int logo_text=0x7f050004;
        public static final int menu_settings=0x7f050002;
        public static final int news_image=0x7f05000e;
        public static final int programme_image=0x7f050011;
        public static final int refresh=0x7f050017;
        public static final int search=0x7f05000d;
        public static final int search_button=0x7f050012;
        public static final int splash_image=0x7f050018;
        public static final int video_image=0x7f050013;
        public static final int www_radioparliament_com=0x7f05000c;
        public static final int www_radioparliment_net=0x7f050009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int Animations=0x7f090002;
        public static final int Animations_PopDownMenu=0x7f090003;
        public static final int Animations_PopDownMenu_Center=0x7f090004;
        public static final int Animations_PopDownMenu_Left=0x7f090005;
        public static final int Animations_PopDownMenu_Reflect=0x7f090007;
        public static final int Animations_PopDownMenu_Right=0x7f090006;
        public static final int Animations_PopUpMenu=0x7f090008;
        public static final int Animations_PopUpMenu_Center=0x7f090009;
        public static final int Animations_PopUpMenu_Left=0x7f09000a;
        public static final int Animations_PopUpMenu_Reflect=0x7f09000c;
        public static final int Animations_PopUpMenu_Right=0x7f09000b;
    }
    public static final class styleable {
        /** Attributes that can be used with a ViewPagerTabs. */
        public static final int[] ViewPagerTabs = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        public static final int ViewPagerTabs_backgroundColor = 0;
        public static final int ViewPagerTabs_backgroundColorPressed = 1;
        public static final int ViewPagerTabs_textColor = 2;
        public static final int ViewPagerTabs_textColorCenter = 3;
        public static final int ViewPagerTabs_lineColorCenter = 4;
        public static final int ViewPagerTabs_lineHeight = 5;
        public static final int ViewPagerTabs_tabPaddingLeft = 6;
        public static final int ViewPagerTabs_tabPaddingTop = 7;
        public static final int ViewPagerTabs_tabPaddingRight = 8;
        public static final int ViewPagerTabs_tabPaddingBottom = 9;
        public static final int ViewPagerTabs_textSize = 10;
        public static final int ViewPagerTabs_outsideOffset = 11;
    };
}
