// Stands in for the S3-compatible object store (the OOS bucket the app's AmazonS3 client uploads
// evidence to). Path-style: /oss/<bucket>/<key> (also /<bucket>/<key>). Multipart upload (initiate,
// upload part, complete, abort, list uploads), plain PUT, GET/HEAD of objects. Objects are files under
// <data dir>/oss/<bucket>/. Request signatures (AWS SigV2/V4) are NOT verified; aws-chunked bodies are
// decoded and Content-MD5 is checked.
package com.gc.savecert.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ObjectStore {
    private static final String NS = "http://s3.amazonaws.com/doc/2006-03-01/";

    static final class Upload {
        String id, key;
        long initiated;
        final Map<Integer, String> etags = new ConcurrentHashMap<>();
    }

    private final File root;
    private final String bucket;
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    ObjectStore(File dataDir, String bucket) {
        this.root = dataDir;
        this.bucket = bucket;
    }

    /** Path of an object relative to the data directory. */
    String rel(String key) {
        return "oss/" + bucket + "/" + key;
    }

    boolean exists(String key) {
        return key != null && !key.isEmpty() && !key.contains("..") && new File(root, rel(key)).isFile();
    }

    boolean handles(String path) {
        return path.startsWith("/oss/") || path.equals("/" + bucket) || path.startsWith("/" + bucket + "/");
    }

    void handle(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String p = path.startsWith("/oss/") ? path.substring(5) : path.substring(1);
        int slash = p.indexOf('/');
        String b = slash < 0 ? p : p.substring(0, slash);
        String key = slash < 0 ? "" : p.substring(slash + 1);
        String m = ex.getRequestMethod();
        if (!bucket.equals(b)) {
            error(ex, 404, "NoSuchBucket", "The specified bucket does not exist", b);
            return;
        }
        if (key.contains("..") || key.startsWith("/")) {
            error(ex, 400, "InvalidArgument", "Invalid object key", key);
            return;
        }
        if (key.isEmpty()) {
            // A GET on the bucket itself is answered only when it asks for the list of multipart
            // uploads. A plain bucket GET, which S3 answers with an object listing, gets 405 here.
            if ("GET".equals(m) && q.containsKey("uploads")) list(ex, q);
            else error(ex, 405, "MethodNotAllowed", "Unsupported bucket request", b);
        } else if ("POST".equals(m) && q.containsKey("uploads")) {
            Upload u = new Upload();
            u.id = State.newGuid();
            u.key = key;
            u.initiated = System.currentTimeMillis();
            uploads.put(u.id, u);
            xml(ex, 200, "<InitiateMultipartUploadResult xmlns=\"" + NS + "\"><Bucket>" + esc(bucket) + "</Bucket><Key>"
                    + esc(key) + "</Key><UploadId>" + u.id + "</UploadId></InitiateMultipartUploadResult>");
        } else if ("PUT".equals(m) && q.containsKey("uploadId")) {
            Upload u = upload(ex, q.get("uploadId"), key);
            if (u == null) return;
            int part;
            try {
                part = Integer.parseInt(q.getOrDefault("partNumber", ""));
            } catch (NumberFormatException e) {
                part = 0;
            }
            if (part < 1 || part > 10000) {
                error(ex, 400, "InvalidArgument", "Part number must be between 1 and 10000", key);
                return;
            }
            byte[] body = body(ex);
            if (body == null) return;
            StubServer.awaitUploadPart();
            File f = new File(root, ".mpu/" + u.id + "/" + part);
            write(f, body);
            String etag = State.md5(body);
            u.etags.put(part, etag);
            ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
            empty(ex, 200);
        } else if ("POST".equals(m) && q.containsKey("uploadId")) {
            complete(ex, q.get("uploadId"), key);
        } else if ("DELETE".equals(m) && q.containsKey("uploadId")) {
            Upload u = upload(ex, q.get("uploadId"), key);
            if (u == null) return;
            uploads.remove(u.id);
            deleteTree(new File(root, ".mpu/" + u.id));
            empty(ex, 204);
        } else if ("PUT".equals(m)) {
            byte[] body = body(ex);
            if (body == null) return;
            write(new File(root, rel(key)), body);
            ex.getResponseHeaders().set("ETag", "\"" + State.md5(body) + "\"");
            empty(ex, 200);
        } else if ("GET".equals(m) || "HEAD".equals(m)) {
            File f = new File(root, rel(key));
            if (!f.isFile()) error(ex, 404, "NoSuchKey", "The specified key does not exist.", key);
            else StubServer.sendFile(ex, f);
        } else {
            error(ex, 405, "MethodNotAllowed", "Unsupported object request", key);
        }
    }

    private Upload upload(HttpExchange ex, String id, String key) throws IOException {
        Upload u = uploads.get(id);
        if (u == null || !u.key.equals(key)) {
            error(ex, 404, "NoSuchUpload", "The specified multipart upload does not exist.", key);
            return null;
        }
        return u;
    }

    private static final Pattern PART = Pattern.compile(
            "<Part>\\s*<PartNumber>\\s*(\\d+)\\s*</PartNumber>\\s*<ETag>\\s*([^<]*)</ETag>\\s*</Part>");

    private void complete(HttpExchange ex, String id, String key) throws IOException {
        Upload u = upload(ex, id, key);
        if (u == null) return;
        byte[] raw = body(ex);
        if (raw == null) return;
        String body = new String(raw, StandardCharsets.UTF_8).replace("&quot;", "\"").replace("&#34;", "\"");
        Matcher mt = PART.matcher(body);
        List<Integer> parts = new ArrayList<>();
        StringBuilder etags = new StringBuilder();
        while (mt.find()) {
            int n = Integer.parseInt(mt.group(1));
            String etag = mt.group(2).trim().replace("\"", "");
            if (!parts.isEmpty() && n <= parts.get(parts.size() - 1)) {
                error(ex, 400, "InvalidPartOrder", "The list of parts was not in ascending order.", key);
                return;
            }
            if (!etag.equalsIgnoreCase(u.etags.get(n))) {
                error(ex, 400, "InvalidPart", "One or more of the specified parts could not be found.", key);
                return;
            }
            parts.add(n);
            etags.append(etag);
        }
        if (parts.isEmpty()) {
            error(ex, 400, "MalformedXML", "The XML you provided was not well-formed.", key);
            return;
        }
        File target = new File(root, rel(key));
        // The stored parts are joined without any check on their sizes. S3 instead refuses with
        // EntityTooSmall when any part but the last is under 5 MiB.
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            for (int n : parts) Files.copy(new File(root, ".mpu/" + u.id + "/" + n).toPath(), out);
        }
        uploads.remove(u.id);
        deleteTree(new File(root, ".mpu/" + u.id));
        byte[] joined = hexBytes(etags.toString());
        String etag = State.md5(joined) + "-" + parts.size();
        xml(ex, 200, "<CompleteMultipartUploadResult xmlns=\"" + NS + "\"><Location>" + esc(StubServer.base(ex)) + "/oss/"
                + esc(bucket) + "/" + esc(key) + "</Location><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
                + "</Key><ETag>\"" + etag + "\"</ETag></CompleteMultipartUploadResult>");
    }

    private void list(HttpExchange ex, Map<String, String> q) throws IOException {
        String prefix = q.getOrDefault("prefix", "");
        int max = 1000;
        try {
            max = Math.min(1000, Integer.parseInt(q.getOrDefault("max-uploads", "1000")));
        } catch (NumberFormatException ignored) {
        }
        TreeMap<String, Upload> sorted = new TreeMap<>();
        // Only prefix and max-uploads are read. Unlike S3, key-marker, upload-id-marker and
        // delimiter are ignored, and the reply carries no NextKeyMarker or NextUploadIdMarker. So
        // when IsTruncated is true, a client cannot page past the first max uploads.
        for (Upload u : uploads.values()) if (u.key.startsWith(prefix)) sorted.put(u.key + "\n" + u.id, u);
        StringBuilder x = new StringBuilder("<ListMultipartUploadsResult xmlns=\"" + NS + "\"><Bucket>")
                .append(esc(bucket)).append("</Bucket><KeyMarker></KeyMarker><UploadIdMarker></UploadIdMarker>")
                .append("<Prefix>").append(esc(prefix)).append("</Prefix><MaxUploads>").append(max)
                .append("</MaxUploads><IsTruncated>").append(sorted.size() > max).append("</IsTruncated>");
        int n = 0;
        for (Upload u : sorted.values()) {
            if (n++ == max) break;
            // Initiator and Owner are always the fixed text "stub", not the account identities
            // that S3 reports.
            x.append("<Upload><Key>").append(esc(u.key)).append("</Key><UploadId>").append(u.id)
                    .append("</UploadId><Initiator><ID>stub</ID><DisplayName>stub</DisplayName></Initiator>")
                    .append("<Owner><ID>stub</ID><DisplayName>stub</DisplayName></Owner>")
                    .append("<StorageClass>STANDARD</StorageClass><Initiated>").append(iso(u.initiated))
                    .append("</Initiated></Upload>");
        }
        xml(ex, 200, x.append("</ListMultipartUploadsResult>").toString());
    }

    /** The request body, with aws-chunked framing removed; null after an error reply. */
    private static byte[] body(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        if ((sha != null && sha.startsWith("STREAMING-")) || (enc != null && enc.contains("aws-chunked"))) {
            raw = dechunk(raw);
            if (raw == null) {
                error(ex, 400, "IncompleteBody", "Malformed aws-chunked body", "");
                return null;
            }
        }
        String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
        if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(hexBytes(State.md5(raw))))) {
            error(ex, 400, "BadDigest", "The Content-MD5 you specified did not match what we received.", "");
            return null;
        }
        return raw;
    }

    private static byte[] dechunk(byte[] raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < raw.length) {
            int eol = i;
            while (eol + 1 < raw.length && !(raw[eol] == '\r' && raw[eol + 1] == '\n')) eol++;
            if (eol + 1 >= raw.length) return null;
            String head = new String(raw, i, eol - i, StandardCharsets.US_ASCII);
            // The header text after ';', which holds the chunk signature, is dropped without a
            // check. S3 instead verifies each chunk signature on signed streaming uploads.
            int semi = head.indexOf(';');
            int size;
            try {
                size = Integer.parseInt((semi < 0 ? head : head.substring(0, semi)).trim(), 16);
            } catch (NumberFormatException e) {
                return null;
            }
            i = eol + 2;
            // Anything after the zero-size chunk, such as trailing checksum headers, is ignored
            // here, whereas S3 reads and validates those trailers.
            if (size == 0) return out.toByteArray();
            if (i + size > raw.length) return null;
            out.write(raw, i, size);
            i += size + 2;
        }
        return null;
    }

    private static byte[] hexBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    private static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteTree(k);
        f.delete();
    }

    private static String iso(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void xml(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.getResponseHeaders().set("x-amz-request-id", State.newGuid().substring(0, 16));
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static void empty(HttpExchange ex, int status) throws IOException {
        ex.getResponseHeaders().set("x-amz-request-id", State.newGuid().substring(0, 16));
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }

    private static void error(HttpExchange ex, int status, String code, String message, String resource)
            throws IOException {
        if ("HEAD".equals(ex.getRequestMethod())) {
            empty(ex, status);
            return;
        }
        xml(ex, status, "<Error><Code>" + code + "</Code><Message>" + esc(message) + "</Message><Resource>"
                + esc(resource) + "</Resource><RequestId>" + State.newGuid().substring(0, 16) + "</RequestId></Error>");
    }
}
