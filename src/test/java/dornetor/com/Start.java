/*
 * Launches main fully set up under Robolectric and drains the main looper. The test then draws the
 * laid-out decor view into target/screen.png and prints its absolute path, and mainTest launches
 * through start() as well.
 */
package dornetor.com;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.os.Looper;
import android.view.View;

import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;

// Starts main under Robolectric, the app's host here, and draws its window into target/screen.png
@RunWith(RobolectricTestRunner.class)
public class Start {
	static main start() {
		// The host's player learns of the click sound
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		main a = Robolectric.buildActivity(main.class).setup().get();
		// Runs messages posted during setup, so the activity's queued work is done before callers
		// inspect it.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void run() throws Exception {
		View d = start().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		File f = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(f.getAbsolutePath());
	}
}
