/*
 * Builds a white ListView over the gallery folders that
 * Auto_c_help_take_photo.queryGallery_folders returns, queried anew each time the view is created.
 * A tap checks that row in the adapter and, when a listener has been set, reports the folder; with
 * no listener the tap only moves the check.
 */
package com.LorvoVia.sdk.photo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.LorvoVia.sdk.photo.data.Auto_MainTopicPhotoGalleryListListViewAdapter;

import java.util.ArrayList;

/**
 * The picker's folder list: all pictures first, then one row per gallery folder.
 */
public class Auto_MainTopicPhotoGalleryListFragment extends Fragment {

	private OnFolderSeletedListener listener;

	public interface OnFolderSeletedListener {
		/**
		 * path is a picture inside the chosen folder, or empty for all pictures.
		 */
		void onFolderSeleted(String path, String name);
	}

	public Auto_MainTopicPhotoGalleryListFragment() {
		super();
	}

	public void setFolderSeletedListener(OnFolderSeletedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ArrayList<GalleryConstant.ImageFolderInfo> folders = Auto_c_help_take_photo.queryGallery_folders(getActivity());
		final Auto_MainTopicPhotoGalleryListListViewAdapter adapter = new Auto_MainTopicPhotoGalleryListListViewAdapter(getActivity(), folders);
		ListView list = new ListView(getActivity());
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The check is set on the adapter first so that notifyDataSetChanged redraws the
				// rows with it.
				adapter.setCheckedPosition(position);
				adapter.notifyDataSetChanged();
				if (listener != null) {
					// Row 0 is the all-pictures entry, whose path is only the newest picture
					// overall, so "" is sent in its place; its name is that entry's label.
					listener.onFolderSeleted(position == 0 ? "" : folders.get(position).path, folders.get(position).file_name);
				}
			}
		});
		return list;
	}
}
