package com.quexin.pickmedialib;

/** Stand-in for the media picker library (not served): what the picker offers. */
public class PickerParams {
    String mimeType = "*/*";

    /** Offers audio files only. */
    public PickerParams audio() {
        mimeType = "audio/*";
        return this;
    }
}
