package dev.egl.com.intensidadbluetooth.utilidades;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import dev.egl.com.intensidadbluetooth.R;

import cache.CacheCleaner;

/**
 * Custom control that show a clock dial with ticks ans an arc with progress.
 */
public class CircleProgress extends View {

    // Constant common values

    /**
     * Initial angle (0 is at 3 o'clock)
     */
    public final float startAngle = 140;

    /**
     * Angle to fill from the starting point
     */
    public float sweepAngle = 260;

    /**
     * Value text size
     */
    public float descriptionTextSize = dpToPx(75);

    /**
     * Field initializers run after super(...) returns, so getContext() inside dpToPx already has
     * the view's context here.
     */
    public float percentageTextSize = dpToPx(20);
    public final float titleTextSize = dpToPx(16);

    // Config values, loaded from Resources
    /**
     * Color of the major ticks
     */
    public String backgroundColor;

    /**
     * Color of the texts
     */
    public String hintColor;

    /**
     * Main colors of the progress bar
     */
    public int[] gradientColors;

    /**
     * Background color of the arc
     */
    public String backgroundArcColor;

    /**
     * Background arc stroke width
     */
    public float backgroundStrokeWidth = dpToPx(2);

    /**
     * Main arc stroke width
     */
    public float progressWidth = dpToPx(10);

    /**
     * Color of the minor ticks
     */
    public String minorTickColor;

    /**
     * Duration of the progress animation
     */
    public final int animationDuration = 1000;

    /**
     * Padding around the view
     */
    public final float padding = dpToPx(0);
    /**
     * Tick length
     */
    public final float tickLength = dpToPx(5);

    /**
     * Rectangle bounds for the dial
     */
    public RectF arcBounds;

    /**
     * Cordinates for the center of the dial
     */
    public float centerX;
    public float centerY;

    public int diameter = 500;
    public final int inset = dpToPx(0);

    // Parameters for the progress animation
    /**
     * Maximum value
     */
    public float maxValue = 60;

    /**
     * Current value
     */
    public float currentValue = 0;

    /**
     * Sweep converter 1 value = X degrees on the dial
     */
    public float valueScale;

    /**
     * Sweep angle currently drawn
     */
    public float currentSweep = 0;

    /**
     * Animator for progress arc
     */
    public ValueAnimator valueAnimator;

    public boolean showDial;

    public boolean showUnit;

    public boolean showTitle;

    public boolean showValue;

    public String unit;
    public String title;

    // Paint
    public Paint tickPaint;
    public Paint backgroundArcPaint;
    public Paint progressArcPaint;
    public Paint descriptionPaint;
    public Paint percentagePaint;
    public Paint titlePaint;

    // Draw parameters
    public PaintFlagsDrawFilter drawFilter;

    // Shader Gradient
    public SweepGradient sweepGradient;
    public Matrix gradientMatrix;

    public CircleProgress(Context context, AttributeSet attr) {
        super(context, attr, 0);

        // Loading settings from styleable. This controls control appearance
        hintColor = String.format("#%06X", (0xffffff & CacheCleaner.resolveColor(context, R.attr.colorTexto)));
        // Masking with 0xFFFFFF drops alpha and %06X zero-pads, so parseColor later always gets an
        // opaque "#RRGGBB"; 0x80112233 becomes "#112233".
        backgroundColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(context, R.color.colorFondoCircle)));
        minorTickColor = String.format("#%06X", (0xffffff & ContextCompat.getColor(context, R.color.colorFondoCircle)));
        backgroundArcColor = String.format("#%06X", (0xffffff & ContextCompat.getColor(context, R.color.colorFondoCircle)));
        gradientColors = new int[]{
                Color.parseColor("#C7E1F0"),
                Color.parseColor("#8BBEDB"),
                Color.parseColor("#629BBC"),
        };

        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.CircleProgress);
        gradientColors[0] = typedArray.getColor(R.styleable.CircleProgress_circleColor1, gradientColors[0]);
        gradientColors[1] = typedArray.getColor(R.styleable.CircleProgress_circleColor2, gradientColors[1]);
        gradientColors[2] = typedArray.getColor(R.styleable.CircleProgress_circleColor3, gradientColors[2]);


        // sweepAngle must be read before setMaxValues, because valueScale is derived from it.
        sweepAngle = typedArray.getInteger(R.styleable.CircleProgress_circleSweepAngle, 260);
        backgroundStrokeWidth = typedArray.getDimension(R.styleable.CircleProgress_circleStrokeWidth, dpToPx(2));
        progressWidth = typedArray.getDimension(R.styleable.CircleProgress_circleProgressWidth, dpToPx(10));

        showTitle = typedArray.getBoolean(R.styleable.CircleProgress_circleShowTitle, false);
        showValue = typedArray.getBoolean(R.styleable.CircleProgress_circleShowValue, false);
        showUnit = typedArray.getBoolean(R.styleable.CircleProgress_circleShowUnit, false);
        showDial = typedArray.getBoolean(R.styleable.CircleProgress_circleShowDial, false);

        unit = typedArray.getString(R.styleable.CircleProgress_circleUnit);
        title = typedArray.getString(R.styleable.CircleProgress_circleTitle);

        currentValue = typedArray.getFloat(R.styleable.CircleProgress_circleValue, 0);
        maxValue = typedArray.getFloat(R.styleable.CircleProgress_circleMaxValue, 60);

        // The scale must be known before animating to the initial value
        setMaxValues(maxValue);
        // Runs after setMaxValues so valueScale is set; currentSweep is still 0, so the arc grows
        // from empty to the initial value.
        setCurrentValues(currentValue);

        // Every read happens before recycle; the TypedArray must not be touched after it.
        typedArray.recycle();

        // init runs last because the paints and bounds use the widths and colors read above.
        init();
    }

    public final int dpToPx(float dp) {
        // Rounds half away from zero: at density 2.75, 10dp gives 27.5 + 0.5 = 28 and -1dp gives
        // -3.25, truncated to -3.
        return (int) ((dp >= 0 ? 0.5f : -0.5f) + getContext().getResources().getDisplayMetrics().density * dp);
    }


    //region Methods for styleable
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    private void setIsNeedDial(boolean need) {
        this.showDial = need;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void setIsNeedTitle(boolean isNeedTitle) {
       this.showTitle = isNeedTitle;
    }

    private void setIsNeedUnit(boolean isNeedUnit) {
        this.showUnit = isNeedUnit;
    }

    /**
     * Set the progress to a specific value,
     * the bar animates to that value
     *
     * @param current the progress position
     */
    public void setCurrentValues(float current) {
        // Clamps to [0, maxValue]; the zero check runs second, so a negative maxValue always
        // yields 0.
        if(current > maxValue){
            current = maxValue;
        }
        if (current < 0) {
            current = 0;
        }
        currentValue = current;

        // Starts from the sweep currently drawn, so a new value arriving mid-animation continues
        // from the partial arc. With maxValue 60 and sweep 260, a value of 30 ends at 130 degrees.
        valueAnimator = ValueAnimator.ofFloat(currentSweep, current * valueScale);
        valueAnimator.setDuration(animationDuration);
        valueAnimator.setTarget(currentSweep);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // No invalidate here; onDraw invalidates itself on every frame and picks up the
                // new sweep.
                currentSweep = (float) animation.getAnimatedValue();
            }
        });
        valueAnimator.start();
    }

    /**
     * Set new gradient colors for the progress arc
     *
     * @param gradientColors colors on integer format
     */
    public void setColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
        // init rebuilds every paint from the stored color strings and recomputes diameter from the
        // screen width, so earlier setBarBackground or setDiameter calls are lost.
        init();
    }

    /**
     * Set the value that represent the finish of the progress arc
     *
     * @param maxValue maximum value
     */
    public void setMaxValues(float maxValue) {
        this.maxValue = maxValue;
        // currentSweep keeps its old degrees until the next setCurrentValues. A maxValue of 0
        // makes valueScale infinite.
        this.valueScale = this.sweepAngle / maxValue;
    }

    /**
     * Change the progress stroke width
     *
     * @param width stroke width
     */
    public void setProgressWidth(int width) {
        // Takes effect only at the next init(), because the paints and arcBounds already hold the
        // old width.
        progressWidth = (width);
    }

    /**
     * Change the background arc stroke width
     *
     * @param width stroke width
     */
    public void setBgArcWidth(int width) {
        // Like progressWidth, this applies only after init() rebuilds backgroundArcPaint.
        backgroundStrokeWidth = (width);
    }

    /**
     * Change the color of the background arc
     *
     * @param color on string with # ex.: "#FFFFFF"
     */
    public void setBarBackground(String color) {
        // Only the paint changes; backgroundArcColor keeps the old value, which init() restores.
        backgroundArcPaint.setColor(Color.parseColor(color));
    }

    /**
     * Change the color of the texts
     *
     * @param color on string with # ex.: "#FFFFFF"
     */
    public void setHintColor(String color) {
        hintColor = color;
        percentagePaint.setColor(Color.parseColor(color));
        descriptionPaint.setColor(Color.parseColor(hintColor));
        titlePaint.setColor(Color.parseColor(hintColor));
    }

    /**
     * Change the size of the unit text
     *
     * @param size text size
     */
    public void setHintSize(int size) {
        // Applied only when init() rebuilds percentagePaint.
        percentageTextSize = (size);
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setTextSize(int size) {
        descriptionTextSize = size;
    }

    public void setDiameter(int diameter){
        // init() replaces diameter with 3/5 of the screen width, so this value lasts only until
        // the next init().
        this.diameter = dpToPx(diameter);
    }

    /**
     * return the paint used for custom settings
     */
    public Paint getDescripcion() {
        return this.descriptionPaint;
    }

    public Paint getPorcentaje() {
        return this.percentagePaint;
    }

    public Paint getTitulo() {
        return this.titlePaint;
    }
    // endregion

    /**
     * Initialize the control
     */
    public final void init() {

        // Multiplying first keeps integer precision: a 1080 px wide screen gives 648.
        diameter = getScreenWidth() * 3 / 5;

        arcBounds = new RectF();

        // Half the stroke is inset on each side, so a stroke centered on the arc edge stays inside
        // the view.
        arcBounds.top = padding + progressWidth / 2 + inset;
        arcBounds.left = padding + progressWidth / 2 + inset;
        arcBounds.right = padding + progressWidth / 2 + diameter + inset;
        arcBounds.bottom = padding + progressWidth / 2 + diameter + inset;

        // Always use the same center
        centerX = (2 * padding + progressWidth  + diameter + 2 * inset) / 2;
        centerY = (2 * padding + progressWidth  + diameter + 2 * inset) / 2;

        tickPaint = new Paint();
        tickPaint.setColor(Color.parseColor(backgroundColor));
        // Arc paint
        backgroundArcPaint = new Paint();
        backgroundArcPaint.setAntiAlias(true);
        backgroundArcPaint.setStyle(Paint.Style.STROKE);
        backgroundArcPaint.setStrokeWidth(backgroundStrokeWidth);
        backgroundArcPaint.setColor(Color.parseColor(backgroundArcColor));
        backgroundArcPaint.setStrokeCap(Paint.Cap.ROUND);

        progressArcPaint = new Paint();
        progressArcPaint.setAntiAlias(true);
        progressArcPaint.setStyle(Paint.Style.STROKE);
        progressArcPaint.setStrokeCap(Paint.Cap.ROUND);
        progressArcPaint.setStrokeWidth(progressWidth);
        progressArcPaint.setColor(Color.GREEN);

        // Hint paint
        descriptionPaint = new Paint();
        descriptionPaint.setTextSize(descriptionTextSize);
        descriptionPaint.setColor(Color.parseColor(hintColor));
        descriptionPaint.setTextAlign(Paint.Align.CENTER);

        // Unit paint
        percentagePaint = new Paint();
        percentagePaint.setTextSize(percentageTextSize);
        percentagePaint.setColor(Color.parseColor(hintColor));
        percentagePaint.setTextAlign(Paint.Align.CENTER);

        titlePaint = new Paint();
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(Color.parseColor(hintColor));
        titlePaint.setTextAlign(Paint.Align.CENTER);

        // Adds anti-aliasing and bitmap filtering to every paint drawn on the canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // The gradient is centered on the dial, so its colors sweep around the arc's own center.
        sweepGradient = new SweepGradient(centerX, centerY, gradientColors, null);
        gradientMatrix = new Matrix();
    }

    /**
     * Draw on screen
     *
     * @param canvas canvas to draw on
     */
    @Override
    public final void onDraw(Canvas canvas) {

        // Setup
        canvas.setDrawFilter(drawFilter);

        // Draw ticks
        if (showDial) {
            // Skipped ticks still rotate; the 40 rotations of 9 degrees sum to 360, leaving the
            // canvas unrotated for the arcs. Drawing starts at 12 o'clock, so ticks 16 to 24 leave
            // the gap at the bottom.
            for (int tick = 0; tick < 40; tick++) {
            /*
             * Every fifth tick is a major tick; ticks 16 to 24 are skipped
             */

                if (tick <= 15 || tick >= 25) {
                    if (tick % 5 == 0) {
                        tickPaint.setStrokeWidth(dpToPx(2));
                        tickPaint.setColor(Color.parseColor(backgroundColor));
                        canvas.drawLine(centerX,
                                centerY - diameter / 2 - progressWidth / 2 - inset,
                                centerX,
                                centerY - diameter / 2 - progressWidth / 2 - inset - padding + tickLength,
                                tickPaint);
                    } else {
                        tickPaint.setStrokeWidth(dpToPx(1.4f));
                        tickPaint.setColor(Color.parseColor(minorTickColor));
                        canvas.drawLine(centerX,
                                centerY - diameter / 2 - progressWidth / 2 - inset - (padding - tickLength) / 2,
                                centerX,
                                centerY - diameter / 2 - progressWidth / 2 - inset - (padding - tickLength) / 2 - tickLength,
                                tickPaint);
                    }
                }

            /*
             * Rotate 9 degrees (360/40)
             * each tick is 9 degree from the center of the clock
             */
                canvas.rotate(360f / 40f, centerX, centerY);
            }
        }


        //Draw background paint
        canvas.drawArc(arcBounds,
                startAngle,
                sweepAngle,
                false,
                backgroundArcPaint);



        // Draw de progress arc
        gradientMatrix.setRotate(130, centerX, centerY);
        // A 130-degree rotation puts the gradient's first color just before startAngle (140), so
        // the color ramp follows the arc.
        sweepGradient.setLocalMatrix(gradientMatrix);
        progressArcPaint.setShader(sweepGradient);


        canvas.drawArc(arcBounds,
                startAngle,
                currentSweep,
                false,
                progressArcPaint);

        //Draw Value
        if (showValue) {
            // %.0f rounds to a whole number and formats in the default locale.
            String valueText = String.format("%.0f", currentValue);
            // The baseline sits half a text size below the center, roughly centering the digits
            // vertically.
            canvas.drawText(valueText, centerX, centerY + descriptionTextSize / 2, descriptionPaint);
        }

        // Draw Unit
        if (showUnit) {
            String unitString = unit;
            // 3/3 multiplies by 1; the unit baseline sits one description text size below the
            // center.
            canvas.drawText(unitString, centerX, centerY + descriptionTextSize * 3/3, percentagePaint);
        }

        // draw Title
        if (showTitle){
            // The title sits above the center, clear of the value text.
            canvas.drawText(title, centerX, centerY - descriptionTextSize * 2/3 , titlePaint);
        }

        // Call invalidate to do a redraw and call this method again
        invalidate();

    }

    /**
     * Measures width and height.
     *
     * @param widthMeasureSpec  width value
     * @param heightMeasureSpec height value
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores the measure specs: it is the arc bounds plus an equal margin on the far
        // side, e.g. 648 + 28 = 676 px square.
        int measuredWidth = (int) (2 * padding + progressWidth + diameter + 2 * inset);
        int measuredHeight = (int) (2 * padding + progressWidth + diameter + 2 * inset);

        setMeasuredDimension(measuredWidth,measuredHeight);
    }
}
