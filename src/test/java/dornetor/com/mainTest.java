/*
 * Robolectric tests drive main through Start.start and view clicks. They check the prefs it keeps
 * ("w", "h", "picPat"), the MySurfaceView picture, the drawer, toasts and the files under DorneTor
 * on external storage. picture writes test images, and start(path) seeds picPat before launch so
 * that main loads that file. Media is registered under the authority "media" to answer a picked
 * Uri. click idles the looper so that posted work has finished before assertions.
 */
package dornetor.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.*;
import android.widget.SlidingDrawer;

import java.io.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class mainTest {
	File ext = Environment.getExternalStorageDirectory();
	File dir = new File(ext, "DorneTor");
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	// A one-colour picture file, its top left pixel white
	String picture(String name, int w, int h, int color) throws Exception {
		File f = new File(ext, name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// The white corner marks orientation, so rotation tests can tell where pixel (0, 0) went.
		b.setPixel(0, 0, Color.WHITE);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	main start(String path) {
		// commit writes synchronously, so main reads the path during the launch that follows.
		prefs.edit().putString("picPat", path).commit();
		return Start.start();
	}

	static void click(main a, int id) {
		a.findViewById(id).performClick();
		// Idling runs work the click posted, such as makeOld's save task, before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The phone's media store: every row points at path; a scanned file keeps its own Uri
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; tests set it before registering.
		 */
		static String path;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			// One value per row, so the projection must have exactly one column or addRow throws.
			c.addRow(new Object[] { path });
			return c;
		}
		public Bundle call(String m, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// Ignores the method name and turns arg, taken as a file path, into a file Uri under
			// EXTRA_STREAM.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void startShowsSample() {
		main a = Start.start();
		View ll = a.findViewById(R.id.linLaySurfView);
		// main records the surface container's laid-out size, which MySurfaceView.next reads for
		// sampling.
		assertEquals(ll.getWidth(), prefs.getInt("w", 0));
		assertEquals(ll.getHeight(), prefs.getInt("h", 0));
		assertEquals(50, a.findViewById(R.id.linLayBanner).getHeight());
		Bitmap b = Bitmap.createBitmap(ll.getWidth(), ll.getHeight(), Bitmap.Config.ARGB_8888);
		ll.draw(new Canvas(b));
		assertEquals(0xff2090a0, b.getPixel(160, ll.getHeight() / 2));
		// The sample is centred, so the middle row shows it while the top rows keep onDraw's black
		// fill.
		assertEquals(Color.BLACK, b.getPixel(160, 5));
	}

	@Test
	@Config(qualifiers = "w720dp")
	public void wideDisplayGetsTallBanner() {
		assertEquals(150, Start.start().findViewById(R.id.linLayBanner).getHeight());
	}

	@Test
	public void rotateTurnsClockwise() throws Exception {
		main a = start(picture("t.png", 40, 20, Color.RED));
		// Kept to compare after four quarter turns.
		Bitmap first = a.sv.pic;
		// Pressed colour while down, cleared on up, and the click still runs
		View r = a.findViewById(R.id.linLayBtnRotate);
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(0xffff6600, ((ColorDrawable) r.getBackground()).getColor());
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(0, ((ColorDrawable) r.getBackground()).getColor());
		// The click runs only once the looper idles, after which the click sound plays and the
		// picture has turned once.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.mp.isPlaying());
		// A quarter turn clockwise moves (x, y) of the 40x20 picture to (19 - y, x) in the 20x40
		// one, so the white corner lands at (19, 0).
		assertEquals(Color.WHITE, a.sv.pic.getPixel(19, 0));
		for (int i = 0; i < 3; i++) {
			click(a, R.id.linLayBtnRotate);
		}
		// One click plus three makes a full turn.
		assertTrue(first.sameAs(a.sv.pic));
	}

	@Test
	public void loadStoresAndShowsPick() throws Exception {
		// An 800 width means sampling stops at 2: the stored surface size allows one halving of
		// 1600x1200 but not two.
		Media.path = picture("big.png", 1600, 1200, Color.RED);
		Robolectric.setupContentProvider(Media.class, "media");
		main a = Start.start();
		SlidingDrawer sd = a.findViewById(R.id.slidingDrawer1);
		sd.open();
		click(a, R.id.linLayBtnLoadPic);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		Intent pick = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// A Uri outside the media authority is expected to change nothing, and the drawer stays
		// open.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
		assertTrue(sd.isOpened());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals(Media.path, prefs.getString("picPat", null));
		assertEquals(800, a.sv.pic.getWidth());
		assertFalse(sd.isOpened());
		// A fresh launch reloads the same file from picPat.
		assertEquals(800, Start.start().sv.pic.getWidth());
	}

	@Test
	public void cameraStoresAndShowsOnlyOk() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		main a = Start.start();
		SlidingDrawer sd = a.findViewById(R.id.slidingDrawer1);
		sd.open();
		click(a, R.id.linLayBtnCam);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// PNG data under a .jpg name still decodes, since BitmapFactory reads the content, not the
		// extension.
		String f = picture("DorneTor.jpg", 30, 10, Color.GREEN);
		assertEquals(Uri.fromFile(new File(f)), r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		// Cancel leaves the sample (80 wide) shown and picPat unset.
		assertEquals(80, a.sv.pic.getWidth());
		assertNull(prefs.getString("picPat", null));
		assertTrue(sd.isOpened());
		// OK carries no data, so the picture comes from the EXTRA_OUTPUT file.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		assertEquals(f, prefs.getString("picPat", null));
		assertEquals(30, a.sv.pic.getWidth());
		assertFalse(sd.isOpened());
	}

	@Test
	public void menuAndBackWorkDrawer() {
		main a = Start.start();
		SlidingDrawer sd = a.findViewById(R.id.slidingDrawer1);
		a.onKeyUp(KeyEvent.KEYCODE_MENU, null);
		assertTrue(sd.isOpened());
		a.onKeyUp(KeyEvent.KEYCODE_MENU, null);
		assertFalse(sd.isOpened());
		sd.open();
		// Back first closes an open drawer and finishes the activity only when none is open.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertFalse(sd.isOpened());
		assertFalse(a.isFinishing());
		a.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void saveWritesSepia() throws Exception {
		main a = start(picture("t.png", 20, 20, Color.GREEN));
		click(a, R.id.linLayBtnSave);
		assertEquals("File saved to:\r\n/sdcard/DorneTor/", ShadowToast.getTextOfLatestToast());
		assertEquals(1, dir.list().length);
		int c = BitmapFactory.decodeFile(dir.listFiles()[0].getPath()).getPixel(10, 10);
		// Sepia of green is about 196, 175, 136 before JPEG loss, so red stays above green and
		// green above blue.
		assertTrue(Color.red(c) > Color.green(c) && Color.green(c) > Color.blue(c));
	}

	@Test
	public void shareSendsSavedFile() throws Exception {
		main a = start(picture("t.png", 20, 20, Color.BLUE));
		click(a, R.id.linLayBtnSave);
		Bitmap saved = BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
		click(a, R.id.linLayBtnShare);
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Share saves again, so the folder holds two files.
		assertEquals(2, dir.list().length);
		// Save then Share: one picture, not aged twice
		assertTrue(saved.sameAs(BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())));
	}

	@Test
	public void missingPictureShowsNothing() {
		main a = start("/nothing.png");
		assertNull(a.sv.pic);
		click(a, R.id.linLayBtnSave);
		// With no picture makeOld returns at once, so nothing creates the folder.
		assertFalse(dir.exists());
	}
}
