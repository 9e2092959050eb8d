/*
 * Supplies the pages of ImageActivity's JazzyViewPager, one PhotoView per image path. Each page is
 * inflated, gets its image through BaseImageLoader, gets a double-tap handler, and is registered
 * with the pager under its position so the pager's transitions can find it. destroyItem undoes
 * that registration. The list of paths is the caller's own list, held by reference.
 */
package com.mm.android.direct.localfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.example.jazzyviewpager.JazzyViewPager;
import com.example.jazzyviewpager.OutlineContainer;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.BaseImageLoader;
import com.mm.photoview.PhotoView;
import com.mm.photoview.PhotoViewAttacher;
import com.mm.photoview.TwoTipDoubleTapListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class PhotoViewPagerAdapter extends PagerAdapter {

    ArrayList<String> mPaths;
    Context mContext;

    JazzyViewPager mViewPager;
    DisplayImageOptions mResetOptions;
    public PhotoViewPagerAdapter(Context context, ArrayList<String> paths, JazzyViewPager jazzyViewPager) {
        mContext = context;
        mPaths = paths;
        mViewPager = jazzyViewPager;
        // RGB_565 takes 2 bytes per pixel instead of 4, and resetViewBeforeLoading clears the view
        // before the image arrives.
        mResetOptions = new DisplayImageOptions.Builder()
                          .bitmapConfig(Bitmap.Config.RGB_565)
                          .resetViewBeforeLoading()
                          .build();
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return mPaths == null ? 0 : mPaths.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // JazzyViewPager may wrap the page in an OutlineContainer
        if (arg0 instanceof OutlineContainer) {
            // The page may arrive wrapped in an OutlineContainer, so its first child is compared
            // with the stored object.
            return ((OutlineContainer) arg0).getChildAt(0) == arg1;
        } else {
            return arg0 == arg1;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and added by hand below, so it is added to the
        // container once.
        PhotoView view = (PhotoView) LayoutInflater.from(mContext).inflate(R.layout.localfile_ui_photoview, container, false);
        BaseImageLoader.display(view, mPaths.get(position), mResetOptions);

        container.addView(view);
        // The double-tap handler works on the PhotoViewAttacher behind the view, not on the view
        // itself.
        view.setOnDoubleTapListener(new TwoTipDoubleTapListener((PhotoViewAttacher)view.getIPhotoViewImplementation()));
        // Lets the pager find this view by position when it runs its transitions.
        mViewPager.setObjectForPosition(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is found through the pager's position map and then unregistered, so the map
        // does not keep a page that has been removed.
        View view = mViewPager.findViewFromObject(position);
        container.removeView(view);
        mViewPager.setObjectForPosition(null, position);
        System.gc();
    }

}
