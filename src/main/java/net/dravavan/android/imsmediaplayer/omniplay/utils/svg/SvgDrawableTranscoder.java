/*
 * Second stage after SvgDecoder: records the parsed SVG into a Picture at the document's own size
 * and wraps it in a PictureDrawable that an ImageView can show.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils.svg;

import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

/**
 * Renders a parsed SVG into a PictureDrawable.
 */
public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode) {
        // renderToPicture without arguments draws at the document's size, and each call records a
        // new Picture.
        return new SimpleResource<>(new PictureDrawable(toTranscode.get().renderToPicture()));
    }

    @Override
    public String getId() {
        // Used by Glide 3 in cache keys like the decoder's id, so it must stay unique and
        // unchanged.
        return "SvgDrawableTranscoder.net.dravavan.android.imsmediaplayer.omniplay.utils.svg";
    }
}
