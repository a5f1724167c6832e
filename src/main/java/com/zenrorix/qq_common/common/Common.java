/*
 * Holds the shared constants for the user and driver sides of the delivery service: preference
 * keys, intent extras, socket message codes and command names, order and payment codes, screen
 * request codes, timeouts and server endpoints. Every member is static, and the nested classes
 * only group values by topic. Most values are final, but the base URLs, socket URL, test numbers,
 * release flag, timeouts and several endpoint strings are plain static fields that other code may
 * reassign. Api builds its endpoints from API_BASE_URL and FILE_BASE_URL when Api is first
 * initialized, so a base URL must be swapped before Api is first touched.
 */
package com.zenrorix.qq_common.common;

/**
 * Common values for common answers or parameter or ect...
 */
public class Common
{
    /**
     * App type names for the two apps; they sit at the top level, apart from the shorter AppType
     * strings below.
     */
    public static final String APP_TYPE_NAME_DRIVER = "driver_usa";
    public static final String APP_TYPE_NAME_USER = "client_usa";

    /**
     * User kind codes. BUSINESS here is 1, while AppType.BUSINESS is 0, so code that stores one
     * must not be compared against the other.
     */
    public static final class UserType
    {
        public static final int COSTOMER = 0;
        public static final int BUSINESS = 1;
    }

    /**
     * Mixes two sets of values: the string names of the app side, and int codes where 0 and 1
     * split business from errand use.
     */
    public static final class AppType
    {
        public static final String APP_TYPE_DRIVER = "driver";
        public static final String APP_TYPE_USER = "user";
        public static final int BUSINESS = 0;
        public static final int ERRAND = 1;
    }

    /**
     * String tags that pick which map or route source to use; they are compared as strings, so the
     * exact lowercase text matters.
     */
    public static final class MapServiceType
    {
        public static final String DAUM = "daum";
        public static final String TMAP = "tmap";
        public static final String SUBWAY = "subway";
    }

    /**
     * Both prefixes are three characters and end in an underscore, so a value carrying one can be
     * split back by removing exactly three leading characters.
     */
    public static final class SnsPrefix
    {
        public static final String FACEBOOK = "fb_";
        public static final String KAKAO = "ka_";
    }

    /**
     * Reason codes for point changes. 10 to 14 run in sequence and the catch-all sits apart at 99,
     * which leaves room for new reasons below it without reusing a stored code.
     */
    public static final class Reason
    {
        public static final int POINT_DONE_DERIVERY = 10;
        public static final int POINT_POST_REVIEW = 11;
        public static final int POINT_USE = 12;
        public static final int POINT_ADDMIN_AUTO = 13; // 배달 완료 후 포인트 자동 적립
        public static final int POINT_ADDMIN_REWARD = 14; // 회원가입 적립
        public static final int POINT_ADDMIN_ETC = 99; // 기타
    }

    /**
     * Delivery kind codes from 0 to 6 with no gaps; 0 means none chosen, so a default int field
     * reads as NONE.
     */
    public static final class DeliveryType
    {
        public static final int NONE = 0;
        public static final int ONE_WAY = 1;
        public static final int ROUND_TRIP = 2;
        public static final int CONSIGNMENT = 3;
        public static final int PREMIUM = 4;
        public static final int PASS_POINT = 5;
        public static final int RESERVED = 6;
    }

    /**
     * Item size and kind codes, 0 to 6 with no gaps, where 0 stands for nothing selected.
     */
    public static final class ItemType
    {
        public static final int NONE = 0;
        public static final int DOCUMENT = 1;
        public static final int SMALL = 2;
        public static final int MEDIUM = 3;
        public static final int LARGE = 4;
        public static final int FOOD = 5;
        public static final int ETC = 6;
    }

    /**
     * Document kind codes for uploaded papers and photos; 0 is the unset value and 1 to 5 are the
     * real kinds.
     */
    public static final class DocumentsType
    {
        public static final int NONE = 0;
        public static final int DRIVER_LICENSE = 1;
        public static final int IDENTITY_CARD = 2;
        public static final int DRIVER_REGISTRATION = 3;
        public static final int RESIDENT_REGISTRATION = 4;
        public static final int CAR_PICTURE = 5;
    }

    /**
     * Vehicle codes. 1 to 9 run without gaps, and the truck sizes climb from 5 to 9 in the same
     * order as their tonnage in the names, so the order of the codes tracks vehicle size only
     * within the truck group.
     */
    public static final class TransType
    {
        public static final int NONE = 0;
        public static final int BIKE = 1;
        public static final int LABO = 2;
        public static final int DAMAS = 3;
        public static final int PUBLIC = 4;
        public static final int TRUCK_1T = 5;
        public static final int TRUCK_1_4T = 6;
        public static final int TRUCK_2_5T = 7;
        public static final int TRUCK_3_5T = 8;
        public static final int TRUCK_5T = 9;
    }

    /**
     * Social login codes; 0 is the plain login with no social account.
     */
    public static final class SnsType
    {
        public static final int NONE = 0;
        public static final int KAKAO = 1;
        public static final int FACEBOOK = 2;
    }

    /**
     * Codes that pick which deposit dialog is shown; they start at 1, so 0 is not a valid dialog
     * kind.
     */
    public static final class DepositDialogType
    {
        public static final int WITH_DRAW = 1; // 출금
        public static final int ACCOUNT_CHANGE = 2; // 계좌정보 변경
        public static final int RECHARGE = 3; // 충전
    }

    /**
     * Outcome codes for a checked delivery, where 0 means nothing has happened yet.
     */
    public static final class QuickCheckStatus
    {
        public static final int NONE = 0;
        public static final int CANCELED = 1;
        public static final int DONE_DELIVERY = 2;
    }

    /**
     * GPS mode codes stored under Pref.GPS_ACCURACY_MODE; 0 is the balanced default.
     */
    public static final class GpsMode
    {
        public static final int BALANCE_ACCURACY = 0;
        public static final int HIGH_ACCURACY = 1;
        public static final int LOW_BETTERY = 2;
    }

    /**
     * Keys for stored preferences. What is saved on a device is tied to the string value, not the
     * constant name, so renaming a constant is harmless but changing a value leaves earlier saved
     * data under the old key.
     */
    public static final class Pref {
        public static final String PROPERTY_REG_ID = "property_reg_id";
        public static final String APP_VERSION = "app_version";
        public static final String QUICK = "quick";
        public static final String USER = "user";
        public static final String DRIVER = "driver";
        public static final String GUEST_USER = "guestUser";
        public static final String IS_LOGIN = "is_login";
        public static final String NOTICE = "notice";
        public static final String IS_ASSIGNED_DRIVER = "is_assigned_driver";
        public static final String BLACK_LIST_QUICKS = "black_list_quicks";
        /**
         * The key text is only two letters; it must stay distinct from every other key in this
         * class, or two settings would share one slot.
         */
        public static final String AUTH_KEY = "ak";

        public static final String SELECTED_COUNTRY = "SelectCountry";

        public static final String TERM = "term";

        // for only driver
        // pref keys
        public static final String IS_WORKING = "is_working";
        /**
         * These per-vehicle keys match four of the TransType kinds (public, labo, bike, damas) and
         * hold a checked state for each.
         */
        public static final String IS_DELIVERING = "is_Delivering";
        public static final String IS_PUBLIC_CHECKED = "is_public_checked";
        public static final String IS_LABO_CHECKED = "is_labo_checked";
        public static final String IS_BIKE_CHECKED = "is_bike_checked";
        public static final String IS_DAMAS_CHECKED = "is_damas_checked";
        public static final String ORDER_FILTER_ADDR_1ST = "order_filter_addr_1st";
        public static final String ORDER_FILTER_ADDR_2ND = "order_filter_addr_2nd";
        public static final String ORDER_FILTER_ADDR_3RD = "order_filter_addr_3rd";
        /**
         * The ENALBE names are spelled that way, but the stored keys read enable_; code must use
         * the constants, not retype the strings.
         */
        public static final String ENALBE_ORDER_FILTER_1ST = "enable_order_filter_1st";
        public static final String ENALBE_ORDER_FILTER_2ND = "enable_order_filter_2nd";
        public static final String ENALBE_ORDER_FILTER_3RD = "enable_order_filter_3rd";
        public static final String ORDER_FILTER_ADDR_ALL = "order_filter_addr_all";
        public static final String ALL_CHECKED_ORDER_FILTER_1ST = "all_checked_order_filter_1st";
        public static final String ALL_CHECKED_ORDER_FILTER_2ND = "all_checked_order_filter_2nd";
        public static final String ALL_CHECKED_ORDER_FILTER_3RD = "all_checked_order_filter_3rd";

        /**
         * Destination filters mirror the departure filters above slot by slot: three address
         * slots, three enable flags, one all-address key and three all-checked flags.
         */
        public static final String ORDER_FILTER_ADDR_DEST_1ST = "order_filter_addr_dest_1st";
        public static final String ORDER_FILTER_ADDR_DEST_2ND = "order_filter_addr_dest_2nd";
        public static final String ORDER_FILTER_ADDR_DEST_3RD = "order_filter_addr_dest_3rd";
        public static final String ENALBE_ORDER_FILTER_DEST_1ST = "enable_order_filter_dest_1st";
        public static final String ENALBE_ORDER_FILTER_DEST_2ND = "enable_order_filter_dest_2nd";
        public static final String ENALBE_ORDER_FILTER_DEST_3RD = "enable_order_filter_dest_3rd";
        public static final String ORDER_FILTER_ADDR_DEST_ALL = "order_filter_addr_dest_all";
        public static final String ALL_CHECKED_ORDER_FILTER_DEST_1ST = "all_checked_order_filter_dest_1st";
        public static final String ALL_CHECKED_ORDER_FILTER_DEST_2ND = "all_checked_order_filter_dest_2nd";
        public static final String ALL_CHECKED_ORDER_FILTER_DEST_3RD = "all_checked_order_filter_dest_3rd";

        public static final String USE_FILTER_LIST = "use_filter_list";
        public static final String SHOW_ORDER_POPUP = "show_order_popup";
        public static final String DAUM_API_KEY_LIST = "daum_api_key_list";
        /**
         * The stored key text starts with dong while the constant name starts with DON; the key
         * text is what reaches storage.
         */
        public static final String DONLIST_DATA_VERSION = "donglist_data_version";
        public static final String DONLIST_DEST_DATA_VERSION = "donglist_dest_data_version";
        public static final String SAVED_LOCAL_INFO = "saved_local_info";
        public static final String CHECK_LOCAL_INFO_DATE = "uddate_local_info_date";
        public static final String CHECK_LOCAL_INFO_DATE_DEST = "uddate_local_info_date_dest";
        public static final String USE_PUSH_ALARM = "use_push_alarm";
        public static final String VIRTUAL_ACCOUNT_NUMBER = "virtual_account_number";
        public static final String VIRTUAL_BANK_CODE = "virtual_bank_code";
        public static final String AVAILABLE_ORDER_RANGE = "available_order_range";
        public static final String AUTO_ORDER_RANGE = "auto_order_range";
        public static final String LAST_CLIENT_NAME = "last_client_name";
        public static final String GPS_ACCURACY_MODE = "gps_accuracy_mode";
        public static final String QUICK_TIME_SET = "quick_time_set";
        public static final String CHECK_ACCEPT_POINT_TIME = "check_accept_point_time";
        /**
         * Latitude and longitude are kept under two separate keys, so a reader has to fetch both
         * to rebuild one position.
         */
        public static final String LAT = "lat";
        public static final String LON = "lon";
        public static final String USER_TERM_VERSION = "user_term_version";
        public static final String USER_TERM_NEW_VERSION = "user_term_new_version";
        public static final String DRIVER_TERM_VERSION = "driver_term_version";
        public static final String DRIVER_TERM_NEW_VERSION = "driver_term_new_version";

        public static final String APP_VERSION_CHECKED_DATE = "app_version_checked_date";
        public static final String ASSIGN_REJECT_TIME = "assign_reject_time";
        public static final String EXCEPTION_CHECK_DATE = "exception_check_date";

        public static final String PRICE_ORDER_RANGE = "price_order_range";
        /**
         * Flag for a price typed in by hand, kept apart from the range keys below.
         */
        public static final String IS_USED_MANUAL_PRICE = "is_used_manual_price"; // 직접 가격 입력위한
        public static final String KEEP_ALIVE_GPS = "keep_alive_gps";
        public static final String CHECK_AUTO_ORDER = "check_auto_order"; // 콰퀵 자동 받기
        public static final String CHECK_SHOW_PATH_ORDER = "check_show_path_order"; // 최단 경로 표시
        public static final String AGREE_SAFE_GOODS = "agree_safe_goods"; // 안전 한 물품 확인
        public static final String DEPART_LAST_USER_INFO = "depart_last_user_info"; // 출접지 사용자 정보
        public static final String DEST_LAST_USER_INFO = "dest_last_user_info"; // 목적지 사용자 정보
        /**
         * Min and max reserve values and hand-entered price bounds are each saved as a pair of
         * keys; no code here keeps min below max.
         */
        public static final String RESERVE_MIN = "reserve_min";
        public static final String RESERVE_MAX = "reserve_max";
        public static final String HAND_MAX_PRICE_ORDER_RANGE = "hand_max_price_order_range";
        public static final String HAND_MIN_PRICE_ORDER_RANGE = "hand_min_price_order_range";

        /**
         * Phone number keys; two constant names read MUMBER but their stored keys read number.
         */
        public static final String LIGHT_CENTER_CALL_MUMBER = "light_center_call_number";
        public static final String CENTER_CALL_NUMBER = "center_call_number";
        public static final String LOGITEM_CENTER_CALL_MUMBER = "logitem_center_call_number";
        public static final String BLOCKED_QUICK_NUMBER = "blocked_quick_number";
        public static final String CHECKED_VERSION = "checked_last_version";
        public static final String VERSION_CHECKED_TIME = "version_checked_time";
        public static final String POINT_OPTIONS = "point_options";
        public static final String GPS_INTERVAL_TIME = "gps_interval_time";
    }

    /**
     * Test numbers are plain static fields, not final, so any code can overwrite them at runtime.
     */
    public static String TEST_USER_NO = "1234";
    public static String TEST_DRIVER_NO = "5678";

    /**
     * Release flag, true here and not final, so it can be flipped at runtime; its effect depends
     * on the code that reads it.
     */
    public static boolean IS_RELEASE = true;

    /**
     * Each int must be unique among these codes so a received message maps to one meaning.
     * Requests and responses mostly pair as odd then even: 1 and 2 register, 3 and 4 quick, up to
     * 16 and 17 start delivery.
     */
    public static final class Msg {
        // socket 에서 메시지를 구별하기 위한 고유한 값들
        public static final int REGISTER_CLIENT = 1;
        public static final int UNREGISTER_CLIENT = 2;
        public static final int QUICK_REQUEST = 3;
        public static final int QUICK_RESPONSE = 4;
        public static final int QUICK_SUBMIT_STATUS_REQUEST = 5;
        public static final int QUICK_SUBMIT_STATUS_RESPONSE = 6;
        public static final int QUICK_ASSIGNED_FROM_ADMIN = 7;
        public static final int DRIVER_LOCATION_REQUEST = 8;
        public static final int DRIVER_LOCATION_RESPONSE = 9;
        public static final int ACCEPT_QUICK_REQUEST = 10;
        public static final int ACCEPT_QUICK_RESPONSE = 11; // 직접 배차 및 자동배차 수급시
        public static final int DONE_DERIVERY_REQUEST = 12;
        public static final int DONE_DERIVERY_RESPONSE = 13;
        public static final int CANCEL_QUICK_REQUEST = 14;
        public static final int CANCEL_QUICK_RESPONSE = 15;
        public static final int START_DELIVERY_REQUEST = 16;// 출발
        public static final int START_DELIVERY_RESPONSE = 17;
        /**
         * Work state codes sit in the 100s: 101 and 102 pair as request and response, as do 103
         * and 104, and 106 and 107 continue this block for status changes further down.
         */
        public static final int SET_WAITQUICKACTIVITY_OPENED_REQUEST = 100;
        public static final int SET_WORK_REQUEST = 101;//배달 요청
        public static final int SET_WORK_RESPONSE = 102;//배달 수락 알림
        public static final int SET_NOT_WORK_REQUEST = 103;//배달 중지 요청
        public static final int SET_NOT_WORK_RESPONSE = 104;//배달 중지
        public static final int CHANGED_LOCATION = 105;//배달중 위치 정보 업데이트

        // for auto accept with timer setting
        public static final int BINDED_SERVICE_REQUEST = 201;
        /**
         * The auto-accept group uses 201, 202 and 204, while 200 below is taken by CLOSE_SERVICE;
         * a new code here must skip all four.
         */
        public static final int BINDED_SERVICE_RESPONSE = 202;
        public static final int AUTO_ACCEPT_RESPONSE = 204;


        /**
         * CLOSE_SERVICE is declared after the 201 to 204 group but holds 200, the lowest code of
         * that range.
         */
        public static final int CLOSE_SERVICE = 200;

        // status
        public static final int CHANGE_QUICK_STATUS_REQUEST = 106;
        /**
         * The status pair is declared last but its values, 106 and 107, fall inside the 100s block
         * above.
         */
        public static final int CHANGE_QUICK_STATUS_RESPONSE = 107;

    }

    /**
     * Command names as string values; most come as request and response pairs that differ only in
     * the last word, so a handler must match the whole string.
     */
    public static final class Command {
        public static final String QUICK_REQUEST = "quickRequest";
        public static final String QUICK_RESPONSE = "quickResponse";
        public static final String NOTIFY_ACCEPT_QUICK = "notifyAcceptQuick";
        public static final String ADMIN_CANCEL_QUICK_RESPONSE = "admin_cancelQuickResponse";
        public static final String DENY_QUICK_REQUEST = "denyQuickRequest";
        public static final String DENY_QUICK_RESPONSE = "denyQuickResponse";
        public static final String ASSIGN_QUICK_RESPONSE = "assignQuickResponse";
        public static final String DRIVER_LOCATION_REQUEST = "driverLocationRequest";
        public static final String DRIVER_LOCATION_RESPONSE = "driverLocationResponse";
        public static final String CHANGE_QUICK_STATUS_REQUEST = "changeQuickStatusRequest";
        public static final String CHANGE_QUICK_STATUS_RESPONSE = "changeQuickStatusResponse";
        public static final String CHANGE_QUICK_INFO_RESPONSE = "changeQuickInfoResponse";
        public static final String CANCEL_QUICK_RESPONSE = "cancelQuickResponse";
        public static final String DRIVER_KEEPALIVE_GPS = "driverKeepAliveGps";
        public static final String DONE_DERIVERY_REQUEST = "doneDeliveryRequest";
        public static final String START_DERIVERY_REQUEST = "startDeliveryRequest";
        public static final String CANCEL_QUICK_REQUEST = "cancelQuickRequest";
        public static final String DONE_DERIVERY_RESPONSE = "doneDeliveryResponse";
        public static final String START_DERIVERY_RESPONSE = "startDeliveryResponse";
        public static final String DRIVER_INFO_REQUEST = "driverInfoRequest";
        public static final String DRIVER_INFO_RESPONSE = "driverInfoResponse";

        public static final String ACCEPT_QUICK_RESPONSE = "acceptQuickResponse";
        public static final String ACCEPT_QUICK_REQUEST = "acceptQuickRequest";
    }

    /**
     * Action strings for new, cancelled and auto-accepted quick events, plus three distinct int
     * ids (0, 908 and 909) for the notifications themselves.
     */
    public static final class Notification {
        public static final String MSG_AUTO_ACCEPT_QUICK = "com.quickquick.qq_common.notification.action.auto_accept_quick";
        public static final String MSG_NEW_QUICK = "com.quickquick.qq_common.notification.action.new_quick";
        public static final String MSG_CANCEL_QUICK = "com.quickquick.qq_common.notification.action.cancel_quick";
        /**
         * The base id is 0, while the cancel and auto-accept ids are 908 and 909, so all three
         * stay apart.
         */
        public static final int NOTICE_ID = 0;
        public static final int NOTICE_CANCELED_ID = 908; //콰퀵 자동 취소
        public static final int NOTICE_AUTO_ACCEPT_ID = 909;
    }


    /**
     * Keys for extras passed with screen changes; several values, such as quick and user, equal
     * Pref keys, which is harmless since extras and stored preferences are separate key spaces.
     */
    public static final class Extra {
        public static final String GCM_MSG = "gcmMessage";
        public static final String MODIFY_ORDER = "modify_order";
        public static final String EXTRA_MOVE_SIGN_UP = "move_signup";
        public static final String EXTRA_MOVE_WAIT_ORDER = "move_waitorder";
        public static final String MOVE_MY_PAGE = "go_mypage";
        public static final String MOVE_MAIN = "move_main";
        public static final String EXTRA_AUTO_ACCEPT = "auto_accept";
        public static final String EXTRA_CANCEL_QUICK = "cancel_quick";
        public static final String EXTRA_PREACCEPT = "preAccept";
        public static final String EXTRA_QUICK = "quick";
        public static final String MOVE_SCAN = "move_scan";
        public static final String EXTRA_NOTIFICATION = "notification";
        public static final String EXTRA_DRIVER = "driver";
        public static final String EXTRA_USER = "user";
        public static final String MOVE_ORDER_LIST = "move_order_list";
        public static final String EXTRA_CHANGED_TERMS = "changed_terms";
        public static final String EXTRA_SAVED_BUNDLE = "saved_bundle";
    }

    /**
     * Action names for starting and stopping the quick service and for a changed setting; senders
     * and receivers must use the same constant for the action to match.
     */
    public static final String ACTION_START = "com.qq.driver.quickservice_start";
    public static final String ACTION_STOP = "com.qq.driver.quickservice_stop";
    public static final String ACTION_SETTING_CHANGED = "com.qq.driver.settings_changed";
    public static final String ACTION_NOTIFY_ACCEPT_QUICK = "com.com.quickquick.qq_driver.notify_accept_quick";

    /**
     * Order status codes. The numeric order does not follow the order of declaration:
     * ASSIGNED_DRIVER is 10 yet is declared before ORDER_COMPLETE at 0, and the pre-order states
     * are negative.
     */
    public static final class Status {
        /**
         * -1000 is far below every other status, so an unset status never matches a real one.
         */
        public static final int NONE = -1000;
        public static final int ORDER_READY = -1;
        public static final int READY_PAMENT = -7; // 수동결제
        /**
         * 10, 20, 30, 40 and 50 step up in tens through assigned, going to pick up, five minutes
         * from arrival, delivering and done, so within this run a higher code means a later stage.
         */
        public static final int ASSIGNED_DRIVER = 10;
        public static final int ORDER_COMPLETE = 0;
        public static final int ADMIN_LOCK = 1;
        public static final int REJECT_ADMIN_ASSIGNE = 2;
        public static final int ADMIN_ASSIGNE = 3;
        public static final int CANCELED = 5;
        public static final int PRE_ASSIGNED_DRIVER = 7;
        public static final int RESERVED = -10; // 예약
        public static final int PRE_SIGN = -5;
        public static final int PRE_SIGN_COMP = -4;
        public static final int BEFORE_ARRIVE_5MIN = 30;
        public static final int GOING_PICK_UP = 20;
        public static final int DELIVERING = 40;
        public static final int DONE_DELIVER = 50;

    }

    /**
     * API base URL, not final. Api reads it only once, when Api is first initialized, so
     * reassigning it after that leaves every Api endpoint unchanged.
     */
    public static String API_BASE_URL = "https://jp.delivery.example/api"; // release base url
    public static String FILE_BASE_URL = "https://203.0.113.10/files/service";

    /**
     * The live base holds the same string as API_BASE_URL; DEV_API_BASE_URL is public and
     * non-final so other code can put it in place of the default.
     */
    private static String LIVE_API_BASE_URL = "https://jp.delivery.example/api"; // release 용
    public static String DEV_API_BASE_URL = "http://dev.delivery.example/api"; // dev 용

    private static String LIVE_WEB_SOCKET_URL = "ws://tcp.delivery.example:8020";
    private static String DEV_WEB_SOCKET_URL = "ws://dev.delivery.example:8020"; // dev 쪽



    /**
     * Copied from the live socket URL when the class is initialized; later changes to the private
     * live or dev fields would not reach it, so code that switches servers must assign
     * WEB_SOCKET_URL itself.
     */
    public static String WEB_SOCKET_URL = LIVE_WEB_SOCKET_URL;

    /**
     * Each final endpoint here is API_BASE_URL plus a script path, joined once at class
     * initialization. For example, GET_FARE is the base followed by the getfare script path.
     */
    public static final class Api {
        /**
         * Because API_BASE_URL is not final, this string is not a compile-time constant; the join
         * runs at runtime, and the value is fixed from then on.
         */
        public static final String CHECK_VERSION = API_BASE_URL + "/getApplicationVersion.php";
        /**
         * Not final and not built from the base URL. It takes three positional format arguments
         * for String.format, filled in as %1$s, %2$s and %3$s.
         */
        public static String GET_SUBWAY_ROUTE = "http://swopenAPI.seoul.go.kr/api/subway/%1$s/json/shortestRoute/0/1/%2$s/%3$s";
        public static final String SIGNUP_USER = API_BASE_URL + "/adduser.php";
        public static final String LOGIN_USER = API_BASE_URL + "/loginuser.php";
        public static final String GET_FARE = API_BASE_URL + "/getfare.php";
        public static final String QUICK_REQUEST = API_BASE_URL + "/addorder.php";
        public static final String QUICK_STATUS = API_BASE_URL + "/getorderbyno.php"; // 이 배달번호로 요청데이터 가져오기
        public static final String GET_MY_QUICKS = API_BASE_URL + "/getorderbyuser.php"; // 요청 정보 가져오기
        public static final String GET_POINTS = API_BASE_URL + "/getpointlist.php";
        public static final String PUT_DEVICE_TOKEN = API_BASE_URL + "/putdevicetoken.php";
        public static final String CHANGE_USER = API_BASE_URL + "/changeuser.php";
        public static final String GET_USER_ORDER_LIST = API_BASE_URL + "/getundoneorderbyuser.php"; // 이전 배달 리스트 가져오기
        public static final String ADD_REVIEW = API_BASE_URL + "/addreview.php";
        public static final String GET_NOTICE_USER = API_BASE_URL + "/getnoticeuser.php";
        public static final String CHECK_BUSINESS_HOURS = API_BASE_URL + "/checkservice.php"; // 배달 시간 및 기타 오더 받을 수 있는 상태 인지 체크

        public static final String SIGNUP_DRIVER = API_BASE_URL + "/adddriver.php"; // 드라이버 회원가입
        public static final String LOGIN_DRIVER = API_BASE_URL + "/logindriver.php";
        public static final String ACCEPT_QUICK = API_BASE_URL + "/acceptorder.php";
        public static final String CANCEL_QUICK_ODER = API_BASE_URL + "/cancelorder.php";
        public static final String CHANGE_QUICK_STATUS = API_BASE_URL + "/modorderstatus.php";
        public static final String GET_AVAILABLE_QUICKS = API_BASE_URL + "/getavailableorderlist.php"; // 배달 가능 목록
        public static final String GET_DELIVERING_ORDER = API_BASE_URL + "/getundoneorderbydriver.php"; // 배달 중인 기사의 오더 정보 가져오기
        public static final String GET_USER = API_BASE_URL + "/getuser.php"; // 고객 정보 가져오기
        public static final String GET_DRIVER = API_BASE_URL + "/getdriver.php";
        public static final String GET_DRIVER_QUICKS = API_BASE_URL + "/getorderbydriver.php"; // 기사 모든 퀵 리스트
        public static final String CANCEL_ODER_BY_DRIVER = API_BASE_URL + "/cancelorderbydriver.php"; // 기사가 배달 수락한 콰퀵 취소
        public static final String GET_ADDRESS_DONG_LIST = API_BASE_URL + "/getAddressDong.php"; // 동기화 할 주소 읽을 주소
        public static final String GET_DRIVER_BANK_LOG = API_BASE_URL + "/getDriverBankLog.php"; // 기사 출금 정보 가져오기
        public static final String MODIFY_DRIVER = API_BASE_URL + "/modifyDriver.php"; // 기사 계좌 정보 변경
        public static final String ADMIN_BANK_DEMAND = API_BASE_URL + "/addAdminBankDemand.php"; // 출금 요청 저장
        public static final String GET_VIRTUAL_ACCOUNT = API_BASE_URL + "/getvaccount.php"; // 가상 계좌 받기
        public static final String GET_VBANK = API_BASE_URL + "/getVbank.php"; // 가상 계좌 받기
        public static final String REJECT_ASSIGN_ORDER = API_BASE_URL + "/denyDriverOrder.php"; // 배차 거절
        public static final String GET_NOTICE_DRIVER = API_BASE_URL + "/getnoticedriver.php";
        public static final String GET_DRIVER_LOCATION = API_BASE_URL + "/getDriverLocation.php";
        public static final String CHECK_DISPLAY_NO = API_BASE_URL + "/checkdriverdisplayno.php";

        /**
         * This upload endpoint is a full address and does not follow API_BASE_URL or
         * FILE_BASE_URL.
         */
        public static final String UPLOAD_LOG_FILE = "http://file1.backend.example/files/service/uploadbug.php";
        /**
         * Photo and ID card uploads are built from FILE_BASE_URL, so they follow that base rather
         * than API_BASE_URL.
         */
        public static final String UPLOAD_PHOTO = FILE_BASE_URL + "/uploadphoto.php";
        public static final String UPLOAD_ID_CARD = FILE_BASE_URL + "/uploadidcard.php";

        public static final String CHECK_USER_ID = API_BASE_URL + "/checkuserid.php"; // 아이디 중복 체크
        public static final String GET_SMS_AUTH_NUMBER = API_BASE_URL + "/getsmsauthnum.php"; // SMS 인증 문자 생성 및 전송
        public static final String VERIFY_SMS_AUTH = API_BASE_URL + "/verifysmsauthnum.php"; // SMS 인증 문자 확인
        public static final String FIND_USER_PASSWORD = API_BASE_URL + "/findUserIDPW.php"; // 비밀번호 찾기
        public static final String CHANGE_USER_PASSWORD = API_BASE_URL + "/modifyUserPass.php"; // 비밀번호 변경

        public static final String GET_CARD_INFO = API_BASE_URL + "/getcardbyuserno.php"; // 카드 정보 리스트 가져오기
        public static final String ADD_CARD = API_BASE_URL + "/addcard.php"; // 카드 정보 등록
        public static final String REMOVE_CARD = API_BASE_URL + "/removecard.php"; // 카드 정보 삭제

        public static final String GET_SERVICE_API_KEY_LIST = API_BASE_URL + "/getservicekeylist.php"; // API Key 가져오기
        public static final String GET_TERMS = API_BASE_URL + "/getTerms.php"; // 약관

        public static final String GET_DRIVER_CALCULATE = API_BASE_URL + "/getDriverCalculate.php"; // 기사 정산 리스트 가져오기
    }

    /**
     * Request parameter names; PARAM_APP_VERSION holds the same text as Pref.APP_VERSION, but the
     * two are used in different places.
     */
    public static final class ParameterKeyName {
        public static final String PARAM_VOLT = "volt";
        public static final String PARAM_APP_VERSION = "app_version";
    }

    /**
     * JSON keys for documents, meta and user type in parsed responses.
     */
    public static class Key {
        public static final String KEY_DOCUMENTS = "documents";
        public static final String KEY_META = "meta";
        public static final String KEY_USER_TYPE = "userType";
    }

    /**
     * Company codes are strings, not ints, so they must be compared as text; an int 1 would not
     * equal "1".
     */
    public static final class CompanyType {
        public static final String LIGHT_CORP = "1";
        public static final String zenrorix = "0";
    }

    /**
     * Payment state codes climbing from -10 to 1; only COMPLET_PAYMENT at 1 marks a finished
     * payment, and the -10 pending state sits well below the -1 ready state.
     */
    public static final class PayStatus {
        public static final int STATUS_PENDENCY = -10; // 결재 대기 크레딧 결제가 잘못 되고 저장 되지 않았을 때
        public static final int READY_PAYMENT = -1; // 결재 대기
        public static final int DEFERRED_PLAYMENT = 0; // 결재 예정 크레딧 결제
        public static final int COMPLET_PAYMENT = 1; // 결재 완료 현금 결제 및 크레딧 결제 완료 시점
    }

    /**
     * Payment method codes from 0 to 11 with no gaps; 0 is kept for the unset state and is not a
     * real method.
     */
    public static final class PayType {
        public static final int NONE = 0; // 선택 되지 않음 - 사용 x
        public static final int CASH_PREPAID = 1; // 현금(선불)
        public static final int CASH_AFTERPAID = 2; // 현금(후불)
        public static final int CREDIT = 3; // 신용카드
        public static final int SUBSTITUTE_PAYMENT = 4; // 대납
        public static final int BOOKED_CREDIT = 5; // 예약
        public static final int BUSINESS_CREDIT = 6; // 기업 - 선불 카드
        public static final int BUSINESS_SAVED_MONEY = 7; // 기업 - 보유 카드
        public static final int TRANSFER = 8; // 계좌입금
        public static final int COLLECT_MONEY = 9; // 수령인 지불
        public static final int LG_UPLUSE_POINT = 10; // LG 유플러스 포인트
        public static final int VOLT_COIN = 11; // 볼트 코인
    }


    public static final int ACCURATE_VALUE = 200;

    /**
     * Three full addresses, not final and not built from either base URL, so switching
     * API_BASE_URL does not move them.
     */
    public static String API_CALL_REQUEST = "http://api1.backend.example/quickmon/request_quick.php"; // 오더 접수 이미지 리쿼스트 api
    public static String API_CALL_STATUS = "http://api1.backend.example/quickmon/get_quick_status.php"; // 오더 상태 가져오기
    public static String API_DRIVER_COMMING_STATUS = "http://api1.backend.example/quickmon/get_driver_comming_status.php"; // 출발 콜 내용 가져오기

    /**
     * Terms page addresses for the driver and user sides; plain static strings that can be
     * reassigned.
     */
    public static String DRIVER_AGREEMENT_URL = "https://jp.delivery.example/driver_term_en.html";
    public static String USER_AGREEMENT_URL = "https://jp.delivery.example/user_term_en.html";


    /**
     * 1000 * 60 * 2 gives 120000 milliseconds, two minutes.
     */
    public static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Socket timeout of 5000 ms, five seconds; not final, so it can be tuned at runtime.
     */
    public static int SOCKET_TIMEOUT_MS = 5000;

    /**
     * HTTP time of 30000 ms, thirty seconds, six times the socket timeout above.
     */
    public static int HTTP_TIME_MS = 30000;

    /**
     * Positional format: %1$s is the key, %2$s the query and %3$s the page size, so arguments may
     * be passed in that order to String.format.
     */
    public static String DAUM_API_GET_COORDINATE = "https://apis.daum.net/local/geo/addr2coord?apikey=%1$s&output=json&q=%2$s&page_size=%3$s";
    /**
     * Unlike its neighbours this one uses plain %s, so arguments must come in exact order: key,
     * then y, then x. Swapping latitude and longitude would silently query the wrong point.
     */
    public static String DAUM_API_TRANS_COORD = "https://apis.daum.net/local/geo/transcoord?apikey=%s&fromCoord=WGS84&y=%s&x=%s&toCoord=CONGNAMUL&output=json";
    public static String DAUM_API_GET_ADDRESS_DETAIL = "https://apis.daum.net/local/geo/coord2detailaddr?apikey=%1$s&x=%2$s&y=%3$s&inputCoordSystem=WGS84&output=json";
    /**
     * Takes five positional arguments: key, query, location, count and sort. The count is expected
     * to stay within DAUM_API_KEY_MAX_RESULT_COUNT below.
     */
    public static String DAUM_API_GET_ADDRESS = "https://apis.daum.net/local/v1/search/keyword.json?apikey=%1$s&query=%2$s&location=%3$s&count=%4$s&sort=%5$s&";

    /**
     * Cap of 15 results per search call.
     */
    public static int DAUM_API_KEY_MAX_RESULT_COUNT = 15;

    /**
     * 1000 * 60 * 60 * 12 = 43,200,000 ms, twelve hours; this fits in an int, whose limit is about
     * 2.1 billion, so no overflow.
     */
    public static final int ACCEPT_POINT_CHECK_INTERVAL = 1000 * 60 * 60 * 12; // 12시간 마다 체크
    /**
     * 1000 * 60 * 5 = 300,000 ms, five minutes; the fallback when no value is stored under
     * Pref.GPS_INTERVAL_TIME.
     */
    public static final int DEFAULT_GPS_INTERVAL_TIME = 1000 * 60 * 5; // 기본 5분 단위

    /**
     * Request codes for screen results. Every value here is distinct, from 1 to 3 up through 300
     * to 303, so a returned result can be told apart by its code alone; any new code must avoid
     * all of these values.
     */
    public static final class ActCode {
        // AccountSettingActivity
        public static final int ACTIVITY_ACCOUNT = 215;
        // ProcessActivity =================================================================================================================================================================================
        public static final int ACTIVITY_DONE_DELIVERY = 103;
        public static final int ACTIVITY_SETTING = 104;
        public static final int ACTIVITY_CHOOSE_DELIVERY_TYPE = 105;
        public static final int ACTIVITY_SIGNATURE = 106;
        public static final int ACTIVITY_CAMERA = 102;
        // AccountInfoActivity =============================================================================================================================================================================
        public static final int ACTIVITY_PERSONAL_DATA = 214;
        public static final int ACTIVITY_TRANS = 213;
        public static final int ACTIVITY_CHANGE_USER = 212;
        public static final int ACTIVITY_QUICK_SETTINGS = 216; // 콰퀵 부가 세팅
        // Signup4Activity =================================================================================================================================================================================
        public static final int ACTIVITY_ADD_CARD = 209;
        public static final int ACTIVITY_REGIST_CARD = 208;
        public static final int ACTIVITY_FIND_PASSWORD = 107;
        // SettingActivity =================================================================================================================================================================================
        public static final int ACTIVITY_CHANGE_PASSWORD = 108;
        // DoneDeliveryDetailsActivity =====================================================================================================================================================================
        public static final int ACTIVITY_DONE_DETAILS = 109;
        //WatiQuickActivity ================================================================================================================================================================================
        public static final int ACTIVITY_WAIT_QUICK = 100;
        //TermsActivity
        public static final int ACTIVITY_AGREEMENT = 207;
        //LogInDirverActivity
        public static final int ACTIVITY_LOGIN = 200;
        /**
         * Sign-up and login codes share the 200 range; ACTIVITY_SIGNUP4 is 210, not 204, because
         * 204 is taken by ACTIVITY_CONFIRM_PHONE.
         */
        public static final int ACTIVITY_SIGNUP1 = 201;
        public static final int ACTIVITY_SIGNUP2 = 202;
        public static final int ACTIVITY_SIGNUP3 = 203;
        public static final int ACTIVITY_SIGNUP4 = 210;
        public static final int ACTIVITY_CONFIRM_PHONE = 204;
        public static final int ACTIVITY_LOGIN_PHONE = 205;
        public static final int ACTIVITY_START_LOGIN = 206;

        //FloatActivity
        public static final int ACTIVITY_SHOW_ODER_POPUP = 211;
        //EmptyAcceptActivity
        public static final int ACTIVITY_ACCEPT = 101;
        // LocationSearchActivity
        public static final int ACTIVITY_SEARCH_LOCATION = 1;
        public static final int ACTIVITY_SET_LOCATION = 2;
        // PlusConnect
        public static final int ACTIVITY_SCAN_DONE = 3;
        /**
         * Camera, crop, gallery and GPS codes share the 300 range; TURN_ON_GPS takes 302, so the
         * gallery code moves on to 303.
         */
        public static final int CAMERA_REQUEST = 300;
        public static final int CROP_FROM_CAMERA = 301;
        public static final int TAKE_FORM_GALLERY = 303;
        public static final int TURN_ON_GPS = 302;
        //LoginActivity, RegisterActivity
        public static final int ACTIVITY_RESOLVE_HINT = 125;
    }

}
