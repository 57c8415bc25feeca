/*
 * Sends one request to the configured gateway and returns the outcome through a Result callback.
 * send checks the endpoint, decides from it which requests skip payload encryption or response
 * decoding, and enqueues a call on a per-call client whose SignedInterceptor builds the real
 * request. The interceptor adds the gateway headers, and either sends the parameters as they are
 * or replaces them with one encrypted encryptStr field. It then encodes them as a query, JSON,
 * form or multipart body, and swaps a successful response body for its decoded text. Network
 * outcomes are posted to the main thread; an endpoint rejection fails at once on the caller's
 * thread.
 */
package com.gc.savecert.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.SPUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class GatewayHttp {
    /**
     * GET puts parameters in the query string, JSON and FORM post them as a body, and FILE posts
     * multipart with the files attached under fileField.
     */
    enum Kind { GET, JSON, FORM, FILE }
    /**
     * ok receives the decoded response text; fail receives an HTTP status, or -1 for a rejected
     * endpoint, a network error, or an encoding or verification failure.
     */
    interface Result { void ok(String body); void fail(int code, String message); }

    /**
     * Network callbacks are posted here, while the response body has already been read on OkHttp's
     * worker thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final MediaType BINARY = MediaType.parse("application/octet-stream");

    /**
     * Uses OkGo's dispatcher, so these calls share its concurrency limits and queues. Redirects
     * are not followed, so a 3xx arrives unsuccessful and is reported as a failure; retries after
     * a connection failure are off.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .dispatcher(OkGo.getInstance().getOkHttpClient().dispatcher())
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .retryOnConnectionFailure(false)
            .build();

    static void send(Context context, String endpoint, Kind kind, String body,
                     Map<String, String> fields, String fileField, List<File> files,
                     Result result) {
        // The area-search endpoint is the one address allowed outside the service path, and it is
        // sent with no gateway headers.
        boolean config = ConfigUtil.AreaSeach.equals(endpoint);
        // An endpoint must sit under SERVICE_PATH plus a slash (or be area search) and carry no
        // query or fragment; a rejected one calls fail directly, without posting to MAIN.
        if ((!endpoint.startsWith(AppConfig.SERVICE_PATH + "/") && !config)
                || endpoint.contains("?") || endpoint.contains("#")) {
            result.fail(-1, "接口地址不在配置范围内");
            return;
        }
        // Only the path, not the scheme or host, goes into the request signature.
        String path = URI.create(endpoint).getPath();
        // plainResponse (area search, upgrade) skips response decoding; unsigned also covers the
        // image upload, whose fields go out unencrypted but whose response is still decoded. Since
        // config implies plainResponse and plainResponse implies unsigned, an exempt request is
        // always plain too.
        boolean plainResponse = config || ConfigUtil.Upgrade.equals(endpoint);
        boolean unsigned = plainResponse || ConfigUtil.PostImage.equals(endpoint);
        String method = kind == Kind.GET ? "GET" : "POST";
        // The token is read once here, so a token changed after send is not used by this call.
        String token = AppConfig.token;
        // A client is derived per call because the interceptor carries this request's body, fields
        // and flags; derived clients share CLIENT's pool and dispatcher. The bare URL is only a
        // starting request that the interceptor rewrites, and tagging it with context lets the
        // call be found by that tag.
        CLIENT.newBuilder()
                .addInterceptor(new SignedInterceptor(kind, body, fields, unsigned, config,
                        method, path, endpoint, token, context, files, fileField,
                        false, plainResponse))
                .build()
                .newCall(new Request.Builder().url(endpoint).tag(context).build())
                .enqueue(new Callback() {
                    // Reached for network errors and for any IOException from the interceptor,
                    // including encoding and V3 verification failures; only the exception class is
                    // logged.
                    @Override public void onFailure(Call call, IOException e) {
                        Log.w("GatewayHttp", method + " " + path + " failed: " + e.getClass().getSimpleName());
                        MAIN.post(() -> result.fail(-1, "请求失败：" + e.getLocalizedMessage()));
                    }

                    @Override public void onResponse(Call call, Response response) throws IOException {
                        try (Response current = response) {
                            // A non-2xx status arrives here with the empty body the interceptor
                            // substituted.
                            if (!current.isSuccessful()) {
                                int code = current.code();
                                MAIN.post(() -> result.fail(code, "网关请求失败 HTTP " + code));
                                return;
                            }
                            // For decoded requests this text is already plaintext JSON, not the
                            // envelope.
                            String content = current.body().string();
                            MAIN.post(() -> result.ok(content));
                        }
                    }
                });
    }

    // Adds the gateway headers, encrypts the request payload and verifies the encrypted response.
    private static final class SignedInterceptor implements Interceptor {
        private final Kind kind;
        private final String rawBody;
        private final Map<String, String> fields;
        /**
         * Receives send's unsigned flag: parameters go out as given.
         */
        private final boolean plain;
        /**
         * Receives send's config flag: true only for area search, which gets no V3Crypto and no
         * gateway headers.
         */
        private final boolean exempt;
        private final String method;
        private final String path;
        private final String endpoint;
        private final String token;
        private final Context context;
        private final List<File> files;
        private final String fileField;
        private final boolean logBusinessDiagnostics;
        private final boolean plainResponse;

        SignedInterceptor(Kind kind, String body, Map<String, String> fields,
                          boolean plain, boolean exempt, String method, String path,
                          String endpoint, String token, Context context, List<File> files,
                          String fileField, boolean logBusinessDiagnostics,
                          boolean plainResponse) {
            this.kind = kind;
            rawBody = body;
            this.fields = fields;
            this.plain = plain;
            this.exempt = exempt;
            this.method = method;
            this.path = path;
            this.endpoint = endpoint;
            this.token = token;
            this.context = context;
            this.files = files;
            this.fileField = fileField;
            this.logBusinessDiagnostics = logBusinessDiagnostics;
            this.plainResponse = plainResponse;
        }

        @Override public Response intercept(Chain chain) throws IOException {
            try {
                final String payloadJson;
                // JSON uses the caller's raw body, defaulting to "{}" so an empty body still
                // produces a payload; other kinds serialize the fields map.
                if (kind == Kind.JSON) {
                    payloadJson = rawBody == null || rawBody.isEmpty() ? "{}" : rawBody;
                } else {
                    payloadJson = new Gson().toJson(fields);
                }
                // empty means nothing is encrypted: always for plain requests, and for GET or FILE
                // with no fields. Non-plain JSON and FORM requests are encrypted even when empty.
                boolean empty = plain || ((kind == Kind.GET || kind == Kind.FILE) && fields.isEmpty());
                V3Crypto gateway = null;
                Request.Builder request = chain.request().newBuilder();

                // Only area search skips this block, so gateway stays null exactly when exempt is
                // true.
                if (!exempt) {
                    // Builds fresh keys, the ciphertext and the signed header for this request
                    // alone; a null body leaves the ciphertext empty.
                    gateway = new V3Crypto(CommonUtil.clientId, CommonUtil.secret, CommonUtil.SM2_PUBLIC_SCRET,
                            method, path, empty ? null : payloadJson);
                    request.header("clientId", CommonUtil.clientId)
                            .header("secret", gateway.secretHeader)
                            .header("encrypt", gateway.header)
                            .header("source", AppConfig.appProjectName)
                            .header("version", SPUtils.getInstance().getString("versionname"));
                    // Login calls send device details instead of a token, and the upgrade call
                    // never sends the token.
                    boolean auth = ConfigUtil.Login.equals(endpoint)
                            || ConfigUtil.MobileLogin.equals(endpoint);
                    if (!auth && !ConfigUtil.Upgrade.equals(endpoint)
                            && token != null && !token.isEmpty()) {
                        request.header("token", token);
                    }
                    if (auth) {
                        String model = Build.MODEL;
                        // Falls back to the product name when the model reads "unknown".
                        if ("unknown".equals(model)) model = Build.PRODUCT;
                        // URL-encoding keeps a non-ASCII manufacturer or model name valid as a
                        // header value; the two-space separator is part of the value.
                        request.header("brandAndType", URLEncoder.encode(
                                Build.MANUFACTURER + "  " + model, "UTF-8"))
                                .header("mac", CommonUtil.getMacFromHardware(context))
                                .header("loginType", "2")
                                .header("systemType", "2")
                                .header("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
                    }
                }

                // Plain sends the caller's fields, empty sends nothing, otherwise the single
                // encryptStr field carries the hex ciphertext. gateway is non-null in that last
                // branch because exempt requests are always plain.
                Map<String, String> params = plain ? fields
                        : empty ? Collections.<String, String>emptyMap()
                        : Collections.singletonMap("encryptStr", gateway.ciphertext);
                if (kind == Kind.GET) {
                    HttpUrl.Builder url = chain.request().url().newBuilder();
                    for (Map.Entry<String, String> item : params.entrySet()) {
                        url.addQueryParameter(item.getKey(), item.getValue());
                    }
                    // Parameters are appended to the original URL, which send guaranteed has no
                    // query of its own.
                    request.url(url.build()).get();
                } else if (kind == Kind.JSON) {
                    // Plain JSON posts the caller's JSON text; otherwise the body is a JSON object
                    // holding only encryptStr.
                    request.post(RequestBody.create(JSON,
                            plain ? payloadJson : new Gson().toJson(params)));
                } else if (kind == Kind.FORM) {
                    FormBody.Builder form = new FormBody.Builder();
                    for (Map.Entry<String, String> item : params.entrySet()) {
                        form.add(item.getKey(), item.getValue());
                    }
                    request.post(form.build());
                } else {
                    MultipartBody.Builder multipart = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM);
                    for (Map.Entry<String, String> item : params.entrySet()) {
                        multipart.addFormDataPart(item.getKey(), item.getValue());
                    }
                    // Every file goes under the same part name fileField, after the fields, typed
                    // as octet-stream.
                    for (File file : files) {
                        multipart.addFormDataPart(fileField, file.getName(),
                                RequestBody.create(BINARY, file));
                    }
                    request.post(multipart.build());
                }

                Response response = null;
                try {
                    response = chain.proceed(request.build());
                    // The requestId is logged so a log line can be tied to the id sent in the
                    // header; exempt calls have none.
                    String context = method + " " + path + " HTTP=" + response.code()
                            + (gateway == null ? "" : " requestId=" + gateway.requestId);
                    // Built only when logBusinessDiagnostics is set; the notaryId field is reduced
                    // by ResponseDiagnostics.notary to the value or a placeholder.
                    String diagnostics = logBusinessDiagnostics ? context + " notaryId="
                            + ResponseDiagnostics.notary(fields.get("notaryId")) : "";
                    if (!response.isSuccessful()) {
                        if (logBusinessDiagnostics) {
                            Log.w("OssConfigDiag", diagnostics + " businessCode=<unavailable> reason=http-error");
                        }
                        Log.w("GatewayHttp", context);
                        // The error body is replaced with an empty one, so the gateway's error
                        // text never reaches the callback; send turns the status into fail(code).
                        return response.newBuilder().body(ResponseBody.create(JSON, "")).build();
                    }
                    // Reading the body consumes it, which is why the finally can close the
                    // original response while the text lives on.
                    String raw = response.body().string();
                    String readable;
                    if (plainResponse) readable = raw;
                    else {
                        try {
                            // Any decode failure, such as a stale timestamp or a MAC mismatch,
                            // becomes an IOException that reaches onFailure.
                            readable = gateway.decode(raw);
                        } catch (Exception e) {
                            if (logBusinessDiagnostics) {
                                Log.w("OssConfigDiag", diagnostics + " businessCode=<unavailable> reason=response-authentication-failed");
                            }
                            Log.e("GatewayHttp", context + " response authentication failed");
                            throw new IOException("网关响应未通过 V3 校验", e);
                        }
                    }
                    Log.i("GatewayHttp", context + (plainResponse ? " plain" : " verified"));
                    if (logBusinessDiagnostics) {
                        Log.i("OssConfigDiag", diagnostics + " " + ResponseDiagnostics.response(readable));
                    }
                    // The decoded text replaces the envelope, so callers get the same kind of JSON
                    // whether or not the response was encrypted.
                    return response.newBuilder().body(ResponseBody.create(JSON, readable)).build();
                } finally {
                    // Closes the original network response; the returned response holds a new
                    // in-memory body and is unaffected.
                    if (response != null) response.close();
                }
            } catch (IOException e) {
                // IOExceptions, including the verification failure above, pass through unchanged.
                throw e;
            } catch (Exception e) {
                // Any other exception, such as a cipher error while building V3Crypto, is logged
                // by class name only and wrapped as an encoding failure.
                Log.e("GatewayHttp", method + " " + path + " encode: " + e.getClass().getSimpleName());
                throw new IOException("网关请求编码失败", e);
            }
        }
    }
}
