// Stands in for the server's business API behind the gateway (user-api, system, annex, notary,
// obtainevidence, pay, blockchain and notarization services) and for the outside services it calls
// (SMS, ID-card OCR, face comparison, Alipay/WeChat Pay), all as plain code over State. Every reply
// is computed from the request and the stored state. Pay orders stay unpaid until markPaid (tests).
package com.gc.savecert.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Api {
    private static final String P = "/api";
    static final String SEND_MSG = P + "/user-api/sms/send";
    static final String LOGIN = P + "/user-api/login";
    static final String MOBILE_LOGIN = P + "/user-api/login/mobile";
    static final String REGISTER = P + "/user-api/register";
    static final String CHANGE_PWD = P + "/user-api/password/change";
    static final String UPGRADE = P + "/system/sys/edition/latest";
    static final String POST_IMAGE = P + "/annex/sys/annex/postImage";
    static final String AREA_SEARCH = P + "/blockchain/open/transaction";
    private static final Set<String> PUBLIC = Set.of(SEND_MSG, LOGIN, MOBILE_LOGIN, REGISTER, CHANGE_PWD, UPGRADE,
            AREA_SEARCH);
    private static final String[] TYPES = {"", "拍照", "录像", "录屏", "录音", "本地文件上传", "远程桌面取证"};

    static final class Upload {
        String field, filename;
        byte[] data;
    }

    /** One API request after the gateway: its decrypted fields and the caller's account. */
    static final class Call {
        String path, token, base;
        JSONObject in;
        Headers headers;
        List<Upload> uploads;
        State.User user;

        String str(String key) {
            String v = in.getString(key);
            return v == null ? "" : v.trim();
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A business failure: answered inside the envelope with this code and message. */
    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Handler {
        Object run(State s, Call c);
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();

    static {
        ROUTES.put(SEND_MSG, Api::sendMsg);
        ROUTES.put(LOGIN, Api::login);
        ROUTES.put(MOBILE_LOGIN, Api::mobileLogin);
        ROUTES.put(REGISTER, Api::register);
        ROUTES.put(CHANGE_PWD, Api::changePwd);
        ROUTES.put(P + "/user-api/user/info", Api::userInfo);
        ROUTES.put(P + "/user-api/user/enabledMark", (s, c) -> ok(role(c).enabledMark == 1));
        ROUTES.put(P + "/user-api/device/lastMac", Api::lastMac);
        ROUTES.put(P + "/user-api/device/saveMac", Api::saveMac);
        ROUTES.put(P + "/user-api/logout", (s, c) -> {
            s.tokens.remove(c.token);
            return ok(null);
        });
        ROUTES.put(P + "/user-api/cancellation", Api::cancellation);
        ROUTES.put(P + "/user-api/user/headIcon", Api::headIcon);
        ROUTES.put(P + "/user-api/realname/update", Api::realName);
        ROUTES.put(P + "/user-api/realname/idcard", Api::idCardOcr);
        ROUTES.put(P + "/user-api/realname/face", Api::faceComparison);
        ROUTES.put(P + "/user-api/token/check", (s, c) -> ok(true));
        ROUTES.put(UPGRADE, Api::upgrade);
        ROUTES.put(P + "/system/sys/app/list", Api::appList);
        ROUTES.put(P + "/system/sys/question/commit", Api::feedback);
        ROUTES.put(POST_IMAGE, Api::image);
        ROUTES.put(P + "/annex/sys/annex/uploadImage", Api::image);
        ROUTES.put(P + "/annex/sys/annex/insert", Api::annexInsert);
        ROUTES.put(P + "/annex/sys/oss/config", Api::ossConfig);
        ROUTES.put(P + "/notary/sys/notary/list", (s, c) -> ok(offices(s, c.str("businessType"))));
        ROUTES.put(P + "/notary/sys/notary/cooperate", (s, c) -> ok(offices(s, "")));
        ROUTES.put(P + "/notary/sys/space/get", Api::space);
        ROUTES.put(P + "/notary/sys/charges/offline", Api::offlineCharges);
        ROUTES.put(P + "/obtainevidence/sys/order/add", Api::addOrder);
        ROUTES.put(P + "/obtainevidence/sys/order/sure", Api::orderSure);
        ROUTES.put(P + "/obtainevidence/sys/order/insertOrders", Api::insertOrders);
        ROUTES.put(P + "/obtainevidence/sys/order/giveUp", (s, c) -> {
            abandon(order(s, c, c.str("unitGuid")));
            return ok(null);
        });
        ROUTES.put(P + "/obtainevidence/sys/order/select", Api::selectOrder);
        ROUTES.put(P + "/obtainevidence/sys/order/result", (s, c) -> ok(orderJson(s, order(s, c, c.str("unitGuid")), c.base)));
        ROUTES.put(P + "/obtainevidence/sys/order/calculate", Api::calculate);
        ROUTES.put(P + "/obtainevidence/sys/order/renewal", Api::renewal);
        ROUTES.put(P + "/obtainevidence/sys/order/rename", Api::rename);
        ROUTES.put(P + "/obtainevidence/sys/order/isFinish", (s, c) -> ok(certificate(s, c.str("unitGuid"), false).issued > 0));
        ROUTES.put(P + "/obtainevidence/sys/order/validateViewCode", Api::viewCode);
        ROUTES.put(P + "/obtainevidence/sys/order/reports", Api::reports);
        ROUTES.put(P + "/obtainevidence/sys/order/outBook", Api::outBook);
        ROUTES.put(P + "/pay/sys/alipay/order", (s, c) -> pay(s, c, "alipay"));
        ROUTES.put(P + "/pay/sys/wxpay/order", (s, c) -> pay(s, c, "wxpay"));
        ROUTES.put(P + "/blockchain/sys/file/verify", Api::fileVerify);
        ROUTES.put(P + "/blockchain/sys/block/list", Api::blockList);
        ROUTES.put(P + "/blockchain/sys/block/info", (s, c) -> ok(blockJson(record(s, c.str("unitGuid")))));
        ROUTES.put(AREA_SEARCH, Api::areaSearch);
        ROUTES.put(P + "/notarization/sys/certificate/pdfToImg", Api::certificatePages);
        ROUTES.put(P + "/notarization/sys/certificate/url", (s, c) ->
                ok(State.url(c.base, certificate(s, c.str("unitGuid"), true).verifyRel)));
        ROUTES.put(P + "/notarization/sys/certificate/annex", (s, c) -> ok(certificateFile(s, c, false)));
        ROUTES.put(P + "/notarization/sys/qrcode/images", Api::attachments);
        ROUTES.put(P + "/notarization/sys/qrcode/annex", (s, c) -> ok(certificateFile(s, c, true)));
    }

    static boolean known(String path) {
        return ROUTES.containsKey(path);
    }

    static JSONObject handle(State s, Call c) {
        if (!PUBLIC.contains(c.path)) {
            c.user = s.userByToken(c.token);
            if (c.user == null) return fail(401, "登录已失效，请重新登录");
        }
        try {
            Object r = ROUTES.get(c.path).run(s, c);
            return r instanceof JSONObject ? (JSONObject) r : ok(r);
        } catch (Failure f) {
            return fail(f.code, f.getMessage());
        }
    }

    // ---- envelope ----

    static JSONObject ok(Object data) {
        JSONObject r = new JSONObject(true);
        r.put("code", 200);
        r.put("success", true);
        r.put("msg", "成功");
        r.put("message", "成功");
        if (data != null) r.put("data", data);
        return r;
    }

    static JSONObject fail(int code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("success", false);
        r.put("msg", msg);
        r.put("message", msg);
        return r;
    }

    private static void need(boolean condition, String message) {
        if (!condition) throw new Failure(500, message);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    // ---- accounts ----

    private static Object sendMsg(State s, Call c) {
        String mobile = c.str("mobile");
        need(mobile.matches("1\\d{10}"), "请输入正确的手机号");
        if ("2".equals(c.str("type"))) need(s.userByMobile(mobile) != null, "该手机号未注册");
        String code = s.newSms(mobile);
        System.out.println("SMS code for " + mobile + ": " + code);
        return ok(null);
    }

    private static Object login(State s, Call c) {
        State.User u = s.userByMobile(c.str("loginName"));
        need(u != null && u.passwordMd5.equalsIgnoreCase(c.str("password")), "账号或密码错误");
        return session(s, c, u);
    }

    private static Object mobileLogin(State s, Call c) {
        State.User u = s.userByMobile(c.str("mobile"));
        need(u != null, "该手机号未注册");
        need(s.useSms(u.mobile, c.str("smsCode")), "验证码错误或已过期");
        return session(s, c, u);
    }

    /** Issues a token, unless another device holds a live session and forceLogin is not "2". */
    private static Object session(State s, Call c, State.User u) {
        String mac = c.headers.getFirst("mac") == null ? "" : c.headers.getFirst("mac");
        if (!"2".equals(c.str("forceLogin"))) {
            for (State.Token t : s.tokens.values()) {
                if (t.userId.equals(u.id) && t.expires > System.currentTimeMillis() && !t.mac.isEmpty()
                        && !t.mac.equals(mac)) {
                    return ok(obj("forceLogin", 2));
                }
            }
        }
        s.revokeTokens(u.id);
        State.Token t = s.issueToken(u, mac);
        JSONArray roles = new JSONArray();
        for (State.Role r : u.roles) {
            JSONArray notaries = new JSONArray();
            for (String id : r.notaryIds) {
                State.Office o = s.offices.get(id);
                if (o != null) notaries.add(obj("notaryId", o.unitGuid, "notaryName", o.notarialName));
            }
            roles.add(obj("roleId", r.roleId, "roleName", r.roleName, "isMajor", r.isMajor, "enabledMark",
                    r.enabledMark, "isRealname", r.isRealname, "notaryList", notaries));
        }
        return ok(obj("token", t.value, "forceLogin", 1, "loginName", u.loginName, "mobile", u.mobile,
                "userName", u.userName, "role", roles));
    }

    private static Object register(State s, Call c) {
        String mobile = c.str("mobile");
        need(mobile.matches("1\\d{10}"), "请输入正确的手机号");
        need(s.userByMobile(mobile) == null, "该手机号已注册");
        need(c.str("password").matches("[0-9a-fA-F]{32}"), "密码格式不正确");
        need(s.useSms(mobile, c.str("smsCode")), "验证码错误或已过期");
        State.User u = s.addUser(mobile, c.str("password"));
        State.Token t = s.issueToken(u, c.headers.getFirst("mac"));
        return ok(obj("token", t.value, "roleId", u.roles.get(0).roleId));
    }

    private static Object changePwd(State s, Call c) {
        State.User u = s.userByMobile(c.str("mobile"));
        need(u != null, "该手机号未注册");
        need(c.str("newPassword").matches("[0-9a-fA-F]{32}"), "密码格式不正确");
        // the settings page proves the account with the old password (MD5) in place of an SMS code
        if (c.in.containsKey("oldPassword")) need(u.passwordMd5.equalsIgnoreCase(c.str("oldPassword")), "旧密码错误");
        else need(s.useSms(u.mobile, c.str("smsCode")), "验证码错误或已过期");
        u.passwordMd5 = c.str("newPassword").toLowerCase();
        s.revokeTokens(u.id);
        return ok(null);
    }

    private static State.Role role(Call c) {
        for (State.Role r : c.user.roles) if (r.roleId.equals(c.str("roleId"))) return r;
        throw new Failure(500, "角色不存在");
    }

    private static Object userInfo(State s, Call c) {
        State.Role r = role(c);
        String notaryId = c.str("notaryId");
        State.Office o = s.offices.get(notaryId);
        need(notaryId.isEmpty() || (o != null && r.notaryIds.contains(notaryId)), "机构不存在");
        State.User u = c.user;
        return ok(obj("isEnabledMark", r.enabledMark, "enabledMark", r.enabledMark, "idCard", u.idCard,
                "userName", u.userName, "mobile", u.mobile, "headIcon", u.headIcon,
                "institutionType", o == null ? 0 : Integer.parseInt(o.institutionType), "roleId", r.roleId,
                "notaryId", notaryId, "notaryName", o == null ? "" : o.notarialName));
    }

    private static Object lastMac(State s, Call c) {
        need(c.user.mobile.equals(c.str("phoneNumber")), "手机号与账号不符");
        return ok(c.user.macs.getOrDefault(c.str("loginType"), ""));
    }

    private static Object saveMac(State s, Call c) {
        need(c.user.mobile.equals(c.str("phoneNumber")), "手机号与账号不符");
        need(!c.str("mac").isEmpty(), "设备标识为空");
        c.user.macs.put(c.str("loginType"), c.str("mac"));
        c.user.devices.put(c.str("loginType"), URLDecoder.decode(c.str("brandAndType"), StandardCharsets.UTF_8)
                + " / " + c.str("systemType") + " / " + c.str("systemVersion"));
        return ok(null);
    }

    private static Object cancellation(State s, Call c) {
        need(c.user.passwordMd5.equalsIgnoreCase(c.str("password")), "密码错误");
        s.revokeTokens(c.user.id);
        s.users.remove(c.user.id);
        return ok(null);
    }

    private static Object headIcon(State s, Call c) {
        State.Annex a = s.annexByUrl(c.str("headIocnUrl"));
        need(a != null && a.ownerId.equals(c.user.id), "头像文件不存在");
        c.user.headIcon = c.str("headIocnUrl");
        return ok(null);
    }

    /** ID-card OCR stand-in: reads the configured identity from any uploaded card image. */
    private static Object idCardOcr(State s, Call c) {
        State.Annex a = s.annexByUrl(c.str("filepath"));
        need(a != null && a.ownerId.equals(c.user.id), "识别失败，图片不存在");
        c.user.ocr = new LinkedHashMap<>(s.ocrDefault);
        JSONObject r = ok(null);
        r.put("item", obj("map", new JSONObject(new LinkedHashMap<String, Object>(c.user.ocr))));
        return r;
    }

    /** Face comparison stand-in: the photo must exist and the identity must be the one read from the card. */
    private static Object faceComparison(State s, Call c) {
        State.Annex a = s.annexByUrl(c.str("image"));
        need(a != null && a.ownerId.equals(c.user.id), "人脸照片不存在");
        Map<String, String> ocr = c.user.ocr;
        need(ocr != null && c.str("name").equals(ocr.get("name")) && c.str("idCard").equalsIgnoreCase(ocr.get("idCard")),
                "身份信息与证件不一致");
        need(s.faceMatch, "人脸比对不一致");
        c.user.faceCheckedIdCard = c.str("idCard");
        return ok(null);
    }

    private static Object realName(State s, Call c) {
        State.User u = c.user;
        String idCard = c.str("idCard");
        need(idCard.matches("\\d{17}[\\dXx]") && !c.str("userName").isEmpty(), "身份信息不完整");
        need(idCard.equalsIgnoreCase(u.faceCheckedIdCard), "请先完成人脸核验");
        u.userName = c.str("userName");
        u.idCard = idCard;
        for (State.Role r : u.roles) r.isRealname = 1;
        return ok("实名认证成功");
    }

    // ---- system ----

    private static Object upgrade(State s, Call c) {
        if (c.num("editionType", 15) != 15) return ok(null);
        return ok(obj("appTitle", s.editionName, "appContent", s.editionContent, "filePath",
                State.url(c.base, s.editionRel), "unitGuid", s.editionGuid, "editionType", 15));
    }

    private static Object appList(State s, Call c) {
        JSONArray list = new JSONArray();
        for (State.App a : s.apps) {
            list.add(obj("appName", a.appName, "packageName", a.packageName, "appIcon", State.url(c.base, a.icon),
                    "choose", false));
        }
        return ok(list);
    }

    private static Object feedback(State s, Call c) {
        need(!c.str("question").isEmpty(), "请描述您遇到的问题");
        for (String id : c.str("annexIds").split(",")) need(id.isEmpty() || s.annexes.containsKey(id), "附件不存在");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("userId", c.user.id);
        f.put("phoneNumber", c.str("phoneNumber"));
        f.put("question", c.str("question"));
        f.put("annexIds", c.str("annexIds"));
        f.put("bizType", c.str("bizType"));
        f.put("time", State.time(System.currentTimeMillis()));
        s.feedback.add(f);
        return ok(null);
    }

    // ---- files ----

    /** uploadImage and PostImage: stores the "file" part as an annex (PostImage also answers it as item). */
    private static Object image(State s, Call c) {
        Upload up = null;
        for (Upload u : c.uploads) if ("file".equals(u.field)) up = u;
        need(up != null && up.data.length > 0, "未上传文件");
        State.Annex a = s.addAnnex(c.user.id, up.filename, s.store("annex", up.filename, up.data));
        JSONObject bean = obj("unitGuid", a.guid, "filePath", State.url(c.base, a.rel), "fileName", a.name,
                "fileSize", String.valueOf(a.size / 1024), "fileType", a.fileType, "createDate", State.time(a.created),
                "userId", c.user.id);
        JSONObject r = ok(bean);
        if (POST_IMAGE.equals(c.path)) r.put("item", bean);
        return r;
    }

    private static Object ossConfig(State s, Call c) {
        return ok(obj("endpoint", c.base + "/oss", "accessKey", s.accessKey, "secretKey", s.secretKey,
                "bucketName", s.bucket, "ossConfigId", s.ossConfigId));
    }

    /** Registers an object the app finished uploading to the object store as an annex. */
    private static Object annexInsert(State s, Call c) {
        need(s.ossConfigId.equals(c.str("ossConfigId")), "存储配置不存在");
        String key = c.str("filePath");
        need(StubServer.store.exists(key), "文件未上传完成");
        String name = key.substring(key.lastIndexOf('/') + 1);
        if (!c.str("fileType").isEmpty() && !name.contains(".")) name = name + "." + c.str("fileType");
        State.Annex a = s.addAnnex(c.user.id, name, StubServer.store.rel(key));
        return ok(obj("unitGuid", a.guid, "filePath", State.url(c.base, a.rel), "fileSize", a.size / 1024,
                "fileName", a.name, "fileType", a.fileType));
    }

    // ---- notary offices and space ----

    private static JSONArray offices(State s, String businessType) {
        JSONArray list = new JSONArray();
        for (State.Office o : s.offices.values()) {
            if (!o.cooperate || (!businessType.isEmpty() && !o.businessTypes.contains(businessType))) continue;
            list.add(obj("unitGuid", o.unitGuid, "notarialId", o.unitGuid, "notarialName", o.notarialName,
                    "address", o.address, "contactNumber", o.contactNumber, "institutionType", o.institutionType,
                    "enabledMark", "1", "deleteMark", "0"));
        }
        return list;
    }

    private static Object space(State s, Call c) {
        State.User u = c.user;
        if (u.spaceKb <= 0) return ok(null);
        long used = s.usedSpaceKb(u);
        long residual = Math.max(0, u.spaceKb - used);
        long left = u.spaceExpires - System.currentTimeMillis();
        boolean past = left <= 0;
        return ok(obj("isPast", past ? 1 : 0, "space", gb(u.spaceKb), "spaceKb", String.valueOf(u.spaceKb),
                "usedSpace", String.valueOf(used), "usedSpaceGB", gb(used), "residualSpace", gb(residual),
                "residualSpaceKB", String.valueOf(residual),
                "residualTime", past ? "0天" : ((left + State.DAY - 1) / State.DAY) + "天"));
    }

    private static String gb(long kb) {
        return String.format("%.2f", kb / 1048576.0);
    }

    /** Institutions with bound space must have room for kb more and an unexpired space. */
    private static void spaceCheck(State s, State.User u, int userType, long kb) {
        if (userType != 1 || u.spaceKb <= 0) return;
        need(u.spaceExpires > System.currentTimeMillis() && u.spaceKb - s.usedSpaceKb(u) >= kb, "企业空间不足");
    }

    private static Object offlineCharges(State s, Call c) {
        State.Charging ch = s.charging(c.num("userType", 2));
        return ok(obj("chargingRules", String.valueOf(ch.offlineRules), "frontAndRear", String.valueOf(ch.frontAndRear)));
    }

    // ---- orders ----

    private static State.Order order(State s, Call c, String guid) {
        State.Order o = s.orders.get(guid);
        need(o != null && o.ownerId.equals(c.user.id), "订单不存在");
        return o;
    }

    private static Object addOrder(State s, Call c) {
        int type = c.num("certificateType", 0);
        need(type >= 1 && type <= 6, "取证方式不正确");
        State.Office office = s.offices.get(c.str("certificateMechanism"));
        need(office != null && office.cooperate, "请选择公证机构");
        int userType = c.num("userType", 2) == 1 ? 1 : 2;
        if (userType == 1) {
            boolean member = false;
            for (State.Role r : c.user.roles) {
                member |= r.enabledMark == 1 && !"普通角色".equals(r.roleName) && r.notaryIds.contains(office.unitGuid);
            }
            need(member, "当前账号不属于该机构");
        }
        State.Order o = newOrder(s, c.user.id, office, userType, type, System.currentTimeMillis());
        o.locationAddress = c.str("locationAddress");
        o.longitude = c.str("longitude");
        o.latitude = c.str("latitude");
        o.locationTime = State.parseTime(c.str("locationTime"), false);
        o.obStartTime = State.parseTime(c.str("obStartTime"), false);
        o.obEndTime = State.parseTime(c.str("obEndTime"), false);
        return ok(o.guid);
    }

    /** A new order of the owner at the office, numbered YCL + day + sequence and stored. */
    private static State.Order newOrder(State s, String ownerId, State.Office office, int userType, int type, long now) {
        State.Order o = new State.Order();
        o.guid = State.newGuid();
        o.number = "YCL" + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + String.format("%05d", ++s.orderSeq);
        o.ownerId = ownerId;
        o.notaryId = office.unitGuid;
        o.userType = userType;
        o.certificateType = type;
        o.fileName = TYPES[type] + "存证";
        o.createTime = now;
        o.valCode = String.format("%06d", (int) (Math.random() * 1_000_000));
        o.recipientsId = userType == 1 ? office.recipientsId : "";
        s.orders.put(o.guid, o);
        return o;
    }

    /** Applies the evidence fields of an OderSure / insertOrders entry; checks the annex against the md5. */
    private static void evidence(State s, State.User u, State.Order o, JSONObject in) {
        String annexId = in.getString("obAnnex") == null ? "" : in.getString("obAnnex").trim();
        State.Annex a = s.annexes.get(annexId.isEmpty() ? String.valueOf(o.annexGuid) : annexId);
        if (a == null) a = s.annexByUrl(annexId); // the list and detail give the annex as its download URL
        need(annexId.isEmpty() || (a != null && a.ownerId.equals(u.id)), "附件不存在");
        String md5 = in.getString("md5") == null || in.getString("md5").trim().isEmpty() ? o.md5
                : in.getString("md5").trim().toLowerCase();
        need(a == null || md5.isEmpty() || md5.equalsIgnoreCase(a.md5), "文件校验失败，请重新上传");
        String audio = in.getString("audioTime");
        if (audio != null && !audio.trim().isEmpty()) o.audioTime = audio.trim();
        long end = State.parseTime(in.getString("obEndTime"), false);
        if (end > 0) o.obEndTime = end;
        long kb = in.getLongValue("fileSize");
        if (kb > 0) o.fileSizeKb = kb;
        o.md5 = md5;
        if (a != null) {
            o.annexGuid = a.guid;
            if (o.md5.isEmpty()) o.md5 = a.md5;
            if (o.fileSizeKb <= 0) o.fileSizeKb = a.size / 1024;
        }
    }

    private static Object orderSure(State s, Call c) {
        State.Order o = order(s, c, c.str("unitGuid"));
        int target = c.num("orderStatus", -1);
        if (target == 4) {
            abandon(o);
            return ok(o.guid);
        }
        need(o.status == -1 || o.status == 0 || o.status == 6, "订单状态异常");
        evidence(s, c.user, o, c.in);
        if (target == 0) {
            o.status = 0;
        } else if (target == 6) {
            need(o.annexGuid != null, "请先上传存证文件");
            o.status = 6;
        } else if (target == 1 || target == 2) {
            need(o.annexGuid != null, "请先上传存证文件");
            boolean payable = price(s, o, c.num("certificateYears", 0));
            need(target == 1 || !payable, "订单金额校验失败，请重新提交");
            spaceCheck(s, c.user, o.userType, o.fileSizeKb);
            if (payable) {
                o.status = 1;
                o.payStartTime = System.currentTimeMillis();
            } else {
                complete(s, o);
            }
        } else {
            throw new Failure(500, "订单状态不正确");
        }
        return ok(o.guid);
    }

    /** Fixes years, fee and amount from the order's charging rules; true when the app must pay now. */
    private static boolean price(State s, State.Order o, int years) {
        State.Charging ch = s.charging(o.userType);
        o.years = ch.chargingRules == 3 ? ch.years : Math.max(ch.years, years);
        o.fee = ch.feePerYear;
        o.amount = Math.round(ch.feePerYear * o.years * 100) / 100.0;
        o.chargingRules = ch.chargingRules;
        o.frontAndRear = ch.frontAndRear;
        return o.amount > 0 && ch.frontAndRear != 2;
    }

    private static void abandon(State.Order o) {
        if (o.status == 4) return;
        need(o.status == -1 || o.status == 0 || o.status == 6 || o.status == 1, "订单状态不允许放弃");
        o.status = 4;
    }

    private static Object insertOrders(State s, Call c) {
        JSONArray list = c.in.getJSONArray("addOrdersDtoList");
        need(list != null && !list.isEmpty(), "订单为空");
        List<State.Order> batch = new ArrayList<>();
        long kb = 0;
        for (int i = 0; i < list.size(); i++) {
            JSONObject dto = list.getJSONObject(i);
            State.Order o = order(s, c, dto.getString("unitGuid"));
            need(o.status == -1 || o.status == 0 || o.status == 6, "订单状态异常");
            State.Annex a = s.annexes.get(String.valueOf(dto.getString("obAnnex")));
            need(a != null && a.ownerId.equals(c.user.id), "附件不存在");
            String md5 = dto.getString("md5");
            need(md5 == null || md5.isEmpty() || md5.equalsIgnoreCase(a.md5), "文件校验失败，请重新上传");
            batch.add(o);
            kb += dto.getLongValue("fileSize");
        }
        spaceCheck(s, c.user, batch.get(0).userType, kb);
        for (int i = 0; i < batch.size(); i++) {
            State.Order o = batch.get(i);
            evidence(s, c.user, o, list.getJSONObject(i));
            if (price(s, o, list.getJSONObject(i).getIntValue("certificateYears"))) o.status = 6;
            else complete(s, o);
        }
        return ok(null);
    }

    /** The order is done: report PDF, evidence put on the chain, storage runs for the paid years. */
    private static void complete(State s, State.Order o) {
        long now = System.currentTimeMillis();
        o.status = 2;
        o.certificateEndTime = now + o.years * 365L * State.DAY;
        State.Annex a = s.annexes.get(o.annexGuid);
        State.User u = s.users.get(o.ownerId);
        State.ChainRecord r = chain(s, a.md5, 2, o.fileName, u == null ? "" : u.mobile, o.certificateType);
        r.orderGuid = o.guid;
        r.fileNames.add(a.name);
        o.chainGuid = r.guid;
        List<String> lines = List.of("Evidence report", "Order: " + o.number, "Type: " + o.certificateType,
                "File: " + a.name, "File MD5: " + a.md5, "File size: " + a.size + " bytes",
                "Evidence start: " + State.time(o.obStartTime), "Evidence end: " + State.time(o.obEndTime),
                "Location: " + o.longitude + ", " + o.latitude, "Notary office: " + o.notaryId,
                "Block height: " + r.height, "Transaction hash: " + r.tradeHash, "Issued: " + State.time(now));
        byte[] pdf = Docs.pdf(List.of(lines));
        o.reportRel = s.store("report", o.number + ".pdf", pdf);
        o.reportHash = State.md5(pdf);
    }

    private static State.ChainRecord chain(State s, String fileHash, int annexType, String name, String apply,
                                           int certificateType) {
        State.ChainRecord r = new State.ChainRecord();
        r.guid = State.newGuid();
        r.created = System.currentTimeMillis();
        r.height = ++s.height;
        r.fileHash = fileHash;
        r.annexType = annexType;
        r.name = name;
        r.apply = apply;
        r.certificateType = certificateType;
        r.blockHash = State.sha256(s.lastBlockHash + fileHash + r.height + r.created);
        r.tradeHash = State.sha256(r.blockHash + r.guid);
        s.lastBlockHash = r.blockHash;
        s.chain.put(r.guid, r);
        return r;
    }

    private static JSONObject orderJson(State s, State.Order o, String base) {
        State.Office office = s.offices.get(o.notaryId);
        State.Annex a = o.annexGuid == null ? null : s.annexes.get(o.annexGuid);
        State.ChainRecord r = o.chainGuid == null ? null : s.chain.get(o.chainGuid);
        State.User u = s.users.get(o.ownerId);
        JSONObject j = obj("unitGuid", o.guid, "certificateNumber", o.number, "notarialCertificateId", o.certificateGuid,
                "orderStatus", s.status(o), "certificateType", o.certificateType, "fileName", o.fileName,
                "fileSize", (int) o.fileSizeKb, "md5", o.md5, "obAnnex", a == null ? "" : State.url(base, a.rel),
                "certificateMechanism", o.notaryId, "certificateMechanismName", office.notarialName,
                "notaryOfficeName", office.notarialName, "notaryOfficePhoneNumber", office.contactNumber,
                "notaryPublicId", office.notaryPublicId, "notaryPublicName", office.notaryPublicName,
                "notaryPublicPhoneNumber", office.notaryPublicPhone, "recipientsId", o.recipientsId,
                "createTime", State.time(o.createTime), "certificateEndTime", State.time(o.certificateEndTime),
                "payStartTime", State.time(o.payStartTime),
                "payEndTime", o.payStartTime > 0 ? State.time(o.payStartTime + State.DAY) : null,
                "certificateHash", o.reportHash, "certificateReport", o.reportRel == null ? "" : State.url(base, o.reportRel),
                "certificateTradeHash", r == null ? null : r.tradeHash,
                "quKuaiHao", r == null ? null : String.valueOf(r.height), "quKuaiHash", r == null ? null : r.blockHash,
                "amount", String.format("%.2f", o.amount), "fee", o.fee, "certificateYears", o.years, "years", o.years,
                "chargingRules", String.valueOf(o.chargingRules), "chargingType", o.chargingRules,
                "frontAndRear", o.frontAndRear, "offlineCharge", 0, "audioTime", o.audioTime,
                "locationAddress", o.locationAddress, "longitude", o.longitude, "latitude", o.latitude,
                "locationTime", State.time(o.locationTime), "obStartTime", State.time(o.obStartTime),
                "obEndTime", State.time(o.obEndTime), "payType", o.payType, "paySerialNumber", o.paySerial,
                "valCode", o.valCode, "currentNum", o.viewCount, "isShowCertificate", 0, "userType", o.userType,
                "createUserId", o.ownerId, "consumerName", u == null ? "" : u.userName,
                "consumerPhone", u == null ? "" : u.mobile, "consumerIdCard", u == null ? "" : u.idCard,
                "stoneCity", false);
        return j;
    }

    private static Object selectOrder(State s, Call c) {
        String no = c.str("certificateNo").isEmpty() ? c.str("certificateNumber") : c.str("certificateNo");
        int type = c.num("certificateType", 0);
        int userType = c.num("userType", 0);
        boolean invalid = c.num("orderStatus", 1) == 2;
        long from = State.parseTime(c.str("createTime"), false);
        long to = State.parseTime(c.str("endTime"), true);
        int size = Math.max(1, c.num("pageSize", 30));
        int page = Math.max(1, c.num("currentPage", 1));
        List<State.Order> hits = new ArrayList<>();
        for (State.Order o : s.orders.values()) {
            int st = s.status(o);
            if (!o.ownerId.equals(c.user.id) || st == -1 || invalid != (st == 4 || st == 5)) continue;
            if (!no.isEmpty() && !o.number.contains(no)) continue;
            if ((type != 0 && o.certificateType != type) || (userType != 0 && o.userType != userType)) continue;
            if ((from > 0 && o.createTime < from) || (to > 0 && o.createTime > to)) continue;
            hits.add(o);
        }
        hits.sort(Comparator.comparingLong((State.Order o) -> o.createTime).reversed());
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            result.add(orderJson(s, hits.get(i), c.base));
        }
        return ok(obj("result", result, "pagination", obj("total", hits.size(), "currentPage", page, "pageSize", size)));
    }

    private static Object calculate(State s, Call c) {
        State.Order o = s.orders.get(c.str("unitGuid"));
        int userType = c.num("userType", o == null ? 2 : o.userType);
        State.Charging ch = s.charging(userType);
        return ok(obj("fee", ch.feePerYear, "chargingRules", ch.chargingRules, "frontAndRear", ch.frontAndRear,
                "years", ch.years, "stoneCity", false));
    }

    private static Object renewal(State s, Call c) {
        State.Order o = order(s, c, c.str("certificateId"));
        int st = s.status(o);
        need(st == 2 || st == 3 || st == 5, "订单状态不允许续费");
        int years = Math.max(1, c.num("certificateYears", 1));
        State.Charging ch = s.charging(o.userType);
        double amount = Math.round(ch.feePerYear * years * 100) / 100.0;
        if (amount > 0 && ch.frontAndRear != 2) {
            o.renewYears = years;
            o.renewAmount = amount;
        } else {
            extend(o, years);
        }
        return ok(o.guid);
    }

    private static void extend(State.Order o, int years) {
        o.certificateEndTime = Math.max(System.currentTimeMillis(), o.certificateEndTime) + years * 365L * State.DAY;
        o.years += years;
        o.renewYears = 0;
        o.renewAmount = 0;
    }

    private static Object rename(State s, Call c) {
        State.Order o = order(s, c, c.str("unitGuid"));
        need(c.str("name").matches("[A-Za-z0-9_\\u4e00-\\u9fa5]{1,15}"), "名称只能包含字母、数字、汉字和下划线，最多15个字");
        o.fileName = c.str("name");
        return ok(null);
    }

    private static Object viewCode(State s, Call c) {
        State.Order o = order(s, c, c.str("busiId"));
        need(o.valCode.equals(c.str("valCode")), "查看码错误");
        o.viewCount++;
        return ok(null);
    }

    private static Object reports(State s, Call c) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (String guid : c.str("unitGuids").split(",")) {
            if (guid.trim().isEmpty()) continue;
            State.Order o = order(s, c, guid.trim());
            if (o.reportRel != null) files.put(o.number + ".pdf", read(s, o.reportRel));
        }
        need(!files.isEmpty(), "所选存证暂无存证报告");
        byte[] zip = Docs.zip(files);
        String rel = s.store("reports", "存证报告" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".zip", zip);
        return ok(obj("filePath", State.url(c.base, rel), "fileSize", (long) zip.length));
    }

    /** Applies for a notarization certificate over completed orders of one notary office. */
    private static Object outBook(State s, Call c) {
        JSONArray ids = c.in.getJSONArray("idList");
        need(ids != null && !ids.isEmpty(), "请选择订单");
        List<State.Order> batch = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            State.Order o = order(s, c, ids.getString(i));
            int st = s.status(o);
            need((st == 2 || st == 3) && o.reportHash != null && o.certificateGuid == null, "订单" + o.number + "不可出证");
            need(batch.isEmpty() || batch.get(0).notaryId.equals(o.notaryId), "请选择同一存证机构订单");
            batch.add(o);
        }
        State.Certificate cert = new State.Certificate();
        cert.guid = State.newGuid();
        cert.ownerId = c.user.id;
        cert.notaryId = batch.get(0).notaryId;
        for (State.Order o : batch) {
            cert.orderGuids.add(o.guid);
            o.certificateGuid = cert.guid;
            o.status = 7;
        }
        s.certificates.put(cert.guid, cert);
        return ok(cert.guid);
    }

    static String issueCertificate(State s, String guid) {
        State.Certificate cert = findCertificate(s, guid);
        if (cert == null) return null;
        if (cert.issued > 0) return cert.guid;
        long now = System.currentTimeMillis();
        cert.number = "(" + Calendar.getInstance().get(Calendar.YEAR) + ")GZ" + String.format("%06d", ++s.certSeq);
        State.User u = s.users.get(cert.ownerId);
        List<List<String>> pages = new ArrayList<>();
        pages.add(List.of("Notarial certificate", "No. " + cert.number, "Notary office: " + cert.notaryId,
                "Applicant: " + (u == null ? "" : u.mobile), "Evidence items: " + cert.orderGuids.size(),
                "Issued: " + State.time(now)));
        Map<String, byte[]> files = new LinkedHashMap<>();
        int n = 0;
        for (String og : cert.orderGuids) {
            State.Order o = s.orders.get(og);
            State.Annex a = s.annexes.get(o.annexGuid);
            State.ChainRecord r = s.chain.get(o.chainGuid);
            pages.add(List.of("Evidence " + o.number, "Type: " + o.certificateType, "File: " + a.name,
                    "File MD5: " + a.md5, "Block height: " + r.height, "Transaction hash: " + r.tradeHash));
            files.put((++n) + "-" + a.name, read(s, a.rel));
            r.certificateGuid = cert.guid;
        }
        byte[] pdf = Docs.pdf(pages);
        cert.pdfRel = s.store("certificate", "certificate-" + s.certSeq + ".pdf", pdf);
        files.put("certificate-" + s.certSeq + ".pdf", pdf);
        for (int i = 0; i < pages.size(); i++) {
            cert.pageRels.add(s.store("certificate-pages", "page-" + (i + 1) + ".png",
                    Docs.png(cert.number + "/" + i, 420, 594)));
        }
        cert.verifyRel = s.store("certificate-verify", "verify.png", Docs.png(cert.number + "/verify", 600, 400));
        byte[] zip = Docs.zip(files);
        cert.zipRel = s.store("certificate-annex", "annex-" + s.certSeq + ".zip", zip);
        String apply = u == null ? "" : u.mobile;
        chain(s, State.md5(pdf), 1, "公证书" + cert.number, apply, 0).certificateGuid = cert.guid;
        chain(s, State.md5(zip), 3, "公证书附件" + cert.number, apply, 0).certificateGuid = cert.guid;
        for (String og : cert.orderGuids) s.orders.get(og).status = 8;
        cert.issued = now;
        return cert.guid;
    }

    static String completedOrder(State s, String mobile, String fileName, byte[] data) {
        Call c = new Call();
        c.user = s.userByMobile(mobile);
        c.in = obj("certificateType", 5, "certificateMechanism", "notary-0001", "userType", 2);
        State.Order o = s.orders.get(((JSONObject) addOrder(s, c)).getString("data"));
        State.Annex a = s.addAnnex(c.user.id, fileName, s.store("annex", fileName, data));
        o.annexGuid = a.guid;
        o.md5 = a.md5;
        o.fileSizeKb = a.size / 1024;
        price(s, o, 0);
        complete(s, o);
        return o.guid;
    }

    static String certify(State s, String... orderGuids) {
        Call c = new Call();
        c.user = s.users.get(s.orders.get(orderGuids[0]).ownerId);
        c.in = obj("idList", new JSONArray(List.of((Object[]) orderGuids)));
        return issueCertificate(s, ((JSONObject) outBook(s, c)).getString("data"));
    }

    /** A certificate by its guid or one of its orders' guids; issued demands a finished one. */
    private static State.Certificate certificate(State s, String guid, boolean issued) {
        State.Certificate cert = findCertificate(s, guid);
        need(cert != null, "公证书不存在");
        need(!issued || cert.issued > 0, "公证书制作中，请稍后重试");
        return cert;
    }

    /** A certificate by its guid or one of its orders' guids, or null. */
    private static State.Certificate findCertificate(State s, String guid) {
        State.Certificate cert = s.certificates.get(guid);
        State.Order o = s.orders.get(guid);
        return cert == null && o != null && o.certificateGuid != null ? s.certificates.get(o.certificateGuid) : cert;
    }

    private static Object certificatePages(State s, Call c) {
        State.Certificate cert = certificate(s, c.str("unitGuid"), true);
        JSONArray list = new JSONArray();
        for (int i = 0; i < cert.pageRels.size(); i++) {
            list.add(obj("fileName", "第" + (i + 1) + "页.png", "filePath", State.url(c.base, cert.pageRels.get(i)),
                    "fileType", "png", "annexType", 1, "notarizationAnnexId", cert.guid + "-" + (i + 1)));
        }
        return ok(list);
    }

    private static Object attachments(State s, Call c) {
        State.Certificate cert = certificate(s, c.str("unitGuid"), true);
        JSONArray list = new JSONArray();
        for (String og : cert.orderGuids) {
            State.Annex a = s.annexes.get(s.orders.get(og).annexGuid);
            list.add(obj("fileName", a.name, "filePath", State.url(c.base, a.rel), "fileType", a.fileType,
                    "annexType", 3, "notarizationAnnexId", a.guid));
        }
        return ok(list);
    }

    /** The certificate's PDF, or (annex) the ZIP of its attachments, as a download. */
    private static JSONObject certificateFile(State s, Call c, boolean annex) {
        State.Certificate cert = certificate(s, c.str("unitGuid"), true);
        return annex ? download(s, c, cert.zipRel, ".zip", "公证书附件" + cert.number)
                : download(s, c, cert.pdfRel, ".pdf", "公证书" + cert.number);
    }

    private static JSONObject download(State s, Call c, String rel, String type, String name) {
        long kb = (new File(s.dir, rel).length() + 1023) / 1024; // KB rounded up: the app stops within 1 KB of size*1024
        return obj("url", State.url(c.base, rel), "type", type, "fileName", name, "fileSize", kb);
    }

    private static byte[] read(State s, String rel) {
        try {
            return Files.readAllBytes(new File(s.dir, rel).toPath());
        } catch (IOException e) {
            throw new Failure(500, "文件读取失败");
        }
    }

    // ---- payment (provider stand-ins) ----

    private static Object pay(State s, Call c, String channel) {
        State.Order o = order(s, c, c.str("unitGuid"));
        int st = s.status(o);
        need(!(o.status == 1 && st == 4), "订单已超时");
        State.PayOrder p = new State.PayOrder();
        p.guid = "PAY" + State.newGuid().substring(0, 20);
        p.orderGuid = o.guid;
        p.channel = channel;
        p.created = System.currentTimeMillis();
        if (st == 1) {
            p.amount = o.amount;
        } else {
            need(o.renewYears > 0, "订单无需支付");
            p.renewal = true;
            p.amount = o.renewAmount;
        }
        s.payOrders.put(p.guid, p);
        String amount = String.format("%.2f", p.amount);
        String ts = Long.toString(p.created / 1000);
        if ("alipay".equals(channel)) {
            String biz = obj("out_trade_no", p.guid, "total_amount", amount, "subject", "存证订单" + o.number,
                    "product_code", "QUICK_MSECURITY_PAY").toJSONString();
            String unsigned = "app_id=2021000000000000&biz_content=" + enc(biz) + "&charset=utf-8&format=json"
                    + "&method=alipay.trade.app.pay&notify_url=" + enc(c.base + "/pay/notify")
                    + "&sign_type=RSA2&timestamp=" + enc(State.time(p.created)) + "&version=1.0";
            String sign = Base64.getEncoder().encodeToString(State.sha256(unsigned + s.secretKey)
                    .getBytes(StandardCharsets.US_ASCII));
            return ok(unsigned + "&sign=" + enc(sign));
        }
        String nonce = State.newGuid();
        String prepay = "wx" + State.newGuid().substring(0, 28);
        String sign = State.md5(("appid=wx0000000000000000&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000"
                + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + s.secretKey)
                .getBytes(StandardCharsets.UTF_8)).toUpperCase();
        return ok(obj("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", prepay,
                "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", sign, "outTradeNo", p.guid,
                "totalFee", amount).toJSONString());
    }

    static boolean markPaid(State s, String orderGuid) {
        State.PayOrder latest = null;
        for (State.PayOrder p : s.payOrders.values()) {
            if (p.orderGuid.equals(orderGuid) && !p.paid) latest = p;
        }
        State.Order o = s.orders.get(orderGuid);
        if (latest == null || o == null) return false;
        latest.paid = true;
        o.payType = "alipay".equals(latest.channel) ? "支付宝" : "微信";
        o.paySerial = latest.guid;
        if (latest.renewal) extend(o, o.renewYears);
        else if (o.status == 1) complete(s, o);
        return true;
    }

    /**
     * Test setter: an order of the account in the given status, with a stored evidence file of its
     * type from status 6 on (0 recorded, 6 uploaded, 1 to pay, 2 done, 3 ending within 30 days,
     * 5 ended, 4 abandoned), left as the app's own flow would leave it.
     */
    static String putOrder(State s, String mobile, int userType, int type, int status) {
        State.User u = s.userByMobile(mobile);
        long now = System.currentTimeMillis();
        State.Order o = newOrder(s, u.id, s.offices.get("notary-0001"), userType, type, now);
        o.locationAddress = "示例市中心大道100号";
        o.longitude = "116.397";
        o.latitude = "39.908";
        o.createTime = o.locationTime = o.obStartTime = now - 60_000 + s.orderSeq; // later orders list first
        o.obEndTime = now - 30_000;
        o.audioTime = type == 1 ? "" : "00:00:30";
        o.status = 0;
        if (status == 0) return o.guid;
        String name = o.number + new String[]{"", ".jpg", ".mp4", ".mp4", ".mp3", ".zip", ".zip"}[type];
        byte[] body = new byte[48 * 1024];
        new java.util.Random(o.guid.hashCode()).nextBytes(body);
        byte[] data = type == 1 ? Docs.png(o.number, 64, 64) : Docs.zip(Map.of("evidence.bin", body));
        State.Annex a = s.addAnnex(u.id, name, s.store("annex", name, data));
        o.annexGuid = a.guid;
        o.md5 = a.md5;
        o.fileSizeKb = Math.max(1, a.size / 1024);
        o.status = 6;
        if (status == 6) return o.guid;
        if (status == 4) {
            o.status = 4;
            return o.guid;
        }
        if (status == 1) {
            o.status = 1;
            o.payStartTime = now;
            price(s, o, 0);
            return o.guid;
        }
        price(s, o, 0);
        complete(s, o);
        if (status == 3) o.certificateEndTime = now + 10 * State.DAY;
        if (status == 5) o.certificateEndTime = now - State.DAY;
        return o.guid;
    }

    private static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    // ---- pages ----

    /**
     * The plain web pages the app loads, or null: the privacy policy, the service agreement, and under
     * /h5/ the certificate's and its attachments' pages, whose button hands the download to the app's
     * interfaceAndroid bridge.
     */
    static String page(State s, String path, String unitGuid, String base) {
        if (path.equals("/yclyszc.html")) return html("隐私政策", "");
        if (path.equals("/yclfwxy.html")) return html("服务协议", "");
        boolean annex = path.equals("/h5/attachmentPreview");
        if (!annex && !path.equals("/h5/notarialCertificate")) return null;
        Call c = new Call();
        c.in = obj("unitGuid", unitGuid);
        c.base = base;
        JSONObject file;
        try {
            file = certificateFile(s, c, annex);
        } catch (Failure f) {
            return null;
        }
        return html(file.getString("fileName"), "<script>var annex = " + file.toJSONString() + ";</script>\n"
                + "<button onclick=\"interfaceAndroid.testDownLoad(JSON.stringify(annex))\">下载</button>\n"
                + "<a href=\"#\" onclick=\"interfaceAndroid.shouldFinish()\">返回</a>\n");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h1>"
                + title + "</h1>\n" + body + "</body></html>\n";
    }

    // ---- blockchain ----

    private static Object fileVerify(State s, Call c) {
        String md5 = c.str("md5");
        boolean found = false;
        for (State.ChainRecord r : s.chain.values()) found |= !md5.isEmpty() && md5.equalsIgnoreCase(r.fileHash);
        return ok(found);
    }

    private static State.ChainRecord record(State s, String guid) {
        State.ChainRecord r = s.chain.get(guid);
        need(r != null, "区块链记录不存在");
        return r;
    }

    private static JSONObject blockJson(State.ChainRecord r) {
        return obj("unitGuid", r.guid, "annexType", String.valueOf(r.annexType), "apply", r.apply,
                "blockHash", r.blockHash, "createDate", State.time(r.created), "fileHash", r.fileHash,
                "height", String.valueOf(r.height), "name", r.name, "tradeHash", r.tradeHash,
                "uploadBlockDate", State.time(r.created));
    }

    private static Object blockList(State s, Call c) {
        String g = c.str("unitGuid");
        JSONArray list = new JSONArray();
        for (State.ChainRecord r : s.chain.values()) {
            if (g.equals(r.certificateGuid) || g.equals(r.orderGuid) || g.equals(r.guid)) list.add(blockJson(r));
        }
        return ok(list);
    }

    /** The open lookup by transaction hash; "{}" when there is no such transaction. */
    private static Object areaSearch(State s, Call c) {
        String hash = c.str("transactionHash");
        for (State.ChainRecord r : s.chain.values()) {
            if (!r.tradeHash.equalsIgnoreCase(hash)) continue;
            JSONArray files = new JSONArray();
            for (String f : r.fileNames) files.add(obj("fileName", f));
            if (files.isEmpty()) files.add(obj("fileName", r.name));
            State.Order o = r.orderGuid == null ? null : s.orders.get(r.orderGuid);
            JSONObject upLink = obj("certificateType", r.certificateType, "file", files,
                    "locationAddress", o == null ? "" : o.locationAddress, "obStartTime", o == null ? 0 : o.obStartTime);
            String applyType = r.annexType == 1 ? "公证书" : r.annexType == 3 ? "公证书附件"
                    : (r.certificateType >= 1 && r.certificateType <= 6 ? TYPES[r.certificateType] : "") + "存证";
            return ok(obj("transactionHash", r.tradeHash, "dataHash", r.blockHash, "fileHash", r.fileHash,
                    "high", String.valueOf(r.height), "applyTypeName", applyType, "upLinkDate", State.time(r.created),
                    "upLink", upLink.toJSONString()));
        }
        return ok(new JSONObject());
    }
}
