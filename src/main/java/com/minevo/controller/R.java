package com.minevo.controller;

public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_foreground = 2130968583;
        public static int logo = 2130968584;
    }

    public static final class color {
        private color() {
        }

        public static int ic_launcher_background = 2130837508;
        public static int window_background = 2130837513;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131230720;
    }

    public static final class string {
        private string() {
        }

        public static int add_to_playlist = 2131296256;
        public static int app_name = 2131296258;
        public static int artist_albums = 2131296259;
        public static int artist_counts = 2131296260;
        public static int audio_active = 2131296261;
        public static int audio_apply_later = 2131296262;
        public static int audio_axis_none = 2131296263;
        public static int audio_axis_pcm = 2131296264;
        public static int audio_convert_heading = 2131296265;
        public static int audio_default_mark = 2131296266;
        public static int audio_dsd_heading = 2131296267;
        public static int audio_editor_heading = 2131296268;
        public static int audio_entry_hint = 2131296269;
        public static int audio_filter = 2131296270;
        public static int audio_filter_extreme = 2131296271;
        public static int audio_filter_heavy = 2131296272;
        public static int audio_filter_long = 2131296273;
        public static int audio_filter_soft = 2131296274;
        public static int audio_filter_transparent = 2131296275;
        public static int audio_group_driver = 2131296276;
        public static int audio_group_drivers = 2131296277;
        public static int audio_group_host = 2131296278;
        public static int audio_list_hint = 2131296279;
        public static int audio_machine = 2131296280;
        public static int audio_make_active = 2131296281;
        public static int audio_name_field = 2131296282;
        public static int audio_no_outputs = 2131296283;
        public static int audio_output = 2131296284;
        public static int audio_path_exclusive = 2131296285;
        public static int audio_path_from_device = 2131296286;
        public static int audio_path_heading = 2131296287;
        public static int audio_path_shared = 2131296288;
        public static int audio_path_unset = 2131296289;
        public static int audio_rate_dsd_heading = 2131296290;
        public static int audio_rate_hint = 2131296291;
        public static int audio_rate_pcm_heading = 2131296292;
        public static int audio_rate_unset = 2131296293;
        public static int audio_unset = 2131296294;
        public static int audio_volume_hardware = 2131296295;
        public static int audio_volume_heading = 2131296296;
        public static int audio_volume_none = 2131296297;
        public static int audio_volume_software = 2131296298;
        public static int audio_volume_unset = 2131296299;
        public static int back = 2131296300;
        public static int discovery_empty = 2131296312;
        public static int discovery_found = 2131296313;
        public static int discovery_searching = 2131296314;
        public static int error_invalid_address = 2131296316;
        public static int fav_albums = 2131296317;
        public static int fav_artists = 2131296318;
        public static int fav_empty = 2131296319;
        public static int fav_folders = 2131296320;
        public static int fav_playlists = 2131296321;
        public static int fav_radio = 2131296322;
        public static int fav_recent = 2131296323;
        public static int fav_tracks = 2131296324;
        public static int favorite_add = 2131296325;
        public static int favorite_remove = 2131296326;
        public static int folder_counts = 2131296327;
        public static int folder_subfolder_tracks = 2131296328;
        public static int folder_track_count = 2131296329;
        public static int fs_add_network = 2131296330;
        public static int fs_checking = 2131296331;
        public static int fs_choose = 2131296332;
        public static int fs_drop_network = 2131296333;
        public static int fs_empty = 2131296334;
        public static int fs_hint = 2131296335;
        public static int fs_local = 2131296336;
        public static int fs_network = 2131296337;
        public static int fs_network_placeholder = 2131296338;
        public static int fs_no_folder = 2131296339;
        public static int fs_pick_root = 2131296340;
        public static int fs_title = 2131296341;
        public static int fs_truncated = 2131296342;
        public static int fs_unavailable = 2131296343;
        public static int fs_up = 2131296344;
        public static int home_queue = 2131296345;
        public static int home_zones = 2131296346;
        public static int label_expires = 2131296349;
        public static int label_queue = 2131296350;
        public static int label_server = 2131296351;
        public static int label_session = 2131296352;
        public static int label_theme = 2131296353;
        public static int label_zones = 2131296354;
        public static int library_empty = 2131296355;
        public static int library_title = 2131296356;
        public static int login_password = 2131296357;
        public static int login_setup_hint = 2131296358;
        public static int login_setup_title = 2131296359;
        public static int login_submit = 2131296360;
        public static int login_title = 2131296361;
        public static int login_username = 2131296362;
        public static int main_logout = 2131296420;
        public static int main_refresh = 2131296421;
        public static int media_add = 2131296422;
        public static int media_browse = 2131296423;
        public static int media_cancel = 2131296424;
        public static int media_disable = 2131296425;
        public static int media_enable = 2131296426;
        public static int media_entry_hint = 2131296427;
        public static int media_erase_confirm = 2131296428;
        public static int media_files = 2131296429;
        public static int media_last_scan = 2131296430;
        public static int media_loading = 2131296431;
        public static int media_missing = 2131296432;
        public static int media_never_scanned = 2131296433;
        public static int media_no_paths = 2131296434;
        public static int media_path_placeholder = 2131296435;
        public static int media_paths_title = 2131296436;
        public static int media_remove = 2131296437;
        public static int media_scan_changes = 2131296438;
        public static int media_scan_folders_note = 2131296439;
        public static int media_scan_full = 2131296440;
        public static int media_scan_idle = 2131296441;
        public static int media_scan_lost = 2131296442;
        public static int media_scan_notes = 2131296443;
        public static int media_scan_progress = 2131296444;
        public static int media_scan_running = 2131296445;
        public static int media_scan_scope = 2131296446;
        public static int media_scan_title = 2131296447;
        public static int media_skipped = 2131296448;
        public static int media_unavailable = 2131296449;
        public static int media_unchecked = 2131296450;
        public static int mixer_apply = 2131296451;
        public static int mixer_chain_hint = 2131296452;
        public static int mixer_chain_is_empty = 2131296453;
        public static int mixer_chain_switch = 2131296454;
        public static int mixer_chain_title = 2131296455;
        public static int mixer_empty = 2131296456;
        public static int mixer_erase = 2131296457;
        public static int mixer_erase_confirm = 2131296458;
        public static int mixer_mode_album = 2131296459;
        public static int mixer_mode_off = 2131296460;
        public static int mixer_mode_track = 2131296461;
        public static int mixer_name_placeholder = 2131296462;
        public static int mixer_no_zone = 2131296463;
        public static int mixer_norm_hint = 2131296464;
        public static int mixer_norm_title = 2131296465;
        public static int mixer_pre_amp = 2131296466;
        public static int mixer_presets_hint = 2131296467;
        public static int mixer_presets_title = 2131296468;
        public static int mixer_save = 2131296469;
        public static int nav_favorites = 2131296470;
        public static int nav_home = 2131296471;
        public static int nav_library = 2131296472;
        public static int nav_radio = 2131296473;
        public static int nav_settings = 2131296474;
        public static int now_playing_close = 2131296477;
        public static int now_playing_repeat = 2131296478;
        public static int now_playing_shuffle = 2131296479;
        public static int off = 2131296480;
        public static int on = 2131296481;
        public static int play_all = 2131296482;
        public static int player_next = 2131296483;
        public static int player_pause = 2131296484;
        public static int player_play = 2131296485;
        public static int player_prev = 2131296486;
        public static int playlist_tracks = 2131296487;
        public static int power_off = 2131296488;
        public static int power_text = 2131296489;
        public static int power_title = 2131296490;
        public static int quality_as_source = 2131296491;
        public static int quality_bitrate = 2131296492;
        public static int quality_format = 2131296493;
        public static int quality_mode_original = 2131296494;
        public static int quality_mode_transcode = 2131296495;
        public static int quality_next_track = 2131296496;
        public static int quality_no_transcode = 2131296497;
        public static int quality_pcm_heading = 2131296498;
        public static int quality_sample_rate = 2131296499;
        public static int quality_save = 2131296500;
        public static int quality_saved = 2131296501;
        public static int quality_zone = 2131296502;
        public static int queue_clear = 2131296503;
        public static int queue_empty = 2131296504;
        public static int queue_empty_hint = 2131296505;
        public static int queue_line = 2131296506;
        public static int queue_remove = 2131296507;
        public static int radio_bitrate_any = 2131296508;
        public static int radio_bitrate_at = 2131296509;
        public static int radio_bitrate_hires = 2131296510;
        public static int radio_bitrate_label = 2131296511;
        public static int radio_country_any = 2131296512;
        public static int radio_empty = 2131296513;
        public static int radio_empty_partial = 2131296514;
        public static int radio_favorite = 2131296515;
        public static int radio_play_hint = 2131296516;
        public static int radio_pool_partial = 2131296517;
        public static int radio_retry = 2131296518;
        public static int radio_search_hint = 2131296519;
        public static int radio_show_more = 2131296520;
        public static int radio_tags_all = 2131296521;
        public static int scan_phase_applying = 2131296524;
        public static int scan_phase_cleaning = 2131296525;
        public static int scan_phase_folders = 2131296526;
        public static int scan_phase_images = 2131296527;
        public static int scan_phase_probing = 2131296528;
        public static int scan_phase_walking = 2131296529;
        public static int search_hint = 2131296530;
        public static int sentinel_unknown_artist = 2131296532;
        public static int sentinel_various_artists = 2131296533;
        public static int server_checking = 2131296534;
        public static int server_connect = 2131296535;
        public static int server_connected = 2131296536;
        public static int server_continue = 2131296537;
        public static int server_found = 2131296538;
        public static int server_hint = 2131296539;
        public static int server_title = 2131296540;
        public static int settings_account = 2131296541;
        public static int settings_audio = 2131296542;
        public static int settings_connection = 2131296543;
        public static int settings_expires = 2131296544;
        public static int settings_in_dev = 2131296545;
        public static int settings_language = 2131296546;
        public static int settings_language_hint = 2131296547;
        public static int settings_media = 2131296548;
        public static int settings_mixer = 2131296549;
        public static int settings_mixer_hint = 2131296550;
        public static int settings_quality = 2131296551;
        public static int settings_quality_hint = 2131296552;
        public static int settings_theme = 2131296553;
        public static int settings_zone = 2131296554;
        public static int setup_submit = 2131296555;
        public static int tab_albums = 2131296562;
        public static int tab_artists = 2131296563;
        public static int tab_folders = 2131296564;
        public static int tab_tracks = 2131296565;
        public static int theme_black_gold = 2131296567;
        public static int theme_cosmic_purple = 2131296568;
        public static int theme_midnight_emerald = 2131296569;
        public static int theme_pure_black = 2131296570;
        public static int theme_rose_gold = 2131296571;
        public static int theme_warm_vinyl = 2131296572;
        public static int unknown_album = 2131296575;
        public static int unknown_artist = 2131296576;
        public static int ws_connected = 2131296577;
        public static int ws_connecting = 2131296578;
        public static int ws_disconnected = 2131296579;
        public static int ws_state = 2131296580;
        public static int zone_endpoints_count = 2131296581;
        public static int zone_line = 2131296582;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Minevo = 2131361802;
    }
}
