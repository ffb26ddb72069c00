/*
 * Sends form-encoded POST requests on a worker pool through one lazily built, shared Apache
 * HttpClient, and fetches a JSON list of promoted entries whose icons are saved under external
 * storage. initTgMsg, sendMsg and sendTgmsg each hand a Runnable to ThreadPoolUtils, get the
 * client from getHttpClient, encode the map with setPostParams and execute the request. initTgMsg
 * fills the static list and alonelist and sets xzflag once parsing finishes, so getList and
 * getaloneList return null until the first successful fetch. When a send fails, part of the
 * request's "params" JSON is written to LogDB so that LogDB can attach it to a later report.
 */
package com.jallatro.client;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClientManager {
	/**
	 * Eager singleton; the three senders reach the shared client through getInstance rather than
	 * through this.
	 */
	private static HttpClientManager instance = new HttpClientManager();
	private static HttpResponse response2=null;
	private static String urlpath="";
	/**
	 * Filled by initTgMsg with entries whose tgtype is not "3", and replaced by a new list at the
	 * start of each successful fetch, so a caller holding the old reference keeps the old
	 * contents.
	 */
	private static List<TgGameBean> list=null;
	/**
	 * Filled by initTgMsg only with entries whose tgtype is "3".
	 */
	private static List<TgGameBean> alonelist=null;
	/**
	 * Set to true only after initTgMsg has parsed every array element; nothing in this class sets
	 * it back to false.
	 */
	public static boolean xzflag=false;
	private HttpClientManager() {
	};
	
	/**
	 * Root directory for downloaded icons, and also the base that isInsideAlbumPath checks
	 * canonical paths against.
	 */
	public static final String ALBUM_PATH =
		    Environment.getExternalStorageDirectory() + "";
	public static HttpClientManager getInstance() {
		return instance;
	}
	public static List<TgGameBean> getList(){
		return list;
	}
	public static List<TgGameBean> getaloneList(){
		return alonelist;
	}
	private DefaultHttpClient httpClient = null;
	/**
	 * Creates the client on the first call and returns the same instance afterwards, so timeouts,
	 * pool limits and the retry handler are fixed at that point.
	 */
	public DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			//设置组件参数, HTTP协议的版本,1.1/1.0/0.9
			HttpParams params = new BasicHttpParams();
			// This is the wait for a free pooled connection (50 s), separate from the connect and
			// socket read timeouts set below, which are also 50 s each.
			ConnManagerParams.setTimeout(params,50000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			//设置连接超时和 Socket 超时
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpConnectionParams.setConnectionTimeout(params, 50000);
			HttpConnectionParams.setSoTimeout(params,50000);
			// The pool allows 10 connections per host route and 30 in total, shared by all worker
			// tasks through ThreadSafeClientConnManager.
			ConnManagerParams.setMaxConnectionsPerRoute(params,new ConnPerRouteBean(10));
			 ConnManagerParams.setMaxTotalConnections(params, 30);
			 
			 // Redirects are not followed, so a 3xx reply reaches initTgMsg as a non-200 status
			 // and its body is discarded.
			 HttpClientParams.setRedirecting(params, false);
			// 禁用检查，以提升连接速度(如果确认链接无误的情况才禁用) 
			HttpConnectionParams.setStaleCheckingEnabled(params, false); 
			// 提高TCP读取效率
			HttpConnectionParams.setTcpNoDelay(params, true);  
			//加大发送\读取缓冲字节
			HttpConnectionParams.setSocketBufferSize(params, 8096);
			
			// Only plain http on port 80 is registered, so this client cannot execute an https URL
			// for any of the MessageManager endpoints.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			
			ClientConnectionManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			//创建HttpClient对象
			httpClient = new DefaultHttpClient(cm, params);
			
			// Called by the client after an IOException to decide whether to send the same request
			// again; executionCount is the number of attempts made so far.
			HttpRequestRetryHandler retry =new HttpRequestRetryHandler(){
				@Override
				public boolean retryRequest(IOException exception,
						int executionCount, HttpContext context) {
					System.out.println("网络异常,再次尝试------");
					System.out.println("----sendMsg--"+executionCount+"---"+exception.toString());
					if(executionCount >= 0){
						return false;
					}
					if(exception instanceof ConnectTimeoutException){
						//Connection  Timeout 重试
						return true;
					}
					if (exception instanceof NoHttpResponseException) {
						// 如果服务器丢掉了连接，那么就重试
						return true;
					}
					if (exception instanceof ClientProtocolException) {
						// 协议错误 如果仅仅是重试一下，或许有帮助
						return true;
					}
					if (exception instanceof ConnectionPoolTimeoutException) {
						return true;
					} 
					if (exception instanceof HttpHostConnectException) {
						return true;
					}
					if (exception instanceof  SSLHandshakeException) {
						// ssl 握手异常
						return false;
					} 
					
					if (exception instanceof InterruptedIOException) {
						// 超时
						return true;
					} 
					if (exception instanceof UnknownHostException) {
						// 服务器不可达
						return false;
					}
					if (exception instanceof ConnectException) {
						// 连接被拒绝
						return true;
					}
					// Fallback: a request without an entity is retried, while one carrying a body,
					// such as an HttpPost, is not.
					HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST); //如果请求被认为是幂等的，那么就重试
					if (!(request instanceof HttpEntityEnclosingRequest))
					{
						return true;
					}
					return false;
				}
			};
			httpClient.setHttpRequestRetryHandler(retry);
		}
		return httpClient;
	}
	/**
	 * Fetches a JSON array from MessageManager.TGURL in the background, turns each element into a
	 * TgGameBean, downloads that bean's icon, and splits the beans between alonelist and list by
	 * tgtype.
	 */
	public void initTgMsg(final Map<String, Object> postParams){
		final HttpClientManager httpManager = HttpClientManager.getInstance();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				HttpResponse response=null;
				DefaultHttpClient httpClient2 = null;
				InputStream is=null;
				String reply="";
				try {
					httpClient2 = httpManager.getHttpClient();
					HttpPost httpPost = new HttpPost(MessageManager.TGURL);
					httpManager.setPostParams(httpPost, postParams);
					response = httpClient2.execute(httpPost);  
					// Only HTTP 200 is parsed; for any other status the entity is consumed so the
					// pooled connection can be reused.
					if(response!=null&&response.getStatusLine().getStatusCode()==200){
						is = response.getEntity().getContent();
						reply = ProperUtil.changeInputStream(is, "utf-8");
						list=new ArrayList<TgGameBean>();
						alonelist=new ArrayList<TgGameBean>();
						JSONArray array = new JSONArray(reply);
						if(list!=null&&list.size()>0){
							 list.clear();
						}
						if(alonelist!=null&&alonelist.size()>0){
							 alonelist.clear();
						}
						for(int i=0;i<array.length();i++){
							JSONObject json = array.getJSONObject(i);
							long   id =json.getLong("id");
							String channelid=json.getString("channelid");
							String vcode=json.getString("vcode");
							String iconUrl=json.getString("iconUrl");
							String iconName=json.getString("iconName");
							String apkUrl=json.getString("apkUrl");
							String title=json.getString("title");
							String content=json.getString("content");
							String tgtype=json.getString("tgtype");
							String tgcl="";
							// An empty tgcl is stored as "-1". A missing key makes getString
							// throw, which ends the whole fetch through the outer catch, leaving
							// xzflag unchanged.
							if(json.getString("tgcl")==null||json.getString("tgcl").equals("")){
								tgcl="-1";
							}else{
								tgcl=json.getString("tgcl");
							}
							String adid=json.getString("adid");
							TgGameBean bean=new TgGameBean();
							bean.setChannelid(channelid);
							bean.setId(id);
							bean.setVcode(vcode);
							bean.setIconUrl(iconUrl);
							bean.setIconName(iconName);
							bean.setApkUrl(apkUrl);
							bean.setTitle(title);
							bean.setContent(content);
							bean.setTgtype(tgtype);
							bean.setTgcl(tgcl);
							bean.setAdid(adid);
							// Each icon is downloaded synchronously before the next element is
							// read, with a 20 s connect timeout and no read timeout set.
							URL url = new URL(iconUrl); 
							HttpURLConnection conn=null;
							InputStream input = null; 
							FileOutputStream fos=null;
							try {
								conn = (HttpURLConnection) url.openConnection();  
								conn.setRequestMethod("GET"); 
								conn.setConnectTimeout(20000);
								input = conn.getInputStream(); 
								// iconName comes from the server, so it is joined to ALBUM_PATH
								// and checked before any file is opened; a name such as "../x"
								// resolves outside the base and throws, which skips only this
								// icon.
								String iconPath=ALBUM_PATH+"/"+iconName;
								File file = new File(iconPath); 
								if(!isInsideAlbumPath(file)){
									throw new IOException("Icon name outside album path: "+iconName);
								}
								fos = new FileOutputStream(file);
								byte[] buffer = new byte[1024];
								int len = 0; 
								while((len = input.read(buffer)) != -1){
									fos.write(buffer, 0, len);
								}
								// iconPath is set only after the whole stream has been written, so
								// a bean whose download failed is still added to a list, but with
								// no icon path.
								bean.setIconPath(iconPath);
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								// A close that throws here escapes this finally block to the outer
								// catch and stops the loop.
								if(input!=null)
									input.close();
								if(fos!=null)
									fos.close();
								if(conn!=null)
									conn.disconnect();
							}
							// Type "3" goes to alonelist, and every other tgtype goes to list.
							if(bean.getTgtype().equals("3")){
								alonelist.add(bean);
							}else{
								list.add(bean);
							}
						}
						xzflag=true;
					}else{
						System.out.println("response is null");
						if(response!=null) EntityUtils.consume(response.getEntity());
					}
				} catch(Exception e){
					e.printStackTrace();
				}finally{
					try {
					if(is!=null)
						is.close();
					} catch (IOException e) {
					}
				}
			}
		});
	}
	/**
	 * Posts log data to MessageManager.URL. On any failure it saves the lg field of the "params"
	 * JSON under "err", so that LogDB.addLog can append it to its next batch.
	 */
	public void sendMsg(final Map<String, Object> postParams) {
		final HttpClientManager httpManager = HttpClientManager.getInstance();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					DefaultHttpClient httpClient2 = httpManager.getHttpClient();
					HttpPost httpPost = new HttpPost(MessageManager.URL);
					httpManager.setPostParams(httpPost, postParams);
					Log.i("数据发送","开始发送...");
					// Consuming the entity returns the connection to the pool; the reply itself is
					// ignored.
					EntityUtils.consume(httpClient2.execute(httpPost).getEntity());
					System.out.println("---发送结束...");
					Log.i("数据发送","发送结束...");
				} catch (Exception e) {
					Log.i("数据发送","出现异常，把错误信息保存到客户端");
					try {
						JSONObject json = new JSONObject(postParams.get("params").toString());
						String msg=json.getString("lg");
						String[] arr=msg.split("#");
						StringBuffer sb=new StringBuffer();
						// The message is a list of '#'-separated entries and only the first 20 are
						// kept; for example, 25 entries store entries 0 to 19, each followed by
						// '#'.
						if(arr.length>20){
							for(int i=0;i<20;i++){
								sb.append(arr[i]).append("#");
							}
							LogDB.getInstance().putValue("err", sb.toString());
						}else{
							LogDB.getInstance().putValue("err", msg);
						}
					} catch (Exception err) {
						// If "params" is missing or is not JSON, the failure is dropped without
						// being stored.
						return;
					}
				}
			}
		});
	}
	/**
	 * Posts to MessageManager.SENDTGURL. On failure it stores the whole "params" JSON under
	 * "errmsg", which LogDB.addTgLog reads and clears.
	 */
	public void sendTgmsg(final Map<String, Object> postParams){
		final HttpClientManager httpManager = HttpClientManager.getInstance();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					DefaultHttpClient httpClient2 = httpManager.getHttpClient();
					HttpPost httpPost = new HttpPost(MessageManager.SENDTGURL);
					httpManager.setPostParams(httpPost, postParams);
					System.out.println("开始发送...");
					EntityUtils.consume(httpClient2.execute(httpPost).getEntity());
					System.out.println("发送结束...");
				} catch (Exception e) {
					try {
						System.out.println("出现异常，把错误信息保存到客户端");
						JSONObject json = new JSONObject(postParams.get("params").toString());
						LogDB.getInstance().putValue("errmsg", json.toString());
					} catch (Exception err) {
						return;
					} 
				}
			}
		});
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * separator is appended to the base so that a sibling such as /sdcardx/a does not pass as
	 * inside /sdcard.
	 */
	private static boolean isInsideAlbumPath(File file) throws IOException {
		String base = new File(ALBUM_PATH).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}
	
	/**
	 * Turns every map entry into a form field through String.valueOf, so a null value is sent as
	 * the text "null". The body is sent as UTF-8 URL-encoded form data.
	 */
	public void setPostParams(HttpPost httpPost, Map<String, Object> postParams)
			throws Exception {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Iterator<Entry<String, Object>> it = postParams.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			String value = String.valueOf(entry.getValue());
			nameValuePairs.add(new BasicNameValuePair(key, value));
		}
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	}
	
}
