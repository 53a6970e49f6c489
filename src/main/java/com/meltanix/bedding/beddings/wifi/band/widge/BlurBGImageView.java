/*
 * Shows a blurred copy of whatever another view draws beneath this view. refreshBG turns on that
 * view's drawing cache, getBitmap crops the cache to this view's bounds, and the first blur
 * shrinks the crop before the second blur runs RenderScript's blur intrinsic on it and returns a
 * new bitmap. The result is set as this view's image. The overlay field keeps the bitmap on show
 * so that the next refresh can recycle it.
 */
package com.meltanix.bedding.beddings.wifi.band.widge;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class BlurBGImageView extends ImageView {
    /**
     * Both sides are divided by this before blurring, so with 2 a 400x200 crop becomes 200x100 and
     * the blur handles a quarter of the pixels; integer division drops odd remainders, and zero
     * would throw.
     */
    int scaleFactor = 2;
    /**
     * Handed to ScriptIntrinsicBlur.setRadius, which accepts values in the range (0, 25].
     */
    int radius = 8;
    Bitmap overlay;

    public BlurBGImageView(Context context) {
        super(context);
    }

    public BlurBGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurBGImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScaleFactor(int s) {
        scaleFactor = s;
    }

    public void refreshBG(View view) {
        // The cache has to be built before getBitmap reads getDrawingCache; without it the read
        // can return null and the image is left unchanged.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bit = null;
        try {
            bit = getBitmap(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bit != null) {
            blur(bit, this, radius);
            bit.recycle();
        }
        view.setDrawingCacheEnabled(false);
    }

    private void blur(Bitmap bkg, ImageView view, float radius) {
        if (overlay != null) {
            // The previous blurred bitmap is freed here, before a new one replaces it.
            overlay.recycle();
        }
        // Filtering is off because the blur that follows smooths the nearest-neighbour result
        // anyway.
        overlay = Bitmap.createScaledBitmap(bkg, bkg.getWidth() / scaleFactor, bkg.getHeight() / scaleFactor, false);

        // The second blur recycles the scaled input, so overlay has to be reassigned to the bitmap
        // it returns.
        overlay = blur(getContext(), overlay, radius);

        view.setImageBitmap(overlay);
    }

    private Bitmap blur(Context context, Bitmap image, float radius) {
        // A RenderScript context is created here and destroyed again for every refresh.
        RenderScript rs = RenderScript.create(context);
        Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Allocation tmpIn = Allocation.createFromBitmap(rs, image);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        // U8_4 is four 8-bit channels per pixel, matching the ARGB_8888 output bitmap.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        image.recycle();
        rs.destroy();
        return outputBitmap;
    }

    private Bitmap getBitmap(View view) {
        Bitmap bit = view.getDrawingCache();

        if (bit != null) {
            int w = getWidth();
            int h = getHeight();


            int[] in = new int[2];
            this.getLocationOnScreen(in);

            int[] ours = new int[2];
            view.getLocationOnScreen(ours);

            // The crop starts at this view's position relative to the captured view. If this view
            // is at (100,300) and the captured one at (0,200), a w by h region is taken from
            // (100,100). A region outside the cache makes createBitmap throw, and refreshBG
            // catches it.
            bit = Bitmap.createBitmap(bit, in[0] - ours[0], in[1] - ours[1], w, h);
        }
        return bit;
    }
}
