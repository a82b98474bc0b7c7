/*
 * Starts the app the way a launcher does and records what appears: the package manager resolves
 * the launch intent, that activity is built through its full lifecycle, and the main looper is
 * idled. collect then walks the visible view tree depth-first and gathers each non-empty text in
 * square brackets, and the decor view is drawn into a bitmap and written as PNG. NATIVE graphics
 * mode makes drawing produce real pixels, and the qualifiers fix the screen at 360 by 720 dp at
 * xhdpi, so the image is 720 by 1440 pixels.
 */
package smart.calculator.gallerylock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does (README: the start command): MyApplication, then the manifest's
 * MAIN/LAUNCHER activity; prints the texts on the screen and saves a PNG of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // The manifest must declare a MAIN/LAUNCHER activity, or this intent is null.
        Intent launch = ApplicationProvider.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage("smart.calculator.gallerylock");
        // The activity class is loaded by the name the package manager resolved, so the test
        // follows whatever the manifest declares.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":" + texts);
        // The decor view was laid out during setup; at xhdpi, 360 dp by 720 dp gives 720 by 1440
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target folder must
        // already exist.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + out.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so only visible labels appear in the printed list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
