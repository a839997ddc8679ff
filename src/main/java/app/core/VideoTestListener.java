package app.core;

/** A video test's listener that also hears how far the encoder has come. */
public interface VideoTestListener extends FrameListener {
    void onEncodeProgress(int encoded, int total);
}
