/*
 * Assigns each logging module name a fixed int code, running from 0 to 254 with no gaps or
 * repeats, 255 codes in all, each equal to its position in the list. The class holds only these
 * public static final int fields and has no methods, so code refers to a module by field name.
 * These are compile-time constants, so code that reads them keeps the numbers it was built with,
 * and renumbering a field requires rebuilding every user.
 */
package com.prisatro.util;

public class LogModule {
    /**
     * Value 0 is a real module code, not an unset marker, so an int field left at its default of 0
     * already names this module.
     */
    public static final int testing = 0;
    public static final int testing_notice = 1;
    /**
     * test (2) and testing (0) are separate codes; matching on one never matches the other.
     */
    public static final int test = 2;
    public static final int testing_client = 3;
    /**
     * Names in this run start with a capital letter, unlike most below; Java field names are
     * case-sensitive, so they must be written exactly as declared.
     */
    public static final int AudioProcessor = 4;
    public static final int AudioUnitWrapper = 5;
    public static final int BufferChain = 6;
    public static final int FrameAllocator = 7;
    public static final int FramePresenter = 8;
    public static final int H264Decoder = 9;
    public static final int H264Encoder = 10;
    public static final int HandleTable = 11;
    public static final int JitterBuffer = 12;
    public static final int LowBandwidthTrigger = 13;
    public static final int PacketDrop = 14;
    public static final int RTPDepacketizer = 15;
    public static final int RTPPacket = 16;
    public static final int RTPPacketizer = 17;
    public static final int RTSPServer = 18;
    public static final int Renderer = 19;
    public static final int ScreenManager = 20;
    public static final int VideoBitRate = 21;
    public static final int VideoCapture = 22;
    public static final int VideoCaptureData = 23;
    public static final int VideoPlayPipeline = 24;
    public static final int VideoPresenter = 25;
    public static final int VideoRateController = 26;
    /**
     * From here the names are lower-case and mostly alphabetical, but order carries no meaning;
     * only the number assigned to each name matters.
     */
    public static final int acapture = 27;
    public static final int account_info = 28;
    public static final int acme = 29;
    public static final int advertisement = 30;
    public static final int aec_controller = 31;
    public static final int android = 32;
    public static final int android_jni = 33;
    public static final int aplay = 34;
    public static final int app_state = 35;
    public static final int appengine = 36;
    public static final int aroute = 37;
    public static final int atm = 38;
    /**
     * These Dump names use camel case in a mostly snake_case list; codes 39 through 48 are
     * consecutive, so a range test from audioAECAlignedInputFarEndDump to audioNSOutputDump covers
     * exactly these ten.
     */
    public static final int audioAECAlignedInputFarEndDump = 39;
    public static final int audioAECAlignedInputNearEndDump = 40;
    public static final int audioAECInputFarEndDump = 41;
    public static final int audioAECInputNearEndDump = 42;
    public static final int audioAECOutputDump = 43;
    public static final int audioAGCOutputDump = 44;
    public static final int audioDecoderOutputDump = 45;
    public static final int audioHPFInputDump = 46;
    public static final int audioHPFOutputDump = 47;
    public static final int audioNSOutputDump = 48;
    public static final int audioRcvPipelineOut = 49;
    public static final int audioTxPipelineIn = 50;
    public static final int audio_engine = 51;
    public static final int audio_pipeline = 52;
    public static final int audio_play = 53;
    public static final int audio_rec = 54;
    public static final int audio_track = 55;
    public static final int audiomode = 56;
    public static final int auth_http = 57;
    public static final int auth_token = 58;
    public static final int automator = 59;
    public static final int avi = 60;
    public static final int avplay = 61;
    public static final int avrec = 62;
    public static final int background_task_mgmt = 63;
    public static final int bi_events_logging = 64;
    public static final int cafe = 65;
    public static final int call_state = 66;
    public static final int camera_mgr = 67;
    public static final int channels = 68;
    public static final int commerce = 69;
    /**
     * stickers (70) and games (71) sit between commerce and circ, outside alphabetical order, so a
     * number cannot be found by sorting names; a new name takes the next unused value instead.
     */
    public static final int stickers = 70;
    public static final int games = 71;
    public static final int circ = 72;
    public static final int cloud_storage = 73;
    public static final int connectivity = 74;
    public static final int contacts = 75;
    public static final int cpu_ctrl = 76;
    public static final int crypto = 77;
    public static final int d3d = 78;
    public static final int demuxer = 79;
    public static final int discovery = 80;
    public static final int dispatcher_thread = 81;
    public static final int dns_resolver = 82;
    public static final int driver = 83;
    public static final int dynamic_cfg = 84;
    public static final int engine_capture = 85;
    public static final int engine_render = 86;
    public static final int externalapp_info = 87;
    public static final int facade = 88;
    public static final int fb = 89;
    public static final int file_transfer = 90;
    public static final int force_idr = 91;
    /**
     * game (92) and games (71) are distinct codes twenty-one apart; the singular is not an alias
     * of the plural.
     */
    public static final int game = 92;
    public static final int game_invite = 93;
    public static final int game_service = 94;
    public static final int global_config = 95;
    public static final int h264InDump = 96;
    public static final int h264OutDump = 97;
    public static final int h264_capture = 98;
    public static final int h264_renderer = 99;
    public static final int http = 100;
    public static final int http_details = 101;
    public static final int http_mock = 102;
    public static final int http_request_test = 103;
    /**
     * http_stats_collector (104), sdk_stats_collector (179) and stats_collector (187) are three
     * unrelated codes despite the shared suffix.
     */
    public static final int http_stats_collector = 104;
    public static final int httpme = 105;
    public static final int init = 106;
    public static final int instrument = 107;
    public static final int instrument_abort = 108;
    public static final int ios_run_loop_observer = 109;
    public static final int ipc_comm = 110;
    public static final int iphone = 111;
    public static final int iphone_contact = 112;
    public static final int jingle = 113;
    public static final int local_storage = 114;
    public static final int localization_utility = 115;
    /**
     * logA (116), logB (117) and logInternal (118) are adjacent, but each is its own code.
     */
    public static final int logA = 116;
    public static final int logB = 117;
    public static final int logInternal = 118;
    public static final int log_reporter = 119;
    public static final int lua = 120;
    public static final int lua_gl = 121;
    public static final int lua_script = 122;
    public static final int media_cache = 123;
    public static final int messaging = 124;
    public static final int moai = 125;
    public static final int mp4_demuxer = 126;
    public static final int mp4_muxer = 127;
    public static final int muxer = 128;
    public static final int native_thread_priority = 129;
    public static final int network = 130;
    public static final int p2p = 131;
    public static final int performance = 132;
    public static final int performance_ui = 133;
    public static final int phone_formatter = 134;
    public static final int pipeline = 135;
    public static final int pj = 136;
    public static final int player_info = 137;
    public static final int player_mini_profile = 138;
    public static final int postcall = 139;
    public static final int pr = 140;
    public static final int product = 141;
    public static final int profile_encoder = 142;
    public static final int profile_packetizer = 143;
    public static final int profile_rotation = 144;
    public static final int property_tree = 145;
    public static final int protobuf = 146;
    public static final int pstnout = 147;
    public static final int python_bindings = 148;
    public static final int python_client = 149;
    public static final int python_system = 150;
    public static final int qosctrl = 151;
    public static final int recommend = 152;
    public static final int registration = 153;
    public static final int rtp2h264 = 154;
    public static final int rtp2tiff = 155;
    public static final int rtpplay = 156;
    public static final int s1 = 157;
    public static final int scream = 158;
    /**
     * sdk_ names fill 159 to 180 except 177 and 178, which go to server_owned_config and
     * server_owned_impl_selector, so a range test over 159..180 would include those two as well.
     */
    public static final int sdk_adobe = 159;
    public static final int sdk_feed = 160;
    public static final int sdk_gifting = 161;
    public static final int sdk_http_cmd = 162;
    public static final int sdk_impl = 163;
    public static final int sdk_logger = 164;
    public static final int sdk_message_send = 165;
    public static final int sdk_op = 166;
    public static final int sdk_contacts = 167;
    public static final int sdk_session = 168;
    public static final int sdk_support = 169;
    public static final int sdk_support_sm = 170;
    public static final int sdk_testing_client = 171;
    public static final int sdk_token_fetcher = 172;
    public static final int sdk_upload = 173;
    public static final int sdk_widget = 174;
    public static final int sdk_services = 175;
    public static final int sdk_console = 176;
    public static final int server_owned_config = 177;
    public static final int server_owned_impl_selector = 178;
    public static final int sdk_stats_collector = 179;
    public static final int sdk_dispatcher_thread = 180;
    public static final int shop = 181;
    public static final int sns = 182;
    public static final int soundeff = 183;
    public static final int spotify = 184;
    public static final int state_machine = 185;
    public static final int stats = 186;
    public static final int stats_collector = 187;
    public static final int stopwatch = 188;
    public static final int store = 189;
    public static final int stress_test = 190;
    /**
     * The swift_ names take 191 through 201 contiguously, eleven codes, so here a range test does
     * match only that prefix.
     */
    public static final int swift_call_state = 191;
    public static final int swift_client = 192;
    public static final int swift_common = 193;
    public static final int swift_ctrl_packet = 194;
    public static final int swift_data_packet = 195;
    public static final int swift_server = 196;
    public static final int swift_server_list_mgr = 197;
    public static final int swift_server_locator = 198;
    public static final int swift_server_locator_network = 199;
    public static final int swift_server_routing_table = 200;
    public static final int swift_state_machine = 201;
    public static final int tango_client = 202;
    public static final int tango_media_state = 203;
    public static final int tango_push = 204;
    public static final int tango_testing_client = 205;
    public static final int tc = 206;
    public static final int telephony = 207;
    /**
     * thread_pool through thread_priority are four separate codes, 208 to 211; thread_prio (210)
     * and thread_priority (211) do not share a value despite the similar names.
     */
    public static final int thread_pool = 208;
    public static final int thread_post = 209;
    public static final int thread_prio = 210;
    public static final int thread_priority = 211;
    public static final int tiff = 212;
    public static final int tngaccessor = 213;
    public static final int tngdump = 214;
    public static final int tngparser = 215;
    public static final int transcoder = 216;
    public static final int trigger_crash = 217;
    public static final int two_way_view = 218;
    /**
     * Past 127 a code no longer fits a signed Java byte: casting udp_sender (219) to byte gives
     * -37, so byte-sized storage would have to be read as unsigned.
     */
    public static final int udp_sender = 219;
    public static final int ui_state = 220;
    public static final int ui_thread_dispatcher = 221;
    public static final int unity_jni = 222;
    public static final int usersettings = 223;
    public static final int util = 224;
    public static final int vcapture = 225;
    public static final int vgood = 226;
    public static final int video_pipeline = 227;
    public static final int video_pipeline_capture = 228;
    public static final int video_pipeline_render = 229;
    public static final int video_playback = 230;
    public static final int video_ringback = 231;
    public static final int video_track = 232;
    public static final int videophone = 233;
    public static final int videoprep = 234;
    public static final int vmail = 235;
    public static final int voip_socket = 236;
    public static final int vplay = 237;
    /**
     * webRTC, webrtcApmDebugRecording and webrtcRtpDump differ in the casing of their prefix, so
     * each must be referenced exactly as spelled.
     */
    public static final int webRTC = 238;
    public static final int webrtcApmDebugRecording = 239;
    public static final int webrtcRtpDump = 240;
    public static final int welcome = 241;
    public static final int widget = 242;
    public static final int win_engine = 243;
    public static final int win_msg = 244;
    public static final int win_phone = 245;
    public static final int win_ui = 246;
    public static final int xmitter = 247;
    /**
     * From membership (248) to the end the names fall outside alphabetical order again, while the
     * codes keep rising by one.
     */
    public static final int membership = 248;
    public static final int breadcrumbs = 249;
    public static final int udp_tunnel = 250;
    public static final int rooms = 251;
    public static final int tangodata = 252;
    public static final int commonmedia = 253;
    /**
     * ui_event holds the largest value, 254; with codes starting at 0 an array indexed by these
     * codes needs length 255, and a new field would take 255, the last value an unsigned byte can
     * hold.
     */
    public static final int ui_event = 254;
}
