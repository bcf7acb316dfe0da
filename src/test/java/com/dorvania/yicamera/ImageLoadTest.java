/*
 * Loads two banners from the fake server through the camera list screen. One banner's picture
 * exists and the other's address gives a 404. The test selects the Singapore region, registers the
 * banners, and launches signed in with one camera. It then polls every page of the banner pager
 * until one shows the served colour at its centre and another shows the error drawable.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.region.RegionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** Pictures from the server in the running app: the camera list's banners, loaded by Glide. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTest {

    /** The image views of the banner pager's pages (the looping pager repeats the banners). */
    private static List<ImageView> bannerPages(AppHost host) {
        List<ImageView> pages = new ArrayList<>();
        collectPages(host.current().getWindow().getDecorView(), pages);
        return pages;
    }

    private static void collectPages(View view, List<ImageView> pages) {
        // Stops at the pager whose parent has the banner id and takes its children as image views;
        // every other group is searched recursively.
        if (view instanceof ViewPager && view.getParent() != null && ((View) view.getParent()).getId() == R.id.bannerView) {
            for (int i = 0; i < ((ViewPager) view).getChildCount(); i++) {
                pages.add((ImageView) ((ViewPager) view).getChildAt(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPages(((ViewGroup) view).getChildAt(i), pages);
            }
        }
    }

    private static int centerColor(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The mask drops the alpha byte so the pixel compares against the plain RGB value given to
        // the server.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    /**
     * Two banners the server lists for the South-East Asia server: one whose picture the server has shows that picture; one whose
     * picture is missing (404) shows the code's error image, the banner placeholder.
     */
    @Test
    public void bannerPictureLoadsAndAMissingOneShowsTheErrorImage() {
        // Selects the region before launch, so the app addresses the server whose banners are
        // registered below.
        RegionConfig.selectCountry("SG");
        ApiServer server = AppTestRunner.server();
        // putPicture stores a 640×186 image of one colour and returns its address.
        String spring = server.putPicture("spring.png", 640, 186, 0x2E7D32);
        server.addBanner("Spring", spring, 1, "https://example.com/spring");
        // Points at the pictures path with a name that was never put, so fetching it gives a 404.
        server.addBanner("Autumn", server.baseUrl() + "/pictures/autumn.png", 1, "https://example.com/autumn");

        AppHost host = AppHost.launchSignedIn("banner@example.com", "Secret123", AppHost.camera("TNPUSAQ-121212-ABCDE", "Attic"));
        // A drawable loaded from the same resource shares its constant state, which is how a
        // page's image is matched to the error image below.
        Drawable errorImage = host.current().getDrawable(R.drawable.img_camera_pic_def);
        assertTrue(host.runUntil(() -> {
            List<ImageView> pages = bannerPages(host);
            boolean loaded = false;
            boolean failed = false;
            for (ImageView page : pages) {
                Drawable d = page.getDrawable();
                // The flags are OR-ed across all pages because the looping pager repeats banners,
                // and both outcomes must appear somewhere within 20 seconds.
                loaded |= d instanceof BitmapDrawable && centerColor(d) == 0x2E7D32;
                failed |= d != null && d.getConstantState() == errorImage.getConstantState();
            }
            return loaded && failed;
        }, 20000));
    }
}
