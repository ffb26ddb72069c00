/*
 * Lists games from a local store and keeps that store in step with the server. onActivityCreated
 * fills gameList from the store and binds the adapter. loadServerData, which the base class runs
 * at first start and on each host load, posts a request, merges the returned game_list into the
 * store, and refills gameList from the store. gameList is the adapter's own list, so it is changed
 * in place and then notifyDataSetChanged is called.
 */
package com.LorvoVia.sdk.fragment.game;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.LorvoVia.sdk.adapter.Auto_GameAdapter;
import com.LorvoVia.sdk.bean.game.Auto_GameBean;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_game;
import com.LorvoVia.sdk.fragment.Auto_BaseMenuFragment;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏(第5个tab)：先显示本地保存的已开放游戏，再向服务器取游戏列表，存入本地后刷新。
 */
public class Auto_GameFragment extends Auto_BaseMenuFragment {
	private static final String TAG = Auto_GameFragment.class.getSimpleName();
	private Context mContext;
	private ArrayList<Auto_GameBean> gameList = new ArrayList<Auto_GameBean>();
	private Auto_GameAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		return inflater.inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_game_fragment"), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView listView = (ListView) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_listview"));
		gameList.addAll(Auto_c_db_help_game.getGame(mContext));
		mAdapter = new Auto_GameAdapter(mContext, gameList);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void loadServerData(ILoadServerDataListener ildl) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mid", 1039);
		params.put("gameid", Auto_UserHelper.getGameId(mContext));
		params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
		params.put("game_version", Auto_UserHelper.getGame_version());
		params.put("channelid", Auto_UserHelper.getChannel_id());
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params, new Auto_IHttpClientPost() {
			@Override
			public void hcpoOk(String content) {
				try {
					JSONObject jo = (JSONObject) Auto_JsonParseHelper.parse(content)[0];
					// If game_list is missing, this throws before saveGames, so nothing is stored
					// or deleted.
					saveGames(jo.getJSONArray("game_list"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even after a parse or save error, so the list shows whatever actually
				// reached the store. The null check covers a reply that arrives before
				// onActivityCreated.
				if (mAdapter != null) {
					gameList.clear();
					gameList.addAll(Auto_c_db_help_game.getGame(mContext));
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void hcpoError(String content) {
				AUTODEBUG.d(TAG, "hcpoError " + content);
			}
		});
		super.loadServerData(ildl);
	}

	/**
	 * 按game_id新增或更新(保留已领取礼包的状态)，删除服务器已不再提供的游戏。
	 * 图标和截图文件放在服务器的 game/ 目录下。
	 */
	private void saveGames(JSONArray games) throws Exception {
		// Every game gets this same folder as both its icon path and its picture path.
		String path = Auto_UrlHelper.GetServerIpAddrAndPath() + "game/";
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < games.length(); i++) {
			Auto_GameBean game = new Auto_GameBean(games.getJSONObject(i));
			game.setGameIconPath(path);
			game.setGamePicPath(path);
			ids.add(game.getGameId());
			// A result of 0 is treated as not stored, so the game is inserted; any other result
			// updates it.
			if (Auto_c_db_help_game.queryGameID(mContext, game.getGameId()) == 0) {
				Auto_c_db_help_game.addGame(mContext, game);
			} else {
				Auto_c_db_help_game.updateGame(mContext, game);
			}
		}
		// Runs after all inserts and updates, so only ids missing from this response are deleted.
		// An empty game_list deletes every stored game.
		for (Auto_GameBean old : Auto_c_db_help_game.getGame(mContext)) {
			if (!ids.contains(old.getGameId())) {
				Auto_c_db_help_game.deleteGameId(mContext, old.getGameId());
			}
		}
	}
}
