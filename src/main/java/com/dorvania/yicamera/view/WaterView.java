/*
 * Draws a circular gauge: a disc filled by two moving waves with the value, unit and label text
 * inside, framed by rings, tick marks and icons. onLayout derives the radii from the view size,
 * builds the shaders and the two offscreen bitmaps, and restarts the wave animator. Each wave
 * frame shifts waveShift and also tries to start the level animator, which raises the water from
 * the bottom until it reaches the level given by percent. onDraw composites the waves through a
 * circular mask so they stay inside the disc, then draws the frame on top. setData must give a
 * non-zero percent and a layout must have run before the water level can rise.
 */
package com.dorvania.yicamera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;

/**
 * 波浪动画效果
 */
public class WaterView extends View {
    //圆形图片
    private Bitmap maskBitmap;
    //容器目标图片
    private Bitmap waveBitmap;

    /**
     * A plain paint. It draws the mask circle and the icon bitmaps, and it briefly carries the
     * SRC_IN xfermode while the wave bitmap is composited.
     */
    private Paint bitmapPaint;
    private Paint fillPaint;


    private float outerRadius;
    private float strokeWidth = 8; //比如小圈的宽带，决定其内外径

    /**
     * Repeats without end, moving waveShift through one wavelength. It is rebuilt on every layout,
     * and paused and resumed across detach and attach.
     */
    private ValueAnimator waveAnimator;
    /**
     * Built at most once until reset and cancelled once the water reaches its target, so the level
     * rises a single time.
     */
    private ValueAnimator levelAnimator;

    //移动位置
    private int waveShift;
    //百分比水波高
    private int waveLevel;

    /**
     * Radius of the wave disc. Its diameter also serves as the wavelength and as the full water
     * height.
     */
    private float contentRadius;
    //水波长度
    private int waveWidth = 200;
    //水波周期
    private int wavePeriod;


    /**
     * Shown as the big number, truncated to an int by drawPercentText.
     */
    private double value;
    /**
     * Fill level on a 0 to 100 scale. While it is 0 the level animation never starts.
     */
    private double percent;


    private Paint waterPaint;
    private Paint waterPaintAlt;


    private Path frontWavePath;
    private Path backWavePath;

    private RectF circleRect;
    private Paint ringPaint;
    private Paint trackPaint;
    private Paint innerRingPaint;
    private Paint sweepPaint;
    private Paint tickLinePaint;
    private Paint tickPaint;
    private float ringRadius;
    private float innerRadius;
    private Paint textPaint;
    private String unitText = "";
    private String labelText = "";
    private Shader sweepShader =null;
    private Shader ringShader =null;

    private LinearGradient fillGradient =null;
    private int waterColorLight;
    private int waterColorDark;

    public WaterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Bitmap shieldIcon;
    private Bitmap alarmIcon;
    private Bitmap homeIcon ;
    private Bitmap shieldBadgeIcon;
    private float shieldBadgeX;
    private float shieldBadgeY;
    private float shieldIconX;
    private float shieldIconY;
    private float alarmIconX;
    private float alarmIconY;
    private float iconOffset;
    private float homeIconX;
    private float homeIconY;
    /**
     * The icons are decoded before any layout because onLayout reads their sizes. The two colour
     * attributes fall back to resource colours when they are not set.
     */
    public WaterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.WaterView);
        waterColorLight = typedArray.getColor(2,getResources().getColor(R.color.white30));
        waterColorDark = typedArray.getColor(3,getResources().getColor(R.color.white50));

        typedArray.recycle();


        shieldIcon= BitmapFactory.decodeResource(getResources(), R.drawable.ic_shield, null);
        alarmIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_security_alarm, null);
        homeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_security_home, null);
        shieldBadgeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_security_shield, null);


        initPaints();




    }

    @Override
    protected void onDraw(Canvas canvas) {
        //先绘制背景
        super.onDraw(canvas);

        // An offscreen layer keeps the SRC_IN composite below confined to the mask and the waves,
        // so it does not cut into whatever is behind the view.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // The same opaque circle is drawn onto the mask every frame and the mask is never erased,
        // so repeated frames leave it unchanged.
        Canvas bigCanvas = new Canvas(maskBitmap);
        bigCanvas.drawCircle(getWidth()/2,getHeight()/2,contentRadius,bitmapPaint);

        // The wave bitmap is rebuilt from scratch each frame, so the previous wave position must
        // be cleared first.
        waveBitmap.eraseColor(Color.TRANSPARENT);

        bigCanvas=new Canvas(waveBitmap);

        waveWidth =(int) (contentRadius*2);


        frontWavePath.reset();
        backWavePath.reset();

        //移动到起始点
        frontWavePath.moveTo(-waveWidth + waveShift,waveLevel+(outerRadius - contentRadius));
        backWavePath.moveTo(-waveWidth + waveShift,waveLevel+(outerRadius - contentRadius));


        // Each pass appends one full wavelength made of two half-waves. The loop runs from
        // -waveWidth to the bitmap width plus waveWidth, so the curve still spans the whole width
        // when it is shifted by up to one wavelength. For example, a width of 600 and a wavelength
        // of 388 give passes at -388, 0, 388 and 776.
        for(int i=-waveWidth;i<=waveBitmap.getWidth()+ waveWidth;i+= waveWidth){
            // The front wave dips first (y grows downward) and the back wave rises first. The two
            // curves are therefore mirror images with 40 px control offsets, which gives the
            // crossing look.
            frontWavePath.rQuadTo(waveWidth /4, 40, waveWidth /2,0);
            frontWavePath.rQuadTo(waveWidth /4, -40, waveWidth /2, 0);
            backWavePath.rQuadTo(waveWidth /4,-40,waveWidth /2,0);
            backWavePath.rQuadTo(waveWidth /4, 40, waveWidth /2,0);
        }

        // The rim stroke, shield icon and text go onto the wave bitmap before the waves. They are
        // clipped to the disc with everything else, and the translucent wave fill is painted over
        // them.
        bigCanvas.drawCircle(waveBitmap.getWidth()/2,waveBitmap.getHeight()/2,contentRadius,tickLinePaint);
        bigCanvas.drawBitmap(shieldIcon, shieldIconX, shieldIconY, bitmapPaint);
        drawPercentText(bigCanvas);
        // Closing each curve down to the bottom corners makes the fill cover everything from the
        // wave surface to the bottom edge.
        frontWavePath.lineTo(waveBitmap.getWidth(),waveBitmap.getHeight());
        frontWavePath.lineTo(0,waveBitmap.getHeight());
        frontWavePath.close();

        backWavePath.lineTo(waveBitmap.getWidth(),waveBitmap.getHeight());
        backWavePath.lineTo(0,waveBitmap.getHeight());
        backWavePath.close();

        bigCanvas.drawPath(frontWavePath,fillPaint);
        bigCanvas.drawPath(backWavePath,fillPaint);

        // Under SRC_IN, the wave bitmap keeps only the pixels where the mask circle is opaque,
        // which trims the waves to the disc.
        canvas.drawBitmap(maskBitmap,0,0,bitmapPaint);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(waveBitmap,0,0,bitmapPaint);
        // The xfermode is cleared because the same paint later draws the icons in normal mode.
        bitmapPaint.setXfermode(null);

        // Restoring merges the masked layer onto the view. Everything drawn after this point is
        // not clipped.
        canvas.restoreToCount(count);

        // The rings are drawn from outer to inner. The track and inner ring widths are set here,
        // which overrides the widths chosen in initPaints.
        canvas.drawCircle(waveBitmap.getWidth()/2,waveBitmap.getHeight()/2,outerRadius,ringPaint);
        trackPaint.setStrokeWidth(DensityUtil.dpToPx(1));
        canvas.drawCircle(waveBitmap.getWidth()/2,waveBitmap.getHeight()/2,ringRadius, trackPaint);
        innerRingPaint.setStrokeWidth(DensityUtil.dpToPx(4.5f));
        canvas.drawCircle(waveBitmap.getWidth()/2,waveBitmap.getHeight()/2,innerRadius,innerRingPaint);
        canvas.save();
        // A SweepGradient begins at the 3 o'clock angle. Rotating by -90 degrees moves its start
        // to 12 o'clock.
        canvas.rotate(-90,getWidth()/2,getHeight()/2);
        canvas.drawCircle(getWidth()/2, getHeight()/2, contentRadius, sweepPaint);
        canvas.restore();
        // There are 18 ticks on each side, spaced 5 degrees apart. The left set runs from 135 to
        // 220 degrees and the right set from 45 down to -40. Because y points down, 135 and 45 sit
        // below the centre.
        for (int i=0;i<18;i++){
            // Example: i = 9 gives 180 degrees, so the tick starts ringRadius to the left of the
            // centre at the centre height.
            float startX = (float) ((getWidth() / 2) + (ringRadius * Math.cos(((135 +(5 * i)) * Math.PI) / 180)));
            float startY = (float) ((getHeight() / 2) + (ringRadius * Math.sin(((135 +(5 * i)) * Math.PI) / 180)));
            // Each tick is horizontal, and its length is ringRadius minus innerRadius minus 4dp,
            // that is 14dp - 4dp = 10dp.
            float endX = startX + (ringRadius - innerRadius - DensityUtil.dpToPx(4)); //左侧刻度向右延伸 (半径 - 内圈半径 - 4dp)

            // Alpha rises from 80 at i = 0 (the lowest tick) to 148 at i = 17.
            tickPaint.setAlpha(80 + (4 * i));//最底部弧线是透的，需要减少它的透明度
            canvas.drawLine(startX, startY, endX, startY, tickPaint);
            float startX1 = (float) ((getWidth() / 2) + (ringRadius * Math.cos(((45 -(5*i)) * Math.PI) / 180)));
            float startY1 = (float) ((getHeight() / 2) + (ringRadius * Math.sin(((45-(5*i)) * Math.PI) / 180)));
            float endX1 = startX1 - (ringRadius - innerRadius - DensityUtil.dpToPx(4)); //右侧刻度向左延伸 (半径 - 内圈半径 - 4dp)
            tickPaint.setAlpha(80 + (4 * i));//最底部弧线是透的，需要减少它的透明度
            canvas.drawLine(startX1, startY1, endX1, startY1, tickPaint);
        }
        // The icons are drawn last, unclipped and on top of the rings. Their coordinates are
        // top-left corners taken from onLayout.
        canvas.drawBitmap(shieldBadgeIcon,shieldBadgeX,shieldBadgeY,bitmapPaint);
        canvas.drawBitmap(homeIcon, homeIconX, homeIconY, bitmapPaint);
        canvas.drawBitmap(alarmIcon, alarmIconX, alarmIconY, bitmapPaint);


    }

    /**
     * The value, unit and label are drawn centred on the view, using font metrics taken at 34sp
     * for all three lines.
     */
    private void drawPercentText(Canvas bigCanvas) {
        String valueText = String.format("%d", (int) value);
        textPaint.setTextSize(DensityUtil.spToPx(34));
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        int iTextHeight = fmi.bottom - fmi.top;
        float iDstValueTxtWidth = textPaint.measureText(valueText);
        float x = getWidth() / 2 - iDstValueTxtWidth / 2;
        // The baseline centres the text height on the view centre and then lifts it by a sixth of
        // that height. Example: height 600, text height 40 and bottom 9 give 300 + 20 - 9 - 6 =
        // 305.
        int y = (getHeight() / 2 + (iTextHeight) / 2 - fmi.bottom) - (iTextHeight / 6);
        bigCanvas.drawText(valueText, x, y, textPaint);
        String textUnit = this.unitText;
        // This width measures the value string at 34sp. The unit therefore starts 1dp right of the
        // value's right edge, on the same baseline.
        float iDstUnitTxtWidth = textPaint.measureText(valueText);
        float offsetX = getWidth() / 2 + iDstUnitTxtWidth / 2 + DensityUtil.dpToPx(1);
        x = offsetX;
        y = ((getHeight() / 2 + (fmi.bottom - fmi.top) / 2) - fmi.bottom) - (iTextHeight / 6);
        // Only the size changes here. fmi still holds the 34sp metrics used for the label position
        // below.
        textPaint.setTextSize(DensityUtil.spToPx(10));
        bigCanvas.drawText(textUnit, x, y, textPaint);
        String textLabel = this.labelText;
        float iDstPintTxtWidth = textPaint.measureText(textLabel);
        x = getWidth() / 2 - iDstPintTxtWidth / 2;
        // With the same example numbers, (600 + 20 - 6) / 2 = 307, and 307 + 20 - 9 = 318. The
        // label baseline sits 13 px below the value.
        y = ((((getHeight() + iTextHeight / 2) - (iTextHeight / 6)) / 2) + (fmi.bottom - fmi.top) / 2) - fmi.bottom;
        bigCanvas.drawText(textLabel, x, y, textPaint);
    }
    private void initPaints() {
        // The whole view renders on a software layer, so the saveLayer and xfermode compositing in
        // onDraw run on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        frontWavePath = new Path();
        backWavePath = new Path();
        ringPaint = new Paint();
        trackPaint = new Paint();
        innerRingPaint = new Paint();
        sweepPaint = new Paint();
        tickLinePaint = new Paint();
        tickPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setAntiAlias(true);
        // Several of these widths are replaced later: onLayout sets the ring and sweep widths, and
        // onDraw sets the track and inner ring widths.
        ringPaint.setStrokeWidth(strokeWidth);

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(getResources().getColor(R.color.white30));
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);

        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(getResources().getColor(R.color.white));
        tickPaint.setAntiAlias(true);
        tickPaint.setStrokeWidth(DensityUtil.dpToPx(1));

        innerRingPaint.setStyle(Paint.Style.STROKE);
        innerRingPaint.setColor(getResources().getColor(R.color.white10));
        innerRingPaint.setAntiAlias(true);
        innerRingPaint.setStrokeWidth(strokeWidth);

        sweepPaint.setStyle(Paint.Style.STROKE);
        sweepPaint.setColor(getResources().getColor(R.color.white));
        sweepPaint.setAntiAlias(true);
        sweepPaint.setStrokeWidth(strokeWidth);

        tickLinePaint.setStyle(Paint.Style.STROKE);
        tickLinePaint.setColor(getResources().getColor(R.color.white10));
        tickLinePaint.setAntiAlias(true);
        tickLinePaint.setStrokeWidth(1);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.spToPx(34));
        textPaint.setTypeface(Typeface.DEFAULT);

        waterPaint=new Paint();
        waterPaint.setStyle(Paint.Style.FILL);
        waterPaint.setColor(waterColorLight);
        waterPaint.setAntiAlias(true);

        waterPaintAlt=new Paint();
        waterPaintAlt.setStyle(Paint.Style.FILL);
        waterPaintAlt.setColor(waterColorDark);
        waterPaintAlt.setAntiAlias(true);

        bitmapPaint=new Paint();
       bitmapPaint.setStrokeWidth(1);

        fillPaint=new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.blue));
        fillPaint.setAntiAlias(true);


    }

    /**
     * 水波移动
     */
    public void startAnimation() {
        // The range uses waveWidth as it is at call time, and onLayout sets it just before this
        // call. One cycle moves the waves exactly one wavelength, so the repeat does not jump.
        waveAnimator= ValueAnimator.ofInt(0, waveWidth);
        waveAnimator.setDuration(2500);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        // 这里是由0变化到波形的总宽度，所以最终波形是由左向右移动的
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The path repeats every wavelength, so a shift of waveWidth looks the same as 0.
                // Each frame also pokes the level animator, which does nothing once it exists.
                waveShift = (Integer) animator.getAnimatedValue();
                postInvalidate();
                //每次移动时顺便尝试启动水位动画
                startLevelAnimation();
            }
        });
        waveAnimator.start();
    }

    /**
     * This only stores the values and schedules no redraw. The next frame from the wave animator
     * shows them, and a non-zero percent lets the level animation start.
     */
    public void setData(double value, double percent, String unit, String label){
        this.value = value;
        this.percent = percent;
        unitText = unit;
        labelText = label;
    }
    /**
     * 水波起伏,从底部升起变化
     */
    public void startLevelAnimation() {
        // Only one level animation is built until reset. wavePeriod stays 0 until this view has
        // been laid out.
        if(levelAnimator==null&&percent!=0&&wavePeriod!=0){
            // The animated value runs from 0 to the full height, so waveLevel falls from
            // wavePeriod (surface at the bottom) toward 0 (the top).
            levelAnimator=ValueAnimator.ofInt(0,wavePeriod);
            levelAnimator.setDuration(3500);
            levelAnimator.setRepeatCount(ValueAnimator.INFINITE);
            levelAnimator.setInterpolator(new LinearInterpolator());
            levelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    //wavePeriod的意义为波浪周期，此时将它看成波浪总高度
                    //percent表示当前的百分百，等于0时波浪的总高是wavePeriod，当percent=100，波浪的高度为0；
                    waveLevel = wavePeriod - (Integer) animator.getAnimatedValue();
                    // The water stops once it is within 10 px of the target. Example: wavePeriod
                    // 388 and percent 50 give 388 - 194 + 10 = 204, so the animation cancels when
                    // waveLevel reaches 204 or less.
                    if (waveLevel <= wavePeriod - wavePeriod * percent / 100 + 10
                            && levelAnimator != null && levelAnimator.isRunning()) {
                        //水波平静了
                        levelAnimator.cancel();
                    }
                    postInvalidate();
                }
            });
            levelAnimator.start();
        }

    }
    /**
     * 停止动画并且回到最初位置
     */
    public void reset() {
        // The paths and offsets return to their start, and levelAnimator is dropped, so a later
        // startLevelAnimation builds a new one.
        if (waveAnimator != null && waveAnimator.isRunning()) {
            waveAnimator.cancel();
        }
        if (levelAnimator != null && levelAnimator.isRunning()) {
            levelAnimator.cancel();
        }

        // waveLevel = wavePeriod puts the surface back at the bottom of the disc.
        frontWavePath.reset();
        backWavePath.reset();
        levelAnimator = null;
        waveShift = 0;
        waveLevel=wavePeriod;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The gauge fits the shorter side, so it stays circular in a non-square view.
        int size = getWidth() > getHeight() ? getHeight() : getWidth();
        // The radii nest inward. Example: a 600 px side at density 2 gives outer 300 - 16 = 284,
        // ring 240, inner 212 and content 194, so the wavelength is 388.
        outerRadius=size/2- strokeWidth *2;
        ringRadius = outerRadius - DensityUtil.dpToPx(22);
        innerRadius = ringRadius - DensityUtil.dpToPx(14);
        contentRadius = innerRadius - DensityUtil.dpToPx(9);
        // This distance places the badge just outside the outer ring.
        iconOffset= outerRadius + shieldBadgeIcon.getHeight();

        // The shield icon is centred in the disc. The other icons are placed by their top-left
        // corner at a point on a circle.
        shieldIconX = getWidth() / 2 - (shieldIcon.getWidth() / 2);
        shieldIconY = getHeight() / 2 - (shieldIcon.getHeight() / 2);

        // The x position uses the 30-degree cosine and the y position the 45-degree sine, which
        // puts the badge to the upper left.
        shieldBadgeX = (float) ((getWidth() / 2) - (iconOffset * Math.cos(Math.PI / 6)));
        shieldBadgeY = (float) ((getHeight() / 2) - (iconOffset * Math.sin(Math.PI / 4)));
        homeIconX = (float) ((getWidth() / 2) - (ringRadius * Math.cos(Math.PI / 4)));
        homeIconY = (float) ((getHeight() / 2) + (ringRadius * Math.sin(Math.PI / 4)));
        alarmIconX = (float) ((getWidth() / 2) + ((outerRadius - DensityUtil.dpToPx(4)) * Math.cos(Math.PI / 4)));
        alarmIconY = (float) ((getHeight() / 2) - ((outerRadius - DensityUtil.dpToPx(4)) * Math.sin(Math.PI / 4)));


        //水波宽度
        waveWidth=(int) (contentRadius*2);
        // The full water height equals the disc diameter, so a percent of 100 brings the level
        // target near the top.
        wavePeriod=(int) (contentRadius*2);
        // Shaders, rect and bitmaps are built on the first layout and again when the size changes.
        // Other layouts reuse them.
        if (maskBitmap != null && (maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight())) {
            sweepShader = null;
            ringShader = null;
            fillGradient = null;
            circleRect = null;
            maskBitmap = null;
            waveBitmap = null;
        }
        if(sweepShader ==null){
            // White-ish stops at the start and end with a fainter one between. After the -90
            // degree rotation in onDraw, the bright seam sits at the top.
            sweepShader =new SweepGradient(getWidth()/2, getHeight()/2,
                    new int[]{getResources().getColor(R.color.white),
                            getResources().getColor(R.color.white10),getResources().getColor(R.color.white)}, null);
            sweepPaint.setStrokeWidth(DensityUtil.dpToPx(2.5f));
            sweepPaint.setShader(sweepShader);
        }
        if(ringShader ==null){
            int[] colors = {getResources().getColor(R.color.white70), getResources().getColor(R.color.white0),
                    getResources().getColor(R.color.white0),     getResources().getColor(R.color.white70),
                    getResources().getColor(R.color.white0),     getResources().getColor(R.color.white0),
                    getResources().getColor(R.color.white70)};
            // The first colour sits at positions 0, 0.5 and 1, which are the right, left and
            // closing angles. The second colour holds over 0.125 to 0.375 and 0.625 to 0.85, which
            // are the lower and upper arcs.
            ringShader =new SweepGradient(getWidth()/2, getHeight()/2,colors,new float[]{0.0f, 0.125f, 0.375f, 0.5f, 0.625f, 0.85f, 1.0f});
            ringPaint.setStrokeWidth(DensityUtil.dpToPx(1));
            ringPaint.setShader(ringShader);
        }
        if(fillGradient ==null){
            int[] colors = {getResources().getColor(R.color.white40), getResources().getColor(R.color.white20), getResources().getColor(R.color.white10)};
            // The diagonal gradient spans the disc's bounding square from top-left to
            // bottom-right. Its first colour fades by 20 percent of the way across.
            fillGradient = new LinearGradient(getWidth() / 2 - contentRadius,  getHeight() / 2 - contentRadius,
                   getWidth() / 2 + contentRadius, getHeight() / 2 + contentRadius,
                    colors, new float[]{0.0f, 0.2f, 1.0f}, Shader.TileMode.CLAMP);
            fillPaint.setShader(fillGradient);
        }
        if (circleRect==null){
                circleRect = new RectF(getWidth() / 2 - outerRadius, getHeight() / 2 - outerRadius,
                        getWidth() / 2 + outerRadius, getHeight() / 2 + outerRadius);
        }
        if(maskBitmap==null){
            // Both bitmaps match the full view size so they can be drawn at 0,0 over the view.
            maskBitmap=Bitmap.createBitmap(getWidth(),getHeight(),Bitmap.Config.ARGB_8888);
        }
        if (waveBitmap==null){
            waveBitmap=Bitmap.createBitmap(getWidth(),getHeight(),Bitmap.Config.ARGB_8888);
        }
        // This runs on every layout, after waveWidth has its layout value. Each call cancels the
        // previous wave animator, then builds and starts a new one.
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        startAnimation();

    }

    /**
     * Set on detach when the wave animator was running, so that attach restarts it.
     */
    private boolean resumeWave;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The same animator instance is restarted, so waveShift resumes from the start of its
        // range.
        if (resumeWave && waveAnimator != null) {
            waveAnimator.start();
        }
        resumeWave = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The running state must be read before cancel, because cancel stops the animator and
        // isRunning would then return false.
        resumeWave = waveAnimator != null && waveAnimator.isRunning();
        if (resumeWave) {
            waveAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
