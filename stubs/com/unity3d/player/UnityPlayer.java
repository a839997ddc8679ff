/*
 * Stand-in for the Unity engine's player view, which is not served and is not rebuilt here. It
 * shows a plain placeholder and runs no scene; results reach UnityPlayerActivity only through the
 * callbacks the engine's scripts would call (unityResult, unityFinish, ...).
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        TextView label = new TextView(context);
        label.setText("Unity player (stand-in)");
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setFocusable(true);
    }

    public void configurationChanged(Configuration newConfig) {}

    public void windowFocusChanged(boolean hasFocus) {}

    public void pause() {}

    public void resume() {}

    public void quit() {}
}
