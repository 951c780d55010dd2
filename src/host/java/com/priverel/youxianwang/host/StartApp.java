/*
 * The app's start in its host: `mvn -B test -Dtest=StartApp` launches the launcher activity,
 * SlashActivity, against the stand-in shop server, follows the splash into MainActivity and shows
 * each of its four tabs as a user's taps would, printing each screen's visible texts and writing
 * a PNG of it under target/screens/.
 */
package com.priverel.youxianwang.host;

import android.app.Activity;
import android.content.Intent;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.activity.MainActivity;
import com.priverel.youxianwang.activity.SlashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.server();
        SlashActivity splash = Robolectric.buildActivity(SlashActivity.class).setup().get();
        Host.settle(1500);
        show(splash, "splash");
        Host.settle(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.settle(2000);
        show(main, "home");
        int[] tabs = {R.id.rl_tab02, R.id.rl_tab03, R.id.rl_tab04};
        String[] names = {"dishes", "cart", "mine"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Host.settle(1500);
            show(main, names[i]);
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null) {
                System.out.println("toast: " + toast);
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") "
                + Host.png(activity, name));
        System.out.println(Host.texts(activity.getWindow().getDecorView()));
    }
}
