/*
 * Checks the full avatar change for a logged-in user under Robolectric. The album choice starts a
 * chooser; the test feeds a made-up picture back as its result and captures the crop intent that
 * follows. It then builds the crop screen from that intent by hand, confirms the crop and returns
 * the cropped file to the home screen. Finally it checks that the preferences and the server hold
 * the same icon address and that the server serves exactly the cropped bytes.
 */
package com.lanritia.czservice;

import static com.lanritia.czservice.Steps.click;
import static com.lanritia.czservice.Steps.home;
import static com.lanritia.czservice.Steps.logIn;
import static com.lanritia.czservice.Steps.newUser;
import static com.lanritia.czservice.Steps.post;
import static com.lanritia.czservice.Steps.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @Test
    public void albumPictureIsCroppedUploadedAndSaved() throws Exception {
        String phone = newUser();
        logIn(phone);
        HomeActivity home = home();
        click(home, R.id.tab_me);
        click(home, R.id.userimg);
        // The avatar click opens a popup window, which Robolectric records as the latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.albums).performClick();
        ShadowActivity shadowHome = shadowOf(home);
        Intent pick = shadowHome.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

        File picture = File.createTempFile("album", ".png");
        // A 300 by 200 blank PNG stands in for the chosen album picture.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowHome.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowHome.getNextStartedActivityForResult().intent;
        assertEquals(ClipHeaderActivity.class.getName(), crop.getComponent().getClassName());
        // For the 300 by 200 picture the crop side is 200, its shorter side.
        assertEquals(200, crop.getIntExtra("side_length", 0));

        // Robolectric records started activities but does not launch them, so the crop screen is
        // built here from the captured intent.
        ClipHeaderActivity clip = Robolectric.buildActivity(ClipHeaderActivity.class, crop).setup().get();
        click(clip, R.id.clip_ok);
        Intent cropped = shadowOf(clip).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        File square = new File(cropped.getData().getPath());
        BufferedImage written = ImageIO.read(square);
        // The cropped output is square, 200 by 200.
        assertEquals(200, written.getWidth());
        assertEquals(200, written.getHeight());

        // The result is delivered for the crop request, which starts the upload.
        shadowHome.receiveResult(crop, Activity.RESULT_OK, cropped);
        waitForToast("图片修改成功");
        String icon = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("icon", "");
        assertEquals(icon, post("user/userInfo.php", new JSONObject().put("phone", phone)).getJSONObject("data").getString("icon"));
        // The served file must match the cropped file byte for byte.
        try (InputStream served = new URL(icon).openStream()) {
            assertArrayEquals(Files.readAllBytes(square.toPath()), served.readAllBytes());
        }
    }
}
