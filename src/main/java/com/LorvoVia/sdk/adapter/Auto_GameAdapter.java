/*
 * Shows a list of game entries, each row with an icon loaded by Universal Image Loader, a name, an
 * info line and a button that opens Auto_GameActivity for that game. getView inflates one row per
 * position the first time it is asked for it and keeps it in a SparseArray, so later calls for the
 * same position return that same View rather than the recycled convertView. The shared display
 * options are built once in the constructor and reused for every icon.
 */
package com.LorvoVia.sdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_GameActivity;
import com.LorvoVia.sdk.bean.game.Auto_GameBean;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class Auto_GameAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Auto_GameBean> gameList;
    /**
     * Position-to-row cache. Once a position has a row it is reused for the adapter's lifetime,
     * and entries are never removed, so a list of 50 games ends up holding 50 inflated rows.
     */
    private SparseArray<View> map;

    private DisplayImageOptions options_game;

    public Auto_GameAdapter(Context mContext, ArrayList<Auto_GameBean> gameList) {
        this.mContext = mContext;
        this.gameList = gameList;
        this.map = new SparseArray<View>();

        // The same default drawable covers an empty URI, loading and failure. RGB_565 with memory
        // and disk caching keeps icon bitmaps small and avoids reloading them on scroll.
        options_game = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(Auto_ResourceUtils.getDrawableResId(mContext,"auto_game_default")).showImageOnLoading(Auto_ResourceUtils.getDrawableResId(mContext
                ,"auto_game_default"))
                .showImageOnFail(Auto_ResourceUtils.getDrawableResId(mContext,"auto_game_default")).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return gameList.size();
    }

    @Override
    public Object getItem(int position) {
        return gameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Auto_GameBean gameBean = gameList.get(position);

        ViewHolder holder = null;
        // The key is the position, not convertView. Position 3 always gets the row first built for
        // position 3, with its holder taken back from the tag.
        if (map.get(position) == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(Auto_ResourceUtils.getLayoutResId(mContext,"auto_game_fragment_item"), parent, false);
            holder.game_icon = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_game_icon"));
            holder.game_name = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_game_name"));
            holder.game_info = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_game_info"));
            holder.game_btn = (Button) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_game_btn"));
            map.put(position, convertView);
            convertView.setTag(holder);
        }else {
            convertView = map.get(position);
            holder = (ViewHolder) convertView.getTag();
        }

        // Data is bound on every call, so a cached row still picks up changes to the bean at its
        // position.
        if (holder != null){
            ImageLoader.getInstance().displayImage(gameBean.getGameIconURL() , holder.game_icon ,
                    options_game);

            holder.game_name.setText(gameBean.getGameName());
            holder.game_info.setText(gameBean.getGameInfo());
            // A new listener is attached on each bind and captures this position's bean.
            // FLAG_ACTIVITY_NEW_TASK lets the start work when mContext is not an Activity.
            holder.game_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, Auto_GameActivity.class);
                    intent.putExtra("game", gameBean);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    public class ViewHolder {
        private ImageView game_icon;
        private TextView game_name;
        private TextView game_info;
        private Button game_btn;

        private ViewHolder() {}
    }
}
