// Stand-in for the hidden front camera (a device) in a service: a capture writes a plain grey placeholder JPEG.
package smart.calculator.gallerylock.helper.camera;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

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
        if (!camera.writePlaceholderPhoto()) return;
        new Handler(Looper.getMainLooper()).post(() -> onIntruderPicture(file));
    }
}
