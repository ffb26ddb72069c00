/*
 * Hosts the discussion screen as a parent fragment. In onActivityCreated it reads the group id,
 * shows or hides the bottom post button, fills two child containers with a message-list fragment
 * and an input fragment, and then wires them together. The input fragment receives the list's
 * scroll listener after a delay. A broadcast registered on a prefixed action switches the group at
 * runtime, and onDestroy unregisters it. Server loading is delegated to the message-list fragment.
 */
package com.LorvoVia.sdk.fragment.discussion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.activity.discussion.Auto_SendMainTopicActivity;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.fragment.Auto_BaseMenuFragment;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.quickreturn.Auto_QuickReturnListViewOnScrollListener;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

/**
 *
 * @ClassName:  Auto_DiscussionFragment
 * @Description: 讨论区界面
 *
 */
public class Auto_DiscussionFragment extends Auto_BaseMenuFragment {

    /**
     * 分组标题布局
     */
    private View WindowTitleLayout;

    /**
     * 头部视图
     */
    private View WindowTopLayout;

    /**
     * 主界面中间布局（显示消息界面）
     */
    private Auto_DiscussionWindowMiddleFragment WindowMiddleLayout;

    /**
     * 主界面底部发帖图标布局
     */
    private View WindowBottomLayout;

    /**
     * 主界面底部输入框布局
     */
    private Auto_DiscussionWindowInputFragment WindowInputLayout;

    private FragmentTransaction m_fragment_transtion;

    /**
     * The default of "0" is kept only when the fragment has no arguments bundle.
     */
    private String groupId = "0";

    private Auto_QuickReturnListViewOnScrollListener listener;

    /**
     * Each broadcast carries the new group id under "group_id" and forwards it to
     * switchDiscussionGroup.
     */
    private BroadcastReceiver updateDiscussionInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String gid = intent.getStringExtra("group_id");
                switchDiscussionGroup(gid);
            }
        }
    };

    /**
     * The group id must already be set by initData, because it is copied into the middle
     * fragment's arguments here.
     */
    private  void add_fragment_view(FragmentTransaction m_fragment_transtion){
        WindowMiddleLayout = new Auto_DiscussionWindowMiddleFragment();
        WindowInputLayout = new Auto_DiscussionWindowInputFragment();
        if(null != m_fragment_transtion)
        {
            Bundle args = new Bundle();
            args.putString("group_id",groupId);
            WindowMiddleLayout.setArguments(args);
            m_fragment_transtion.replace(Auto_ResourceUtils.getIdsResId(getActivity(),"auto_id_discussion_main_window_middle_layout"),WindowMiddleLayout);
            m_fragment_transtion.replace(Auto_ResourceUtils.getIdsResId(getActivity(),"auto_id_discussion_main_window_bottom_input_layout"),WindowInputLayout);
            // The commit is asynchronous, so the child fragments are not yet attached when this
            // method returns.
            m_fragment_transtion.commitAllowingStateLoss();
        }
    }

    private void initData()
    {
        if (getArguments() != null){
            // If the bundle lacks "group_id", getString returns null and groupId becomes null
            // rather than "0".
            groupId = getArguments().getString("group_id");
        }
    }

    private void initView() {
        WindowTitleLayout = getView().findViewById(Auto_ResourceUtils.getIdsResId(getActivity(),"auto_id_discussion_main_window_titile_layout"));
        WindowTitleLayout.setVisibility(View.GONE);
        WindowTopLayout = getView().findViewById(Auto_ResourceUtils.getIdsResId(getActivity(),"auto_id_view_1"));
        WindowTopLayout.setVisibility(View.GONE);
        // This must run after add_fragment_view created the middle fragment and after
        // onActivityCreated looked up the bottom view.
        WindowMiddleLayout.setWindowBottomView(WindowBottomLayout);

        WindowBottomLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),Auto_SendMainTopicActivity.class);
                intent.putExtra("key_group_id",groupId);
                startActivity(intent);
            }
        });

        if(WindowInputLayout == null || WindowMiddleLayout == null || getView() == null)
        {
            return;
        }
        // The 500 ms delay gives the asynchronously committed middle fragment time to build its
        // listener. If the listener is still null then, nothing is passed and nothing retries.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(WindowMiddleLayout.getListener() != null)
                {
                    listener = WindowMiddleLayout.getListener();
                    WindowInputLayout.setListener(listener);
                }
            }
        }, 500);
    }

    public Auto_QuickReturnListViewOnScrollListener getListener() {
        return listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();

        // The post button starts visible and is hidden only when both account login and tourist
        // control are enabled and the user is a tourist.
        WindowBottomLayout =  getView().findViewById(Auto_ResourceUtils.getIdsResId(getActivity(),"iv_discussion_main_bottom_layout"));
        WindowBottomLayout.setVisibility(View.VISIBLE);

        if (Auto_PhoneHelper.isEnabled(getActivity(), "ENABLE_ACCOUNTLOGIN")) {
            if(Auto_HomeActivity.isTourist && Auto_PhoneHelper.isEnabled(getActivity(), "ENABLE_CONTRLTOURIST")){
                WindowBottomLayout.setVisibility(View.GONE);
            }
        }

        // The order matters: the fragments are added before initView, and the receiver is
        // registered last. Because of this, switchDiscussionGroup always finds the middle
        // fragment.
        m_fragment_transtion = getChildFragmentManager().beginTransaction();
        add_fragment_view(m_fragment_transtion);

        initView();

        getActivity().registerReceiver(updateDiscussionInfo,
                new IntentFilter(Auto_AppDefine.addPrefix(getActivity(), "define_activity_broadcast_action_update_discussion_info")));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(Auto_ResourceUtils.getLayoutResId(getActivity(), "auto_discussion_fragment_layout"), container,false);
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(updateDiscussionInfo);
        super.onDestroy();
    }

    @Override
    protected void loadServerData(ILoadServerDataListener listener)
    {
        // Before onActivityCreated the middle fragment does not exist, so the request is dropped
        // and the listener is never called.
        if(WindowMiddleLayout != null)
        {
            WindowMiddleLayout.loadServerData(listener);
        }
    }

    public void switchDiscussionGroup(String gid){
        // The stored id is also what the post button sends to the topic activity.
        this.groupId = gid;
        if (WindowMiddleLayout != null) WindowMiddleLayout.onSwitchDiscussionGroup(this.groupId);
    }
}
