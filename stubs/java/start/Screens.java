/*
 * Stand-in for the device's screen (see Start): runs inside Robolectric's sandbox, shows the app's
 * screens and writes what they show to the console and to PNG files under target/.
 */
package start;

import android.app.ActivityManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritro.carbon.R;
import com.briritro.carbon.android.ui.activities.ComicActivity;
import com.briritro.carbon.android.ui.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as one JUnit test under Robolectric: it opens the home screen, then, if the start.comic
 * property names a row, taps that row and waits up to about ten seconds for the reader to show an
 * image. For each screen it prints the visible texts, the latest toast and dialog, and saves a
 * PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screens {
    @Test
    public void show() throws Exception {
        givePhoneMemory();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("startup thread");
        print("Home screen", home, "target/home.png");
        String comic = System.getProperty("start.comic");
        if (comic == null || comic.isEmpty()) return;
        TextView row = findText(home.getWindow().getDecorView(), comic);
        if (row == null) throw new AssertionError("no row named " + comic);
        View item = row;
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        if (intent == null) {
            print("After the tap", home, "target/home-tap.png");
            return;
        }
        ActivityController<ComicActivity> reader = Robolectric.buildActivity(ComicActivity.class, intent).setup();
        // a device gives the laid-out window focus, and BookView places its pages then
        reader.windowFocusChanged(true);
        for (int i = 0; i < 100 && !showsImage(reader.get().getWindow().getDecorView()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("Reader screen", reader.get(), "target/comic.png");
        reader.pause().stop().destroy();
    }

    /** A device reports its free memory; Robolectric's reports none until given some. */
    public static void givePhoneMemory() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // These are fixed figures, 1 GiB free of 3 GiB total, and they stay the same for the whole
        // run, unlike a device, whose ActivityManager reports its current memory.
        info.availMem = 1024L * 1024 * 1024;
        info.totalMem = 3L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    public static void waitFor(String threadName) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(threadName)) t.join(30000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(String title, Activity activity, String png) throws Exception {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        View root = activity.getWindow().getDecorView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
        if (pager != null) {
            StringBuilder titles = new StringBuilder("Pages:");
            for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.append(' ').append(pager.getAdapter().getPageTitle(i));
            System.out.println(titles);
        }
        printTexts(root, "");
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("Toast: " + toast);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
    }

    static void printTexts(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean showsImage(View root) {
        View image = root.findViewById(R.id.scale_image_view);
        return image != null && image.isShown() && ((android.widget.ImageView) image).getDrawable() != null;
    }
}
