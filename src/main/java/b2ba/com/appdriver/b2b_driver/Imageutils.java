package b2ba.com.appdriver.b2b_driver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Picks an image for an activity with Android's picker and writes images to files.
public class Imageutils {

    private Activity context;

    public Imageutils(Activity act) {
        this.context = act;
    }

    // Opens the picker for a result with the request code "from", asking for storage permission first where it is not granted.
    public void imagepicker(int from) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, from);
        } else {
            context.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), from);
        }
    }

    public void request_permission_result(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imagepicker(requestCode);
        }
    }

    // Loads the picked image and hands it to the activity's image_attachment.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                ((ImageAttachmentListener) context).image_attachment(requestCode, uri.getLastPathSegment(), bitmap, uri);
            }
        } catch (IOException e) {
            Log.e("Imageutils", e.toString());
        }
    }

    // Writes the bitmap as the file file_name in the folder filepath; an existing file stays unless file_replace.
    public void createImage(Bitmap bitmap, String file_name, String filepath, boolean file_replace) {
        File dir = new File(filepath);
        dir.mkdirs();
        File file = new File(dir, file_name);
        if (file.exists() && !file_replace) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e("Imageutils", e.toString());
        }
    }

    public interface ImageAttachmentListener {
        void image_attachment(int from, String filename, Bitmap file, Uri uri);
    }
}
