/*
 * Binds user-info items into rows and manages the friend relation from inside the list. Which
 * parts of a row show is fixed when the row is inflated, from bits of showType: 0x10 shows the
 * add-friend button, 4 the online status, 8 the level and popularity texts, and 0x80 the distance,
 * alphabetic section headers, extra right padding and long-press delete. Tapping the button calls
 * the add-friend request and long-pressing the row opens a confirm dialog for the delete request.
 * Both requests report back through PopAttentHttpCallback, which stores the new relation, saves
 * it, refreshes the list and broadcasts the change. Row taps go to an optional
 * PopItemOnClickLister.
 */
package com.LorvoVia.sdk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_HttpSimpleAsyncCallback;
import com.LorvoVia.sdk.db.dao.Auto_FriendDao;
import com.LorvoVia.sdk.dialog.Auto_CustomDialog;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Auto_PopUserInfoAdapter extends Auto_UserAdapter {
    private static final String TAG = Auto_PopUserInfoAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Optional. When it is null, row taps do nothing.
     */
    private PopItemOnClickLister itemOnClickListener = null;

    public Auto_PopUserInfoAdapter(Context mContext,
                                   List<? extends Auto_BeanUserInfoOneItem> infoList, int showType) {
        super(mContext, infoList, showType);
        this.mContext = mContext;
    }


    /**
     * Each row has one holder, and it also serves as that row's click and long-click listener.
     * position is rewritten on every bind, so its handlers always act on the item the row
     * currently shows.
     */
    private class ViewHolder extends UserViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View friendAlphaLayout;
        TextView friendAlphaTex;
        View friendLine;
        RelativeLayout friendItemLayout;
        ImageView friendStatuImg;
        ImageView headImg;
        TextView nicknameTex;
        TextView extra1;
        TextView extra2;
        ImageView extra3;   //性别
        TextView extra4;    //距离
        TextView stateTex;
        View attentLayout;
        TextView attentTex;

        int position;

        @Override
        public void onClick(View v) {
            // Only Auto_BeanFriend items with relation flag 0 send an add request, with a loading
            // indicator and isCancel false. Any other flag shows an "already friends" tip.
            // Non-friend items are ignored.
            AUTODEBUG.i("Auto_UserInfoAdapter", "CLASS_NAME:" + position);

            if (getItem(position) instanceof Auto_BeanFriend) {
                Auto_BeanFriend f = (Auto_BeanFriend) getItem(position);
                if (f.getRelationFlag() == 0) {
                    Auto_AccountHttphelper.addFriends(context,
                            Auto_UserHelper.getUserid(context), f.getUserid(),
                            new PopAttentHttpCallback(context, true, false, f));
                } else {
                    Auto_WindowHelper.showTips(context, "已是好友");
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The long-click listener is attached only in 0x80 mode, where rows are treated as
            // Auto_BeanFriend. Returning true consumes the press, so no normal click follows.
            showCancelAttentDialog((Auto_BeanFriend) getItem(position));
            return true;
        }
    }

    public interface PopItemOnClickLister {
        void onItemOnClick(int pos);
    }

    /**
     * Handles the result of both add and delete requests. isCancel only chooses which failure tip
     * is shown.
     */
    public class PopAttentHttpCallback extends Auto_HttpSimpleAsyncCallback {
        private boolean isCancel;
        private Auto_BeanFriend friend;

        public PopAttentHttpCallback(Context context, boolean isShowLoading,
                                     boolean isCancel, Auto_BeanFriend friend) {
            super(context, isShowLoading);
            this.isCancel = isCancel;
            this.friend = friend;
        }

        @Override
        public void onFailure(Object[] t) {
            super.onFailure(t);
            // If the first element is an Auto_BeanHttpError, the server's description is shown.
            // Otherwise a generic delete-failed or add-failed tip is shown, chosen by isCancel.
            if (t[0] instanceof Auto_BeanHttpError) {
                Auto_BeanHttpError err = (Auto_BeanHttpError) t[0];
                Auto_WindowHelper.showTips(Auto_PopUserInfoAdapter.this.context, err.description);
            } else if (isCancel) {
                Auto_WindowHelper.showTips(Auto_PopUserInfoAdapter.this.context, "删除好友失败");
            } else {
                Auto_WindowHelper.showTips(Auto_PopUserInfoAdapter.this.context, "添加好友失败");
            }
        }

        @Override
        public void onSuccess(Object[] t) {
            super.onSuccess(t);
            // t[0] is expected to be the new relation value as an Integer. It updates the same
            // bean the list holds.
            int relation = (Integer) t[0];
            friend.setRelationFlag(relation);
            // The bean is saved under the current user's id before the refresh. The local
            // broadcast then sends the friend's user id and new relation to other screens.
            Auto_FriendDao.saveToDB(Auto_PopUserInfoAdapter.this.context,
                    Auto_UserHelper.getUserid(Auto_PopUserInfoAdapter.this.context), friend);
            notifyDataSetChanged();
            LocalBroadcastManager.getInstance(Auto_PopUserInfoAdapter.this.context).sendBroadcast(
                    new Intent("LORVOVIA_FRIEND_UPDATE").putExtra(
                            "userid", friend.getUserid()).putExtra("relation",
                            friend.getRelationFlag()));
        }
    }

    private void showCancelAttentDialog(final Auto_BeanFriend item) {
        Auto_CustomDialog.Builder builder = new Auto_CustomDialog.Builder(context);
        // The confirm button reuses the title's string resource, so the positive button shows the
        // dialog title text.
        int titleResId = Auto_ResourceUtils.getStringResId(mContext, "auto_str_user_info_space_dialog_title");
        int messageResId = Auto_ResourceUtils.getStringResId(mContext, "auto_str_user_info_space_tips_content");
        int confirmResId = Auto_ResourceUtils.getStringResId(mContext, "auto_str_user_info_space_dialog_title");
        builder.setTitle(titleResId);
        builder.setMessage(messageResId)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(confirmResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Delete goes through the same callback type with isCancel true, so a
                        // failure shows the delete-specific tip.
                        Auto_AccountHttphelper.DelFriend(context,
                                Auto_UserHelper.getUserid(context), item.getUserid(),
                                new PopAttentHttpCallback(context, true, true, item));
                    }
                }).create().show();
    }

    public void setItemOnClickListener(PopItemOnClickLister listener){
        this.itemOnClickListener = listener;
    }

    @Override
    public View makeView(Context context, final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Everything in this block runs only for a newly inflated row. The showType checks
            // below are not run again on recycled rows, which is fine because showType is fixed
            // per adapter.
            convertView = LayoutInflater.from(context).inflate(Auto_ResourceUtils.getLayoutResId(mContext,"auto_user_item"), null);
            ViewHolder holder = new ViewHolder();
            holder.friendAlphaLayout = convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_contact_alpha_layout"));
            holder.friendLine = convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_contact_item_line"));
            holder.friendAlphaTex = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_contact_alpha_tex"));
            holder.friendItemLayout = (RelativeLayout) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_contact_item_layout"));
            holder.friendStatuImg = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_contact_attent_type_img"));
            holder.headImg = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_user_head_img"));
            holder.nicknameTex = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_user_nickname_tex"));
            holder.extra1 = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_user_extra1"));
            holder.extra2 = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_user_extra2"));
            holder.extra3 = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_user_extra3"));
            holder.extra4 = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_user_extra4"));
            holder.stateTex = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_online_status_tex"));
            holder.attentLayout = convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_user_attent_layout"));
            holder.attentTex = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context,"auto_user_attent_tex"));
            holder.attentLayout.setOnClickListener(holder);
            // Every mask is positive, so the AND result is never negative, and "<= 0" here just
            // means the bit is clear. For example, showType 0x90 keeps the add button, distance
            // and headers, and hides status, level and popularity.
            if ((this.showType & 0x10) <= 0) {
                holder.attentLayout.setVisibility(View.GONE);
            }
            if ((this.showType & 4) <= 0) {
                holder.stateTex.setVisibility(View.GONE);
            }

            if ((this.showType & 8) <= 0) {
                holder.extra1.setVisibility(View.GONE);
                holder.extra2.setVisibility(View.GONE);
            }

            if ((this.showType & 0x80) <= 0) {
                holder.extra4.setVisibility(View.GONE);
            }

            // In 0x80 mode the row's right padding grows by the width of a right-side index view,
            // so content is not drawn under it. Otherwise section headers, bottom line and status
            // image are hidden for good.
            if ((this.showType & 0x80) > 0) {
                int p = convertView.getResources().getDimensionPixelSize(Auto_ResourceUtils.getDimensResId(mContext,"auto_contact_right_index_view_width"));
                holder.friendItemLayout.setPadding(holder.friendItemLayout.getPaddingLeft(), holder.friendItemLayout.getPaddingTop(), holder.friendItemLayout.getPaddingRight() + p, holder.friendItemLayout.getPaddingBottom());
                holder.friendItemLayout.setBackgroundResource(Auto_ResourceUtils.getColorResId(mContext,"auto_inner_color"));
                holder.friendItemLayout.setOnLongClickListener(holder);
            } else {
                holder.friendItemLayout.setOnLongClickListener(null);
                holder.friendAlphaLayout.setVisibility(View.GONE);
                holder.friendLine.setVisibility(View.GONE);
                holder.friendStatuImg.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        }

        ViewHolder mHolder = (ViewHolder) convertView.getTag();
        // The listener is replaced on every bind so that it reports the row's current position,
        // not the one it was first built for.
        mHolder.friendItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null){
                    itemOnClickListener.onItemOnClick(position);
                }
            }
        });
        Auto_BeanUserInfoOneItem info = getItem(position);
        mHolder.position = position;
        updateUserInfo(mHolder, info);
        // Ex_param1, after symbol conversion, is used as a drawable resource name. The tag stores
        // the last name set, so a recycled row showing the same name skips setImageResource. An
        // empty value makes the icon INVISIBLE, which keeps its space in the layout.
        if (!TextUtils.isEmpty(info.getEx_param1())) {
            mHolder.extra3.setVisibility(View.VISIBLE);
            String url = Auto_CharHelper.convertSymbol(info.getEx_param1());
            if (url != null && !url.equals(mHolder.extra3.getTag())) {
                mHolder.extra3.setTag(url);
                mHolder.extra3.setImageResource(Auto_ResourceUtils.getResId(mContext,"drawable",url));
            }
        } else {
            mHolder.extra3.setVisibility(View.INVISIBLE);
        }
        // Without the 0x10 bit the add button stays hidden, as inflation left it.
        if (info instanceof Auto_BeanFriend && (this.showType & 0x10) > 0) {
            mHolder.attentLayout.setVisibility(View.VISIBLE);
            // The current user's own row keeps its space but hides the button, so a user cannot
            // add themselves.
            if (Auto_UserHelper.getUserid(mContext).equals(info.getUserid())) {  //如果是自己
                mHolder.attentLayout.setVisibility(View.INVISIBLE);
            }

            Auto_BeanFriend f = (Auto_BeanFriend) info;
            // Relation 1 gets the disabled background and the "added" label. Any other value gets
            // the normal button and the "add friend" label. The text size and colour are set in
            // both cases so that a recycled row is reset.
            if (f.getRelationFlag() == 1) {
                mHolder.attentLayout.setBackgroundResource(Auto_ResourceUtils.getDrawableResId(mContext,"auto_contact_disable_bg"));
                mHolder.attentTex.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(Auto_ResourceUtils.getDimensResId(mContext, "autoFontSizeSecond")));
                mHolder.attentTex.setText("已添加");
            } else {
                mHolder.attentLayout.setBackgroundResource(Auto_ResourceUtils.getDrawableResId(mContext,"auto_window_comm_btn_shape"));
                mHolder.attentTex.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(Auto_ResourceUtils.getDimensResId(mContext, "autoFontSizeSecond")));
                mHolder.attentTex.setText("加好友");
            }

            mHolder.attentTex.setTextColor(context.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext,"auto_default_text_color")));
        }
        if ((this.showType & 0x80) > 0 && info instanceof Auto_BeanFriend) {
            Auto_BeanFriend f = (Auto_BeanFriend) info;
            String alpha = f.getAlpha();

            // A header is shown when this item's alpha differs from the item before it. Position 0
            // compares with " ", so it shows a header unless its own alpha is " ". With alphas A,
            // A, B, headers appear at positions 0 and 2. The previous item is also cast to
            // Auto_BeanFriend.
            String preAlpha = position - 1 >= 0 ? ((Auto_BeanFriend) getItem(position - 1)).getAlpha() : " ";
            if (!preAlpha.equals(alpha)) {
                mHolder.friendAlphaLayout.setVisibility(View.VISIBLE);
                mHolder.friendAlphaTex.setText(alpha);
            } else {
                mHolder.friendAlphaLayout.setVisibility(View.GONE);
            }
            // Only the last row shows the bottom line.
            if (position == getCount() - 1) {
                mHolder.friendLine.setVisibility(View.VISIBLE);
            } else {
                mHolder.friendLine.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    protected void updateUserInfo(final UserViewHolder holder_, Auto_BeanUserInfoOneItem info) {
        // Does nothing for a null item or for a holder of another type, such as one built by the
        // base adapter.
        if (info == null || !(holder_ instanceof ViewHolder)) {
            return;
        }
        final ViewHolder holder = (ViewHolder) holder_;
        String url = "";
        url = Auto_CharHelper.AvatarUrl(context, info.getPicforuseravatar());
        // The tag remembers the avatar URL already requested for this view. A recycled row showing
        // the same user does not start a second load, while a different URL replaces it.
        if (url != null && !url.equals(holder.headImg.getTag())) {
            holder.headImg.setTag(url);
            ImageLoader.getInstance().displayImage(url, holder.headImg,
                    Auto_ImageLoaderHelper.getInstance().getOptions(Auto_ImageLoaderHelper.TYPE_RIDIUS));
        }

        final String nickname = info.getNickname();
        holder.nicknameTex.setText(Auto_CharHelper.convertSymbol(nickname));
        // Level, popularity and distance labels are always filled, even when showType has hidden
        // those views. Distance is shown in metres.
        holder.extra1.setText("等级：" + info.getGamelevel());
        holder.extra2.setText("人气：" + info.getPopularity());
        holder.extra4.setText("距离：" + info.getDistance() +"米");
    }
}
