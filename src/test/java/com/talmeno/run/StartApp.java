/*
 * Finds the activity that answers ACTION_MAIN with CATEGORY_LAUNCHER in the app's own package,
 * builds it and gives it time to load. It then lays out the window's decor view at a fixed size
 * and draws it into a bitmap, which it writes out as a PNG.
 */
package com.talmeno.run;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start (README): with the server stand-in running, launches the manifest's launcher activity
 * from RApp and saves a PNG of its first screen to target/start/home.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertTrue("no launcher activity", !launchers.isEmpty());
        // The first launcher activity found is used; the cast from the class name is unchecked,
        // which is what the SuppressWarnings covers.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
        final Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        Thread.sleep(1500);
        waitFor(() -> true);

        View root = activity.getWindow().getDecorView();
        // The configured qualifiers give 360 × 640 dp at xhdpi, which is twice the base density,
        // so 720 × 1280 px matches the screen exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start/home.png");
        // Creates target/start when it is missing; FileOutputStream replaces any PNG from an
        // earlier run.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Started " + cls.getName() + " against " + server.getBaseUrl() + "; screen saved to " + out.getAbsolutePath());
    }
}
