/*
 * Computes the rectangle of one cell window inside a page rectangle, for page layouts of 1, 4, 6,
 * 9 or 16 cells. The cell count is fixed at construction, and getCellWindowRect uses it to pick a
 * layout helper and passes the window index through. The 6-, 9- and 16-cell helpers size a grid
 * cell by integer division of the page size. They build right and bottom without the page offset,
 * then add pageRect.left and pageRect.top only for an index in range. An out-of-range index gives
 * null in the 4-cell layout and an empty Rect in the grid layouts; an unrecognized cell count
 * gives null.
 */
package com.mm.uc;

import android.graphics.Rect;

public class CellWindowPosition {
	/**
	 * Number of cells in the page layout. getCellWindowRect recognizes only 1, 4, 6, 9 and 16 and
	 * returns null for any other value.
	 */
	int mCellNumber = 0;
	
	CellWindowPosition(int CellNumber)
	{
		mCellNumber = CellNumber;
	}
	
	/**
	 * Returns a new Rect with the same edges as pageRect, so the caller can change it without
	 * touching the page rectangle. The single window fills the whole page, so no index is needed.
	 */
	public Rect getOneCellWindowRect(Rect pageRect)
	{
		Rect rect = new Rect();
		rect.set(pageRect);
		return rect;
	}
	
	private Rect getSixteenCellWindowRect(int winIndex,Rect pageRect)
	{
		Rect winRcet = new Rect();
		// The cell size excludes the page offset; the offset is added to the right and bottom
		// edges after the switch.
		int winWidth 	= ((pageRect.right - pageRect.left) / 4);
		// Remainder pixels are dropped: for pageRect (10, 20, 413, 420) the cell is 100 by 100, so
		// the last column ends at 410 and the 3 leftover pixels are not covered by any window.
		int winHeight 	= ((pageRect.bottom - pageRect.top) / 4);
		
		// Indices run row-major over a 4 by 4 grid, with column winIndex % 4 and row winIndex / 4.
		// For index 5 with pageRect (10, 20, 410, 420), the case sets (110, 120, 200, 200), and
		// the offset step below turns it into (110, 120, 210, 220).
		switch(winIndex){
		case 0:
			winRcet.set(pageRect.left + winWidth*0, 	pageRect.top, 		winWidth + winWidth*0, winHeight);
			break;
		case 1:
			winRcet.set(pageRect.left + winWidth*1, 	pageRect.top, 		winWidth + winWidth*1, winHeight);
			break;
		case 2:
			winRcet.set(pageRect.left + winWidth*2, 	pageRect.top, 		winWidth + winWidth*2, winHeight);
			break;
		case 3:
			winRcet.set(pageRect.left + winWidth*3, 	pageRect.top, 		winWidth + winWidth*3, winHeight);
			break;
		case 4:
			winRcet.set(pageRect.left + winWidth*0, 	pageRect.top + winHeight*1, 	winWidth + winWidth*0, winHeight*1 + winHeight);
			break;
		case 5:
			winRcet.set(pageRect.left + winWidth*1, 	pageRect.top + winHeight*1, 	winWidth + winWidth*1, winHeight*1 + winHeight);
			break;
		case 6:
			winRcet.set(pageRect.left + winWidth*2, 	pageRect.top + winHeight*1, 	winWidth + winWidth*2, winHeight*1 + winHeight);
			break;
		case 7:
			winRcet.set(pageRect.left + winWidth*3, 	pageRect.top + winHeight*1, 	winWidth + winWidth*3, winHeight*1 + winHeight);
			break;
		case 8:
			winRcet.set(pageRect.left + winWidth*0, 	pageRect.top + winHeight*2, 	winWidth + winWidth*0, winHeight*2 + winHeight);
			break;
		case 9:
			winRcet.set(pageRect.left + winWidth*1, 	pageRect.top + winHeight*2, 	winWidth + winWidth*1, winHeight*2 + winHeight);
			break;
		case 10:
			winRcet.set(pageRect.left + winWidth*2, 	pageRect.top + winHeight*2, 	winWidth + winWidth*2, winHeight*2 + winHeight);
			break;
		case 11:
			winRcet.set(pageRect.left + winWidth*3, 	pageRect.top + winHeight*2, 	winWidth + winWidth*3, winHeight*2 + winHeight);
			break;
		case 12:
			winRcet.set(pageRect.left + winWidth*0, 	pageRect.top + winHeight*3, 	winWidth + winWidth*0, winHeight*3 + winHeight);
			break;
		case 13:
			winRcet.set(pageRect.left + winWidth*1, 	pageRect.top + winHeight*3, 	winWidth + winWidth*1, winHeight*3 + winHeight);
			break;
		case 14:
			winRcet.set(pageRect.left + winWidth*2, 	pageRect.top + winHeight*3, 	winWidth + winWidth*2, winHeight*3 + winHeight);
			break;
		case 15:
			winRcet.set(pageRect.left + winWidth*3, 	pageRect.top + winHeight*3, 	winWidth + winWidth*3, winHeight*3 + winHeight);
			break;
		default:
			break;
		}
		// The guard keeps the offset off the empty Rect returned for an unknown index.
		if (winIndex >= 0 && winIndex <= 15) {
			winRcet.right += pageRect.left;
			winRcet.bottom += pageRect.top;
		}
		
		return winRcet;
	}
	
	private Rect getSixCellWindowRect(int winIndex,Rect pageRect)
	{
		Rect winRcet = new Rect();
		// Six windows use a 3 by 3 grid. Window 0 spans the top-left 2 by 2 block, windows 1 and 2
		// stack in the right column of the top two rows, and windows 3 to 5 fill the bottom row.
		int winWidth 	= ((pageRect.right - pageRect.left) / 3);
		int winHeight 	= ((pageRect.bottom - pageRect.top) / 3);
		
		switch(winIndex){
		case 0:
			// Width and height are two cells here: for pageRect (0, 0, 300, 300), window 0 becomes
			// (0, 0, 200, 200) and window 1 becomes (200, 0, 300, 100).
			winRcet.set(pageRect.left + winWidth*0, 		pageRect.top , 				winWidth + winWidth*1, winHeight + winHeight*1);
			break;
		case 1:
			winRcet.set(pageRect.left + winWidth*2, 		pageRect.top , 				winWidth + winWidth*2, winHeight);
			break;
		case 2:
			winRcet.set(pageRect.left + winWidth*2, 		pageRect.top + winHeight*1, winWidth + winWidth*2, winHeight + winHeight*1);
			break;
		case 3:
			winRcet.set(pageRect.left + winWidth*0, 		pageRect.top + winHeight*2, winWidth + winWidth*0, winHeight*2 + winHeight);
			break;
		case 4:
			winRcet.set(pageRect.left + winWidth*1, 		pageRect.top + winHeight*2, winWidth + winWidth*1, winHeight*2 + winHeight);
			break;
		case 5:
			winRcet.set(pageRect.left + winWidth*2, 		pageRect.top + winHeight*2, winWidth + winWidth*2, winHeight*2 + winHeight);
			break;
		default:
			break;
		}
		if (winIndex >= 0 && winIndex <= 5) {
			winRcet.right += pageRect.left;
			winRcet.bottom += pageRect.top;
		}

		return winRcet;
	}
	
	private Rect getNineCellWindowRect(int winIndex, Rect pageRect)
	{
		Rect winRcet = new Rect();
		int winWidth 	= ((pageRect.right - pageRect.left) / 3);
		int winHeight 	= ((pageRect.bottom - pageRect.top) / 3);
		
		// Row-major 3 by 3 grid with column winIndex % 3 and row winIndex / 3, so window 7 sits in
		// the middle column of the bottom row.
		switch(winIndex){
		case 0:
			winRcet.set(pageRect.left + winWidth*0, 	pageRect.top, 			winWidth + winWidth*0, winHeight);
			break;
		case 1:
			winRcet.set(pageRect.left + winWidth*1, 	pageRect.top, 			winWidth + winWidth*1, winHeight);
			break;
		case 2:
			winRcet.set(pageRect.left + winWidth*2, 	pageRect.top, 			winWidth + winWidth*2, winHeight);
			break;
		case 3:
			winRcet.set(pageRect.left + winWidth*0, 	pageRect.top + winHeight*1, 	winWidth + winWidth*0, winHeight*1 + winHeight);
			break;
		case 4:
			winRcet.set(pageRect.left + winWidth*1, 	pageRect.top + winHeight*1, 	winWidth + winWidth*1, winHeight*1 + winHeight);
			break;
		case 5:
			winRcet.set(pageRect.left + winWidth*2, 	pageRect.top + winHeight*1, 	winWidth + winWidth*2, winHeight*1 + winHeight);
			break;
		case 6:
			winRcet.set(pageRect.left + winWidth*0, 	pageRect.top + winHeight*2, 	winWidth + winWidth*0, winHeight*2 + winHeight);
			break;
		case 7:
			winRcet.set(pageRect.left + winWidth*1, 	pageRect.top + winHeight*2, 	winWidth + winWidth*1, winHeight*2 + winHeight);
			break;
		case 8:
			winRcet.set(pageRect.left + winWidth*2, 	pageRect.top + winHeight*2, 	winWidth + winWidth*2, winHeight*2 + winHeight);
			break;
		default:
			break;
		}
		if (winIndex >= 0 && winIndex <= 8) {
			winRcet.right += pageRect.left;
			winRcet.bottom += pageRect.top;
		}
		
		return winRcet;
	}

	
	private Rect getFourCellWindowRect(int winIndex,Rect pageRect)
	{
		Rect winRcet = new Rect();

		// Unlike the grid helpers, each case adds the offset itself, and the right and bottom
		// windows end at pageRect.right and pageRect.bottom, so an odd size leaves no gap. For
		// width 301 from left 0, windows 0 and 2 end at 150 and windows 1 and 3 span 150 to 301.
		switch(winIndex){
		case 0:
			winRcet.set(pageRect.left, 	pageRect.top, 	(pageRect.right - pageRect.left) / 2 + pageRect.left, 	(pageRect.bottom - pageRect.top) / 2 + pageRect.top);
			break;
		case 1:
			winRcet.set((pageRect.right - pageRect.left) / 2 + pageRect.left, 	pageRect.top, 	pageRect.right, (pageRect.bottom - pageRect.top) / 2 + pageRect.top);
			break;
		case 2:
			winRcet.set(pageRect.left, 	(pageRect.bottom - pageRect.top) / 2 + pageRect.top, 	(pageRect.right - pageRect.left) / 2 + pageRect.left, pageRect.bottom);
			break;
		case 3:
			winRcet.set((pageRect.right - pageRect.left) / 2 + pageRect.left, 	(pageRect.bottom - pageRect.top) / 2 + pageRect.top, 	pageRect.right, pageRect.bottom);
			break;
		default:
			// Out-of-range indices give null here, while the grid helpers return an empty Rect, so
			// callers see two different results for a bad index.
			winRcet = null;
			break;
		}

		return winRcet;
	}
	
	public Rect getCellWindowRect(int winIndex, Rect pageRect)
	{
		Rect winRcet ;

		switch(mCellNumber){
		case 1:
			winRcet = getOneCellWindowRect(pageRect);
			break;
		case 16:
			winRcet = getSixteenCellWindowRect(winIndex, pageRect);
			break;
		case 9:
			winRcet = getNineCellWindowRect(winIndex, pageRect);
			break;
		case 6:
			winRcet = getSixCellWindowRect(winIndex, pageRect);
			break;
		case 4:
			winRcet = getFourCellWindowRect(winIndex, pageRect);
			break;
		default:
			winRcet = null;
			break;
		}

		return winRcet;
	}
}
