package net;

public final class OfflineMessageSender {
	private String pendingData = "";
	
	public static OfflineMessageSender instance = null;
	
	public static OfflineMessageSender getInstance(){
		if (instance == null){
			 instance = new OfflineMessageSender();
		}
		return instance;
    }
	
	/**
	 * paramString is the URL and data is the JSON body. The request runs on a background thread.
	 */
	public final void postJson(String paramString,String data) {
		OfflineMessageTask downloadTask = new OfflineMessageTask(this);
		downloadTask.execute(new String[] { paramString, data, null, null });
	}
}
