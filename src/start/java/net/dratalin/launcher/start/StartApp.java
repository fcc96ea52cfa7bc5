package net.dratalin.launcher.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

import net.dratalin.gigabridgehelperlibrary.PostRecordingWebView;
import net.dratalin.launcher.R;
import net.dratalin.stubs.AppServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * The start command (mvn -Pstart test): opens the launcher, then presses each of its buttons in turn,
 * writing a screenshot and a dump of the visible views of every screen to target/start/ (the launcher's
 * own for a button that opens none). The stand-in servers run meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PostRecordingWebView.class)
public class StartApp {
    private static final File OUT = new File("target/start");

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        AppServers.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity launcher = show(launch, "screenshot", "views");
            ViewGroup buttons = launcher.findViewById(R.id.launcher_buttons);
            // The launcher scrolls: its later pictures show its end, the last buttons and the result line.
            ((View) buttons.getParent()).scrollTo(0, buttons.getHeight());
            for (int i = 0; i < buttons.getChildCount(); i++) {
                View button = buttons.getChildAt(i);
                if (!(button instanceof Button)) continue;
                String name = app.getResources().getResourceEntryName(button.getId()).replace("launcher_", "");
                shadowOf(launcher).clearNextStartedActivities();
                button.performClick();
                settle();
                Intent next = shadowOf(launcher).getNextStartedActivity();
                if (next == null) write(launcher, name, name);
                else show(next, name, name);
            }
            System.out.println("[start] SMS gateway received " + AppServers.gatewayMessages());
        } finally {
            AppServers.stop();
        }
    }

    private static Activity show(Intent intent, String png, String txt) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return write(activity, png, txt);
    }

    private static Activity write(Activity activity, String png, String txt) throws Exception {
        Class<? extends Activity> cls = activity.getClass();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(OUT, png + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter views = new PrintWriter(new File(OUT, txt + ".txt"), "UTF-8")) {
            views.printf("activity %s title=\"%s\" window %dx%d%n", cls.getName(), activity.getTitle(), decor.getWidth(), decor.getHeight());
            dump(decor, "", views);
        }
        System.out.printf("[start] %s -> target/start/%s.png, %s.txt%n", cls.getName(), png, txt);
        return activity;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dump(View view, String indent, PrintWriter out) {
        // A WebView lays out at 0x0 here (no page engine), so it is listed whenever it is shown.
        if (!view.isShown() || !(view instanceof WebView || view.getGlobalVisibleRect(new Rect()))) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" id=").append(view.getResources().getResourceName(view.getId()));
            } catch (RuntimeException noName) {
                line.append(" id=").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" text=\"").append(((TextView) view).getText()).append('"');
        }
        if (view.getContentDescription() != null) line.append(" desc=\"").append(view.getContentDescription()).append('"');
        if (view instanceof WebView) {
            PostRecordingWebView web = Shadow.extract(view);
            if (web.postedUrl != null) line.append(" post=").append(web.postedUrl).append(" body=\"").append(web.postedData).append('"');
            if (web.getLastLoadedUrl() != null) line.append(" get=").append(web.getLastLoadedUrl());
        }
        line.append(String.format(" [%d,%d %dx%d]", view.getLeft(), view.getTop(), view.getWidth(), view.getHeight()));
        out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", out);
        }
    }
}
