package io.microshow.rxffmpeg;

/** Stand-in for the RxFFmpeg library (not served): how far a command has come. */
public class RxFFmpegProgress {
    final int progress;
    final long progressTime;

    RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
