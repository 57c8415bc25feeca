/*
 * Turns a notary id and a gateway response into short labels for logs. notary passes an id through
 * only if it is well formed. response parses the JSON envelope and reports its code, the shape of
 * data and a reason. For the reason, classifyMessage keeps a server message only if it is short
 * Han text with an error keyword and no personal or credential words, else maps it to a fixed
 * phrase or a generic label.
 */
package com.gc.savecert.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

final class ResponseDiagnostics {
    private ResponseDiagnostics() {
    }

    /**
     * Example: "NP_01" is kept, "  " gives <blank>, and "a b" or an 81-character id gives
     * <invalid-format>.
     */
    static String notary(String value) {
        if (value == null) return "<absent>";
        if (value.trim().isEmpty()) return "<blank>";
        return value.matches("[a-zA-Z0-9_-]{1,80}") ? value : "<invalid-format>";
    }

    static String response(String json) {
        final JsonObject object;
        try {
            // Invalid JSON and JSON that is not an object, such as an array, both end here.
            object = new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException ignored) {
            return "businessCode=<absent> reason=invalid-response-envelope";
        }

        String code = stringValue(object.get("code"));
        // A code given as number or string passes: 200 and "200" both become "200", while 200.5,
        // an object or a missing code become <invalid-or-absent>.
        if (!code.matches("-?[0-9]{1,9}")) code = "<invalid-or-absent>";

        JsonElement data = object.get("data");
        // A primitive is blank only when its text is whitespace; arrays and non-blank primitives
        // count as non-object.
        String dataKind = data == null ? "absent"
                : data.isJsonNull() ? "null"
                : data.isJsonObject() ? "object"
                : data.isJsonPrimitive() && stringValue(data).trim().isEmpty()
                        ? "blank" : "non-object";

        String reason;
        // With code 200 the reason depends on data: an object is returned config, and blank, null
        // or absent data count as not returned.
        if ("200".equals(code)) {
            reason = "object".equals(dataKind) ? "config-returned"
                    : "non-object".equals(dataKind) ? "unexpected-config-format"
                            : "config-not-returned";
        } else {
            String message = stringValue(object.get("msg"));
            // msg is used unless blank, then message is tried.
            if (message.trim().isEmpty()) message = stringValue(object.get("message"));
            reason = classifyMessage(message);
        }
        return "businessCode=" + code + " data=" + dataKind + " reason=" + reason;
    }

    private static String stringValue(JsonElement value) {
        // Missing or non-primitive elements read as empty text.
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static String classifyMessage(String message) {
        if (message.isEmpty()) return "server-error-without-message";
        // Keep only short Chinese operational messages; never echo arbitrary backend text.
        if (message.length() <= 80
                && message.matches("[\\p{IsHan}，。：；！、（） ]+")
                && message.matches(".*(?:错误|失败|无效|异常|不存在|为空|权限|不允许|未配置|超时|稍后重试).*")
                && !message.matches(".*(?:密钥|令牌|口令|密码|姓名|手机号|身份证|账号|账户|地址).*")) {
            return message;
        }
        // Fallback: a case-insensitive substring match against fixed phrases, returning the first
        // match in list order in the list's spelling. Example: "登录已过期，请重新登录" has no keyword from
        // the test above but contains 登录已过期, so that phrase is returned.
        String[] stableReasons = {
                "公证处id不能为空", "公证处ID不能为空", "公证处不能为空", "公证处不存在",
                "未配置存储", "未配置对象存储", "未查询到配置", "配置不存在",
                "登录已过期", "登录失效", "token失效", "token已失效", "token无效",
                "未登录", "未授权", "没有权限", "无权限", "权限不足", "无权访问",
                "TooManyResultsException", "expected one result", "SQLSyntaxErrorException",
                "BadSqlGrammarException", "ConstraintViolationException",
                "公证处信息获取失败", "Access Denied", "Forbidden", "Unauthorized",
                "Service Unavailable", "参数错误", "参数校验失败", "服务异常",
                "服务器异常", "操作失败", "系统异常", "请求失败"
        };
        for (String reason : stableReasons) {
            if (message.toLowerCase(Locale.ROOT).contains(reason.toLowerCase(Locale.ROOT))) return reason;
        }
        return "unclassified-server-error (see service log)";
    }
}
