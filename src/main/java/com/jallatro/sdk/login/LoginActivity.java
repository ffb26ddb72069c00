/*
 * Drives a login screen: it reads the account and password fields, checks them, and hands them to
 * an ILoginPresenter, which reports back through fail() or success(). onCreate wires the views and
 * listeners and loads saved accounts from LoginDbHelper into accountList as "account|password"
 * strings. onResume creates the presenter and refills the fields from PhoneUtil preferences. A
 * drop-down PopupWindow lists accountList through PopupAdapter, and pop, adapter, listView and the
 * static isShow flag are reset together whenever it closes. On success the entered pair is saved
 * both to preferences and to the database before the activity finishes.
 */
package com.jallatro.sdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatro.sdk.login.helper.PhoneUtil;
import com.jallatro.sdk.login.helper.ResourceUtil;
import com.jallatro.sdk.login.helper.ResourceUtils;
import com.brivalin.comm.XLog;
import com.LorvoVia.sdk.utils.Auto_SecretUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements LoginView {
	private EditText editAccount;
	private EditText editPwd;
	private Button btnLogin;

	private TextView txtRegist;
	private TextView txtAgreement;
	
	private TextView txtFindPwd;
	private TextView txtProtect;
	private TextView txtTourist;
	private CheckBox chBoxAgreement;
	
	private ImageView imgClose; 
	
	private WaitingDialog waitingDialog;
	private ILoginPresenter loginPresenter;
	
	/**
	 * The drop-down popup under the account field; it is null whenever no popup has been built or
	 * the last one was closed.
	 */
	private PopupWindow pop; 
	private ImageView downList; 
	private Activity mContext;
	private ListView listView; 
	/**
	 * Saved logins as "account|password", newest first, built by updateLoginInfo; PopupAdapter
	 * reads entries from it and removes them directly.
	 */
	private List<String> accountList;
	private PopupAdapter adapter;
	/**
	 * Time in milliseconds of the last "no records" toast; it starts at 0, so the first tap always
	 * shows the toast.
	 */
	long sTime;
	LoginDbHelper loginDbHelper;
	/**
	 * Whether the drop-down is showing; it is static, so every instance of this activity shares
	 * it.
	 */
	private static boolean isShow = false; 
	
	/**
	 * Acts only when the popup is showing, and clears pop, adapter and listView, so the next tap
	 * on downList builds a fresh list from accountList.
	 */
	public void  popClose(){
		if (pop!= null && pop.isShowing()) {
			pop.dismiss();
			pop=null;
			adapter=null;
			listView=null;
			isShow=false;
		}
	}

	@Override
	public void fail(String str) {
		// Reports a failed login from the presenter: it shows the message and hides the waiting
		// dialog that was shown when the login started.
		Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// The layout and view ids are resolved by name at runtime through ResourceUtils and
		// ResourceUtil.
		setContentView(ResourceUtils.getLayoutResId(mContext, "activity_login"));
		editAccount = (EditText) findViewById(ResourceUtil.getIdsResId(mContext, "editAccout"));
		editPwd = (EditText) findViewById(ResourceUtil.getIdsResId(mContext, "editPwd"));

		btnLogin = (Button) findViewById(ResourceUtil.getIdsResId(mContext, "btnLogin"));
		txtRegist = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtRegist"));
		txtFindPwd = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtFindPwd"));
		txtRegist = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtRegist"));
		txtAgreement = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtAgreement"));
		chBoxAgreement = (CheckBox) findViewById(ResourceUtil.getIdsResId(mContext, "chBoxAgreement"));
		txtProtect = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtProtect"));
		txtTourist = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtTourist"));
		imgClose = (ImageView) findViewById(ResourceUtil.getIdsResId(mContext, "imgClose"));
		downList = (ImageView) findViewById(ResourceUtil.getIdsResId(mContext, "downList"));

		waitingDialog = new WaitingDialog(mContext);
		waitingDialog.setCancelable(false);

		// Must exist before setUpIbtnListeners runs, because that method reads the saved accounts
		// from it at once.
		loginDbHelper=new LoginDbHelper(getApplicationContext());
		
		// A failure while loading saved accounts is only printed, so the screen still opens.
		try {
			setUpIbtnListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both links open WebViewActivity, passing a page address and a title in the extras.
		txtAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://cs.vendor.example/disclaimer.jsp";
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "用户协议");
				mContext.startActivity(intent);
			}
		});
		txtProtect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://cs.vendor.example/jiazhang.jsp";
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "未成年人监护工程");
				mContext.startActivity(intent);
			}
		});

		// Registering and password recovery share RegistActivity; the "operation" extra tells it
		// which flow to run.
		txtRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RegistActivity.class);
				intent.putExtra("operation", "register");
				mContext.startActivity(intent);
			}
		});
		txtFindPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RegistActivity.class);
				intent.putExtra("operation", "lookforPWD");
				mContext.startActivity(intent);
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: agreement box ticked, account non-empty, password
				// non-empty, then account a mobile number or e-mail per PhoneUtil. Input is
				// trimmed, so whitespace-only input counts as empty. Only when all checks pass
				// does the presenter start the login, and the waiting dialog stays up until fail()
				// or success() dismisses it.
				if (chBoxAgreement.isChecked()) {
					String account = editAccount.getText().toString().trim();
					String pwd = editPwd.getText().toString().trim();
					if (account.length() == 0) {
						Toast.makeText(mContext, "账号不能为空", Toast.LENGTH_LONG).show();
					} else if (pwd.length() == 0) {
						Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_LONG).show();
					} else if (!PhoneUtil.isMobileNO(account) && !PhoneUtil.isEmailVaild(account)) {
						Toast.makeText(mContext, "账号无效", Toast.LENGTH_LONG).show();
					} else {
						loginPresenter.login(account, pwd);
						waitingDialog.show();
					}
				}else {
					Toast.makeText(mContext, "请认真阅读星游用户协议", Toast.LENGTH_LONG).show();
				}
			}
		});
		txtTourist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guest login needs no input; like the normal login, it waits for the presenter to
				// call back.
				loginPresenter.loginByMac();
				waitingDialog.show();
			}
		});
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XLog.v("imgClose==");
				// Closing tells LoginModel and the presenter, with the reason "close", before
				// finishing.
				LoginModel.closeLogin();
				loginPresenter.loginFail("close");
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Lets the base class handle the key, then returns false whatever the base class returned.
		super.onKeyDown(keyCode, event);
		XLog.v("-----"+keyCode);
		
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The presenter is created on the first resume only and is kept for later resumes.
		if (loginPresenter == null) {
			loginPresenter = new LoginPresenter(mContext, this);
		}
		// Each resume refills the fields with the last successful login saved by success(); the
		// stored password goes through Auto_SecretUtil.open, and an empty string is the default
		// when nothing was saved.
		String account = PhoneUtil.getStringValue(mContext, "account", "");
		editAccount.setText(account);
		String pwd = Auto_SecretUtil.open(PhoneUtil.getStringValue(mContext, "pwd", ""));
		editPwd.setText(pwd);
	}

	@Override
	protected void onDestroy() {
		// Closes the popup before the activity's window goes away.
		popClose();
		super.onDestroy();
	}

	 /**
	  * Loads the saved accounts first, so that the downList listener has an accountList to check.
	  */
	 public void setUpIbtnListeners() throws Exception {  
        updateLoginInfo();
        
        downList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With records, the first tap builds the adapter, the ListView and a popup as wide
				// as the account field, and shows it below that field. Later taps hide or reshow
				// the same popup according to isShow.
				if(accountList.size()>0){
					if(pop == null){  
				    	if(adapter == null){     
				    		adapter = new PopupAdapter(LoginActivity.this);
				            listView = new ListView(LoginActivity.this);
				            pop = new PopupWindow(listView, editAccount.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
				            listView.setAdapter(adapter);
				            pop.showAsDropDown(editAccount);
				            isShow = true;
				    	}  
				    	
				    }else{
				    	
				    	if(isShow){
				    		if(pop != null){
				    			pop.dismiss();
				    		}
				    		isShow = false;
				    	}else if(!isShow){ 
				    		if(pop != null){
				    			pop.showAsDropDown(editAccount);
				    		}
				    		isShow = true; 
				    	}
				    }  
				}else{
					// With no records, a toast says so at most once every 3000 ms. For example,
					// with sTime at 0 the first tap shows it, and a second tap one second later
					// shows nothing.
					isShow=false;
					 if(System.currentTimeMillis() - sTime > 3000){
						 sTime = System.currentTimeMillis();
						 runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(LoginActivity.this, "亲~您没有登录记录。", Toast.LENGTH_SHORT).show();
							}
						  });
					 }
				}
			}
		});
      
    }
	/**
	 * Feeds accountList into the drop-down; each row shows the account part of an entry and has a
	 * delete button.
	 */
	class PopupAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater layoutInflater;
		String name;
		class Holder {
			TextView tv;
			ImageButton ibtn;
			void setId(int id) {
				tv.setId(id);
				ibtn.setId(id);
			}
			
		}
		public PopupAdapter(){}
		public PopupAdapter(Context context){
			this.context = context;
		}
		public String getAccountPart(String accInfo, int i) {
			if (accInfo.contains("|")) {
				String[] parts = accInfo.split("\\|");
				if (parts != null && parts.length > 0) {
					if (i == 0) {
						accInfo = parts[0];
					} else {
						// an empty password leaves no second part after split
						accInfo = parts.length > 1 ? parts[1] : "";
					}
				}
			}
			return accInfo;
		}
    @Override
    public int getCount() {  
    	return accountList.size();
    }  
    @Override  
    public Object getItem(int position) {  
        return null;
    }  
    @Override  
    public long getItemId(int position) {  
        return position;
    }  
    
    @SuppressLint("ClickableViewAccessibility")
	@Override  
    public View getView(final int position, View viewItem, ViewGroup parent) { 
    	// name is reassigned on every bind and is used only for this row's text.
    	final String nameString = accountList.get(position);
    	name=getAccountPart(nameString, 0);
    	Holder holder;  
        // Rows are recycled: a new row is inflated with its views cached in a Holder set as its
        // tag, and a reused row gets its Holder back from the tag.
        if (viewItem == null) {  
            layoutInflater = LayoutInflater.from(context);
            viewItem= layoutInflater.inflate(ResourceUtil.getLayoutResId(context, "popup"), null); 
            holder=new Holder();
            holder.tv = (TextView) viewItem.findViewById(ResourceUtil.getIdsResId(context, "tv_account"));  
            holder.ibtn = (ImageButton) viewItem.findViewById(ResourceUtil.getIdsResId(context, "ibtn_delete"));
            viewItem.setTag(holder); 
        }else
        {
        	holder=(Holder) viewItem.getTag();
        }  
        if(holder!=null){
        	// The row, text and button ids are set to the position on each bind.
        	viewItem.setId(position);
            holder.setId(position);
            holder.tv.setText(name);  
            // Picking an account acts on the first touch event it receives rather than waiting for
            // a click. It closes the popup, clears the popup state and fills both fields from the
            // entry.
            holder.tv.setOnTouchListener(new View.OnTouchListener() {  
                @SuppressLint("ClickableViewAccessibility")
				@Override  
                public boolean onTouch(View v, MotionEvent event) {  
                    pop.dismiss();
                    pop = null;
                    adapter=null;
                    listView = null;
                    isShow = false;
                    editAccount.setText(getAccountPart(nameString, 0));
                    editPwd.setText(getAccountPart(nameString, 1));
                    return true;  
                }
            }); 
            holder.ibtn.setOnClickListener(new View.OnClickListener(){  
                @Override  
                public void onClick(View v) {  
                	// Removes the entry from the list, and from the database by account name, so
                	// every stored row for that account is deleted. notifyDataSetChanged rebinds
                	// the rows so their listeners capture the new positions, and the popup closes
                	// once the last entry is gone.
                	accountList.remove(position);
                	adapter.notifyDataSetChanged();
                	loginDbHelper.deleteAccount(getAccountPart(nameString, 0));
                	 if(accountList.size()<=0){
                	  pop.dismiss();
                      pop = null;
                      adapter=null;
                      listView = null;
                      isShow = false;
                	 }
                }  
            });   
        }
        return viewItem;  
    }  
}
	/**
	 * Called by the presenter after a good login. It stores the trimmed account and the sealed
	 * password in preferences for onResume, records the pair in the database, and finishes.
	 */
	@Override
	public void success() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}
		PhoneUtil.setString(mContext, "account", editAccount.getText().toString().trim());
		PhoneUtil.setString(mContext, "pwd", Auto_SecretUtil.seal(editPwd.getText().toString().trim()));
		String accountString=editAccount.getText().toString().trim();
		if(!"".equals(accountString)&&accountString!=null){
			// Deleting before inserting keeps one row per account and gives it the newest _id, so
			// query() lists it first next time.
			loginDbHelper.deleteAccount(editAccount.getText().toString().trim());
			loginDbHelper.insert(editAccount.getText().toString().trim(), editPwd.getText().toString().trim());
			finish();
		}else {
			finish();
		}
	
	}
  /**
   * Rebuilds accountList from LoginDbHelper.query, newest first, joining each account and password
   * with "|", the form getAccountPart splits. If the query throws, accountList stays empty or
   * partly filled and the error is only printed.
   */
  public void updateLoginInfo(){
	  try {
		  accountList = new ArrayList<String>();
		  ArrayList<LoginDbHelper.LoginDataInfo> list =loginDbHelper.query();
		  if(list!=null && list.size()>0){
			  for (LoginDbHelper.LoginDataInfo info : list) {  
				  XLog.v("logindbHelper="+info.getAccountid());
				  accountList.add(info.getAccountid()+"|"+info.getPwd());
			  }
			  
		  }
	} catch (Exception e) {
		e.printStackTrace();
	}
	  
  }
}
