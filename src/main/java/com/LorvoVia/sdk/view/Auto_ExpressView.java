package com.LorvoVia.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.adapter.Auto_SmileImageAdapter;
import com.LorvoVia.sdk.comm.Auto_SmallEmotionDefine;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

/**
 * The emoji panel under a text input: a grid of the downloaded emoji pack and a delete key,
 * added at the end of the screen's root view. A tapped emoji goes into the input as its code
 * "[name]", shown as the picture.
 */
public class Auto_ExpressView {

	private Activity activity;
	private EditText input;
	private View panel;
	private TextView deleteKey;

	public Auto_ExpressView(Activity activity, EditText input, View rootView) {
		this.activity = activity;
		this.input = input;
		panel = activity.getLayoutInflater().inflate(
				Auto_ResourceUtils.getLayoutResId(activity, "auto_express_view"), (ViewGroup) rootView, false);
		GridView grid = (GridView) panel.findViewById(Auto_ResourceUtils.getIdsResId(activity, "auto_id_express_grid"));
		deleteKey = (TextView) panel.findViewById(Auto_ResourceUtils.getIdsResId(activity, "auto_id_express_delete"));
		grid.setAdapter(new Auto_SmileImageAdapter(activity, Auto_SmallEmotionDefine.smallEmotionNames));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				insert("[" + Auto_SmallEmotionDefine.smallEmotionNames[position] + "]");
			}
		});
		((ViewGroup) rootView).addView(panel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void insert(String code) {
		int at = Math.max(input.getSelectionStart(), 0);
		input.getText().insert(at, Auto_SmallEmotionDefine.getExpressionString(activity, code, "\\[\\S*?\\]"));
	}

	public void setDeleteOnClickListener(View.OnClickListener listener) {
		deleteKey.setOnClickListener(listener);
	}

	public void show() {
		panel.setVisibility(View.VISIBLE);
	}

	public void hide() {
		panel.setVisibility(View.GONE);
	}

	public boolean isShow() {
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	/** The icon of the emoji/keyboard switch: the keyboard while the panel shows, else the emoji. */
	public Drawable getEmojiIconSrc(Context context) {
		return context.getResources().getDrawable(Auto_ResourceUtils.getDrawableResId(context,
				isShow() ? "auto_express_keyboard" : "auto_express_emotion"));
	}

	public void recycle() {
		if (panel != null && panel.getParent() != null) {
			((ViewGroup) panel.getParent()).removeView(panel);
		}
		panel = null;
		input = null;
		activity = null;
	}
}
