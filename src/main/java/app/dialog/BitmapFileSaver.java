package app.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lannevel.box.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves pictures into the app's own picture folder and starts the gallery and the camera for
 * picking one. The picked picture comes back in the activity's onActivityResult.
 */
public class BitmapFileSaver {

    /** The request code of the gallery pick. */
    public static final int GALLERY_REQUEST_CODE = 101;

    /** Writes the bitmap as a JPEG file; null when there is no bitmap or the write fails. */
    public static File save(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(pictureDir(BaseApplication.getContext()), "crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                file.delete();
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            Logger.error("BitmapFileSaver", e);
            file.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Opens the gallery; the choice comes back with GALLERY_REQUEST_CODE and its uri as data. */
    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, GALLERY_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Logger.error("BitmapFileSaver", e);
        }
    }

    /**
     * Starts the camera to take a picture into a new file, and returns that file's uri (through
     * the app's FileProvider); null when no camera app can take it.
     */
    public static Uri openCamera(Activity activity, int requestCode) {
        File file = new File(pictureDir(activity), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, FileProviderConfig.fileProviderAuthority, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
            return uri;
        } catch (ActivityNotFoundException e) {
            Logger.error("BitmapFileSaver", e);
            return null;
        }
    }

    private static File pictureDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getCacheDir(), "pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
