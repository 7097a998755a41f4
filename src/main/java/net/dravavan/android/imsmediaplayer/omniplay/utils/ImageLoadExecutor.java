/*
 * Fetches one image, either from a URL or, for the flagged audio channel, from a bundled drawable,
 * and hands it to any mix of an ImageView, a playlist listener, and a blurred background layer.
 * run opens the HTTP connection, decodes the bitmap, and posts onPostExecute to the UI thread
 * through the Context as an Activity. onPostExecute decides by which targets are non-null and
 * writes the image as a JPEG under the media storage directory when a MediaInfo is present. The
 * static helpers build the blurred background and the cache file path, and other code can call
 * them directly.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.R;

public class ImageLoadExecutor implements Runnable {
	/**
	 * These sizes are strings because they go straight into cached file names. onPostExecute
	 * always saves with the 500 pair.
	 */
	public static final String IMG_TRACK_WIDTH = "200", IMG_TRACK_HEIGHT = "200";
	public static final String IMG_CURRENT_TRACK_WIDTH = "500", IMG_CURRENT_TRACK_HEIGHT = "500";
	private String url;
	private ImageView imageView, backgroundImageView;
	private RelativeLayout relativeLayout;
	private Context context;
	private MediaInfo mediaInfo;
	private PlayListListener playListListener;
	private int position;
	private boolean isFryAudioChannel;

	/**
	 * The four shorter constructors delegate to the full one, passing null for unused views and -1
	 * for the position when there is no listener.
	 */
	public ImageLoadExecutor(MediaInfo mediaInfo, PlayListListener playListListener, int position, Context context,
			boolean isFryAudioChannel) {
		this(null, null, null, null, context, mediaInfo, playListListener, position, isFryAudioChannel);
	}

	public ImageLoadExecutor(String url, MediaInfo mediaInfo, PlayListListener playListListener, int position,
			Context context) {
		this(url, null, null, null, context, mediaInfo, playListListener, position, false);
	}

	public ImageLoadExecutor(String url, ImageView imageView, Context context) {
		this(url, imageView, null, null, context, null, null, -1, false);
	}

	public ImageLoadExecutor(String url, ImageView imageView, RelativeLayout relativeLayout,
			ImageView backgroundImageView, Context context, MediaInfo mediaInfo) {
		this(url, imageView, relativeLayout, backgroundImageView, context, mediaInfo, null, -1, false);
	}

	public ImageLoadExecutor(String url, ImageView imageView, RelativeLayout relativeLayout,
			ImageView backgroundImageView, Context context, MediaInfo mediaInfo,
			PlayListListener playListListener, int position, boolean isFryAudioChannel) {
		L.v("url:" + url);
		this.url = url;
		this.imageView = imageView;
		this.relativeLayout = relativeLayout;
		this.backgroundImageView = backgroundImageView;
		this.context = context;
		this.playListListener = playListListener;
		this.mediaInfo = mediaInfo;
		this.position = position;
		this.isFryAudioChannel = isFryAudioChannel;
	}

	public interface PlayListListener {
		void getTrack(MediaInfo mediaInfo, int position);
	}

	public static void setBlurredBackgroundLayout(Bitmap bmpOriginal, RelativeLayout relativeLayout, ImageView backgroundImageView, Context context) {
		// A null result means the blur step failed, so the background is left unchanged.
		Bitmap toTransform = getScaledBitmap(bmpOriginal, relativeLayout, context);
		if (toTransform == null) {
			return;
		}

		// set image as background with low alpha
		backgroundImageView.setImageBitmap(toTransform);
		backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// An alpha of 30 out of 255 keeps the blurred copy faint behind the foreground.
		backgroundImageView.setImageAlpha(30);

	}

	/**
	 * Scales the source to the layout width while keeping its aspect ratio, and centers it
	 * vertically, which crops or pads the top and bottom. For example, a 1000x600 layout and a
	 * 500x500 source give xScale 2, a scaled height of 1000, and yTranslate (600-1000)/2 = -200,
	 * cutting 200 px from each edge.
	 */
	static private Bitmap getScaledBitmap(Bitmap srcBmp, RelativeLayout relativeLayout, Context context) {

		try {
			// Throws when the layout has not been measured yet and has zero width or height. The
			// outer catch then returns the source bitmap without blur.
			Bitmap dstBmp = Bitmap.createBitmap(
					relativeLayout.getWidth(),
					relativeLayout.getHeight(),
					Bitmap.Config.ARGB_8888
			);
			float xScale = (float) relativeLayout.getWidth() / (float) srcBmp.getWidth();
			float yTranslate = ((float) relativeLayout.getHeight() - ((float) srcBmp.getHeight() * xScale)) / 2.f;

			Canvas canvas = new Canvas(dstBmp);
			Matrix matrix = new Matrix();
			matrix.postTranslate(0.0f, yTranslate);
			// preScale runs before the earlier postTranslate, so the bitmap is scaled first and
			// then shifted by the unscaled yTranslate.
			matrix.preScale(xScale, xScale);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			canvas.drawBitmap(srcBmp, matrix, paint);

			try {
				RenderScript rs = RenderScript.create(context);
				Allocation input = Allocation.createFromBitmap(rs, dstBmp);
				Allocation output = null;
				ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, input.getElement());
				// 25 is the largest radius that ScriptIntrinsicBlur accepts.
				script.setRadius(25f);
				script.setInput(input);

				// Output
				final Bitmap blurredBitmap = Bitmap
						.createBitmap(dstBmp.getWidth(), dstBmp.getHeight(), dstBmp.getConfig());

				output = Allocation.createFromBitmap(rs, blurredBitmap);
				script.forEach(output);
				output.copyTo(blurredBitmap);
				dstBmp = blurredBitmap;
				rs.destroy();

			} catch (Exception e) {
				L.e("getScaledBitmap: RenderScript: " + e);
				// A RenderScript failure returns null, not the unblurred bitmap, so the caller
				// skips setting a background.
				return null;
			}

			return dstBmp;
		} catch (Exception e) {
			L.w("getScaledBitmap: " + e);
			return srcBmp;
		}
	}

	// cached image file for a media block
	public static File getTidalFile(long mediaBlockId, String imageWidth, String imageHeight) {
		// Creates the directory if needed before building the file path. For example, block 42
		// with "500" and "500" gives wimp_img_42_500_500.jpg in that directory.
		File saveDir = new File(FileUtils.getMediaStorageDirectory().getAbsolutePath() + "/tidal_images/");

		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}

		return new File(FileUtils.getMediaStorageDirectory().getAbsolutePath() + "/tidal_images/", "wimp_img_" + mediaBlockId + "_" + imageWidth + "_" + imageHeight  + ".jpg");

	}

	@Override
	public void run() {
		try {
			// The bundled drawable is handled synchronously on the thread that runs this Runnable,
			// without the runOnUiThread hop the URL path uses.
			if (isFryAudioChannel) {
				onPostExecute(((BitmapDrawable) context.getResources().getDrawable(R.drawable.icn_fry)).getBitmap());
			} else {
				URL url = new URL(this.url);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				// decodeStream returns null for data it cannot decode, and onPostExecute treats a
				// null result as nothing to show. With a null context, the bitmap is dropped and
				// no target is updated.
				final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
				if (context != null)
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onPostExecute(bitmap);
						}
					});

			}

		} catch (Exception exception) {
			// Any failure, such as a bad URL, a connection error, or a context that is not an
			// Activity, ends the task with only a stack trace.
			exception.printStackTrace();
		}
	}

	private void onPostExecute(Bitmap result) {
		// The image is saved before the listener is told, so the listener can find the cached file
		// for this media block.
		if (playListListener != null && result != null && mediaInfo != null) {
			if (!isFryAudioChannel)
				saveImageToDirectory(result, IMG_CURRENT_TRACK_WIDTH, IMG_CURRENT_TRACK_HEIGHT);
			playListListener.getTrack(mediaInfo, position);
		}

		// If both a listener and an ImageView are set, the same file is written twice.
		if (imageView != null && result != null && mediaInfo != null) {
			imageView.setImageBitmap(result);
			if (!isFryAudioChannel)
				saveImageToDirectory(result, IMG_CURRENT_TRACK_WIDTH, IMG_CURRENT_TRACK_HEIGHT);
		}

		// Without a MediaInfo, a decoded image is shown without caching. A null result hides the
		// view instead.
		if (imageView != null && result != null && mediaInfo == null) {
			imageView.setImageBitmap(result);
		} else if (imageView != null && mediaInfo == null) {
			imageView.setVisibility(View.GONE);
		}

		if (relativeLayout != null && backgroundImageView != null && context != null && result != null)
			setBlurredBackgroundLayout(result, relativeLayout, backgroundImageView, context);

	}

	private void saveImageToDirectory(Bitmap bitmap, String width, String height){
		// The file is named from the media block ID and the given size, so a new image for the
		// same block and size replaces the old one.
		File dest = getTidalFile(mediaInfo.getMediaBlockId(), width, height);
		try {
			if (!dest.getParentFile().exists()) {
				dest.getParentFile().mkdirs();
			}

			OutputStream fOut = new FileOutputStream(dest);
			// The bitmap is written as a JPEG at quality 90. An IOException is caught, and the
			// image is simply not cached.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			fOut.flush();
			fOut.close();

		} catch (IOException e) {
		}
	}

}
