/*
 * Holds app-wide constants: string keys used for maps, intents and stored data, integer codes for
 * chat item types, activity request and result codes, a timeline year range, and default storage
 * folders. A few fields are static but not final, so their values can be changed at run time and
 * are shared across the whole process.
 */
package com.android.app.constants;

/**
 * 应用程序使用的常量。
 */
public class Constants {
    /**
     * Not final, so this is shared, changeable state; it starts at 1, the login value.
     */
    public static long registerOrLogin = 1;           //0:注册，1登录

    public static final String isJmessageLoginNotification = "com.jmessage.login.notification";            // jmessage 和业务系统登陆通知
    public static final String TOKEN = "token";
    public static final String APPID = "appId";
    public static final String CORP_ID = "corpId";
    public static final String ACADEMY = "academy";
    public static final String MAJOR = "major";
    public static final String POSITION = "position";
    public static final String COLLEGE = "college";
    public static final String ID = "id";
    public static final String VERSION = "version";
    public static final String PASSWORD = "password";
    public static final String SEX = "sex";
    public static final String UNIVERSITY = "university";
    public static final String TIMESTAMP = "timestamp";
    public static final String MEMBERID = "memberId";
    public static final String ISOLATION_ID = "isolationId";
    public static final String AVATAR = "avatar";
    public static final String SIGNATURE = "signature";
    public static final String ACCESS_TOKEN = "accessToken";
    public final static String HIDE = "hide";
    /**
     * Holds the same string as ACCESS_TOKEN, so both names address one key.
     */
    public static final String File_TOKEN = "accessToken";
    /**
     * Same value as CORP_ID; either name reads and writes the same entry.
     */
    public final static String CORPID = "corpId";
    public final static String SPID = "spId";
    public final static String USER_INFO = "user_info";
    public final static String NOTENAME = "notename";
    public final static String USER_ID = "userId";
    public final static String NAME = "name";
    public final static String PHONE = "phone";
    public static final String DRAFT = "draft";
    public static final String DELETE_MODE = "deleteMode";
    public static final String GROUP_NAME = "groupName";
    public static final String URL = "url";
    public static final String GROUP_ID = "groupId";
    public static final String TARGET_ID = "targetId";
    public static final String SEARCH_AT_APPKEY ="search_at_appkey";
    public static final String SEARCH_AT_MEMBER_USERNAME ="search_at_member_username";
    public static final String SEARCH_AT_MEMBER_NAME ="search_at_member_name";

    public static final String ATALL = "atall";
    public static final String ATUSER = "atuser";

    /**
     * Together with END_YEAR this bounds the timeline to the years 1900 through 2050, a span of
     * 150 years.
     */
    public static final int START_YEAR = 1900;          //时间轴起始时间
    public static final int END_YEAR = 2050;        //时间轴终止时间

    public static final String NATIVE_PLACE = "nativePlace";            //籍贯

    public static final int ON_GROUP_EVENT = 3004;            //聊点改变事件

    //聊点类型（item_grid_gridView）
    public final static int BUSINESS_CARD = 7;                  //名片
    /**
     * The chat item type codes in this class run from 1 to 7 with each value used once:
     * IMAGE_MESSAGE 1, TAKE_PHOTO_MESSAGE 2, TAKE_LOCATION 3, FILE_MESSAGE 4, TACK_VIDEO 5,
     * TACK_VOICE 6, BUSINESS_CARD 7.
     */
    public final static int TACK_VIDEO = 5;                  //音视频
    public final static int TACK_VOICE = 6;                  //音视频
    public final static int TAKE_LOCATION = 3;              //位置信息

    public final static String USER_LOGIN = "userLogin";
    public final static int IMAGE_MESSAGE = 1;               // 图片消息
    public final static int FILE_MESSAGE = 4;                //文件消息
    public final static String ITEM_TYPE = "itemType";
    public final static String ITEM_ID = "itemId";
    public final static String TYPE = "type";
    public final static String EXT = "ext";


    public final static String LIKE_COUNT = "likeCount";
    public final static String COMMENT_COUNT = "commentCount";

    public final static String CONTACTS_TYPE = "contacts_type";
    public final static String CHAT_TYPE = "chat_type";
    public final static String CONV_TITLE = "conv_title";        //聊天对话标题
    public final static String MEMBERS_COUNT = "membersCount";

    public final static String MsgIDs = "msgIDs";                //消息id集合

    public static final String HEADER = "header";
    public static final String STYLE = "style";
    public static final String PARAMS = "params";
    public static final String IS_PAGE = "isPage";
    public static final String PAGE = "page";
    public static final String PAGE_SIZE = "pageSize";
    public static final String IS_ALL = "isAll";
    public static final String PROGRAMA_ID = "programaId";


    /**
     * Not final and never initialized here, so it is 0 until some code assigns it.
     */
    public static int maxImgCount;               //允许选择图片最大数
    private static final String JCHAT_CONFIGS = "JChat_configs";
    public final static int TAKE_PHOTO_MESSAGE = 2;           //拍照

    //activity request_code result_code 请求码结果码
    public final static int REQUEST_CODE_TAKE_PHOTO = 4;        //拍照
    /**
     * Each number in the request and result group is unique within that group; a result code is
     * usually its request code plus one, for example 12 and 13 for browsing pictures, but picture
     * selection uses 6 and 8.
     */
    public final static int REQUEST_CODE_SELECT_PICTURE = 6;          //选择图片
    public final static int RESULT_CODE_SELECT_PICTURE = 8;
    public final static int REQUEST_CODE_SELECT_ALBUM = 10;          //选择相册
    public final static int RESULT_CODE_SELECT_ALBUM = 11;
    public final static int REQUEST_CODE_BROWSER_PICTURE = 12;          //浏览图片
    public final static int RESULT_CODE_BROWSER_PICTURE = 13;
    public final static int REQUEST_CODE_CHAT_DETAIL = 14;              //聊天详情
    public final static int RESULT_CODE_CHAT_DETAIL = 15;
    public final static int REQUEST_CODE_FRIEND_INFO = 16;              //好友信息
    public final static int RESULT_CODE_FRIEND_INFO = 17;
    public final static int REQUEST_CODE_CROP_PICTURE = 18;              //图片裁剪
    public final static int RESULT_CODE_ME_INFO = 20;

    public final static int REQUEST_CODE_ALL_MEMBER = 21;              //群聊天成员
    public final static int RESULT_CODE_ALL_MEMBER = 22;

    public final static int RESULT_CODE_SELECT_FRIEND = 23;              //选择好友

    public final static int REQUEST_CODE_SEND_LOCATION = 24;              //地址信息
    public final static int RESULT_CODE_SEND_LOCATION = 25;
    public final static int REQUEST_CODE_SEND_FILE = 26;
    public final static int RESULT_CODE_SEND_FILE = 27;              //发送文件
    public final static int RESULT_CODE_EDIT_NOTENAME = 29;

    public final static int REQUEST_CODE_AT_MEMBER = 30;              //@某人
    public final static int RESULT_CODE_AT_MEMBER = 31;              //@某人
    public final static int RESULT_CODE_AT_ALL = 32;              //@所有人
    public final static int SEARCH_AT_MEMBER_CODE = 33;

    /**
     * 17 and 18 also appear as RESULT_CODE_FRIEND_INFO and REQUEST_CODE_CROP_PICTURE, so a check
     * on the number alone cannot tell these apart.
     */
    public final static int CHAT_CREATE_CONV = 17;                      //创建群聊标识
    public final static int CHAT_ADD_MEMBER = 18;                      //添加成员标识

    /**
     * These folder paths are not final, so any code can replace them at run time.
     */
    public static String PICTURE_DIR = "sdcard/JChatDemo/pictures/";
    public static String FILE_DIR = "sdcard/JChatDemo/recvFiles/";
    public static String VIDEO_DIR = "sdcarVIDEOd/JChatDemo/sendFiles/";

    public static final String FEMALE_F = "F";      //女性
    public static final String MALE_M = "M";      //男性

    /**
     * APK_DOWNLOAD_URL holds the same "url" string as URL, so both read the same map entry.
     */
    public static final String APK_DOWNLOAD_URL ="url";
    public static final String APK_VERSION_CODE ="ver";
    public static final String APK_UPDATE_CONTENT ="lastSupportVer";

    // 二维码扫描添加或群成员时Content_type标志
    /**
     * 二维码扫描
     */
    public static final int TYPE_SCAN_CONTACTS = 1;
    /**
     * 邀请朋友进群
     */
    public static final int TYPE_SELECT_CHAT = 2;

    /**
     * Emoticon click kinds; 1 and 2 are also used by TYPE_SCAN_CONTACTS, TYPE_SELECT_CHAT,
     * IMAGE_MESSAGE and TAKE_PHOTO_MESSAGE, so each value only has meaning within its own family.
     */
    public static final int EMOTICON_CLICK_TEXT = 1;
    public static final int EMOTICON_CLICK_BIGIMAGE = 2;
    public final static int RESULT_BUTTON = 2;
}
