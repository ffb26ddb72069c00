/*
 * Shows one notice passed as the parcelable "notice" extra: onCreate reads it, loads its picture
 * through the shared ImageLoader and sets its text, and inflateMenuView puts its title into the
 * title bar.
 */
package com.LorvoVia.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.notice.Auto_NoticeBean;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One notice of the home screen's carousel (extra "notice"): its title, picture and text.
 */
public class Auto_NoticeActivity extends Auto_ActionbarBaseActivity {

	private Auto_NoticeBean notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Auto_ResourceUtils.getLayoutResId(this, "auto_notice_activity"));
		notice = getIntent().getParcelableExtra("notice");
		// Without the extra the screen closes at once, before any view is filled.
		if (notice == null) {
			finish();
			return;
		}
		int defaultImg = Auto_ResourceUtils.getDrawableResId(this, "auto_notice_default");
		// One placeholder drawable covers loading, an empty URL and a failed load, so the image
		// view shows it in each of those cases.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImg)
				.showImageForEmptyUri(defaultImg).showImageOnFail(defaultImg).cacheInMemory(true).build();
		ImageLoader.getInstance().displayImage(notice.getNoticeIamgeUrl(),
				(ImageView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_notice_img")), options);
		((TextView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_notice_content"))).setText(notice.getNoticeContent());
	}

	@Override
	protected View inflateMenuView() {
		// notice is null when the extra was missing, or if the title bar is built before onCreate
		// has read it; the title is then left unset.
		if (notice != null) {
			setTitlebarTitle(notice.getNoticeTitle());
		}
		// No menu view is supplied: this screen has only its title and the back icon.
		return null;
	}

	@Override
	protected void onTitlebarBackIconClick(View v) {
		finish();
	}
}
