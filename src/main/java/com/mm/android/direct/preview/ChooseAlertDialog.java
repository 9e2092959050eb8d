/*
 * Builds a modal, untitled dialog with cancel and confirm buttons and one of three bodies: a plain
 * message, a text-entry field, or a checkbox that must be ticked before confirm works. Callers
 * fill a Builder, whose create constructs the dialog (the constructor inflates the layout and
 * wires listeners through initUI) and then applies settings through private setters in a fixed
 * order. Button taps dismiss the dialog first and then call the registered OnClickListener with
 * CANCEL_BUTTON or CONFIRM_BUTTON. Checkbox taps toggle the image's selected state and the confirm
 * alpha, then report through OnCheckChangedListener.
 */
package com.mm.android.direct.preview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;

public class ChooseAlertDialog extends Dialog implements View.OnClickListener {

	/**
	 * Codes passed as the int argument of OnClickListener.onClick; onClick sends CANCEL_BUTTON or
	 * CONFIRM_BUTTON.
	 */
	public final static int CANCEL_BUTTON = 0;
	public final static int CONFIRM_BUTTON = 1;
	public final static int CHECK_BUTTON = 2;

	private Context mContext;

	/**
	 * After setIsEditMode exactly one of these two layouts is visible; setCheckMode can hide both.
	 */
	private View mNormalModeLayout;
	private View mEditModeLayout;

	private TextView mMsgText;
	private TextView mCancelBtn;
	private TextView mConfirmBtn;

	private View mLine;

	private TextView mEditTextMsgText;

	private EditText mEditText;

	/**
	 * Read by setMessage to choose which message view receives the text.
	 */
	private boolean mIsEditMode;

	private OnClickListener mCancelBtnListener;
	private OnClickListener mConfirmBtnListener;

	private LinearLayout mCheckLayout;
	private TextView mCheckText;
	private TextView mCheckMessage;
	private ImageView mCheckImage;
	/**
	 * When true, onClick refuses confirm taps unless the confirm button's alpha is exactly 1.
	 */
	private boolean mIsCheckMode;
	private OnCheckChangedListener mCheckClickListener;
	// 默认未勾选

	private boolean checked;

	/**
	 * Sets the checkbox image and confirm alpha together, so the confirm gate in onClick matches
	 * the box; it does not call the OnCheckChangedListener. The views it touches are found in
	 * initUI, so it works only after construction.
	 */
	public void setChecked(boolean bool) {
		checked = bool;
		mConfirmBtn.setAlpha(bool ? 1 : 0.3f);
		mCheckImage.setSelected(bool);
		mCheckImage.setImageResource(bool ? R.drawable.mobile_common_checkbox_small_checked
				: R.drawable.mobile_common_checkbox_small_default);
	}

	/**
	 * The layout is inflated and every view is found here, so each private setter can be called as
	 * soon as the constructor returns. Back-button and touch-outside cancelling start off;
	 * Builder.create then applies its own values for both.
	 */
	public ChooseAlertDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.choose_alertdialog_layout);
		setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		initUI();
	}

	private void initUI() {
		mNormalModeLayout = findViewById(R.id.common_alertdialog_noraml_mode);
		mEditModeLayout = findViewById(R.id.common_alertdialog_edit_mode);

		mMsgText = (TextView) findViewById(R.id.common_alertdialog_msg);
		mCancelBtn = (TextView) findViewById(R.id.common_alertdialog_cancel);
		mCancelBtn.setOnClickListener(this);
		mConfirmBtn = (TextView) findViewById(R.id.common_alertdialog_confirm);
		// Confirm starts dimmed; the checkbox handlers below raise it to 1, and in check mode
		// onClick ignores confirm taps while it is not fully opaque.
		mConfirmBtn.setAlpha(0.3f);
		mConfirmBtn.setOnClickListener(this);

		mLine = findViewById(R.id.common_alertdialog_line);

		mEditTextMsgText = (TextView) findViewById(R.id.common_alertdialog_editext_tips);

		mEditText = (EditText) findViewById(R.id.common_alertdialog_editext);
		// In edit mode the confirm button tracks the field: any non-empty text enables it with the
		// confirm color, and an empty field disables it with the cancel color. The test is on raw
		// text, so a field holding only spaces enables confirm even though getEditText would then
		// return an empty string.
		mEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence paramAnonymousCharSequence,
					int paramAnonymousInt1, int paramAnonymousInt2,
					int paramAnonymousInt3) {
			}

			public void beforeTextChanged(
					CharSequence paramAnonymousCharSequence,
					int paramAnonymousInt1, int paramAnonymousInt2,
					int paramAnonymousInt3) {
			}

			public void afterTextChanged(Editable paramAnonymousEditable) {
				if (!"".equals(paramAnonymousEditable.toString())) {
					mConfirmBtn
							.setTextColor(mContext
									.getResources()
									.getColor(
											R.color.mobile_common_alert_dialog_confirm_color));
					mConfirmBtn.setEnabled(true);
				} else {
					mConfirmBtn
							.setTextColor(mContext
									.getResources()
									.getColor(
											R.color.mobile_common_alert_dialog_cancel_text_color));
					mConfirmBtn.setEnabled(false);
				}
			}
		});

		mCheckLayout = (LinearLayout) findViewById(R.id.check_layout);
		mCheckImage = (ImageView) findViewById(R.id.check);
		mCheckText = (TextView) findViewById(R.id.check_text);
		mCheckMessage = (TextView) findViewById(R.id.check_alertdialog_msg);
		// This runs from the constructor, before Builder.create calls setChecked, so checked is
		// always false here; setChecked updates the views afterwards.
		if (checked) {
			mConfirmBtn.setAlpha(1);
			mCheckImage.setSelected(true);
			mCheckImage
					.setImageResource(R.drawable.mobile_common_checkbox_small_checked);
		} else {
			mConfirmBtn.setAlpha(0.3f);
			mCheckImage.setSelected(false);
			mCheckImage
					.setImageResource(R.drawable.mobile_common_checkbox_small_default);
		}
		// The label and the image toggle the box with the same logic: alpha and image are set from
		// the state before the flip, then selected is inverted, and the listener gets the new
		// state. Example: box unticked, tap label, alpha becomes 1, image shows checked, selected
		// becomes true, listener receives true.
		mCheckText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCheckImage.isSelected()) {
					mConfirmBtn.setAlpha(0.3f);
					mCheckImage
							.setImageResource(R.drawable.mobile_common_checkbox_small_default);
				} else {
					mConfirmBtn.setAlpha(1);
					mCheckImage
							.setImageResource(R.drawable.mobile_common_checkbox_small_checked);
				}
				mCheckImage.setSelected(!mCheckImage.isSelected());
				if (mCheckClickListener != null) {
					mCheckClickListener.onCheckChanged(
							ChooseAlertDialog.this, mCheckImage.isSelected());
				}
			}
		});

		// Same toggle as the label, so tapping either part of the checkbox row behaves the same.
		mCheckImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCheckImage.isSelected()) {
					mConfirmBtn.setAlpha(0.3f);
					mCheckImage
							.setImageResource(R.drawable.mobile_common_checkbox_small_default);
				} else {
					mConfirmBtn.setAlpha(1);
					mCheckImage
							.setImageResource(R.drawable.mobile_common_checkbox_small_checked);
				}
				mCheckImage.setSelected(!mCheckImage.isSelected());
				if (mCheckClickListener != null) {
					mCheckClickListener.onCheckChanged(
							ChooseAlertDialog.this, mCheckImage.isSelected());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.common_alertdialog_cancel) {
			dismiss();
			if (mCancelBtnListener != null) {
				mCancelBtnListener.onClick(this, CANCEL_BUTTON);
			}
		}

		if (id == R.id.common_alertdialog_confirm) {
			// In check mode confirm is gated on alpha, not on enabled state: only the checkbox
			// state raises it to exactly 1.
			if (mIsCheckMode && v.getAlpha() != 1) {
				return;
			}
			dismiss();
			if (mConfirmBtnListener != null) {
				mConfirmBtnListener.onClick(this, CONFIRM_BUTTON);
			}
		}
	}

	/**
	 * Switches between the message and text-entry layouts and sets the confirm color; edit mode
	 * starts with the cancel color until the text watcher sees input. setCheckMode, which create
	 * calls later, can hide both layouts and reset the color.
	 */
	private void setIsEditMode(boolean paramBoolean) {
		mIsEditMode = paramBoolean;
		if (paramBoolean) {
			mNormalModeLayout.setVisibility(View.GONE);
			mEditModeLayout.setVisibility(View.VISIBLE);
			mConfirmBtn
					.setTextColor(mContext
							.getResources()
							.getColor(
									R.color.mobile_common_alert_dialog_cancel_text_color));

		} else {
			mNormalModeLayout.setVisibility(View.VISIBLE);
			mEditModeLayout.setVisibility(View.GONE);
			mConfirmBtn
					.setTextColor(mContext
							.getResources()
							.getColor(
									R.color.mobile_common_alert_dialog_confirm_color));

		}

	}

	/**
	 * Depends on mIsEditMode, so setIsEditMode must run first; create keeps that order.
	 */
	private void setMessage(CharSequence paramCharSequence) {
		if (mIsEditMode) {
			mEditTextMsgText.setText(paramCharSequence);
		} else {
			mMsgText.setText(paramCharSequence);
		}
	}

	/**
	 * An empty or null label hides the button and the divider line; the listener is stored either
	 * way. Because both buttons share the one line, a dialog with only one labelled button shows
	 * no divider.
	 */
	private void setNegativeButton(String paramString,
			OnClickListener paramOnClickListener) {
		this.mCancelBtnListener = paramOnClickListener;
		if (TextUtils.isEmpty(paramString)) {
			mCancelBtn.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		} else {
			mCancelBtn.setText(paramString);
		}
	}

	/**
	 * Same rule as setNegativeButton, applied to the confirm button.
	 */
	private void setPositiveButton(String paramString,
			OnClickListener paramOnClickListener) {
		this.mConfirmBtnListener = paramOnClickListener;
		if (TextUtils.isEmpty(paramString)) {
			mConfirmBtn.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		} else {
			mConfirmBtn.setText(paramString);
		}
	}

	/**
	 * Makes the check row visible even for null text; create calls setCheckMode afterwards, which
	 * hides the row again when check mode is off.
	 */
	private void setCheckText(String text,
			OnCheckChangedListener onCheckedListener) {
		mCheckLayout.setVisibility(View.VISIBLE);
		mCheckText.setText(text);
		this.mCheckClickListener = onCheckedListener;
	}

	/**
	 * Hides both the normal and edit layouts, so in check mode the body text comes only from the
	 * view set by setCheckMessage.
	 */
	private void setCheckMode(boolean isCheckMode) {
		mIsCheckMode = isCheckMode;
		if (isCheckMode) {
			mNormalModeLayout.setVisibility(View.GONE);
			mEditModeLayout.setVisibility(View.GONE);
			mConfirmBtn
					.setTextColor(mContext
							.getResources()
							.getColor(
									R.color.mobile_common_alert_dialog_confirm_color));
			mCheckLayout.setVisibility(View.VISIBLE);
		} else {
			mCheckLayout.setVisibility(View.GONE);
		}
	}

	private void setCheckMessage(String checkMessage) {
		mCheckMessage.setText(checkMessage);
	}

	/**
	 * Returns the field's text trimmed; for input "  abc " it returns "abc".
	 */
	public String getEditText() {
		return mEditText.getText().toString().trim();
	}

	/**
	 * Receives the dialog and the box's new state after each tap on the label or the image.
	 */
	public interface OnCheckChangedListener {
		void onCheckChanged(ChooseAlertDialog paramDialog, boolean isChecked);
	}

	public interface OnClickListener {

		void onClick(ChooseAlertDialog paramDialog, int paramInt);
	}

	/**
	 * Collects settings without touching any view, so its setters can be called in any order;
	 * nothing is applied until create. By default the dialog is not cancelable, not in edit or
	 * check mode, and unchecked.
	 */
	public static class Builder {
		private Context mContext;
		private boolean mIsEditMode;
		private boolean mCancelable;
		private boolean mCanceledOnTouchOutside;
		private ChooseAlertDialog.OnCheckChangedListener mCheckChangedListener;
		private ChooseAlertDialog.OnClickListener mNagativeBtnListener;
		private String mNagativeBtnName;
		private CharSequence mMessage;
		private ChooseAlertDialog.OnClickListener mPositiveBtnListener;
		private String mPositiveBtnName;
		private String mCheckText;
		private boolean isCheckMode;
		private String mCheckMessage;
		private boolean isChecked;

		public Builder(Context paramContext) {
			this.mContext = paramContext;
			this.mIsEditMode = false;
			this.mCancelable = false;
			this.mCanceledOnTouchOutside = false;
		}

		/**
		 * Resource-id overloads resolve the string at once with the builder's context.
		 */
		public Builder setMessage(int paramInt) {
			this.mMessage = this.mContext.getResources().getString(paramInt);
			return this;
		}

		public Builder setMessage(CharSequence paramCharSequence) {
			this.mMessage = paramCharSequence;
			return this;
		}

		public Builder setNegativeButton(int paramInt,
				ChooseAlertDialog.OnClickListener paramOnClickListener) {
			this.mNagativeBtnName = this.mContext.getResources().getString(
					paramInt);
			this.mNagativeBtnListener = paramOnClickListener;
			return this;
		}

		public Builder setPositiveButton(int paramInt,
				ChooseAlertDialog.OnClickListener paramOnClickListener) {
			this.mPositiveBtnName = this.mContext.getResources().getString(
					paramInt);
			this.mPositiveBtnListener = paramOnClickListener;
			return this;
		}

		public Builder setNegativeButton(String paramString,
				ChooseAlertDialog.OnClickListener paramOnClickListener) {
			this.mNagativeBtnName = paramString;
			this.mNagativeBtnListener = paramOnClickListener;
			return this;
		}

		public Builder setPositiveButton(String paramString,
				ChooseAlertDialog.OnClickListener paramOnClickListener) {
			this.mPositiveBtnName = paramString;
			this.mPositiveBtnListener = paramOnClickListener;
			return this;
		}

		public Builder setIsEditMode(boolean paramBoolean) {
			this.mIsEditMode = paramBoolean;
			return this;
		}

		public Builder setCancelable(boolean paramBoolean) {
			this.mCancelable = paramBoolean;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean paramBoolean) {
			this.mCanceledOnTouchOutside = paramBoolean;
			return this;
		}

		public Builder setCheckText(String text,
				ChooseAlertDialog.OnCheckChangedListener onCheckedListener) {
			this.mCheckText = text;
			this.mCheckChangedListener = onCheckedListener;
			return this;
		}

		public Builder setCheckText(int id,
				ChooseAlertDialog.OnCheckChangedListener onCheckedListener) {
			this.mCheckText = mContext.getResources().getString(id);
			this.mCheckChangedListener = onCheckedListener;
			return this;
		}

		public Builder setIsCheckMode(boolean isCheckMode) {
			this.isCheckMode = isCheckMode;
			return this;
		}

		public Builder setCheckMessage(String message) {
			this.mCheckMessage = message;
			return this;
		}

		public Builder setCheckMessage(int resId) {
			this.mCheckMessage = mContext.getResources().getString(resId);
			return this;
		}

		public Builder setChecked(boolean checked) {
			this.isChecked = checked;
			return this;
		}

		/**
		 * Applies settings in an order later steps rely on: edit mode before the message, check
		 * text before check mode so that mode can hide the row, and setChecked last. An empty
		 * message is skipped, leaving whatever text the layout already holds.
		 */
		public ChooseAlertDialog create() {
			ChooseAlertDialog localCommonAlertDialog = new ChooseAlertDialog(
					this.mContext);
			localCommonAlertDialog.setCancelable(this.mCancelable);
			localCommonAlertDialog
					.setCanceledOnTouchOutside(this.mCanceledOnTouchOutside);
			localCommonAlertDialog.setIsEditMode(this.mIsEditMode);
			if (!TextUtils.isEmpty(this.mMessage)) {
				localCommonAlertDialog.setMessage(this.mMessage);
			}
			localCommonAlertDialog.setNegativeButton(this.mNagativeBtnName,
					this.mNagativeBtnListener);
			localCommonAlertDialog.setPositiveButton(this.mPositiveBtnName,
					this.mPositiveBtnListener);
			localCommonAlertDialog.setCheckText(mCheckText,
					mCheckChangedListener);
			localCommonAlertDialog.setCheckMode(isCheckMode);
			localCommonAlertDialog.setCheckMessage(mCheckMessage);
			// Updates the checkbox and confirm alpha; see initUI.
			localCommonAlertDialog.setChecked(isChecked);
			return localCommonAlertDialog;
		}

		/**
		 * Builds and shows the dialog in one step and returns it, so the caller can dismiss it or
		 * read getEditText.
		 */
		public ChooseAlertDialog show() {
			ChooseAlertDialog localCommonAlertDialog = create();
			localCommonAlertDialog.show();
			return localCommonAlertDialog;
		}
	}

}
