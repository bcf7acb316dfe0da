package com.dorvania.yicamera.activity.album;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.ShareInfo;
import com.dorvania.yicamera.util.AlbumUtil;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the album's photos one at a time, starting at "position" of the album's photo list; the
 * user swipes to the others. With "isShowItemCount" the list ends in the count entry (time 0),
 * which is no photo and is left out. With "uri" it shows that one picture.
 */
public class PhotoViewerActivity extends SimpleBarRootActivity {

    private final List<ShareInfo> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        int position = getIntent().getIntExtra("position", 0);
        boolean isShowItemCount = getIntent().getBooleanExtra("isShowItemCount", false);
        List<ShareInfo> list = AlbumUtil.getInstance().getPhotoList();
        String uri = getIntent().getStringExtra("uri");
        if (uri != null) {
            // one picture by its address (the older snapshot grid's form)
            ShareInfo picture = new ShareInfo();
            picture.title = uri;
            list = Collections.singletonList(picture);
        }
        if (list != null) {
            for (ShareInfo info : list) {
                if (!isShowItemCount || info.time > 0) {
                    photos.add(info);
                }
            }
        }

        ViewPager viewPager = (ViewPager) findView(R.id.photoViewPager);
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setPhotoTitle(position);
            }
        });
        viewPager.setCurrentItem(position);
        setPhotoTitle(position);
    }

    private void setPhotoTitle(int position) {
        setTitle((position + 1) + "/" + photos.size());
    }

    private final class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ShareInfo info = photos.get(position);
            ImageView imageView = new ImageView(PhotoViewerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // content (the media store uri) first, else title, the file path.
            String model = !TextUtils.isEmpty(info.content) ? info.content : info.title;
            Glide.with(PhotoViewerActivity.this).load(model).placeholder(R.drawable.img_camera_pic_def).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
