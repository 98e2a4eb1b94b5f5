package io.microshow.rxffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for the RxFFmpeg library (not served), which runs FFmpeg inside the app: this hands the
 * command to the machine's ffmpeg program. The subscriber hears on the main thread one progress
 * report and the end when ffmpeg succeeds, or an error with ffmpeg's own message when it fails.
 */
public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            long started = System.currentTimeMillis();
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            String output = readAll(process.getInputStream());
            if (process.waitFor() != 0) {
                emitter.onError(new RuntimeException(output));
                return;
            }
            emitter.onNext(new RxFFmpegProgress(100, System.currentTimeMillis() - started));
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString();
    }
}
