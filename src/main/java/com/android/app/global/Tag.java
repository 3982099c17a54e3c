package com.android.app.global;

/**
 * No instance is needed because every member is static and final. Each initializer is a literal,
 * so Java treats these fields as constant variables and inlines their values into every class that
 * uses them. After a value changes here, every class that reads it must be recompiled too, or it
 * keeps the old string or int.
 */
public class Tag {
    /**
     * ERRCODE and ERRMSG hold the lower-case keys "errcode" and "errmsg". Lookups through
     * String.equals or a HashMap are exact and case-sensitive, so a key spelled in any other case
     * is a different key.
     */
    public static final String ERRCODE = "errcode";
    public static final String ERRMSG = "errmsg";
    /**
     * ACTION holds "action", the same text as protocolAction further down, so a comparison against
     * either field matches both. Changing only one of them makes the two diverge.
     */
    public static final String METHOD = "method";
    public static final String ACTION = "action";
    public static final String VALUE = "value";
    public static final String IMAGE = "image";
    public static final String UID = "uid";
    public static final String USERID = "userId";
    public static final String ACCOUNT = "account";
    /**
     * PASSWORD ("password") and PASS_WORD ("PASSWORD") differ only by case, and any case-sensitive
     * comparison treats them as separate keys.
     */
    public static final String PASSWORD = "password";
    public static final String MOBILE = "mobile";
    /**
     * NAME and FILENAME both hold "name", so a value written under one is read back under the
     * other. Changing the value of only one of them splits them apart.
     */
    public static final String NAME = "name";
    public static final String LABEL = "label";
    public static final String NOTE = "note";

    public static final String TELEPHONE = "telephone";
    public static final String EMAIL = "email";
    public static final String TIME = "time";
    public static final String USER = "user";
    public static final String PASS_WORD= "PASSWORD";
    public static final String ACCESSTOKEN= "ACCESSTOKEN";
    /** request header **/
    public static final String APP_ID="X-APP-ID";
    /**
     * These X- prefixed strings name request headers. HTTP defines header field names as
     * case-insensitive, so their upper-case spelling does not by itself decide how a header is
     * matched.
     */
    public static final String OS ="X-OS";
    public static final String OS_VERSION="X-OS-VERSION";
    public static final String DEVICE_ID ="X-DEVICE-ID";
    public static final String DEVICE_NAME ="X-DEVICE-NAME";
    public static final String DEVICE_TYPE="X-DEVICE-TYPE";
    public static final String APP_VERSION="X-APP-VERSION";
    /**
     * AUTH_CODE is upper case like the headers above but has no X- prefix. From here on the class
     * mixes lower-case, camelCase and snake_case values, and each must be used exactly as written
     * here.
     */
    public static final String AUTH_CODE="AUTH_CODE";
    public static final String CONTACT_SELECT="contact_select";
    public static final String CONTENT="content";
    public static final String QRTEXT="qrText";
    public static final String HEADER="header";
    public static final String NOHEADER="noHeader";
    public static final String FOOTER="footer";
    public static final String NOFOOTER="noFooter";
    public static final String OPTBTN="optBtn";
    public static final String TYPE = "type";
    public static final String TOKEN ="token";
    public static final String offsetSecond="offsetSecond";
    /**
     * Each REQUEST_CODE_ value except the take-photo code is followed by a RESULT_CODE_ value for
     * the same purpose. All eleven ints (4, 6, 8, 10 through 17) are distinct, so a received int
     * maps back to exactly one field.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 4;
    public static final int REQUEST_CODE_SELECT_PICTURE = 6;
    public static final int RESULT_CODE_SELECT_PICTURE = 8;
    public static final int REQUEST_CODE_SELECT_ALBUM = 10;
    public static final int RESULT_CODE_SELECT_ALBUM = 11;
    public static final int REQUEST_CODE_BROWSER_PICTURE = 12;
    public static final int RESULT_CODE_BROWSER_PICTURE = 13;
    public static final int REQUEST_CODE_CHAT_DETAIL = 14;
    public static final int RESULT_CODE_CHAT_DETAIL = 15;
    public static final int REQUEST_CODE_FRIEND_INFO = 16;
    public static final int RESULT_CODE_FRIEND_INFO = 17;
    public static final String PICLOCALPATH = "picLocalPath";
    public static final String ADSLIDES = "adSlides";
    public static final String ALERTID = "alertId";
    public static final String STATE = "state";
    /**
     * This stretch mixes snake_case keys such as "creater_mobile" and "fav_id" with camelCase ones
     * such as ISLOGIN's "isLogin". "isLogin" and "is_login" are different strings, so take the
     * spelling from the constant rather than retyping it.
     */
    public static final String CREATER_MOBILE = "creater_mobile";
    public static final String FAV_TYPE ="fav_type";
    public static final String FAV_ID = "fav_id";
    public static final String CREATE_TIME = "create_time";
    public static final String GROUP_NAME = "group_name";
    public static final String DEPART_NAME = "depart_name";
    public static final String MEMBER_IDS = "member_ids";
    public static final String CORP_NAME = "corp_name";
    public static final String REVOKED= "revoked";
    public static final String MOBILES ="mobiles";
    public static final String IS_TOP ="is_top";
    public static final String UPDATE_TIME ="update_time";
    public static final String NO_DISTURB="no_disturb";
    public static final String WECHAT_INFO ="wechat_info";
    public static final String ROOM_MSGS ="room_msgs";
    public static final String MSG_CATEGORY ="msg_category";
    public static final String SORT_KEY ="sort_key";
    public static final String ISLOGIN ="isLogin";
    public static final String MEMBERS ="members";
    public static final String MESSAGE_DATA ="message_data";
    public static final String RECEIVER_MOBILE ="receiver_mobile";
    public static final String SENDER_MOBILE ="sender_mobile";
    public static final String RECEIVER_GUID ="receiver_guid";
    public static final String RECEIVER_GROUP_NAME ="receiver_group_name";
    public static final String RECEIVER_GROUP_ALIAS ="receiver_group_alias";
    public static final String GUID ="guid";
    public static final String GROUP_ALIAS ="group_alias";
    public static final String GROUP_ID ="group_id";
    public static final String LEVEL_NAME = "level_name";
    public static final String GROUP_COUNT ="group_count";
    public static final String LEVEL ="level";
    public static final String XMPPCOUNT = "xmppcount";
    public static final String DEPTLIST = "deptlist";
    public static final String CONTACTLIST ="contactlist";
    public static final String STATUS ="status";
    public static final String WorkRequest = "workbench-request";
    public static final String GROUPSORT = "groupsort";
    public static final String ITEMSORT ="itemsort";
    public static final String BIZGROUPS ="bizGroups";
    public static final String ISFAV ="isfav";
    public static final String ATIME ="atime";
    public static final String LASTVERSION ="lastVersion";
    public static final String ENTERDETAIL ="enterdetail";
    public static final String USER_COUNT ="user_count";
    public static final String STRATEGY ="strategy";
    public static final String SERVICE_ID ="service_id";
    public static final String ROOMS ="rooms";
    public static final String ROOMID ="roomId";
    public static final String ROOMTYPE ="roomType";
    public static final String UNRECEIVEDMEMBERS ="unreceivedMembers";
    public static final String ALERTMSG ="alertMsg";
    public static final String DATEALERT ="dateAlert";
    public static final String TOPPED ="topped";
    public static final String VISITED ="visited";
    public static final String STARED ="stared";
    public static final String ISNOTICETOP ="isNoticeTop";
    public static final String ISCREATOR ="isCreator";

    public static final String REMINDFRG = "remindfragment";
    public static final String CREATEGROUPTYPE ="createGroupType";
    public static final String JSON ="json";
    public static final String CORPS ="corps";
    public static final String MENU_INDEX ="menu_index";
    public static final String FILEGW_URL ="filegw_url";
    /**
     * ALL holds upper-case "A", while the field A further down holds lower-case "a". The two never
     * compare equal.
     */
    public static final String ALL = "A";

    public static final String XMPPFROM= "xmppfrom";

    public static final String IMAGE_LIST ="imageList";
    public static final String RESULTMSG ="resultMsg";
    public static final String RETURNVALUE ="returnValue";
    public static final String IMAGESTATE ="imageState";
    public static final String PERCENT ="percent";
    public static final String GETLOCATIONRATE ="getLocationRate";
    public static final String AUDIOSTATE ="audioState";
    public static final String DLDLENGTH ="dldlength";
    /**
     * FILESIZE holds "hsize", not "size". The separate SIZE field holds "size", so the two address
     * different keys even though their names look alike.
     */
    public static final String FILESIZE ="hsize";
    public static final String MESSAGE ="message";
    public static final String JPUSHLOGINREQUIRED ="jpushLoginRequired";
    /**
     * The values say "locationUploadStartTime" and "locationUploadEndTime", so the stop field's
     * key uses End. STARTTIME and STOPTIME further down hold the separate keys "startTime" and
     * "stopTime".
     */
    public static final String LOCATIONSTARTTIME ="locationUploadStartTime";
    public static final String LOCATIONSTOPTIME ="locationUploadEndTime";
    public static final String LOCATIONRATE ="locationUploadRate";
    public static final String HASGETDESK ="hasGetDesk";
    public static final String POSITION ="position";
    public static final String HASCORPMESSAGE ="hasCorpMessage";
    public static final String BGCOLOR ="bgColor";
    public static final String TEXTCOLOR ="textColor";
    public static final String TITLE ="title";
    public static final String TEXTACTIVECOLOR ="textActiveColor";
    public static final String TEXTNOMALCOLOR ="textNormalColor";
    public static final String ICONACTIVE ="iconActive";
    public static final String ICONNORMAL ="iconNormal";
    public static final String PUSHS= "pushs";
    public static final String COUNT ="count";
    public static final String CONTACTVERSION ="contactVersion";
    public static final String RECEIVERS ="receivers";
    public static final String BUSINESSES ="businesses";

    /**
     * APPID ("appId") is a plain key and differs from APP_ID ("X-APP-ID"), which is a request
     * header name.
     */
    public static final String APPID ="appId";
    public static final String HOST ="host";
    public static final String PORT ="port";
    public static final String XMPP ="xmpp";
    public static final String XMPPMESSAGESERVER ="xmppMessageServer";
    public static final String FULLNAME ="fullName";
    public static final String SQLS ="sqls";
    public static final String VERSION ="version";
    public static final String LOGO ="logo";
    public static final String DOMAIN ="domain";
    public static final String ICON ="icon";
    public static final String AVATAR ="avatar";
    public static final String LOGINID ="loginId";
    public static final String DEPTID ="deptId";

    /**
     * appConfigURL and getCorpList hold endpoint codes of the form "api_" plus four digits, the
     * same form used by the URL fields further down and by UPLOADAVATAR. No two fields in the
     * class share one of these codes, so searching for a code finds exactly one field.
     */
    public final static String appConfigURL = "api_0000";
    public final static String getCorpList = "api_0008";
    public static final String LOGINTYPE ="loginType";
    public static final String PROGRESS ="progress";
    public static final String SIZE ="size";
    public static final String THEME ="theme";
    public static final String TOTALLENGTH ="totalLength";
    public static final String CONTACTCHANGEFLAG ="contactChangeFlag";
    public static final String SPSIGN= "spSign";
    public static final String PINYIN= "pinyin";
    public static final String GROUP= "group";
    public static final String ISREAD= "isread";
    public static final String INSTALLED= "installed";

    /**
     * GROUPNAME ("groupName") and GROUP_NAME ("group_name") are different keys, as are GROUP
     * ("group") and GROUP_ID ("group_id").
     */
    public static final String GROUPNAME =  "groupName";
    public static final String ITEMS =  "items";

    public static final String HOME =  "home";
    public static final String SUCCESS =  "success";

    /**
     * The room-... values are hyphenated action names, separate from the api_ codes. roomLogout is
     * "room-logout", not the plain "logout" that the logout field holds.
     */
    public static final String roomDetailRequest =  "room-detail-request";
    public static final String roomListRequest =  "room-list-request";
    public static final String roomAddMember =  "room-add-member";
    public static final String roomRemoveMember =  "room-remove-member";
    public static final String roomTop =  "room-top";
    public static final String roomNoDisturb =  "room-no-disturb";
    public static final String roomLogout =  "room-logout";

    public static final String saveMember =  "save-member";
    public static final String initVedio = "init-video";

    public static final String MESSAGETYPE = "messageType";
    public static final String SENTTIME = "sentTime";
    public static final String FROM = "from";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    /**
     * FILENAME shares "name" with NAME, while FILEFORMAT and FILEDOWNLOADSTATE use "format" and
     * "fileDowloadState". A lookup only matches with the key spelled exactly as it is here.
     */
    public static final String FILENAME = "name";
    public static final String FILEPATH = "filePath";
    public static final String FILEFORMAT = "format";
    public static final String FILEDOWNLOADSTATE = "fileDowloadState";
    public static final String SENDER = "sender";
    public static final String CORPID = "corpId";
    public static final String ISAT = "isAt";
    //xmpp 参数
    public static final String XMPP_DOMAIN = "xmpp_domain";
    public static final String XMPP_PORT = "xmpp_port";
    public static final String XMPP_USER = "xmpp_user";
    public static final String XMPP_PWD = "xmpp_pwd";
    public static final String XMPP_ACCOUNT = "xmpp_account";
    public static final String XMPP_PASSWORD = "xmpp_password";
    public static final String XMPP_USERNAME = "xmpp_username";
    public static final String HIDE = "hide";
    public static final String CANSEND = "canSend";
    public static final String CHECK = "check";
    /**
     * RECEIVED and SENT are the single upper-case letters "R" and "S". The field R further down
     * holds lower-case "r", which does not equal RECEIVED.
     */
    public static final String RECEIVED= "R";
    public static final String SENT= "S";
    public static final String ANDROID="Android";
    public static final String MESSAGES="messages";
    public static final String SENDERICON="senderIcon";

    public final static String registerURL = "api_0001";    //注册

    /**
     * 第001管理段
     **/
    public final static String userLoginURL = "api_0002";//用户登录
    /**
     * Codes do not follow line order. uploadResourceUrl is "api_0023", and the next three fields
     * are 0036, 0035 and 0034, so find an endpoint by its code, not by its position.
     */
    public final static String userSmsLoginURL = "api_0003";//用户登录2
    public final static String logoutAuthUrl = "api_0004";//用户登出
    public final static String uploadResourceUrl = "api_0023";//上传文件
    public final static String shareQrcodeUrl = "api_0036";//分享
    public final static String uploadLogUrl = "api_0035";//上传日志
    public final static String commonUpdateURL = "api_0034";//版本更新

    public final static String uploadSound = "upload-sound";//上传语音


    /**
     * 第002账户段
     **/
    public final static String resetPwdURL = "api_0010";//修改密码
    public final static String forgetPwdUrl = "api_0011";//忘记密码
    public final static String changeUserMobile = "api_0012";//修改手机号
    public final static String checkPassowrd = "api_0005";//提交密码
    public final static String checkSmsCodeURL = "api_0007";//验证短信验证码

    public final static String getSmsCodeURL = "api_0006";//申请短信验证码
    /**
     * getAuthCode and userCenter hold hyphenated names rather than api_ codes, even though they
     * sit among the endpoint fields.
     */
    public final static String getAuthCode = "get-auth-code";

    public final static String userCenter = "user-center";//个人中心


    /**
     * 第003联系人和组织结构段
     **/
    public final static String contactVersionURL = "api_0013";//获取联系人版本
    public final static String contactURL = "api_0014";//获取联系人
    public final static String workBenchUrl = "api_0015";
    public final static String getMemberInfo = "api_0016";//获取USERINFO
    public final static String setStartContactURL = "api_0017";//标为星标联系人
    public final static String unsetStartContactURL = "api_0018";//取消星标联系人
    /**
     * uploadFile, deleteFile, downloadFile and fileList reappear as the last path segment of
     * fileDataSend, fileDeleteDataSend, fileDownloadDataSend and fileListDataSend. Each pair has
     * to stay in step.
     */
    public final static String logout = "logout";
    public final static String uploadFile = "upload-file";
    public final static String deleteFile = "file-delete";
    public final static String downloadFile = "file-down";
    public final static String fileList = "file-list";


    /**
     * Codes in this block are not in line order either. For example, hideRoomURL (0029) comes
     * before editGroupNameURL (0026), and queryUnreadMessage (0037) comes before getRoomInfo
     * (0033).
     */
    public final static String queryRoomList = "api_0019";//获取组织列表
    public final static String queryRecentMessage = "api_0020";//获取最新聊天记录
    public final static String queryHistoryMessage = "api_0021";//获取历史聊天记录
    public final static String messageVisitedUrl = "api_0022";
    public final static String sendMsgURL = "api_0024";
    public final static String createRoomURL = "api_0025";      //创建组织
    public final static String delRoomURL = "api_0030";        //解散组织
    public final static String hideRoomURL = "api_0029";       //隐藏会话
    public final static String editGroupNameURL = "api_0026";      //添加组名、重命名
    public final static String setRoomTopURL = "api_0027";     //置顶
    public final static String unsetRoomTopURL = "api_0028";   //取消置顶
    public final static String addRoomMemberURL = "api_0031";
    public final static String delRoomMemberURL = "api_0032";
    public final static String queryUnreadMessage = "api_0037";//未读信息

    public final static String getRoomInfo = "api_0033";

    /**
     * 第006短信视图段
     */
    public static final String requestSmsCode = "request-sms-code";
    public static final String verifySmsCode = "verify-sms-code";
    public static final String sendSms = "send-sms";
    public static final String resetSetting = "reset-setting";

    public static final String TARGET_PLATFORM = "target_platform";
    public static final String ALLCONTACT = "allcontact";
    /**
     * visibleContactUrl ("api_0057") and getStarContactUrl ("api_0058") hold the two highest codes
     * in the class, even though both appear above lower codes such as api_0040.
     */
    public static final String visibleContactUrl = "api_0057";
    public static final String sendReminUrl = "api_0039";
    public static final String queryQrtextUrl = "api_0038";

    /**
     * 第009密碼段
     */
    public static final String CONFIRMPASSEORD = "confirmPassWord";
    /**
     * email holds "email", the same text as EMAIL, so the two fields are interchangeable in any
     * equals check.
     */
    public static final String email = "email";

    /**
     * 第010申请提醒
     */
    public static final String remindRequest = "alert-list-request";
    /**
     * remindRequest just above holds "alert-list-request". Further down, viewRemind holds
     * "remind-list" and viewAlert holds "alert-list". Field names and the words in their values do
     * not line up, so match on the value.
     */
    public static final String remindDetailRequest = "remind-detail-request";
    public static final String viewRemind = "remind-list";
    public static final String roomGroupDetailRequest = "room-group-detail-request";

    public final static String getStarContactUrl = "api_0058";
    public final static String getRemindListUrl = "api_0040";
    public final static String getRemidDetailUrl = "api_0041";
    public final static String confirmRemindUrl = "api_0042";
    public final static String revokeRemindUrl = "api_0043";
    public final static String hideRemindUrl = "api_0044";
    public final static String setRoomSilentUrl = "api_0045";
    public final static String cancelRoomSilentUrl = "api_0046";
    public final static String sendImageUrl = "api_0047";
    public final static String sendVoiceUrl = "api_0048";
    public final static String sendFileUrl = "api_0052";
    public final static String uploadFileUrl = "api_0050";
    public final static String locationSetUrl = "api_0053";
    public final static String enterCorpUrl = "api_0055";
    public final static String downloadCorpContactUrl = "api_0056";


    /**
     * TRUE and FALSE are strings, not booleans. "true".equals(x) is case-sensitive and rejects
     * "True", whereas Boolean.parseBoolean accepts any casing. CANCELTRUE holds the same "true"
     * text, while CANCELON holds "1".
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String UNMMEMBERS = "numMembers";
    public static final String CREATOR = "creator";
    public static final String DATECREATED = "dateCreated";
    public static final String UNREAD = "unread";
    public static final String SENDERID = "senderId";
    public static final String SENDERNAME = "senderName";
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    public static final String CHILDREN_COUNT = "children_count";
    public static final String GENDER = "gender";
    public static final String CHILDREN = "children";
    public static final String HASMESSAGE = "hasMessage";
    public static final String PHOTO = "photo";
    public static final String DATEUPDATED = "dateUpdated";
    public static final String FROMWEBVIEW = "fromWebview";
    public static final String URL = "url";
    public static final String CONTACTS = "contacts";
    public static final String CANCELTRUE = "true";
    public static final String CANCELON = "1";
    public static final String COUNTID = "countId";
    public static final String COUNTCONFIRMED = "countConfirmed";
    public static final String COUNTUNCONFIRMED = "countUnconfirmed";
    public static final String COUNTRECEIVED = "countReceived";
    public static final String MESSAGEID = "messageId";
    public static final String STARTALERTID = "startAlertId";
    public static final String FVERSION = "fversion";
    public static final String REFRESHITEM = "refreshItem";
    public static final String NOTICECONTENT ="noticecontent";
    public static final String CONFIRMEDMEMBERS ="confirmedMembers";
    public static final String UNCONFIRMEDMEMBERS ="unconfirmedMembers";

    /**
     * These short view names pair with full URIs further down; for example, "contact-detail"
     * reappears in viewContactDetailPage. Some values are shared: photoSelect with PHOTO, viewMe
     * with ME, viewVersion with VERSION, and viewLogin and viewRegister with actionLogin and
     * actionRegister.
     */
    public static final String contactSelect = "contact-select";
    public static final String viewContacts = "contact";
    public static final String photoSelect = "photo";
    public static final String userCenterRequest = "user-center-request";
    public static final String qrScan = "qr-scan";
    public static final String viewGuide = "guide";
    public static final String viewLogin = "login";
    public static final String viewRegister = "register";
    public static final String viewForgetPwd = "forgot-password";
    public static final String viewSetPassword = "set-password";
    public static final String viewChangePassword = "change-password";
    public static final String viewMe = "me";
    public static final String viewStructure = "contact-structure";
    public static final String viewCorpList = "corp-list";
    public static final String viewSettings = "settings";
    public static final String viewContactDetail = "contact-detail";
    public static final String viewWorkbench = "workbench";
    /**
     * viewSetting holds "view-settings" and viewSettings holds "settings". The names differ by one
     * letter but the values are different strings.
     */
    public static final String viewSetting = "view-settings";
    public static final String viewRoomList = "room-list";
    public static final String viewChatRoom = "chat";
    public static final String viewRoomDetail="room-detail";
    public static final String viewRoomGroupDetail="room-group-detail";

    public static final String viewChangeRoomName="change-room-name";
    public static final String viewChangeRoomNamePage="umsapp://view/change-room-name";

    public static final String viewRemindDetail="remind-detail";
    public static final String enterDept = "enter-dept";
    public static final String viewVersion = "version";
    public static final String getLocation = "location";
    public static final String viewWebView = "webview";
    public static final String shake = "shake";
    public static final String mode = "mode";
    public static final String soundRecord = "start-sound-record";
    public static final String finishSoundRecord = "finish-sound-record";
    public static final String cancelSoundRecord = "cancel-sound-record";
    public static final String pauseSoundRecord = "pause-sound-record";
    public static final String removeSoundRecord = "remove-sound-record";
    public static final String playSound = "play-sound";
    public static final String stopPlaySound = "stop-play-sound";
    public static final String pausePlaySound = "pause-play-sound";
    public static final String viewAlert = "alert-list";
    public static final String viewCheckUpdate="check-update";

    public static final String fileListDataSend = "umsapp://data/file-list";
    public static final String fileDeleteDataSend = "umsapp://data/file-delete";
    public static final String fileDownloadDataSend = "umsapp://data/file-down";
    public static final String fileProgressDataSend = "umsapp://data/file-progress";
    public static final String timePick = "time-pick";
    public static final String timeDataSend = "umsapp://data/time-pick";
    public static final String datePick = "date-pick";
    public static final String dateDataSend = "umsapp://data/date-pick";
    public static final String datetimePick = "datetime-pick";
    public static final String dateTimeDataSend = "umsapp://data/datetime-pick";
    public static final String closeVideoSend = "umsapp://data/close-video";
    public static final String enterCorp = "enter-corp";
    public static final String dial = "dial";
    public static final String changeCorp = "change-corp";
    public static final String localContacts = "local-contacts";
    public static final String updateContact = "update-contact";
    public static final String updateContacts = "update-contacts";
    public static final String chatCreate = "create-chat";
    public static final String changeChatRoomName = "change-chat-room-name";
    /**
     * chatroomCreate holds "chatroom/create", which contains a slash unlike the hyphenated names
     * around it, so splitting it on "/" gives two parts.
     */
    public static final String chatroomCreate = "chatroom/create";
    public static final String enlargePicture = "enlarge-picture";
    public static final String locationDataSend = "umsapp://data/location";
    public static final String photoDataSend = "umsapp://data/photo";
    public static final String headerDataSend = "umsapp://data/header-detail";
    public static final String headerDetail = "header-detail";
    public static final String favMember = "fav-member";
    public static final String voiceDataSend = "umsapp://data/upload-sound";
    public static final String fileDataSend = "umsapp://data/upload-file";
    public static final String meDataSend = "umsapp://data/me";
    public static final String qrScanDataSend = "umsapp://data/qr-scan";
    public static final String netstateDataSend = "umsapp://data/netstate";
    public static final String netstate = "netstate";
    public static final String roomGroupDetailDataRequest = "umsapp://data/room-group-detail-request";
    public static final String selectContactDataSend = "umsapp://data/contact-select";
    public static final String avatarDataSend = "umsapp://data/load";
    public static final String dataSend = "umsapp://data/load";
    public static final String workDataSend = "umsapp://data/load";
    public static final String contactDataSend = "umsapp://data/contact-list";
    public static final String workbenchDataSend = "umsapp://data/workbench";
    public static final String roomListDataSend = "umsapp://data/room-list";
    /**
     * alertListDataSend ends in "remind-list", which is viewRemind's value, not viewAlert's
     * "alert-list".
     */
    public static final String alertListDataSend = "umsapp://data/remind-list";
    public static final String hasNetworkDataSend = "umsapp://data/has-network";
    public static final String ShakeDataSend = "umsapp://data/shake";

    public static final String viewStructurePage = "umsapp://view/contact-structure";
    public static final String viewWebViewPage = "umsapp://view/webview";
    public static final String viewCorpListPage = "umsapp://view/corp-list";
    public static final String viewGuidePage = "umsapp://view/guide";
    public static final String viewLoginPage = "umsapp://view/login";
    public static final String viewContactDetailPage = "umsapp://view/contact-detail";
    public static final String viewRoomDetailPage = "umsapp://view/room-detail";
    public static final String viewRoomGroupDetailPage = "umsapp://view/room-group-detail";
    public static final String viewChangePasswordPage = "umsapp://view/change-password";
    public static final String viewSetPasswordPage = "umsapp://view/set-password";

    /**
     * actionStartLocate and actionEnterCorp are full URIs ending in the values of startLocate and
     * enterCorp. By contrast, actionLogin and actionRegister are the bare names "login" and
     * "register".
     */
    public static final String actionLogin = "login";
    public static final String actionStartLocate = "umsapp://action/start-locate";
    public static final String actionEnterCorp = "umsapp://action/enter-corp";
    public static final String actionRegister = "register";

    /**
     * These three values are the middle segment of the umsapp URIs above. protocolData also equals
     * DATA, and protocolAction equals ACTION.
     */
    public static final String protocolData = "data";
    public static final String protocolAction = "action";
    public static final String protocolView = "view";

    /**
     * CALLBACK_GUID ("callback_guid") and GUID ("guid") are separate keys.
     */
    public static final String viewShareApp = "share-app";
    public static final String CALLBACK_GUID = "callback_guid";

    /**
     * Apart from progressBar, which is camelCase, the values in this group are hyphenated.
     * hasNetwork, load and startLocate reappear as the final segment of hasNetworkDataSend,
     * dataSend and actionStartLocate.
     */
    public static final String changePasswordSubmit = "change-password-submit";
    public static final String changeRoomNameRequest = "change-room-name-request";
    public static final String clearCache = "clear-cache";
    public static final String contactDetailRequest = "contact-detail-request";
    public static final String contactRequest = "contact-request";
    public static final String corpListRequest = "corp-list-request";
    public static final String fileOpen = "file-open";
    public static final String hasNetwork = "has-network";
    public static final String load = "load";
    public static final String loginRequest = "login-request";
    public static final String meRequest = "me-request";
    public static final String progressBar = "progressBar";
    public static final String startLocate = "start-locate";
    public static final String structureRequest = "contact-structure-request";
    public static final String uploadAvatar = "upload-avatar";

    public final static String LOGINACTIVITY = "LoginActivity";
    public final static String LOGINDAY = "loginDay";
    public final static String FAVS = "favs";
    public final static String ID="id";
    public final static String VERSIONNAME = "versionName";
    public final static String UPDATEINFO = "updateInfo";
    /**
     * UPLOADAVATAR holds an api_ code, while uploadAvatar above holds "upload-avatar". The names
     * differ only by case, but the values are unrelated.
     */
    public final static String UPLOADAVATAR = "api_0009";
    /**
     * UTF_8 holds the charset name as a String for APIs that take a name. Charset.forName resolves
     * names case-insensitively, so "utf-8" names the same charset.
     */
    public final static String UTF_8 = "UTF-8";
    public final static String SPLASH = "splash";

    /**
     * A, B, G and R hold lower-case single letters. They do not equal ALL ("A") or RECEIVED ("R"),
     * whose letters are upper case.
     */
    public static final String A = "a";
    public static final String ACTIONBTNS = "actionBtns";
    public static final String ACTIVE = "active";
    public static final String ALERTS = "alerts";
    public static final String API = "api";
    public static final String ARTICLES = "articles";
    public static final String B = "b";
    public static final String BUSINESSID = "businessId";
    public static final String CID = "cid";
    public static final String CONTACTID = "contactId";
    public static final String CONTACTSLASTVERSION = "contactslastVersion";
    public static final String DATA = "data";
    public static final String DESCRIPTION = "description";
    public static final String DURATION = "duration";
    public static final String EC = "ec";
    public static final String ES = "es";
    public static final String EXPAND = "expand";
    public static final String EXT = "ext";
    public static final String FROMREMIND = "fromRemind";
    public static final String G = "g";
    public static final String INDEX = "index";
    public static final String KEY = "key";
    public static final String LIMIT = "limit";
    public static final String LIST = "list";
    /**
     * LOCATIONX and LOCATIONY hold "x" and "y", while LONGITUDE and LATITUDE above hold the full
     * words, so they are separate keys.
     */
    public static final String LOCATIONX = "x";
    public static final String LOCATIONY = "y";
    public static final String ME = "me";
    public static final String MEMBERID = "memberId";
    /**
     * MSG holds "Msg" with a capital M, so it matches neither MESSAGE ("message") nor the
     * lower-case "msgtype" key of MSGTYPE.
     */
    public static final String MSG = "Msg";
    public static final String MSGTYPE = "msgtype";
    /**
     * NEWPASSWORD and OLDPASSWPRD spell "PassWord" with a capital W, like CONFIRMPASSEORD's
     * "confirmPassWord", so none of them equals PASSWORD's "password" casing.
     */
    public static final String NEWPASSWORD = "newPassWord";
    public static final String OLDPASSWPRD = "oldPassWord";
    public static final String PAGESIZE = "pagesize";
    public static final String PARENT = "parent";
    public static final String PICTURELIST = "picture_list";
    public static final String PICURL = "picUrl";
    public static final String PLATFORM = "platform";
    public static final String POST = "post";
    public static final String PROCESS = "process";
    public static final String R = "r";
    public static final String SEARCH = "search";
    public static final String SELECT_PICTURELIST = "select_picture_list";
    public static final String SID = "sid";
    public static final String SMS = "sms";
    public static final String SMSCODE = "smsCode";
    public static final String SMSFLAG = "smsflag";
    public static final String SORT = "sort";
    public static final String ST = "st";
    public static final String STARTINDEX = "startindex";
    public static final String STARTTIME = "startTime";
    public static final String STOPTIME = "stopTime";
    public static final String STYLE = "style";
    public static final String SYSTEMTIME = "systemTime";
    public static final String TEXT = "text";
    public static final String THEMEID = "themeId";
    public static final String TOTAL = "total";
    /**
     * UPDATEDEVICE's value starts with a capital letter, "UpdateDevice", unlike the camelCase keys
     * around it.
     */
    public static final String UPDATEDEVICE = "UpdateDevice";
    public static final String URL_DATA = "urlData";
    /**
     * VERIFYCODE ("verifyCode") and SMSCODE ("smsCode") are distinct keys, as are SMSFLAG
     * ("smsflag") and SMS ("sms").
     */
    public static final String VERIFYCODE = "verifyCode";
}
