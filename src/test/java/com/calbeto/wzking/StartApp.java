package com.calbeto.wzking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.calbeto.wzking.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its users would: the backend stand-in with its sample data, then HomeActivity
 * from the launcher intent with window focus; saves the screen to target/start/home.png and prints
 * the texts on it. Run: mvn -q test -Dtest=StartApp [-Dbackend.data=folder]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.calbeto.wzking", HomeActivity.class.getName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        controller.windowFocusChanged(true);
        idleFor(4000);
        View screen = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Nothing draws the window under Robolectric, so draw its frames for a second here, each
        // stamped with its frame time as the window's own draw does: view animations (the answers
        // slide in) start on the first frame that draws them and read that time.
        Object attachInfo = ReflectionHelpers.getField(screen, "mAttachInfo");
        long start = SystemClock.uptimeMillis();
        for (long frame = 0; frame <= 1000; frame += 16) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", start + frame);
            screen.draw(new Canvas(bitmap));
        }
        File png = new File("target/start/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[StartApp] requests: " + requestedPaths());
        System.out.println("[StartApp] screen saved to " + png.getAbsolutePath());
        for (String text : shownTexts(screen)) {
            System.out.println("[StartApp] " + text);
        }
    }
}
