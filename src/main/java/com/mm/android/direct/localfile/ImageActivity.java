/*
 * Full-screen image viewer. It reads a list of paths and a start index from the intent extras
 * "paths" and "index", then pages through them in a JazzyViewPager with a stack transition.
 * onCreate loads the data before it builds the views, because the adapter and setCurrentItem need
 * both values. The current page is tracked as the user swipes. The back key and the title back
 * button both leave through goBack, so the exit animation is the same either way.
 */
package com.mm.android.direct.localfile;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.jazzyviewpager.JazzyViewPager;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.ArrayList;

public class ImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Replaced by the intent's list in initDate, or by a new empty list when that extra is
     * missing.
     */
    private ArrayList<String> mFilePaths = new ArrayList<String>();

    private JazzyViewPager mViewpager;
    private PhotoViewPagerAdapter mAdapter;
    /**
     * Starts as the requested index, then follows the page last selected.
     */
    private int mTempPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loaclfile_image_layout);
        initDate();
        initViewElement();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over so goBack's slide animation runs; true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initDate() {
        mTempPosition = getIntent().getIntExtra("index", 0);
        mFilePaths = getIntent().getStringArrayListExtra("paths");
        if (mFilePaths == null) {
            mFilePaths = new ArrayList<String>();
        }
        // An index past the end is clamped to the last page: e.g. index 5 with 3 paths becomes 2.
        if (mTempPosition >= mFilePaths.size()) {
            mTempPosition = mFilePaths.size() - 1;
        }
    }

    private void initViewElement() {
        initTitle();
        mViewpager = (JazzyViewPager) findViewById(R.id.viewpager);
        mViewpager.setFadeEnabled(true);
        mViewpager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
        mAdapter = new PhotoViewPagerAdapter(this, mFilePaths, mViewpager);
        mViewpager.setAdapter(mAdapter);
        mViewpager.setOnPageChangeListener(this);
        // Set after the adapter is attached so the requested page exists.
        mViewpager.setCurrentItem(mTempPosition);

    }

    private void initTitle() {
        View titleView = findViewById(R.id.title_layout);
        ImageView leftImage = (ImageView) titleView.findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_btn_back);
        leftImage.setOnClickListener(this);

        // The title text is the second entry of the push_display_type array.
        String[] filePushDisplayType = getResources().getStringArray(R.array.push_display_type);
        TextView textView = (TextView) titleView.findViewById(R.id.title_center);
        textView.setText(filePushDisplayType[1]);
    }

    private void goBack() {
        finish();
        // Called straight after finish so the closing uses these back animations instead of the
        // default ones.
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        mTempPosition = arg0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_image) {
            goBack();
        }
    }

}
