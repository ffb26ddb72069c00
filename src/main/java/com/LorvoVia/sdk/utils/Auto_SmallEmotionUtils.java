/*
 * Fetches small emotion-pack details from a server and, when needed, downloads a zip of pictures
 * and unpacks it into the app's files directory. downloadSmallEmotion posts user, channel and
 * game-version fields and parses the JSON reply into EmotionRequestJson. It then downloads only
 * when the server version is higher than the saved one, or when any expected PNG is missing or
 * empty. The saved version is a float preference keyed by the nested class's simple name. It is
 * written only after every zip entry has been extracted, and downloadSuccess reads the same key.
 * Both requests use the client built by getDefaultClient.
 */
package com.LorvoVia.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.LorvoVia.sdk.comm.Auto_SmallEmotionDefine;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于下载小表情包的类
 * 
 */
public class Auto_SmallEmotionUtils {
    /** tag **/
    private static final String TAG = Auto_SmallEmotionUtils.class.getSimpleName();

    /**
     * 向服务器请求小表情包信息，若服务器有更新版本或本地文件丢失则下载
     * 
     * @param context
     * @return
     */
    public static boolean downloadSmallEmotion(Context context) {
        // Network, parse and JSON failures are caught below and give false. The
        // IllegalArgumentException that download throws for an empty URL is unchecked, so it is
        // not caught here.
        try {
            HttpClient httpClient = getDefaultClient();
            String url = Auto_UrlHelper.GetServerUrl();
            HttpPost method = new HttpPost(url);
            List<NameValuePair> pairList = new ArrayList<NameValuePair>();

            // add post param
            NameValuePair pair_userid = new BasicNameValuePair("usercode", Auto_UserHelper.getUserid(context));
            // "mid" and "version" are fixed values, the same in every request.
            NameValuePair pair_mid = new BasicNameValuePair("mid", "1001");
            NameValuePair pair_version = new BasicNameValuePair("version", "104");
            NameValuePair pair_game_version = new BasicNameValuePair("game_version", Auto_UserHelper.getGame_version());
            NameValuePair pair_channelid = new BasicNameValuePair("channelid", Auto_UserHelper.getChannel_id());
            pairList.add(pair_mid);
            pairList.add(pair_userid);
            pairList.add(pair_version);
            pairList.add(pair_channelid);
            pairList.add(pair_game_version);
            // The pairs go into an application/x-www-form-urlencoded body, in the order they were
            // added to the list.
            method.setEntity(new UrlEncodedFormEntity(pairList));

            HttpResponse execute = httpClient.execute(method);
            // check the status
            if (execute.getStatusLine().getStatusCode() == 200) {
                String response = EntityUtils.toString(execute.getEntity());
                AUTODEBUG.i(TAG, "download small emotion ："+response);
                EmotionRequestJson emotion = new EmotionRequestJson(response);
                // Either condition alone starts a full download; for example, matching versions
                // with one PNG missing still download. When both are false the method returns
                // false, even though the pack is already in place.
                if (emotion.hasNewerVersion(context) || emotion.fileLost(context)) {
                    AUTODEBUG.i(TAG, "download small emotion " );
                  return  emotion.download(context);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否下载成功，本地是否有得到 version 版本，同时本地文件也没有丢失。
     * 
     * @param context
     * @return
     */
    public static boolean downloadSuccess(Context context) {
        // The 0.0f default means a version that was never saved counts as not downloaded. Success
        // needs both a positive saved version and every PNG present.
        return Auto_PreferencesUtils.getFloatValue(context, EmotionRequestJson.class.getSimpleName(), 0.0f) > 0.0f
                && !EmotionRequestJson.fileLost(context);
    }

    /**
     * 得到默认的HttpClient
     * 
     * @return
     */
    public static HttpClient getDefaultClient() {
        // Each call builds a new client, with a 5 s connect timeout and a 10 s socket read
        // timeout.
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        return httpClient;
    }

    /**
     * 关于请求下载小表情包中文件的json封装类
     * 
     */
    static class EmotionRequestJson {
        /** tag **/
        private static final String TAG = EmotionRequestJson.class.getSimpleName();
        /** 当前版本号 **/
        private double version;
        /** enotions download url **/
        private String url;
        /** id,status,description **/
        private int id;
        private double status;
        private String description;
        /** multiple **/
        private static final int MULTIPLE = 1000;

        /**
         * 构造函数
         * 
         * @param json
         * @throws JSONException
         */
        public EmotionRequestJson(String json) throws JSONException {
            super();
            JSONObject jsonObject = new JSONObject(json);
            // optInt and optDouble fall back to 0 and NaN when a key is absent. getString and
            // getJSONObject throw JSONException instead, so "description", "content" and
            // "emotions_down" are required.
            this.id = jsonObject.optInt("id");
            this.status = jsonObject.optDouble("status");
            this.description = jsonObject.getString("description");

            // "content" is read as a string holding JSON, so it is parsed a second time before
            // "emotions_down" is taken from it.
            JSONObject object = new JSONObject(jsonObject.getString("content")).getJSONObject("emotions_down");
            this.version = object.getDouble("emotions_version");
            this.url = object.getString("emotions_url");
        }

        /**
         * 小表模包是否丢失
         * 
         * @param context
         * @return
         */
        public static boolean fileLost(Context context) {
            // Each name in smallEmotionNames maps to filesDir/name.png. The loop stops at the
            // first missing or zero-length file, and an empty name list gives false.
            boolean ret = false;
            for (String string : Auto_SmallEmotionDefine.smallEmotionNames) {
                File file = new File(new StringBuilder(context.getFilesDir().getAbsolutePath()).append(File.separator)
                        .append(string).append(".png").toString());
                if (!file.exists() || file.length() <= 0) {
                    AUTODEBUG.i(TAG, "lost file : " + file.getAbsolutePath());
                    ret = true;
                    break;
                }
            }
            return ret;
        }

        /**
         * 判断服务器版本是不是比本地版本更新
         * 
         * @param context
         * @return
         */
        public boolean hasNewerVersion(Context context) {
            // Both versions are multiplied by 1000 and truncated to int before comparing; for
            // example, 1.5 gives 1500 and 2.0 gives 2000, so the server is newer. With nothing
            // saved, the -1.0f default becomes -1000.
            int localVersion = (int) (MULTIPLE * Auto_PreferencesUtils.getFloatValue(context, this.getClass().getSimpleName(),
                    -1.0f));
            int serverVersion = (int) (MULTIPLE * version);
            AUTODEBUG.i(
                    TAG,
                    new StringBuilder("emotion version : ").append(localVersion).append(", current server version : ")
                            .append(serverVersion).append(", hasNewVersion : ").append(localVersion < serverVersion).toString());
            return localVersion < serverVersion;
        }

        /**
         * 当下载成功后，更新此值
         * 
         * @param context
         */
        public void updateVersion(Context context) {
            // Narrows the double to float and stores it under "EmotionRequestJson", the same key
            // that hasNewerVersion and downloadSuccess read.
            Auto_PreferencesUtils.setFloat(context, this.getClass().getSimpleName(), (float) this.version);
        }

        /**
         * 下载
         * 
         * @param context
         * @return
         */
        public boolean download(Context context) {

            // ret becomes true only after every entry has been written and the version saved.
            boolean ret = false;

            // 缓存数据
            byte[] buf = new byte[1024];
            ZipInputStream zipInputStream = null;

            // 下载表情包请求
            HttpClient httpClient = getDefaultClient();
            HttpGet method;
            // A null or empty url throws before any request is made, and the catch blocks below do
            // not handle it.
            if (!TextUtils.isEmpty(url)) {
                method = new HttpGet(url);
            } else {
                throw new IllegalArgumentException("Emotion Pack Download should not be empty, Check out your request");
            }

            // 依次查找新的zip文件,并逐个替换资源
            try {
                HttpResponse execute = httpClient.execute(method);
                // check the status
                if (execute.getStatusLine().getStatusCode() == 200) {
                    // Entries are read straight from the response stream, with no temporary zip
                    // file on disk.
                    zipInputStream = new ZipInputStream(execute.getEntity().getContent());
                } else {
                    throw new IOException("Emotion Pack Download failed: " + execute.getStatusLine());
                }

                // 查找zip中的zipEntry,并解压到应用的files目录中
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                // The trailing separator keeps a sibling folder whose name starts with the same
                // path from passing the startsWith check.
                String filesDirPath = context.getFilesDir().getCanonicalPath() + File.separator;
                while (zipEntry != null) {
                    File file = new File(context.getFilesDir(), zipEntry.getName());
                    // An entry whose canonical path leaves filesDir aborts the extraction. Files
                    // already written stay, and the saved version is not updated.
                    if (!file.getCanonicalPath().startsWith(filesDirPath)) {
                        throw new IOException("Zip entry outside of files directory: " + zipEntry.getName());
                    }
                    // A file that already exists is deleted, and the FileOutputStream below
                    // creates it again from the entry's bytes.
                    if (!file.exists()) {
                        file.createNewFile();
                    } else {
                        file.delete();
                    }

                    // write the content
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    boolean eof = false;
                    try {
                        while (!eof) {
                            // The read returns -1 at the end of the current entry, not the whole
                            // archive, so each entry gets its own file.
                            int bytesRead = zipInputStream.read(buf);
                            if (bytesRead > 0)
                                fileOutputStream.write(buf, 0, bytesRead);
                            else
                                eof = true;
                        }
                    } finally {
                        fileOutputStream.close();
                        // a failure midway leaves no partial picture, so fileLost asks for it again
                        if (!eof)
                            file.delete();
                    }

                    // get next entry
                    zipEntry = zipInputStream.getNextEntry();
                }
                // Saving the version only here means an interrupted download is tried again on the
                // next call.
                updateVersion(context);
                ret = true;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (zipInputStream != null) {
                        // Closing the entry and the stream also releases the HTTP response
                        // content. Errors while closing are only printed.
                        zipInputStream.closeEntry();
                        zipInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        /**
         * @return the version
         */
        public double getVersion() {
            return version;
        }

        /**
         * @return the url
         */
        public String getUrl() {
            return url;
        }

        /**
         * @return the id
         */
        public int getId() {
            return id;
        }

        /**
         * @return the status
         */
        public double getStatus() {
            return status;
        }

        /**
         * @return the description
         */
        public String getDescription() {
            return description;
        }

    }
}
