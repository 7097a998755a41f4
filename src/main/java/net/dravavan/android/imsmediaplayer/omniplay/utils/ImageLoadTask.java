/*
 * Downloads an image from a URL on a background thread and delivers it on the UI thread to
 * whichever targets were supplied. The image is decoded at a quarter of its size in RGB_565. The
 * targets are a playlist listener (after the bitmap is stored on the MediaInfo), an ImageView, and
 * a blurred, faint background. Every constructor funnels into the eight-argument one, and a null
 * target just skips its branch in onPostExecute. When a MediaInfo is present, the bitmap is also
 * written as a JPEG whose name comes from getTidalFile.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;

public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Within this class these strings are used only as parts of the cached file name; the bitmap
     * is never resized to them.
     */
    public static final String IMG_TRACK_WIDTH = "200";
    public static final String IMG_TRACK_HEIGHT = "200";
    public static final String IMG_CURRENT_TRACK_WIDTH = "500";
    public static final String IMG_CURRENT_TRACK_HEIGHT = "500";

    private String url;
    private ImageView imageView;
    private RelativeLayout relativeLayout;
    private ImageView backgroundImageView;
    private Context context;
    private PlayListListener playListListener;
    private MediaInfo mediaInfo;
    private int position;

    private static Handler mHandler = new Handler();

    /**
     * Listener-only task: no view is touched, and the image is cached under the 200 size strings.
     */
    public ImageLoadTask(String url, MediaInfo mediaInfo, PlayListListener playListListener, int position){
        this(url, null, null, null, null, mediaInfo, playListListener, position);
    }

    /**
     * With no MediaInfo, the view shows the image, or is set to GONE when the download fails, and
     * nothing is cached.
     */
    public ImageLoadTask(String url, ImageView imageView) {
        this(url, imageView, null, null, null, null, null, -1);
    }

    public ImageLoadTask(String url, ImageView imageView, RelativeLayout relativeLayout, ImageView backgroundImageView, Context context, MediaInfo mediaInfo) {
        this(url, imageView, relativeLayout, backgroundImageView, context, mediaInfo, null, -1);
    }


    public ImageLoadTask(String url, ImageView imageView, RelativeLayout relativeLayout, ImageView backgroundImageView, Context context, MediaInfo mediaInfo, PlayListListener playListListener, int position) {
        this.url = url;
        this.imageView = imageView;
        this.relativeLayout = relativeLayout;
        this.backgroundImageView = backgroundImageView;
        this.context = context;
        this.playListListener = playListListener;
        this.mediaInfo = mediaInfo;
        this.position = position;

        L.v("url:" + url);
    }

    /**
     * When getScaledBitmap returns null, bG keeps its previous image; alpha 30 out of 255 leaves
     * the blur very faint.
     */
    public static void setBlurredBackgroundLayout(Bitmap bitmap, RelativeLayout rL, ImageView bG, Context context) {

        Bitmap toBlur = getScaledBitmap(bitmap, rL, context);
        if (toBlur == null)
            return;

        bG.setImageBitmap(toBlur);
        bG.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bG.setImageAlpha(30);
    }

    private static Bitmap getScaledBitmap(Bitmap realImage, RelativeLayout rL, Context context) {
        try {

            // Bitmap.createBitmap throws when the layout is not yet measured (width or height 0),
            // so the outer catch returns the unblurred original instead.
            Bitmap bitmap = Bitmap.createBitmap(rL.getWidth(), rL.getHeight(), Bitmap.Config.ARGB_8888);

            float originalWidth = realImage.getWidth();
            float originalHeight = realImage.getHeight();
            Canvas canvas = new Canvas(bitmap);

            // The image fills the layout width and is centred vertically: a 250x250 image in a
            // 1080x600 layout scales by 4.32 to 1080 high, so yTranslation is (600-1080)/2 = -240
            // and the top and bottom are cropped equally.
            float scale = rL.getWidth() / originalWidth;
            float xTranslation = 0.0f;
            float yTranslation = (rL.getHeight() - originalHeight * scale) / 2.0f;

            Matrix transformation = new Matrix();
            transformation.postTranslate(xTranslation, yTranslation);
            // preScale places the scale before the translation, so points are scaled first and the
            // offset is in layout pixels.
            transformation.preScale(scale, scale);

            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(realImage, transformation, paint);

            try {
                RenderScript rs = RenderScript.create(context);
                Allocation input = Allocation.createFromBitmap(rs, bitmap);

                ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, input.getElement());
                // 25 is the largest radius ScriptIntrinsicBlur accepts.
                blur.setRadius(25.0f);
                blur.setInput(input);
                Bitmap blurredImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                Allocation outAllocation = Allocation.createFromBitmap(rs, blurredImage);
                blur.forEach(outAllocation);
                outAllocation.copyTo(blurredImage);
                rs.destroy();

                return blurredImage;
            } catch (Exception e) {
                // A RenderScript failure falls through to return null, unlike a drawing failure,
                // which returns realImage.
                L.e("getScaledBitmap: RenderScript: " + e);
            }

        } catch (Exception e) {
            L.w("getScaledBitmap: " + e);
            return realImage;
        }

        return null;
    }


    /**
     * For example, id 42 with "200" and "200" gives <media
     * storage>/tidal_images/wimp_img_42_200_200.jpg.
     */
    public static File getTidalFile(long mediaBlockID, String tidalWidth, String tidalHeight) {
        return new File(FileUtils.getMediaStorageDirectory().getAbsolutePath() + "/tidal_images/", "wimp_img_" + mediaBlockID + "_" + tidalWidth + "_" + tidalHeight + ".jpg");
    }


    /**
     * Any failure (bad URL, network error, undecodable data) yields null, which every branch of
     * onPostExecute treats as no image.
     */
    @Override
    protected synchronized  Bitmap doInBackground(Void... voids) {
        try {
            URL imageURL = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Each dimension is divided by 4, so a 1000x1000 source decodes to 250x250, and
            // RGB_565 uses 2 bytes per pixel with no alpha.
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            Bitmap bitmap = BitmapFactory.decodeStream(input, new Rect(0, 0, 0, 0), options);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // The bitmap is stored on mediaInfo before the callback so the listener can read it from
        // there.
        if(playListListener != null && bitmap != null && mediaInfo != null){
            mediaInfo.setTrackBitmap(bitmap);
            playListListener.getTrack(mediaInfo, position);
            saveImageToDirectory(bitmap, IMG_TRACK_WIDTH, IMG_TRACK_HEIGHT);
        }

        // When a listener and a view are both given, both branches run and two files are written,
        // one per size pair.
        if (imageView != null && bitmap != null && mediaInfo != null) {
            imageView.setImageBitmap(bitmap);
            saveImageToDirectory(bitmap, IMG_CURRENT_TRACK_WIDTH, IMG_CURRENT_TRACK_HEIGHT);
        }

        // With a MediaInfo present, a failed download leaves the view unchanged instead of hiding
        // it.
        if (imageView != null && bitmap != null && mediaInfo == null) {
            imageView.setImageBitmap(bitmap);
        }else if(imageView != null && mediaInfo == null){
            imageView.setVisibility(View.GONE);
        }

        // The blur does not depend on mediaInfo and runs for any successful download.
        if (relativeLayout != null && backgroundImageView != null && context != null && bitmap != null) {
            setBlurredBackgroundLayout(bitmap, relativeLayout, backgroundImageView, context);
        }

    }

    /**
     * mediaInfo must be non-null; both callers check this. mkdir creates only the last folder
     * level, an existing file is overwritten, and an IOException is swallowed, so a failed write
     * does not affect what is displayed.
     */
    private void saveImageToDirectory(Bitmap bitmap, String width, String height){

        File imageDir = getTidalFile(mediaInfo.getMediaBlockId(), width, height);
        try {
            if (!imageDir.getParentFile().exists()) {
                imageDir.getParentFile().mkdir();
            }
            OutputStream out = new FileOutputStream(imageDir);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {}
    }

    /**
     * Called on the UI thread with the MediaInfo that now holds the bitmap and the position given
     * at construction.
     */
    public interface PlayListListener{
        void getTrack(MediaInfo mediaInfo, int position);
    }

}
