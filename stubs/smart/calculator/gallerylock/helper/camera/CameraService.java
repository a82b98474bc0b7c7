// Stand-in for the hidden front camera (a device) in a service: a capture writes a plain grey placeholder JPEG.
package smart.calculator.gallerylock.helper.camera;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import smart.calculator.gallerylock.security.camera.CameraHelper;

public abstract class CameraService extends Service {
    private CameraHelper camera;

    public abstract void onIntruderPicture(File imageFile);

    public boolean startCamera(CameraHelper cameraHelper) {
        camera = cameraHelper;
        return true;
    }

    public void capturePhoto() {
        if (camera == null) return;
        File file = camera.getImageFile();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> onIntruderPicture(file));
    }
}
