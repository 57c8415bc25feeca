package com.gc.savecert;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static final int dialog_enter_anim = 2130771996;

    public static final int dialog_exit_anim = 2130771997;

    public static final int loading = 2130772004;

    public static final int pop_enter_anim = 2130772024;

    public static final int pop_exit_anim = 2130772025;
  }

  public static final class attr {
    private attr() {}

    public static final int circle = 2130968799;

    public static final int customImageViewStyle = 2130968951;

    public static final int radius = 2130969556;

    public static final int siArrowPosition = 2130969641;

    public static final int siBorderAlpha = 2130969642;

    public static final int siBorderColor = 2130969643;

    public static final int siBorderType = 2130969644;

    public static final int siBorderWidth = 2130969645;

    public static final int siForeground = 2130969646;

    public static final int siRadius = 2130969647;

    public static final int siShape = 2130969648;

    public static final int siSquare = 2130969649;

    public static final int siStrokeCap = 2130969650;

    public static final int siStrokeJoin = 2130969651;

    public static final int siStrokeMiter = 2130969652;

    public static final int siTriangleHeight = 2130969653;

    public static final int tb_psText = 2130969762;

    public static final int tb_timeInterval = 2130969763;

    public static final int tb_totalTime = 2130969764;

    public static final int tip_text = 2130969861;

    public static final int tip_text_color = 2130969862;

    public static final int tip_text_size = 2130969863;
  }

  public static final class color {
    private color() {}

    public static final int bar_grey = 2131099681;

    public static final int black = 2131099682;

    public static final int black_20252E = 2131099683;

    public static final int black_2C3038 = 2131099684;

    public static final int c_52b5fe = 2131099694;

    public static final int c_7fa8f9 = 2131099695;

    public static final int c_ff9776 = 2131099696;

    public static final int circleBg = 2131099703;

    public static final int colorAccent = 2131099704;

    public static final int colorBackground = 2131099705;

    public static final int colorPrimary = 2131099707;

    public static final int colorPrimaryDark = 2131099708;

    public static final int colorPrimary_s = 2131099710;

    public static final int colorTheme = 2131099711;

    public static final int color_999 = 2131099712;

    public static final int color_orange = 2131099713;

    public static final int color_tranBack = 2131099714;

    public static final int date_picker_bg = 2131099717;

    public static final int date_picker_divider = 2131099718;

    public static final int date_picker_text_dark = 2131099719;

    public static final int date_picker_text_light = 2131099720;

    public static final int default_bg_color = 2131099721;

    public static final int f1 = 2131099775;

    public static final int f120 = 2131099776;

    public static final int f140 = 2131099777;

    public static final int f160 = 2131099778;

    public static final int f190 = 2131099779;

    public static final int f2 = 2131099780;

    public static final int f3 = 2131099781;

    public static final int gray_98 = 2131099784;

    public static final int gray_9b = 2131099785;

    public static final int gray_c8 = 2131099786;

    public static final int gray_f2 = 2131099787;

    public static final int line_color = 2131099790;

    public static final int m1 = 2131099791;

    public static final int order_renew = 2131100447;

    public static final int purple_200 = 2131100509;

    public static final int purple_500 = 2131100510;

    public static final int purple_700 = 2131100511;

    public static final int red = 2131100512;

    public static final int reset_color = 2131100513;

    public static final int screenColor = 2131100516;

    public static final int seekbar_backgroind = 2131100521;

    public static final int show_main = 2131100522;

    public static final int tab_checked = 2131100530;

    public static final int tab_unchecked = 2131100531;

    public static final int teal_200 = 2131100532;

    public static final int teal_700 = 2131100533;

    public static final int textColor = 2131100534;

    public static final int text_color = 2131100536;

    public static final int text_color2 = 2131100537;

    public static final int text_color3 = 2131100538;

    public static final int text_hint_color = 2131100539;

    public static final int theme_red = 2131100540;

    public static final int theme_red_checked = 2131100541;

    public static final int title_light_white = 2131100542;

    public static final int title_right = 2131100543;

    public static final int transparent = 2131100546;

    public static final int viewBgWhite = 2131100548;

    public static final int white = 2131100549;
  }

  public static final class dimen {
    private dimen() {}

    public static final int confirm_size = 2131165279;

    public static final int font_size12 = 2131165369;

    public static final int font_size14 = 2131165370;

    public static final int font_size16 = 2131165371;

    public static final int login_size = 2131165382;

    public static final int mine_size = 2131165802;

    public static final int order_detail_font_size = 2131166015;

    public static final int order_list_font_size = 2131166016;

    public static final int space_0_5 = 2131166038;

    public static final int space_10 = 2131166039;

    public static final int space_15 = 2131166040;

    public static final int space_20 = 2131166041;

    public static final int space_30 = 2131166042;

    public static final int space_5 = 2131166043;

    public static final int space_8 = 2131166044;
  }

  public static final class drawable {
    private drawable() {}

    public static final int bg_border_stroke = 2131230842;

    public static final int black_line = 2131230844;

    public static final int black_stroke = 2131230845;

    public static final int blue_line_bule = 2131230846;

    public static final int blue_line_shape = 2131230847;

    public static final int blue_line_ten = 2131230848;

    public static final int blue_order_detail = 2131230849;

    public static final int blue_pay = 2131230850;

    public static final int blue_shape = 2131230851;

    public static final int blue_shape20 = 2131230852;

    public static final int blue_shape26 = 2131230853;

    public static final int border = 2131230854;

    public static final int border_round_id = 2131230855;

    public static final int border_round_white = 2131230856;

    public static final int bottom_navigation_selector = 2131230857;

    public static final int checkbox_num_selector = 2131230866;

    public static final int common_progressdialog_progressbar_background = 2131230867;

    public static final int confirm_order = 2131230868;

    public static final int dark_gray_line = 2131230869;

    public static final int dh_cursor_drawable = 2131230879;

    public static final int drakgray = 2131230880;

    public static final int dun = 2131230881;

    public static final int gray_line = 2131230965;

    public static final int gray_line15 = 2131230966;

    public static final int gray_line_lightblue = 2131230967;

    public static final int gray_line_white = 2131230968;

    public static final int gray_line_whiteshape = 2131230969;

    public static final int gray_order = 2131230970;

    public static final int gray_shape = 2131230971;

    public static final int gray_shape26 = 2131230972;

    public static final int ic_launcher_background = 2131231006;

    public static final int ic_launcher_foreground = 2131231007;

    public static final int icon_file = 2131231020;

    public static final int light_gry = 2131231021;

    public static final int light_gry_text = 2131231022;

    public static final int num_oval_blue = 2131231096;

    public static final int num_oval_blue_def = 2131231097;

    public static final int orange_oval = 2131231098;

    public static final int pay_type = 2131231099;

    public static final int payfor = 2131231100;

    public static final int progress_bar = 2131231106;

    public static final int protectimg = 2131231107;

    public static final int pwdhint = 2131231170;

    public static final int red_circle = 2131231171;

    public static final int red_renewal = 2131231172;

    public static final int reset_pwd_bg = 2131231173;

    public static final int screen_bg = 2131231174;

    public static final int seekbar_back = 2131231175;

    public static final int seekbar_bg = 2131231176;

    public static final int select_round = 2131231177;

    public static final int shape_block_chain_item_gradient = 2131231179;

    public static final int shape_blue_gradient = 2131231180;

    public static final int shape_border_gray_4e72fa = 2131231181;

    public static final int shape_border_gray_white = 2131231182;

    public static final int shape_gray_no_radius = 2131231183;

    public static final int shape_green = 2131231184;

    public static final int shape_light_green = 2131231185;

    public static final int shape_line = 2131231186;

    public static final int shape_order_detail = 2131231187;

    public static final int shape_order_renew = 2131231188;

    public static final int shape_pink = 2131231189;

    public static final int shape_remote_details = 2131231190;

    public static final int shape_round_gray = 2131231191;

    public static final int sound_clip = 2131231192;

    public static final int sound_statu = 2131231193;

    public static final int take_reset = 2131231194;

    public static final int take_save = 2131231195;

    public static final int upload_cancel = 2131231202;

    public static final int voice_accent = 2131231232;

    public static final int voice_gray = 2131231233;

    public static final int white_line = 2131231234;
  }

  public static final class id {
    private id() {}

    public static final int AudioRecord_image = 2131361793;

    public static final int Space = 2131361805;

    public static final int TwoTitle = 2131361808;

    public static final int Version_ = 2131361809;

    public static final int activity_main = 2131361868;

    public static final int agreement_back = 2131361873;

    public static final int agreement_service = 2131361874;

    public static final int agreement_text = 2131361875;

    public static final int area = 2131361891;

    public static final int area_appname = 2131361892;

    public static final int area_dataHash = 2131361893;

    public static final int area_fileHash = 2131361894;

    public static final int area_high = 2131361895;

    public static final int area_search = 2131361896;

    public static final int area_search_result = 2131361897;

    public static final int area_top = 2131361898;

    public static final int area_transactionHash = 2131361899;

    public static final int area_type = 2131361900;

    public static final int area_upLinkDate = 2131361901;

    public static final int back = 2131361908;

    public static final int baseInfo = 2131361911;

    public static final int bevel = 2131361916;

    public static final int bottom_navigation = 2131361921;

    public static final int btn = 2131361927;

    public static final int btn_cancel = 2131361932;

    public static final int btn_confirm = 2131361934;

    public static final int btn_copy = 2131361935;

    public static final int btn_download = 2131361936;

    public static final int btn_left = 2131361937;

    public static final int btn_ok = 2131361938;

    public static final int btn_out_elbook = 2131361939;

    public static final int btn_right = 2131361940;

    public static final int btn_unregister = 2131361941;

    public static final int butt = 2131361942;

    public static final int buttonCode = 2131361943;

    public static final int camera_operation = 2131361948;

    public static final int cancel = 2131361949;

    public static final int center_bt = 2131361958;

    public static final int center_btn = 2131361959;

    public static final int chargeDescription = 2131361965;

    public static final int check_layout = 2131361966;

    public static final int check_now = 2131361967;

    public static final int check_reslutImg = 2131361968;

    public static final int check_reslutText = 2131361969;

    public static final int cl_root = 2131361975;

    public static final int clear_ = 2131361976;

    public static final int close_cer = 2131361981;

    public static final int commit_order = 2131361984;

    public static final int confirm = 2131361987;

    public static final int content = 2131361991;

    public static final int cunchuSize = 2131362002;

    public static final int descript_content = 2131362016;

    public static final int dialog_left = 2131362023;

    public static final int dialog_loading_img = 2131362024;

    public static final int dialog_loading_text = 2131362025;

    public static final int dialog_right = 2131362026;

    public static final int dialog_text = 2131362027;

    public static final int dialog_title = 2131362028;

    public static final int down_cer = 2131362039;

    public static final int down_load = 2131362040;

    public static final int download_dialog_cancel = 2131362041;

    public static final int download_dialog_stop = 2131362042;

    public static final int download_known = 2131362043;

    public static final int download_path = 2131362044;

    public static final int download_progress_bar = 2131362045;

    public static final int download_progress_text = 2131362046;

    public static final int download_success = 2131362047;

    public static final int downloading = 2131362048;

    public static final int downloadsure = 2131362049;

    public static final int fileDownloadInfo = 2131362126;

    public static final int fileUploadInfo = 2131362127;

    public static final int file_name_time = 2131362131;

    public static final int filesize = 2131362136;

    public static final int fill = 2131362137;

    public static final int first_AudioRecord_image = 2131362144;

    public static final int first_AudioRecord_layout = 2131362145;

    public static final int first_AudioRecord_text = 2131362146;

    public static final int first_step = 2131362148;

    public static final int forgetPsd = 2131362163;

    public static final int forget_pwdfirst_eye = 2131362164;

    public static final int forget_pwdsecond_eye = 2131362165;

    public static final int frame = 2131362168;

    public static final int fv_title = 2131362173;

    public static final int gsyVideoPlayer = 2131362183;

    public static final int hash_text = 2131362184;

    public static final int help_commit = 2131362186;

    public static final int help_recyclerView = 2131362187;

    public static final int help_text = 2131362188;

    public static final int home_address_tv = 2131362193;

    public static final int home_help = 2131362194;

    public static final int home_item_text = 2131362195;

    public static final int home_ll2 = 2131362196;

    public static final int home_recyclerView = 2131362197;

    public static final int home_refresh_layout = 2131362198;

    public static final int home_scan = 2131362199;

    public static final int image_gaozhi = 2131362211;

    public static final int image_tag = 2131362213;

    public static final int imagess = 2131362214;

    public static final int img_back = 2131362215;

    public static final int img_details = 2131362216;

    public static final int invalidOrder = 2131362221;

    public static final int invalid_layout = 2131362222;

    public static final int itemPayContent = 2131362226;

    public static final int itemPayType = 2131362227;

    public static final int itemPay_layout = 2131362228;

    public static final int item_home = 2131362232;

    public static final int item_mine = 2131362233;

    public static final int item_order = 2131362234;

    public static final int iv_app = 2131362240;

    public static final int iv_back = 2131362241;

    public static final int iv_bg = 2131362242;

    public static final int iv_checkstatus = 2131362243;

    public static final int iv_close = 2131362244;

    public static final int iv_del = 2131362245;

    public static final int iv_image = 2131362246;

    public static final int iv_img = 2131362247;

    public static final int iv_network = 2131362248;

    public static final int iv_refresh = 2131362252;

    public static final int iv_system = 2131362253;

    public static final int jigouUser = 2131362254;

    public static final int left = 2131362262;

    public static final int left_bt = 2131362264;

    public static final int ll = 2131362271;

    public static final int ll_del = 2131362272;

    public static final int ll_msg = 2131362273;

    public static final int lnlContent = 2131362275;

    public static final int lnl_app_safe = 2131362276;

    public static final int lnl_network = 2131362277;

    public static final int lnl_sys_safe = 2131362278;

    public static final int lnl_tab = 2131362279;

    public static final int loading_background = 2131362281;

    public static final int loading_maintain = 2131362282;

    public static final int loading_text = 2131362283;

    public static final int loginBt = 2131362286;

    public static final int loginOut = 2131362287;

    public static final int logingOn = 2131362288;

    public static final int logingOut = 2131362289;

    public static final int ls = 2131362290;

    public static final int main_pop = 2131362294;

    public static final int mineHeader = 2131362325;

    public static final int mineNameRl = 2131362326;

    public static final int minePerRl = 2131362327;

    public static final int minePhoneRl = 2131362328;

    public static final int mineSettingRl = 2131362329;

    public static final int mineSpace = 2131362330;

    public static final int mine_forget_pwd = 2131362331;

    public static final int mine_message_verify = 2131362332;

    public static final int mine_name_phone = 2131362333;

    public static final int mine_new_pwd = 2131362334;

    public static final int mine_new_pwd_see = 2131362335;

    public static final int mine_old_pwd = 2131362336;

    public static final int mine_old_pwd_see = 2131362337;

    public static final int mine_reset_pwd = 2131362338;

    public static final int mine_reset_pwd_sure = 2131362339;

    public static final int mine_send_msg = 2131362340;

    public static final int mine_sure_pwd = 2131362341;

    public static final int mine_sure_pwd_see = 2131362342;

    public static final int mine_telephone = 2131362343;

    public static final int miter = 2131362345;

    public static final int mm = 2131362346;

    public static final int navigation = 2131362382;

    public static final int navigation_main = 2131362390;

    public static final int navigation_mine = 2131362391;

    public static final int navigation_order = 2131362392;

    public static final int nextTip = 2131362396;

    public static final int no_order_image = 2131362399;

    public static final int no_order_layout = 2131362400;

    public static final int operationGuide = 2131362425;

    public static final int orderAdd = 2131362430;

    public static final int orderAddress = 2131362431;

    public static final int orderAddressLat = 2131362432;

    public static final int orderAddressName = 2131362433;

    public static final int orderAddressTime = 2131362434;

    public static final int orderAmount = 2131362435;

    public static final int orderDetail = 2131362436;

    public static final int orderEnd = 2131362437;

    public static final int orderEndTv = 2131362438;

    public static final int orderFileName = 2131362439;

    public static final int orderFilename_tag = 2131362440;

    public static final int orderFrom = 2131362441;

    public static final int orderMechanism = 2131362442;

    public static final int orderMechanismTv = 2131362443;

    public static final int orderNum = 2131362444;

    public static final int orderNumTv = 2131362445;

    public static final int orderPay = 2131362446;

    public static final int orderRecycler = 2131362447;

    public static final int orderReduce = 2131362448;

    public static final int orderRenew = 2131362449;

    public static final int orderSize = 2131362450;

    public static final int orderSize_tag = 2131362451;

    public static final int orderStart = 2131362452;

    public static final int orderStarteTv = 2131362453;

    public static final int orderTime = 2131362454;

    public static final int orderTimeTv = 2131362455;

    public static final int orderTotalTime = 2131362456;

    public static final int orderType = 2131362457;

    public static final int orderTypeTv = 2131362458;

    public static final int orderValidity = 2131362459;

    public static final int orderValidityTv = 2131362460;

    public static final int order_add_bt = 2131362461;

    public static final int order_amount = 2131362462;

    public static final int order_commit = 2131362463;

    public static final int order_content = 2131362464;

    public static final int order_fangshi = 2131362465;

    public static final int order_filename_layout = 2131362466;

    public static final int order_givup = 2131362467;

    public static final int order_image_layout = 2131362468;

    public static final int order_image_statu = 2131362469;

    public static final int order_item_el_book = 2131362470;

    public static final int order_item_end = 2131362471;

    public static final int order_item_look = 2131362472;

    public static final int order_item_mechanism = 2131362473;

    public static final int order_item_notaryPublicName = 2131362474;

    public static final int order_item_number = 2131362475;

    public static final int order_item_pay = 2131362476;

    public static final int order_item_period = 2131362477;

    public static final int order_item_size = 2131362478;

    public static final int order_item_time = 2131362479;

    public static final int order_item_timing = 2131362480;

    public static final int order_item_type = 2131362481;

    public static final int order_item_typeOne = 2131362482;

    public static final int order_item_typeTwo = 2131362483;

    public static final int order_jigou = 2131362484;

    public static final int order_layouts = 2131362485;

    public static final int order_layoutt = 2131362486;

    public static final int order_left = 2131362487;

    public static final int order_mechanism = 2131362488;

    public static final int order_minus_bt = 2131362489;

    public static final int order_number_search = 2131362490;

    public static final int order_play = 2131362491;

    public static final int order_progress = 2131362492;

    public static final int order_search_cancel = 2131362493;

    public static final int order_sure = 2131362494;

    public static final int order_three_bt = 2131362495;

    public static final int order_two_bt = 2131362496;

    public static final int order_type = 2131362497;

    public static final int order_year = 2131362498;

    public static final int payNo = 2131362512;

    public static final int payType = 2131362513;

    public static final int pay_acount = 2131362514;

    public static final int pay_again = 2131362515;

    public static final int pay_canceled = 2131362516;

    public static final int pay_data = 2131362517;

    public static final int pay_failed = 2131362518;

    public static final int pay_fangshi = 2131362519;

    public static final int pay_for = 2131362520;

    public static final int pay_id = 2131362521;

    public static final int pay_jigou = 2131362522;

    public static final int pay_last_time = 2131362523;

    public static final int pay_left = 2131362524;

    public static final int pay_look = 2131362525;

    public static final int pay_number = 2131362526;

    public static final int pay_result = 2131362527;

    public static final int pay_return = 2131362528;

    public static final int pay_riqi = 2131362529;

    public static final int pay_show_pdf = 2131362530;

    public static final int pay_success = 2131362531;

    public static final int pay_sure = 2131362532;

    public static final int pay_type = 2131362533;

    public static final int pdf_view = 2131362534;

    public static final int per_phone = 2131362536;

    public static final int personal_Privacy_Policy = 2131362539;

    public static final int personal_Service_agreement = 2131362540;

    public static final int personal_Version_number = 2131362541;

    public static final int personal_Version_number_text = 2131362542;

    public static final int personal_clear_cache = 2131362543;

    public static final int personal_clear_cache_text = 2131362544;

    public static final int personal_login_out = 2131362545;

    public static final int personal_reset_Password = 2131362546;

    public static final int picker_select_item = 2131362547;

    public static final int pop_layout = 2131362549;

    public static final int preview_cancel = 2131362553;

    public static final int preview_upload = 2131362556;

    public static final int privacy_text = 2131362557;

    public static final int privacy_web = 2131362558;

    public static final int psdLL = 2131362578;

    public static final int psdLogin = 2131362579;

    public static final int pwd_eye = 2131362580;

    public static final int pwd_eyes = 2131362581;

    public static final int query_now = 2131362582;

    public static final int query_scan = 2131362583;

    public static final int recyclerView = 2131362589;

    public static final int refreshLayout = 2131362590;

    public static final int registerAccount = 2131362591;

    public static final int registerBt = 2131362592;

    public static final int remind_adress = 2131362593;

    public static final int remind_adress_badImg = 2131362594;

    public static final int remind_canusesize = 2131362595;

    public static final int remind_network_ok = 2131362596;

    public static final int remind_network_status = 2131362597;

    public static final int remind_spcae = 2131362598;

    public static final int rename_edt = 2131362599;

    public static final int reset = 2131362601;

    public static final int resolve_order = 2131362602;

    public static final int right = 2131362604;

    public static final int right_bt = 2131362606;

    public static final int rl = 2131362609;

    public static final int rl_shower = 2131362610;

    public static final int rnl_choose = 2131362612;

    public static final int rnl_content = 2131362613;

    public static final int rnl_creator = 2131362614;

    public static final int rnl_download = 2131362615;

    public static final int rnl_no_net = 2131362616;

    public static final int rnl_pay_no = 2131362617;

    public static final int rnl_pay_type = 2131362618;

    public static final int round = 2131362621;

    public static final int round_camera = 2131362622;

    public static final int rv_app = 2131362627;

    public static final int rv_images = 2131362628;

    public static final int rv_ordernums = 2131362629;

    public static final int screen_continue = 2131362636;

    public static final int screen_protect_hide = 2131362637;

    public static final int screen_protect_show = 2131362638;

    public static final int screen_sure = 2131362639;

    public static final int search = 2131362645;

    public static final int search_layout = 2131362652;

    public static final int second_AudioRecord_image = 2131362658;

    public static final int second_AudioRecord_layout = 2131362659;

    public static final int second_AudioRecord_text = 2131362660;

    public static final int second_step = 2131362661;

    public static final int seeOrderRepeat = 2131362662;

    public static final int seek_bar = 2131362663;

    public static final int seek_bar_tv = 2131362664;

    public static final int seek_rl = 2131362665;

    public static final int seek_sound = 2131362666;

    public static final int seek_sound_bar = 2131362667;

    public static final int seek_upload_bar = 2131362668;

    public static final int selectEndTime = 2131362669;

    public static final int selectTime = 2131362670;

    public static final int selectType = 2131362671;

    public static final int select_user_MoreOne = 2131362674;

    public static final int select_user_MoreTwo = 2131362675;

    public static final int select_user_content = 2131362676;

    public static final int select_user_into = 2131362677;

    public static final int select_user_more = 2131362678;

    public static final int select_user_out = 2131362679;

    public static final int select_user_register = 2131362680;

    public static final int service_layout = 2131362683;

    public static final int service_text = 2131362684;

    public static final int setting = 2131362685;

    public static final int showProtectIMG = 2131362691;

    public static final int show_back = 2131362693;

    public static final int show_image = 2131362694;

    public static final int show_image_layout = 2131362695;

    public static final int show_main_btn = 2131362696;

    public static final int show_sound_layout = 2131362697;

    public static final int show_video = 2131362698;

    public static final int show_video_layout = 2131362699;

    public static final int show_video_start = 2131362700;

    public static final int sound_gifImage = 2131362713;

    public static final int sound_left = 2131362714;

    public static final int spinner = 2131362719;

    public static final int spinner_text = 2131362720;

    public static final int square = 2131362726;

    public static final int step_imag = 2131362738;

    public static final int stroke = 2131362741;

    public static final int sure = 2131362746;

    public static final int swipeRefreshLayout = 2131362750;

    public static final int switch_role = 2131362751;

    public static final int tab_one = 2131362753;

    public static final int tab_three = 2131362754;

    public static final int tab_two = 2131362755;

    public static final int takePhoto = 2131362769;

    public static final int takePhoto_go_on = 2131362770;

    public static final int takePhoto_image = 2131362771;

    public static final int takePhoto_image_l = 2131362772;

    public static final int takePhoto_left = 2131362773;

    public static final int takePhoto_reset = 2131362774;

    public static final int takePhoto_save = 2131362775;

    public static final int takeScreen = 2131362776;

    public static final int takeSound = 2131362777;

    public static final int takeVideo = 2131362778;

    public static final int take_screen_time = 2131362779;

    public static final int text = 2131362780;

    public static final int textView = 2131362787;

    public static final int textureview = 2131362798;

    public static final int third_AudioRecord_image = 2131362799;

    public static final int third_AudioRecord_layout = 2131362800;

    public static final int third_AudioRecord_text = 2131362801;

    public static final int time_AudioRecord = 2131362804;

    public static final int timer = 2131362806;

    public static final int title = 2131362807;

    public static final int titleBackGround = 2131362808;

    public static final int titleLeftBack = 2131362810;

    public static final int title_context = 2131362813;

    public static final int title_one = 2131362814;

    public static final int title_right = 2131362815;

    public static final int title_two = 2131362817;

    public static final int tvName = 2131362839;

    public static final int tv_cancel = 2131362842;

    public static final int tv_check_now = 2131362843;

    public static final int tv_choose = 2131362844;

    public static final int tv_confirm = 2131362845;

    public static final int tv_contact = 2131362846;

    public static final int tv_content = 2131362847;

    public static final int tv_developer = 2131362852;

    public static final int tv_export = 2131362854;

    public static final int tv_external = 2131362855;

    public static final int tv_filename = 2131362856;

    public static final int tv_filetype = 2131362857;

    public static final int tv_hint = 2131362859;

    public static final int tv_home = 2131362860;

    public static final int tv_isVirtual_loc = 2131362861;

    public static final int tv_name = 2131362863;

    public static final int tv_network = 2131362864;

    public static final int tv_notarial = 2131362865;

    public static final int tv_order_item_mechanism = 2131362866;

    public static final int tv_order_item_notaryPublicName = 2131362867;

    public static final int tv_pay_no = 2131362868;

    public static final int tv_pay_type = 2131362869;

    public static final int tv_proxy = 2131362870;

    public static final int tv_refresh = 2131362871;

    public static final int tv_role_txt = 2131362872;

    public static final int tv_root = 2131362873;

    public static final int tv_sure = 2131362875;

    public static final int tv_time = 2131362876;

    public static final int tv_time_title = 2131362877;

    public static final int tv_tip = 2131362878;

    public static final int tv_title = 2131362879;

    public static final int tv_title1 = 2131362880;

    public static final int tv_title2 = 2131362881;

    public static final int tv_todo = 2131362882;

    public static final int tv_verify = 2131362884;

    public static final int tv_version = 2131362885;

    public static final int tv_view_code = 2131362886;

    public static final int tv_view_code_content = 2131362887;

    public static final int tv_vpn = 2131362888;

    public static final int two_bt_layout = 2131362889;

    public static final int txtContext = 2131362890;

    public static final int txtHint = 2131362891;

    public static final int txtId = 2131362892;

    public static final int txtName = 2131362893;

    public static final int txt_tips = 2131362894;

    public static final int txt_title = 2131362895;

    public static final int txtcomm = 2131362896;

    public static final int typeOne = 2131362897;

    public static final int update_now = 2131362902;

    public static final int update_stop = 2131362903;

    public static final int upload = 2131362904;

    public static final int upload_cancel_layout = 2131362905;

    public static final int upload_dialog_bartext = 2131362906;

    public static final int upload_file = 2131362907;

    public static final int upload_order_file = 2131362908;

    public static final int upload_progress_bar = 2131362909;

    public static final int upload_progress_text = 2131362910;

    public static final int upload_show_bartext = 2131362911;

    public static final int upload_success = 2131362912;

    public static final int uploadfile_layout = 2131362913;

    public static final int uploadfile_name = 2131362914;

    public static final int uploading = 2131362915;

    public static final int userAgreement = 2131362917;

    public static final int userConfirmPsd = 2131362918;

    public static final int userIdCard = 2131362919;

    public static final int userIdCard_back = 2131362920;

    public static final int userIdCard_front = 2131362921;

    public static final int userName = 2131362922;

    public static final int userPsd = 2131362923;

    public static final int userYzmName = 2131362924;

    public static final int userYzmPwd = 2131362925;

    public static final int util_one = 2131362926;

    public static final int validity_period = 2131362927;

    public static final int vehiclemanager_pops_rl = 2131362928;

    public static final int view = 2131362933;

    public static final int view_divider = 2131362935;

    public static final int view_rec = 2131362937;

    public static final int viewpager = 2131362943;

    public static final int web_download_progress = 2131362947;

    public static final int web_download_progress_text = 2131362948;

    public static final int web_download_success = 2131362949;

    public static final int web_download_success_layout = 2131362950;

    public static final int web_progress_layout = 2131362951;

    public static final int webview = 2131362952;

    public static final int weixin = 2131362953;

    public static final int wx_pay_text = 2131362963;

    public static final int xufei = 2131362966;

    public static final int yzmLL = 2131362968;

    public static final int yzmLogin = 2131362969;

    public static final int zhifubao = 2131362970;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_block_chain = 2131558428;

    public static final int activity_confirm_name = 2131558429;

    public static final int activity_confirm_order = 2131558430;

    public static final int activity_detail_block_chain = 2131558431;

    public static final int activity_detail_order = 2131558432;

    public static final int activity_environment_check = 2131558433;

    public static final int activity_forget = 2131558435;

    public static final int activity_home = 2131558436;

    public static final int activity_invalid_order = 2131558437;

    public static final int activity_login = 2131558438;

    public static final int activity_main = 2131558439;

    public static final int activity_move_recorder = 2131558440;

    public static final int activity_notarial_certificate = 2131558441;

    public static final int activity_per_data = 2131558442;

    public static final int activity_per_setting = 2131558443;

    public static final int activity_preview_face = 2131558444;

    public static final int activity_real_name_auth = 2131558445;

    public static final int activity_register = 2131558446;

    public static final int activity_screen_check = 2131558447;

    public static final int activity_sound_recording = 2131558448;

    public static final int activity_stopscreen = 2131558449;

    public static final int agreement_layout = 2131558450;

    public static final int area_layout = 2131558451;

    public static final int area_result_layout = 2131558452;

    public static final int cert_pop = 2131558453;

    public static final int descript_layout = 2131558455;

    public static final int device_changed_dialog = 2131558471;

    public static final int dialog_check_order = 2131558472;

    public static final int dialog_download_or_copy = 2131558473;

    public static final int dialog_input_pwd = 2131558474;

    public static final int dialog_layout = 2131558475;

    public static final int dialog_one_btn = 2131558476;

    public static final int dialog_one_button = 2131558477;

    public static final int dialog_select_picker = 2131558478;

    public static final int dialog_tips = 2131558479;

    public static final int dialog_two_btn = 2131558480;

    public static final int download_detail_dialog = 2131558481;

    public static final int fragment_home = 2131558496;

    public static final int fragment_mine = 2131558497;

    public static final int fragment_order = 2131558498;

    public static final int help_layout = 2131558499;

    public static final int home_item_layout = 2131558500;

    public static final int home_remind_dialog = 2131558501;

    public static final int isstopscreen = 2131558505;

    public static final int item_app_logo = 2131558506;

    public static final int item_order_list = 2131558508;

    public static final int item_remote_details_list = 2131558509;

    public static final int list_item_annex = 2131558511;

    public static final int list_item_block_chain = 2131558512;

    public static final int list_item_picture = 2131558513;

    public static final int list_item_preview_img = 2131558514;

    public static final int list_item_preview_rar = 2131558515;

    public static final int list_item_preview_sound = 2131558516;

    public static final int list_item_preview_video = 2131558517;

    public static final int list_item_textview = 2131558518;

    public static final int loading = 2131558519;

    public static final int loading_layout = 2131558520;

    public static final int luping_layout = 2131558521;

    public static final int mywebview_layout = 2131558573;

    public static final int open_float_step_layout = 2131558589;

    public static final int order_detail_item = 2131558590;

    public static final int order_layout = 2131558591;

    public static final int pay_layout = 2131558592;

    public static final int pay_type_layout = 2131558593;

    public static final int personal_layout = 2131558595;

    public static final int pop_permission_view = 2131558599;

    public static final int preview_layout = 2131558600;

    public static final int privacy_layout = 2131558601;

    public static final int rename_layout = 2131558624;

    public static final int select_user_layout = 2131558628;

    public static final int service_agreenment_layout = 2131558629;

    public static final int show_detail_content = 2131558630;

    public static final int show_main_pop_layout = 2131558631;

    public static final int space_layout = 2131558632;

    public static final int spinner_item_layout = 2131558633;

    public static final int takeimage_layout = 2131558635;

    public static final int takeimage_single_layout = 2131558636;

    public static final int titlelayout = 2131558637;

    public static final int upload_dialog = 2131558639;

    public static final int upload_layout = 2131558640;

    public static final int web_download_layout = 2131558649;

    public static final int wx_pay_result = 2131558650;
  }

  public static final class menu {
    private menu() {}

    public static final int menu_bottom_navigation = 2131689474;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int add = 2131755008;

    public static final int app_icon = 2131755009;

    public static final int area_top = 2131755010;

    public static final int arrow_down = 2131755011;

    public static final int arrow_up = 2131755012;

    public static final int back_login = 2131755013;

    public static final int bg = 2131755014;

    public static final int bg_block_chain = 2131755015;

    public static final int bg_bottom = 2131755016;

    public static final int cancel = 2131755017;

    public static final int center = 2131755018;

    public static final int center_ac = 2131755019;

    public static final int change_role = 2131755020;

    public static final int check_failed = 2131755021;

    public static final int check_file = 2131755022;

    public static final int check_success = 2131755023;

    public static final int checkmaintain = 2131755024;

    public static final int choose = 2131755025;

    public static final int choose_one = 2131755026;

    public static final int choose_two = 2131755027;

    public static final int close_eye = 2131755028;

    public static final int comfirm_sound = 2131755029;

    public static final int commen_user_bg = 2131755030;

    public static final int delete = 2131755031;

    public static final int down = 2131755032;

    public static final int drop_down = 2131755033;

    public static final int erroimage = 2131755034;

    public static final int find_pass = 2131755035;

    public static final int finish_sound = 2131755036;

    public static final int gry_btn = 2131755037;

    public static final int guoqi = 2131755038;

    public static final int home = 2131755039;

    public static final int home_ac = 2131755040;

    public static final int homeaddress = 2131755041;

    public static final int homegps = 2131755042;

    public static final int homegps_gray = 2131755043;

    public static final int ic_launcher = 2131755044;

    public static final int ic_launcher_round = 2131755045;

    public static final int ic_luxiang = 2131755046;

    public static final int icon_app_noselect = 2131755047;

    public static final int icon_app_selected = 2131755048;

    public static final int icon_cd = 2131755049;

    public static final int icon_checked = 2131755050;

    public static final int icon_close = 2131755051;

    public static final int icon_close_white = 2131755052;

    public static final int icon_ct = 2131755053;

    public static final int icon_del = 2131755054;

    public static final int icon_disable = 2131755055;

    public static final int icon_dy = 2131755056;

    public static final int icon_file = 2131755057;

    public static final int icon_jd = 2131755058;

    public static final int icon_ks = 2131755059;

    public static final int icon_left_black = 2131755060;

    public static final int icon_ln = 2131755061;

    public static final int icon_me = 2131755062;

    public static final int icon_normal = 2131755063;

    public static final int icon_pdd = 2131755064;

    public static final int icon_ph = 2131755065;

    public static final int icon_pt = 2131755066;

    public static final int icon_qq = 2131755067;

    public static final int icon_right = 2131755068;

    public static final int icon_sc = 2131755069;

    public static final int icon_sd = 2131755070;

    public static final int icon_shop_delete = 2131755071;

    public static final int icon_switch = 2131755072;

    public static final int icon_take = 2131755073;

    public static final int icon_tb = 2131755074;

    public static final int icon_vd = 2131755075;

    public static final int icon_weibo = 2131755076;

    public static final int icon_weixin = 2131755077;

    public static final int icon_wph = 2131755078;

    public static final int icon_wrong = 2131755079;

    public static final int idf = 2131755080;

    public static final int idz = 2131755081;

    public static final int jia = 2131755082;

    public static final int jian = 2131755083;

    public static final int jing = 2131755084;

    public static final int left = 2131755085;

    public static final int left_gry = 2131755086;

    public static final int loading = 2131755087;

    public static final int login = 2131755088;

    public static final int main_commonpop = 2131755089;

    public static final int main_pop = 2131755090;

    public static final int main_scan = 2131755091;

    public static final int mine_bg = 2131755092;

    public static final int more_bg = 2131755093;

    public static final int no_order = 2131755094;

    public static final int no_task = 2131755095;

    public static final int not_choose = 2131755096;

    public static final int openfloatstep = 2131755097;

    public static final int opne_eye = 2131755098;

    public static final int order = 2131755099;

    public static final int order_ac = 2131755100;

    public static final int orderdetailwrite = 2131755101;

    public static final int pdf_left = 2131755102;

    public static final int pdf_right = 2131755103;

    public static final int personal_data = 2131755104;

    public static final int personal_name = 2131755105;

    public static final int personal_phone = 2131755106;

    public static final int personal_setting = 2131755107;

    public static final int pic_bg = 2131755108;

    public static final int picture_back = 2131755109;

    public static final int play_vedio = 2131755110;

    public static final int quxiao = 2131755111;

    public static final int recording = 2131755112;

    public static final int red_point = 2131755113;

    public static final int reduce = 2131755114;

    public static final int register = 2131755115;

    public static final int restart_sound = 2131755116;

    public static final int restart_transcribe = 2131755117;

    public static final int right = 2131755118;

    public static final int round_camera = 2131755119;

    public static final int round_cameranew = 2131755120;

    public static final int round_noselect = 2131755121;

    public static final int round_select = 2131755122;

    public static final int seek = 2131755123;

    public static final int seepwd = 2131755124;

    public static final int select_bg = 2131755125;

    public static final int showmain_btn = 2131755126;

    public static final int si_bg = 2131755127;

    public static final int sound = 2131755128;

    public static final int sound_wait = 2131755129;

    public static final int space = 2131755130;

    public static final int star = 2131755131;

    public static final int start_back = 2131755132;

    public static final int start_media = 2131755133;

    public static final int start_sound = 2131755134;

    public static final int stop = 2131755135;

    public static final int stop_media = 2131755136;

    public static final int stop_sound = 2131755137;

    public static final int stopmedia = 2131755138;

    public static final int stopscreen = 2131755139;

    public static final int success = 2131755140;

    public static final int top_bg = 2131755141;

    public static final int touxiang = 2131755142;

    public static final int type_one = 2131755143;

    public static final int type_two = 2131755144;

    public static final int up = 2131755145;

    public static final int vedio_image = 2131755146;

    public static final int warning_remind = 2131755147;

    public static final int weixin = 2131755148;

    public static final int zhifubao = 2131755149;

    public static final int zip = 2131755150;
  }

  public static final class navigation {
    private navigation() {}

    public static final int navigation_bottom_bar = 2131820544;
  }

  public static final class string {
    private string() {}

    public static final int Log_out = 2132017152;

    public static final int Privacy_Policy = 2132017153;

    public static final int Service_agreement = 2132017154;

    public static final int Version_number = 2132017155;

    public static final int app_name = 2132017185;

    public static final int camera_hint = 2132017200;

    public static final int camera_hint_content = 2132017201;

    public static final int cancel = 2132017202;

    public static final int cant_play = 2132017203;

    public static final int clear_cache = 2132017207;

    public static final int confirm = 2132017209;

    public static final int confirm_name = 2132017210;

    public static final int confirm_psd = 2132017211;

    public static final int contact_notary = 2132017212;

    public static final int device_hint = 2132017213;

    public static final int device_hint_content = 2132017214;

    public static final int download_size = 2132017216;

    public static final int end_time = 2132017218;

    public static final int environment_check = 2132017219;

    public static final int face = 2132017276;

    public static final int face_tip = 2132017277;

    public static final int first_hint = 2132017280;

    public static final int forget_psd = 2132017281;

    public static final int goto_realname = 2132017282;

    public static final int home_record_hint = 2132017284;

    public static final int home_screen_permission = 2132017285;

    public static final int home_screen_remind = 2132017286;

    public static final int home_screen_remind_hint = 2132017287;

    public static final int home_screen_remind_space = 2132017288;

    public static final int home_sound_remind = 2132017289;

    public static final int home_sound_remind_hint = 2132017290;

    public static final int home_sound_remind_space = 2132017291;

    public static final int home_takephoto_remind = 2132017292;

    public static final int home_takephoto_remind_space = 2132017293;

    public static final int home_video_remind = 2132017294;

    public static final int home_video_remind_hint = 2132017295;

    public static final int home_video_remind_space = 2132017296;

    public static final int id_card = 2132017298;

    public static final int input_id_card = 2132017300;

    public static final int input_name = 2132017301;

    public static final int invalid_order = 2132017302;

    public static final int location_hint = 2132017305;

    public static final int location_hint_content = 2132017306;

    public static final int login = 2132017307;

    public static final int login_name_hint = 2132017308;

    public static final int message_permission_always_failed = 2132017347;

    public static final int message_permission_rationale = 2132017348;

    public static final int mic_hint = 2132017349;

    public static final int mic_hint_content = 2132017350;

    public static final int more = 2132017351;

    public static final int name = 2132017414;

    public static final int next_tip = 2132017417;

    public static final int no = 2132017418;

    public static final int order_address = 2132017422;

    public static final int order_amount = 2132017423;

    public static final int order_content = 2132017424;

    public static final int order_detail = 2132017425;

    public static final int order_end = 2132017426;

    public static final int order_end_time = 2132017427;

    public static final int order_from = 2132017428;

    public static final int order_from_type = 2132017429;

    public static final int order_list = 2132017430;

    public static final int order_mechanism = 2132017431;

    public static final int order_name = 2132017432;

    public static final int order_num = 2132017433;

    public static final int order_pay = 2132017434;

    public static final int order_pay_time = 2132017435;

    public static final int order_renew = 2132017436;

    public static final int order_see_detail = 2132017437;

    public static final int order_see_repeat = 2132017438;

    public static final int order_select_time = 2132017439;

    public static final int order_size = 2132017440;

    public static final int order_start = 2132017441;

    public static final int order_time = 2132017442;

    public static final int order_title = 2132017443;

    public static final int order_total_time = 2132017444;

    public static final int order_type = 2132017445;

    public static final int order_validity = 2132017446;

    public static final int order_wait_pay = 2132017447;

    public static final int pass_realname = 2132017448;

    public static final int pay_no = 2132017454;

    public static final int pay_type = 2132017455;

    public static final int pcFile = 2132017456;

    public static final int per_header = 2132017457;

    public static final int per_phone = 2132017458;

    public static final int permission_setting = 2132017472;

    public static final int personal_data = 2132017473;

    public static final int personal_name = 2132017474;

    public static final int personal_phone = 2132017475;

    public static final int personal_setting = 2132017476;

    public static final int personal_space = 2132017477;

    public static final int phone = 2132017478;

    public static final int phone_input = 2132017479;

    public static final int psd_input = 2132017568;

    public static final int psd_lg = 2132017569;

    public static final int pwd_hint_text = 2132017570;

    public static final int ques = 2132017571;

    public static final int ques1 = 2132017572;

    public static final int ques2 = 2132017573;

    public static final int ques3 = 2132017574;

    public static final int ques4 = 2132017575;

    public static final int ques5 = 2132017576;

    public static final int read_agree = 2132017577;

    public static final int recorder_move = 2132017578;

    public static final int register = 2132017579;

    public static final int remoteFile = 2132017580;

    public static final int rename = 2132017581;

    public static final int reset = 2132017582;

    public static final int reset_Password = 2132017583;

    public static final int resume = 2132017584;

    public static final int screen = 2132017585;

    public static final int screen_check = 2132017586;

    public static final int screening = 2132017587;

    public static final int send_yzm = 2132017593;

    public static final int set_psd = 2132017594;

    public static final int setting = 2132017595;

    public static final int show_view_code = 2132017596;

    public static final int sound = 2132017599;

    public static final int space_notenough = 2132017600;

    public static final int space_notenough_remind = 2132017601;

    public static final int space_overdue = 2132017602;

    public static final int space_overdue_remind = 2132017603;

    public static final int space_upload_size = 2132017604;

    public static final int start_time = 2132017605;

    public static final int storage_camera_hint = 2132017607;

    public static final int storage_camera_hint_content = 2132017608;

    public static final int storage_hint = 2132017609;

    public static final int storage_hint_content = 2132017610;

    public static final int take_other_side = 2132017611;

    public static final int take_photo = 2132017612;

    public static final int take_positive = 2132017613;

    public static final int take_real_name = 2132017614;

    public static final int take_title = 2132017615;

    public static final int time = 2132017616;

    public static final int title = 2132017620;

    public static final int title_2 = 2132017621;

    public static final int title_3 = 2132017622;

    public static final int title_dialog = 2132017623;

    public static final int type = 2132017625;

    public static final int unregister = 2132017640;

    public static final int user_repeat = 2132017641;

    public static final int video = 2132017642;

    public static final int video_hint = 2132017643;

    public static final int video_hint_content = 2132017644;

    public static final int wel = 2132017645;

    public static final int yzm_input = 2132017646;

    public static final int yzm_lg = 2132017647;
  }

  public static final class style {
    private style() {}

    public static final int AlertStyle = 2132082690;

    public static final int Dialog_Fullscreen = 2132082983;

    public static final int Dialog_Fullscreen_Translucent = 2132082984;

    public static final int SplashTheme = 2132083152;

    public static final int Theme_SaveCert = 2132083380;

    public static final int cart_dialog = 2132083872;

    public static final int custom_cancel_dialog = 2132083873;

    public static final int date_picker_dialog = 2132083875;

    public static final int dialogStyle = 2132083876;

    public static final int dialogWindowAnim = 2132083877;

    public static final int dialog_common_style = 2132083878;

    public static final int et_match_default = 2132083879;

    public static final int et_match_default2 = 2132083880;

    public static final int take_photo_anim = 2132083883;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] CustomImageView = { 2130968799, 2130969556 };

    public static final int CustomImageView_circle = 0;

    public static final int CustomImageView_radius = 1;

    public static final int[] FaceView = { 2130969861, 2130969862, 2130969863 };

    public static final int FaceView_tip_text = 0;

    public static final int FaceView_tip_text_color = 1;

    public static final int FaceView_tip_text_size = 2;

    public static final int[] ShaderImageView =
        { 2130969641, 2130969642, 2130969643, 2130969644, 2130969645, 2130969646, 2130969647, 2130969648, 2130969649, 2130969650, 2130969651, 2130969652, 2130969653 };

    public static final int ShaderImageView_siArrowPosition = 0;

    public static final int ShaderImageView_siBorderAlpha = 1;

    public static final int ShaderImageView_siBorderColor = 2;

    public static final int ShaderImageView_siBorderType = 3;

    public static final int ShaderImageView_siBorderWidth = 4;

    public static final int ShaderImageView_siForeground = 5;

    public static final int ShaderImageView_siRadius = 6;

    public static final int ShaderImageView_siShape = 7;

    public static final int ShaderImageView_siSquare = 8;

    public static final int ShaderImageView_siStrokeCap = 9;

    public static final int ShaderImageView_siStrokeJoin = 10;

    public static final int ShaderImageView_siStrokeMiter = 11;

    public static final int ShaderImageView_siTriangleHeight = 12;

    public static final int[] Theme = { 2130968951 };

    public static final int Theme_customImageViewStyle = 0;

    public static final int[] TimingButton = { 2130969762, 2130969763, 2130969764 };

    public static final int TimingButton_tb_psText = 0;

    public static final int TimingButton_tb_timeInterval = 1;

    public static final int TimingButton_tb_totalTime = 2;
  }

  public static final class xml {
    private xml() {}

    public static final int file_provider_paths = 2132213761;

    public static final int network_security_config = 2132213762;
  }
}
