/*
 * Shows the signed-in user's stored mail for the current game as a paged list read from a local
 * database, and can pull new mail from the server. onResume rebuilds the list from the database.
 * When Auto_HomeActivity.newEmail is set, it also posts a request, merges the reply into the
 * database and rebuilds the list again. Rows are read in pages of 20, using the send time of the
 * last shown row as the cursor, and setFootViewState probes whether an older page exists. A long
 * press selects a row and disables the list; the delete, delete-all and cancel buttons each
 * re-enable it, and the "count/max" header is refreshed after each change.
 */
package com.LorvoVia.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.adapter.Auto_EmailAdapter;
import com.LorvoVia.sdk.bean.email.Auto_EmailBean;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_email;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_ListViewCanDropDownRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Auto_EmailListActivity extends Auto_ActionbarBaseActivity {
  /**
   * Page size for every local query.
   */
  private static final int EMAIL_LOAD_NUM = 20;
  private static final String TAG;
  /**
   * Capacity shown in the header and enforced after a server sync. It starts at 99 and is replaced
   * by Auto_HomeActivity.email_max_num in inflateMenuView; being static, the value is shared by
   * every instance.
   */
  private static int EMAIL_MAX_NUM = 99;
  private Button cancel_btn;
  private Button delALL_btn;
  private Button del_btn;
  /**
   * Together with reply_index, email_type and selected_pos, this describes the row picked by the
   * last long press, which the single-delete button reads.
   */
  private String email_index;
  private int email_type;
  private ArrayList<Auto_EmailBean> emaillist;
  private String game_id;
  /**
   * When true, the next local reload starts over with one 20-row page. setFootViewState resets it
   * to false, so later reloads keep as many rows as were already loaded. initView and a server
   * reply carrying mail set it to true.
   */
  private boolean hasNewEmail;
  /**
   * index and top hold the first visible position and its pixel offset. They are saved when
   * scrolling stops and reapplied after each adapter rebuild.
   */
  private int index;
  private LinearLayout layout_btn;
  private Auto_EmailAdapter mAdapter;
  private Context mContext;
  private Auto_ListViewCanDropDownRefresh mListView;
  private RelativeLayout noMsgTips;
  private TextView num;
  private String reply_index;
  private int selected_pos;
  private int top;
  private String user_id;
  private String user_name;

  static {
    TAG = Auto_EmailListActivity.class.getSimpleName();
  }

  /**
   * The three button listeners are built here, and the fields declared lower down have no
   * initializers, so these values stay. The listeners read the other fields only when clicked,
   * after onCreate has set them.
   */
  public Auto_EmailListActivity() {
    mydelallOnClickListener = new android.view.View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Removes every row for this game and user from the database. The count shown afterwards
        // is re-queried rather than assumed to be zero.
        Auto_c_db_help_email.removeAllEmail(mContext, game_id, user_id);
        emaillist.clear();
        noMsgTips.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mListView.setEnabled(true);
        layout_btn.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        int amount = Auto_c_db_help_email.queryEmailCount(mContext, game_id, user_id);
        num.setText((new StringBuilder(String.valueOf(amount))).append("/").append(EMAIL_MAX_NUM)
          .toString());
      }
    };
    mydelOnClickListener = new android.view.View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The database row is found by the identifiers saved at the long press. selected_pos is
        // already adjusted for header views, so it indexes emaillist directly.
        Auto_c_db_help_email.removeEmailIndex(mContext, game_id, user_id, email_index, reply_index,
          email_type);
        emaillist.remove(selected_pos);
        // -1 clears the highlight set by the long press.
        mAdapter.setSelected(-1);
        if (emaillist.size() > 0) {
          noMsgTips.setVisibility(View.GONE);
          mListView.setVisibility(View.VISIBLE);
        } else {
          noMsgTips.setVisibility(View.VISIBLE);
          mListView.setVisibility(View.GONE);
        }
        mListView.setEnabled(true);
        layout_btn.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        int amount = Auto_c_db_help_email.queryEmailCount(mContext, game_id, user_id);
        num.setText((new StringBuilder(String.valueOf(amount))).append("/").append(EMAIL_MAX_NUM)
          .toString());
      }
    };
    mycancelOnClickListener = new android.view.View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Cancel changes no data: it only drops the selection and re-enables the list that the
        // long press disabled.
        mAdapter.setSelected(-1);
        layout_btn.setVisibility(View.GONE);
        mListView.setEnabled(true);
      }
    };
  }

  private android.view.View.OnClickListener mycancelOnClickListener;

  private void getEmailListformData() {
    // Mail older than the keeping time (the little title's "最多保存N天") is removed first.
    long now = Auto_ServerTimeHelper.getInstance(mContext).getServerTimeInMillis();
    for (Auto_EmailBean old : Auto_c_db_help_email.getdeadlineEmailList(mContext, game_id, user_id,
        now, Auto_HomeActivity.email_save_time)) {
      Auto_c_db_help_email.removeEmailIndex(mContext, game_id, user_id, old.getEmailIndex(),
        old.getReplyIndex(), old.getEmailType());
    }
    if (num != null) {
      num.setText(Auto_c_db_help_email.queryEmailCount(mContext, game_id, user_id) + "/" + EMAIL_MAX_NUM);
    }
    // The old size is kept before clearing so that, when hasNewEmail is false, the reload reads
    // exactly that many rows and pages added by scrolling survive a resume. Example: after two
    // load-mores 45 rows are shown, so the reload asks for 45 rows again instead of 20.
    int size = emaillist.size();
    if (size != 0) {
      emaillist.clear();
    }
    if (hasNewEmail) {
      // A cursor of 0 is passed, as for the first page.
      emaillist = Auto_c_db_help_email.getEmailListFromSendtime(mContext, game_id, user_id, 0L,
          EMAIL_LOAD_NUM);
    } else {
      emaillist =
          Auto_c_db_help_email.getEmailListFromSendtime(mContext, game_id, user_id, 0, size);
    }
    // initData builds a fresh adapter on the new list and restores the saved scroll position.
    initData();
    mListView.hideFooterMore();
    if (emaillist.size() > 0) {
      noMsgTips.setVisibility(View.GONE);
      mListView.setVisibility(View.VISIBLE);
      // The last row's send time is the cursor for the next page. The reloaded rows are no page
      // of 20, so their count is not passed: the probe for older mail decides.
      long sendtime = emaillist.get(emaillist.size() - 1).getSendTime();
      setFootViewState(EMAIL_LOAD_NUM, sendtime);
    } else {
      mListView.setVisibility(View.GONE);
      noMsgTips.setVisibility(View.VISIBLE);
    }
  }

  private void getEmailListfromServer() {
    // The spinner is dismissed in both callbacks, on error and on a reply.
    final Auto_c_my_dialog progressBar = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
    progressBar.show();
    noMsgTips.setVisibility(View.GONE);
    mListView.setVisibility(View.VISIBLE);
    HashMap<String, Object> params = new HashMap<String, Object>();
    long sendtime = Auto_c_db_help_email.getLastEmailSendtime(mContext, game_id, user_id);
    params.put("mid", 1037);
    params.put("gameid", game_id);
    params.put("usercode", user_id);
    params.put("click", "email");
    params.put("use_inner_account", Auto_UserHelper.getUse_inner_account(mContext));
    params.put("send_time", sendtime);
    params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
    params.put("game_version", Auto_UserHelper.getGame_version());
    params.put("channelid", Auto_UserHelper.getChannel_id());
    Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params, new Auto_IHttpClientPost() {
      public void hcpoError(final String content) {
        AUTODEBUG.d(TAG, (new StringBuilder("hcpoError content=")).append(content)
          .toString());
        if (progressBar != null && progressBar.isShowing()) {
          progressBar.dismiss();
        }
        Auto_WindowHelper.showTips(mContext, "更新邮件失败");
      }

      public void hcpoOk(final String content) {
        try {
          // The first element of the parse result is taken as the response object. A missing or
          // null email_info leaves jarry null, so the database and list stay unchanged.
          JSONObject jObject = (JSONObject) Auto_JsonParseHelper.parse(content)[0];
          JSONArray jarry = null;
          if (jObject.has("email_info") && !jObject.isNull("email_info")) {
            jarry = jObject.getJSONArray("email_info");
          }
          if (jarry != null && jarry.length() > 0) {
            // Makes the rebuild below start over with a single 20-row page.
            hasNewEmail = true;
            for (int i = 0; i < jarry.length(); i++) {
              JSONObject person = (JSONObject) jarry.get(i);
              Auto_EmailBean emailbean = new Auto_EmailBean(person);
              emailbean.setReceivername(user_name);
              emailbean.setReceiverId(user_id);
              emailbean.setIsdel(0);
              int reCount =
                  Auto_c_db_help_email.queryEmailIndex(mContext, game_id, user_id,
                    emailbean.getEmailIndex());

              // Mail is matched by its email index: an unknown index is inserted, while a known
              // one only has its content and send time updated.
              if (reCount == 0) {
                Auto_c_db_help_email.addEmail(mContext, emailbean);
              } else {

                Auto_c_db_help_email.updateEmailByIndex(mContext, emailbean.getEmailContent(),
                  emailbean.getSendTime(), game_id, user_id, emailbean.getEmailIndex());
              }
            }
            int amount = Auto_c_db_help_email.queryEmailCount(mContext, game_id, user_id);
            // Trims the overflow by removing the earliest mail. Example: with a maximum of 99 and
            // 105 stored, delcount is 6, so six rows are removed and the count is re-read as 99.
            if (amount > EMAIL_MAX_NUM) {
              int delcount = amount - EMAIL_MAX_NUM;
              ArrayList<Auto_EmailBean> re =
                  Auto_c_db_help_email.getTimeEarlyEmail(mContext, game_id, user_id, delcount);
              Iterator<Auto_EmailBean> iterator = re.iterator();
              while (iterator.hasNext()) {
                Auto_EmailBean emailBean = iterator.next();

                Auto_c_db_help_email.removeEmailIndex(mContext, game_id, user_id,
                  emailBean.getEmailIndex(), emailBean.getReplyIndex(), emailBean.getEmailType());
              }
              Auto_WindowHelper.showTips(mContext, "邮箱容量已经达到最大值，系统将自动删除早期的邮件");
              amount = Auto_c_db_help_email.queryEmailCount(mContext, game_id, user_id);
            }
            // Cleared only when the reply carried mail. An empty reply or an error leaves it set,
            // so the next onResume asks the server again.
            Auto_HomeActivity.newEmail = false;
            getEmailListformData();
            mAdapter.notifyDataSetChanged();
            // Overwrites the count that getEmailListformData just wrote, using amount, which is
            // re-read after any trim.
            num.setText((new StringBuilder(String.valueOf(amount))).append("/")
              .append(EMAIL_MAX_NUM).toString());
            Auto_WindowHelper.showTips(mContext, "更新邮件成功");
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Reached after a successful reply and after a JSONException alike, so the spinner closes
        // in both cases.
        if (progressBar != null && progressBar.isShowing()) {
          progressBar.dismiss();
        }
      }
    });
  }

  private void initData() {
    // A new adapter is created on each reload, which drops any long-press highlight, and all list
    // listeners are attached again.
    mAdapter = new Auto_EmailAdapter(mContext, emaillist);
    mListView.setAdapter(mAdapter);
    mListView.setSelectionFromTop(index, top);
    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        // pos counts header rows, so subtracting them gives the index into emaillist and the
        // adapter.
        int position = pos - mListView.getHeaderViewsCount();
        Auto_EmailBean emailbean = (Auto_EmailBean) mAdapter.getItem(position);
        email_index = emailbean.getEmailIndex();
        reply_index = emailbean.getReplyIndex();
        email_type = emailbean.getEmailType();
        selected_pos = position;
        mAdapter.setSelected(position);
        // Disabling the list blocks further clicks until one of the bar's buttons re-enables it.
        mListView.setEnabled(false);
        mAdapter.notifyDataSetChanged();
        layout_btn.setVisibility(View.VISIBLE);
        return true;
      }
    });
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        int position = pos - mListView.getHeaderViewsCount();
        Auto_EmailBean bean = (Auto_EmailBean) mAdapter.getItem(position);
        // The mail is marked read in the database before the detail screen opens with the
        // in-memory bean.
        Auto_c_db_help_email.setEmailRead(mContext, game_id, user_id, bean.getEmailIndex(),
          bean.getReplyIndex());
        Intent it = new Intent(mContext, Auto_EmailActivity.class);
        it.putExtra("email", bean);
        // The class loader is set so the Auto_EmailBean extra can be rebuilt from the intent.
        it.setExtrasClassLoader(Auto_EmailBean.class.getClassLoader());
        mContext.startActivity(it);
      }
    });
    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // remember the scroll position so the list can be restored after reloading
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
          index = mListView.getFirstVisiblePosition();
          View v = mListView.getChildAt(0);
          // Offset of the first visible child from the list's top, or 0 when no child is laid out.
          top = (v == null) ? 0 : v.getTop();

        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {

      }
    });
    mListView.setOnLoadListener(new Auto_ListViewCanDropDownRefresh.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        // Nothing is loaded on an empty list, because the cursor is the last row's send time.
        if (emaillist.size() != 0) {
          long sendtime = emaillist.get(emaillist.size() - 1).getSendTime();
          ArrayList<Auto_EmailBean> tmp =
              Auto_c_db_help_email.getEmailListFromSendtime(mContext, game_id, user_id, sendtime,
                EMAIL_LOAD_NUM);
          emaillist.addAll(tmp);
          // A page shorter than 20 means the end was reached, and the footer is hidden. The probe
          // starts after the new last row.
          setFootViewState(tmp.size(),
            emaillist.get(emaillist.size() - 1).getSendTime());
          mAdapter.notifyDataSetChanged();
        }
      }
    });
  }

  private void initView() {
    noMsgTips =
        (RelativeLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext,
            "auto_id_email_list_no_data_layout"));
    mListView =
        (Auto_ListViewCanDropDownRefresh) findViewById(Auto_ResourceUtils.getIdsResId(mContext,
            "auto_id_email_listview"));
    // Only footer paging is used here; setFootViewState controls the footer.
    mListView.hideHeaderMore();
    layout_btn =
        (LinearLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext,
            "auto_id_email_list_btn"));

    del_btn =
        (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_list_del"));
    delALL_btn =
        (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext,
            "auto_id_email_list_delall"));
    cancel_btn =
        (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext,
            "auto_id_email_list_cancel"));

    cancel_btn.setOnClickListener(mycancelOnClickListener);
    del_btn.setOnClickListener(mydelOnClickListener);
    delALL_btn.setOnClickListener(mydelallOnClickListener);
    emaillist = new ArrayList<Auto_EmailBean>();
    // True, so the first reload reads one 20-row page.
    hasNewEmail = true;
  }

  /**
   * length is the number of rows just loaded. Below 20 the footer is hidden with no query.
   * Otherwise one more page after sendtime is probed, and the footer stays, marked complete, only
   * if that probe returns rows. Example: a load-more returns 20 rows and the probe returns 0, so
   * the footer is hidden.
   */
  private void setFootViewState(int length, long sendtime) {
    if (length < EMAIL_LOAD_NUM) {
      mListView.hideFooterMore();
    } else {
      ArrayList<Auto_EmailBean> older =
          Auto_c_db_help_email.getEmailListFromSendtime(mContext, game_id, user_id, sendtime, EMAIL_LOAD_NUM);
      if (older.size() == 0) {
        mListView.hideFooterMore();
      } else {
        mListView.setAutoLoadMore(false);
        mListView.onLoadMoreComplete();
      }
    }
    // Cleared on every path, so later reloads keep the current row count.
    hasNewEmail = false;
  }

  @Override
  protected View inflateMenuView() {
    View menuLayout =
        this.getLayoutInflater().inflate(
          Auto_ResourceUtils.getLayoutResId(mContext, "auto_email_list_title"), null);
    num =
        (TextView) menuLayout.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
            "auto_id_email_list_right"));
    int amount = Auto_c_db_help_email.queryEmailCount(mContext, game_id, user_id);
    // The maximum is refreshed here before the header text is built.
    EMAIL_MAX_NUM = Auto_HomeActivity.email_max_num;
    num.setText((new StringBuilder(String.valueOf(amount))).append("/").append(EMAIL_MAX_NUM)
      .toString());
    setTitlebarTitle(this.getResources().getString(
      Auto_ResourceUtils.getStringResId(mContext, "auto_my_email")));
    hideTitlebarTitle(false);
    long tmp = Auto_HomeActivity.email_save_time;
    // Integer division by milliseconds per day truncates. Example: 604800000 gives 7, while
    // 172799999 gives 1.
    long day = tmp / (24 * 60 * 60 * 1000);
    setLittleTitlebarTitle("邮箱可保存" + EMAIL_MAX_NUM + "封邮件,邮件最多保存" + day + "天");
    hidelittleTitlebarTitle(false);
    return menuLayout;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    this.setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_email_list_activity"));
    // "0" is used when the preference is missing; user_name falls back the same way.
    user_id = Auto_PreferencesUtils.getStringValue(mContext, "user_id", "0");
    user_name = Auto_PreferencesUtils.getStringValue(mContext, "user_nickname", "0");
    game_id = Auto_UserHelper.getGameId(mContext);
    initView();
  }

  @Override
  protected void onResume() {
    // Stored mail is shown first. The server is queried only when flagged, and its reply triggers
    // a second rebuild.
    getEmailListformData();
    if (Auto_HomeActivity.newEmail) {
      getEmailListfromServer();
    }
    super.onResume();
  }

  @Override
  protected void onTitlebarBackIconClick(View view) {
    finish();
  }

  private android.view.View.OnClickListener mydelallOnClickListener;
  private android.view.View.OnClickListener mydelOnClickListener;
}
