package com.android.module.graphics.video.model

/** The codecs the video tests use, each with its MIME type. */
enum class VideoTypes(val typeName: String) {
    H264("video/avc"),
    H265("video/hevc"),
    VP9("video/x-vnd.on2.vp9"),
    AV1("video/av01"),
}
