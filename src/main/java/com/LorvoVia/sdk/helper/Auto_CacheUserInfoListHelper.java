/*
 * Keeps one shared, size-bounded LRU cache of user info beans keyed by user id, in front of the
 * user-info database helper. getUserInfo looks in memory, then in the database under the shared
 * read lock, and caches any database hit. On a full miss it broadcasts a download request once per
 * id, until removeDownloadingInfo clears that id. updateUserInfo writes to the database first,
 * then merges into any cached bean and broadcasts completion, while clear() empties both
 * structures and drops the singleton.
 */
package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;

import java.util.LinkedList;

/**
 * User Info List Manage and Cache
 */
public class Auto_CacheUserInfoListHelper {
	private static Auto_CacheUserInfoListHelper instance;
	// log tag
	private final static String TAG = Auto_CacheUserInfoListHelper.class.getSimpleName();
    private final static int ENTRY_SIZE = 2 * 1024;// fixed size counted per cached entry
    
    private  LruCache<String,Auto_BeanUserInfoOneItem> memCache;
	private LinkedList<String> downloadingUserInfos;  // 正在downloading用户信息的列表

	/**
	 * The size limit is maxMemory/8 and every entry counts as ENTRY_SIZE, so the cache holds a
	 * fixed number of users. For example, 67,108,864 / 8 / 2048 gives 4096 entries.
	 */
	private Auto_CacheUserInfoListHelper() {
		// init mem cache
		int maxMemory = (int)Runtime.getRuntime().maxMemory(); 
		memCache = new LruCache<String, Auto_BeanUserInfoOneItem>(maxMemory/8){  
			
	        @Override  
	        protected int sizeOf(String key, Auto_BeanUserInfoOneItem value) { 
	            return ENTRY_SIZE;  
	        }  
	          
		};
		downloadingUserInfos = new LinkedList<String>();
	}
	
	
	/**
	 * Checks instance twice so the class lock is taken only while no instance exists; after
	 * clear() the next call builds a new one.
	 */
	public static Auto_CacheUserInfoListHelper getInstance() {
		if(instance == null) {
			synchronized(Auto_CacheUserInfoListHelper.class) {
				if(instance == null) {
					instance = new Auto_CacheUserInfoListHelper();
				}
			}
		}
		return instance;
	}

    /**
     * force false updates the stored row for the user; force true inserts the bean as a new row.
     */
    private void updateToDB(Context context,Auto_BeanUserInfoOneItem user,boolean force){
      
		if(!force){
			Auto_c_db_help_user_info.userUpdateInfo(context, user);
		}
		else
		{
			Auto_c_db_help_user_info.user_inser_info_2_db(context, user);
		}
    }
	
	/*
	 * clear
	 */
	public void clear() {
		if(memCache != null) {
			memCache.evictAll();  
			memCache  =  null ; 
		}
		if(downloadingUserInfos != null) {
			downloadingUserInfos.clear();
			downloadingUserInfos = null;
		}
		
		instance = null;
	}
	
	public boolean containsKey(String userId){	
		// LruCache.get also marks a found entry as most recently used, so this check affects
		// eviction order; it returns false once clear() has run on this instance.
		return memCache != null && memCache.get(userId) != null;
	}
	
	
	public Auto_BeanUserInfoOneItem getUserInfo(Context context,String userId){
		Auto_BeanUserInfoOneItem user = null;
		try{
			Auto_DBLockHelper.getInstance().lockRead();
			
			user = memCache.get(userId);
			if(user == null){
				user = Auto_c_db_help_user_info.user_get_info(context, userId);
				if(user != null && memCache != null)
					memCache.put(userId, user);
			    else{
					// The read lock is shared, so the list has a lock of its own.
					synchronized (this) {
						// An id stays in the list until removeDownloadingInfo removes it, so
						// repeated misses for the same user send one broadcast, not one per call.
						if(!downloadingUserInfos.contains(userId)){
							downloadingUserInfos.add(userId);
							Auto_BroadcastHelper.sendDownLoadUser(context, userId);
						}
					}
				}
			}		
		}finally{
			Auto_DBLockHelper.getInstance().unLockRead();
		}	
		return user;
	}
	
	
	
	/**
	 * remove the downloading flag of a user
	 */
	public synchronized void removeDownloadingInfo(String mId){
		if(downloadingUserInfos != null && mId != null)
			downloadingUserInfos.remove(mId);
	}
	
	
	
	/*
	 *更新
	 */
	public void updateUserInfo(Context context,Auto_BeanUserInfoOneItem beanUserInfo){
		updateUserInfo(context,beanUserInfo,false);
	}
	
	public void updateUserInfo(Context context,Auto_BeanUserInfoOneItem beanUserInfo,boolean create){
		if(beanUserInfo != null && context != null){
			 updateToDB(context,beanUserInfo,create);
			 if(memCache != null){
				 String id = beanUserInfo.getUserid();
				 // A cached bean is updated in place from the new one and put back, which moves it
				 // to the most recently used end; an uncached user is added only when create is
				 // true.
				 if(memCache.get(id) != null){
									
					 Auto_BeanUserInfoOneItem cacheP = memCache.get(id);
					 cacheP.update(beanUserInfo);
					 memCache.remove(id);
					 memCache.put(id, cacheP);		
			 }
				 else if(create)
					 memCache.put(beanUserInfo.getUserid(),beanUserInfo);
			 
			 // Sent only while the cache exists, whether or not the user was cached; it does not
			 // clear the user's downloading flag.
			 Auto_BroadcastHelper.sendDownloadUserOk(context,beanUserInfo.getUserid());
		 }
	}
	}
	
}
