package io.microshow.rxffmpeg;

import java.util.ArrayList;

/**
 * Stand-in for the RxFFmpeg library (not served): an ffmpeg command line, built one argument at a
 * time. It starts with the program and -y, so that an existing output file is overwritten.
 */
public class RxFFmpegCommandList extends ArrayList<String> {
    public RxFFmpegCommandList() {
        add("ffmpeg");
        add("-y");
    }

    public RxFFmpegCommandList append(String argument) {
        add(argument);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
