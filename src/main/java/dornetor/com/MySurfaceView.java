/*
 * Keeps one picture, decoded downsampled from a file or the bundled sample, turns it on each next
 * call and draws it whole and centred on black. makeOld paints a sepia copy into old, which onDraw
 * shows instead of pic until next changes the picture. The caller sets save and share after
 * makeOld returns, and a task that makeOld posts consumes them: it writes the copy as a JPEG under
 * DorneTor and may open a share chooser.
 */
package dornetor.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;

public class MySurfaceView extends SurfaceView {
	/**
	 * Read only to start the share chooser; the constructor leaves it unset, so it must be
	 * assigned before share is set.
	 */
	Context context;
	boolean save, share;
	Bitmap pic, old;

	public MySurfaceView(Context c) {
		super(c);
		// SurfaceView skips onDraw unless this is cleared, so invalidate would not redraw.
		setWillNotDraw(false);
	}

	// path: "load_sample", a picture file, or "" to keep the picture shown; then turn it
	public void next(String path, int degrees) {
		if (path.length() > 0) {
			// Read no larger than needed to fill the size main stored
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			load(path, o);
			// Doubles the step while both sides would still be at least twice the stored size;
			// e.g. 1600x1200 against 400x300 stops at 4, giving 400x300.
			for (o.inSampleSize = 1; o.outWidth >= 2 * o.inSampleSize * prefs.getInt("w", 0)
					&& o.outHeight >= 2 * o.inSampleSize * prefs.getInt("h", 0); o.inSampleSize *= 2);
			o.inJustDecodeBounds = false;
			Bitmap b = load(path, o);
			// A failed decode keeps the previous picture, unturned.
			if (b == null) {
				return;
			}
			pic = b;
		}
		if (pic == null) {
			return;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// Turns the current pic, so repeated calls with an empty path add up; at 90 or 270 width
		// and height swap.
		pic = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), m, false);
		old = null;
		invalidate();
	}

	Bitmap load(String path, BitmapFactory.Options o) {
		if (path.equals("load_sample")) {
			return BitmapFactory.decodeResource(getResources(), R.drawable.sample, o);
		}
		return BitmapFactory.decodeFile(path, o);
	}

	// Sepia of the picture as loaded; main sets save and share after this returns
	public void makeOld() {
		if (pic == null) {
			return;
		}
		final Bitmap b = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		// Each output channel mixes source red, green and blue, and alpha is kept: pure green 255
		// becomes about 196, 175, 136.
		p.setColorFilter(new ColorMatrixColorFilter(new float[] {
				.393f, .769f, .189f, 0, 0,
				.349f, .686f, .168f, 0, 0,
				.272f, .534f, .131f, 0, 0,
				0, 0, 0, 1, 0 }));
		// Always drawn from pic, never old, so a second call does not age the picture twice.
		new Canvas(b).drawBitmap(pic, 0, 0, p);
		old = b;
		invalidate();

		// Runs after the current main-thread message, by which time the caller has set save and
		// share.
		post(new Runnable() {
			public void run() {
				if (!save) {
					return;
				}
				save = false;
				File file;
				try {
					File dir = new File(Environment.getExternalStorageDirectory(), "DorneTor");
					dir.mkdirs();
					// A new unique name each time, so every save adds a file.
					file = File.createTempFile("old", ".jpg", dir);
					FileOutputStream out = new FileOutputStream(file);
					b.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				} catch (Exception e) {
					return;
				}
				if (share) {
					share = false;
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					context.startActivity(Intent.createChooser(intent, "Share"));
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		Bitmap b = old != null ? old : pic;
		if (b == null) {
			return;
		}
		// Whole, aspect kept, centred
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(0, 0, getWidth(), getHeight()),
				Matrix.ScaleToFit.CENTER);
		canvas.drawBitmap(b, m, new Paint(Paint.FILTER_BITMAP_FLAG));
	}
}
