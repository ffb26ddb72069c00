/*
 * Shows a red-envelope topic's main post and its replies in a list, reading the local message
 * database first and calling the server when the post is missing locally or was already sent.
 * onCreate runs init_view, init_event and init_data in that order, so the list view exists before
 * initView adds the header and adapter, and the refetch receiver is registered before any data
 * loads. The server success path re-reads the post and replies from the database, marks the post
 * as sent and refreshes the header, footer and like count. Likes from the title bar change the
 * count on screen before the upload and undo it on failure, with the clickable flag holding off
 * repeat requests. The title bar back icon broadcasts the new counts to the main list before
 * finishing.
 */
package com.LorvoVia.sdk.activity.discussion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_ActionbarBaseActivity;
import com.LorvoVia.sdk.adapter.Auto_TopicDetailListViewAdapter;
import com.LorvoVia.sdk.bean.discussion.Auto_BeanZanCaiReply;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.bean.discussion.Auto_RedEnvTopicDetailListViewMainTopicItem;
import com.LorvoVia.sdk.callback.Auto_i_get_off_message;
import com.LorvoVia.sdk.callback.Auto_i_goo_boo_post;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_DiscussionHttpHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class Auto_RedEnvelopesTopicActivity extends Auto_ActionbarBaseActivity {
    private Context mContext; //上下文环境
    private ListView mlistview; //回复列表
    private TextView zan_nums; //赞的数量
    private TextView zan_text; //赞的标题
    private View zan_layout; //赞的布局文件
    private Auto_TopicDetailListViewAdapter mAdapter; //回复列表的数据适配器
    private Auto_RedEnvTopicDetailListViewMainTopicItem headerViewHolder; //主帖布局数据类
    private Auto_MessageItem mainMsgInfo; //主帖的消息包
    private List<Auto_MessageItem> listData; //回复列表的数据
    private View footView; //底部显示的无回复提示视图
    /**
     * Set false while a like upload is in flight and set true again by either upload callback, so
     * only one request runs at a time.
     */
    private boolean clickable = true; //可点击赞
    private String msgSn; //消息sn号
    /**
     * Stays 0 unless getLocalMainData ran with false, and a 0 here makes notifyMainListRefresh do
     * nothing.
     */
    private int message_id; //消息id，
    private String mDiscussion_id; //圈子id

    /**
     * 获取本地数据库主帖信息
     *
     * @param bl_need_download 是否需要拉去数据
     */
    private Auto_MessageItem getLocalMainData(boolean bl_need_download) {
        // Returns null when msgSn is empty or no row matches. With bl_need_download true the row
        // is returned as stored. With false it is also marked sent, both in memory and in the
        // database, and its id is kept in message_id.
        Auto_MessageItem message = null;
        if (!TextUtils.isEmpty(msgSn)) {
            message = Auto_MessageDao
                    .message_get_one_chat_message(mContext, msgSn);
            if (null != message && !bl_need_download) {
                // A stored md5 of "0" is replaced by the sn itself.
                if ("0".equals(message.getMessage_md5_ex())) {
                    message.setMessage_md5_ex(msgSn);
                }
                message.getmMessageContent().setB_send_data_ok(true);
                message.setSendState(0);
                message_id = message.getId();
                Auto_MessageDao.message_set_send_success(mContext, message.getId());
            }
        }
        return message;
    }

    /**
     * 获取本地数据库回复列表数据
     */
    private void getLocalReplyData() {
        // Clears and refills one list object rather than replacing it, because that is the object
        // initView passes to the adapter.
        if (null == listData) {
            listData = new ArrayList<>();
        }
        if (listData.size() > 0) {
            listData.clear();
        }
        // Needs mainMsgInfo to be non-null. Replies are selected by the main post's sn and its
        // receive id.
        ArrayList<Auto_MessageItem> mReplyMsgList = Auto_MessageDao
                .getReplyMessageList(getApplicationContext(),
                        mainMsgInfo.getMessage_sn_ex(), false, mainMsgInfo.getUser_receive_id(), false, true);
        listData.addAll(mReplyMsgList);
    }

    /**
     * 初始化界面数据
     */
    private void init_data() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            msgSn = bundle.getString("msg_sn");
            mDiscussion_id = bundle.getString("group_id");
            // Passing true reads the post without marking it sent, so its stored send state
            // decides the branch below.
            mainMsgInfo = getLocalMainData(true);
            if (null != mainMsgInfo) {
                getLocalReplyData();
                initView();
            } else {
                // With no local post, the activity finishes when offline. Otherwise it fetches
                // with bl_showdialog true so the success callback builds the list, and returns
                // because there is nothing to show yet.
                if (!Auto_PhoneHelper
                        .checkNetworkAndPrompts(mContext)) {
                    exit(0);
                } else {
                    getSvrOfflineData(true);
                }
                return;
            }
            // From here the sn and circle id come from the stored message, not from the intent
            // extras.
            msgSn = mainMsgInfo.getMessage_sn_ex();
            mDiscussion_id = mainMsgInfo.getUser_receive_id();
            // A state of 0 asks the server for fresh counts, but only when the network is up. Any
            // other state just redraws the local replies.
            if (mainMsgInfo.getSendState() == 0) {
                if (Auto_PhoneHelper.checkNetworkAndPrompts(mContext)) {
                    getSvrOfflineData(false);
                }
            } else {
                refreshListView();
            }
        }
    }

    /**
     * 初始化所有的事件
     * 包括广播
     */
    private void init_event() {
        // 注册话题详情更新的广播接收
        IntentFilter intentFilter = new IntentFilter(
                "discussion_update_topic_detail_info");
        // A local broadcast, so only senders inside this app reach it. It is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mUpdateTopiBroadcastReceiver, intentFilter);
    }

    /**
     * 初始化所有的界面控件
     */
    private void init_view() {
        // This must run before init_data, since initView and refreshListView use mlistview.
        mlistview = (ListView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_redenv_topic_centre_lv"));
    }

    /**
     * 离线数据处理
     * <p/>
     * 如果主帖已经不存在，那么就删除
     *
     * @param bl_showdialog 是否需要初始化界面
     */
    private void getSvrOfflineData(final boolean bl_showdialog) {
        // The success callback ignores msgList and re-reads the database, so it depends on the
        // helper having stored the fetched messages first.
        Auto_DiscussionHttpHelper.getDiscussionListFromSvr(mContext,
                mDiscussion_id,
                msgSn,
                new Auto_i_get_off_message() {

                    @Override
                    public void failed(String message) {
                        Auto_WindowHelper.showTips(mContext, "获取领取记录失败");
                    }

                    @Override
                    public void success(List<Auto_MessageItem> msgList, int num,
                                        String title) {
                        // A count of 0 means the server has no such topic, so the local copy is
                        // deleted and the activity finishes.
                        if (0 == num) {
                            Auto_WindowHelper.showTips(mContext, "主话题不存在");
                            if (!TextUtils.isEmpty(msgSn)) {
                                Auto_MessageDao.messageDeleteMessage(
                                        mContext, msgSn);
                            }
                            exit(1);
                        }
                        // Passing false marks the post as sent and sets message_id, which later
                        // lets notifyMainListRefresh broadcast.
                        mainMsgInfo = getLocalMainData(false);
                        if (null != mainMsgInfo) {
                            getLocalReplyData();
                            // initView adds a list header on every call, so it runs only when the
                            // view was not built yet (an earlier fetch may have built it meanwhile).
                            if (bl_showdialog && null == mAdapter) {
                                initView();
                            }
                            refreshListView();
                            // headerViewHolder exists only after initView has run, either earlier
                            // in init_data or just above.
                            headerViewHolder
                                    .updateReplyNums(
                                            mainMsgInfo.getmMessageContent()
                                                    .getM_nums_reply(),
                                            mainMsgInfo.getM_me_had_goo_bl());
                            headerViewHolder.updateRecieveNums();
                            zan_nums.setText(mainMsgInfo.getmMessageContent()
                                    .getM_nums_goo()
                                    + "赞");
                            // The like button is enabled only while the user has not yet liked the
                            // post.
                            setEnableZanView(!mainMsgInfo.getM_me_had_goo_bl());
                            AUTODEBUG.d(TAG, "加载数据完成");
                        } else {
                            AUTODEBUG.e(TAG, "回话数据拉回来了， 数据库还没有。。。。");
                        }
                    }
                });
    }

    /**
     * 初始化回复列表界面
     */
    private void initView() {
        setTitlebarTitle("话题红包");
        if (null != mainMsgInfo) {
            // The header item is built with the screen width and added before setAdapter, so it
            // sits above the replies.
            int width = Auto_PhoneHelper.getScreenWidth(this);
            headerViewHolder = new Auto_RedEnvTopicDetailListViewMainTopicItem(
                    this, mainMsgInfo, width);
            mlistview.addHeaderView(headerViewHolder.getView());
            mAdapter = new Auto_TopicDetailListViewAdapter(
                    this, listData,
                    mainMsgInfo);
            mlistview.setAdapter(mAdapter);
        }
    }

    @Override
    protected View inflateMenuView() {
        // Looks up the like count, like label and like layout views that the like methods later
        // update.
        View m = getLayoutInflater().inflate(
                Auto_ResourceUtils.getLayoutResId(mContext, "auto_discussion_topic_detail_title_layout"), null);
        zan_nums = (TextView) m
                .findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_zan_nums_text"));
        zan_text = (TextView) m
                .findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_zan_btn"));
        zan_layout = m.findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_zan_layout"));
        // The button stays disabled until server data tells whether the user has already liked.
        setEnableZanView(false); // 初始化为灰色
        return m;
    }

    /**
     * 返回键统一交给exit处理
     */
    @Override
    public void onBackPressed() {
        // Unlike the title bar back icon, this does not broadcast counts to the main list.
        exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(Auto_ResourceUtils.getLayoutResId(mContext,"auto_redenv_topic_detail_activity"));
        init_view();
        init_event();
        init_data();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mUpdateTopiBroadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onTitlebarBackIconClick(View titlebarBackIcon) {
        super.onTitlebarBackIconClick(titlebarBackIcon);
        notifyMainListRefresh();
        exit(0);
    }

    @Override
    protected void onTitlebarMenuClick(View m) {
        super.onTitlebarMenuClick(m);
        // Only the like layout is handled. Posts whose data was not sent successfully, or whose
        // send state is 2, are refused with a tip.
        if (m.getId() == Auto_ResourceUtils.getIdsResId(mContext,"auto_id_zan_layout")) {// 点击了赞按钮
            if (!mainMsgInfo.getmMessageContent().isB_send_data_ok()) {// 发送失败
                Auto_WindowHelper.showTips(mContext, "发送失败，请重新发送");
            } else {
                if (mainMsgInfo.getSendState() == 2) {
                    Auto_WindowHelper.showTips(mContext, "发送中不可操作");
                } else {
                    postGooBooSvr();
                }
            }
        }
    }

    /**
     * 赞功能操作函数
     */
    private void postGooBooSvr() {
        // With no network nothing changes on screen. A repeat click while a request is pending is
        // ignored.
        if (!Auto_PhoneHelper.checkNetworkAndPrompts(mContext)) {
            return;
        }
        if (!clickable) {// 如果界面控制没有放开，那么不允许点击
            return;
        }
        clickable = false;
        // The local like state flips before the request, so the count changes at once. For
        // example, 4 likes becomes 5 on giveZan.
        if (mainMsgInfo.getM_me_had_goo_bl()) {
            cancelZan(false);
        } else {
            giveZan();
        }
        // The upload is made after the flip, so it sends the already-toggled mainMsgInfo.
        Auto_DiscussionHttpHelper.goo_boo_upload_svr(mContext, 1,
                mainMsgInfo.getMessage_sn_ex(), mainMsgInfo,
                new Auto_i_goo_boo_post() {

                    @Override
                    public void goo_boo_post_success(Object msg) {
                        // On success the optimistic change is kept and only the click lock is
                        // released.
                        clickable = true;
                    }

                    @Override
                    public void goo_boo_post_failed() {
                        clickable = true;
                        // Undoes the change made before the request.
                        if (mainMsgInfo.getM_me_had_goo_bl()) {
                            cancelZan(false);
                        } else {
                            giveZan();
                        }
                    }
                });

    }

    /**
     * 取消赞
     */
    private void cancelZan(boolean clear_database) {
        // The count is clamped at zero: 0 goes to -1 and back to 0. The button is then enabled
        // again so the user can like once more.
        mainMsgInfo.setM_me_had_goo_bl(false);
        int likes = mainMsgInfo.getmMessageContent().getM_nums_goo();
        likes--;
        if (likes < 0) {
            likes = 0;
        }
        mainMsgInfo.getmMessageContent().setM_nums_goo(likes);
        zan_nums.setText(mainMsgInfo.getmMessageContent().getM_nums_goo()
                + "赞");
        setEnableZanView(true);
    }

    /**
     * 赞的操作
     */
    private void giveZan() {
        // This increments the count, for example 4 to 5, which shows "5赞". The button switches to
        // the liked look only when the scale animation ends.
        mainMsgInfo.setM_me_had_goo_bl(true);
        mainMsgInfo.getmMessageContent().setM_nums_goo(
                mainMsgInfo.getmMessageContent().getM_nums_goo() + 1);
        if (mainMsgInfo.getmMessageContent().getM_nums_goo() > 0) {
            zan_nums.setText(mainMsgInfo.getmMessageContent().getM_nums_goo()
                    + "赞");
        }
        Animation anim = AnimationUtils.loadAnimation(mContext,
                Auto_ResourceUtils.getAnimResId(mContext,"auto_anim_zan_scale"));
        zan_layout.startAnimation(anim);
        // The listener is attached right after startAnimation, and its onAnimationEnd disables the
        // button.
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                setEnableZanView(false);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * 更新赞界面显示信息
     *
     * @param isEnabelBl 是否允许点赞
     */
    private void setEnableZanView(boolean isEnabelBl) {
        // Does nothing before inflateMenuView has set the views. When disabled, the label reads
        // "已赞" and clicks are blocked through setEnabled.
        if (zan_layout != null) {
            if (isEnabelBl) {
                zan_text.setText("赞一个");
                zan_layout
                        .setBackgroundResource(Auto_ResourceUtils.getDrawableResId(
                                mContext, "auto_discussion_zan_bg"));
            } else {
                zan_text.setText("已赞");
                zan_layout
                        .setBackgroundResource(Auto_ResourceUtils.getDrawableResId(mContext,
                                "auto_discussion_zan_disable"));
            }
            zan_layout.setEnabled(isEnabelBl);
        }
    }

    /**
     * 刷新回复列表
     */
    private void refreshListView() {
        // Three cases. If replies exist, the footer is removed. If there are no replies and the
        // post was sent, the "no reply" footer is shown. Otherwise the footer is removed.
        if (null != listData && listData.size() > 0 && mlistview.getAdapter() != null) {
            mlistview.removeFooterView(footView);
        } else if (mainMsgInfo.getmMessageContent().isB_send_data_ok()) {// 是否发送成功
            // The footer is inflated only once and then reused on later refreshes.
            if (null == footView && mlistview.getAdapter() != null) {
                int id = Auto_ResourceUtils.getLayoutResId(mContext,
                        "auto_topic_detail_no_reply_msg_item");
                footView = LayoutInflater.from(this).inflate(id, mlistview, false);
                TextView text = (TextView) footView.findViewById(Auto_ResourceUtils.getIdsResId(
                        mContext, "auto_id_no_reply_msg_text"));
                text.setText("来抢取第一个红包吧");
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                // This measures the header view with unspecified width and height specs.
                headerViewHolder.view.measure(w, h);
            }
            if (null != footView && mlistview.getAdapter() != null) {
                // The footer is removed before it is added, so repeated refreshes never stack two
                // copies.
                mlistview.removeFooterView(footView);
                mlistview.addFooterView(footView);
            }
        } else {
            if (mlistview.getAdapter() != null) {
                mlistview.removeFooterView(footView);
            }
        }
        // Requires mAdapter, so this may run only after initView has built the list.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 通知主列表更新赞、回复数量，并告知是否已无回复
     */
    private void notifyMainListRefresh() {
        // Does nothing unless the post was marked sent in this session. Only posts with send state
        // 0 are reported.
        if (message_id == 0 || null == mainMsgInfo)
            return;
        if (mainMsgInfo.getSendState() == 0) {
            // The header item's copy of the message supplies the counts that are sent.
            mainMsgInfo = headerViewHolder.getMessage_detail();
            Auto_BeanZanCaiReply bean = new Auto_BeanZanCaiReply(
                    mainMsgInfo.getmMessageContent().getM_nums_goo(),
                    mainMsgInfo.getmMessageContent().getM_nums_boo(),
                    mainMsgInfo.getmMessageContent().getM_nums_reply(),
                    mainMsgInfo.getM_me_had_goo_bl(),
                    mainMsgInfo.getM_me_had_boo() == 1,
                    mainMsgInfo.getM_me_had_report_bl());
            Intent intent = new Intent(
                    Auto_AppDefine
                            .addPrefix(
                                    getApplicationContext(),
                                    "define_activity_broadcast_action_update_reply_number"));
            intent.putExtra("c_bean_zan_cai_reply", bean);
            intent.putExtra("id", message_id);
            // An empty reply list adds del_all_reply so the receiver can clear its replies.
            if (null == listData || listData.size() == 0) {
                intent.putExtra("del_all_reply", true);
            }
            // A global broadcast with the app-prefixed action, unlike the local broadcast this
            // activity listens to.
            sendBroadcast(intent);
        }
    }

    /**
     * The result code is not passed on. Every path here just finishes the activity.
     */
    private void exit(int result) {
        finish();
    }

    /**
     * Registered in init_event for "discussion_update_topic_detail_info" and removed in onDestroy.
     */
    private BroadcastReceiver mUpdateTopiBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refetches; the list is built here only if no fetch has built it yet.
            getSvrOfflineData(null == mAdapter);
        }
    };
}
