/*
 * Records microphone audio as 16-bit mono PCM to a file, then replays it or saves it with a voice
 * effect that only changes the playback sample rate. A click on record or save first passes a
 * permission check, then stores the view id and shows an ad; when onPendingActionReady runs,
 * handlePendingClick acts on that id on the next frame. Recording runs on a worker thread that
 * loops while the recording flag is set, and once it ends the samples are reloaded into audioData
 * on another thread. Effect items rebuild audioTrack at the chosen rate and stream audioData to
 * it, and save writes the same samples behind a WAV header that carries that rate.
 */
package tai.mengzhu.circle.activty;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.quexin.pickmedialib.FileUtils;
import com.quexin.pickmedialib.MediaUtils;
import com.yemfno.hhinag.iss.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.ad.AdActivity;
import tai.mengzhu.circle.adapter.VoiceEffectAdapter;
import tai.mengzhu.circle.data.PermissionUtil;
import tai.mengzhu.circle.entity.ProductModel;

public class VoiceChangeActivity extends AdActivity {

    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.ib_record)
    QMUIAlphaTextView record;
    @BindView(R.id.c_time)
    Chronometer tvTime;
    @BindView(R.id.recycler_voice)
    RecyclerView recycler_voice;
    @BindView(R.id.save)
    QMUIAlphaTextView save;
    /**
     * Set and cleared on the UI thread in handlePendingClick; the recorder thread's loop runs
     * while it stays true, and onDestroy clears it too.
     */
    private boolean recording = false;
    /**
     * Gates effects and saving: false during a take and until a take ends, true afterwards.
     */
    private volatile boolean hasRecording = false;
    /**
     * Static and replaced in initView, so every opening of the screen records to a new file.
     */
    private static File pcmFile;
    /**
     * Null means "reload from pcmFile"; ensureAudioLoaded reads it again only in that case.
     */
    private volatile short[] audioData;
    /**
     * Shared by playback, save and the lifecycle methods; each play or save replaces it with a new
     * track.
     */
    private static AudioTrack audioTrack;
    /**
     * True when no playback is in progress; playAudio and onPause read it before stopping the
     * track.
     */
    private boolean stopped = true;
    /**
     * Recording always uses 11025 Hz, so this value sets the effect: at 22050 the same samples
     * play twice as fast and an octave higher.
     */
    private int sampleRate = 11025;
    private String pcmPath;
    private VoiceEffectAdapter voiceAdapter;
    // 延迟点击的 View id，在 onPendingActionReady 中处理
    private int pendingViewId = View.NO_ID;

    /**
     * Loads the samples first because their count sets the buffer size, then builds a mono 16-bit
     * streaming track at the current sampleRate.
     */
    private void initAudioTrack() {
        ensureAudioLoaded();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                audioData.length,
                AudioTrack.MODE_STREAM);
    }

    /**
     * Reads pcmFile as big-endian shorts, the byte order DataOutputStream used in recordAudio. On
     * an IOException the partly filled array is still published, with unread samples left at zero.
     */
    private void loadAudioData() {
        // Two bytes per sample, so a 44100-byte file gives 22050 shorts. An odd trailing byte is
        // dropped.
        // Filled here and published after, so no other thread sees a half-filled array.
        short[] data = new short[(int) (pcmFile.length() / 2)]; // 16-bit samples
        try {
            FileInputStream fis = new FileInputStream(pcmFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DataInputStream dis = new DataInputStream(bis);

            int i = 0;
            while (dis.available() > 0) {
                data[i] = dis.readShort();
                i++;
            }
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioData = data;
    }

    /**
     * Eight labels in a four-column grid give two rows; positions 0 to 7 map to sample rates in
     * onVoiceItemClick.
     */
    private void initVoiceList() {
        List<String> list = new ArrayList<>();
        list.addAll(Arrays.asList("正常", "搞笑", "大叔", "萝莉", "机器人", "空灵", "混合", "恐怖"));
        voiceAdapter = new VoiceEffectAdapter(list);
        recycler_voice.setLayoutManager(new GridLayoutManager(activity, 4));
        recycler_voice.setAdapter(voiceAdapter);
        voiceAdapter.setOnItemClickListener((adapter, view, i) -> onVoiceItemClick(adapter, view, i));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_voice;
    }

    @Override
    protected void initView() {
        topBar.setTitle("录音变声");
        topBar.addLeftBackImageButton().setOnClickListener(view -> onTopBarBack(view));
        // The name comes from the current time in milliseconds, so a new take never overwrites an
        // older file.
        pcmPath = App.getInstance().getPcmDir() + System.currentTimeMillis() + ".pcm";
        pcmFile = new File(pcmPath);
        // 后台预加载音频数据
        loadAudioAsync();
        initVoiceList();
    }

    /**
     * Keeps file reading off the UI thread. At start no take exists yet, so File.length is 0,
     * opening the file fails, and audioData becomes an empty array.
     */
    private void loadAudioAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ensureAudioLoaded();
            }
        }).start();
    }

    /**
     * A non-null array, even an empty one, is kept; only the null set by recordAudio after a take
     * forces a fresh read.
     */
    private void ensureAudioLoaded() {
        if (audioData == null) {
            loadAudioData();
        }
    }

    /**
     * Posting to topBar runs the stored click after the current message, once the ad flow has
     * returned.
     */
    @Override
    protected void onPendingActionReady() {
        super.onPendingActionReady();
        // 下一帧处理延迟点击
        topBar.post(() -> handlePendingClick());
    }

    /**
     * Consumes the id stored by onPermissionGranted. It is reset to View.NO_ID at the end, so one
     * click runs once.
     */
    private void handlePendingClick() {
        // Nothing is pending when no permitted click came before the ad.
        if (pendingViewId == View.NO_ID) return;
        // The record button toggles: clearing recording lets the worker's loop end and finish the
        // file.
        if (pendingViewId == R.id.ib_record) {
            if (recording) {
                recording = false;
                record.setText("开始录音");
            } else {
                recording = true;
                // Cleared before the worker starts, so effects and save are refused until this
                // take is complete.
                hasRecording = false;
                record.setText("结束录音");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Storage is prepared on the worker before the file is created in
                        // recordAudio.
                        App.getInstance().prepareStorage();
                        recordAudio();
                    }
                }).start();
            }
        } else if (pendingViewId == R.id.save) {
            saveRecording();
        }
        pendingViewId = View.NO_ID;
    }

    private void onTopBarBack(View view) {
        finish();
    }

    /**
     * Refused until a take has finished. Otherwise the item is highlighted, its rate is chosen and
     * playback starts at once.
     */
    private void onVoiceItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (!hasRecording) {
            Toast.makeText(activity, "您还没有录音，请先录音", Toast.LENGTH_SHORT).show();
            return;
        } else {
            voiceAdapter.setSelectedPosition(position);
        }
        // Against the 11025 Hz recording, 5000 plays at about 0.45 speed and lower in pitch, and
        // 41000 at about 3.7 times. Positions 2 and 6 give the same rate, and a position outside 0
        // to 7 keeps the previous rate.
        switch (position) {
            case 0:
                sampleRate = 11025;
                break;
            case 1:
                sampleRate = 22050;
                break;
            case 2:
                sampleRate = 6050;
                break;
            case 3:
                sampleRate = 41000;
                break;
            case 4:
                sampleRate = 8500;
                break;
            case 5:
                sampleRate = 30000;
                break;
            case 6:
                sampleRate = 6050;
                break;
            case 7:
                sampleRate = 5000;
                break;
        }
        playAudio();
    }

    /**
     * Both the record and the save button arrive here. Recording needs RECORD_AUDIO, plus either
     * MANAGE_EXTERNAL_STORAGE or WRITE_EXTERNAL_STORAGE.
     */
    @OnClick
    public void onClick(View view) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || !(ContextCompat.checkSelfPermission(activity, Manifest.permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            new QMUIDialog.MessageDialogBuilder(activity).setTitle("标题").setMessage("未授予麦克风权限及储存权限，无法录音").addAction("取消", (dialog, index) -> dialog.dismiss()).addAction("去授权", (dialog, index) -> {
                dialog.dismiss();
                // After the user grants the permissions, the same view goes on as if permission
                // had been present.
                PermissionUtil.requestPermissions(activity, () -> onPermissionGranted(view), Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
            }).show();
            return;
        }
        onPermissionGranted(view);
    }

    /**
     * The click is not handled here; the stored id is used in handlePendingClick after the ad.
     */
    private void onPermissionGranted(View view) {
        pendingViewId = view.getId();
        showAd();
    }

    /**
     * A track still playing is stopped and released before the worker builds a new one at the new
     * rate.
     */
    private void playAudio() {
        if (!this.stopped && audioTrack != null &&
                audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                this.stopped = true;
                audioTrack.stop();
                audioTrack.release();
            }

        }
        // A new track is made and started before any data is written; in stream mode write blocks
        // until every sample is queued.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initAudioTrack();

                audioTrack.play();
                stopped = false;
                // Mono makes one frame one sample, so the marker falls on the last sample;
                // reaching it stops and releases the track.
                audioTrack.setNotificationMarkerPosition(audioData.length);
                audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                    @Override
                    public void onMarkerReached(AudioTrack track) {
                        if (audioTrack != null &&
                                audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                            stopped = true;
                            try {
                                audioTrack.stop();
                                audioTrack.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onPeriodicNotification(AudioTrack track) {

                    }
                });
                audioTrack.write(audioData, 0, audioData.length);
            }
        }).start();

    }

    private void saveRecording() {
        if (!hasRecording) {
            Toast.makeText(activity, "您还没有录音，请先录音", Toast.LENGTH_SHORT).show();
        } else {
            // The WAV header reads the channel count from audioTrack, so a track must exist first.
            // The header rate is the selected sampleRate, so the saved file keeps the chosen
            // effect.
            // A track still playing an effect is released before the field is replaced.
            if (audioTrack != null) audioTrack.release();
            initAudioTrack();
            writeWavFile();

        }
    }

    /**
     * Set on each save; the WAV file name is built from it.
     */
    private String fileName;

    /**
     * Writes a 44-byte header, then the samples. RandomAccessFile writes big-endian, so each
     * number is byte-reversed into the little-endian order WAV uses.
     */
    private void writeWavFile() {
        try {
            byte[] bytes = shortsToBytes(audioData, audioData.length);
            fileName = FileUtils.createFileName();
            String wavPath = App.getInstance().getSavePath() + "/" + fileName + ".wav";

            RandomAccessFile randomAccessFile = new RandomAccessFile(wavPath, "rw");
            randomAccessFile.setLength(0); // 清空文件

            // WAV 文件头
            randomAccessFile.writeBytes("RIFF");
            // Until the data is written its size is unknown, so zero holds the place.
            randomAccessFile.writeInt(0); // 填充 4 字节的 RIFF 块长度，稍后更新
            randomAccessFile.writeBytes("WAVE");
            randomAccessFile.writeBytes("fmt ");
            randomAccessFile.writeInt(Integer.reverseBytes(16)); // 16 表示 fmt 块的长度
            randomAccessFile.writeShort(Short.reverseBytes((short) 1)); // 1 表示 PCM 编码
            randomAccessFile.writeShort(Short.reverseBytes((short) audioTrack.getChannelCount())); // 通道数
            randomAccessFile.writeInt(Integer.reverseBytes(sampleRate)); // 采样率
            // Mono at 22050 Hz gives 22050 * 16 * 1 / 8 = 44100 bytes per second, and a block size
            // of 2.
            randomAccessFile.writeInt(Integer.reverseBytes(sampleRate * 16 * audioTrack.getChannelCount() / 8)); // 字节率
            randomAccessFile.writeShort(Short.reverseBytes((short) (16 * audioTrack.getChannelCount() / 8))); // 块大小
            randomAccessFile.writeShort(Short.reverseBytes((short) 16)); // 位每采样
            randomAccessFile.writeBytes("data");
            randomAccessFile.writeInt(0); // 填充 data 块长度，稍后更新
            // For 22050 samples this is 44100 bytes, so the RIFF size written below is 36 + 44100
            // = 44136.
            randomAccessFile.write(bytes);

            // 更新 RIFF 块长度和 data 块长度
            randomAccessFile.seek(4);
            // Offset 4 is the RIFF size field, which counts everything after its own 8 bytes.
            randomAccessFile.writeInt(Integer.reverseBytes(36 + bytes.length)); // 更新 RIFF 块长度
            // Offset 40 is the data size field: 12 bytes of RIFF header, 24 of fmt chunk and the
            // 4-byte "data" tag.
            randomAccessFile.seek(40);
            randomAccessFile.writeInt(Integer.reverseBytes(bytes.length)); // 更新 data 块长度
            randomAccessFile.close();
            // After the media scan, a ProductModel entry with path, file name and time is stored
            // for the saved-voice list.
            MediaUtils.refreshMedia(activity, wavPath);
            ProductModel productModel = new ProductModel();
            productModel.path = wavPath;
            productModel.title = wavPath.substring(wavPath.lastIndexOf("/") + 1);
            productModel.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            productModel.save();
            if (wavPath.contains("/storage/emulated/0")) {
                wavPath.replace("/storage/emulated/0", "内部储存");
            }
            Toast.makeText(activity, "保存成功，请前往我的语音查看", Toast.LENGTH_SHORT).show();
            // The screen closes only on success; a failure shows a toast and keeps the take.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Packs samples low byte first. For example, 0x1234 becomes 0x34, 0x12, and -2 becomes 0xFE,
     * 0xFF, because the cast keeps only the low 8 bits of the arithmetic shift.
     */
    private byte[] shortsToBytes(short[] shorts, int length) {
        byte[] bytes = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            bytes[i * 2] = (byte) (shorts[i] & 0x00FF);
            bytes[i * 2 + 1] = (byte) (shorts[i] >> 8);
        }
        return bytes;
    }

    /**
     * Runs on a worker thread until recording is cleared, appending each read block to pcmFile as
     * big-endian shorts.
     */
    private void recordAudio() {
        AudioRecord audioRecord = null;
        try {
            pcmFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(pcmFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            DataOutputStream dos = new DataOutputStream(bos);

            // The minimum size is in bytes but is used as a count of shorts, so each read asks for
            // that many samples.
            int bufferSize = AudioRecord.getMinBufferSize(11025, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            short[] buffer = new short[bufferSize];
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 11025, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            // The chronometer is a view, so it is started on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvTime.setBase(SystemClock.elapsedRealtime());
                    tvTime.start();
                }
            });
            while (recording) {
                // read returns the count of samples read, or a negative error code; a negative
                // value skips the write loop.
                int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
                for (int i = 0; i < bufferReadResult; i++) {
                    dos.writeShort(buffer[i]);
                }
            }

            // Stop recording
            if (!recording) {
                audioRecord.stop();
                audioRecord.release();
                dos.close();
                // Dropping the old samples makes the next load read this take.
                audioData = null;
                // Set only now, so no effect or save uses the previous samples.
                hasRecording = true;
                // 录音结束后后台加载音频数据，供保存/播放使用
                loadAudioAsync();
                tvTime.stop();
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.i("VoiceChangeActivity", "startRecord: ");
            if (audioRecord != null) audioRecord.release();
        }

    }

    /**
     * Releases the shared track after the activity ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends a take still running, so its thread stops and releases the microphone.
        recording = false;
        if (audioTrack != null) {
            audioTrack.release();
        }
    }

    /**
     * Uses the same guard as playAudio, so leaving the screen stops the sound.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!stopped && audioTrack != null &&
                audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                stopped = true;
                audioTrack.stop();
                audioTrack.release();
            }
        }
    }
}
