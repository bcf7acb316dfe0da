/*
 * Turns a TextStyle into an ARGB bitmap of styled text using one reused AutoSizeTextDrawable and
 * Canvas. When params are set, text larger than emojiSizeThreshold is split into two aligned
 * strings: text, where each code point matched by isEmojiCodePoint becomes a space stretched to
 * its width, and spacedText, which keeps only those code points and turns everything else into
 * stretched spaces. The main text is drawn first, then spacedText is rendered at sizes divided by
 * scale and enlarged back over it. setParams or renderWithParams must run before generateBitmap,
 * since applyStyle reads params.
 */
package com.aliyun.svideosdk.editor.impl.textrender;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.Log;

import com.aliyun.nativerender.BitmapGenerator;
import com.aliyun.svideosdk.common.struct.asset.FontTypeface;

import java.io.File;
import java.io.FilenameFilter;

public class TextBitmapGenerator implements BitmapGenerator {

    /**
     * Text sizes at or below this skip both the split and the overlay.
     */
    public static final float emojiSizeThreshold = 199.0F;

    private final Canvas canvas = new Canvas();
    private final AutoSizeTextDrawable drawable = new AutoSizeTextDrawable();
    /**
     * Set by setParams or renderWithParams; replaceEmojiText rewrites its text and spacedText in
     * place.
     */
    private TextStyle params;

    private Bitmap renderDrawable(Drawable drawable, final int sx, final int sy) {
        return createDrawableBitmap(drawable, sx, sy);
    }

    private void replaceEmojiText() {
        try {
            // Nothing is rewritten for small sizes or empty text, so spacedText keeps its earlier
            // value.
            if (params.textSize <= emojiSizeThreshold || TextUtils.isEmpty(params.text)) {
                return;
            }

            SpannableStringBuilder srcSssb = new SpannableStringBuilder();
            SpannableStringBuilder spaceSssb = new SpannableStringBuilder();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(params.textSize);

            String tmpString = params.text.toString();
            boolean isEmoji = false;
            float ratio = 0;

            for (int i = 0; i < tmpString.length(); i++) {
                // The loop walks chars; cpLen is 2 for a surrogate pair, and the index skips past
                // it below only for matched code points.
                final int cpLen = Character.charCount(Character.codePointAt(params.text, i));
                if (isEmojiCodePoint(Character.codePointAt(params.text, i))) {
                    // The ratio is measured once from the first matched code point and reused for
                    // all later ones: if it measures 196 and a space 49, ratio is 0.98*4 = 3.92.
                    if (ratio <= 0) {
                        final float emojiWidth = paint.measureText(tmpString.subSequence(i,i+cpLen).toString());
                        float spaceWidth = paint.measureText(" ");
                        ratio = 0.98f * (emojiWidth / spaceWidth);
                    }

                    /* TODO: 此处只处理了一个unicode字符未处理多个unicode 字符 */
                    srcSssb.append(" ");
                    // Copies the code point's chars only when all of them remain.
                    if (i <= params.text.length() - cpLen) {
                        spaceSssb.append(tmpString.subSequence(i, i + cpLen));
                    }
                    srcSssb.setSpan(new ScaleXSpan(ratio), srcSssb.length() - 1, srcSssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // All chars of the matched code point are consumed, two for a surrogate pair.
                    i += cpLen - 1;

                    if (!isEmoji) {
                        isEmoji = true;
                    }
                } else {
                    srcSssb.append(params.text.charAt(i));
                    /*break 符号'\n','\t','\r'不能缩放*/
                    if (isWhitespaceChar(String.valueOf(params.text.charAt(i)))) {
                        spaceSssb.append(params.text.charAt(i));
                    } else {
                        final float emojiWidth = paint.measureText(String.valueOf(params.text.charAt(i)));
                        final float spaceWidth = paint.measureText(" ");
                        final float charRatio = emojiWidth / spaceWidth;
                        spaceSssb.append(" ");
                        spaceSssb.setSpan(new ScaleXSpan(charRatio), spaceSssb.length() - 1, spaceSssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // spacedText is set only when a matched code point was found; text is replaced either
            // way, but only after the loop, so an exception leaves text untouched.
            if (isEmoji) {
                params.spacedText = spaceSssb;
            }

            params.text = srcSssb;
        } catch (Exception e) {
            Log.e("VideoSdkLog", "replaceEmojiText  error!", e);
        }
    }

    private void applyStyle(BaseTextDrawable d, final TextStyle params) {
        FontTypeface fontTypeface;

        // Font resolution: an empty path gives the default FontTypeface; an existing path is
        // loaded directly; otherwise the parent directory's first .ttf file, matched
        // case-insensitively, is used; any failure, including a missing parent directory, falls
        // back to the default.
        if (TextUtils.isEmpty(params.fontPath)) {
            fontTypeface = new FontTypeface();
        } else {
            try {
                File fontDir = new File(params.fontPath);
                if (fontDir.exists()) {
                    fontTypeface = new FontTypeface(Typeface.createFromFile(params.fontPath));
                } else {
                    fontDir = fontDir.getParentFile();
                    String[] fontFiles = fontDir.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.toLowerCase().endsWith(".ttf");
                        }
                    });
                    if (fontFiles != null && fontFiles.length > 0) {
                        fontDir = new File(fontDir, fontFiles[0]);
                        if (!fontDir.exists()) {
                            Log.e("VideoSdkLog", "Font file[" + fontDir.getAbsolutePath() + "] not exist!");
                            fontTypeface = new FontTypeface();
                        } else {
                            fontTypeface = new FontTypeface(Typeface.createFromFile(fontDir));
                        }
                    } else {
                        fontTypeface = new FontTypeface();
                    }
                }
            } catch (Exception e) {
                Log.e("VideoSdkLog", "Load font error!", e);
                fontTypeface = new FontTypeface();
            }
        }

        // setTextSize, setLayoutSize and setMaxLines do not drop the cached layout themselves, but
        // setSize and later setters do, so the next draw uses all of these values.
        d.setPadding(params.paddingX, params.paddingY);
        d.setTextSize(params.textSize);
        d.setLayoutSize(params.layoutWidth, params.layoutHeight);
        d.setSize(params.editBoxWidth, params.editBoxHeight);
        d.setUseLineSpacingFromFallbacks(params.useLineSpacingFromFallbacks);
        d.setBreakStrategy2(params.breakStrategy);
        d.setIncludePad2(params.includePad);
        d.setLineSpacing2(params.lineSpacingExtra, params.lineSpacingMultiplier);
        d.setText(params.text);
        d.setFillColor(params.fillColor);
        d.setAlignment(params.alignment);
        d.setStrokeColor(params.strokeColor);
        d.setStrokeJoin(Paint.Join.ROUND);
        d.setBackgroundColor(params.backgroundColor);
        d.setBackgroundBitmap(params.backgroundBitmap);
        d.setTypeface(fontTypeface.typeface);
        d.setFakeBold(fontTypeface.fakeBold);
        d.setMaxLines(params.maxLines);
    }

    /**
     * 判断码点是否落在需要按 emoji 处理的 unicode 区间内
     */
    public static boolean isEmojiCodePoint(int cp) {
        // Inclusive ranges; a code point inside any of them is drawn by the overlay instead of the
        // main text.
        return (cp >= 0x0080 && cp <= 0x02AF) ||
                (cp >= 0x0300 && cp <= 0x03FF) ||
                (cp >= 0x0600 && cp <= 0x06FF) ||
                (cp >= 0x0C00 && cp <= 0x0C7F) ||
                (cp >= 0x1DC0 && cp <= 0x1DFF) ||
                (cp >= 0x1E00 && cp <= 0x1EFF) ||
                (cp >= 0x2000 && cp <= 0x209F) ||
                (cp >= 0x20D0 && cp <= 0x214F) ||
                (cp >= 0x2190 && cp <= 0x23FF) ||
                (cp >= 0x2460 && cp <= 0x25FF) ||
                (cp >= 0x2600 && cp <= 0x27EF) ||
                (cp >= 0x2900 && cp <= 0x29FF) ||
                (cp >= 0x2B00 && cp <= 0x2BFF) ||
                (cp >= 0x2C60 && cp <= 0x2C7F) ||
                (cp >= 0x2E00 && cp <= 0x2E7F) ||
                (cp >= 0xA490 && cp <= 0xA4CF) ||
                (cp >= 0xE000 && cp <= 0xF8FF) ||
                (cp >= 0xFE00 && cp <= 0xFE0F) ||
                (cp >= 0xFE30 && cp <= 0xFE4F) ||
                (cp >= 0x1F000 && cp <= 0x1F02F) ||
                (cp >= 0x1F0A0 && cp <= 0x1F0FF) ||
                (cp >= 0x1F100 && cp <= 0x1F64F) ||
                (cp >= 0x1F680 && cp <= 0x1F6FF) ||
                (cp >= 0x1F910 && cp <= 0x1F96B) ||
                (cp >= 0x1F980 && cp <= 0x1F9E0);
    }

    private boolean isWhitespaceChar(CharSequence source) {
        // Only newline, tab and carriage return count; a plain space gets the stretched-space
        // treatment.
        if (TextUtils.equals(source, "\n") || TextUtils.equals(source, "\t") || TextUtils.equals(source, "\r")) {
            return true;
        }
        return false;
    }

    private Bitmap generateScaledEmojiBitmap() {
        try {
            AutoSizeTextDrawable d = new AutoSizeTextDrawable();
            // Example: scale 2, edit box 800x400 and textSize 300 render a 400x200 bitmap at size
            // 150, which the matrix then enlarges by 2 back to 800x400.
            final float ls = params.scale;

            float textSize_s = params.textSize / ls;
            int sx = (int) (params.editBoxWidth / ls);
            int sy = (int) (params.editBoxHeight / ls);

            TextStyle style = new TextStyle();
            style.textSize = (int) textSize_s;
            // Only the fields set here reach the overlay; line spacing, break strategy and
            // include-pad take TextStyle defaults, and the background stays transparent so only
            // the glyphs show.
            style.text = params.spacedText;
            style.editBoxHeight = sy;
            style.editBoxWidth = sx;
            style.fontPath = params.fontPath;
            style.maxLines = params.maxLines;

            style.alignment = params.alignment;
            style.layoutHeight = (int) (params.layoutHeight / ls);
            style.layoutWidth = (int) (params.layoutWidth / ls);
            style.paddingX = (int) (params.paddingX / ls);
            style.paddingY = (int) (params.paddingY / ls);
            style.strokeColor = params.strokeColor;
            style.fillColor = params.fillColor;
            style.backgroundColor = 0;

            applyStyle(d, style);
            d.buildLayout();
            Bitmap bm = Bitmap.createBitmap(sx, sy, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            d.setBounds(0, 0, sx, sy);
            int saved = c.save();
            d.draw(c);
            c.restoreToCount(saved);
            int dx = params.editBoxWidth;
            int dy = params.editBoxHeight;
            Matrix mat = new Matrix();
            float scaleX = dx / (float) sx;
            float scaleY = dy / (float) sy;
            mat.postScale(scaleX, scaleY);
            // Filtered matrix scaling returns a bitmap of about the edit box size, give or take
            // truncation from the int casts.
            return Bitmap.createBitmap(bm, 0, 0, sx, sy, mat, true);
        } catch (Exception e) {
            Log.e("VideoSdkLog", "generateScaleEmojiBitmap  error!", e);
        }

        // Null tells the caller to skip the overlay.
        return null;
    }

    private Bitmap createDrawableBitmap(Drawable drawable, int sx, int sy) {
        Bitmap bitmap = Bitmap.createBitmap(sx, sy, Bitmap.Config.ARGB_8888);
        // The shared canvas is rebound to each new bitmap.
        canvas.setBitmap(bitmap);

        drawable.setBounds(0, 0, sx, sy);
        int saved = canvas.save();
        drawable.draw(canvas);
        canvas.restoreToCount(saved);

        // Same threshold as replaceEmojiText; an empty spacedText, the TextStyle default, means no
        // overlay. The overlay is drawn at the origin at the same size, so its glyphs land in the
        // stretched spaces of the main text.
        if (params.textSize > emojiSizeThreshold && !TextUtils.isEmpty(params.spacedText)) {
            Bitmap factor = generateScaledEmojiBitmap();
            if (factor != null) {
                canvas.drawBitmap(factor, 0.0f, 0.0f, null);
            }
        }

        return bitmap;
    }

    @Override
    public Bitmap generateBitmap(int sx, int sy) {
        if (params != null) {
            // The requested size overrides the edit box stored in params.
            params.editBoxWidth = (int) (sx);
            params.editBoxHeight = (int) (sy);
        }
        applyStyle(drawable, params);
        drawable.buildLayout();
        return renderDrawable(drawable, sx, sy);
    }

    public void setParams(final TextStyle params) {
        this.params = params;
        replaceEmojiText();
    }

    /**
     * 将 num 向上对齐到 alignment 的整数倍（alignment 须为 2 的幂）
     */
    public int alignUp(int num, int alignment) {
        // Example: num 13 and alignment 8 give (13+7) & ~7 = 16.
        return (num + alignment - 1) & ~(alignment - 1);
    }

    public Bitmap renderWithParams(final TextStyle params) {
        this.params = params;
        // Same as setParams followed by generateBitmap, but uses the edit box size already stored
        // in params.
        replaceEmojiText();

        applyStyle(drawable, params);
        drawable.buildLayout();
        return renderDrawable(drawable, params.editBoxWidth, params.editBoxHeight);
    }

}
