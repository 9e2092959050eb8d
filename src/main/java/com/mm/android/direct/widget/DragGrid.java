/*
 * A GridView whose items can be long-pressed and dragged. A bitmap snapshot of the item follows
 * the finger in a PopupWindow, and the items between the start cell and the cell under the finger
 * slide over with translate animations. When the last animation ends, the DateAdapter is asked to
 * swap the data. Each ACTION_DOWN installs a long-press handler that captures the grid geometry
 * and starts the drag. After that, onTouchEvent routes ACTION_MOVE to onDrag (popup position and
 * edge-triggered page turns) and to OnMove (reordering), and ACTION_UP/CANCEL to stopDrag and
 * onDrop. State is shared with the static Configure flags and reported to a DragGridListener, and
 * an icon click from the adapter slides the later items back before reporting a delete.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.media.R;

public class DragGrid extends GridView implements DateAdapter.IconClickListener {

	// 拖动变量
	private ImageView dragImageView; // 可拖动的View
	private int startPosition;// 拖动项的位置
	private int dragPosition; // 正在被拖动的item位置
	/**
	 * Last item of the last full row when the final row is incomplete, e.g. 5 for 7 items in 2
	 * columns; -1 when there is no such cell.
	 */
	private int specialPosition = -1;
	/**
	 * First cell of the last row, i.e. nColumns * (nRows - 1); it is only assigned when Remainder
	 * is not 1, so it stays -1 in that case.
	 */
	private int leftBottomPosition = -1;
	private int dropPosition; // item位置
	/**
	 * Signed number of pages turned since the drag began; x coordinates are shifted by this many
	 * screen widths.
	 */
	private int moveWindowCount;
	/**
	 * Touch coordinates of the long press, used as the drag origin.
	 */
	private int mLastX;
	private int mLastY;
	private ViewGroup dragItemView = null;

	// 回调接口
	private DragGridListener mListener;

	private int itemTotalCount;
	private int nColumns = 2;
	private int nRows;
	private int holdPosition;
	private int halfItemWidth;
	private PopupWindow mPopupWindow;
	/**
	 * Number of items in an incomplete last row; 0 when every row is full.
	 */
	private int Remainder;
	/**
	 * Global screen position of the first visible child, captured in startDrag and used to place
	 * the popup.
	 */
	private int topX;
	private int topY;
	/**
	 * Offset between the press point and the first ACTION_MOVE; it is only computed while
	 * isCountXY is still false.
	 */
	private int xtox;
	private int ytoy;
	private int specialItemY;
	private int leftBtmItemY;

	/**
	 * Set after the geometry is computed in the long-press handler, or after xtox/ytoy on the
	 * first move; it is cleared on ACTION_UP/CANCEL so each drag recomputes them.
	 */
	private boolean isCountXY = false;
	/**
	 * Counts consecutive move events spent at a page edge; more than 10 turns the page.
	 */
	private int stopCount = 0;
	/**
	 * toString() of the animation that finishes a slide sequence; listeners compare against it so
	 * only the final animation's end commits the change.
	 */
	private String LastAnimationID;
	
	/**
	 * True from the start of a slide animation until the final one ends; OnMove is skipped
	 * meanwhile.
	 */
	private boolean isMoving = false;

	/**
	 * Each down event re-installs the long-press listener around this event, so the handler reads
	 * the down coordinates as the drag origin.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			return setOnItemLongClickListener(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	public DragGrid(Context context) {
		super(context);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragGridListener(DragGridListener listener) {
		mListener = listener;
	}

	public void setLongFlag(boolean isLong) {
		flag = isLong;
	}

	/**
	 * The column count is mirrored because the row and column arithmetic uses nColumns, which
	 * defaults to 2.
	 */
	public void setNumColumns(int n) {
		super.setNumColumns(n);
		nColumns = n;
	}

	/**
	 * Installs a long-press handler that closes over ev; its x and y become the drag origin. The
	 * return value is whether GridView intercepts the event.
	 */
	public boolean setOnItemLongClickListener(final MotionEvent ev) {
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				DateAdapter adapter = (DateAdapter) DragGrid.this.getAdapter();
				// The first long press enters edit mode, hides the pressed item in the adapter and
				// notifies the listener; later presses in edit mode skip this step.
				if (!Configure.isEditMode) {
					Configure.isEditMode = true;
					adapter.setHideItem(position);
					adapter.notifyDataSetChanged();
					if (mListener != null) {
						mListener.OnItemLongClick(view, position);
					}
				}

				int x = (int) ev.getX();
				int y = (int) ev.getY();
				mLastX = x;
				mLastY = y;
				startPosition = dragPosition = dropPosition = position;
				int dragPosition2 = dragPosition;
				// getChildAt takes an index relative to the first visible item, hence the
				// subtraction.
				ViewGroup dragViewGroup = (ViewGroup) DragGrid.this
						.getChildAt(dragPosition - getFirstVisiblePosition());
				// Example with 7 items and 2 columns: first=3, Remainder=1, nRows=4,
				// specialPosition=5, and leftBottomPosition is not set. With 6 items: Remainder=0,
				// so specialPosition becomes -1 and leftBottomPosition=4.
				if (!isCountXY) {
					halfItemWidth = dragViewGroup.getWidth() / 2;
					itemTotalCount = getCount();
					int first = itemTotalCount / nColumns;
					Remainder = itemTotalCount % nColumns;
					if (Remainder != 0) {
						nRows = first + 1;
					} else {
						nRows = first;
					}
					specialPosition = itemTotalCount - 1 - Remainder;
					if (Remainder != 1) {
						leftBottomPosition = nColumns * (nRows - 1);
					}
					if (Remainder == 0 || nRows == 1) {
						specialPosition = -1;
					}
					isCountXY = true;
				}

				// Records the top edge of the special cell unless it is the dragged item or has no
				// child at that index; -1 turns off the matching drop-to-end rule in OnMove.
				if (specialPosition != dragPosition && specialPosition != -1) {
					View specialItem = getChildAt(specialPosition);
					if (specialItem != null) {
						specialItemY = specialItem.getTop();
					} else {
						specialItemY = -1;
					}
				} else {
					specialItemY = -1;
				}

				if (leftBottomPosition != dragPosition
						&& leftBottomPosition != -1) {
					View specialItem = getChildAt(leftBottomPosition);
					if (specialItem != null) {
						leftBtmItemY = specialItem.getTop();
					} else {
						leftBtmItemY = -1;
					}
				} else {
					leftBtmItemY = -1;
				}

				ViewGroup item = dragViewGroup;
				dragItemView = item;

				item.destroyDrawingCache();
				item.setDrawingCacheEnabled(true);
				item.setDrawingCacheBackgroundColor(0x0000000);

				View viewFirst = getChildAt(0);
				// 隐藏要拖动的Item
				item.setVisibility(View.INVISIBLE);
				// The dragged cell's cached drawing is copied into the popup image before the drag
				// starts.
				Bitmap bm = Bitmap.createBitmap(item.getDrawingCache(true));
				// 开始拖动
				startDrag(bm, x, y, view, viewFirst);
				hideDropItem();
				isMoving = false;
				return false;
			}
		});
		return super.onInterceptTouchEvent(ev);
	}

	boolean flag = false;

	/**
	 * Drag handling runs only while a popup exists and a drag position is set.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragImageView != null && dragPosition != -1) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (!isCountXY) {
					xtox = x - mLastX;
					ytoy = y - mLastY;
					isCountXY = true;
				}
				onDrag(x, y);
				// Reordering is skipped while slide animations run, so a new sequence never starts
				// over a running one.
				if (!isMoving) {
					OnMove(x, y);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// The popup is dismissed and Configure.isMove is cleared first; onDrop then
				// re-shows the hidden item.
				stopDrag();
				onDrop(x, y);
				isCountXY = false;
				break;
			default:
				break;
			}
		}
		// While a drag is active, every event is consumed so the GridView does not scroll or
		// click.
		if (Configure.isMove)
			return true;
		else
			return super.onTouchEvent(ev);
	}

	// 准备拖动，初始化拖动项的图像
	private void startDrag(Bitmap bm, int x, int y, View view, View viewFirst) {
		// Any earlier popup is dismissed first. The new popup is placed 5px up and left of the
		// pressed item's global rectangle.
		stopDrag();
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		iv.setBackgroundColor(0x000000);
		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		dragImageView = iv;
		mPopupWindow = new PopupWindow(iv, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		Rect rect_dragItem = new Rect();
		view.getGlobalVisibleRect(rect_dragItem);
		mPopupWindow.showAtLocation(this, Gravity.LEFT | Gravity.TOP,
				rect_dragItem.left - 5, rect_dragItem.top - 5);
		viewFirst.getGlobalVisibleRect(rect_dragItem);
		topX = rect_dragItem.left;
		topY = rect_dragItem.top;
		Configure.isMove = true;
	}

	/**
	 * 移动时交换两个View 这里是重点
	 * 
	 */
	public void OnMove(int x, int y) {
		// pointToPosition returns -1 when the finger is between cells.
		int position = pointToPosition(x, y);

		int dropYCount;
		int dropXCount;
		// Both counters measure vertical travel: from the special or left-bottom cell's top minus
		// half an item width, or from the press point when that top is unknown.
		if (specialItemY == -1) {
			dropYCount = y - mLastY;
		} else {
			dropYCount = y - specialItemY - halfItemWidth;
		}

		if (leftBtmItemY == -1) {
			dropXCount = y - mLastY;
		} else {
			dropXCount = y - leftBtmItemY - halfItemWidth;
		}

		// A different cell under the finger becomes the target. Otherwise, dragging the special or
		// left-bottom cell far enough down targets the last slot; e.g. with halfItemWidth 100 and
		// specialItemY 300, y must reach 500.
		if (position != -1 && position != dragPosition) {
			dropPosition = position;
		} else if (specialPosition != -1
				&& dragPosition == specialPosition
				&& dropYCount >= halfItemWidth) {
			dropPosition = itemTotalCount - 1;
		} else if (leftBottomPosition != -1
				&& dragPosition == leftBottomPosition
				&& dropXCount >= halfItemWidth) {
			dropPosition = itemTotalCount - 1;
		}
		// Each sequence restarts from startPosition, which only advances when the final animation
		// ends.
		if (dragPosition != startPosition) {
			dragPosition = startPosition;
		}
		int move = dropPosition - dragPosition;
		if (startPosition != dragPosition && dragPosition == dropPosition) {
			move = 0;
		}
		if (move != 0) {
			int count = Math.abs(move);
			// Each step slides the neighbour one cell toward the hole, in fractions of its own
			// size. Within a row it moves (-1,0) forward or (1,0) back; across rows it wraps, e.g.
			// with 2 columns, dragging 1 to 2 moves item 2 by (1,-1).
			for (int i = 0; i < count; i++) {
				float floatx, floaty;
				if (move > 0) {
					holdPosition = dragPosition + 1;
					if (dragPosition / nColumns == holdPosition / nColumns) {
						floatx = -1;
					} else {
						floatx = nColumns - 1;
					}
					if (dragPosition / nColumns == holdPosition / nColumns) {
						floaty = 0;
					} else {
						floaty = -1;
					}

				} else {
					holdPosition = dragPosition - 1;
					if (dragPosition / nColumns == holdPosition / nColumns) {
						floatx = 1;
					} else {
						floatx = -(nColumns - 1);
					}
					if (dragPosition / nColumns == holdPosition / nColumns) {
						floaty = 0;
					} else {
						floaty = 1;
					}
				}
				Animation moveAnimation = getMoveAnimation(floatx, floaty);
				// The on-screen child is found by matching the item's name with its R.id.text
				// label. If none matches, the sequence stops with no exchange.
				ViewSource items = (ViewSource) getItemAtPosition(holdPosition);
				ViewGroup moveView = null;
				for (int j = 0; j < this.getChildCount(); j++) {
					View viewTemp = getChildAt(j);
					TextView v = (TextView) (viewTemp).findViewById(R.id.text);
					if (items.name.equals(v.getText().toString())) {
						moveView = (ViewGroup) getChildAt(j);
						break;
					}
				}

				if (moveView == null) {
					return;
				}
				moveView.startAnimation(moveAnimation);
				dragPosition = holdPosition;
				// 设置交换俩列表项数据
				if (dragPosition == dropPosition)
					LastAnimationID = moveAnimation.toString();
				final DateAdapter adapter = (DateAdapter) this.getAdapter();
				animationListener(moveAnimation, adapter);
			}
		}
	}

	/**
	 * Re-shows the hidden item. If pages were turned, x is mapped back to the starting page before
	 * the listener is told; e.g. x=1300, one page, screenWidth 1080 gives 220.
	 */
	private void onDrop(int x, int y) {
		DateAdapter dateAdapter = (DateAdapter) this.getAdapter();
		dateAdapter.showDropItem(true);
		dateAdapter.notifyDataSetChanged();
		if (moveWindowCount != 0) {
			if (mListener != null) {
				int positon = pointToPosition(x - moveWindowCount
						* Configure.screenWidth, y);// 扣除相应屏数方法宽度
				if (positon != -1)
					mListener.OnItemChannge(dragPosition, positon,
							moveWindowCount);
			}
		}
		moveWindowCount = 0;
	}

	// 拖动item
	private void onDrag(int x, int y) {
		if (dragImageView != null) {
			// The popup follows the finger: travel since the press, plus the dragged item's offset
			// and the first item's global position, corrected for pages turned.
			int relativeX = x - mLastX - xtox + dragItemView.getLeft() + topX
					- 5 - moveWindowCount * Configure.screenWidth;
			int relativeY = y - mLastY - ytoy + dragItemView.getTop() + topY
					+ 20;
			mPopupWindow.update(relativeX, relativeY, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			boolean top = false;
			boolean bottom = false;
			int dragChannelWidth = dragImageView.getWidth() / 2;
			// top means the finger is within half the image width of the current page's right
			// edge, and bottom means it is near the left edge; e.g. screenWidth 1080 and
			// half-width 100 give x>=980 or x<=100.
			if (x >= (moveWindowCount + 1) * Configure.screenWidth
					- dragChannelWidth) {
				top = true;
			}
			if (x - dragChannelWidth <= moveWindowCount * Configure.screenWidth) {
				bottom = true;
			}
			if ((top || bottom) && !Configure.isChangingPage) {
				stopCount++;
			} else {
				stopCount = 0;
			}
			if (stopCount > 10) {
				stopCount = 0;
				// The page only changes when a listener is set. Configure.isChangingPage stops
				// further counting until it is cleared.
				if (top && Configure.curentPage < Configure.countPages - 1) {
					Configure.isChangingPage = true;
					if (null != mListener) {
						Configure.curentPage++;
						mListener.moveToPager(Configure.curentPage);
						moveWindowCount++;
					}
				} else if (bottom && Configure.curentPage > 0) {
					Configure.isChangingPage = true;
					if (null != mListener) {
						Configure.curentPage--;
						mListener.moveToPager(Configure.curentPage);
						moveWindowCount--;
					}
				}
			}
		}
	}

	// 停止拖动，删除影像
	private void stopDrag() {
		// Always clears Configure.isMove, even when no popup exists.
		if (dragImageView != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
			dragImageView = null;
		}
		Configure.isMove = false;
	}

	// 拖动回调接口
	public interface DragGridListener {
		void onItemDelete(int position, int moveCount);

		void moveToPager(int count);

		void OnItemChannge(int from, int to, int moveCount);

		void OnItemLongClick(View item, int position);
	}

	/**
	 * 隐藏拖动的Item
	 */
	private void hideDropItem() {
		((DateAdapter) DragGrid.this.getAdapter()).showDropItem(false);
	}

	/**
	 * 平移动画
	 * 
	 * xValue x轴 floatY y轴
	 * 
	 * @return TranslateAnimation
	 */
	public Animation getMoveAnimation(float xValue, float floatY) {
		// Offsets are relative to the view's own size. fillAfter holds the view at its end
		// position until the adapter rebinds it, and each slide lasts 300ms.
		TranslateAnimation rs = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, xValue,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, floatY);
		rs.setFillAfter(true);
		rs.setDuration(300);
		return rs;
	}

	@Override
	public void onClick(View view, final int position) {
		itemTotalCount = getCount();
		int count = itemTotalCount - (position + 1);
		if (count == 0) {
			if (null != mListener)
				mListener.onItemDelete(position, moveWindowCount);
			return;
		}

		dragPosition = position;

		for (int i = 0; i < count; i++) {
			holdPosition = dragPosition + 1;
			int floatx = 0;
			int floaty = 0;
			// With 2 columns, even positions slide their right neighbour left (-1,0), and odd ones
			// pull the next row's first item up-right (1,-1).
			if (dragPosition % nColumns == 0) {
				floatx = -1;
			} else {
				floatx = nColumns - 1;
			}

			if (dragPosition % nColumns == 0) {
				floaty = 0;
			} else {
				floaty = -1;
			}
			ViewGroup moveView = null;
			Animation moveAnimation = getMoveAnimation(floatx, floaty);
			ViewSource items = (ViewSource) getItemAtPosition(holdPosition);
			for (int j = 0; j < this.getChildCount(); j++) {
				View viewTemp = getChildAt(j);
				TextView v = (TextView) (viewTemp).findViewById(R.id.text);
				if (items.name.equals(v.getText().toString())) {
					moveView = (ViewGroup) getChildAt(j);
					break;
				}
			}

			if (moveView == null) {
				return;
			}
			moveView.startAnimation(moveAnimation);
			dragPosition = holdPosition;
			LastAnimationID = moveAnimation.toString();
			moveAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					isMoving = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (animation.toString()
							.equalsIgnoreCase(LastAnimationID)) {
						if (null != mListener)
							mListener.onItemDelete(position, moveWindowCount);
						isMoving = false;
					}

				}
			});
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		DateAdapter dragAdapter = (DateAdapter) adapter;
		dragAdapter.setListener(this);
	}

	
	public void GetItemShadow(int x, int y) {
	}
	
	/**
	 * When the sequence's final animation ends, the adapter exchanges startPosition and
	 * dropPosition. startPosition then moves to the drop slot so the next OnMove works from there.
	 */
	private void animationListener(Animation moveAnimation, final DateAdapter adapter) {
		moveAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isMoving = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (animation.toString().equalsIgnoreCase(LastAnimationID)) {
					adapter.exchange(startPosition, dropPosition);
					startPosition = dropPosition;
					isMoving = false;
				}
			}
		});
	}
}
