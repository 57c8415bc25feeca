// Stands in for the server's databases: accounts and roles, tokens, SMS codes, notary offices, device
// bindings, enterprise space, orders and their fees, uploaded annexes and files, pay orders, blockchain
// records, notarization certificates and feedback. Everything lives in memory; file bodies live under
// the data directory. All access goes through the State.class lock (see StubServer).
package com.gc.savecert.stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class State {
    static final long DAY = 24L * 60 * 60 * 1000;

    static final class Role {
        String roleId, roleName, isMajor;
        int enabledMark = 1, isRealname;
        List<String> notaryIds = new ArrayList<>();
    }

    static final class User {
        String id, loginName, mobile, passwordMd5, userName = "", idCard = "", headIcon = "";
        List<Role> roles = new ArrayList<>();
        Map<String, String> macs = new LinkedHashMap<>();     // loginType -> last device mac
        Map<String, String> devices = new LinkedHashMap<>();  // loginType -> brandAndType/system
        long spaceKb;          // enterprise space, 0 = none bound
        long spaceExpires;
        Map<String, String> ocr; // last ID card read for this user
        String faceCheckedIdCard; // ID card whose face comparison passed
    }

    static final class Office {
        String unitGuid, notarialName, address, contactNumber, institutionType;
        String notaryPublicId, notaryPublicName, notaryPublicPhone, recipientsId;
        boolean cooperate = true;
        String businessTypes = "1";
    }

    static final class Token { String value, userId, mac; long expires; }

    static final class Sms { String code; long expires; }

    /** Fees for one user type: fee per year, the billing mode, and when the fee is paid. */
    static final class Charging {
        int chargingRules, offlineRules, frontAndRear, years;
        double feePerYear;
        Charging(int chargingRules, int offlineRules, int frontAndRear, int years, double feePerYear) {
            this.chargingRules = chargingRules; this.offlineRules = offlineRules;
            this.frontAndRear = frontAndRear; this.years = years; this.feePerYear = feePerYear;
        }
    }

    static final class Annex {
        String guid, ownerId, name, fileType, rel, md5;
        long size, created;
    }

    static final class Order {
        String guid, number, ownerId, notaryId, fileName;
        int userType, certificateType, status = -1; // -1: created, evidence not yet recorded
        String locationAddress = "", longitude = "", latitude = "", audioTime = "", md5 = "";
        long locationTime, obStartTime, obEndTime, createTime, payStartTime, certificateEndTime;
        long fileSizeKb;
        String annexGuid, valCode, payType, paySerial, reportRel, reportHash, recipientsId;
        String chainGuid, certificateGuid;
        int years, chargingRules, frontAndRear, viewCount;
        double fee, amount;
        int renewYears; double renewAmount; // a renewal waiting for payment
    }

    static final class PayOrder {
        String guid, orderGuid, channel; double amount; boolean renewal, paid; long created;
    }

    static final class ChainRecord {
        String guid, orderGuid, certificateGuid, name, apply, fileHash, blockHash, tradeHash;
        int annexType, certificateType; long height, created;
        List<String> fileNames = new ArrayList<>();
    }

    static final class Certificate {
        String guid, number, ownerId, notaryId; long issued;
        List<String> orderGuids = new ArrayList<>();
        String pdfRel, verifyRel, zipRel;
        List<String> pageRels = new ArrayList<>();
    }

    static final class App { String appName, packageName, icon; }

    // ---- the data ----
    final File dir;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Office> offices = new LinkedHashMap<>();
    final Map<String, Token> tokens = new LinkedHashMap<>();
    final Map<String, Sms> sms = new LinkedHashMap<>();
    final Map<Integer, Charging> charging = new LinkedHashMap<>();
    final Map<String, Annex> annexes = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, PayOrder> payOrders = new LinkedHashMap<>();
    final Map<String, ChainRecord> chain = new LinkedHashMap<>();
    final Map<String, Certificate> certificates = new LinkedHashMap<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final List<App> apps = new ArrayList<>();
    Map<String, String> ocrDefault = identity("张三", "110101199003071234", "男", "汉", "1990-03-07",
            "北京市东城区示例路1号");
    boolean faceMatch = true;
    int maintainCode = 200;
    String maintainMessage = "正常";
    String editionName, editionContent = "", editionRel, editionGuid = newGuid();
    long tokenTtl = 7 * DAY;
    String bucket = System.getProperty("stub.bucket", "savecert");
    String ossConfigId = "oss-local-1", accessKey = "stub-access-key", secretKey = "stub-secret-key";
    String lastBlockHash = "0000000000000000000000000000000000000000000000000000000000000000";
    long height = 1_000_000;
    int orderSeq, certSeq;
    private final SecureRandom random = new SecureRandom();

    State(File dir) {
        this.dir = dir;
        Office o1 = office("notary-0001", "示例市第一公证处", "示例市中心大道100号", "010-10000001", "1",
                "np-0001", "李公证", "13900000001");
        office("notary-0002", "示例市第二公证处", "示例市和平路200号", "010-10000002", "2",
                "np-0002", "王公证", "13900000002");
        Office o3 = office("notary-0003", "示例县公证处", "示例县人民路3号", "010-10000003", "2",
                "np-0003", "赵公证", "13900000003");
        o3.cooperate = false;
        charging.put(1, new Charging(3, 4, 2, 3, 10.0));   // institutions: fixed years, billed later
        charging.put(2, new Charging(1, 1, 1, 3, 1.0));    // individuals: pay before the order completes
        String mobile = System.getProperty("stub.demoMobile", "13800000000");
        User demo = addUser(mobile, md5(System.getProperty("stub.demoPassword", "Test1234")
                .getBytes(StandardCharsets.UTF_8)));
        demo.userName = "演示用户";
        demo.idCard = "110101199001011234";
        demo.roles.get(0).isRealname = 1;
        Role inst = new Role();
        inst.roleId = "role-" + demo.id + "-inst";
        inst.roleName = "机构管理员";
        inst.isMajor = "1";
        inst.isRealname = 1;
        inst.notaryIds.add(o1.unitGuid);
        inst.notaryIds.add("notary-0002");
        demo.roles.add(0, inst);
        demo.spaceKb = 10L * 1024 * 1024;
        demo.spaceExpires = System.currentTimeMillis() + 365 * DAY;
        String[][] appList = {{"QQ", "com.tencent.mobileqq"}, {"微信", "com.tencent.mm"},
                {"抖音", "com.ss.android.ugc.aweme"}, {"拼多多", "com.xunmeng.pinduoduo"},
                {"淘宝", "com.taobao.taobao"}, {"快手", "com.smile.gifmaker"}, {"京东", "com.jingdong.app.mall"},
                {"微博", "com.sina.weibo"}, {"唯品会", "com.achievo.vipshop"}};
        for (String[] a : appList) {
            App app = new App();
            app.appName = a[0];
            app.packageName = a[1];
            app.icon = store("icons", a[1] + ".png", Docs.png(a[1], 96, 96));
            apps.add(app);
        }
        editionName = System.getProperty("stub.appVersion", "1.9.6");
        editionRel = store("apk", "savecert-" + editionName + ".apk",
                Docs.zip(Map.of("README.txt", ("savecert " + editionName).getBytes(StandardCharsets.UTF_8))));
    }

    Office office(String guid, String name, String address, String phone, String institutionType,
                  String npId, String npName, String npPhone) {
        Office o = new Office();
        o.unitGuid = guid; o.notarialName = name; o.address = address; o.contactNumber = phone;
        o.institutionType = institutionType; o.notaryPublicId = npId; o.notaryPublicName = npName;
        o.notaryPublicPhone = npPhone; o.recipientsId = "rcpt-" + guid;
        offices.put(guid, o);
        return o;
    }

    /** A new account with one plain role ("普通角色"), not yet real-name verified. */
    User addUser(String mobile, String passwordMd5) {
        User u = new User();
        u.id = "u" + (users.size() + 1) + "-" + randomHex(4);
        u.loginName = mobile;
        u.mobile = mobile;
        u.passwordMd5 = passwordMd5.toLowerCase();
        Role plain = new Role();
        plain.roleId = "role-" + u.id + "-plain";
        plain.roleName = "普通角色";
        plain.isMajor = "0";
        u.roles.add(plain);
        users.put(u.id, u);
        return u;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile) || u.loginName.equals(mobile)) return u;
        }
        return null;
    }

    User userByToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null) return null;
        if (t.expires < System.currentTimeMillis()) {
            tokens.remove(token);
            return null;
        }
        return users.get(t.userId);
    }

    Token issueToken(User u, String mac) {
        Token t = new Token();
        t.value = randomHex(24);
        t.userId = u.id;
        t.mac = mac == null ? "" : mac;
        t.expires = System.currentTimeMillis() + tokenTtl;
        tokens.put(t.value, t);
        return t;
    }

    void revokeTokens(String userId) {
        tokens.values().removeIf(t -> t.userId.equals(userId));
    }

    String newSms(String mobile) {
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1_000_000));
        s.expires = System.currentTimeMillis() + 5 * 60 * 1000;
        sms.put(mobile, s);
        return s.code;
    }

    /** True when code is the live code for mobile; a code works once. */
    boolean useSms(String mobile, String code) {
        Sms s = sms.get(mobile);
        if (s == null || s.expires < System.currentTimeMillis() || !s.code.equals(code)) return false;
        sms.remove(mobile);
        return true;
    }

    Charging charging(int userType) {
        Charging c = charging.get(userType);
        return c != null ? c : charging.get(2);
    }

    /** Status as the app sees it: paid orders run out, and unpaid ones time out after a day. */
    int status(Order o) {
        long now = System.currentTimeMillis();
        if (o.status == 1 && o.payStartTime + DAY < now) return 4;
        if (o.status == 2 && o.certificateEndTime > 0) {
            if (o.certificateEndTime < now) return 5;
            if (o.certificateEndTime - now < 30 * DAY) return 3;
        }
        return o.status;
    }

    long usedSpaceKb(User u) {
        long used = 0;
        for (Order o : orders.values()) {
            int st = status(o);
            if (o.ownerId.equals(u.id) && o.userType == 1 && (st == 1 || st == 2 || st == 3 || st >= 7)) {
                used += o.fileSizeKb;
            }
        }
        return used;
    }

    // ---- files under the data directory ----

    /** Writes data to dir/sub/guid/name and returns its path relative to dir. */
    String store(String sub, String name, byte[] data) {
        String rel = sub + "/" + newGuid() + "/" + safeName(name);
        File f = new File(dir, rel);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rel;
    }

    Annex addAnnex(String ownerId, String name, String rel) {
        Annex a = new Annex();
        File f = new File(dir, rel);
        a.guid = newGuid();
        a.ownerId = ownerId;
        a.name = name;
        int dot = name.lastIndexOf('.');
        a.fileType = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
        a.rel = rel;
        a.size = f.length();
        a.md5 = md5(f);
        a.created = System.currentTimeMillis();
        annexes.put(a.guid, a);
        return a;
    }

    /** The annex a download URL of this server points at, or null. */
    Annex annexByUrl(String url) {
        if (url == null) return null;
        int i = url.indexOf("/files/");
        if (i < 0) return null;
        String rel = decodePath(url.substring(i + 7));
        for (Annex a : annexes.values()) if (a.rel.equals(rel)) return a;
        return null;
    }

    static String url(String base, String rel) {
        if (rel == null) return "";
        StringBuilder b = new StringBuilder(base).append("/files");
        for (String seg : rel.split("/")) {
            b.append('/').append(URLEncoder.encode(seg, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return b.toString();
    }

    static String decodePath(String p) {
        return java.net.URLDecoder.decode(p.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static String safeName(String name) {
        String n = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
        if (n.isEmpty() || n.startsWith(".")) n = "file" + n;
        return n;
    }

    // ---- small helpers ----

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String newGuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static Map<String, String> identity(String name, String idCard, String sex, String nation, String birth,
                                        String address) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("idCard", idCard);
        m.put("sex", sex);
        m.put("nation", nation);
        m.put("birth", birth);
        m.put("address", address);
        return m;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(byte[] data) {
        return digest("MD5", data);
    }

    static String sha256(String text) {
        return digest("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    static String digest(String alg, byte[] data) {
        try {
            return hex(MessageDigest.getInstance(alg).digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(File f) {
        try (InputStream in = Files.newInputStream(f.toPath())) {
            MessageDigest d = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) d.update(buf, 0, n);
            return hex(d.digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String time(long millis) {
        return millis <= 0 ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" and its shorter forms (the app strips ":00" from picked times).
     * With end set, a shortened value means the end of that minute, hour or day. 0 when unreadable.
     */
    static long parseTime(String s, boolean end) {
        if (s == null || s.trim().isEmpty()) return 0;
        String[] parts = s.trim().split("[^0-9]+");
        if (parts.length < 3) {
            try {
                return Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        int[] v = {0, 1, 1, 0, 0, 0};
        int n = Math.min(parts.length, 6);
        for (int i = 0; i < n; i++) v[i] = Integer.parseInt(parts[i]);
        try {
            long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.format("%04d-%02d-%02d %02d:%02d:%02d",
                    v[0], v[1], v[2], v[3], v[4], v[5])).getTime();
            if (end && n < 6) t += (n == 3 ? DAY : n == 4 ? 3600_000L : 60_000L) - 1;
            return t;
        } catch (ParseException e) {
            return 0;
        }
    }
}
