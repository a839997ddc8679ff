/*
 * Draws one collage frame: clears the canvas, stretches the input bitmap into four quadrants
 * through four color-matrix paints, then draws one bitmap from collageBitmaps unscaled and
 * centered on top. Paints are built once; the quadrant layout is cached in tiles, keyed by
 * lastWidth and lastHeight, and the rects are reused, all as static state shared by every caller.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Size;

import java.util.ArrayList;

public abstract class ImageCollageRenderer {
    /**
     * Overlay images cycled by frame index; must be non-empty before drawCollage, since an empty
     * list makes the modulo divide by zero.
     */
    public static final ArrayList<Bitmap> collageBitmaps;
    public static final Paint coolTint;
    public static final Rect dstRect;
    public static final Paint grayscale;
    public static int lastHeight;
    public static int lastWidth;
    public static final Paint plainPaint;
    public static final Rect srcRect;
    public static final ArrayList<TileSpec> tiles;
    public static final Paint warmTint;

    public static final Paint redTint;

    static {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.RED);
        // A 4x5 matrix in row order R, G, B, A; e.g. red out = 1.2 red + 0.1 green - 0.1 blue.
        float[] e = {1.2f, 0.1f, -0.1f, 0.0f, 0.0f, 0.1f, 1.1f, -0.1f, 0.0f, 0.0f, -0.1f, -0.1f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(e)));
        redTint = paint;
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint2.setColor(Color.RED);
        // Scales R, G and B by 1.3 and subtracts 30, so 100 stays 100, 200 becomes 230 and 20
        // becomes -4, clamped to 0.
        float[] e2 = {1.3f, 0.0f, 0.0f, 0.0f, -30.0f, 0.0f, 1.3f, 0.0f, 0.0f, -30.0f, 0.0f, 0.0f, 1.3f, 0.0f, -30.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        paint2.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(e2)));
        warmTint = paint2;
        Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint3.setColor(Color.RED);
        float[] e3 = {0.8f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.9f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.9f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        paint3.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(e3)));
        coolTint = paint3;
        Paint paint4 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint4.setColor(Color.RED);
        // Every color row uses the same weights, which sum to 1, so R, G and B all get one
        // weighted sum and white stays white.
        float[] mat = {0.299f, 0.587f, 0.114f, 0.0f, 0.0f, 0.299f, 0.587f, 0.114f, 0.0f, 0.0f, 0.299f, 0.587f, 0.114f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        paint4.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(mat)));
        grayscale = paint4;
        collageBitmaps = new ArrayList<>();
        plainPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        srcRect = new Rect();
        dstRect = new Rect();
        tiles = new ArrayList<>(4);
        // Starting at -1 makes the first call build the tiles for any non-negative output size.
        lastWidth = -1;
        lastHeight = -1;
    }

    public static void drawCollage(Canvas canvas, Size outputSize, Bitmap inputBitmap, int frameIndex) {
        // CLEAR zeroes every pixel including alpha, so nothing from the previous frame shows
        // through translucent pixels.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Rect rect = srcRect;
        rect.set(0, 0, inputBitmap.getWidth(), inputBitmap.getHeight());
        int outWidth = outputSize.getWidth();
        int outHeight = outputSize.getHeight();

        // The four tiles are only rebuilt when the output size changes
        if (outWidth != lastWidth || outHeight != lastHeight) {
            lastWidth = outWidth;
            lastHeight = outHeight;
            // Integer halves: for a width of 101 the left tiles span 0 to 50 and the right ones 50
            // to 101, so the odd pixel goes right.
            int outHalfW = outputSize.getWidth() / 2;
            int outHalfH = outputSize.getHeight() / 2;
            tiles.clear();
            // Order is top-left, top-right, bottom-left, bottom-right; each tile scales the whole
            // input bitmap, as set in srcRect, to its quadrant.
            tiles.add(new TileSpec(0, 0, outHalfW, outHalfH, redTint));
            tiles.add(new TileSpec(outHalfW, 0, lastWidth, outHalfH, grayscale));
            tiles.add(new TileSpec(0, outHalfH, outHalfW, lastHeight, coolTint));
            tiles.add(new TileSpec(outHalfW, outHalfH, lastWidth, lastHeight, warmTint));
        }
        Rect tileDst = dstRect;
        for (TileSpec tile : tiles) {
            tileDst.set(tile.left, tile.top, tile.right, tile.bottom);
            canvas.drawBitmap(inputBitmap, rect, tileDst, tile.paint);
        }
        // frameIndex must not be negative, as a negative remainder throws
        // IndexOutOfBoundsException; with 3 images, frame 7 picks index 1.
        Bitmap collageImage = collageBitmaps.get(frameIndex % collageBitmaps.size());
        // Centering offset: a 1080-wide output and a 500-wide image give left 290; a larger image
        // gives a negative offset and is clipped at both edges.
        int left = (outputSize.getWidth() - collageImage.getWidth()) / 2;
        int top = (outputSize.getHeight() - collageImage.getHeight()) / 2;
        Rect collageSrc = new Rect(0, 0, collageImage.getWidth(), collageImage.getHeight());
        Rect collageDst = new Rect(left, top, collageImage.getWidth() + left, collageImage.getHeight() + top);
        canvas.drawBitmap(collageImage, collageSrc, collageDst, plainPaint);
    }
}
