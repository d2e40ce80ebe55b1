package start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import by.braverel.transport.R;
import by.braverel.transport.app.App;
import by.braverel.transport.view.MainActivity;
import support.TestData;

/**
 * Starts the app as its host runs it: the stand-in server, App and MainActivity from the launcher
 * intent on a device that has the Google Maps app, the first start's choices and first update,
 * then the main screen in map and in list layout, each saved as a PNG under target/.
 * README: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestData.server();
        TestData.reset();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        maps.applicationInfo.enabled = true;
        shadowOf(App.accessors.getApp().getPackageManager()).installPackage(maps);
        // the host runs WorkManager's work in this process
        WorkManagerTestInitHelper.initializeTestWorkManager(App.accessors.getApp(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());

        Intent launcher = App.accessors.getApp().getPackageManager().getLaunchIntentForPackage(App.accessors.getApp().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // first start: the view type question, then the update screen with its button
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // the choice recreates the screen
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        main.findViewById(R.id.button_update).performClick();
        for (int i = 0; i < 300 && !updated(); i++) {
            idle();
            Thread.sleep(100);
        }
        assertNotNull(app.repository.StopRepository.INSTANCE.getById(1));
        idle();
        save(main, "target/start-map.png");

        // the menu's view type item switches to the list layout
        shadowOf(main).clickMenuItem(R.id.action_view_type);
        Intent next = shadowOf(main).getNextStartedActivity();
        MainActivity list = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("list_fragment_tag"));
        save(list, "target/start-list.png");
    }

    private static boolean updated() {
        return app.repository.LastUpdateRepository.getLastUpdate() != null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
