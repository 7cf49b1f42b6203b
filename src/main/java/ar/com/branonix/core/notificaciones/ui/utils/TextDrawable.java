/*
 * Draws a category letter centered on a filled circle sized after the notificacion_circulo
 * drawable, so it can stand wherever a Drawable is expected. Colors are looked up from
 * NotificacionesUtils by the letter on every draw. The letter must therefore resolve to existing
 * notificacion_circulo_ and notificacion_letra_ colors.
 */
package ar.com.branonix.core.notificaciones.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import ar.com.branonix.core.R;

public class TextDrawable extends Drawable {
    private Drawable mCirculo;
    private Paint mPaint;
    private CharSequence mLetra;
    private Context mContext;

    public TextDrawable(Context context, CharSequence letra) {
        mCirculo = ContextCompat.getDrawable(context, R.drawable.notificacion_circulo);
        mContext = context;
        mLetra = letra;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = new Rect();

        // Geometry uses the circle drawable's intrinsic size from the top-left origin rather than
        // getBounds(), so any bounds a view sets are ignored.
        bounds.set(0, 0, mCirculo.getIntrinsicWidth(), mCirculo.getIntrinsicHeight());
        int idColor = NotificacionesUtils.getIdColorCirculo(mContext, mLetra.toString());
        mPaint.setColor(mContext.getResources().getColor(idColor) );
        canvas.drawCircle(bounds.centerX(),bounds.centerY(), mCirculo.getIntrinsicWidth()/2, mPaint);

        idColor = NotificacionesUtils.getIdColorLetra(mContext, mLetra.toString());
        mPaint.setColor(mContext.getResources().getColor(idColor) );

        float textSize = mContext.getResources().getDimension(R.dimen.notificacion_letra_categoria);
        mPaint.setTextSize(textSize);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // measure text bounds to center it vertically
        Rect boundText = new Rect();
        // Only the first character is measured, matching a one-letter badge.
        mPaint.getTextBounds(mLetra.toString(), 0, 1, boundText);

        float xLetra = bounds.centerX();
        // Text bounds are relative to the baseline, so their centerY is negative. For example, a
        // circle height of 40 gives centerY 20; a glyph spanning -14..0 has centerY -7, so the
        // baseline goes to 27 and the glyph spans 13..27 around 20.
        float yLetra = bounds.centerY() - boundText.centerY();

        canvas.drawText(mLetra, 0, mLetra.length(), xLetra, yLetra, mPaint);

    }

    @Override
    public int getOpacity() {
        // Translucent because the pixels outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mCirculo.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mCirculo.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The filter affects both the circle and the letter, since they share one Paint.
        mPaint.setColorFilter(cf);
    }

}
