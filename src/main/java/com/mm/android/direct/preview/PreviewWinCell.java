/*
 * Holds four independent boolean states for one preview window cell, read and written through
 * plain getters and setters.
 */
package com.mm.android.direct.preview;

public class PreviewWinCell
{

	private boolean isPlaySuccess;
	private boolean isVTO;
	private boolean isPlayBack;
	private boolean isTalking;
	
	/**
	 * Every flag starts false, so a new cell reports none of the states until a setter is called.
	 */
	public PreviewWinCell()
	{
		isPlaySuccess = false;
		isVTO = false;
		isPlayBack = false;
		isTalking = false;
	}
	
	public boolean isPlaySuccess()
	{
		return isPlaySuccess;
	}
	public void setPlaySuccess(boolean isPlaySuccess)
	{
		this.isPlaySuccess = isPlaySuccess;
	}
	public boolean isVTO()
	{
		return isVTO;
	}
	public void setVTO(boolean isVTO)
	{
		this.isVTO = isVTO;
	}

	public boolean isPlayBack()
	{
		return isPlayBack;
	}

	public void setPlayBack(boolean isPlayBack)
	{
		this.isPlayBack = isPlayBack;
	}

	public boolean isTalking()
	{
		return isTalking;
	}

	public void setTalking(boolean isTalking)
	{
		this.isTalking = isTalking;
	}
	
}
