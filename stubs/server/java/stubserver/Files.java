package stubserver;

import static stubserver.Server.ok;

import stubserver.Server.Fail;
import stubserver.Server.Req;
import stubserver.Server.Reply;

import org.json.JSONObject;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Files and pages: uploads (/GameServer/androidUpload, a multipart file field or a raw body),
 * answered with the URL that serves the file back (/GameServer/upload/NAME); and the plain pages
 * of data.json's "pages" (agreement, disclaimer, guardianship), by path.
 */
final class Files {

    static final Map<String, byte[]> uploads = new HashMap<>();

    static void register() {
        Server.path("/GameServer/androidUpload", Files::upload);
        Server.path("/GameServer/upload/", Files::download);
        for (String page : Store.data.optJSONObject("pages").keySet()) {
            Server.path(page, r -> Server.text("text/html; charset=utf-8", Store.data.getJSONObject("pages").getString(page)));
        }
    }

    static Reply upload(Req r) throws Exception {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String file = r.get("filename", "upload");
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            int part = body.indexOf("filename=\"");
            if (part < 0) throw new Fail(501, "没有文件");
            file = body.substring(part + 10, body.indexOf('"', part + 10));
            int start = body.indexOf("\r\n\r\n", part) + 4;
            body = body.substring(start, body.indexOf("\r\n" + boundary, start));
        }
        if (body.isEmpty()) throw new Fail(501, "没有文件");
        String ext = file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".jpg";
        String name = r.get("userid", "file") + "_" + (uploads.size() + 1) + ext;
        uploads.put(name, body.getBytes(StandardCharsets.ISO_8859_1));
        return ok(new JSONObject().put("url", r.base() + "/GameServer/upload/" + name));
    }

    static Reply download(Req r) {
        String name = r.path.substring("/GameServer/upload/".length());
        byte[] data = uploads.get(name);
        if (data == null) return null;
        String type = URLConnection.guessContentTypeFromName(name);
        return Server.bytes(type == null ? "application/octet-stream" : type, data);
    }
}
