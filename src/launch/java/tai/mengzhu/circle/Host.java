/*
 * Gives Robolectric's MediaPlayer shadow the real length of WAV files. playWavFiles registers a
 * provider that takes the path out of each data source and passes it to wavDurationMs, which walks
 * the file's RIFF chunks until it reaches the data chunk.
 */
package tai.mengzhu.circle;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The part of the device that Robolectric leaves to its user: its MediaPlayer learns each file's
 * duration from the file's WAV header, as a device reads it from the file.
 */
public class Host {
    public static void playWavFiles() {
        // The provider is global to the shadow, so register it before any player gets a source.
        // The lambda may not throw checked exceptions, so it rethrows IOException unchecked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                return new ShadowMediaPlayer.MediaInfo(wavDurationMs(ReflectionHelpers.getField(source, "dataSource")), 0);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        });
    }

    /** The duration of a WAV file: its data chunk's size over the byte rate of its fmt chunk. */
    public static int wavDurationMs(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            // Skips the RIFF tag, the total size and the WAVE tag.
            in.skipBytes(12);
            long byteRate = 0;
            while (true) {
                byte[] id = new byte[4];
                in.readFully(id);
                // Chunk fields are little-endian, but DataInputStream reads big-endian.
                int size = Integer.reverseBytes(in.readInt());
                // Example: 576000 data bytes at 96000 bytes/s give 576000 * 1000 / 96000 = 6000
                // ms. Multiplying as a long keeps size * 1000 from overflowing an int.
                if (new String(id).equals("data")) return (int) (size * 1000L / byteRate);
                if (new String(id).equals("fmt ")) {
                    // Skips the format and channel count (2 bytes each) and the sample rate (4
                    // bytes) to reach the byte rate. Those 12 bytes are then taken off what is
                    // left to skip.
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                    size -= 12;
                }
                // A chunk of odd size is followed by one pad byte.
                in.skipBytes(size + (size & 1));
            }
        }
    }
}
