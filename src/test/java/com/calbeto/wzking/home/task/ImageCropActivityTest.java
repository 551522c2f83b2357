/*
 * Drives the crop screen under Robolectric with native graphics, which gives real pixels. Each
 * test writes a file to the app's cache directory and opens the screen with that path in the
 * "path" extra. It waits on the crop view's busy flag while stepping the main looper, then taps
 * buttons found by their label in the button bar. The tests cover a saved square returned with
 * RESULT_OK, a missing or absent path that toasts and cancels at once, and an undecodable file
 * whose crop fails but keeps the screen open until cancel.
 */
package com.calbeto.wzking.home.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbeto.wzking.AppTestBase;
import com.calbeto.wzking.R;
import com.lannevel.views.photo.crop.ImageCropView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Cropping a picture: opened with its file in the "path" extra, it returns the saved square crop. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest extends AppTestBase {

    @Test
    public void confirmingSavesTheCentredSquareAndReturnsItsPath() throws Exception {
        // The picture is split in two halves, red at x 0-99 and blue at x 100-199, so the colours
        // of the crop show where the frame sat.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        // The file goes in the test app's own cache directory, so the activity can read it through
        // the plain path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageCropActivity crop = open(file.getPath());
        ImageCropView view = crop.findViewById(R.id.image);
        // Decoding finishes off the main thread, so the loading view is checked only after the
        // crop view stops reporting busy.
        advanceUntil(() -> !view.isBusy(), 10000);
        assertEquals(View.GONE, crop.findViewById(R.id.loading).getVisibility());

        button(crop, "确定").performClick();
        // Saving the crop is also asynchronous; finishing is the sign that the result has been
        // set.
        advanceUntil(crop::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String saved = shadowOf(crop).getResultIntent().getStringExtra("path");
        Bitmap result = BitmapFactory.decodeFile(saved);
        // The saved path is the failure message, so a file that will not decode names itself.
        assertNotNull(saved, result);
        // The frame is a centred square of 80% of the shorter side: x 60-140 of the red|blue picture.
        assertEquals(80, result.getWidth());
        assertEquals(80, result.getHeight());
        // Crop x 10 lies at picture x 70, inside the red half; the thresholds leave room for
        // blending from scaling.
        assertTrue(Color.red(result.getPixel(10, 40)) > 200 && Color.blue(result.getPixel(10, 40)) < 50);
        // Crop x 70 lies at picture x 130, inside the blue half.
        assertTrue(Color.blue(result.getPixel(70, 40)) > 200 && Color.red(result.getPixel(70, 40)) < 50);
    }

    @Test
    public void withoutAReadablePictureItToastsAndCloses() throws Exception {
        // A null path leaves the extra out entirely (see open); the other path names a file that
        // does not exist.
        for (String path : new String[]{null, "/no/such/picture.png"}) {
            ImageCropActivity crop = open(path);
            // Both cases must give the same toast and finish during setup, before the test sees
            // the activity.
            assertEquals("无法获取图片路径", ShadowToast.getTextOfLatestToast().toString());
            assertTrue(crop.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        }
    }

    @Test
    public void aFileThatIsNoPictureFailsTheCropAndCancelReturnsNothing() throws Exception {
        // The name ends in .png but the bytes are text, so the file exists yet cannot be decoded.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.png");
        Files.write(file.toPath(), "not a picture".getBytes());
        ImageCropActivity crop = open(file.getPath());
        advanceUntil(() -> !((ImageCropView) crop.findViewById(R.id.image)).isBusy(), 10000);
        button(crop, "确定").performClick();
        // Waits for any toast at all, since the failure is reported asynchronously.
        advanceUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("裁剪失败,请重试", ShadowToast.getTextOfLatestToast().toString());
        assertEquals(View.GONE, crop.findViewById(R.id.loading).getVisibility());
        // A failed crop hides the loading view but leaves the screen open, so the user can still
        // cancel.
        assertFalse(crop.isFinishing());

        button(crop, "取消").performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    /**
     * setup() runs create, start and resume, so any toast or finish from onCreate has already
     * happened when the activity is returned.
     */
    private static ImageCropActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class);
        if (path != null) {
            intent.putExtra("path", path);
        }
        return Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
    }

    /**
     * Each child of lay_crop_buttons is cast to TextView and matched on its full text; a label
     * that matches no child fails the test.
     */
    private static View button(Activity activity, String text) {
        ViewGroup buttons = activity.findViewById(R.id.lay_crop_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (text.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
                return buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Each poll first runs the main looper for 50 ms of test time, so delayed posts come due, and
     * then checks the condition; ms is passed on to idleUntil.
     */
    private static void advanceUntil(Callable<Boolean> condition, long ms) throws Exception {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        }, ms);
    }
}
