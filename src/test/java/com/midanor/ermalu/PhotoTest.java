/*
 * Tests for the page's photo functions. photoSelect needs storage permission before AlbumActivity
 * starts. AlbumActivity returns a picked image to the page as base64 JPEG data in a javascript:
 * URL. showScrollImage opens PhotoBrowseActivity at the given index, and saveImage asks for
 * confirmation before queuing a DownloadManager request. Permission answers are passed to the
 * activity by hand, using request code 1 for photo selection and 0 for saving, so each test
 * controls the order of request, answer and effect.
 */
package com.midanor.ermalu;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.midanor.ermalu.photopicker.AlbumActivity;
import com.midanor.ermalu.ui.activity.PhotoBrowseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoTest extends WebPageBase {

    /**
     * The one permission that these tests request and answer.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};

    @Test
    public void photoSelectOpensAlbumAfterPermission() {
        page(webView, "photoSelect", "{\"width\":40,\"height\":30}");
        // The request is recorded with code 1 and also shows up as a started activity carrying the
        // permission action.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        // A denial gives a toast and starts nothing; a later grant for the same code then starts
        // the album with the page's size.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent album = next();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // Height 30 comes from the page's JSON, showing the size reaches the album unchanged.
        assertEquals(30, album.getIntExtra("height", 0));
    }

    /**
     * Builds an album with a 40 by 30 size and answers its content request with the given result.
     * It then checks that the album finishes, whether the pick was cancelled or not.
     */
    private AlbumActivity pick(int resultCode, Intent data) {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("width", 40).putExtra("height", 30)).setup().get();
        // On setup the album first starts a GET_CONTENT request; receiveResult hands the answer
        // back to that same request.
        Intent request = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(album).receiveResult(request, resultCode, data);
        assertTrue(album.isFinishing());
        return album;
    }

    @Test
    public void pickedImageReachesThePage() throws Exception {
        // A real 80 by 60 PNG in the cache dir gives the album an image to decode from a file URI.
        File file = new File(activity.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A cancelled pick only reports viewWillAppear to the page.
        pick(Activity.RESULT_CANCELED, null);
        assertEquals("javascript:viewWillAppear()", lastUrl());
        pick(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The PNG comes back as JPEG data, so only the prefix is checked, not the encoded bytes.
        assertTrue(lastUrl().startsWith("javascript:updateUserPhotoPost('data:image/jpeg;base64,"));
    }

    @Test
    public void showScrollImageOpensBrowserAtIndex() {
        page(webView, "showScrollImage", "{\"index\":1,\"photos\":[\"http://img.example/1.jpg\","
                + "\"http://img.example/2.jpg\",\"http://img.example/3.jpg\"]}");
        // next() yields the Intent that showScrollImage started; building the browser from it
        // shows that index 1 reaches the pager.
        PhotoBrowseActivity browse = Robolectric.buildActivity(PhotoBrowseActivity.class, next()).setup().get();
        ViewPager pager = browse.findViewById(R.id.photo_view_pager);
        assertEquals(1, pager.getCurrentItem());
    }

    private void saveImage() {
        page(webView, "saveImage", "{\"url\":\"http://img.example/a.jpg\"}");
        // The confirmation is an AlertDialog, so its message view and positive button can be read
        // and pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存图片到相册？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        lastUrl();
    }

    @Test
    public void saveImageAsksThenQueuesDownload() {
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        saveImage();
        // Without permission, the confirmed save only requests it, with code 0, and queues
        // nothing.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        // After the grant at the application level, a second confirmed save queues the download at
        // once.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        saveImage();
        assertEquals(Uri.parse("http://img.example/a.jpg"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
    }

    @Test
    public void saveImageQueuesDownloadOncePermissionIsGranted() {
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        saveImage();
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Answering the recorded request code after the grant runs the pending save, so one
        // download is queued without a second saveImage.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }
}
