package com.dorvania.yicamera.activity.album;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.fragment.AlbumFragment;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * The album screen: the photo and video pages of the album with their own title and edit bar
 * (AlbumFragment). "IS_VIDEO" opens it on the video page. The pages report to this screen while
 * the user picks items, and it hands that on to the album.
 */
public class AlbumActivity extends SimpleBarRootActivity {

    private AlbumFragment albumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        hideTitleBar(true);

        albumFragment = new AlbumFragment();
        albumFragment.setShow(true);
        albumFragment.setVideo(getIntent().getBooleanExtra("IS_VIDEO", false));
        getSupportFragmentManager().beginTransaction().replace(R.id.albumFrame, albumFragment).commit();
    }

    /** Shows the edit button only while the page has something to edit. */
    public void setCanEdit(boolean canEdit) {
        albumFragment.showEditButton(canEdit);
    }

    /** The number of items picked on the page; the album works out itself whether that is all. */
    public void selectedData(int selectedNum, boolean isAll) {
        albumFragment.selectedData(selectedNum);
    }

    /** Leaves edit mode, e.g. after the picked items were deleted. */
    public void hideAlbumEdit() {
        albumFragment.hiddenAlbumEdit();
    }
}
