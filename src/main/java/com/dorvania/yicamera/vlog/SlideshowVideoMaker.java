/*
 * Turns either a set of images or a single video into a new mp4 through the com.aliyun.svideosdk
 * library and reports the outcome through ResultCallback. Both entry points run in the same order:
 * hand videoParam to clipBuilder, add clips, parse clipBuilder.d() as a Uri, create the compositor
 * from it, initialise, apply edits, then export to a fresh path with a listener that forwards the
 * result. compositor, clipBuilder and videoParam are static, so all instances share them and each
 * call overwrites what the previous one set.
 */
package com.dorvania.yicamera.vlog;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvania.yicamera.util.FileUtils2;
import com.aliyun.svideosdk.common.struct.common.AliyunVideoParam;
import com.aliyun.svideosdk.common.struct.common.d;
import com.aliyun.svideosdk.common.struct.effect.u;
import com.aliyun.svideosdk.common.struct.effect.v;
import com.aliyun.svideosdk.common.struct.effect.w;
import com.aliyun.svideosdk.common.struct.effect.x;
import com.aliyun.svideosdk.common.struct.effect.y;
import com.aliyun.svideosdk.common.struct.effect.z;
import com.aliyun.svideosdk.editor.f;
import com.aliyun.svideosdk.editor.g;
import com.aliyun.svideosdk.editor.p;

import io.flutter.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 图片幻灯片视频生成器
 */
public class SlideshowVideoMaker {

    /**
     * Reassigned on each composeSlideshow call. Its size sets the clip count and the transition
     * count, which is one fewer.
     */
    private List<String> imagePaths = new ArrayList<>();
    private static g compositor;
    private static com.aliyun.svideosdk.b.a_2 clipBuilder;
    private static AliyunVideoParam videoParam;
    /**
     * Microseconds, so 1,000,000 is one second. createEffect sets this on every transition it
     * builds.
     */
    private long effectDurationUs = 1000000;  // 转场效果时长
    private ResultCallback callback;

    /**
     * 合成视频
     */
    public void composeSlideshow(Context context, String imagesDir, List<String> imageList) {
        // The given list is used only when imagesDir is empty; any non-empty imagesDir wins, and
        // the list replaces whatever earlier calls left in imagePaths.
        if (imageList != null && !imageList.isEmpty() && TextUtils.isEmpty(imagesDir)) {
            imagePaths = new ArrayList<>(imageList);
        } else {
            // Also reached when imagesDir and the list are both empty, in which case
            // listImageFiles receives the empty imagesDir.
            imagePaths = FileUtils2.listImageFiles(imagesDir);
        }
        c.b("TAG", "图片数量-->" + imagePaths.size());
        // No images: returns without calling the callback, so the caller gets neither success nor
        // failure.
        if (imagePaths.isEmpty()) {
            return;
        }
        //================= 创建AliyunClip =================
        clipBuilder = com.aliyun.svideosdk.b.a.a_2.a(context);
        // Built with nothing set on the builder. The same object is given to clipBuilder here and
        // to the export call later.
        videoParam = new VideoParamConfig.VideoParamBuilder()
                .build()
                .getVideoParam();
        clipBuilder.a(videoParam);

        // 添加图片到合成器
        for (int i = 0; i < imagePaths.size(); i++) {
            // Every image gets the same 3000L value, so 5 images add 5 clips of equal length.
            com.aliyun.svideosdk.common.struct.common.d clip = new d.a_2()
                    .a(imagePaths.get(i))
                    .a(3000L)  // 每张图片的时长
                    .a();
            clipBuilder.a(clip);
        }

        // 获取视频地址
        Uri videoUri = Uri.parse(clipBuilder.d());
        // Runs only after d() has been read. The Uri from d() is what the compositor below is
        // created from.
        clipBuilder.e();
//=================== 创建编辑器 ===================
        compositor = com.aliyun.svideosdk.editor.impl.b_2.a(
                videoUri,
                new p() {
                    // Every method of this anonymous implementation is empty or returns 0, so
                    // nothing it receives reaches the caller or the callback.
                    @Override
                    public int a(int texture, int width, int height) {
                        return 0;
                    }

                    @Override
                    public void a() {

                    }

                    @Override
                    public void a(int state) {

                    }

                    @Override
                    public void a(long maxDuration, long currentDuration) {

                    }

                    @Override
                    public int b(int texture, int width, int height) {
                        return 0;
                    }

                    @Override
                    public void b(int errorCode) {

                    }
                }
        );
        // Only 0 goes on to effects and export. Any other result goes straight to
        // callback.onFailure, so setCallback must have been called first.
        int rep = compositor.a(null, context);
        if (rep == 0) {
            c.b("TAG", "合成视频初始化->" + rep);

            // 添加转场效果
            Map<Integer, u> effectParamsMap = new HashMap<>();
            // Adds one entry per gap between neighbouring images, keyed 0 to size minus 2. For
            // example, 4 images give keys 0, 1 and 2, and a single image adds none.
            for (int i = 0; i < imagePaths.size() - 1; i++) {
                // nextInt(8) yields 0 to 7, matching cases 0 to 7 of createEffect, so its default
                // branch is not reached from here.
                u trans = createEffect(new Random().nextInt(8));
                effectParamsMap.put(i, trans);
            }
            compositor.a(effectParamsMap);

            // 获取所有片段
            List<com.aliyun.svideosdk.common.struct.common.c> clips = compositor.B().c();
            com.aliyun.svideosdk.common.struct.effect.g logoEffect = new com.aliyun.svideosdk.common.struct.effect.g();
            logoEffect.b(clips.get(0).a());  // 应用到第一个片段
            logoEffect.a(0L);
            logoEffect.b(3000000L);
            logoEffect.a(1f);
            logoEffect.b(1.5f);
            logoEffect.a(true);
            compositor.a(logoEffect);

            //=================== 合成导出 ===================
            // 输出路径
            String outputPath = FileUtils2.newVlogFilePath(context, ".mp4");
            // 开始合成
            compositor.a(videoParam, outputPath, new f() {
                // Only this method calls onSuccess. The int overload calls onFailure and passes
                // its error code only to c.b, and b(int) only passes progress to c.b.
                @Override
                public void a() {
                    // 合成完成
                    c.b("TAG", "Completed");
                    c.b("TAG", "videoPath:" + outputPath);
                    callback.onSuccess(outputPath);
                }

                @Override
                public void a(int errorCode) {
                    callback.onFailure();
                    c.b("TAG", "Error：" + errorCode);
                }

                @Override
                public void b(int progress) {
                    // 进度回调
                    c.b("TAG", "Progress：" + progress);
                }
            });
        } else {
            callback.onFailure();
        }
    }


    /**
     * Runs the same builder, compositor and export sequence as composeSlideshow, but for one video
     * clip and with no transitions or logo effect. Its only edit is compositor.a(4.0f, 0L,
     * compositor.i(), false).
     */
    public void processSingleVideo(Context context, String videoUrl) {

        // An empty or null URL returns silently, with no callback.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        //================= 创建AliyunClip =================
        clipBuilder = com.aliyun.svideosdk.b.a.a_2.a(context);
        videoParam = new VideoParamConfig.VideoParamBuilder()
                .build()
                .getVideoParam();
        clipBuilder.a(videoParam);


        // 创建视频片段
        com.aliyun.svideosdk.common.struct.common.g videoClip = new com.aliyun.svideosdk.common.struct.common.g.a_2()
                .a(videoUrl)
                .a();
        clipBuilder.a(videoClip);

        // 获取视频地址
        Uri videoUri = Uri.parse(clipBuilder.d());
        clipBuilder.e();
//=================== 创建编辑器 ===================
        compositor = com.aliyun.svideosdk.editor.impl.b_2.a(
                videoUri,
                new p() {
                    @Override
                    public int a(int texture, int width, int height) {
                        return 0;
                    }

                    @Override
                    public void a() {

                    }

                    @Override
                    public void a(int state) {

                    }

                    @Override
                    public void a(long maxDuration, long currentDuration) {

                    }

                    @Override
                    public int b(int texture, int width, int height) {
                        return 0;
                    }

                    @Override
                    public void b(int errorCode) {

                    }
                }
        );
        int rep = compositor.a(null, context);
        // As in composeSlideshow, only 0 continues; anything else calls onFailure at once.
        if (rep == 0) {
            compositor.a(4.0f, 0L, compositor.i(), false);

            //=================== 合成导出 ===================
            // 输出路径
            String outputPath = FileUtils2.newVlogFilePath(context, ".mp4");
            // 开始合成
            compositor.a(videoParam, outputPath, new f() {
                @Override
                public void a() {
                    // 合成完成
                    c.b("TAG", "Completed");
                    c.b("TAG", "videoPath:" + outputPath);
                    callback.onSuccess(outputPath);
                }

                @Override
                public void a(int errorCode) {
                    callback.onFailure();
                    c.b("TAG", "Error：" + errorCode);
                }

                @Override
                public void b(int progress) {
                    // 进度回调
                    c.b("TAG", "Progress：" + progress);
                }
            });
        } else {
            callback.onFailure();
        }
    }


    /**
     * 创建转场效果
     */
    private u createEffect(int type) {
        u trans;

        // Cases 0 to 3 all build z and differ only in the int passed (0, 2, 1, 3), so type 2 gives
        // z with 1. Cases 4, 5 and 7 build x, v and w with the duration alone. Case 6 and default
        // both build y with 0.1f and differ only in 0 versus 1.
        switch (type) {
            case 0:
                trans = new z();
                trans.a(effectDurationUs);
                ((z) trans).a(0);
                break;
            case 1:
                trans = new z();
                trans.a(effectDurationUs);
                ((z) trans).a(2);
                break;
            case 2:
                trans = new z();
                trans.a(effectDurationUs);
                ((z) trans).a(1);
                break;
            case 3:
                trans = new z();
                trans.a(effectDurationUs);
                ((z) trans).a(3);
                break;
            case 4:
                trans = new x();
                trans.a(effectDurationUs);
                break;
            case 5:
                trans = new v();
                trans.a(effectDurationUs);
                break;
            case 6:
                trans = new y();
                trans.a(effectDurationUs);
                ((y) trans).a(0.1f);
                ((y) trans).a(0);
                break;
            case 7:
                trans = new w();
                trans.a(effectDurationUs);
                break;
            default:
                trans = new y();
                trans.a(effectDurationUs);
                ((y) trans).a(0.1f);
                ((y) trans).a(1);
                break;
        }
        // Never null, because every branch, default included, assigns trans and sets
        // effectDurationUs on it before returning.
        return trans;
    }

    /**
     * Must be called before either entry point reaches an outcome, because callback is used
     * without a null check.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * onSuccess receives the written file path. onFailure carries no reason, since error codes go
     * only to c.b.
     */
    public interface ResultCallback {
        void onSuccess(String path);

        void onFailure();
    }
}
