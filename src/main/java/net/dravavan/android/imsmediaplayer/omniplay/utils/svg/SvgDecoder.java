/*
 * Turns an input stream into a parsed SVG for Glide's decode step and wraps it in a
 * SimpleResource, which holds no pooled memory. Parse errors are rethrown as IOException, so Glide
 * treats them as an ordinary load failure.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils.svg;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide decoder that parses an SVG document from a stream. The requested size is ignored: the
 * picture is rendered at the document's own size by SvgDrawableTranscoder.
 */
public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public Resource<SVG> decode(InputStream source, int width, int height) throws IOException {
        try {
            return new SimpleResource<>(SVG.getFromInputStream(source));
        } catch (SVGParseException e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }

    @Override
    public String getId() {
        // In Glide 3 this id goes into cache keys, so changing it stops earlier cached results
        // from matching.
        return "SvgDecoder.net.dravavan.android.imsmediaplayer.omniplay.utils.svg";
    }
}
