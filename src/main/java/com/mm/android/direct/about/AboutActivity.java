/*
 * Runs the about screen: the version text, a declaration page, the feature guide, a user
 * experience page, three web pages, and a hidden switch for diagnostic logging. onCreate wires
 * every row to onClick, which dispatches to one helper per row. Quick repeated clicks on the log
 * row flip logging, save the choice in the dss_config preferences, and apply it to Logger and
 * LogHelper; a V before the version name shows that logging is on. The update check goes through
 * VersionControlModule, whose answer arrives in OnGetVersionInfoResult and may open a store app
 * chosen by gotoMarket.
 */
package com.mm.android.direct.about;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Component.Log.Logger;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.guide.GuideActivity;
import com.mm.android.direct.more.CommonWebViewActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.versioncontrol.GetVersionInfoTask;
import com.mm.buss.versioncontrol.VersionControlModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AboutActivity extends BaseActivity implements
		android.view.View.OnClickListener, GetVersionInfoTask.OnGetVersionInfoResultListener {

	/**
	 * Counts consecutive quick clicks on the log row; a slow click or a completed toggle resets it
	 * to 0.
	 */
	private int mClickCount;
	private TextView mVersionCode;
	private View mCheckVersionBtn;
	private View mDeclareBtn;
	private View mLogBtn;
	private View mNewFunIntroductionBtn;
	private View mUserExperienceBtn;
	private PackageInfo mPackageInfo;
	/**
	 * Set after a toggle so that further quick clicks do nothing until a slow click clears it.
	 */
	private boolean mIsEnabelLog;
    private View mImprint;
    private View mLegalNotice;
    private View mPrivacyStatement;
	/**
	 * goWebSite opens this for the imprint row; the two URLs below are used the same way by their
	 * own rows.
	 */
	final private String ImprintUrl = "https://www.vendor-security.example/xc/en/terms-of-use/terms-of-use/provider/";
	final private String LegalNoticeUrl = "https://www.vendor-security.example/xc/en/terms-of-use/terms-of-use/legal-notice/";
	final private String PrivacyStatementUrl = "https://www.vendor-security.example/xc/en/terms-of-use/data-protection-notice/";
	/**
	 * True while a version request is pending; OnGetVersionInfoResult clears it.
	 */
	private boolean mIsProgress = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		mClickCount = 0;
		initTitle();
		mVersionCode = (TextView) findViewById(R.id.version);
		try {
			// Mode 0 is MODE_PRIVATE; the stored openLog flag decides whether the version text
			// shows the V marker.
			SharedPreferences sp = this.getSharedPreferences("dss_config", 0);
			boolean openLog = sp.getBoolean("openLog", false);
			// mPackageInfo must be set before setVersionText reads its versionName, hence this
			// order.
			mPackageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			setVersionText(openLog);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		mCheckVersionBtn = findViewById(R.id.checkversion);
		mCheckVersionBtn.setOnClickListener(this);
		// The update check row is hidden, so its handler stays wired but cannot be reached while
		// the row is GONE.
		mCheckVersionBtn.setVisibility(View.GONE);
		
		mDeclareBtn = findViewById(R.id.declare);
		mDeclareBtn.setOnClickListener(this);
		
		mLogBtn = findViewById(R.id.log_enter);
		mLogBtn.setOnClickListener(this);
		
		mNewFunIntroductionBtn = findViewById(R.id.new_fun_introduction);
		mNewFunIntroductionBtn.setOnClickListener(this);
		
		mUserExperienceBtn = findViewById(R.id.user_experience);
		mUserExperienceBtn.setOnClickListener(this);

        mImprint = findViewById(R.id.imprint);
        mImprint.setOnClickListener(this);

        mLegalNotice = findViewById(R.id.legal_notice);
        mLegalNotice.setOnClickListener(this);

        mPrivacyStatement = findViewById(R.id.privacy_statement);
        mPrivacyStatement.setOnClickListener(this);

		// When the OEM flag is not the string true, the user experience row is hidden and the
		// guide row takes the last-item background. Padding of 16dp on the sides and 10dp top and
		// bottom is then applied again in pixels, because setting a background can replace a
		// view's padding.
		if(!OEMConfig.instance().getEnableFlurry().equals("true")){
			mUserExperienceBtn.setVisibility(View.GONE);
			int pl = UIUtility.dip2px(getApplicationContext(), 16);
			int pt = UIUtility.dip2px(getApplicationContext(), 10);
			int pr = UIUtility.dip2px(getApplicationContext(), 16);
			int pb = UIUtility.dip2px(getApplicationContext(), 10);
			
			mNewFunIntroductionBtn.setBackgroundResource(R.drawable.table_last_item);
			mNewFunIntroductionBtn.setPadding(pl, pt, pr, pb);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key also plays the reverse slide animation, and the event still goes on to the
		// superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activity_right_back,
					R.anim.activity_left_back);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initTitle() {

		ImageView btnLeft = (ImageView) findViewById(R.id.title_left_image);
		btnLeft.setBackgroundResource(R.drawable.title_btn_back);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_right_back,
						R.anim.activity_left_back);

			}
		});

		TextView centView = (TextView) findViewById(R.id.title_center);
		centView.setText(R.string.help_title_about);
	}

	/**
	 * mIsProgress blocks repeated requests until OnGetVersionInfoResult clears it.
	 */
	private void onCehckVersionClick() {
		
		if(mIsProgress){
			return;
		}
		
		mIsProgress = true;
		showProgressDialog(R.string.checkversion_checking, false);
		String ver = UIUtility.getVersion(getApplicationContext());
		
		// bOSVersion is true when the isOSVersion flag is anything but the string true; for
		// example, flag true with version plus gives bOSVersion false and bVerPlus true, so
		// verType is OverSeaPlus.
		boolean bOSVersion = !OEMConfig.instance().getIsOSVersion().equals("true");
		boolean bVerPlus = ver.equals("plus");
		String verType = null;
		if (bOSVersion && bVerPlus) {
			verType = "VerPlus";
		} else if (bOSVersion && !bVerPlus) {
			verType = "VerLite";
		} else if (!bOSVersion && bVerPlus) {
			verType = "OverSeaPlus";
		} else if (!bOSVersion && !bVerPlus) {
			verType = "OverSeaLite";
		}
		// This activity is passed in as the listener, so the answer comes back in
		// OnGetVersionInfoResult.
		VersionControlModule.instance().getVerSionInfo(this, verType,"Phone");
	}

	private void gotoMarket(com.mm.buss.versioncontrol.Package pkg) {
		Uri uri = Uri.parse(pkg.getmURL());

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only apps that can open the URL and whose package name appears in pkg.getmMarkets are
		// offered.
		List<Intent> relateList = new ArrayList<Intent>();
		List<ResolveInfo> resolveInfo = getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		for (int i = 0; i < resolveInfo.size(); i++) {
			String pkgname = resolveInfo.get(i).activityInfo.packageName
					.toString();
			if (pkg.getmMarkets().contains(pkgname)) {
				Intent itn = new Intent(Intent.ACTION_VIEW, uri);
				itn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				itn.setPackage(pkgname);
				relateList.add(itn);
			}
		}

		if (relateList.size() == 0) {
			this.showToast(R.string.checkversion_failed);
		} else {
			// The first match becomes the chooser's target and the remaining matches go in as
			// initial intents; with two matches there is one of each. The chooser title is empty.
			Intent startIntent = Intent.createChooser(relateList.remove(0), "");
			startIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					relateList.toArray(new Parcelable[0]));
			startActivity(startIntent);
		}

	}

	private void goDeclear() {
		String url = "file:///android_asset/help/html-";
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		// Any country other than CN, such as TW, gets the English page.
		if (country.equals("CN")) {
			url += "zh/";
		} else {
			url += "en/";
		}
		url += "help_declare.html";
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.putExtra("title_center", R.string.help_declare);
		intent.setClass(this, WebViewActivity.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	private void goNewFunIntroduction() {
		Intent intent = new Intent();
		// The guide receives isCanCanle as true; request code 2 keeps its result apart from the
		// web pages, which use 1.
		intent.putExtra("isCanCanle", true);
		intent.setClass(this, GuideActivity.class);
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	private void goUserExperience() {
		Intent intent = new Intent();
		intent.setClass(this, UserExperienceActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	@SuppressWarnings("deprecation")
	private void logEntrance() {
		SharedPreferences sp = this.getSharedPreferences("dss_config", 0);
		boolean openLog = sp.getBoolean("openLog", false);
		// A toggle needs four clicks in a row for which isFastDoubleClick reports true; any other
		// click resets the count and unlocks toggling.
		if (UIUtility.isFastDoubleClick()) {
			if (mIsEnabelLog) {
				return;
			}
			mClickCount++;
			if (mClickCount >= 4) {
				SharedPreferences.Editor editor = sp.edit();
				// Flips the stored state: turning off writes false, sets Logger level 0 and
				// disables all LogHelper output, while turning on writes true, sets level 5 and
				// enables console and file output.
				if (openLog) {
					editor.putBoolean("openLog", false);
					setVersionText(false);
					Logger.setLogLevel(0, "");
					LogHelper.setLogMode(false, false, false);
				} else {
					editor.putBoolean("openLog", true);
					setVersionText(true);
					Logger.setLogLevel(5, "");
					LogHelper.setLogMode(true, true, true);
				}
				// commit writes synchronously, so the new flag is stored before the next click
				// reads it.
				editor.commit();
				mIsEnabelLog = true;
				mClickCount = 0;
			}
		} else {
			mClickCount = 0;
			mIsEnabelLog = false;
		}
	}
	
	private void setVersionText(boolean isOpen){
		if(isOpen){
			// The V before the version name is the only on-screen sign that logging is on.
			mVersionCode.setText(getString(R.string.help_version_code) + "V"+ mPackageInfo.versionName);
		}else{
			mVersionCode.setText(getString(R.string.help_version_code) + mPackageInfo.versionName);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkversion:
			onCehckVersionClick();
			break;
		case R.id.declare:
			goDeclear();
			break;
		case R.id.log_enter:
			logEntrance();
			break;
		case R.id.new_fun_introduction:
			goNewFunIntroduction();
			break;
		case R.id.user_experience:
			goUserExperience();
			break;
        case R.id.imprint:
            goWebSite(ImprintUrl, R.string.help_imprint);
            break;
        case R.id.legal_notice:
            goWebSite(LegalNoticeUrl, R.string.help_legal_notice);
            break;
        case R.id.privacy_statement:
            goWebSite(PrivacyStatementUrl, R.string.help_privacy_statement);
            break;
		}
	}

    private void goWebSite(String url, int title) {
        Intent intent = new Intent();
        intent.putExtra("URL", url);
        intent.putExtra("title_center", title);
        intent.setClass(this, CommonWebViewActivity.class);
        // Uses request code 1, as the declaration page does, but unlike the other navigation
        // helpers sets no transition animation.
        startActivityForResult(intent, 1);
    }

	@Override
	public void OnGetVersionInfoResult(int result, com.mm.buss.versioncontrol.Package pkg, int code) {
		// The flag and dialog are cleared before the isFinishing check, so a result that arrives
		// after the screen closes still releases them.
		mIsProgress = false;
		hindProgressDialog();
		if(isFinishing()) {
			return ;
		}
		// A result of 0 means the request failed; otherwise code is compared with the installed
		// versionCode, so installed 40 against code 41 opens the store chooser, while an installed
		// 41 or higher shows the already-newest toast.
		if (result == 0) {
			this.showToast(R.string.checkversion_failed);
		} else {
			try {
				// The version is read again here rather than taken from mPackageInfo; if the
				// lookup fails, the failure toast is shown.
				PackageInfo info = getPackageManager().getPackageInfo(
						this.getPackageName(), 0);
				if (info.versionCode < code) {
					gotoMarket(pkg);
				} else {
					this.showToast(R.string.checkversion_alreadynew);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				this.showToast(R.string.checkversion_failed);
			}

		}
	}
}
