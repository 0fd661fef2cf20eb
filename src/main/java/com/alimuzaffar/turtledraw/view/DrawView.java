/*
 * A SurfaceView that stores line segments, each with its own color, and redraws them all on every
 * draw pass, then places a turtle bitmap at the end of the last segment, turned by the current
 * heading. Adding segments, clearing them and drawing all synchronize on the lines list, so the
 * colors list stays aligned with it. Touch drags scroll the view, and the scrollTo override keeps
 * the stored offset current so the next drag continues from there. clear moves the turtle back
 * near screen center with heading zero and scroll at the origin.
 */
package com.alimuzaffar.turtledraw.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.alimuzaffar.turtledraw.R;
import com.alimuzaffar.turtledraw.util.DpiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DrawView extends SurfaceView {
    Paint paint = new Paint();
    /**
     * Each array goes whole to Canvas.drawLines, which reads groups of four values (x0, y0, x1,
     * y1), so each one needs at least four values. Entry i of colors is the color of entry i here.
     */
    List<float[]> lines = new ArrayList<>();
    List<Integer> colors = new ArrayList<Integer>();
    int curColor = Color.WHITE;
    int bgColor = Color.BLACK;
    float curTurn = 0f;
    float curX;
    float curY;
    Matrix transform = new Matrix();
    Bitmap mBitmap;
    ImageView turtle;
    int x, y = 0;
    int scrollByX;
    int scrollByY = 0;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBitmap = DrawView.getBitmapFromDrawable(context);

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(DpiUtils.getPxFromDpi(getContext(), 2));

        this.setScrollContainer(true);


    }

    public DrawView(Context context) {
        this(context, null);
    }

    public void addLine(float... l) {
        synchronized (lines) {
            lines.add(l);
            colors.add(curColor);
        }
    }

    public List<float[]> getLines() {
        return lines;
    }

    public List<Integer> getColors() {
        return colors;
    }

    @Override
    public void onDraw(Canvas canvas) {
        synchronized (lines) {
            super.onDraw(canvas);

            int i = 0;
            for (float[] l : lines) {
                paint.setAntiAlias(true);
                paint.setColor(colors.get(i++));
                canvas.drawLines(l, paint);
                // Values 2 and 3 are the end of an array's first segment, so after the loop the
                // turtle sits at that point in the last array.
                curX = l[2];
                curY = l[3];
            }

            // Draw the turtle at the end of the last line, rotated around its centre
            transform.setTranslate(curX - 13, curY - 13);
            // The bitmap's top-left corner is shifted 13 pixels up and left of the point, and the
            // rotation pivots at (13, 13) within the bitmap. Canvas rotation runs clockwise, so a
            // heading of 90 becomes 270 degrees clockwise, which is a quarter turn
            // counterclockwise.
            transform.preRotate(360 - curTurn, 13f, 13f);
            paint.setColor(Color.BLACK);
            canvas.drawBitmap(mBitmap, transform, paint);
        }
    }

    public void setTurn(float r) {
        curTurn = r;
    }

    public void clear() {
        synchronized (lines) {
            lines.clear();
            colors.clear();
        }
        DisplayMetrics dm = DpiUtils.getDisplayMetrics(getContext());
        curX = dm.widthPixels / 2f;
        // Vertical position is half the screen height minus 50 dp converted to pixels.
        curY = (float) dm.heightPixels / 2 - DpiUtils.getPxFromDpi(getContext(), 50);
        curTurn = 0;
        this.scrollTo(0,0);
    }

    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();

        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            // If opening the asset throws, the exception is swallowed and null is returned.
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }

        return bitmap;
    }

    public static Bitmap getBitmapFromDrawable(Context context) {
        Resources res = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.turtle_26);

        return bitmap;
    }

    public void setDrawColor(int color) {
        paint.setColor(color);
        // onDraw resets the paint color for each line, so curColor is the value that lasts.
        curColor = color;
    }

    public int getDrawColor() {
        return curColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking removes the pointer-index bits, so down and move events compare as plain
        // actions.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Dragging scrolls the canvas relative to where the touch started
        if (action == MotionEvent.ACTION_DOWN) {
            // The start point includes the current offset. With offset 100 and a touch at 300, a
            // move to 250 scrolls to 150.
            x = (int) event.getX() + scrollByX;
            y = (int) event.getY() + scrollByY;
        } else if (action == MotionEvent.ACTION_MOVE) {

            scrollByX = x - (int) event.getX();
            scrollByY = y - (int) event.getY();
            this.scrollTo(scrollByX, scrollByY);

        }

        // Returning true claims the gesture, so the view still receives the move events that
        // follow.
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Recording the offset here means that clear's scrollTo(0,0) also resets the drag origin.
        scrollByX = x;
        scrollByY = y;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        bgColor = color;
    }

    public int getBackgroundColor(){
        return bgColor;
    }
}
