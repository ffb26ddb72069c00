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
	 * url is the address and data is the JSON body. The request runs on a background thread.
	 */
	public final void postJson(String url,String data) {
		OfflineMessageTask task = new OfflineMessageTask(this);
		task.execute(new String[] { url, data, null, null });
	}
}
