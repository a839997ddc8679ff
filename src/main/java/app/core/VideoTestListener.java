package app.core;

/** A video test's listener that also hears how far the encoder has come. */
public interface VideoTestListener extends FrameListener {
    void onSizeChanged(int encoded, int total);
}
