package io.microshow.rxffmpeg;

import org.reactivestreams.Subscription;

import io.reactivex.FlowableSubscriber;

/**
 * Stand-in for the RxFFmpeg library (not served): hears how an ffmpeg command goes. Disposing it
 * before the command ends stops the reports and calls onCancel.
 */
public abstract class RxFFmpegSubscriber implements FlowableSubscriber<RxFFmpegProgress> {
    private Subscription subscription;
    private boolean ended;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onSubscribe(Subscription subscription) {
        this.subscription = subscription;
        if (ended) subscription.cancel();
        else subscription.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(RxFFmpegProgress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public void onError(Throwable error) {
        ended = true;
        onError(error.getMessage());
    }

    @Override
    public void onComplete() {
        ended = true;
        onFinish();
    }

    public void dispose() {
        if (ended) return;
        ended = true;
        if (subscription != null) subscription.cancel();
        onCancel();
    }
}
