/*
 * Has no screen of its own: onCreate at once opens the system picker for any image.
 * onActivityResult decodes the chosen picture, scales it to the width and height extras, encodes
 * it as JPEG at quality 90 in unwrapped base64 and posts it on the shared bus. The activity
 * finishes whatever the outcome.
 */
package com.midanor.ermalu.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.events.UploadPhotoEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从系统相册选一张图，缩放到 width x height，作为 JPEG 的 data url 发出 UploadPhotoEvent
 */
public class AlbumActivity extends Activity {

    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or missing data goes straight to finish, so
        // nothing is posted.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // Both extras default to 0 when absent, so the launching code must pass a positive
                // width and height.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        getIntent().getIntExtra("width", 0), getIntent().getIntExtra("height", 0), true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // NO_WRAP keeps the base64 on one line, as a quoted JavaScript string literal
                // cannot contain raw newlines.
                String b64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                // CommonWebViewActivity pastes this into updateUserPhotoPost(...), so it is a quoted
                // JavaScript string.
                AppApplication.bus.post(new UploadPhotoEvent("'data:image/jpeg;base64," + b64 + "'"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
