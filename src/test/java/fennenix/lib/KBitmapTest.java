/*
 * Robolectric tests of the KBitmap helpers: cropping a rectangle to a ratio, loading from a path,
 * resources or a content URI with downscaling, EXIF turning and mutability, rotating onto a
 * square, and drawing a drawable into a bitmap. Native graphics mode decodes and draws real
 * pixels. The URI test switches to legacy mode, where ShadowBitmapFactory supplies a size without
 * image data. redBlue gives every test the same two-coloured picture, so a turn can be read from
 * pixel colours.
 */
package fennenix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KBitmapTest {

    Context context = RuntimeEnvironment.getApplication();

    /** 200×100, the left half red and the right half blue. */
    static Bitmap redBlue() {
        // The bitmap is filled blue, then a clip to the left 100 columns limits the red fill to
        // that half.
        Bitmap bm = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bm);
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        return bm;
    }

    File write(Bitmap.CompressFormat format, String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            redBlue().compress(format, 100, out);
        }
        return file;
    }

    /**
     * Compares only the red and blue channels, with room for JPEG's lossy colours.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void adjustRectCropsToTheRatioCentred() {
        // The expectations fit inclusive edges. 100×50 pixels at ratio 1.0 keeps a 50-wide band
        // starting 25 in, and 50×200 at 0.5 keeps a 100-high band starting 50 down.
        Rect wide = new Rect(0, 0, 99, 49);
        KBitmap.adjustRect(wide, 1.0);
        assertEquals(new Rect(25, 0, 74, 49), wide);
        Rect tall = new Rect(10, 10, 59, 209);
        KBitmap.adjustRect(tall, 0.5);
        assertEquals(new Rect(10, 60, 59, 159), tall);
    }

    @Test
    public void loadImageFileFromPath() throws IOException {
        String png = write(Bitmap.CompressFormat.PNG, "a.png").getPath();
        Bitmap full = KBitmap.loadImageFile(png);
        assertEquals(200, full.getWidth());
        assertEquals(100, full.getHeight());
        assertFalse(full.isMutable());
        // 0.005 MP allows 7864 pixels: one halving gives 100×50.
        Bitmap small = KBitmap.loadImageFile(png, 0.005f, "mutable");
        assertEquals(100, small.getWidth());
        assertTrue(small.isMutable());

        File jpeg = write(Bitmap.CompressFormat.JPEG, "a.jpg");
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Without autoRotate the EXIF turn is ignored, and a limit of 0 leaves the size unchanged.
        assertEquals(200, KBitmap.loadImageFile(jpeg.getPath(), 0, "").getWidth());
        Bitmap turned = KBitmap.loadImageFile(jpeg.getPath(), 0, "autoRotate mutable");
        assertEquals(100, turned.getWidth());
        assertEquals(200, turned.getHeight());
        // A clockwise quarter turn puts the original left half, the red one, at the top.
        assertTrue(near(Color.RED, turned.getPixel(50, 20)));
        assertTrue(near(Color.BLUE, turned.getPixel(50, 180)));
        assertTrue(turned.isMutable());

        File text = new File(context.getCacheDir(), "a.txt");
        Files.write(text.toPath(), "no image".getBytes());
        // A file that is not an image gives null rather than an exception.
        assertNull(KBitmap.loadImageFile(text.getPath(), 0, "autoRotate"));
    }

    @Test
    public void loadImageFileFromResources() {
        Bitmap bm = KBitmap.loadImageFile(context.getResources(), android.R.drawable.star_big_on, true);
        assertTrue(bm.getWidth() > 0);
        assertTrue(bm.isMutable());
    }

    /** Reports the orientation of every image as 90. */
    public static class Provider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor needs as many values as columns, so this answers a query for one
            // column, always with 90.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{90});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void loadImageFileFromUriScalesAndTurns() {
        // The provider is registered under the authority that the URI below uses.
        Robolectric.setupContentProvider(Provider.class, "images");
        Uri uri = Uri.parse("content://images/1");
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, 4000, 3000);
        Bitmap scaled = KBitmap.loadImageFile(context, uri, 1.0f, "");
        // The 4000×3000 hint comes back as 1182×886, still 4:3 up to rounding.
        assertEquals(1182, scaled.getWidth());
        assertEquals(886, scaled.getHeight());
        Bitmap turned = KBitmap.loadImageFile(context, uri, 1.0f, "autoRotate");
        // With the provider reporting 90, autoRotate swaps the sides.
        assertEquals(886, turned.getWidth());
        assertEquals(1182, turned.getHeight());
    }

    @Test
    public void rotateImageOntoASquare() {
        // The 200×100 picture, turned to 100×200, sits centred on a 200×200 square at columns 50
        // to 149. The corners keep the background, which is black by default and white when given.
        Bitmap turned = KBitmap.rotateImage(redBlue(), 90);
        assertEquals(200, turned.getWidth());
        assertEquals(200, turned.getHeight());
        assertEquals(Color.BLACK, turned.getPixel(5, 5));
        assertEquals(Color.RED, turned.getPixel(100, 60));
        assertEquals(Color.BLUE, turned.getPixel(100, 140));
        assertEquals(Color.WHITE, KBitmap.rotateImage(redBlue(), 90, Color.WHITE).getPixel(195, 195));
    }

    @Test
    public void fromDrawableKeepsOrScalesTheSize() {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), redBlue());
        drawable.setTargetDensity(160);
        Bitmap same = KBitmap.fromDrawable(drawable);
        assertEquals(200, same.getWidth());
        assertEquals(Color.BLUE, same.getPixel(150, 50));
        // An explicit size stretches the bitmap to 20×30, dropping the 2:1 shape.
        Bitmap scaled = KBitmap.fromDrawable(drawable, 20, 30);
        assertEquals(20, scaled.getWidth());
        assertEquals(30, scaled.getHeight());
        // A ColorDrawable has no size of its own, so it needs the explicit one, and it fills all
        // of it.
        Bitmap color = KBitmap.fromDrawable(new ColorDrawable(Color.RED), 4, 3);
        assertEquals(4, color.getWidth());
        assertEquals(3, color.getHeight());
        assertEquals(Color.RED, color.getPixel(2, 1));
    }

}
