/*
 * Wraps a login, registration and event-reporting layer around one activity. getInstance stores
 * the activity and builds the singleton, whose constructor reads the app key and creates the XoTD
 * analytics wrapper; it then opens the private preferences file and the DbHelper and replays
 * cached events. Logins, shown or silent, store the returned user id and call setAccount, which
 * reports the login, reports a registration once and tags the analytics account. Recharge events
 * go to both JallatroPlatform and XoTD. All state is static and shared, so every method works on
 * whichever activity the latest getInstance call passed in.
 */
package com.brivalin.comm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.hm.util.xo.SignUtil;
import com.hm.util.xo.JallatroPlatform;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.sdk.login.ILoginPresenter;
import com.jallatro.sdk.login.LoginCallBack;
import com.jallatro.sdk.login.LoginJallaTro;
import com.jallatro.sdk.login.UserBean;

import java.util.ArrayList;

public class XoSdk extends XoPayParam{
	/**
	 * Set by every getInstance call; isInit only checks that it is non-null.
	 */
	private static Activity mActivity;
	public static DbHelper dbHelper;
	private static SharedPreferences sf;
	private static String xoAppKey;
	private static XoTD xoTD;
	public static XoSdk instance;
	/**
	 * False until setLoginType(true); while false, showLoginView only logs and returns.
	 */
	private boolean showLogin=false;
	/**
	 * Time the last login or registration view was opened, shared by both, so opening either
	 * blocks the other for 1500 ms.
	 */
	private long showTime;
	public XoSdk(){
		onSdk_Init();
	}
	public static XoSdk getInstance(Activity act){
		// Set before the constructor runs, because onSdk_Init reads mActivity to get the app key
		// and to create XoTD.
		XoSdk.mActivity=act;
		if(instance == null){
   			instance = new XoSdk();
   			// sf, dbHelper and the replay are set up only on the first call; later calls just
   			// replace the activity.
   			sf = mActivity.getSharedPreferences("xo_sdk_sf", Context.MODE_PRIVATE);
   			if(dbHelper == null || dbHelper.equals(""))dbHelper = new DbHelper(mActivity);
   			updateJallatroPlatform();
   		}			
		return instance;
	}
	public static void xoSdkInit(Context c){
		dbHelper = new DbHelper(c);
	}
	/**
	 * When the app key is empty the key is not stored and xoTD stays null, so every xoTD call
	 * below is skipped.
	 */
	public void onSdk_Init(){
		String appkey=PubUtils.getAppKey(mActivity);
		if(PubUtils.isEmpty(appkey)){
			XLog.v("参数值不对");
			return;
		}else{
			setXoAppKey(appkey);
			SignUtil.setAppKey(getXoAppKey());
			xoTD=XoTD.getInstance(mActivity);
		}
		 
	}
	public static void DeviceInit(Context c){
		xoSdkInit(c);
		JallatroPlatform.postDeviceInit(c);
	}
	private static String getXoAppKey() {
		return xoAppKey;
	}

	public void setXoAppKey(String appKey) {
		xoAppKey = appKey;
	}
	
	/**
	 * True as soon as any getInstance call has run, whether or not the app key was found.
	 */
	public static boolean isInit(){
		if(null != mActivity){
			return true;
		}else return false;
	}	
	
	public void onLogin(){	
		if(!isInit()) return; //判断是否初始化成功
		final String accountid = get_accountid();
		// Server id and passport are sent as a fixed "1"; accountid comes from get_accountid,
		// which the login callbacks set.
		JallatroPlatform.getInstance(mActivity).postlogin(accountid, "1", PubUtils.getAppID(mActivity),
				"1", accountid);
		XLog.v("accountid="+accountid+"--serverid--1");
	}
	
	public void setAccount(){
		if(!isInit()) return; //判断是否初始化成功
		String accountid = get_accountid();
		onLogin();
		// setAccount writes "register" right after this check, so the registration is posted only
		// on the first setAccount for this preferences file. When sf is null, getStringValue
		// returns "" and setStringValue does nothing, so the registration is posted every time.
		if(getStringValue("register_event").equals("")|| getStringValue("register_event") == null)
			doRegisterEvent(accountid,"1",PubUtils.getAppID(mActivity),_roleid);
		setStringValue("register_event", "register");
		if(xoTD != null) xoTD.setAccount(accountid, accountid, "1");
	}
	/**
	 * 读取保存的字符串值
	 * 
	 * @param key
	 *            关键值
	 * @return 关键值对应的字符串，未初始化时返回空串
	 */
	public String getStringValue(String key) {
		if (sf == null) return "";
		return sf.getString(key, "");
	}
	public void setStringValue(String key, String value) {
		if (null != sf) {
			SharedPreferences.Editor sharedata = sf.edit();
			// commit writes synchronously, so the flag is stored before the method returns.
			sharedata.putString(key, value).commit();
		}
	}
	public void doRegisterEvent(String account,String passport,String appid,String roleid){
		if(!isInit()) return; //判断是否初始化成功
		JallatroPlatform.getInstance(mActivity).postregister(account,passport,appid,roleid);
	    XLog.v("reg = "+account);
	}
	/**
	 * amount is in cents: "1500" reports 15.0 as currency and 1500.0 as virtual currency. The order
	 * is the one set with set_orderid, so that doRechargeSuccessEvent reports the same order.
	 */
	public static void doRechargeEvent(String productid,String amount,String testflag){
		if(!isInit() || xoTD == null) return;
		double am=Double.parseDouble(amount)/100;
		xoTD.onChargeRequest(instance.get_orderid(), productid, am, "CNY", Double.parseDouble(amount), "other");
	}
	public void doRechargeSuccessEvent(String testflag,String money,String productname){
		String accountid = get_accountid();
		// An empty account id skips both reports and shows a Toast through runOnUiThread, so the
		// Toast reaches the main thread whatever thread calls this method.
		if(PubUtils.isEmpty(accountid)){
			XLog.v("accountid----获取失败！");
			mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, "参数不对,数据未提交成功.请检查账号信息。", Toast.LENGTH_SHORT).show();
			}
		});
		}
		else{
			// money is divided twice: "1500" gives "15.0" and "150.0" for the two amount
			// arguments.
			JallatroPlatform.getInstance(mActivity).postRecharge(accountid,get_serverid(), PubUtils.getAppID(mActivity), 
					Double.parseDouble(money)/100+"", Double.parseDouble(money)/10+"", productname, productname, get_testflag(), "1",get_orderid(),get_accountid(),get_payType(),"3");
			if(xoTD != null) xoTD.onChargeSuccess(accountid, get_orderid(),money, "CNY", get_payType());
		}
	}
	public void showLoginView(final XoLoginCallBack xoLoginCallBack) {
		if(!isInit()) return; //判断是否初始化成功
		if(!showLogin){
			XLog.v("初始化设置了不打开登录");
			return;
		}else{
			// Example: a view opened at 10,000 ms and a new call at 11,200 ms gives 1,200 < 1,500,
			// so the callback fails and nothing opens. showTime changes only when a view opens.
			if(System.currentTimeMillis()-showTime<1500){
				xoLoginCallBack.loginFail("操作太频繁了。。。");
			}else{
				showTime=System.currentTimeMillis();
				LoginJallaTro.openLogin(mActivity, new LoginCallBack.login() {
					@Override
					public void loginSuccess(UserBean userBean) {
						// A null user calls neither callback.
						if (userBean != null) {
							XLog.v("Login，phone="+userBean.getPhone()+" id="+userBean.getUserId());
							// The id must be stored before setAccount, which reads it back through
							// get_accountid.
							set_accountid(userBean.getUserId());
							setAccount();
							xoLoginCallBack.loginSuccess(userBean);
						}
					}
					@Override
					public void loginFail(String message) {
						xoLoginCallBack.loginFail(message);
					}
				});
			}
		}
	}
	public void SilentLoginView(final XoLoginCallBack xoLoginCallBack) {
		// Only loginFail and silentLoginSuccess forward to the callback; the other presenter
		// methods do nothing.
		LoginJallaTro.openSilentLogin(mActivity, new ILoginPresenter() {

			@Override
			public void registSuccess() {
				
			}

			@Override
			public void registFail(String message) {
				
			}

			@Override
			public void checkVerifyCode(String phoneOrEmail, String verifyCode,
					String type) {
			}

			@Override
			public void sendVerifyCode(String account, String type) {
				
			}

			@Override
			public void regist(String phoneOrEmail, String password, String type) {
				
			}

			@Override
			public void loginSuccess() {
				
			}

			@Override
			public void loginFail(String message) {
				xoLoginCallBack.loginFail(message);
			}

			@Override
			public void silentLoginSuccess(UserBean userBean) {
				if (userBean != null) {
					XLog.v("SilentLogin，phone="+userBean.getPhone()+" id="+userBean.getUserId());
					set_accountid(userBean.getUserId());
					setAccount();
					xoLoginCallBack.loginSuccess(userBean);
				}
			}

			@Override
			public void saveSuccess() {
				
			}

			@Override
			public void saveFail(String message) {
				
			}

			@Override
			public void login(String phone, String pwd) {
				
			}

			@Override
			public void loginByMac() {
				
			}

			@Override
			public void saveRealName(String name, String idcard) {
				
			}
		});
	}
		
	public void setLoginType(boolean showLogin){ //true：显示注册登录界面，false：静默登录
		this.showLogin=showLogin;
		// Choosing silent login starts it at once, with a callback that only logs.
		if(!this.showLogin){
			SilentLoginView(new XoLoginCallBack() {
				@Override
				public void loginSuccess(UserBean userInfo) {
					XLog.v("静默登录成功");
				}
				@Override
				public void loginFail(String errorMsg) {
					XLog.v("静默登录失败");
				}
			});
		}
	}

	
	public void showRegistView(final XoRegistCallBack xoRegistCallBack) {
		// Shares showTime with showLoginView and does not check isInit.
		if(System.currentTimeMillis()-showTime<1500){
			xoRegistCallBack.registFail("操作太频繁了。。。");
		}else{
			showTime=System.currentTimeMillis();
			LoginJallaTro.openRegist(mActivity,new LoginCallBack.regist() {
				@Override
				public void registSuccess() {
					XLog.v("Regist Success");
					xoRegistCallBack.registSuccess();
				}
				@Override
				public void registFail(String message) {
					XLog.v("Regist Fail:"+message);
					xoRegistCallBack.registFail(message);
				}
			});
		}
	}
	public static void onPause(Activity activity){
		// Skipped until getInstance has run with a valid app key, because xoTD stays null
		// otherwise.
		if(!isInit() || xoTD == null)return;
		xoTD.onPause(activity);
	}
	public static void onResume(Activity activity){
		if(!isInit() || xoTD == null)return;
		xoTD.onResume(activity);
	}
	
	 public static void updateJallatroPlatform(){//上报数据库中缓存的数据
		 	try {
		 		// Any exception is caught and printed, which ends the loop at the row that threw.
		 		ArrayList<DbHelper.DataInfo> cachedEvents = dbHelper.query();
	            if(cachedEvents != null && cachedEvents.size() > 0){
	                for(DbHelper.DataInfo data : cachedEvents){
	                	XLog.v("dbHelper="+data.getFlag()+"----"+data.getJson());
	                	// Called with the current activity before each static post; its return
	                	// value is not used.
	                	JallatroPlatform.getInstance(mActivity);
	                    // The stored flag is parsed with PubUtils.parseInt and sent together with
	                    // a fixed 0.
	                    JallatroPlatform.postJallatroPlatform(data.getJson(),PubUtils.parseInt(data.getFlag()),0);
	                }
	            }
	        }catch (Exception e){
	            e.printStackTrace();
	        }
	    }

}
