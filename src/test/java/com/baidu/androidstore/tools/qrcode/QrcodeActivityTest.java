/*
 * Scans pictures through QrcodeActivity's album path instead of the camera. qrPicture renders a
 * real QR code with ZXing into the app's cache dir. scanFromAlbum clicks the album button, expects
 * a chooser and answers it with the picture's file URI. The scan tests then wait for the activity
 * either to finish with a VIEW intent or to show its error text. The last test calls
 * AlbumDecoder.resolveType directly, reusing one TextTriplet across calls to check which type each
 * text gets and which fields are filled.
 */
package com.baidu.androidstore.tools.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.CleanTestSupport;
import com.baidu.androidstore.model.TextTriplet;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * QR code scanning without a camera: a picture chosen in the album is decoded through ZXing and
 * its text acted on.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeActivityTest {

    /** A PNG of the QR code of text, black on white with a quiet zone. */
    private static File qrPicture(String text) throws Exception {
        // Encoding at 300 x 300 makes the matrix the same size as the image, so each pixel maps to
        // one matrix cell.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Dark cells become black and light cells white; with TYPE_INT_RGB the alpha byte
                // is ignored.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The file name is fixed, so each call overwrites the previous picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Opens the album from the scanner and hands the picture back as the chosen one. */
    private static ActivityController<QrcodeActivity> scanFromAlbum(File picture) throws Exception {
        // Device state is reset before the activity is built, so nothing from an earlier test is
        // seen.
        CleanTestSupport.freshDevice();
        ActivityController<QrcodeActivity> controller = Robolectric.buildActivity(QrcodeActivity.class).setup();
        QrcodeActivity activity = controller.get();
        activity.findViewById(R.id.tv_album).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // The album button must open a chooser. If it started anything else, or nothing, this
        // check fails before a result is faked.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The result is delivered for the chooser's own recorded request, so it reaches the
        // activity's onActivityResult as the picker's answer would.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return controller;
    }

    @Test
    public void albumPictureOfAWebAddressOpensIt() throws Exception {
        QrcodeActivity activity = scanFromAlbum(qrPicture("http://www.example.com/promo?id=7")).get();

        // Finishing is the sign that decoding has ended and the text was acted on. The decode is
        // polled for rather than assumed done after the click.
        CleanTestSupport.waitFor(activity::isFinishing);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/promo?id=7", view.getDataString());
    }

    @Test
    public void albumPictureWithoutACodeShowsTheScanError() throws Exception {
        File blank = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
        // A new TYPE_INT_RGB image has all pixels zero, so the picture is plain black and holds no
        // code.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", blank);
        QrcodeActivity activity = scanFromAlbum(blank).get();
        View error = activity.findViewById(R.id.tv_qrcode_error);

        CleanTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(!activity.isFinishing());
        // Every started intent is drained until getNextStartedActivity returns null. None may be a
        // VIEW, so a failed scan must not also open anything.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
                started = shadowOf(activity).getNextStartedActivity()) {
            assertTrue(!Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    @Test
    public void scannedTextsAreSortedIntoAppsAndWebAddresses() {
        AlbumDecoder decoder = new AlbumDecoder(null);
        TextTriplet info = new TextTriplet();

        // For a market link, the second field gets the id parameter and the third gets the from
        // parameter, here "com.example.demo" and "0".
        assertEquals(ResultType.APP, decoder.resolveType("market://details?id=com.example.demo&from=0", info));
        assertEquals("com.example.demo", info.getSecond());
        assertEquals("0", info.getThird());
        assertEquals(ResultType.APP,
                decoder.resolveType("https://play.google.com/store/apps/details?id=com.example.chat", info));
        assertEquals("com.example.chat", info.getSecond());
        assertEquals("", info.getThird());
        assertEquals(ResultType.URL_SELF, decoder.resolveType("www.example.com/a", info));
        assertEquals("http://www.example.com/a", info.getSecond());
        // A market link without an id, and text that is no address, both give null rather than a
        // type.
        assertNull(decoder.resolveType("market://details", info));
        assertNull(decoder.resolveType("just some words", info));
    }
}
