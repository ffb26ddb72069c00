/*
 * EditText for mentioning users as "@name". insertAtStr and resumeTextWithAtInfo record mentions
 * in listAtInfo. refreshAtInfo then finds each name in the text and covers it with an ImageSpan
 * drawn from a chip layout. The TextWatcher records the range of each edit, and after a deletion
 * it drops a mention whose image span is gone. getReplaceAtMessage rewrites mentions into
 * "{[_id_^@name ^]}" markup. Paste inserts clipboard text after emotion parsing.
 */
package com.LorvoVia.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.comm.Auto_SmallEmotionDefine;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 实现@联系人功能
 * */
@SuppressLint("InflateParams")
public class Auto_CallOtherEditText extends EditText implements TextWatcher {

	private Context mContext;
	private static final int ID_PASTE = android.R.id.paste;
	private int start;
	private int end;
	private SpannableString mSpannableString;
	private CallOtherListener mCallback; // 监听是否该显示@界面
	private boolean enableAt = false; // 有无触发@功能
	private boolean manualEnableAt = true; // 是否按下@键
	private List<AtInfo> listAtInfo = new ArrayList<Auto_CallOtherEditText.AtInfo>();
	private boolean deleteByUser = true;

	/**
	 * 支持粘贴后@的操作
	 * 
	 * */
	public interface CallOtherListener {
		/**
		 * 触发@功能
		 * */
		void onTriggerAt();

		/**
		 * 删除某个@的用户
		 * 
		 * @param uname
		 *            此@用户的姓名
		 * 
		 * */
		void onDeleteAtUser(String uname);

		/**
		 * 粘贴后检测到用户
		 * 
		 * @param info
		 *            被@用户
		 * 
		 * */
		void onPasteAddUser(Auto_BeanUserInfoOneItem info);
	}

	public Auto_CallOtherEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initCall();
	}

	private void initCall() {
		addTextChangedListener(this);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		switch (id) {
		case ID_PASTE:
			ClipboardManager mClipboard = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (mClipboard != null) {
				String text = mClipboard.getText().toString();
				// Pasted text gets the same bracket-token parsing as the emotion decorator. It is
				// inserted at the selection end without removing any selected text.
				mSpannableString = Auto_SmallEmotionDefine.getExpressionString(
						getContext(), text.toString(), "\\[\\S*?\\]");
				getText().insert(this.getSelectionEnd(), mSpannableString);
				return true;
			}
			break;
		}
		return super.onTextContextMenuItem(id);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// start and end bound the new text after the edit. Typing one character at 5 gives 5..6.
		// Deleting 3 characters at 5 gives end 2, below start, which afterTextChanged reads as a
		// deletion. Equal-length replacement gives end equal to start and also counts as a
		// deletion.
		this.start = start;
		this.end = start - count + after;
	}

	private String curInput;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (end > start) {
			// Keeps the just-inserted text in curInput.
			if (s != null && s.length() >= end)
				curInput = s.subSequence(start, end).toString();
		} else { // delete text
			Iterator<AtInfo> iterator = listAtInfo.iterator();
			if (iterator != null) {
				AtInfo atInfo;
				while (iterator.hasNext()) {
					atInfo = iterator.next();
					// getSpanStart returns -1 once the mention's image span is no longer attached
					// to the text.
					int spanStart = getText().getSpanStart(atInfo.imageSpan);
					// Only the first mention found detached is removed. deleteByUser is false
					// while deleteAtStr rewrites the text, so that rewrite removes nothing here.
					if (spanStart == -1 && deleteByUser) { // delete
						iterator.remove();
						return;
					}
				}
			}
		}
	}

	private boolean enableTriggerAt() {
		// 在具有@功能并且为手工触发时才允许触发@功能
		return enableAt && manualEnableAt;
	}

	/**
	 * 在光标处插入@用户
	 * 
	 * @param name
	 *            用户姓名
	 * */
	public void insertAtStr(String name, String userId, boolean isReply) {
		AtInfo atInfo = new AtInfo();
		atInfo.name = "@" + name;
		atInfo.isReply = isReply;
		atInfo.userId = userId;
		// Example: with the cursor at 3 and name "Tom", "@Tom " is inserted at 3, giving start 3
		// and end 7. The cursor goes to 7, before the trailing space.
		atInfo.start = this.getSelectionStart();
		atInfo.end = this.getSelectionStart() + atInfo.name.length();
		getText().insert(atInfo.start, atInfo.name + " ");
		setSelection(atInfo.end);
		// If the entry is added, refreshAtInfo then moves the cursor to the end of the text. A
		// duplicate leaves the cursor at atInfo.end.
		addToAtInfoList(atInfo);
	}

	/**
	 * 有效的@信息集合
	 * */
	private void addToAtInfoList(AtInfo atInfo) {
		if (listAtInfo.size() > 0) {
			for (AtInfo info : listAtInfo) {
				// Entries are unique by name, so a second user with the same nickname gets text
				// inserted but no list entry.
				if (info.name.equals(atInfo.name))
					return;
			}
			listAtInfo.add(atInfo);
			refreshAtInfo();
		} else {
			listAtInfo.add(atInfo);
			refreshAtInfo();
		}
	}

	/**
	 * 删除指定用户的@信息
	 * */
	public void deleteAtStr(String uname) {
		Iterator<AtInfo> iterator;
		if (listAtInfo != null && listAtInfo.size() > 0) {
			iterator = listAtInfo.iterator();
			AtInfo atInfo;
			while (iterator.hasNext()) {
				atInfo = iterator.next();
				if (atInfo.name.equals("@" + uname)) {
					iterator.remove();
					// Turned off so the text rewrite below does not also remove a different entry
					// in afterTextChanged.
					deleteByUser = false;
					// Plain replace removes every occurrence of the name but leaves the trailing
					// space. setText also drops all spans, which refreshAtInfo then redraws for
					// the remaining entries.
					setText(getText().toString().replace(atInfo.name, ""));
					refreshAtInfo();
					deleteByUser = true;
					return;
				}
			}
		}
	}

	/**
	 * <br>
	 * 返回将有效被@用户替换为{[_userId_^@name ^]}格式后的文本
	 * 
	 * */
	public String getReplaceAtMessage() {
		String strSrc = getText().toString();
		if (listAtInfo != null && listAtInfo.size() > 0) {
			String atStr;
			for (AtInfo atInfo : listAtInfo) {
				// Example: userId 42 and name "@Tom" give "{[_42_^@Tom ^]}". Only the first
				// occurrence is replaced per entry; the name is plain text, not a pattern.
				atStr = "{[_" + atInfo.userId + "_^" + atInfo.name + " ^]}";
				strSrc = strSrc.replaceFirst(Pattern.quote(atInfo.name), Matcher.quoteReplacement(atStr));
			}
			return strSrc;
		} else {
			return strSrc;
		}
	}

	public void setInputCallBack(CallOtherListener mCallback) {
		this.mCallback = mCallback;
	}

	public void deleteAtKey() {
		// Deletes the range of the most recent edit, for example the "@" just typed.
		getText().delete(start, end);
	}

	public void setEnableAt(boolean enableAt) {
		this.enableAt = enableAt;
	}

	public void setManualEnableAt(boolean manualEnableAt) {
		this.manualEnableAt = manualEnableAt;
		setEnableAt(this.enableAt);
	}

	/**
	 * 根据输入框内容刷新@信息，并为每个@用户设置图片显示
	 * */
	public void refreshAtInfo() {
		// 根据当前输入框的输入信息，判断所@的人
		SpannableStringBuilder textToSpan = new SpannableStringBuilder(
				getText());
		// Positions are found again first, because edits may have moved names. The builder is
		// copied from getText, so spans already on the text are kept.
		refreshListAtInfo();
		for (AtInfo atInfo : listAtInfo) {
			// The chip image is built once per entry and reused on later refreshes.
			if (atInfo.imageSpan == null) {
				atInfo.imageSpan = getImageSpan(atInfo.name, atInfo.isReply);
			}
			// start is -1 when the name no longer appears in the text, and that entry gets no
			// span.
			if (atInfo.start >= 0) {
				textToSpan
						.setSpan(atInfo.imageSpan, atInfo.start, atInfo.end,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(textToSpan);
		// After the text is replaced, the cursor is placed at the end.
		setSelection(getText().length());
	}

	private void refreshListAtInfo() {
		for (AtInfo atInfo : listAtInfo) {
			// indexOf gives the first occurrence, so repeated names all map to the same position.
			atInfo.start = this.getText().toString().indexOf(atInfo.name);
			atInfo.end = atInfo.start + atInfo.name.length();
		}
	}

	/**
	 * 用给定文本和@用户列表恢复输入框内容
	 * 
	 * @param list
	 *            检测到的@用户信息
	 * */
	public void resumeTextWithAtInfo(String content,
			List<Auto_BeanUserInfoOneItem> list, boolean isReply) {
		setText(content);
		listAtInfo.clear();
		for (Auto_BeanUserInfoOneItem item : list) {
			AtInfo atInfo = new AtInfo();
			// The nickname goes through convertSymbol, and the result must match the text in
			// content for refreshAtInfo to find and cover it.
			atInfo.name = "@" + Auto_CharHelper.convertSymbol(item.getNickname());
			atInfo.isReply = isReply;
			atInfo.userId = item.getUserid();
			listAtInfo.add(atInfo);
		}
		refreshAtInfo();
	}

	private ImageSpan getImageSpan(String nickName, boolean isReply) {
		View view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				Auto_ResourceUtils.getLayoutResId(mContext,
						"auto_chips_edittext"), null);
		TextView display = (TextView) view;
		display.setText(nickName);
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				100);
		// The view is laid out at its measured size so it can be drawn off screen.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-display.getScrollX(), -display.getScrollY());
		display.draw(canvas);
		display.setDrawingCacheEnabled(true);
		// A copy is taken so the drawable keeps its pixels after destroyDrawingCache.
		Bitmap mirror = display.getDrawingCache().copy(Bitmap.Config.RGB_565, true);
		display.destroyDrawingCache();
		BitmapDrawable drawable = new BitmapDrawable(getResources(), mirror);
		// Bounds set to the bitmap size give the ImageSpan its width and height in the text.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		return new ImageSpan(drawable);
	}

	/**
	 * One mention. name includes the "@", start and end are its offsets in the text, and start is
	 * -1 when it is not found.
	 */
	public class AtInfo {
		ImageSpan imageSpan;
		boolean isReply = true;
		String name = "";
		int start;
		int end;
		String userId = "";
	}
}
