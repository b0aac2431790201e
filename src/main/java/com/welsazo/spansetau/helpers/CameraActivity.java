package com.welsazo.spansetau.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Takes one photo with the device's camera app. The photo is written to a new file named after the
 * "pictureName" extra in the app's external files folder "directory". RESULT_OK carries the
 * file's path as the "uri" extra; on cancel or failure the file is removed.
 */
public class CameraActivity extends AppCompatActivity {

    static final int REQUEST_IMAGE_CAPTURE = 1;

    String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a restart the camera app is already running; its result comes back here.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            return;
        }

        try {
            File photoFile = File.createTempFile(getIntent().getStringExtra("pictureName"), ".jpg",
                    getExternalFilesDir(getIntent().getStringExtra("directory")));
            photoPath = photoFile.getAbsolutePath();

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(getApplicationContext(), "com.welsazo.ukriskapp.fileprovider", photoFile));
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } catch (IOException | IllegalArgumentException | ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "Unable to take a picture", Toast.LENGTH_LONG).show();
            Finish(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            Finish(resultCode == RESULT_OK && photoPath != null && new File(photoPath).length() > 0);
        }
    }

    private void Finish(boolean success) {
        if (success) {
            setResult(RESULT_OK, new Intent().putExtra("uri", photoPath));
        } else {
            if (photoPath != null) {
                new File(photoPath).delete();
            }
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
