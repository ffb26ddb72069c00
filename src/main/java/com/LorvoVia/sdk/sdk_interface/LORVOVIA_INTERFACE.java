/*
 * Keeps one process-wide instance that holds the single host callback and forwards each SDK event
 * to it, doing nothing while no callback is set. addListener replaces any earlier callback instead
 * of adding another, and its context argument is not used. loginBean is a static slot that the
 * login code fills with the host's profile bean.
 */
package com.LorvoVia.sdk.sdk_interface;

import android.content.Context;

import com.LorvoVia.sdk.bean.notify.Auto_NotifyBean;
import com.LorvoVia.sdk.utils.AUTODEBUG;

import java.util.List;

public class LORVOVIA_INTERFACE {
	private final static String tag = "LORVOVIA_INTERFACE";
	private static LORVOVIA_INTERFACE instance; 
	private LORVOVIA_CALLBACK callback;
	public static LORVOVIA_LOGINBEAN loginBean = null;
	
	/**
	 * Creation and lookup both happen under the class lock, so concurrent first calls get the same
	 * instance.
	 */
	public static LORVOVIA_INTERFACE getInstance() {  
        synchronized (LORVOVIA_INTERFACE.class) {  
            if (instance == null) {   
                instance = new LORVOVIA_INTERFACE();  
            }  
            return instance;  
        }  
    } 
	
	public void addListener(Context context,final LORVOVIA_CALLBACK callback){
		synchronized (this) {
			// Passing null clears the callback, after which every forwarder below does nothing.
			this.callback = callback;
		}
	}
	
	/**
	 * This forwarder and the other unsynchronized ones read callback without the lock, while
	 * onRedBGReceive and onUpdateLORVOVIAUserInfo hold it.
	 */
	public void onLoginLORVOVIAFail(){
		if (callback!=null) {
			callback.onLoginLORVOVIAFail();
		}
	}
	
	public void onLoginLORVOVIASucceed(String response){
		if (callback!=null) {
			callback.onLoginLORVOVIASucceed(response);
		}
	}
	
	public void onOpenLORVOVIAWithNoLogin(){
		if (callback!=null) {
			callback.onOpenLORVOVIAWithNoLogin();
		}
	}
	
	public void onReceiveMessage(List<Auto_NotifyBean> list){
		if (callback!=null) {
			callback.onReceiveSysMessage(list);
		}
	}
	
	public void onRedBGReceive(Context context, String data){
		synchronized (this) {
			AUTODEBUG.d(tag, data);
			if (callback!=null) {
				callback.onRedBGReceive(data);
			}
		}
	}
	
	public void onUpdateLORVOVIAUserInfo(Context context, String data){
		synchronized (this) {
			if (callback!=null) {
				callback.onUpdateLORVOVIAUserInfo(data);
			}
		}
	}
	
	public void onUpdateLORVOVIAUserInfoFail(){
		if (callback!=null) {
			callback.onUpdateLORVOVIAUserInfoFail();
		}
	}

}
