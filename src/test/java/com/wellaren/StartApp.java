package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric with the server replacements running, prints the texts on the
 * screen and writes a screenshot to target/screenshot-<start>.png. Not a test: the README's start
 * command runs it by name, with -Dstart=main (the manifest's launcher, the default),
 * -Dstart=auth -Doptions="googleLoginEnabled=true,googleLoginButtonText=Google" (AuthActivity with
 * these options; true/false and whole numbers are read as such) or -Dstart=statistics -Dmodule=1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServers();
        String start = System.getProperty("start", "main");
        Class<? extends Activity> screen = MainActivity.class;
        Intent intent = new Intent();
        if (start.equals("auth")) {
            screen = AuthActivity.class;
            for (String option : System.getProperty("options", "").split(",")) {
                String[] nameValue = option.split("=", 2);
                if (nameValue.length < 2) {
                    continue;
                }
                if (nameValue[1].matches("true|false")) {
                    intent.putExtra(nameValue[0], Boolean.parseBoolean(nameValue[1]));
                } else if (nameValue[1].matches("\\d+")) {
                    intent.putExtra(nameValue[0], Integer.parseInt(nameValue[1]));
                } else {
                    intent.putExtra(nameValue[0], nameValue[1]);
                }
            }
        } else if (start.equals("statistics")) {
            screen = ForumStatisticsActivity.class;
            intent.putExtra("ARG_MODULE_ID", Long.parseLong(System.getProperty("module", "1")));
        }
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Two seconds for the screen's loads, with the main looper's clock running on.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getSimpleName());
        for (String text : TestSupport.texts(decor)) {
            System.out.println(text);
        }
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println("[menu] " + menu.getItem(i).getTitle());
            }
        }
        Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(screenshot));
        File file = new File("target/screenshot-" + start + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
