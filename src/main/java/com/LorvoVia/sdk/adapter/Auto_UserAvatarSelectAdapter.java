/*
 * Backs a grid of preset avatars as square 64dp image cells made in code, each framed in the
 * highlight colour when it is the selected one. A tap sets the select flag of every bean (1 for
 * the tapped one, 0 for the rest), records it as selected and redraws the grid; the caller reads
 * the choice back with GetHeadAvatar. The selection is compared by reference, so the current bean
 * passed in shows framed only if it is one of the list's objects.
 */
package com.LorvoVia.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.LorvoVia.sdk.bean.userinfo.Auto_HeadAvatarBean;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of the preset avatars; a tap selects one, which GetHeadAvatar then returns.
 */
public class Auto_UserAvatarSelectAdapter extends BaseAdapter {

	private Context mContext;
	private List<Auto_HeadAvatarBean> avatars;
	private Auto_HeadAvatarBean selected;

	public Auto_UserAvatarSelectAdapter(Context context, List<Auto_HeadAvatarBean> avatars, Auto_HeadAvatarBean current) {
		this.mContext = context;
		this.avatars = avatars;
		this.selected = current;
	}

	public Auto_HeadAvatarBean GetHeadAvatar() {
		return selected;
	}

	@Override
	public int getCount() {
		return avatars.size();
	}

	@Override
	public Object getItem(int position) {
		return avatars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are; only new cells get their size and padding.
		ImageView cell = (ImageView) convertView;
		if (cell == null) {
			cell = new ImageView(mContext);
			int size = Auto_PhoneHelper.screenDpToPx(mContext, 64);
			int pad = Auto_PhoneHelper.screenDpToPx(mContext, 4);
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			cell.setPadding(pad, pad, pad, pad);
		}
		final Auto_HeadAvatarBean bean = avatars.get(position);
		// The chosen avatar is framed in the highlight colour.
		cell.setBackgroundColor(bean == selected ? Color.parseColor("#ff6600") : Color.TRANSPARENT);
		// The picture URL is built from the bean's picName through AvatarUrl and drawn with the
		// rounded-rect options.
		ImageLoader.getInstance().displayImage(Auto_CharHelper.AvatarUrl(mContext, bean.getPicName()), cell,
				Auto_ImageLoaderHelper.getInstance().getOptions(Auto_ImageLoaderHelper.TYPE_ROUNDRECT));
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (Auto_HeadAvatarBean b : avatars) {
					b.setSelect(b == bean ? 1 : 0);
				}
				// The constructor's initial selection leaves the beans' select flags untouched;
				// only a tap sets them.
				selected = bean;
				notifyDataSetChanged();
			}
		});
		return cell;
	}
}
