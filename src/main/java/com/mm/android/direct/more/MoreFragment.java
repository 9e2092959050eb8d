/*
 * Builds the "more" menu screen: a list of TableItem rows for local settings, help, version,
 * licence and several legal pages, plus a title-bar image that opens the side menu. onCreateView
 * inflates the layout, and getViewElement looks up each row, sets its background, title and icon
 * visibility, and registers this fragment as the click listener. onClick dispatches on the view
 * id. Settings, help and version open their own activities. The document rows start a web activity
 * with a "URL" extra and a "title_center" string resource id. Most use WebViewActivity, while
 * imprint and legal notice go through goWebSite to CommonWebViewActivity.
 */
package com.mm.android.direct.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.about.AboutActivity;
import com.mm.android.direct.about.HelpListActivity;
import com.mm.android.direct.about.WebViewActivity;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.localsetting.LocalSettingActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.tableItem.TableItem;

import java.util.Locale;

public class MoreFragment extends BaseFragment implements View.OnClickListener{
	
    private static final String URL_CN = "http://mobile.cloudservice.example/feedback/feedback.jsp?lang=cn";
	
	private static final String URL_EN = "http://mobile.cloudservice.example/feedback/feedback.jsp";
	
	/**
	 * ImprintUrl and LegalNoticeUrl are the addresses onClick passes to goWebSite.
	 */
	private static final String LegalNoticeUrl = "https://www.securityvendor.example/nl/nl/gebruiksvoorwaarden/gebruiksvoorwaarden/wettelijke-kennisgeving/lan/en/";
	private static final String PrivacyStatementUrl = "https://www.securityvendor.example/xc/en/terms-of-use/terms-of-use/privacy-statement/";
	private static final String ImprintUrl = "https://www.securityvendor.example/nl/nl/gebruiksvoorwaarden/gebruiksvoorwaarden/aanbieder/lan/en/";
	
	
    /**
     * Each row is filled in getViewElement and told apart in onClick by its view id.
     */
    private TableItem mLocalConfigView;
    private TableItem mHelpView;
    private TableItem mVersionView;
    private TableItem mEulaView;
    private TableItem mTermsView;
    private TableItem mLicenseView;
    private TableItem mCorporateView;
    private TableItem mLegalView;
    private TableItem mDataView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cctv_more_layout, container, false);
		getViewElement(view);
		return view;
	}
	
	private void getViewElement(View view){
		 // The title bar is part of the inflated layout, so its views are looked up from view
		 // rather than from the activity.
		 TextView titleCenter = (TextView)view.findViewById(R.id.title_center);
		 titleCenter.setText(R.string.fun_more);
		 
		 ImageView leftImage = (ImageView) view.findViewById(R.id.title_left_image);
		 leftImage.setOnClickListener(this);
		 
		 mLocalConfigView = (TableItem) view.findViewById(R.id.more_local_config);
		 mHelpView = (TableItem) view.findViewById(R.id.more_help);
		 mVersionView = (TableItem) view.findViewById(R.id.more_version);
		 mEulaView = (TableItem) view.findViewById(R.id.more_eula);
		 mTermsView = (TableItem) view.findViewById(R.id.more_terms);
		 mLicenseView = (TableItem) view.findViewById(R.id.more_license);
		 mCorporateView = (TableItem) view.findViewById(R.id.more_corporate);
		 mLegalView = (TableItem) view.findViewById(R.id.more_legal);
		 mDataView = (TableItem) view.findViewById(R.id.more_data);
		 
		 // Help takes the first-item background, local config the last-item one, and every other
		 // row the center one.
		 mLocalConfigView.setContentBackgroundRes(R.drawable.table_last_item);
		 mHelpView.setContentBackgroundRes(R.drawable.table_first_item);
		 mVersionView.setContentBackgroundRes(R.drawable.table_center_item);
		 mEulaView.setContentBackgroundRes(R.drawable.table_center_item);
		 mTermsView.setContentBackgroundRes(R.drawable.table_center_item);
		 mLicenseView.setContentBackgroundRes(R.drawable.table_center_item);
		 mCorporateView.setContentBackgroundRes(R.drawable.table_center_item);
		 mLegalView.setContentBackgroundRes(R.drawable.table_center_item);
		 mDataView.setContentBackgroundRes(R.drawable.table_center_item);
		 
		 // Only mHelpView keeps its icon; every other row hides it.
		 mLocalConfigView.setIconVisibility(View.GONE);
		 mVersionView.setIconVisibility(View.GONE);
		 mEulaView.setIconVisibility(View.GONE);
		 mTermsView.setIconVisibility(View.GONE);
		 mLicenseView.setIconVisibility(View.GONE);
		 mCorporateView.setIconVisibility(View.GONE);
		 mLegalView.setIconVisibility(View.GONE);
		 mDataView.setIconVisibility(View.GONE);
		 
		 mLocalConfigView.setTitleText(R.string.fun_local_config);
		 mHelpView.setTitleText(R.string.fun_help);
		 mVersionView.setTitleText(R.string.fun_version);
		 mEulaView.setTitleText(R.string.fun_eula);
		 mTermsView.setTitleText(R.string.fun_terms);
		 mLicenseView.setTitleText(R.string.fun_license);
		 mCorporateView.setTitleText(R.string.fun_corporate);
		 mLegalView.setTitleText(R.string.fun_legal);
		 mDataView.setTitleText(R.string.fun_data);
		 
		 // All nine rows share this fragment as listener, so a row added without a matching case
		 // in onClick falls into default and does nothing.
		 mLocalConfigView.setOnClickListener(this);
		 mHelpView.setOnClickListener(this);
		 mVersionView.setOnClickListener(this);
		 mEulaView.setOnClickListener(this);
		 mTermsView.setOnClickListener(this);
		 mLicenseView.setOnClickListener(this);
		 mCorporateView.setOnClickListener(this);
		 mLegalView.setOnClickListener(this);
		 mDataView.setOnClickListener(this);
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.more_local_config:
        	Intent localSettingIntent = new Intent();
        	localSettingIntent.setClass(getActivity(), LocalSettingActivity.class);
			startActivityForResult(localSettingIntent, 0);
			// The slide-in animation is applied through the host activity right after the start
			// call.
			getActivity().overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            break;
        case R.id.more_help:
        	Intent helpIntent = new Intent();
        	helpIntent.setClass(getActivity(), HelpListActivity.class);
			// Request codes used here are 0 for settings, 2 for help, 3 for version and 1 for
			// every web page.
			startActivityForResult(helpIntent, 2);
			getActivity().overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            break;
        case R.id.more_version:
        	Intent versionIntent = new Intent();
        	versionIntent.setClass(getActivity(), AboutActivity.class);
			startActivityForResult(versionIntent, 3);
			getActivity().overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            break;
        case R.id.more_eula:
        	Intent eulaIntent = new Intent();
        	// A bundled asset page shown in WebViewActivity; the title extra is a string resource
        	// id, not text.
        	eulaIntent.putExtra("URL", "file:///android_asset/eula.html");
        	eulaIntent.putExtra("title_center", R.string.fun_eula);
        	eulaIntent.setClass(getContext(), WebViewActivity.class);
			startActivityForResult(eulaIntent, 1);
            break;
        case R.id.more_terms:
        	Intent termsIntent = new Intent();
        	// A remote page opened in WebViewActivity directly, not through goWebSite.
        	termsIntent.putExtra("URL", "https://www.securityvendor.example/nl/nl/gebruiksvoorwaarden/gebruiksvoorwaarden/algemene-voorwaarden/lan/en/");
        	termsIntent.putExtra("title_center", R.string.fun_terms);
        	termsIntent.setClass(getContext(), WebViewActivity.class);
			startActivityForResult(termsIntent, 1);
            break;
        case R.id.more_license:
        	goDeclear();
            break;
        case R.id.more_corporate:
        	// These rows open in CommonWebViewActivity, which shows an error view when the load
        	// fails and hands in-page links to an outside viewer.
        	goWebSite(ImprintUrl, R.string.fun_corporate);
            break;
        case R.id.more_legal:
        	goWebSite(LegalNoticeUrl, R.string.fun_legal);
            break;
        case R.id.more_data:
        	Intent dataIntent = new Intent();
        	dataIntent.putExtra("URL", "https://www.securityvendor.example/nl/nl/gebruiksvoorwaarden/gebruiksvoorwaarden/privacyverklaring/lan/en/");
        	dataIntent.putExtra("title_center", R.string.fun_data);
        	dataIntent.setClass(getContext(), WebViewActivity.class);
			startActivityForResult(dataIntent, 1);
            break;
        
        case R.id.title_left_image:
        	// The title-bar image opens the left main menu through UIUtility.
        	UIUtility.showLeftMainMenu(this);
            break;

        default:
            break;
        }
	}
	
	/**
	 * The extras use the keys that CommonWebViewActivity.initData reads, and title must be a
	 * string resource id such as R.string.fun_legal, because that activity passes it to getString.
	 */
	private void goWebSite(String url, int title){
		Intent intent = new Intent();
    	intent.putExtra("URL", url);
    	intent.putExtra("title_center", title);
    	intent.setClass(getContext(), CommonWebViewActivity.class);
		startActivityForResult(intent, 1);
	}
	
	private void goDeclear(){
		String url = "file:///android_asset/help/html-en/";
    	if(Locale.getDefault().getCountry().equals("CN")){
    		url = "file:///android_asset/help/html-zh/";
    	}
    	url += "help_declare.html";
    	Intent intent = new Intent();
    	intent.putExtra("URL", url);
    	intent.putExtra("title_center", R.string.help_declare);
    	intent.setClass(getContext(), WebViewActivity.class);
		startActivityForResult(intent, 1);
	}
}
