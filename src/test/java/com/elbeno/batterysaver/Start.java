/*
 * Prints what the status page shows at battery level 76 and saves a PNG of the whole window, to be
 * checked by eye rather than by assertions. After Host.start() it alternates 50 ms sleeps with
 * Host.idle() thirty times, so the gauge gets about 1.5 s of real time. It then prints the
 * action-bar title, the level and scale from Constant.btInfo_Data, and the text of every view on
 * each StatFragment. Native graphics mode lets the decor view draw real pixels into the bitmap.
 */
package com.elbeno.batterysaver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbeno.batterysaver.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric,
 * which stands in for Android, prints what its first page shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.battery(76, 0);
        MainActivity activity = Host.start();
        // The gauge counts up on a background task, 10 ms a step.
        for (int i = 0; i < 30; i++) {
            // Thirty 50 ms sleeps make about 1500 ms, more than the 76 steps × 10 ms = 760 ms the
            // gauge needs to count up to 76.
            Thread.sleep(50);
            Host.idle();
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Battery level: " + Constant.btInfo_Data.getLevel() + " of " + Constant.btInfo_Data.getScale());
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof StatFragment) {
                print(page.getView(), "  ");
            }
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps full colour, and PNG is
        // lossless, so the quality 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the file lands in target only when run
        // from the project root; try-with-resources closes the stream even if compress throws.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first, printing a TextView's text or any other view's content
     * description; a view with nothing to show prints no line but its children are still visited,
     * and every line gets the same indent.
     */
    private static void print(View view, String indent) {
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (shown != null && shown.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
