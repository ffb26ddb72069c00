/*
 * Keeps a numbered log in the "jallatro_log" store inherited from AbstractShare, sends it in
 * batches through MessageManager, and keeps per-day, per-game counters. addLog appends an entry
 * and, once ten entries are held, the key is "tuichu" or flag is 1, joins them with '#', appends
 * any saved send error, resets the count and sends.
 */
package com.jallatro.client;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 本地日志存储,攒够条数后批量上报
 * 
 */
public class LogDB extends AbstractShare {

	private static LogDB db = new LogDB();
	
	private static int size=10;

	private LogDB() {
		super("jallatro_log");
	}

	public static LogDB getInstance() {
		return db;
	}
	
	/**
	 * logSize is read before the increment, so the new entry lands at index logSize. With 9
	 * stored, it becomes log9, logSize+1 reaches 10 and log0 to log9 are sent; old keys stay and
	 * are overwritten from index 0 onward.
	 */
	public void addLog(String key,String data,int flag){
		try {
			int logSize=getIntValue("logSize");
			putValue("logSize", logSize+1);
			Long ltime=ProperUtil.getDateTime();
			
			putValue("log"+logSize, key+":"+data+":"+ltime);
			StringBuilder sb = new StringBuilder();
			 if(logSize+1<size&&!key.equals("tuichu")&&flag!=1){
				 return;
			 }
			
			for(int i=0;i<logSize+1;i++){
				sb.append(getStringValue("log"+i,"0"));
				sb.append("#");
			}
			// The text saved under "err" by a failed HttpClientManager.sendMsg is appended once
			// and then cleared.
			String sberr=getStringValue("err", "");
			if(sberr!=null&&sberr.length()>0){
				sb.append(sberr);
			}
			putValue("logSize", 0);
			putValue("err", "");
			MessageManager.getInstance().sendMsg(sb.toString());
		} catch (Exception e) {
	
		}
	}
	
	/**
	 * Takes the error text saved by a failed sendTgmsg, clears it and passes it along with the new
	 * report; the text is empty when nothing failed.
	 */
	public void addTgLog(String tg,String scName,String scHs){
		String sberr=getStringValue("errmsg", "");
		putValue("errmsg", "");
		MessageManager.getInstance().sendTGMsg(tg, scName, sberr, scHs);
	}
	
	public void logAction(String action, String desc,int flag) {
		addLog(action, desc,flag);
	}

	public void logAction(String action, int desc,int flag) {
		addLog(action, String.valueOf(desc),flag);
	}
	
	/**
	 * The key joins today's date as yyyyMMdd, "yxtgcs" and gid, so counts restart each calendar
	 * day; returns 0 when nothing is stored.
	 */
	public int getCtcs(String gid){
		Date dt = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String today = format.format(dt);
		return getIntValue(today+"yxtgcs"+"_"+gid,0);
	}
	
	public void putCtcs(String gid) {
		Date dt = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String today = format.format(dt);
		int count = getIntValue(today+"yxtgcs"+"_"+gid,0);
		putValue(today+"yxtgcs"+"_"+gid,count+1);
	}
}
