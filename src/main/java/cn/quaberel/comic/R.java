package cn.quaberel.comic;

public final class R {
    public static final class array {
        public static final int comiclistpagesize=0x7f050000;
        public static final int comiclistpagesize_value=0x7f050001;
        public static final int readaheadpagesize=0x7f050004;
        public static final int readaheadpagesize_value=0x7f050005;
        public static final int savemedia=0x7f050006;
        public static final int savemedia_value=0x7f050007;
        public static final int volumelistpagesize=0x7f050002;
        public static final int volumelistpagesize_value=0x7f050003;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int backgroundTransparent=0x7f010002;
        public static final int textColor=0x7f010001;
    }
    public static final class color {
        public static final int aquamarine=0x7f06000b;
        public static final int ash=0x7f060014;
        public static final int bg=0x7f060013;
        public static final int black=0x7f060008;
        public static final int blue=0x7f060009;
        public static final int button_disabled=0x7f060007;
        public static final int button_normal=0x7f060006;
        public static final int color1=0x7f060012;
        public static final int listview_item_normal=0x7f060000;
        public static final int listview_item_pressed=0x7f060001;
        public static final int listviewdivider=0x7f060011;
        public static final int maintab_disabled=0x7f060005;
        public static final int mylistviewdivider=0x7f060002;
        public static final int orange=0x7f06000a;
        public static final int red=0x7f06000d;
        public static final int selector_button=0x7f060016;
        public static final int tab_disabled=0x7f060010;
        public static final int tab_normal=0x7f06000e;
        public static final int tab_selected=0x7f06000f;
        public static final int text1=0x7f060003;
        public static final int text2=0x7f060004;
        public static final int transparent=0x7f060015;
        public static final int white=0x7f06000c;
    }
    public static final class drawable {
        public static final int aaaaaaabtn_title_online=0x7f020000;
        public static final int btn_addmark=0x7f020001;
        public static final int btn_brightness=0x7f020002;
        public static final int btn_brightness_black=0x7f020003;
        public static final int btn_brightness_white=0x7f020004;
        public static final int btn_down_delete_disabled=0x7f020005;
        public static final int btn_down_delete_normal=0x7f020006;
        public static final int btn_down_delete_pressed=0x7f020007;
        public static final int btn_down_down_disabled=0x7f020008;
        public static final int btn_down_down_normal=0x7f020009;
        public static final int btn_down_down_pressed=0x7f02000a;
        public static final int btn_down_error_pressed=0x7f02000b;
        public static final int btn_down_over_normal=0x7f02000c;
        public static final int btn_down_over_pressed=0x7f02000d;
        public static final int btn_down_start_disabled=0x7f02000e;
        public static final int btn_down_start_normal=0x7f02000f;
        public static final int btn_down_start_pressed=0x7f020010;
        public static final int btn_down_stop_disabled=0x7f020011;
        public static final int btn_down_stop_normal=0x7f020012;
        public static final int btn_down_stop_pressed=0x7f020013;
        public static final int btn_down_wait_disabled=0x7f020014;
        public static final int btn_down_wait_normal=0x7f020015;
        public static final int btn_down_wait_pressed=0x7f020016;
        public static final int btn_marklist=0x7f020017;
        public static final int btn_more=0x7f020018;
        public static final int btn_orientation_auto=0x7f020019;
        public static final int btn_orientation_landscape=0x7f02001a;
        public static final int btn_orientation_portrait=0x7f02001b;
        public static final int btn_reload_disabled=0x7f02001c;
        public static final int btn_reload_normal=0x7f02001d;
        public static final int btn_reload_pressed=0x7f02001e;
        public static final int btn_right_disabled=0x7f02001f;
        public static final int btn_right_normal=0x7f020020;
        public static final int btn_search_clear=0x7f020021;
        public static final int btn_search_normal=0x7f020022;
        public static final int btn_search_pressed=0x7f020023;
        public static final int btn_send_normal=0x7f020024;
        public static final int btn_setting=0x7f020025;
        public static final int btn_title_back=0x7f020026;
        public static final int btn_title_button_pressed=0x7f020027;
        public static final int btn_title_online=0x7f020028;
        public static final int btn_title_reload_normal=0x7f020029;
        public static final int btn_title_search=0x7f02002a;
        public static final int btn_title_setting=0x7f02002b;
        public static final int btn_title_sort_down_normal=0x7f02002c;
        public static final int btn_title_sort_up_normal=0x7f02002d;
        public static final int btn_title_text=0x7f02002e;
        public static final int btn_title_volume_disabled=0x7f02002f;
        public static final int btn_title_volume_normal=0x7f020030;
        public static final int btn_volumelist=0x7f020031;
        public static final int btn_zoom=0x7f020032;
        public static final int btn_zoom_lock=0x7f020033;
        public static final int btn_zoom_original=0x7f020034;
        public static final int button2_normal=0x7f020035;
        public static final int button_normal=0x7f020036;
        public static final int button_pressed=0x7f020037;
        public static final int buttongroup_center_normal=0x7f020038;
        public static final int buttongroup_center_pressed=0x7f020039;
        public static final int buttongroup_left_normal=0x7f02003a;
        public static final int buttongroup_left_pressed=0x7f02003b;
        public static final int buttongroup_right_normal=0x7f02003c;
        public static final int buttongroup_right_pressed=0x7f02003d;
        public static final int buttontab1=0x7f02003e;
        public static final int buttontab2=0x7f02003f;
        public static final int comment_bg=0x7f020040;
        public static final int cornerlistview_bg=0x7f020041;
        public static final int cornerlistview_corner_round=0x7f020042;
        public static final int cornerlistview_corner_round_bg=0x7f020043;
        public static final int cornerlistview_corner_round_bottom=0x7f020044;
        public static final int cornerlistview_corner_round_top=0x7f020045;
        public static final int cornerlistview_corner_shape=0x7f020046;
        public static final int exchange_tag_r_collapsed=0x7f020047;
        public static final int gallery_selected=0x7f020048;
        public static final int gallery_unselected=0x7f020049;
        public static final int hiapk_30=0x7f02004a;
        public static final int icon=0x7f02004b;
        public static final int icon22222=0x7f02004c;
        public static final int icon_30=0x7f02004d;
        public static final int item_bg=0x7f02004e;
        public static final int linearlayout_round=0x7f02004f;
        public static final int list_item_divider=0x7f020050;
        public static final int list_item_divider_pressed=0x7f020051;
        public static final int listview_divider=0x7f020052;
        public static final int logo_title=0x7f020053;
        public static final int main_recommend_gallery_bg=0x7f020054;
        public static final int main_tab_bg=0x7f020055;
        public static final int main_tab_class_disabled=0x7f020056;
        public static final int main_tab_class_normal=0x7f020057;
        public static final int main_tab_class_pressed=0x7f020058;
        public static final int main_tab_down_normal=0x7f020059;
        public static final int main_tab_down_pressed=0x7f02005a;
        public static final int main_tab_home_disabled=0x7f02005b;
        public static final int main_tab_home_normal=0x7f02005c;
        public static final int main_tab_home_pressed=0x7f02005d;
        public static final int main_tab_main_disabled=0x7f02005e;
        public static final int main_tab_main_normal=0x7f02005f;
        public static final int main_tab_main_pressed=0x7f020060;
        public static final int main_tab_search_disabled=0x7f020061;
        public static final int main_tab_search_normal=0x7f020062;
        public static final int main_tab_search_pressed=0x7f020063;
        public static final int mark=0x7f020064;
        public static final int menu_bottom_bg=0x7f020065;
        public static final int menu_top_bg=0x7f020066;
        public static final int msg_bg=0x7f020067;
        public static final int pic_bg=0x7f020068;
        public static final int popwindow_bg=0x7f020069;
        public static final int preview_topinfo_bg=0x7f02006a;
        public static final int progress_bg=0x7f02006b;
        public static final int progress_progress=0x7f02006c;
        public static final int progress_secondaryprogress=0x7f02006d;
        public static final int qqlogin_normal=0x7f02006e;
        public static final int qqlogin_pressed=0x7f02006f;
        public static final int rating0=0x7f020070;
        public static final int rating1=0x7f020071;
        public static final int rating2=0x7f020072;
        public static final int rating3=0x7f020073;
        public static final int rating4=0x7f020074;
        public static final int rating5=0x7f020075;
        public static final int recommend=0x7f020076;
        public static final int recommend_bg=0x7f020077;
        public static final int repeat_main_recommend_gallery_bg=0x7f020078;
        public static final int repeat_main_tab_bg=0x7f020079;
        public static final int repeat_recommend_bg=0x7f02007a;
        public static final int repeat_showcache=0x7f02007b;
        public static final int repeat_title_bg=0x7f02007c;
        public static final int seekbar_bg=0x7f02007d;
        public static final int seekbar_progress=0x7f02007e;
        public static final int seekbar_style=0x7f02007f;
        public static final int seekbar_thumb=0x7f020080;
        public static final int selector_button=0x7f020081;
        public static final int selector_button2=0x7f020082;
        public static final int selector_button_delete=0x7f020083;
        public static final int selector_button_down=0x7f020084;
        public static final int selector_button_qqlogin=0x7f020085;
        public static final int selector_button_right=0x7f020086;
        public static final int selector_button_search=0x7f020087;
        public static final int selector_button_start=0x7f020088;
        public static final int selector_button_startall=0x7f020089;
        public static final int selector_button_stop=0x7f02008a;
        public static final int selector_button_stopall=0x7f02008b;
        public static final int selector_button_title_volume=0x7f02008c;
        public static final int selector_button_weibologin=0x7f02008d;
        public static final int selector_buttongroup_center=0x7f02008e;
        public static final int selector_buttongroup_left=0x7f02008f;
        public static final int selector_buttongroup_right=0x7f020090;
        public static final int selector_listview_item=0x7f020091;
        public static final int selector_preview_button=0x7f020092;
        public static final int selector_reload=0x7f020093;
        public static final int selector_tabbutton_center=0x7f020094;
        public static final int selector_tabbutton_left=0x7f020095;
        public static final int selector_tabbutton_right=0x7f020096;
        public static final int selector_title_button=0x7f020097;
        public static final int showcache_normal=0x7f020098;
        public static final int showcache_pressed=0x7f020099;
        public static final int small_error=0x7f02009a;
        public static final int small_over=0x7f02009b;
        public static final int small_start=0x7f02009c;
        public static final int small_stop=0x7f02009d;
        public static final int small_wait=0x7f02009e;
        public static final int style_progressbar=0x7f02009f;
        public static final int tab_divider=0x7f0200a0;
        public static final int tab_normal=0x7f0200a1;
        public static final int tab_selected=0x7f0200a2;
        public static final int tabbutton_center_normal=0x7f0200a3;
        public static final int tabbutton_center_pressed=0x7f0200a4;
        public static final int tabbutton_left_normal=0x7f0200a5;
        public static final int tabbutton_left_pressed=0x7f0200a6;
        public static final int tabbutton_right_normal=0x7f0200a7;
        public static final int tabbutton_right_pressed=0x7f0200a8;
        public static final int title_bg=0x7f0200a9;
        public static final int weibologin_normal=0x7f0200aa;
        public static final int weibologin_pressed=0x7f0200ab;
    }
    public static final class id {
        public static final int BodyContainer=0x7f09001e;
        public static final int ListViewFooterContainer=0x7f090066;
        public static final int ListViewHeaderContainer=0x7f090068;
        public static final int ListView_ClassList=0x7f090004;
        public static final int adView=0x7f090099;
        public static final int btn_BagAdd=0x7f09000c;
        public static final int btn_Cancel=0x7f09005d;
        public static final int btn_Down=0x7f09005c;
        public static final int btn_DownVolume=0x7f090055;
        public static final int btn_Login=0x7f090096;
        public static final int btn_Logout=0x7f090019;
        public static final int btn_MarkList=0x7f09000b;
        public static final int btn_Offline=0x7f090049;
        public static final int btn_Preview=0x7f09000a;
        public static final int btn_Reg=0x7f090051;
        public static final int btn_Search=0x7f090042;
        public static final int btn_Send=0x7f090017;
        public static final int btn_Sort=0x7f090076;
        public static final int btn_Update=0x7f090053;
        public static final int btn_UserLogin=0x7f09007f;
        public static final int btn_UserReg=0x7f090080;
        public static final int btn_UserUpdateInfo=0x7f090093;
        public static final int btn_UserUpdatePass=0x7f090094;
        public static final int et_Contact=0x7f090015;
        public static final int et_Content=0x7f090016;
        public static final int et_EMail=0x7f090050;
        public static final int et_Keyword=0x7f090041;
        public static final int et_LoginName=0x7f09004c;
        public static final int et_MobileNo=0x7f09004f;
        public static final int et_PassWord=0x7f09004d;
        public static final int et_RePassWord=0x7f090054;
        public static final int et_UserName=0x7f09004e;
        public static final int g_ComicList=0x7f09008d;
        public static final int ib_Back=0x7f090000;
        public static final int ib_CancelOffline=0x7f09001c;
        public static final int ib_QQLogin=0x7f090097;
        public static final int ib_Search=0x7f09000f;
        public static final int ib_Setting=0x7f09001d;
        public static final int ib_VolumeList=0x7f09001f;
        public static final int ib_WeiBoLogin=0x7f090098;
        public static final int iv_Down=0x7f09007a;
        public static final int iv_DownStatus=0x7f09006a;
        public static final int iv_Grade=0x7f090007;
        public static final int iv_Orientation=0x7f090032;
        public static final int iv_Pic=0x7f090006;
        public static final int iv_Recommend=0x7f09000d;
        public static final int iv_Start=0x7f09004b;
        public static final int iv_StartAll=0x7f090072;
        public static final int iv_StopAll=0x7f090074;
        public static final int iv_showcache_pressed=0x7f090025;
        public static final int ll_Activity_Splash=0x7f090046;
        public static final int ll_AddMark=0x7f09002d;
        public static final int ll_BodyContainer=0x7f090005;
        public static final int ll_Brightness=0x7f090030;
        public static final int ll_Brightness_Black=0x7f090038;
        public static final int ll_Brightness_Close=0x7f090035;
        public static final int ll_Brightness_White=0x7f090037;
        public static final int ll_ComicListContainer=0x7f090010;
        public static final int ll_Down=0x7f090079;
        public static final int ll_DownAllContainer=0x7f09007b;
        public static final int ll_GalleryContainer=0x7f09008c;
        public static final int ll_HomeContainer=0x7f090095;
        public static final int ll_HotKeywordContainer=0x7f090044;
        public static final int ll_InfoContainer=0x7f09000e;
        public static final int ll_LoadData=0x7f090083;
        public static final int ll_Loading=0x7f09007c;
        public static final int ll_LoginContainer=0x7f09001a;
        public static final int ll_MarkList=0x7f09002e;
        public static final int ll_MyTabContainer=0x7f090003;
        public static final int ll_Orientation=0x7f090031;
        public static final int ll_Orientation_Auto=0x7f09003a;
        public static final int ll_Orientation_Close=0x7f090039;
        public static final int ll_Orientation_Landscape=0x7f09003c;
        public static final int ll_Orientation_Portrait=0x7f09003b;
        public static final int ll_Pic=0x7f090020;
        public static final int ll_Reload=0x7f090060;
        public static final int ll_Sort=0x7f090075;
        public static final int ll_Start=0x7f090070;
        public static final int ll_StartAll=0x7f090071;
        public static final int ll_StopAll=0x7f090073;
        public static final int ll_TabMain=0x7f09004a;
        public static final int ll_TopInfo=0x7f090022;
        public static final int ll_TopMenu=0x7f090028;
        public static final int ll_VolumeList=0x7f09002f;
        public static final int ll_VolumeListContainer=0x7f090056;
        public static final int ll_Wait=0x7f090043;
        public static final int ll_WaitPic=0x7f090021;
        public static final int ll_Zoom=0x7f090034;
        public static final int ll_Zoom_Auto=0x7f09003e;
        public static final int ll_Zoom_Close=0x7f09003d;
        public static final int ll_Zoom_Lock=0x7f09003f;
        public static final int ll_Zoom_Original=0x7f090040;
        public static final int lv_ComicList=0x7f09001b;
        public static final int lv_CommentList=0x7f09008e;
        public static final int lv_MarkList=0x7f090091;
        public static final int lv_More=0x7f09008b;
        public static final int lv_UserInfo=0x7f090092;
        public static final int lv_VolumeList=0x7f09008f;
        public static final int mg_ComicList=0x7f090081;
        public static final int mpv_ReadAheadLeft=0x7f090024;
        public static final int mpv_ReadAheadRight=0x7f090026;
        public static final int pb_Down=0x7f090057;
        public static final int pb_DownProgress=0x7f09006f;
        public static final int prb=0x7f09007d;
        public static final int progressBar1=0x7f090047;
        public static final int pv_Page=0x7f090090;
        public static final int rb_Title0=0x7f090012;
        public static final int rb_Title1=0x7f090013;
        public static final int rb_Title2=0x7f090014;
        public static final int rg_Title=0x7f090011;
        public static final int right=0x7f090062;
        public static final int rl_FooterMenu=0x7f09002c;
        public static final int sb_Brightness=0x7f090036;
        public static final int sb_JumpPage=0x7f09002b;
        public static final int textView1=0x7f090082;
        public static final int tv_ActivityTitle=0x7f090001;
        public static final int tv_Area=0x7f090084;
        public static final int tv_Author=0x7f090009;
        public static final int tv_Class=0x7f090085;
        public static final int tv_ComicCount=0x7f090061;
        public static final int tv_ComicTitle=0x7f090077;
        public static final int tv_Content=0x7f090067;
        public static final int tv_Context=0x7f09005f;
        public static final int tv_CropFilesCount=0x7f090078;
        public static final int tv_Datetime=0x7f09005e;
        public static final int tv_DayClickNum=0x7f090087;
        public static final int tv_DowningCount=0x7f09006b;
        public static final int tv_ExtData=0x7f090065;
        public static final int tv_FileLength=0x7f09006d;
        public static final int tv_JumpPage_Page=0x7f09002a;
        public static final int tv_LoadingMessage=0x7f090048;
        public static final int tv_Local=0x7f090069;
        public static final int tv_LoginName=0x7f090052;
        public static final int tv_Message=0x7f09007e;
        public static final int tv_MonthClickNum=0x7f090089;
        public static final int tv_Orientation=0x7f090033;
        public static final int tv_OverDownCount=0x7f09006c;
        public static final int tv_Per=0x7f090058;
        public static final int tv_Progress=0x7f090059;
        public static final int tv_SavePath=0x7f09006e;
        public static final int tv_Space=0x7f090086;
        public static final int tv_State=0x7f090064;
        public static final int tv_Title=0x7f090008;
        public static final int tv_TopInfo_Page=0x7f090027;
        public static final int tv_TopInfo_Title=0x7f090023;
        public static final int tv_TotalClickNum=0x7f09008a;
        public static final int tv_UpdateContext=0x7f09005b;
        public static final int tv_UpdateTitle=0x7f09005a;
        public static final int tv_UserName=0x7f090018;
        public static final int tv_VolumeCount=0x7f090063;
        public static final int tv_VolumeTitle=0x7f090029;
        public static final int tv_WeekClickNum=0x7f090088;
        public static final int wv_About=0x7f090002;
        public static final int wv_HotKeyword=0x7f090045;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_class_body=0x7f030001;
        public static final int activity_class_parent=0x7f030002;
        public static final int activity_comic=0x7f030003;
        public static final int activity_comiclist=0x7f030004;
        public static final int activity_feedback=0x7f030005;
        public static final int activity_help=0x7f030006;
        public static final int activity_home=0x7f030007;
        public static final int activity_localcomic_listview=0x7f030008;
        public static final int activity_localcomic_parent=0x7f030009;
        public static final int activity_localvolume=0x7f03000a;
        public static final int activity_main=0x7f03000b;
        public static final int activity_preview=0x7f03000c;
        public static final int activity_search=0x7f03000d;
        public static final int activity_splash=0x7f03000e;
        public static final int activity_tabmain=0x7f03000f;
        public static final int activity_userlogin=0x7f030010;
        public static final int activity_userreg=0x7f030011;
        public static final int activity_userupdateinfo=0x7f030012;
        public static final int activity_userupdatepass=0x7f030013;
        public static final int activity_volumelist=0x7f030014;
        public static final int gallery_item_comic_recommend=0x7f030015;
        public static final int layout_downupdate=0x7f030016;
        public static final int layout_update=0x7f030017;
        public static final int listview_item_bag=0x7f030018;
        public static final int listview_item_bag_title=0x7f030019;
        public static final int listview_item_classlist=0x7f03001a;
        public static final int listview_item_comiclist=0x7f03001b;
        public static final int listview_item_comiclist_footerview=0x7f03001c;
        public static final int listview_item_comiclist_headerview_title=0x7f03001d;
        public static final int listview_item_commentlist=0x7f03001e;
        public static final int listview_item_commentlist_footerview=0x7f03001f;
        public static final int listview_item_commentlist_headerview=0x7f030020;
        public static final int listview_item_commentlist_headerview_send=0x7f030021;
        public static final int listview_item_history=0x7f030022;
        public static final int listview_item_history_title=0x7f030023;
        public static final int listview_item_localcomic=0x7f030024;
        public static final int listview_item_localcomic_title=0x7f030025;
        public static final int listview_item_localvolume=0x7f030026;
        public static final int listview_item_localvolume_startall=0x7f030027;
        public static final int listview_item_localvolume_title=0x7f030028;
        public static final int listview_item_mark=0x7f030029;
        public static final int listview_item_mark_footerview=0x7f03002a;
        public static final int listview_item_mark_title=0x7f03002b;
        public static final int listview_item_more=0x7f03002c;
        public static final int listview_item_userinfo=0x7f03002d;
        public static final int listview_item_volumelist=0x7f03002e;
        public static final int listview_item_volumelist_footerview=0x7f03002f;
        public static final int listview_item_volumelist_headerview_downall=0x7f030030;
        public static final int listview_item_volumelist_headerview_title=0x7f030031;
        public static final int loading=0x7f030032;
        public static final int login=0x7f030033;
        public static final int message=0x7f030034;
        public static final int mygallery_item_mainrecommend=0x7f030035;
        public static final int mygallery_mainrecommend=0x7f030036;
        public static final int networkfail=0x7f030037;
        public static final int serverdatafail=0x7f030038;
        public static final int view_bag=0x7f030039;
        public static final int view_comic=0x7f03003a;
        public static final int view_comic_recommend=0x7f03003b;
        public static final int view_comiclist=0x7f03003c;
        public static final int view_commentlist=0x7f03003d;
        public static final int view_history=0x7f03003e;
        public static final int view_localvolume=0x7f03003f;
        public static final int view_main=0x7f030040;
        public static final int view_mainrecommend=0x7f030041;
        public static final int view_mark=0x7f030042;
        public static final int view_search=0x7f030043;
        public static final int view_toplist=0x7f030044;
        public static final int view_userinfo=0x7f030045;
        public static final int view_userlogin=0x7f030046;
        public static final int view_volumelist=0x7f030047;
        public static final int youmi=0x7f030048;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int app_ver=0x7f070001;
    }
    public static final class style {
        public static final int ButtonStyle=0x7f080001;
        public static final int FullHeightDialog=0x7f080006;
        public static final int ListViewStyle=0x7f080004;
        public static final int MyListViewStyle=0x7f080005;
        public static final int TitleTextBlack=0x7f080002;
        public static final int TitleTextWhite=0x7f080003;
        public static final int quaberelTheme=0x7f080000;
    }
    public static final class styleable {
        /** 
	    This declare-styleable requires the namespace 
	    xmlns:youmi="http://schemas.android.com/apk/res/cn.quaberel.comic"
	        <p>Includes the following attributes:</p>
	        <table>  
		<colgroup align="left" />
		<colgroup align="left" />
		<tr><th>Attribute</th><th>Description</th></tr>
		<tr><td><code>{@link #net_youmi_android_AdView_backgroundColor cn.quaberel.comic:backgroundColor}</code></td><td></td></tr>
		<tr><td><code>{@link #net_youmi_android_AdView_backgroundTransparent cn.quaberel.comic:backgroundTransparent}</code></td><td></td></tr>
		<tr><td><code>{@link #net_youmi_android_AdView_textColor cn.quaberel.comic:textColor}</code></td><td></td></tr>
	        </table>
           @see #net_youmi_android_AdView_backgroundColor
           @see #net_youmi_android_AdView_backgroundTransparent
           @see #net_youmi_android_AdView_textColor
         */
        public static final int[] net_youmi_android_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>
          @attr description
          背景颜色.
          @attr ref cn.quaberel.comic.R.styleable#net_youmi_android_AdView_backgroundColor
          @attr name cn.quaberel.comic:backgroundColor
        */
        public static final int net_youmi_android_AdView_backgroundColor = 0;
        /**
          <p>
          @attr description
          背景透明.
          @attr ref cn.quaberel.comic.R.styleable#net_youmi_android_AdView_backgroundTransparent
          @attr name cn.quaberel.comic:backgroundTransparent
        */
        public static final int net_youmi_android_AdView_backgroundTransparent = 2;
        /**
          <p>
          @attr description
          文字颜色.
          @attr ref cn.quaberel.comic.R.styleable#net_youmi_android_AdView_textColor
          @attr name cn.quaberel.comic:textColor
        */
        public static final int net_youmi_android_AdView_textColor = 1;
    }
    public static final class xml {
        public static final int setting=0x7f040000;
    }
}
