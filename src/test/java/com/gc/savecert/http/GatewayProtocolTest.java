/*
 * Exercises HttpAction's encrypted V3 requests against StubServer, once directly and twice through
 * a relay that alters a single character. send posts the same SMS request and waits on the main
 * looper until the listener records "code message" in result. relayed starts a JDK HttpServer that
 * forwards to StubServer and points AppConfig.SERVICE_PATH at itself. The checks show that the
 * server refuses a request whose signature header was altered, and that HttpAction refuses a reply
 * whose MAC was altered.
 */
package com.gc.savecert.http;

import static com.gc.savecert.AppTestSupport.startServer;
import static com.gc.savecert.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.stubserver.StubServer;
import com.lzy.okgo.model.HttpParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** The V3 gateway protocol as the app's HttpAction meets it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class GatewayProtocolTest {
    private HttpServer relay;
    private String result;

    @Before
    public void server() {
        // A fresh StubServer for each test, so SMS codes from one test aren't seen in the next.
        startServer();
    }

    @After
    public void stop() {
        // Only the second test sets relay; a delay of 0 stops it without waiting for open
        // exchanges.
        if (relay != null) relay.stop(0);
        StubServer.stop();
    }

    @Test
    public void encryptedRequestAndSignedReplyRoundTrip() {
        send(ConfigUtil.SendMsg);
        // The request went out encrypted and signed, and the reply's MAC was verified before
        // HttpAction reported the server's code and message.
        assertEquals("200 成功", result);
        // A stored code for this number shows that the server decrypted the mobile field sent in
        // the request.
        assertNotNull("the server read the encrypted mobile", StubServer.smsCode("13800000000"));
    }

    @Test
    public void tamperedSignaturesAreRefusedEitherWay() throws Exception {
        // A relay before the server changes the last digit of the request's signature.
        send(relayed(true) + "/user-api/sms/send");
        // The gateway's HTTP 401 reaches requestFailed as code 401 with this message.
        assertEquals("401 网关请求失败 HTTP 401", result);
        assertNull("refused before the API ran", StubServer.smsCode("13800000000"));

        // Now it passes the request and changes the last digit of the reply's MAC instead.
        relay.stop(0);
        send(relayed(false) + "/user-api/sms/send");
        // The server accepted this request; only the altered reply is refused, on the client, as
        // code -1.
        assertEquals("-1 请求失败：网关响应未通过 V3 校验", result);
    }

    private void send(String url) {
        // Cleared first, so the wait below ends only on this request's answer.
        result = null;
        HttpParams params = new HttpParams();
        // The empty array passes no value for put's trailing boolean varargs.
        params.put("mobile", "13800000000", new boolean[0]);
        params.put("type", "1", new boolean[0]);
        new HttpAction(RuntimeEnvironment.getApplication()).postForm(false, "", url, params,
                new OnRequestListener<BaseResponseBean>() {
                    @Override
                    public void requestSuccess(BaseResponseBean response) {
                        result = response.getCode() + " " + response.getMessage();
                    }

                    @Override
                    public void requestFailed(int code, String message) {
                        result = code + " " + message;
                    }

                    @Override
                    public void requestFinish() {
                    }
                });
        // OkGo delivers its callbacks on the main looper, so the idling inside waitUntil is what
        // lets result be set.
        waitUntil("reply", () -> result != null);
    }

    /** Starts a relay to the server that alters the request's signature or the reply's MAC; its /api base. */
    private String relayed(boolean request) throws Exception {
        String target = "http://127.0.0.1:" + StubServer.port();
        // Port 0 lets the OS choose a free port, which is read back from getAddress after start.
        relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", ex -> {
            // Forwards method, path and query unchanged to StubServer; only the first value of
            // each header is copied.
            HttpURLConnection c = (HttpURLConnection) new URL(target + ex.getRequestURI()).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                String value = h.getValue().get(0);
                // With request true, the last character of the encrypt header is changed and the
                // body passes unchanged.
                c.setRequestProperty(h.getKey(), request && h.getKey().equalsIgnoreCase("encrypt") ? flipLast(value) : value);
            }
            // Output is always enabled, so the body is forwarded even when it is empty.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(read(ex.getRequestBody()));
            }
            int status = c.getResponseCode();
            // HttpURLConnection throws from getInputStream for error statuses, so 4xx and 5xx
            // bodies are read from the error stream, which the 401 case needs.
            byte[] body = read(status < 400 ? c.getInputStream() : c.getErrorStream());
            // With request false, the request passes untouched and the last character of the reply
            // body changes instead.
            if (!request) body = flipLast(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        relay.start();
        AppConfig.SERVICE_PATH = "http://127.0.0.1:" + relay.getAddress().getPort() + "/api";
        return AppConfig.SERVICE_PATH;
    }

    private static String flipLast(String s) {
        // Always changes the last character: "…a3" becomes "…a0" and "…0" becomes "…1"; an empty
        // string would throw.
        return s.substring(0, s.length() - 1) + (s.endsWith("0") ? "1" : "0");
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads until the end of the stream into memory.
        in.transferTo(out);
        return out.toByteArray();
    }
}
