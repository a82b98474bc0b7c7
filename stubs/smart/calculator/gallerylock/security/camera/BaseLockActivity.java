// Stand-in for the hidden front camera (a device): a capture writes a plain grey placeholder JPEG.
package smart.calculator.gallerylock.security.camera;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public abstract class BaseLockActivity extends AppCompatActivity {
    public static final int ERROR_CAMERA_OPEN_FAILED = 1122;
    public static final int ERROR_IMAGE_WRITE_FAILED = 9854;

    private CameraHelper camera;

    public abstract void onImageCapture(File imageFile);

    public abstract void onCameraError(int errorCode);

    public boolean startCamera(CameraHelper cameraHelper) {
        camera = cameraHelper;
        return true;
    }

    public void takePicture() {
        if (camera == null) {
            onCameraError(ERROR_CAMERA_OPEN_FAILED);
            return;
        }
        File file = camera.getImageFile();
        file.getParentFile().mkdirs();
        if (!camera.writePlaceholderPhoto()) {
            new Handler(Looper.getMainLooper()).post(() -> onCameraError(ERROR_IMAGE_WRITE_FAILED));
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> onImageCapture(file));
    }
}
