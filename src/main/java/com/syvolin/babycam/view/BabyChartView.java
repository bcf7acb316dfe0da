/*
 * Draws a 16-hour timeline of cry, away, rest and active periods, each given as pairs of second
 * offsets, and reports the state under a movable indicator to a ChartListener. Measuring sizes the
 * view in 18 horizontal steps and 46 vertical units, and layoutChart derives every band, scale and
 * path from those. onDraw rebuilds its three cached bitmaps (data, dashed grid, time labels) only
 * when their dirty flags are set, then composites them with the indicator. The data bitmap is 12
 * view widths wide: it is shrunk by 1/12 in the default mode, and shown 1:1 and shifted by
 * scrollOffset when zoomed. Touches drag the indicator, scroll or fling the zoomed content, or
 * toggle zoom by double tap or pinch, and each move recomputes the time for the listener.
 */
package com.syvolin.babycam.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.Scroller;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BabyChartView extends View {
    /**
     * In the default mode these labels sit under every fourth tick, starting at the step where
     * time 0 lies, so consecutive labels are four steps (14400 seconds) apart.
     */
    private static String[] timeLabels = {"-1)6:00 PM","-1)10:00 PM", "02:00 AM","06:00 AM","10:00AM"};

    /**
     *  how many pixels for 1 hour
     *
     */
    private  int stepWidth=0;
    /**
     *  how many pixels for 5 minutes
     *
     */
    private  int hourStep =0;
    /**
     * Seconds-to-pixels scale in the default mode, where 16 steps cover 57600 seconds. For
     * example, viewWidth 1080 gives stepWidth 60 and 60/3600 px per second, so one step is 3600
     * seconds.
     */
    private float pixelsPerSecond=0;
    private int leftInset=0;
    private int rightInset=0;
    private float unusedScale=0;
    /**
     * X of time 0 inside the wide data bitmap. Scaled by 1/12, these 12 steps shrink to one step,
     * which is the indicator's minimum position.
     */
    private int originX =0;
    /**
     * Width of the data bitmap, 12 view widths, so the zoomed mode can show it unscaled and scroll
     * across it.
     */
    private int contentWidth=0;
    /**
     * Seconds-to-pixels scale inside the data bitmap, 12 times pixelsPerSecond. With the 1/12
     * scale of the default mode, a time t lands on screen at pixelsPerSecond * t + stepWidth.
     */
    private float scaledPixelsPerSecond=0;
    private int zoomedWidth=0;
    /**
     * Width of the label bitmap: the view width normally, and 12 view widths while zoomed so the
     * labels scroll with the data.
     */
    private int labelBitmapWidth=0;
    private float pixelsPerUnit=0;
    private int activeBandHeight=0;
    private int restBandHeight=0;
    private int awayBandHeight=0;
    private int cryBandHeight=0;
    private int topPadding=0;
    private int tickY=0;
    private int labelOffset=0;
    private int textBaseline=0;
    private int tickRadius=0;
    private static int dotRadiusDp = 2;
    private int viewWidth=0;
    private int viewHeight=0;

    private int[] labelWidths = new int[timeLabels.length];
    private int unusedCount =9;
    private int pointerRadius=0;
    private static int textSizeDp = 8;
    private static int highlightColor = 0xFF4A4A;

    public static final int COLOR_CRY = 0xFFF56C23;
    public static final int COLOR_REST = 0xFFB4EBE7;
    public static final int COLOR_AWAY = 0xFFF3F3F3;
    public static final int COLOR_ACTIVE = 0xFFFFDEA7;

    public static final int COLOR_TICK_MINOR = 0xFFCFCFCF;
    public static final int COLOR_TICK_MAJOR = 0xFF9B9B9B;

    public static final int COLOR_DASH = 0xFFB6B6B6;

    private int indicatorTop = 0;
    private int indicatorHalfWidth=0;
    private int indicatorX=0;

    /**
     * Ranges are (start, end) second offsets from time 0. containsTime expects each list sorted by
     * start with no overlaps. Null or empty lists draw nothing and match no time.
     */
    private List<Pair<Long, Long>> restRanges;
    private List<Pair<Long, Long>> cryRanges;
    private List<Pair<Long, Long>> activeRanges;

    private List<Pair<Long, Long>> awayRanges;
    /**
     * Horizontal shift of the zoomed data and label bitmaps in pixels. It is kept between
     * minScroll and maxScroll, which put 0 and 57600 seconds under the view centre.
     */
    private int scrollOffset = 0;
    /**
     * scrollOffset at the start of a fling; each animation frame subtracts the scroller's current
     * x from it.
     */
    private int scrollStart = 0;
    private int maxScroll=0;
    private int minScroll=0;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private ValueAnimator flingAnimator;

    /**
     * Hit box of the indicator knob as left, top, right, bottom. Touches inside it start a drag
     * instead of going to the gesture detectors. Left and right follow indicatorX; top and bottom
     * are fixed by layoutChart.
     */
    private int[] indicatorBounds =new int[4];

    /**
     * These flags tell onDraw which cached bitmap to repaint. They are set by data, visibility,
     * zoom, measure and detach changes, and cleared when that bitmap is redrawn.
     */
    private boolean dataDirty=false;
    private boolean labelsDirty=true;
    private boolean gridDirty=true;

    private Bitmap dataBitmap;
    private Bitmap labelBitmap;
    private Bitmap gridBitmap;

    private Canvas dataCanvas;
    private Canvas labelCanvas;
    private Canvas gridCanvas;

    private Paint textPaint;
    private Paint fillPaint;
    private Paint indicatorPaint;
    private Paint areaPaint;
    private Paint unusedPaint;
    private Paint gridPaint;

    private Path gridPath;
    private Path indicatorCurve;
    private Path bottomAreaPath;
    private Path indicatorLine;


    private  boolean showCry =true;
    private  boolean showAway =true;
    private  boolean showRest =true;
    private  boolean showActive =true;
    private  boolean zoomed =false;

    private int unusedIndex = 0;

    private static final String LOG_TAG = "BabyChartView";
    private Matrix drawMatrix =null;

    private float lastTouchX =0;
    private float lastTouchY=0;

    private ChartListener listener=null;
    private boolean dragging=false;
    private static String[] zoomedTimeLabels;

    public BabyChartView(Context context) {
        super(context);
        init(context);
    }
    public BabyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * Turns a MeasureSpec mode into a name for onMeasure's log lines.
     */
    private String toModeName( int mode){
        switch (mode){
            case MeasureSpec.EXACTLY:
                return "EXACTLY";
            case MeasureSpec.AT_MOST:
                return "AT_MOST";
            case MeasureSpec.UNSPECIFIED:
                return "UNSPECIFIED";
            default:
                return "null";
        }
    }

    /**
     * Fills the 56 zoomed labels, one per four zoomed steps (20 minutes), with minutes cycling
     * through 20, 40 and 00. For example, entries 0 to 2 carry 05:20, 05:40 and 06:00.
     */
    private void buildZoomedLabels(){

        zoomedTimeLabels =new String[56];

        DecimalFormat decimalFormat=new DecimalFormat("00");

        String[] rightLabel=new String[]{"00","20","40"};
        String[] lefttLabel=new String[]{"PM","AM"};

        // These start values give 05:20 for entry 0. That entry sits at step 4 of the label
        // bitmap, eight zoomed steps (40 minutes) before time 0 at step 12, so entry 2 (06:00)
        // lines up with time 0.
        int hourValue=5;
        int labelValue =0;
        int timeLableValue=1;
        StringBuilder stringBuilder=new StringBuilder();

        for (int i=0;i<56;i++){

            // The prefix and the PM suffix are used only while labelValue is 0.
            if(labelValue==0){
                stringBuilder.append("-1)");
            }
            stringBuilder.append(decimalFormat.format(hourValue));
            stringBuilder.append(":");
            stringBuilder.append(rightLabel[timeLableValue]);
            if(labelValue==0){
                stringBuilder.append(lefttLabel[labelValue]);
            }else {
                stringBuilder.append(lefttLabel[labelValue]);
            }

            zoomedTimeLabels[i]=stringBuilder.toString();

            // Minutes advance one slot per label; after 40 the slot wraps to 00 and the hour
            // increases.
            timeLableValue++;
            if(timeLableValue>2){

                timeLableValue=0;
                hourValue++;

            }
            // On reaching 12 the hour wraps to 0 and later labels take the AM suffix without the
            // prefix, so the label after 11:40PM reads 00:00AM.
            if(hourValue == 12){
                labelValue =1;
                hourValue =0;
            }

            stringBuilder =new StringBuilder();


        }

    }

    private void init(Context context){

        // The software layer lets the shadow layer set on indicatorPaint render on the knob
        // circle.
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        textPaint=new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(spToPx(textSizeDp));

        fillPaint=new Paint();
        fillPaint.setAntiAlias(true);

        areaPaint=new Paint();
        areaPaint.setAntiAlias(true);

        indicatorPaint=new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(0xFFe8e8e8);
        indicatorPaint.setShadowLayer(10, 6, 3, Color.LTGRAY);

        gridPaint=new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(4);

        gridPaint.setPathEffect(new DashPathEffect(new float[]{10,10},0));
        gridPaint.setColor(COLOR_DASH);

        gridPath=new Path();

        drawMatrix =new Matrix();


        unusedPaint=new Paint();
        unusedPaint.setAntiAlias(true);


        scroller = new Scroller(getContext());
        // Returning true from onDown makes gestureDetector.onTouchEvent report ACTION_DOWN as
        // consumed, which onTouchEvent uses to return early. A double tap toggles zoom, and a
        // fling scrolls only while zoomed.
        gestureDetector=new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onDown(MotionEvent e) {
                return  true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.i(LOG_TAG,"onDoubleTap: ");
                setZoomed(!zoomed);

                return true;
            }



            @Override
            public boolean onFling(MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
                if(!zoomed){
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }

                // The scroller starts at 0 and may travel at most 24 steps either way. Its x is
                // subtracted from scrollStart, so a rightward fling (positive velocity) moves
                // toward earlier times.
                scroller.fling(
                        0, 0,
                       (int) velocityX, 0,
                        -24 * stepWidth, 24 * stepWidth,
                        0,0
                );

                // A running fling animation is cancelled so only one animator moves scrollOffset.
                if (flingAnimator != null && flingAnimator.isRunning()) {
                    flingAnimator.cancel();
                }

                // The 0 to 100 values are not read; the 500 ms animator only supplies frames on
                // which the scroller is advanced and read.
                flingAnimator = ValueAnimator.ofInt(0, 100);
                flingAnimator.setDuration(500);

                scrollStart = scrollOffset;

                flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        scroller.computeScrollOffset();
                        int x = scroller.getCurrX();
                        scrollOffset = scrollStart - x;
                        // Hitting either bound clamps the offset and stops the animation.
                        if (scrollOffset <= minScroll) {
                            scrollOffset = minScroll;
                            flingAnimator.cancel();
                        } else if (scrollOffset >= maxScroll) {
                            scrollOffset = maxScroll;
                            flingAnimator.cancel();
                        }
                        // The indicator sits at the view centre (9 steps), while time 0 sits at 12
                        // steps minus scrollOffset, so time = (scrollOffset - 3 * stepWidth) / (12
                        // * pixelsPerSecond). For example, stepWidth 60 and scrollOffset 900 give
                        // 720 / 0.2 = 3600 seconds.
                        float time=   ((float)(scrollOffset -(3 * stepWidth) )/pixelsPerSecond)/12f;

                        if(listener!=null){
                            // Away takes precedence over active, and active over rest, so at most
                            // one of the three is true; cry is checked on its own.
                            boolean away = isAway(time);
                            boolean active = !away&&isActive(time);

                            boolean rest = !away && !active && isResting(time);

                            listener.onChartChanged((int) time, isCrying(time),active,away,rest);
                        }
                        postInvalidate();
                    }


                });

                flingAnimator.start();
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        scaleDetector=new ScaleGestureDetector(getContext(),new ScaleGestureDetector.OnScaleGestureListener(){

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                Log.i(LOG_TAG,"onScale: ");


                // Returning false makes the detector keep measuring from the last handled event,
                // so the factor read in onScaleEnd reflects the pinch since it began.
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {

                Log.i(LOG_TAG,"onScaleBegin: ");
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                Log.i(LOG_TAG,"onScaleEnd: "+detector.getScaleFactor());

                float scaleFactor = detector.getScaleFactor();

                // A pinch ending with a factor above 1 zooms in; any other factor zooms out.
                setZoomed(scaleFactor>1?true:false);

            }
        });




    }

    /**
     * Switches scales while keeping the indicated time: zooming in maps indicatorX to a
     * scrollOffset, and zooming out maps scrollOffset back to indicatorX. It needs stepWidth,
     * pixelsPerSecond and viewWidth already set by layoutChart.
     */
    private void setZoomed(boolean zoomed){

        if(this.zoomed == zoomed)
            return;

        this.zoomed =zoomed;

        labelsDirty = true;

        if(zoomed){

            if(zoomedTimeLabels ==null)
                buildZoomedLabels();

            // Puts the indicated time at the view centre. For example, stepWidth 60 and indicatorX
            // 120 give 180 + 12 * 60 = 900, which the time formula maps back to 3600 seconds.
            scrollOffset = (3 * stepWidth )+ 12 * (indicatorX -stepWidth);

            // These bounds put 57600 and 0 seconds under the centre line.
            maxScroll=3 * stepWidth+stepWidth * 16 * 12;

            minScroll=3 * stepWidth;

            labelBitmapWidth = viewWidth *12;

            pixelsPerUnit=  pixelsPerSecond * 12;

            zoomedWidth=stepWidth *12;

        }else {

            labelBitmapWidth = viewWidth;

            pixelsPerUnit=  pixelsPerSecond;

            zoomedWidth=stepWidth;

            // Inverse of the zoom-in mapping, with integer division truncating to whole
            // default-mode pixels. For example, scrollOffset 900 gives 720 / 12 + 60 = 120.
            indicatorX =(scrollOffset-3 * stepWidth )/12+stepWidth;

            // Only the horizontal bounds move; the vertical ones stay as layoutChart set them.
            indicatorBounds[0]=indicatorX-indicatorHalfWidth;
            indicatorBounds[2]=indicatorX+indicatorHalfWidth;

        }




        postInvalidate();
    }

    /**
     * convert a sp value to pixel value
     * @param sp
     * @return  pixel value
     */
    private float spToPx(int sp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp,getResources().getDisplayMetrics());
    }
    /**
     * Sets fixed ranges, used when onMeasure finds all four lists null. The cry entries are in
     * start order and the away list stays empty.
     */
    private void initSampleData(){


        cryRanges=new ArrayList<>();
        cryRanges.add(new Pair(0L,2*3600L));
        cryRanges.add(new Pair(60*125L,60*130L));

        cryRanges.add(new Pair(60*600L,37000L));

        activeRanges=new ArrayList<>();


        restRanges=new ArrayList<>();

        awayRanges=new ArrayList<>();

        activeRanges.add(new Pair(60*60L,60*120L));
        restRanges.add(new Pair(60*120L,8900L ));

        activeRanges.add(new Pair< >(8900L,9800L));
        restRanges.add(new Pair< >(9800L,37000L));

    }

    private float dpToPx(int dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }

    /**
     * 计算图表各区域尺寸
     */
    private void layoutChart(){


        /**
         * 计算每个时间间隔
         */
        stepWidth = viewWidth /18;

        hourStep = stepWidth /12;

        /**
         * 定义数据和坐标的比列
         */
        pixelsPerSecond=stepWidth * 16 / 57600f;

        labelBitmapWidth = viewWidth;

        pixelsPerUnit=pixelsPerSecond;

        zoomedWidth=stepWidth;

        contentWidth = viewWidth *12;

        originX = stepWidth * 12;

        scaledPixelsPerSecond=pixelsPerSecond * 12;


        // The height is split into 46 units: 4 top padding, 12 cry, 16 away, 7 rest and 7 active,
        // which add up to 46. For example, viewHeight 460 gives units of 10 and an active band
        // from 390 to 460.
        int offset =  viewHeight /46;

        //上间距
        topPadding = offset*4;

        cryBandHeight=offset*12;
        awayBandHeight=offset*16;
        restBandHeight=offset*7;
        activeBandHeight=offset*7;

        // tickY and labelOffset are measured inside the label bitmap, whose top is the bottom of
        // the away band.
        tickY=offset*5;

        /**
         * 标签偏离
         */
        labelOffset=(int)( offset*1.5f);

        tickRadius=(int)dpToPx(dotRadiusDp);

        pointerRadius= (int) dpToPx(9);


        for(int i=0;i< timeLabels.length;i++){

            labelWidths[i]=(int)textPaint.measureText(timeLabels[i]);

        }
        // The knob radius is a third of the active band height, for example 70 * 2 / 6 = 23.
        indicatorHalfWidth=activeBandHeight*2/6;

        // pointerRadius / 2 plus half of (|ascent| - descent); the second term is the baseline
        // shift that vertically centres a line of this paint's text.
        textBaseline=(int) (pointerRadius/2+(Math.abs(textPaint.ascent())-textPaint.descent())/2);

        // The indicator starts at time 0.
        indicatorX = stepWidth;


        indicatorBounds[0]=indicatorX-indicatorHalfWidth;

        indicatorBounds[2]=indicatorX+indicatorHalfWidth;


        // Top and bottom bound the knob circle, which onDraw draws at indicatorTop +
        // activeBandHeight / 2 with radius indicatorHalfWidth. For example, 390 + (70 - 46) / 2 =
        // 402 and 390 + (70 + 46) / 2 = 448.
        indicatorBounds[1]=topPadding +cryBandHeight +awayBandHeight +restBandHeight+(activeBandHeight -2*indicatorHalfWidth)/2;

        indicatorBounds[3]=topPadding +cryBandHeight +awayBandHeight +restBandHeight+(activeBandHeight +2*indicatorHalfWidth)/2;

        // The gradient runs from the away colour 100 px above the active band to white at the
        // band's bottom. areaPaint uses it for both the bottom area and the indicator bump.
        LinearGradient linearGradient=new LinearGradient(0,
                topPadding +cryBandHeight +awayBandHeight +restBandHeight-100,0,topPadding +cryBandHeight +awayBandHeight +restBandHeight+ activeBandHeight,
                new int[]{COLOR_AWAY, 0xFFFFFFFF},
                new float[]{0f,1f}, Shader.TileMode.CLAMP);
        areaPaint.setShader(linearGradient);

        indicatorTop = topPadding +cryBandHeight +awayBandHeight +restBandHeight;
        // A bump 4 * indicatorHalfWidth wide, centred on x 0 and rising indicatorHalfWidth above
        // the active band; onDraw translates it to the indicator position.
        indicatorCurve=new Path();
        indicatorCurve.moveTo(-indicatorHalfWidth *2, indicatorTop);
        indicatorCurve.cubicTo(-indicatorHalfWidth, indicatorTop,
                -indicatorHalfWidth, indicatorTop - indicatorHalfWidth, 0, indicatorTop - indicatorHalfWidth);

        indicatorCurve.cubicTo(indicatorHalfWidth, indicatorTop - indicatorHalfWidth,
                indicatorHalfWidth, indicatorTop, indicatorHalfWidth * 2, indicatorTop);


        indicatorTop = topPadding +cryBandHeight +awayBandHeight +restBandHeight;

        bottomAreaPath=new Path();

        bottomAreaPath.addRect(new RectF(0,indicatorTop ,viewWidth,viewHeight), Path.Direction.CCW);

        // A vertical line at x 0, running from a sixth into the active band up to the top of the
        // view and stroked with gridPaint.
        indicatorLine=new Path();
        indicatorLine.moveTo(0,indicatorTop +activeBandHeight /6);
        indicatorLine.lineTo(0, 0);


        Log.d(LOG_TAG, "caculateAreaSize: indicatorXYRange[0]" + indicatorBounds[0]);
        Log.d(LOG_TAG, "caculateAreaSize: indicatorXYRange[1]" + indicatorBounds[1]);
        Log.d(LOG_TAG, "caculateAreaSize: indicatorXYRange[2]" + indicatorBounds[2]);
        Log.d(LOG_TAG, "caculateAreaSize: indicatorXYRange[3]" + indicatorBounds[3]);

    }

    /**
     * 总是接受
     * @param list
     * @param time
     * @return
     */
    private boolean acceptRange(List<Pair<Long, Long>> list,int time){
        return true;
    }

    /**
     * 是哭闹
     * @param time
     * @return
     */
    private boolean isCrying(float time){
        // containsTime reads the first element unconditionally, so null and empty lists are
        // answered here.
        if(cryRanges==null||cryRanges.size()==0)
           return false;
        return containsTime(cryRanges,(int)time);
    }
    private boolean isResting(float time){
        if(restRanges==null||restRanges.size()==0)
            return false;
        return containsTime(restRanges,(int)time);
    }
    private boolean isActive(float time){
        if(activeRanges==null||activeRanges.size()==0)
            return false;
        return containsTime(activeRanges,(int)time);
    }
    private boolean isAway(float time){
        if(awayRanges==null||awayRanges.size()==0)
            return false;
        return containsTime(awayRanges,(int)time);
    }
    /**
     * Stores the given lists as they are, without copying. Each should be sorted by start for
     * containsTime, and any may be null. Only the data bitmap is marked for redraw.
     */
    public void setData(List<Pair<Long,Long>>cryRanges,List<Pair<Long,Long>>restRanges,List<Pair<Long,Long>>awayRanges,List<Pair<Long,Long>>activeRanges){
        Log.d(LOG_TAG,"setData: ");
        this.cryRanges=cryRanges;
        this.activeRanges= activeRanges;
        this.awayRanges=awayRanges;
        this.restRanges=restRanges;

        dataDirty =true;
        this.invalidate();
    }
    /**
     * Binary search over ranges sorted by start and not overlapping; a time equal to either end
     * counts as inside. The loop returns false once the midpoint repeats.
     */
    public boolean containsTime(List<Pair<Long,Long>> ranges,int time){

        int last=-1;

        int first=0;
        int second=ranges.size();
        while (true){
            int index = (first + second)/2;

            Pair<Long,Long> pair=ranges.get(index);

            if(pair.first<time&&pair.second<time){
                first=index;
            }
            else if (pair.second>time&&pair.first>time){

                second=index;
            }
            else {
                return true;
            }
            // For example, with ranges (0,100),(200,300) and time 150: index 1 lies after, so
            // second becomes 1. Index 0 lies before, so first stays 0. The next midpoint is 0
            // again, which repeats and gives false.
            if(index==last){
                return false;
            }
            last=index;
        }
    }


    public interface ChartListener{
        /**
         * time is the indicated second offset, truncated. The flags follow the away, active, rest
         * precedence, with cry independent.
         */
        void onChartChanged(int time,boolean cry, boolean active,boolean away,boolean rest);

    }

    public ChartListener getListener() {
        return listener;
    }

    @Override
    protected  void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        // Frees the three bitmaps and marks them dirty so onDraw recreates them if the view is
        // drawn again.
        if(dataBitmap!=null){
            dataBitmap.recycle();
            dataBitmap=null;
        }
        if(gridBitmap!=null){
            gridBitmap.recycle();
            gridBitmap=null;
        }

        if(labelBitmap !=null){
            labelBitmap.recycle();
            labelBitmap=null;
        }

        dataDirty=true;
        gridDirty=true;
        labelsDirty=true;

    }

    @Override
    protected  void onDraw(Canvas canvas) {

        super.onDraw(canvas);


        Log.d(LOG_TAG,"onDraw: called");

        /**
         * 画数据
         */
        if(dataDirty){

            Log.d(LOG_TAG,"onDraw: redraw chart ");

            dataDirty =false;

            // Recreated only when missing or of another size. The opaque RGB_565 bitmap is filled
            // white before the bands are painted.
            if(dataBitmap==null||dataBitmap.getWidth()!=contentWidth||dataBitmap.getHeight()!=viewHeight){

                dataBitmap=Bitmap.createBitmap(contentWidth, viewHeight, Bitmap.Config.RGB_565);
                dataCanvas =new Canvas(dataBitmap);
            }
            dataCanvas.drawColor(0xFFFFFFFF);

            if(cryRanges!=null&&cryRanges.size()>0&&showCry){
                fillPaint.setColor(COLOR_CRY);

                for(Pair<Long, Long> pair:cryRanges){
                    Log.d(LOG_TAG,"onDraw: draw cry "+pair.first+"  "+pair.second);

                    // For example, with scaledPixelsPerSecond 0.2 and originX 720, a range from
                    // 3600 to 7200 covers bitmap x 1440 to 2160, which is 120 to 180 on screen
                    // after the 1/12 scale.
                    int left=(int)(scaledPixelsPerSecond * pair.first)+originX;

                    int right=(int)(scaledPixelsPerSecond * pair.second)+originX;

                    dataCanvas.drawRect(left, topPadding, right, topPadding + cryBandHeight, fillPaint);

                }
            }

            // Away, rest and active share the band under the cry band. They are painted in that
            // order, so active covers rest, and rest covers away, where they overlap.
            if(awayRanges!=null&&awayRanges.size()>0&&showAway){
                fillPaint.setColor(COLOR_AWAY);

                for(Pair<Long, Long> pair:awayRanges){
                    Log.d(LOG_TAG,"onDraw: draw away "+pair.first+"  "+pair.second);

                    int left=(int)(scaledPixelsPerSecond * pair.first)+originX;

                    int right=(int)(scaledPixelsPerSecond * pair.second)+originX;

                    dataCanvas.drawRect(left, topPadding + cryBandHeight, right, topPadding + cryBandHeight + awayBandHeight, fillPaint);

                }
            }

            if(restRanges!=null&&restRanges.size()>0&&showRest){
                fillPaint.setColor(COLOR_REST);

                for(Pair<Long, Long> pair:restRanges){
                    Log.d(LOG_TAG,"onDraw: draw rest "+pair.first+"  "+pair.second);

                    int left=(int)(scaledPixelsPerSecond * pair.first)+originX;

                    int right=(int)(scaledPixelsPerSecond * pair.second)+originX;

                    dataCanvas.drawRect(left, topPadding + cryBandHeight, right, topPadding + cryBandHeight + awayBandHeight, fillPaint);

                }
            }
            if(activeRanges!=null&&activeRanges.size()>0&&showActive){
                fillPaint.setColor(COLOR_ACTIVE);

                for(Pair<Long, Long> pair:activeRanges){
                    Log.d(LOG_TAG,"onDraw: draw active "+pair.first+"  "+pair.second);

                    int left=(int)(scaledPixelsPerSecond * pair.first)+originX;

                    int right=(int)(scaledPixelsPerSecond * pair.second)+originX;

                    dataCanvas.drawRect(left, topPadding + cryBandHeight, right, topPadding + cryBandHeight + awayBandHeight, fillPaint);

                }
            }

        }

        //画底线
         if(gridDirty){

             // ARGB_8888 keeps the area around the dashed lines transparent, so the data drawn
             // beneath shows through.
             if(gridBitmap==null||gridBitmap.getWidth()!=viewWidth||gridBitmap.getHeight()!=viewHeight){
                 gridBitmap=Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                 gridCanvas =new Canvas(gridBitmap);
             }
             gridCanvas.drawColor(0x00);
             gridPath.reset();

             // Dashed lines mark the top of the cry band, the boundary between cry and away, and
             // the bottom of the away band.
             gridPath.moveTo(0,topPadding);
             gridPath.lineTo(viewWidth, topPadding);
             gridCanvas.drawPath(gridPath,gridPaint);

             gridPath.moveTo(0,topPadding + cryBandHeight);
             gridPath.lineTo(viewWidth,topPadding + cryBandHeight);
             gridCanvas.drawPath(gridPath,gridPaint);

             gridPath.moveTo(0,topPadding + cryBandHeight+awayBandHeight);
             gridPath.lineTo(viewWidth,topPadding + cryBandHeight+awayBandHeight);
             gridCanvas.drawPath(gridPath,gridPaint);

             gridDirty = false;
         }




        //画刻度
        if(labelsDirty){
            int yPos=this.labelOffset + textBaseline;

            int labelOffset=topPadding + cryBandHeight+awayBandHeight+ this.labelOffset + textBaseline;

            // The label bitmap is rebuilt on every label redraw because its width changes with
            // zoom; the old one is recycled first.
            if(labelBitmap ==null){

                labelBitmap =Bitmap.createBitmap(labelBitmapWidth,viewHeight - labelOffset, Bitmap.Config.RGB_565);

                labelCanvas =new Canvas(labelBitmap);

            }else {
                labelBitmap.recycle();

                labelBitmap  =Bitmap.createBitmap(labelBitmapWidth,viewHeight - labelOffset, Bitmap.Config.RGB_565);

                labelCanvas =new Canvas(labelBitmap);

            }


            labelCanvas.drawColor(0xFFFFFFFF);

            // Zoomed: a label every 4 steps from step 4, and 215 dots one step (300 seconds) apart
            // starting at the same step. Every fourth dot, under a label, is darker.
            if(zoomed){
                for(int i=0;i< zoomedTimeLabels.length;i++){
                    int xPos=(4 + i * 4)* stepWidth;
                    labelCanvas.drawText(zoomedTimeLabels[i],xPos,yPos,textPaint);
                }

                yPos=tickY;
                for(int i=0;i< 215;i++){
                    int xPos=4 * stepWidth + i * stepWidth;

                    if (i % 4 == 0) {
                        fillPaint.setColor(COLOR_TICK_MAJOR);
                    } else {
                        fillPaint.setColor(COLOR_TICK_MINOR);
                    }

                    labelCanvas.drawCircle(xPos,yPos,tickRadius,fillPaint);
                }
            }else{
                // Default: five labels and 17 dots from step 1 to step 17, one dot per 3600
                // seconds. The darker dots at steps 1, 5, 9, 13 and 17 line up with the labels.
                for(int i=0;i< timeLabels.length;i++){
                    int xPos=(1 + i * 4)* stepWidth;
                    labelCanvas.drawText(timeLabels[i],xPos,yPos,textPaint);
                }

                yPos=tickY;
                for(int i=0;i< 17;i++){
                    int xPos= stepWidth + i * stepWidth;

                    if (i % 4 == 0) {
                        fillPaint.setColor(COLOR_TICK_MAJOR);
                    } else {
                        fillPaint.setColor(COLOR_TICK_MINOR);
                    }

                    labelCanvas.drawCircle(xPos,yPos,tickRadius,fillPaint);
                }
            }


            labelsDirty=false;
        }


        /**
         * 画矩形
         */
        drawMatrix =new Matrix();
        // Zoomed, the data bitmap is shown 1:1 and shifted left by scrollOffset. Otherwise it is
        // shrunk to 1/12 width so its 12 view widths fit the view.
        if(zoomed){
            drawMatrix.preScale(1,1);
            drawMatrix.postTranslate(-scrollOffset ,0);
        }else{
            drawMatrix.preScale(1/12f,1);
            drawMatrix.postTranslate(0 ,0);
        }

        canvas.drawBitmap(dataBitmap, drawMatrix,null);

        // The grid is drawn after the data so its dashed lines stay on top.
        canvas.drawBitmap(gridBitmap, 0, 0, null);

        drawMatrix = new Matrix();

        // The label bitmap starts at the bottom of the away band and moves with scrollOffset only
        // while zoomed, matching the data bitmap.
        int labelTop=topPadding + cryBandHeight+awayBandHeight;

        if(zoomed){
            drawMatrix.postTranslate(-scrollOffset,labelTop);

            canvas.drawBitmap(labelBitmap, drawMatrix,null);
        }else {
            canvas.drawBitmap(labelBitmap,0,labelTop, null);
        }

        // The gradient area covers everything from the top of the active band down, including the
        // lower part of the label bitmap.
        canvas.drawPath(bottomAreaPath,areaPaint);

        //画指示器
        canvas.save();
        // Zoomed, the indicator stays at the view centre while the content moves under it;
        // otherwise it is drawn at indicatorX.
        if(zoomed){
            canvas.translate(viewWidth/2,0);
            gridPaint.setColor(0xFF3F3F3F);
            canvas.drawPath(indicatorCurve,areaPaint);
            canvas.drawCircle(0,indicatorTop + activeBandHeight /2,this.indicatorHalfWidth,indicatorPaint);
            canvas.drawPath(indicatorLine, gridPaint);
            canvas.restore();
        }else{
            canvas.translate(indicatorX,0);
            gridPaint.setColor(0xFF3F3F3F);
            canvas.drawPath(indicatorCurve,areaPaint);
            canvas.drawCircle(0,indicatorTop + activeBandHeight /2,this.indicatorHalfWidth,indicatorPaint);
            canvas.drawPath(indicatorLine, gridPaint);
            canvas.restore();
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
         int measuerModeWidth = MeasureSpec.getMode(widthMeasureSpec);
         int measuerModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        // AT_MOST sizes are rounded down to a multiple of 18 in width and 46 in height, so
        // stepWidth and the band unit divide evenly. For example, 1000 becomes 990, giving
        // stepWidth 55.
        if(measuerModeWidth==MeasureSpec.AT_MOST){
            viewWidth =widthSize-widthSize%18;
        }else{
            viewWidth =widthSize;
        }
        if(measuerModeHeight==MeasureSpec.AT_MOST){
            viewHeight = heightSize - heightSize%46;
        }else{
        viewHeight = heightSize;
        }
        setMeasuredDimension(viewWidth, viewHeight);
        Log.d(LOG_TAG,"onMeasure width: "+widthSize);
        Log.d(LOG_TAG,"onMeasure height: "+heightSize);
        Log.d(LOG_TAG,"onMeasure measuerModeWidth: "+toModeName(measuerModeWidth));
        Log.d(LOG_TAG,"onMeasure measuerModeHeight: "+toModeName(measuerModeHeight));
        Log.d(LOG_TAG,"onMeasure totalHeight: "+viewHeight);
        Log.d(LOG_TAG,"onMeasure totalWidth: "+viewWidth);

        // Sizes and paths depend on viewWidth and viewHeight, so they are recomputed on every
        // measure pass, and the data, grid and label bitmaps are marked for redraw.
        layoutChart();

        dataDirty=true;
        gridDirty=true;
        labelsDirty=true;

        // Sample ranges load only while all four lists are still null, so a setData call with any
        // non-null list keeps them out.
        if(cryRanges==null&&restRanges==null&&awayRanges==null&&activeRanges==null){
            initSampleData();
        }


  }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        ViewParent viewParent = getParent();

        int action = event.getAction();

        // The parent is asked not to intercept only on ACTION_DOWN, and only while zoomed or
        // already dragging, so a scrolling parent does not take the rest of that gesture.
        if (viewParent != null) {

            if (action == MotionEvent.ACTION_DOWN) {

                if (dragging || zoomed) {
                    viewParent.requestDisallowInterceptTouchEvent(true);
                }
            }

        }

        // Touches outside the knob with no drag in progress go to the gesture detector first. If
        // it reports the event consumed, which it does for every ACTION_DOWN, the point is
        // recorded and the method returns; otherwise the scale detector sees the event.
        if (!dragging && !(x >= indicatorBounds[0] && x <= indicatorBounds[2] && y >= indicatorBounds[1] && y <= indicatorBounds[3])) {

            if (gestureDetector.onTouchEvent(event)) {

                lastTouchX = x;
                lastTouchY = y;

                return true;
            }
            scaleDetector.onTouchEvent(event);
        }


        switch (action) {

            case MotionEvent.ACTION_DOWN:

                // A drag starts only when the down point falls inside indicatorBounds.
                if (!dragging && x >= indicatorBounds[0] && x <= indicatorBounds[2]) {
                    if (y >= indicatorBounds[1] && y <= indicatorBounds[3]) {
                        dragging = true;

                    }
                }
                Log.i(LOG_TAG, "onTouchEvent: DOWN  x " + x);

                break;


            case MotionEvent.ACTION_UP:

                if (dragging) {
                    dragging = false;

                }

                break;

            case MotionEvent.ACTION_MOVE:



                // Zoomed, moving right lowers scrollOffset by the change in x, showing earlier
                // times. The offset is then clamped and reported as in the fling.
                if (zoomed) {
                    Log.i(LOG_TAG, "onTouchEvent: UP  x " + x+" lastX : "+lastTouchX);
                    scrollOffset -= (int) (x - lastTouchX);

                    if (scrollOffset <= minScroll) {
                        scrollOffset = minScroll;

                    } else if (scrollOffset >= maxScroll) {
                        scrollOffset = maxScroll;

                    }
                    float time=  ((float)(scrollOffset-3*stepWidth)/pixelsPerSecond)/12f;

                    if(listener!=null){
                        boolean away = isAway(time);
                        boolean active = !away&&isActive(time);

                        boolean rest = !away && !active && isResting(time);

                        listener.onChartChanged((int) time, isCrying(time),active,away,rest);
                    }

                    invalidate();
                } else {

                    // In the default mode the knob follows the finger between step 1 and step 17
                    // (0 to 57600 seconds). At either bound the method returns at once, so bounds,
                    // listener and last touch point are not updated for that event.
                    if (dragging) {
                        indicatorX += (int) (x - lastTouchX);

                        if (indicatorX > stepWidth * 17) {
                            indicatorX = stepWidth * 17;
                            return true;
                        }
                        else if (indicatorX < stepWidth) {
                            indicatorX = stepWidth;

                            return true;
                        }
                        indicatorBounds[0]=indicatorX-indicatorHalfWidth;
                        indicatorBounds[2]=indicatorX+indicatorHalfWidth;

                        // For example, stepWidth 60 and indicatorX 120 give 60 / (1/60) = 3600
                        // seconds.
                        float time=(float)(indicatorX -stepWidth)/ pixelsPerSecond;
                        if(listener!=null){
                            boolean away = isAway(time);
                            boolean active = !away&&isActive(time);

                            boolean rest = !away && !active && isResting(time);

                            listener.onChartChanged((int) time, isCrying(time),active,away,rest);
                        }
                        invalidate();
                    }


                }


                break;
            case MotionEvent.ACTION_CANCEL:

                break;


        }

        // The last point is stored for every event reaching here, and the next move measures its
        // change in x from it.
        lastTouchX = x;
        lastTouchY = y;

        return true;
    }
    public void setListener(ChartListener listener) {
        this.listener = listener;
    }

    /**
     * Hidden kinds are left out of the data bitmap only; the listener still reports them.
     */
    public void setShowActive(boolean showActive) {
        this.showActive = showActive;
        dataDirty =true;
        invalidate();
    }

    public void setShowAway(boolean showAway) {
        this.showAway = showAway;
        dataDirty = true;
        invalidate();
    }

    public void setShowCry(boolean showCry) {
        this.showCry = showCry;
        dataDirty =true;
        invalidate();
    }

    public void setShowRest(boolean showRest) {
        this.showRest = showRest;
        dataDirty =true;
        invalidate();
    }
}
