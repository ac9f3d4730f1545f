package com.gallanix.ppmall.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.activity.StartActivity;
import com.gallanix.ppmall.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: Robolectric plays the Android host. It starts the backend stand-in,
 * launches the manifest's launcher activity, runs it until idle while following the activities
 * it starts, and saves a picture of each screen shown to target/screens/.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(PPMallTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent next = new Intent().setClassName("com.gallanix.ppmall",
				StartActivity.class.getName());
		for (int shown = 1; next != null && shown <= 10; shown++) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView().getRootView();
			Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
					Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			File file = new File(dir, shown + "-" + type.getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen " + shown + ": " + type.getName() + " -> " + file);
			next = shadowOf(activity).getNextStartedActivity();
		}
	}
}
