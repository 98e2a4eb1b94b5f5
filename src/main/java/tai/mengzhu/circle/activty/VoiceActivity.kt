/*
 * Lets the user preview a voice effect on one audio file, choose a time range, and save that range
 * with the effect as a new WAV file. Choosing an effect runs FFmpeg on the whole source file into
 * a temporary WAV, which preparePlayer loads and plays; choosing position 0 goes back to the
 * source file. A CropView reports the chosen range through onCropChanged into cropStart and
 * cropEnd, and the seek bar, the 50 ms progress ticker and saveCutAudio all read those two fields.
 * Saving asks for storage permission and calls showAd(), and onPendingActionReady starts
 * saveCutAudio, which runs FFmpeg again on the source file with both the range and the effect.
 */
package tai.mengzhu.circle.activty

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.FileUtils
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaUtils
import com.quexin.pickmedialib.PickerContract
import com.yemfno.hhinag.iss.R
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity
import tai.mengzhu.circle.App
import tai.mengzhu.circle.ad.AdActivity
import tai.mengzhu.circle.adapter.TransformAdapter
import tai.mengzhu.circle.data.ContentData
import tai.mengzhu.circle.data.PermissionUtil
import tai.mengzhu.circle.entity.ProductModel
import tai.mengzhu.circle.view.CropView

/**
 * Implements CropListener so the CropView set up in loadMedia or preparePlayer can send range
 * changes to onCropChanged.
 */
@SuppressLint("SetTextI18n")
class VoiceActivity : AdActivity(), CropView.CropListener {
    /**
     * One player instance is reused for every file through reset(), and onDestroy releases it.
     */
    private val mediaPlayer = MediaPlayer()
    /**
     * Path of the file the preview player has loaded by preparePlayer: either the source path or
     * an FFmpeg output under the temp path, which is deleted once it is replaced or saved.
     */
    private var mediaPath = ""
    private lateinit var mediaModel: MediaModel
    /**
     * Guards the prepared listeners so their setup runs once per load, and callers set it to false
     * before they load a new file.
     */
    private var prepared = false
    /**
     * Playback position saved in onPause when playing, and restored in onResume.
     */
    private var pausedPosition = 0
    /**
     * Created on first use by viewById.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // 定时器（每50ms刷新一次，约20fps）
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper for each tick. While the user drags the seek bar it skips the
        // update, so the tick does not overwrite the thumb.
        override fun handleMessage(msg: Message) {
            if (tracking) return
            val currentPos = mediaPlayer.currentPosition
            // 未在播放或播放到裁剪结束点
            if (!mediaPlayer.isPlaying || currentPos >= cropEnd) {
                if (mediaPlayer.isPlaying) mediaPlayer.pause()
                mediaPlayer.seekTo(cropStart)
                viewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
                viewById<TextView>(R.id.tv_play).text = "播放：${MediaUtils.formatTime(cropStart)}"
                viewById<SeekBar>(R.id.sb_music).progress = 0
                return
            }
            viewById<TextView>(R.id.tv_play).text = "播放：${MediaUtils.formatTime(currentPos)}"
            // Progress is relative to the crop start. For example, cropStart 2000 and position
            // 5000 give progress 3000, which fits the max of cropEnd minus cropStart set in
            // onCropChanged.
            viewById<SeekBar>(R.id.sb_music).progress = currentPos - cropStart
        }
    }
    private lateinit var adapter: TransformAdapter
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch.
     */
    private var tracking = false
    /**
     * Once set by startProgressTimer, it stays true until onDestroy, so later play clicks do not
     * schedule a second ticker.
     */
    private var timerRunning = false
    /**
     * Adapter position of the effect last applied by applyVoiceChange; saveCutAudio reads its
     * FFmpeg filter from this position.
     */
    private var selectedIndex = 0

    /**
     * The crop range is in milliseconds within the current file, and every load resets it to 0
     * through the full duration.
     */
    private var cropStart = 0
    private var cropEnd = 0
    /**
     * Null until the first startProgressTimer call, which creates the pool through
     * stopProgressTimer(false).
     */
    private var executor: ScheduledThreadPoolExecutor? = null
    /**
     * Holds only the latest FFmpeg job, whether preview or save, so onDestroy disposes only that
     * one.
     */
    private var ffmpegSubscriber: RxFFmpegSubscriber? = null


    /**
     * A null context does nothing; the model goes under the "Model" key read in initView.
     */
    companion object Launcher{
        fun start(context: Context?, model: MediaModel) {
            context?.startActivity<VoiceActivity>("Model" to model)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_voice

    override fun initView() {
        viewById<QMUITopBarLayout>(R.id.top_bar).setTitle("音频变声")
        viewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton()
            .setOnClickListener { finish() }
        // Without a MediaModel under the "Model" key there is nothing to edit, so the screen
        // closes before any field that needs mediaModel is used.
        val parcelableExtra = intent.getParcelableExtra<MediaModel>("Model")
        if (null == parcelableExtra) {
            finish()
            return
        }
        mediaModel = parcelableExtra
        loadMedia()
        // This call must come before any picker result, because setupListeners initialises the
        // lateinit adapter that the result callback uses.
        setupListeners()
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.run {
            (getChildAt(0) as? SwipeBackLayout)?.setEnableSwipeBack(false)
        }
        // The refresh is deferred with post, so it runs after initView returns and the CropView
        // has been laid out.
        viewById<CropView>(R.id.crop_view).post { viewById<CropView>(R.id.crop_view).refresh() }
        // 选择媒体文件（更新选中项）
        val audioPickerLauncher = registerForActivityResult(PickerContract()
        ) { result ->
            if (result.isSuccess()) {
                val pickerModel = result.getResultData()[0]
                // Picking the file that is already loaded is ignored, so the current effect and
                // crop stay as they are.
                if (mediaModel.path.equals(pickerModel.path)) return@registerForActivityResult
                mediaModel = pickerModel
                prepared = false
                loadMedia()
                // A new file starts on the original-voice item, because any earlier effect was
                // applied to the old file.
                adapter.select(0) // 选中原声项
            }
        }
        viewById<LinearLayout>(R.id.ll_pick).setOnClickListener(
            PickerClickListener(
                audioPickerLauncher
            )
        )
        showBanner(viewById<FrameLayout>(R.id.banner_view), findViewById(R.id.bannerView2))
    }

    override fun onPendingActionReady() {
        super.onPendingActionReady()
        // Posted to the top bar, so the save starts on the main thread after the current callback
        // has returned.
        viewById<QMUITopBarLayout>(R.id.top_bar).post { saveCutAudio() }
    }

    // 按id查找视图并缓存结果
    @Suppress("UNCHECKED_CAST")
    fun <T : View> viewById(id: Int): T {
        // A null lookup result is cached too, but a null entry triggers findViewById again on the
        // next call. The cast is unchecked, so asking for the wrong type fails with a
        // ClassCastException at the caller.
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view as T
    }

    private fun loadMedia() {
        // reset() returns the player to the idle state that setDataSource needs, so the same
        // player can take a newly picked file.
        mediaPlayer.reset()
        mediaPlayer.setDataSource(mediaModel.path)
        mediaPlayer.isLooping = false
        // Preparation is synchronous and blocks the calling thread until the file is ready.
        mediaPlayer.prepare()
        // Sets every time label and the seek bar to the full duration, and makes the whole file
        // the crop range.
        mediaPlayer.setOnPreparedListener {
            if (prepared) return@setOnPreparedListener
            val duration = mediaPlayer.duration
            viewById<TextView>(R.id.tv_crop).text = "已选：${MediaUtils.formatTime(duration)}"
            viewById<TextView>(R.id.tv_play).text = "播放：00:00:00"
            viewById<TextView>(R.id.tv_all).text = "全部：${MediaUtils.formatTime(duration)}"
            viewById<TextView>(R.id.tv_time1).text = "00:00:00"
            viewById<TextView>(R.id.tv_time2).text = MediaUtils.formatTime(duration)
            viewById<SeekBar>(R.id.sb_music).max = duration
            viewById<SeekBar>(R.id.sb_music).progress = 0
            viewById<CropView>(R.id.crop_view).setup(mediaPlayer.duration, this)
            cropStart = 0
            cropEnd = mediaPlayer.duration
            prepared = true
        }
        mediaPlayer.setOnCompletionListener {
            viewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
        }
        viewById<TextView>(R.id.tv_title).text = mediaModel.title
    }

    private fun setupListeners() {

        // Toggles play and pause, and the icon always shows the action the next click will take.
        viewById<QMUIAlphaImageButton>(R.id.btn_play).setOnClickListener {
            if (mediaPlayer.isPlaying) {
                viewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
            } else {
                viewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                startProgressTimer()
            }
        }
        viewById<SeekBar>(R.id.sb_music).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Shows the relative progress. For example, progress 1500 reads as 1.5 s into the
                // crop.
                viewById<TextView>(R.id.tv_time1).text = MediaUtils.formatTime(
                    progress
                )
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                tracking = true
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                tracking = false
                // Turns the relative thumb position into an absolute one. For example, cropStart
                // 3000 and progress 1500 seek to 4500.
                mediaPlayer.seekTo(cropStart + seekBar.progress)
            }
        })
        adapter = TransformAdapter(ContentData.getTransformTypes())
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Playback is paused before the effect changes, because the player is about to be
                // reset.
                if (mediaPlayer.isPlaying) {
                    viewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
                    mediaPlayer.pause()
                }
                // Acts only when select returns true for the tapped position.
                if (this@VoiceActivity.adapter.select(position)) {
                    if (position != 0){
                        // Each effect is rendered from mediaModel.path, the untouched source, so
                        // effects never stack on an earlier output.
                        selectedIndex = position
                        applyVoiceChange()
                    }else{
                        // Position 0 is the original voice, so the source file is replayed without
                        // running FFmpeg.
                        mediaPath = mediaModel.path
                        preparePlayer()
                    }
                }
            }
        })
        // Effects are shown four per row.
        viewById<RecyclerView>(R.id.recycler_voice).layoutManager =
            GridLayoutManager(this, 4)
        (viewById<RecyclerView>(R.id.recycler_voice).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(
            false
        )
        // Change animations are turned off above, so re-binding items after a selection does not
        // cross-fade them.
        viewById<RecyclerView>(R.id.recycler_voice).adapter = adapter
        viewById<QMUIAlphaTextView>(R.id.tv_save).setOnClickListener {
            // Nothing is saved while the original voice is selected.
            if (adapter.getSelectPosition()==0){
                showNormalTip(viewById<QMUITopBarLayout>(R.id.top_bar),"没有变声，无需保存")
                return@setOnClickListener
            }
            // The range must be at least 1000 ms, because saveCutAudio truncates to whole seconds.
            // For example, a 700 ms range would give "-t 0".
            if (cropEnd - cropStart >= 1000) {
                PermissionUtil.requestPermissions(this@VoiceActivity, object :
                    PermissionUtil.PermissionCallback {
                    override fun onGranted() {
                        showAd()
                    }
                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            } else {
                showNormalTip(
                    viewById<QMUITopBarLayout>(R.id.top_bar),
                    "裁剪时长最短1秒钟"
                )
            }
        }
    }

    private fun saveCutAudio() {
        showLoading("保存中")
        val outputFile = App.getInstance().getSavePath() +
            "/${FileUtils.createFileName()}.wav"
        // Renders from the source file, not from the preview WAV, and applies the range and the
        // effect in one FFmpeg pass.
        val commandList = RxFFmpegCommandList()
            .append("-i").append(mediaModel.path)   // -i 文件路径
            .append("-ss").append((cropStart/1000).toString())
            .append("-t").append(((cropEnd - cropStart)/1000).toString())
        // An effect item with a null or empty cmd adds no filter, and the file is then cut only.
        val cmd = adapter.getItem(selectedIndex).cmd
        if (!cmd.isNullOrEmpty()) {
            commandList
                .append("-filter_complex").append(cmd)
        }
        commandList
            .append(outputFile)   // 输出文件路径
        ffmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onCancel() {
                println("Voice-save-onCancel")
            }

            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(viewById<QMUITopBarLayout>(R.id.top_bar),"音频有误或已被处理过！")
            }

            override fun onFinish() {
                println("Voice-save-onFinish")
                hideLoading()
                // The temporary preview file is no longer needed once the saved file has been
                // written.
                if (mediaPath.startsWith(App.getInstance().getTempPath())) FileUtils.deleteFile(mediaPath)
                // The new file is handed to MediaUtils.refreshMedia, then recorded as a
                // ProductModel with its file name as title and the current local time.
                MediaUtils.refreshMedia(activity,outputFile)
                val model = ProductModel()
                model.path = outputFile
                model.title = outputFile.substring(outputFile.lastIndexOf("/") + 1)
                val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                model.time = fmt.format(Date())
                model.save()
                if (outputFile.startsWith("/storage/emulated/0")) outputFile.replace(
                    "/storage/emulated/0",
                    "内部储存"
                )
                Toast.makeText(
                    activity,
                    "保存成功，请前往我的语音查看", Toast.LENGTH_SHORT
                ).show()
                // Closes the screen after a successful save; onDestroy then releases the player.
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Voice-save-progress: $progress")
            }
        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(commandList.build())
            .subscribe(
                ffmpegSubscriber!!
            )
    }

    // 事件监听器
    override fun onCropChanged(startMs: Int, endMs: Int) {
        // The player seeks only when the start moves, so dragging just the end leaves playback
        // where it is.
        if (cropStart != startMs) {
            // 裁剪开始点改变时跳转
            cropStart = startMs
            mediaPlayer.seekTo(startMs)
        }
        if (cropEnd != endMs) cropEnd = endMs
        // Shows the length of the range, not its end. For example, start 2000 and end 9000 show 7
        // s, and the seek bar max becomes 7000.
        viewById<TextView>(R.id.tv_time2).text = MediaUtils.formatTime(cropEnd - cropStart)
        viewById<TextView>(R.id.tv_crop).text =
            "已选：${viewById<TextView>(R.id.tv_time2).text}"
        viewById<TextView>(R.id.tv_play).text = "播放：" + MediaUtils.formatTime(cropStart)
        viewById<SeekBar>(R.id.sb_music).max = cropEnd - cropStart
    }

    private fun startProgressTimer() {
        if (!timerRunning) {
            // This must be set before stopProgressTimer(false), which acts only while timerRunning
            // is true; that call creates the executor used on the next line.
            timerRunning = true
            stopProgressTimer(false)
            // The pool thread only posts a message, so all view and player work happens in
            // progressHandler on the main thread, starting at once and then every 50 ms.
            executor!!.scheduleAtFixedRate(
                {progressHandler.sendEmptyMessage(0)}, 0,
                50, TimeUnit.MILLISECONDS
            )
        }
    }

    /**
     * cancel true leaves executor null and the timer stopped. False replaces it with a fresh
     * two-thread pool and keeps the timer running, so onDestroy still shuts that pool down.
     * shutdown() also cancels the periodic tick by default.
     */
    private fun stopProgressTimer(cancel: Boolean) {
        if (timerRunning) {
            timerRunning = !cancel
            try {
                if (null != executor) {
                    executor!!.shutdown()
                    executor = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (!cancel) executor = ScheduledThreadPoolExecutor(2)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ticker stops and queued ticks are cleared before the player is released, because
        // handleMessage reads mediaPlayer.
        stopProgressTimer(true)
        ffmpegSubscriber?.dispose()
        progressHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
    }

    override fun onPause() {
        // Only a playing player records a position; otherwise the value from an earlier pause, or
        // 0, stays.
        if (mediaPlayer.isPlaying) {
            viewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
            pausedPosition = mediaPlayer.currentPosition
            mediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mediaPlayer.seekTo(pausedPosition)
    }

    /**
     * Loads mediaPath instead of the source file, and unlike loadMedia it sets the listeners
     * before prepare.
     */
    private fun preparePlayer(){
        // Cleared first so the prepared listener below runs its setup for this file.
        prepared = false
        mediaPlayer.reset()
        mediaPlayer.setDataSource(mediaPath)
        mediaPlayer.isLooping = false
        mediaPlayer.setOnPreparedListener {
            if (prepared) return@setOnPreparedListener
            val duration = mediaPlayer.duration
            viewById<TextView>(R.id.tv_crop).text = "已选：${MediaUtils.formatTime(duration)}"
            viewById<TextView>(R.id.tv_play).text = "播放：00:00:00"
            viewById<TextView>(R.id.tv_all).text = "全部：${MediaUtils.formatTime(duration)}"
            viewById<TextView>(R.id.tv_time1).text = "00:00:00"
            viewById<TextView>(R.id.tv_time2).text = MediaUtils.formatTime(duration)
            viewById<SeekBar>(R.id.sb_music).max = duration
            viewById<SeekBar>(R.id.sb_music).progress = 0
            viewById<CropView>(R.id.crop_view).setup(mediaPlayer.duration, this)
            cropStart = 0
            cropEnd = mediaPlayer.duration
            prepared = true
            // Starts playback by going through the play button, which also starts the progress
            // ticker the first time.
            viewById<QMUIAlphaImageButton>(R.id.btn_play).performClick()
        }
        mediaPlayer.setOnCompletionListener {
            viewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
        }
        mediaPlayer.prepare()
    }

    /**
     * Renders the chosen effect over the whole source file into the temp path, with no -ss or -t,
     * so the crop can still be chosen afterwards.
     */
    private fun applyVoiceChange() {
        showLoading("变声中")
        val outputFile = App.getInstance().getTempPath() +
            "/${FileUtils.createFileName()}.wav"
        val commandList = RxFFmpegCommandList()
            .append("-i").append(mediaModel.path)   // -i 文件路径
        val cmd = adapter.getItem(selectedIndex).cmd
        if (!cmd.isNullOrEmpty()) {
            commandList
                .append("-filter_complex").append(cmd)
        }
        commandList
            .append(outputFile)   // 输出文件路径

        ffmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onCancel() {
                println("Voice-change-onCancel")
            }

            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(viewById<QMUITopBarLayout>(R.id.top_bar),"音频有误或已被处理过！")
            }

            override fun onFinish() {
                println("Voice-change-onFinish")
                hideLoading()
                // The earlier preview output is deleted before mediaPath moves to the new one, so
                // only one temp WAV is kept.
                if (mediaPath.startsWith(App.getInstance().getTempPath())) {
                    FileUtils.deleteFile(mediaPath)
                }
                mediaPath = outputFile
                // Loads the new preview and plays it; the crop is reset to its full length.
                preparePlayer()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Voice-change-progress: $progress")
            }
        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(commandList.build())
            .subscribe(
                ffmpegSubscriber!!
            )
    }

}
