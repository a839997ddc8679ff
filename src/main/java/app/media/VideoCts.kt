/*
 * Holds one video result: resolution label, frames per second and score.
 */
package app.media

data class VideoCts (
    val videoResolution: String,
    val fps: Float,
    val score: Float,
)
