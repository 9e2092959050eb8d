/*
 * Shows the map images listed in the emap table of devicechannel.db as a grid of thumbnails, with
 * two columns when the display is not wider than tall and three otherwise. onCreateView opens the
 * database, sizes the cells from the display and loads the rows, then builds the grid. A worker
 * thread decodes each image file and posts each scaled result back through mHandler, and a shared
 * placeholder bitmap fills cells until then. A tap opens EMapManagerActivity to edit an entry and
 * the title's add button opens it for a new one; a RESULT_OK reply reloads the list. A confirmed
 * long press deletes the file, the row and the cached bitmap.
 */
package com.mm.android.direct.emap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 电子地图列表模块
 * 
 */
public class EMapGridtFragment extends BaseFragment {
	/**
	 * Set in onCreate, which runs before onCreateView, so InitData can open the database through
	 * it.
	 */
	private Activity mActivity;
	private GridView mGridView;
	/**
	 * A TextView shown in place of the grid whenever the list is empty.
	 */
	private TextView mImageView;
	/**
	 * Built in InitData with inSampleSize 3, so files are decoded at reduced size before being
	 * scaled to the cell size.
	 */
	private BitmapFactory.Options mOptions;
	/**
	 * Placeholder at cell size, shared by every cell whose entry has no bitmap yet, and recycled
	 * in clear().
	 */
	private Bitmap mTempBitmap;
	/**
	 * Filled from the emap table on the main thread; each entry's bitmap is filled in later, on the
	 * main thread, from what the decoding thread made.
	 */
	private List<EMap> mEMapList = new ArrayList<EMap>();
	private ImageAdapter mAdapter;
	/**
	 * Created with the fragment, so its posts run on that thread's looper; createBitmaps relies on
	 * this to hand bitmaps to the UI thread.
	 */
	private Handler mHandler = new Handler();
	private SQLiteDatabase mDataBase;
	/**
	 * Cell image size in pixels from getImageSize; every thumbnail and the placeholder are scaled
	 * to exactly this.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Request code for EMapManagerActivity; onActivityResult reloads only for this code.
	 */
	private static final int OPENEMAP = 101;
	/**
	 * True when width is not greater than height, so a square display counts as portrait; picks
	 * the column count.
	 */
	private boolean mIsPortrait;

	/**
	 * 电子地图数据库实体类
	 * 
	 */
	class EMap {
		/**
		 * Row key of the emap table, used to delete the row and passed to the manager when
		 * editing.
		 */
		public int id;
		public String name;
		public String path;
		public String desc;
		/**
		 * Null until the decoded thumbnail is delivered, and stays null when the file cannot be
		 * decoded.
		 */
		public Bitmap bitmap;
	}

	/**
	 * 电子地图列表适配器
	 * 
	 */
	private class ImageAdapter extends BaseAdapter {
		/**
		 * Cached on each cell's tag so a recycled cell skips the findViewById lookups.
		 */
		class ViewHolder {
			TextView text;
			TextView id;
			ImageView image;
		}

		private LayoutInflater mInflater;

		private int mRes;

		public ImageAdapter(Context context, int res) {
			mInflater = LayoutInflater.from(context);
			mRes = res;
		}

		@Override
		public int getCount() {
			return mEMapList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the EMap; the click listeners index mEMapList directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(mRes, null);
				holder = new ViewHolder();
				holder.id = (TextView) convertView.findViewById(R.id.emap_item_id);
				holder.image = (ImageView) convertView.findViewById(R.id.emap_item_image);
				holder.text = (TextView) convertView.findViewById(R.id.emap_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// An entry not yet decoded, or whose file failed to decode, shows the shared
			// placeholder.
			if (mEMapList.get(position).bitmap == null) {
				holder.image.setImageBitmap(mTempBitmap);
			} else {
				holder.image.setImageBitmap(mEMapList.get(position).bitmap);
			}
			holder.text.setText(mEMapList.get(position).name);
			holder.id.setText(mEMapList.get(position).desc);
			// The row id is kept as the hint, so it shows only when desc is empty.
			holder.id.setHint(String.valueOf(mEMapList.get(position).id));
			return convertView;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emap_grid_list, container, false);
		// InitData must come first: it fills mWidth and mHeight for getTempBitmap and fills the
		// list that InitUI checks for emptiness.
		InitData();
		InitUI(view);
		getTempBitmap();
		return view;
	}

	@Override
	public void onDestroy() {
		// Closes the database and recycles every bitmap this fragment still holds.
		clear();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes cell size and column count; bitmaps decoded earlier are not rescaled here.
		getImageSize();
		setGridNum();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled manager screen leaves the list and its bitmaps untouched.
		if (requestCode == OPENEMAP && resultCode == Activity.RESULT_OK) {
			getEmapData();
			mAdapter.notifyDataSetChanged();
			if (mEMapList.isEmpty()) {
				mImageView.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
			} else {
				mImageView.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void getTempBitmap() {
		mTempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash_width);
		mTempBitmap = Bitmap.createScaledBitmap(mTempBitmap, mWidth, mHeight, false);
	}

	private void createBitmaps(List<EMap> maps) {
		if (maps.isEmpty()) {
			return;
		}

		int count = maps.size();
		for (int i = 0; i < count; i++) {
			final EMap map = maps.get(i);
			// decodeFile returns null for a missing or undecodable file, so that entry keeps the
			// placeholder.
			Bitmap bitmap = BitmapFactory.decodeFile(map.path, mOptions);
			if (bitmap != null) {
				// For a 720-pixel-wide portrait display, the target is 336 by 316, as traced in
				// getImageSize.
				final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, false);

				// Runs on the worker thread, so the bitmap is handed over and the adapter refreshed
				// on the main thread, one post per image decoded; an entry that a delete or reload
				// has dropped since gets none, and its bitmap is recycled.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mEMapList.contains(map)) {
							scaled.recycle();
							return;
						}
						map.bitmap = scaled;
						mAdapter.notifyDataSetChanged();
					}
				});

			}
		}
	}

	private void InitData() {
		// Stays open until clear(); the queries, reloads and deletes all use this handle.
		mDataBase = mActivity.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
		mOptions = new BitmapFactory.Options();
		mOptions.inSampleSize = 3;
		getImageSize();
		getEmapData();
	}

	private void getEmapData() {
		// Recycles the old thumbnails before the old entries are dropped.
		for (EMap e : mEMapList) {
			if (e.bitmap != null) {
				e.bitmap.recycle();
				e.bitmap = null;
			}
		}

		// Fresh EMap objects are built, so posts still pending from an earlier decoding thread
		// fail the contains check in createBitmaps and recycle their bitmaps.
		mEMapList.clear();
		// Columns are read back by index, in this select order.
		Cursor cursor = mDataBase.rawQuery("select id,name,path,desc from emap", null);
		while (cursor.moveToNext()) {
			EMap map = new EMap();
			map.id = cursor.getInt(0);
			map.name = cursor.getString(1);
			map.path = cursor.getString(2);
			map.desc = cursor.getString(3);
			mEMapList.add(map);
		}
		cursor.close();
		// Decoding every file can be slow, so it runs off the main thread while the grid first
		// shows placeholders. The worker walks its own copy, as the list may change meanwhile.
		final List<EMap> maps = new ArrayList<EMap>(mEMapList);
		new Thread() {
			@Override
			public void run() {
				createBitmaps(maps);
			}
		}.start();
	}

	private void getImageSize() {
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		// A display that is 720 by 1280 gives portrait, and 1280 by 720 gives landscape.
		mIsPortrait = w > h ? false : true;
		if (mIsPortrait) {
			// Portrait 720 wide: (720 - 48) / 2 = 336, so the cell is 336 by 316; landscape 1280
			// wide: 1232 / 3 = 410 after integer division, so 410 by 390.
			w -= 48;
			w = w / 2;
			mWidth = w;
			mHeight = w - 20;
		} else {
			w -= 48;
			w = w / 3;
			mWidth = w;
			mHeight = w - 20;
		}
	}

	/**
	 * Column counts match the divisors used in getImageSize.
	 */
	private void setGridNum() {
		if (mIsPortrait) {
			mGridView.setNumColumns(2);
		} else {
			mGridView.setNumColumns(3);
		}
	}

	@SuppressWarnings("deprecation")
	private void InitUI(View v) {
		ImageView leftControl = (ImageView) v.findViewById(R.id.title_left_image);
		leftControl.setVisibility(View.VISIBLE);
		leftControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(EMapGridtFragment.this);
			}
		});

		TextView title = (TextView) v.findViewById(R.id.title_center);
		title.setText(R.string.fun_E_MAP);

		ImageView rightControl = (ImageView) v.findViewById(R.id.title_right_image);
		rightControl.setVisibility(View.VISIBLE);
		rightControl.setBackgroundResource(R.drawable.title_add_btn);
		rightControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Null opens the manager in add mode.
				openEmap(null);
			}
		});

		mGridView = (GridView) v.findViewById(R.id.emap_grid);
		mAdapter = new ImageAdapter(mActivity, R.layout.emap_grid_item);
		mGridView.setAdapter(mAdapter);
		setGridNum();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openEmap(mEMapList.get(position));
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Returning true consumes the long press, so onItemClick does not also fire.
				showDeleteDialog(position);
				return true;
			}
		});
		mImageView = (TextView) v.findViewById(R.id.photo_grid_background);
		// Only the empty case is set here; later changes are handled in onActivityResult and in
		// the delete dialog.
		if (mEMapList.isEmpty()) {
			mImageView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		}
	}

	private void showDeleteDialog(final int position) {
		new AlertDialog.Builder(mActivity).setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_del_confirm)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Id and path are read before the entry is removed from the list.
						final int id = mEMapList.get(position).id;
						final File file = new File(mEMapList.get(position).path);
						if (file.exists()) {
							file.delete();
						}
						if (mEMapList.get(position).bitmap != null) {
							mEMapList.get(position).bitmap.recycle();
							mEMapList.get(position).bitmap = null;
						}
						// Once removed, a still-pending decode for this entry fails the contains
						// check and recycles its bitmap.
						mEMapList.remove(position);
						mDataBase.delete("emap", "id = ?", new String[] { String.valueOf(id) });
						mAdapter.notifyDataSetChanged();
						if (mEMapList.isEmpty()) {
							mImageView.setVisibility(View.VISIBLE);
							mGridView.setVisibility(View.GONE);
						}
					}
				}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	private void clear() {
		// Set to null after closing, so a second call skips the close.
		if (mDataBase != null && mDataBase.isOpen()) {
			mDataBase.close();
			mDataBase = null;
		}

		for (EMap e : mEMapList) {
			if (e.bitmap != null) {
				e.bitmap.recycle();
				e.bitmap = null;
			}
		}

		if (mTempBitmap != null) {
			mTempBitmap.recycle();
			mTempBitmap = null;
		}
	}

	private void openEmap(EMap map) {
		Intent intent = new Intent();
		intent.setClass(mActivity, EMapManagerActivity.class);
		// Defaults to add mode; overwritten with false when an existing map is passed in.
		intent.putExtra("add", true);
		if (map != null) {
			intent.putExtra("id", map.id);
			intent.putExtra("name", map.name);
			intent.putExtra("path", map.path);
			intent.putExtra("desc", map.desc);
			intent.putExtra("add", false);
		}
		startActivityForResult(intent, OPENEMAP);
		mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
}
