// Stand-in for SlantedTextView: only the members this app calls.
package com.haozhang.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** Draws its text along a band slanted across the view's top-left corner. */
public class SlantedTextView extends View {
    private final Paint mBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private String mText = "";

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The band color and the top-left corner are fixed here. The library takes them from XML
        // attributes such as slantedBackgroundColor and slantedMode.
        mBandPaint.setColor(0xFFFF5A5F);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public SlantedTextView setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
        return this;
    }

    public SlantedTextView setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The band lies between the lines x/w + y/h = 1/2 and x/w + y/h = 1.
        mPath.reset();
        mPath.moveTo(0, h / 2);
        mPath.lineTo(w / 2, 0);
        mPath.lineTo(w, 0);
        mPath.lineTo(0, h);
        mPath.close();
        canvas.drawPath(mPath, mBandPaint);
        float thickness = (float) (w * h / 2 / Math.hypot(w, h));
        mTextPaint.setTextSize(thickness * 0.6f);
        canvas.save();
        canvas.translate(w * 3 / 8, h * 3 / 8);
        canvas.rotate((float) -Math.toDegrees(Math.atan2(h, w)));
        canvas.drawText(mText, 0, -(mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        canvas.restore();
    }
}
