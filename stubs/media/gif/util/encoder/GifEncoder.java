// Stand-in for media.gif.util.encoder.GifEncoder (an animated GIF encoder library): the same
// encoder as media.gif.encoder.core.AnimatedGifEncoder under the name util/GifSaver uses
// (start(OutputStream), setRepeat, setDelay, addFrame(Bitmap), finish()).
package media.gif.util.encoder;

import media.gif.encoder.core.AnimatedGifEncoder;

public class GifEncoder extends AnimatedGifEncoder {
}
