package com.baidu.androidstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric: the manifest's application and MAIN/LAUNCHER activity, then the
 * screen that the launcher goes on to (the home screen), whose view tree it prints and whose
 * picture it writes to target/screen.png.  Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  /** The servers' replacement (stubs/server) answers every http://*.example request from here on. */
  @BeforeClass
  public static void startServers() {
    storeserver.StoreServer.start();
  }

  private static final String[] START_CLASSES = {
      "com.baidu.androidstore.StoreApplication",
      "com.baidu.androidstore.ui.LauncherActivity",
      "com.baidu.androidstore.ui.MainActivity"};

  @Test
  public void start() throws Exception {
    List<String> missing = new ArrayList<>();
    for (String name : START_CLASSES) {
      try {
        Class.forName(name);
      } catch (ClassNotFoundException e) {
        missing.add(name);
      }
    }
    if (!missing.isEmpty()) {
      throw new AssertionError("the start's classes are not in the build yet: " + missing);
    }
    Application app = RuntimeEnvironment.getApplication();
    // An installed app always has its signing certificate (the upgrade check reads it); Robolectric's
    // package entry has none, so it gets a stand-in one.
    TestStatics.sign(app);
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
    if (ri == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
    System.out.println("Application: " + app.getClass().getName());
    System.out.println("Launching:   " + ri.activityInfo.name);
    main.setClassName(app, ri.activityInfo.name);
    Activity launcher = Robolectric.buildActivity(
        Class.forName(ri.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    Activity home = launcher;
    // On the first start the launcher shows the must-have popup over the splash; the user
    // closes it (its close button), and the app goes on to the home screen.
    int closeId = app.getResources().getIdentifier("btn_close", "id", app.getPackageName());
    boolean closed = false;
    for (int i = 0; i < 30 && home == launcher; i++) {
      ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
      View close = closeId == 0 ? null : launcher.findViewById(closeId);
      if (!closed && i >= 2 && close != null && close.isShown()) {
        System.out.println("Closing the must-have popup");
        close.performClick();
        closed = true;
      }
      Intent next = shadowOf(launcher).getNextStartedActivity();
      if (next != null && next.getComponent() != null) {
        System.out.println("Going on to: " + next.getComponent().getClassName());
        home = Robolectric.buildActivity(
            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
            .setup().get();
      }
    }
    // the home's first page comes from the server on worker threads, in real time
    for (int i = 0; i < 20; i++) {
      Thread.sleep(200);
      ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
    View decor = home.getWindow().getDecorView();
    dump(decor, "  ");
    int w = 480, h = 800;
    decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, w, h);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    File out = new File(System.getProperty("startapp.png", "target/screen.png"));
    try (OutputStream os = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    System.out.println("Screenshot:  " + out.getAbsolutePath());
    if (!home.getClass().getName().equals("com.baidu.androidstore.ui.MainActivity")) {
      throw new AssertionError("the app did not reach its home screen, it stays on "
          + home.getClass().getName());
    }
  }

  private static void dump(View v, String indent) {
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    System.out.println(indent + v.getClass().getName() + text);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
  }
}
