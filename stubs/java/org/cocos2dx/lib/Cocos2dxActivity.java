package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the cocos2d-x engine and the game's Lua scripts, which are not rebuilt here.
 * In place of the game scene it shows one button for each call the scripts make into the
 * game's Java code, and a line with the messages the game receives from it.
 */
public class Cocos2dxActivity extends Activity {

	private LinearLayout scene;
	private TextView messages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scene = new LinearLayout(this);
		scene.setOrientation(LinearLayout.VERTICAL);
		messages = new TextView(this);
		messages.setText("game:");
		scene.addView(messages);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(scene);
		setContentView(scroll);
	}

	/** A call the game's scripts make, as a button on the scene. */
	protected void addScriptCall(String label, final Runnable call) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call.run();
			}
		});
		scene.addView(button);
	}

	/** What the scripts would receive: shown on the scene's message line. */
	protected void onGameMessage(int what, Object obj) {
		messages.setText(messages.getText() + " [" + what + ":" + obj + "]");
	}
}
