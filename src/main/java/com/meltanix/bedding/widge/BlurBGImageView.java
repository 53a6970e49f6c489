/*
 * Shows a blurred copy of the part of another view that lies under this ImageView. refreshBG turns
 * on that view's drawing cache, and getBitmap crops the cache to this view's on-screen rectangle.
 * The first blur method shrinks the crop by scaleFactor, and the second runs a RenderScript blur
 * on it. The result is shown as this view's image and kept in overlay until the next refresh
 * replaces and recycles it.
 */
package com.meltanix.bedding.widge;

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

    public BlurBGImageView(Context context) {
        super(context);
    }

    public BlurBGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurBGImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Divides the crop's width and height before blurring. A 200x100 crop with factor 2 becomes
     * 100x50, which the ImageView then scales back up. The radius applies to these reduced pixels.
     */
    int scaleFactor = 2;
    int radius = 8;

    /**
     * Bitmap currently displayed. It is recycled at the start of the next blur.
     */
    Bitmap overlay;

    public void setScaleFactor(int scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * The cache must be built before getBitmap reads it. The cropped copy is recycled after
     * blurring because only new bitmaps are kept.
     */
    public void refreshBG(View view) {
        view.setDrawingCacheEnabled(true);

        view.buildDrawingCache();
        Bitmap bmp = null;
        try {
            bmp = getBitmap(view);
        } catch (Exception e) {
            // An out-of-range crop lands here and leaves the current image unchanged.
            e.printStackTrace();
        }

        if (bmp != null) {
            blur(bmp, this, radius);
            bmp.recycle();
        }

        view.setDrawingCacheEnabled(false);
    }

    private void blur(Bitmap bkg, ImageView view, float radius) {
        if (overlay != null) {
            overlay.recycle();
        }

        overlay = Bitmap.createScaledBitmap(bkg, bkg.getWidth() / scaleFactor, bkg.getHeight() / scaleFactor, false);
        // The scaled bitmap passed in is recycled inside, so overlay ends up holding only the
        // blurred output.
        overlay = blur(this.getContext(), overlay, radius);

        view.setImageBitmap(overlay);
    }

    private Bitmap blur(Context ctx, Bitmap image, float radius) {
        RenderScript rs = RenderScript.create(ctx);
        Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Allocation tmpIn = Allocation.createFromBitmap(rs, image);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        // U8_4 matches the ARGB_8888 bitmaps used here. ScriptIntrinsicBlur accepts radii above 0
        // and up to 25.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        // The input is recycled here, so callers must not use it afterwards.
        image.recycle();
        rs.destroy();
        return outputBitmap;
    }

    private Bitmap getBitmap(View view) {
        Bitmap bmp = view.getDrawingCache();

        if (bmp != null) {
            int width = getWidth();
            int height = getHeight();

            int[] location = new int[2];
            this.getLocationOnScreen(location);

            int[] location2 = new int[2];
            view.getLocationOnScreen(location2);

            // crop the cached parent bitmap to the area covered by this view
            int x = location[0] - location2[0];
            int y = location[1] - location2[1];

            // The crop must fit inside the cached bitmap. For example, with this view at (40,300)
            // and the parent at (0,100), x=40 and y=200 must leave width and height in bounds, or
            // createBitmap throws.
            bmp = Bitmap.createBitmap(bmp, x, y, width, height);
        }

        return bmp;
    }
}
