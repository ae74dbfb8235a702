package fennenix.lib;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class KBitmap {

    /**
     * Adjust a Rect image selection so that it uses a specific aspect ratio (as a double), keeping it centered.
     */
    public static void adjustRect(Rect s, double aspectRatio) {
        // Edges are inclusive, hence the +1. A 100×50 rect at 0,0 with ratio 1.0 has w/h = 2 > 1.
        // So the new width is 50, left moves by 25, and the rect becomes 25..74 × 0..49.
        int w = s.right + 1 - s.left;
        int h = s.bottom + 1 - s.top;
        if ((double) w / h > aspectRatio) {
            int newWidth = (int) (h * aspectRatio);
            s.left += (w - newWidth) / 2;
            s.right = s.left + newWidth - 1;
        } else {
            int newHeight = (int) (w / aspectRatio);
            s.top += (h - newHeight) / 2;
            s.bottom = s.top + newHeight - 1;
        }
    }

    /**
     * Get a Bitmap from an image file or null if unsuccessful.
     */
    public static Bitmap loadImageFile(String imageFileName) {
        return loadImageFile(imageFileName, 0.0f, "");
    }

    /**
     * Get a Bitmap from an image file or null if unsuccessful. If maxMegaPixels is positive, then
     * subsampling of the bitmap source image may occur (to save space) in which case the result will possibly be less than maxMegaPixels.
     */
    public static Bitmap loadImageFile(String imageFileName, float maxMegaPixels) {
        return loadImageFile(imageFileName, maxMegaPixels, "");
    }

    /**
     * Get a Bitmap from an image file or null if unsuccessful. If options contains "mutable", the bitmap will be mutable. If options contains "autoRotate", and if possible, the image
     * will be automatically rotated according to its EXIF orientation tag (if any exists). If maxMegaPixels is positive, then subsampling of the bitmap source image may occur (to save
     * space) in which case the result might be less than maxMegaPixels.
     */
    public static Bitmap loadImageFile(String imageFileName, float maxMegaPixels, String options) {
        if (options == null) {
            options = "";
        }
        boolean mutable = options.contains("mutable");
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.outHeight = opt.outWidth = 0;
        opt.inSampleSize = 1;
        // The first pass reads only the dimensions. A file that can't be decoded leaves them at 0
        // and yields null.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFileName, opt);
        if (opt.outWidth == 0 || opt.outHeight == 0) {
            return null;
        }
        // A megapixel here is 1,048,576 pixels.
        float bitmapMegaPixels = opt.outWidth * opt.outHeight / 1048576.0f;
        float maxSize = (float) (1.5 * maxMegaPixels);
        // Halves the sample size until the size is at most 1.5 × maxMegaPixels, so the result can
        // exceed maxMegaPixels. Take 2 MP and a 4000×3000 image (11.44 MP): one halving gives
        // 2000×1500 = 2.86 MP, under the 3.0 limit, and the loop stops at inSampleSize 2. The
        // halved outWidth and outHeight only stop the loop at zero.
        for (; maxSize > 0.0f && maxSize < bitmapMegaPixels && (opt.outWidth /= 2) != 0 && (opt.outHeight /= 2) != 0; bitmapMegaPixels /= 4.0f) {
            opt.inSampleSize *= 2;
        }
        opt.inJustDecodeBounds = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            opt.inMutable = mutable;
        }
        Bitmap bm;
        // Each OutOfMemoryError doubles the sample size and retries. A null result without an
        // error ends the loop at once.
        for (; ; ) {
            try {
                bm = BitmapFactory.decodeFile(imageFileName, opt);
                break;
            } catch (OutOfMemoryError e) {
                opt.inSampleSize *= 2;
            }
        }
        try {
            // Only the three plain rotations are applied, and other orientation values leave the
            // image as decoded. If decoding gave null, bm.getWidth() throws into the catch below
            // and null is returned.
            if (options.contains("autoRotate")) {
                ExifInterface exif = new ExifInterface(imageFileName);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotate = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
                if (rotate != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                }
            }
            if (bm != null) {
                // Covers platforms that ignore inMutable and the immutable result of a rotation.
                if (!bm.isMutable() && mutable) {
                    bm = bm.copy(Bitmap.Config.ARGB_8888, true);
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            // Fall back to the bitmap obtained so far.
        }
        return bm;
    }

    /**
     * Get a Bitmap from an image file in res/drawable folder. Bitmap will not be mutable.
     */
    public static Bitmap loadImageFile(Resources res, int drawableId) {
        return loadImageFile(res, drawableId, false, 1);
    }

    /**
     * Get a Bitmap from an image file in res/drawable folder, mutable if requested.
     */
    public static Bitmap loadImageFile(Resources res, int drawableId, boolean mutable) {
        return loadImageFile(res, drawableId, mutable, 1);
    }

    /**
     * Get a Bitmap from an image file in res/drawable folder. If subSampleMax > 1 and memory runs out, the resource may be subsampled
     * by a factor of up to subSampleMax.
     */
    public static Bitmap loadImageFile(Resources res, int drawableId, boolean mutable, int subSampleMax) {
        // Sample sizes 1, 2, 4, … up to subSampleMax are tried, so subSampleMax 3 tries only 1 and
        // 2. Returns null when every attempt fails, including plain null decodes.
        if (subSampleMax <= 0) {
            subSampleMax = 1;
        }
        Bitmap bm = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            opt.inMutable = mutable;
        }
        while (bm == null && opt.inSampleSize <= subSampleMax) {
            try {
                if ((bm = BitmapFactory.decodeResource(res, drawableId, opt)) != null && !bm.isMutable() && mutable) {
                    bm = bm.copy(Bitmap.Config.ARGB_8888, true);
                }
            } catch (OutOfMemoryError e) {
                bm = null;
            }
            opt.inSampleSize *= 2;
        }
        return bm;
    }

    /**
     * This is the same as loadImageFile(ctx,src,0.0f,"").
     */
    public static Bitmap loadImageFile(Context ctx, Uri src) {
        return loadImageFile(ctx, src, 0.0f, "");
    }

    /**
     * Get a Bitmap from an image Uri or null if unsuccessful. If maxMegaPixels is positive, the image is scaled down to about that size.
     * If options contains "autoRotate", the bitmap is rotated by the orientation the media store reports for the image.
     */
    public static Bitmap loadImageFile(Context ctx, Uri src, float maxMegaPixels, String options) {
        // options must not be null. A null ends in the catch, and the method returns null.
        Bitmap bm = null;
        try {
            Bitmap original = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), src);
            if (original == null) {
                return bm;
            }
            bm = original;
            int w = original.getWidth();
            int h = original.getHeight();
            // Scales to about maxMegaPixels while keeping the aspect ratio. With 1 MP and
            // 4000×3000, w = round(sqrt(1048576 × 4/3)) = 1182 and h = 3000 × 1182 / 4000 = 886.
            // The source is recycled only when a scaled copy replaces it.
            if (maxMegaPixels > 0.0f && 1024.0f * maxMegaPixels * 1024.0f < w * h) {
                w = (int) Math.round(Math.sqrt((double) (1024.0f * maxMegaPixels * 1024.0f) * w / h));
                h = original.getHeight() * w / original.getWidth();
                if (w != original.getWidth()) {
                    bm = Bitmap.createScaledBitmap(original, w, h, true);
                    original.recycle();
                }
            }
            // Rotation amount in degrees as stored by the media provider.
            Cursor cur = ctx.getContentResolver().query(src, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            int rot = 0;
            if (cur != null && cur.getCount() == 1) {
                cur.moveToFirst();
                rot = cur.getInt(0);
            }
            if (cur != null) {
                cur.close();
            }
            // Create the rotated image, halving its size while memory runs out.
            if (options.contains("autoRotate") && rot != 0 && bm != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rot);
                for (; ; ) {
                    try {
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                        break;
                    } catch (OutOfMemoryError e) {
                        // Gives up with null once either side is under 100 pixels. Otherwise each
                        // failure halves both sides and retries.
                        if (bm.getWidth() < 100 || bm.getHeight() < 100) {
                            bm = null;
                            break;
                        }
                        bm = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, true);
                    }
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            bm = null;
        }
        return bm;
    }

    /**
     * Rotate an image about its center by the given degrees onto a square bitmap with a black background.
     */
    public static Bitmap rotateImage(Bitmap bmp, float degrees) {
        return rotateImage(bmp, degrees, Color.BLACK);
    }

    public static Bitmap rotateImage(Bitmap bmp, float degrees, int backgroundColor) {
        // The square side is the longer edge, so quarter turns fit, but other angles can cut
        // corners. A 200×100 image at 45° spans about 212 pixels.
        int M = Math.max(bmp.getWidth(), bmp.getHeight());
        Bitmap rotBmp = Bitmap.createBitmap(M, M, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotBmp);
        canvas.drawColor(backgroundColor);
        canvas.rotate(degrees, canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.drawBitmap(bmp, (rotBmp.getWidth() - bmp.getWidth()) / 2, (rotBmp.getHeight() - bmp.getHeight()) / 2, null);
        return rotBmp;
    }

    /**
     * Convert any Drawable object to a bitmap, and possibly scale it.
     */
    public static Bitmap fromDrawable(Drawable drawable) {
        return fromDrawable(drawable, 0, 0);
    }

    public static Bitmap fromDrawable(Drawable drawable, int width, int height) {
        // Drawables without an intrinsic size report −1; they are drawn at the requested size
        // instead. Scaling happens only when both requested sizes are positive; otherwise the
        // intrinsic size is kept.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        if (width > 0 && height > 0) {
            bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
        }
        return bmp;
    }

}
