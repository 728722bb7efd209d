/*
 * Drives the app through two launches under Robolectric and records what shows up. A first
 * GuideActivity is built and its visible texts are written out. A second one is then polled until
 * it has started another activity, and that Intent is replayed into a BaskActivity, which is
 * polled until a visible list holds data rows. rows and texts both walk the decor view tree
 * recursively, and picture renders the main screen into a PNG. One PrintWriter stays open across
 * both launches, so screen.txt holds both in order.
 */
package com.fenvalix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalix.lkbj.activity.GuideActivity;
import com.fenvalix.lkbj.activity.bask.BaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (bash run.sh start): launches the app as a phone would, with the servers up.
 * The first start shows the guide page; the next start shows the splash, then the main screen. It writes the texts
 * on screen to target/start/screen.txt and a picture of the main screen to target/start/screen.png.
 * Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Jobs.pointAtThisMachine();
        // mkdirs' result is ignored, so an existing directory is fine, and reruns overwrite
        // screen.txt and screen.png in place.
        File dir = new File("target/start");
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            GuideActivity first = Robolectric.buildActivity(GuideActivity.class).setup().get();
            out.println("== first start: " + first.getClass().getSimpleName());
            texts(first.getWindow().getDecorView(), out);
            first.finish();

            GuideActivity splash = Robolectric.buildActivity(GuideActivity.class).setup().get();
            out.println("== next start: splash (" + splash.getClass().getSimpleName() + ")");
            // A lambda can only capture effectively final locals, so this one-slot array holds the
            // Intent the poll finds.
            Intent[] next = new Intent[1];
            // getNextStartedActivity returns and removes the next queued Intent, so the poll keeps
            // the first non-null result instead of calling it again afterwards.
            Jobs.waitFor("the splash to open the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            // The Intent the splash itself built, extras and all, starts BaskActivity as the
            // splash would have.
            BaskActivity main = Robolectric.buildActivity(BaskActivity.class, next[0]).setup().get();
            View decor = main.getWindow().getDecorView();
            // The feed counts as loaded once some shown ListView has more adapter entries than
            // headers and footers. This wait passes 30000 explicitly, while the splash wait passes
            // no limit.
            Jobs.waitFor("the feed", () -> rows(decor) > 0, 30000);
            out.println("== main screen: " + main.getClass().getSimpleName() + ", " + rows(decor) + " posts");
            texts(decor, out);
            picture(main, new File(dir, "screen.png"));
        }
    }

    /**
     * Returns the data-row count of a shown ListView, or for a group the largest count among its
     * children, and 0 for a leaf. For example, an adapter count of 12 with one header and one
     * footer gives 10. A hidden ListView still falls into the ViewGroup branch, where its children
     * are searched.
     */
    private static int rows(View view) {
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            // When headers or footers exist the adapter count includes them, hence the
            // subtraction. A null adapter counts as 0.
            return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        }
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Math.max rather than a sum, so two lists on screen report the larger count, not
                // their total.
                n = Math.max(n, rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return n;
    }

    /**
     * Writes each non-empty text on its own line, depth first in child-index order. isShown also
     * checks ancestors, so a hidden view's whole subtree is skipped. Buttons and edit fields are
     * TextView subclasses, so their texts are included as well.
     */
    private static void texts(View view, PrintWriter out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Draws the decor view at its laid-out size into an ARGB_8888 bitmap. createBitmap throws on a
     * zero width or height, so this needs setup() to have laid out the window. PNG is lossless, so
     * the quality of 100 has no effect.
     */
    private static void picture(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
