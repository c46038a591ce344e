/*
 * Launches MainActivity the way the launcher would, with a registered sensor already marked as
 * selected in preferences. The sensor is brought into range after the screen is up, and the drawn
 * decor view is saved as a PNG. It asserts nothing; a failure comes only from an exception, such
 * as a file write error.
 */
package valdavex.co.jp.whs2.whs2_android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valdavex.co.jp.whs2.whs2_android.activity.MainActivity;

/**
 * The run behind Start: a phone with Bluetooth on and a stand-in sensor in range that was
 * registered and selected before, MainActivity launched from the launcher, its screen saved as
 * PNG (system property start.screenshot, default screenshots/main.png).
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void launch() throws IOException {
        TestHost.phone();
        StandInSensor sensor = new StandInSensor("00:11:22:33:44:55", "1234567890", StandInSensor.RRI_AVERAGE, 3);
        TestHost.register(sensor);
        // commit writes synchronously, so the selected serial is in place before MainActivity is
        // created.
        TestHost.app().getSharedPreferences("ud_previous_serial_number", Context.MODE_PRIVATE)
                .edit().putString("serial_number", sensor.serial()).commit();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // visible() attaches and shows the window, so the decor view gets a real width and height.
        // createBitmap rejects a zero size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();
        // Coming into range after setup means the advertisement reaches the scan MainActivity
        // already started, as well as any later scan.
        sensor.inRange();
        TestHost.later(500);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory.
        File file = new File(System.getProperty("start.screenshot", "screenshots/main.png"));
        // getAbsoluteFile keeps getParentFile from returning null when the path is a bare name
        // such as "main.png".
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity shown; screenshot: " + file.getAbsolutePath());
    }
}
