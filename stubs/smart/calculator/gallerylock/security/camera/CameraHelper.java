// Stand-in for the hidden front camera (a device): the settings of one capture without preview.
package smart.calculator.gallerylock.security.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Facing, resolution, format and rotation are stored but never read. The camera library applies
 * them to the capture, while here every capture is the same 64 by 48 grey JPEG at quality 80.
 */
public class CameraHelper {
    private int cameraFacing;
    private int resolution;
    private int imageFormat;
    private int imageRotation;
    private File imageFile;

    public Builder getBuilder(Context context) {
        return new Builder();
    }

    public File getImageFile() {
        return imageFile;
    }

    /** The capture: a plain grey placeholder JPEG in the image file; false when it can't be written. */
    public boolean writePlaceholderPhoto() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            return false;
        }
    }

    public class Builder {
        public Builder setCameraFacing(int facing) {
            cameraFacing = facing;
            return this;
        }

        public Builder setCameraResolution(int cameraResolution) {
            resolution = cameraResolution;
            return this;
        }

        public Builder setImageFormat(int format) {
            imageFormat = format;
            return this;
        }

        public Builder setImageFile(File file) {
            imageFile = file;
            return this;
        }

        public Builder setImageRotation(int rotation) {
            imageRotation = rotation;
            return this;
        }

        public CameraHelper build() {
            return CameraHelper.this;
        }
    }
}
