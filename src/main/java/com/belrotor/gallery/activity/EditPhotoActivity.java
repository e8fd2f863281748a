/*
 * Rotating and saving share one in-memory Bitmap. onCreate decodes the file named by the intent
 * into bitmap, each Rotate replaces bitmap with a copy turned a further 90 degrees, and Save
 * compresses whatever bitmap holds at that moment. The original file is never overwritten: the
 * output goes to a new name in the same folder. A MediaStore row is inserted, and the activity
 * closed, only after the write succeeds.
 */
package com.belrotor.gallery.activity;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrotor.gallery.R;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture at "inputUrl"; Rotate turns it 90 degrees clockwise, Save writes the turned
 * picture as a new file beside the original and registers it in MediaStore.
 */
public class EditPhotoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "EditPhotoActivity";
    private String inputUrl;
    /**
     * Always the current, possibly rotated, picture; Save writes this field, not the file on disk.
     */
    private Bitmap bitmap;
    private ImageView imageView;
    private Button btnRotate, btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo);

        inputUrl = getIntent().getStringExtra("inputUrl");
        bitmap = BitmapFactory.decodeFile(inputUrl);

        imageView = findViewById(R.id.edit_photo_image);
        imageView.setImageBitmap(bitmap);
        btnRotate = findViewById(R.id.edit_photo_rotate);
        btnSave = findViewById(R.id.edit_photo_save);
        btnRotate.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        setMyFont(findViewById(android.R.id.content));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_photo_rotate:
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Each press swaps width and height, so 4000x3000 becomes 3000x4000, and four
                // presses restore the original orientation; the final true filters the rotated
                // pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imageView.setImageBitmap(bitmap);
                break;

            case R.id.edit_photo_save:
                savePhoto();
                break;
        }
    }

    private void savePhoto() {
        File source = new File(inputUrl);
        String ext = FilenameUtils.getExtension(inputUrl);
        // The extension picks the encoder: png in any case is written as PNG, and every other
        // extension, including jpg and jpeg, as JPEG at quality 100.
        boolean isPng = ext.equalsIgnoreCase("png");
        // For "/DCIM/IMG_1.jpg" saved when currentTimeMillis is 12345, this gives
        // "/DCIM/IMG_1_edit_12345.jpg"; the timestamp keeps repeated saves apart.
        File destination = new File(source.getParent(), FilenameUtils.getBaseName(inputUrl) + "_edit_" + System.currentTimeMillis() + "." + ext);
        try {
            FileOutputStream out = new FileOutputStream(destination);
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Save Image IOException: " + e);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, destination.getPath());
        // The MIME type follows the same isPng choice as the encoder, so the row matches the bytes
        // written.
        values.put(MediaStore.Images.Media.MIME_TYPE, isPng ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
        finish();
    }
}
