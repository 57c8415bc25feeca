/*
 * Builds every endpoint URL once, as P followed by a fixed path, when the class is first touched.
 * The fields are static final, so they keep the service path seen at that moment. A server address
 * changed later through AppConfig.initServerSpServices is not reflected here while the process
 * lives.
 */
package com.gc.savecert.Common;

/** The server's endpoints, all under AppConfig.SERVICE_PATH; read after initServerSpServices. */
public class ConfigUtil {
    /**
     * Captured during class initialization, before any constant below is built. If
     * AppConfig.SERVICE_PATH is still null at that point, string concatenation makes every URL
     * here start with the text "null".
     */
    private static final String P = AppConfig.SERVICE_PATH;

    /**
     * Everything from here down to CheckToken sits under the user-api segment. For example, with P
     * equal to "S/api", Login is "S/api/user-api/login" and SendMsg is "S/api/user-api/sms/send".
     */
    public static final String SendMsg = P + "/user-api/sms/send";
    public static final String Login = P + "/user-api/login";
    public static final String MobileLogin = P + "/user-api/login/mobile";
    public static final String Register = P + "/user-api/register";
    public static final String ChangePwd = P + "/user-api/password/change";
    public static final String GetUserInfo = P + "/user-api/user/info";
    public static final String GetUserEnabledMark = P + "/user-api/user/enabledMark";
    /**
     * GetLastMac and SaveLastMac share the device segment and differ only in the last part of the
     * path.
     */
    public static final String GetLastMac = P + "/user-api/device/lastMac";
    public static final String SaveLastMac = P + "/user-api/device/saveMac";
    public static final String OB_LOGIN_OUT = P + "/user-api/logout";
    public static final String USER_TO_CANCELLATION = P + "/user-api/cancellation";
    public static final String UpDateHeaderIcon = P + "/user-api/user/headIcon";
    /**
     * The three real-name endpoints share the user-api/realname prefix: update, idcard and face.
     */
    public static final String UpDataRealName = P + "/user-api/realname/update";
    public static final String IdentifyIDcard = P + "/user-api/realname/idcard";
    public static final String FaceComparison = P + "/user-api/realname/face";
    public static final String CheckToken = P + "/user-api/token/check";
    /**
     * System, annex and notary services each take their own first segment after P. Moving one
     * service means changing only that segment for its group.
     */
    public static final String Upgrade = P + "/system/sys/edition/latest";
    public static final String queryList = P + "/system/sys/app/list";
    public static final String CommitQuestion = P + "/system/sys/question/commit";
    public static final String PostImage = P + "/annex/sys/annex/postImage";
    public static final String uploadImage = P + "/annex/sys/annex/uploadImage";
    public static final String QueryOssConfig = P + "/annex/sys/oss/config";
    public static final String SelectAllNotary = P + "/notary/sys/notary/list";
    public static final String QueryCeritificate = P + "/notary/sys/notary/cooperate";
    public static final String GetSpace = P + "/notary/sys/space/get";
    public static final String getOfflineCharges = P + "/notary/sys/charges/offline";
    /**
     * All order endpoints share the obtainevidence/sys/order prefix and only the last segment
     * differs. A new order call is the same prefix plus a new segment.
     */
    public static final String AddOrder = P + "/obtainevidence/sys/order/add";
    public static final String OderSure = P + "/obtainevidence/sys/order/sure";
    public static final String insertOrders = P + "/obtainevidence/sys/order/insertOrders";
    public static final String GiveUp = P + "/obtainevidence/sys/order/giveUp";
    public static final String SelectOrder = P + "/obtainevidence/sys/order/select";
    public static final String OderResult = P + "/obtainevidence/sys/order/result";
    public static final String CalculateCount = P + "/obtainevidence/sys/order/calculate";
    public static final String Renewal = P + "/obtainevidence/sys/order/renewal";
    public static final String Rename = P + "/obtainevidence/sys/order/rename";
    public static final String selectIsFinish = P + "/obtainevidence/sys/order/isFinish";
    public static final String VALIDATE_VIEW_CODE = P + "/obtainevidence/sys/order/validateViewCode";
    public static final String getCertificateReports = P + "/obtainevidence/sys/order/reports";
    public static final String outNotarizationBookApp = P + "/obtainevidence/sys/order/outBook";
    /**
     * The two payment endpoints differ only in alipay versus wxpay in the path.
     */
    public static final String Alipay = P + "/pay/sys/alipay/order";
    public static final String WxPay = P + "/pay/sys/wxpay/order";
    /**
     * Blockchain lookups sit under blockchain, with sys for most of them. AreaSeach is the only
     * one under open.
     */
    public static final String FileVerification = P + "/blockchain/sys/file/verify";
    public static final String listBlockInfo = P + "/blockchain/sys/block/list";
    public static final String getBlockInfo = P + "/blockchain/sys/block/info";
    public static final String AreaSeach = P + "/blockchain/open/transaction";
    /**
     * Certificate and QR-code file endpoints all sit under notarization/sys.
     */
    public static final String NOTARIZATIONGENERATE_PDF_TO_IMG = P + "/notarization/sys/certificate/pdfToImg";
    public static final String GET_CERTIFICATE_URL = P + "/notarization/sys/certificate/url";
    public static final String DOWNLOAD_CERTIFICATE_ANNEX = P + "/notarization/sys/certificate/annex";
    public static final String LIST_QR_CODE_URL_TO_IMG_BY_QRCODE_ID = P + "/notarization/sys/qrcode/images";
    public static final String DOWNLOAD_QR_CODE_ANNEXS = P + "/notarization/sys/qrcode/annex";
}
