/*
 * Runs a screen for recording a voice clip, playing it back, previewing sound effects on it and
 * saving an effect-applied copy. The record button steps a four-state machine (RecordEnum) through
 * changeRecordStatus, with RecordUtils doing recording and playback, and statusListener feeding
 * samples to the wave view and the saved file path into mCurVoicePath. The OK button opens a popup
 * whose ViewPager holds grids of effect names built from VoiceFileStore.voiceNames, eight per
 * page. Tapping an effect starts a VoiceChangeRunnable on a new thread that plays the file through
 * VoiceTools. Save converts the file with the chosen mode in an AsyncTask, and save and delete
 * both announce the change with a local broadcast.
 */
package com.cytedex.fmod.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.dotools.umlibrary.UMPostUtils
import com.cytedex.fmod.VoiceFileStore
import com.cytedex.fmod.adapter.VoiceVPAdapter
import com.cytedex.fmod.changevoice.VoiceTools
import com.cytedex.fmod.dialog.SureDialog
import com.cytedex.fmod.utils.FileUtils
import com.cytedex.fmod.utils.RecordUtils
import com.cytedex.fmod.utils.ScreenUtils
import com.cytedex.fmod.utils.TimeUtils
import com.cytedex.fmod.view.WaveView
import com.wj.fmod.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import tech.oom.idealrecorder.StatusListener
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Fields marked internal are read and written by VoiceChangeRunnable from its worker thread as
 * well as by the click handlers here.
 */
class RecordFrag : Fragment() {
    /**
     * All three are requested with request code 1 when the record button finds RECORD_AUDIO
     * missing; only RECORD_AUDIO is checked before that request.
     */
    internal val permissions: Array<String> = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
    private var mTitle: TextView? = null
    private var mDelBtn: ImageView? = null
    private var mSaveBtn: Button? = null
    private var mLoading: ProgressBar? = null

    private var mTimeTxt: TextView? = null
    private var mRecordBtn: ImageView? = null
    private var mOkBtn: ImageView? = null
    internal var mVoicePager: ViewPager? = null
    private var mRetryRecord: Button? = null
    private var mEditBtnLayout: LinearLayout? = null
    private var mPage1: ImageView? = null
    private var mPage2: ImageView? = null
    private var mPage3: ImageView? = null

    /**
     * Current step of the record button's state machine; changeRecordStatus is the only method
     * here that writes it, and the record button branches on it.
     */
    var mCurRecordStatus: RecordEnum = RecordEnum.NOTHING
    /**
     * Path of the last saved recording, set by onFileSaveSuccess and cleared after save, delete or
     * retry; while it is empty, playback and deletion do nothing.
     */
    internal var mCurVoicePath: String = ""
    internal var seconds: Int = 0
    internal var mWaveView: WaveView? = null
    var mSubscribe: Disposable? = null
    /**
     * Set and cleared by VoiceChangeRunnable and read on the UI thread to decide whether
     * VoiceTools.voiceStop is needed before another action.
     */
    internal var isVoiceChangePlaying: Boolean = false
    /**
     * Name of the last tapped effect, which saveVoiceChange appends to the output file name.
     */
    internal var mCurVoiceName: String = "原声"
    internal var currentMilliseconds: Long = 0
    var mVoicePopupWindow: PopupWindow? = null
    var mVoiceAdapter: VoiceAdapter? = null
    var mVoiceAdapter1: VoiceAdapter? = null
    var mVoiceAdapter2: VoiceAdapter? = null
    var mHandler: Handler? = null

    /**
     * Pager page whose adapter had the latest tap; adapters for other pages hide their highlight.
     */
    var mCurVoicePageIndex = 0
    /**
     * Effect mode passed to VoiceTools: 0 at start and after retry, set by VoiceChangeRunnable on
     * each tap, and -1 after a save, which the Save button treats as no effect chosen.
     */
    internal var mCurVoiceMode: Int = 0

    /**
     * Callbacks from the recorder started by the record button; isRecordError carries an error
     * forward so onStopRecording can tell a failed take from a normal stop.
     */
    internal val statusListener = object : StatusListener() {
        var isRecordError = false

        // Shows the recording state and starts the on-screen clock once recording has begun.
        override fun onStartRecording() {
            changeRecordStatus(RecordEnum.RECORD)
            countTimer()
        }

        override fun onStopRecording() {
            // Whole seconds, truncated: 4500 ms gives 4.
            seconds = (currentMilliseconds / 1000).toInt()
            currentMilliseconds = 0
            mSubscribe?.dispose()

            // After an error the take drops back to NOTHING and the flag is reset for the next
            // take; a normal stop goes to PAUSE so the file can be played.
            if (isRecordError) {
                isRecordError = false
                changeRecordStatus(RecordEnum.NOTHING)
                RecordUtils.get().stopRecord()

            } else {
                changeRecordStatus(RecordEnum.PAUSE)
            }

        }

        override fun onFileSaveFailed(error: String?) {
            Toast.makeText(this@RecordFrag.activity, "文件保存失败", Toast.LENGTH_SHORT).show()
        }

        override fun onFileSaveSuccess(fileUri: String?) {
            // Only a non-empty path replaces mCurVoicePath, so a blank callback keeps any earlier
            // path.
            if (!TextUtils.isEmpty(fileUri)) {
                mCurVoicePath = fileUri.toString()
            }
            Log.v("fmod_demo", "文件保存成功,路径是${fileUri}")

        }

        override fun onVoiceVolume(db: Int) {
        }

        override fun onRecordData(data: ShortArray?, length: Int) {

            // With length 1000 this draws five points, at indexes 0, 200, 400, 600 and 800.
            var i = 0
            while (i < length) {
                //每 200 个数据取其中一个绘制到波形图中
                mWaveView?.addData(data!![i].toInt())
                i += 200
            }
        }

        override fun onRecordError(code: Int, errorMsg: String?) {
            // Only sets the flag; onStopRecording acts on it.
            isRecordError = true
        }

    }

    /**
     * Emits 0, 1, 2 and so on once a second, starting at once, and shows each count on the main
     * thread; the disposable is kept in mSubscribe so each stop path can end the ticking.
     */
    internal fun countTimer() {
        mSubscribe = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                @Throws(Exception::class)
                override fun accept(aLong: Long) {
                    mTimeTxt?.text = TimeUtils.getHHmmssStrs(aLong)
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The ticking interval holds this fragment and its views, so it ends with them.
        mSubscribe?.dispose()
    }


    /**
     * Writes the effect-applied copy off the main thread, then returns the screen to NOTHING with
     * no current recording.
     */
    private fun saveVoiceChange() {
        try {
            object : AsyncTask<String?, String?, String>() {
                override fun onPreExecute() {
                    super.onPreExecute()
                    mLoading?.visibility = ProgressBar.VISIBLE
                }

                override fun doInBackground(vararg strings: String?): String {
                    // The output path drops every ".mp3" in the input path and appends an
                    // underscore, the effect name and ".wav": "/a/b.mp3" with name 原声 becomes
                    // "/a/b_原声.wav".
                    VoiceTools.changeVoice(mCurVoicePath, mCurVoiceMode, true, mCurVoicePath.replace(".mp3", "") + "_" + mCurVoiceName + ".wav")
                    return ""
                }

                override fun onPostExecute(s: String?) {
                    super.onPostExecute(s)
                    mLoading?.visibility = ProgressBar.GONE
                    mEditBtnLayout?.visibility = LinearLayout.GONE
                    changeRecordStatus(RecordEnum.NOTHING)
                    mVoicePopupWindow?.dismiss()
                    Toast.makeText(this@RecordFrag.activity!!, "保存成功!", Toast.LENGTH_LONG).show()
                    // -1 makes the Save button refuse until another effect is tapped.
                    mCurVoiceMode = -1
                    mCurVoicePath = ""
                    // Tells receivers of the file-list action that a new file exists.
                    sendUpdateFilesBroadcast("save")
                }
            }.execute()

        } catch (e: Exception) {
        }

    }

    /**
     * Posts to the UI thread because VoiceChangeRunnable calls it from its worker thread; it
     * resets the clock text and stops the ticking.
     */
    internal fun stopCountTimer() {
        requireActivity().runOnUiThread(object : Runnable {
            override fun run() {
                mTimeTxt?.text = "00:00:00"
                mSubscribe?.dispose()
            }
        })
    }

    /**
     * The page number is 1-based, matching position + 1 from the pager; any value outside 1 to 3
     * leaves the three dots unchanged.
     */
    fun changePagePoint(page: Int) {
        when (page) {
            1 -> {
                mPage1?.setImageResource(R.drawable.point_selected)
                mPage2?.setImageResource(R.drawable.point_normal)
                mPage3?.setImageResource(R.drawable.point_normal)
            }
            2 -> {
                mPage1?.setImageResource(R.drawable.point_normal)
                mPage2?.setImageResource(R.drawable.point_selected)
                mPage3?.setImageResource(R.drawable.point_normal)
            }
            3 -> {
                mPage1?.setImageResource(R.drawable.point_normal)
                mPage2?.setImageResource(R.drawable.point_normal)
                mPage3?.setImageResource(R.drawable.point_selected)

            }
        }
    }

    /**
     * Sets mCurRecordStatus and the button icon: the pause icon while recording or playing, the
     * play icon in PAUSE, and the record icon in NOTHING.
     */
    fun changeRecordStatus(status: RecordEnum) {
        when (status) {
            RecordEnum.RECORD -> {
                mWaveView?.visibility = View.VISIBLE
                mCurRecordStatus = RecordEnum.RECORD
                mRecordBtn?.setImageResource(R.drawable.btn_pause)

            }
            RecordEnum.PLAY -> {
                mCurRecordStatus = RecordEnum.PLAY
                mRecordBtn?.setImageResource(R.drawable.btn_pause)
            }
            RecordEnum.PAUSE -> {
                mCurRecordStatus = RecordEnum.PAUSE
                mWaveView?.visibility = View.VISIBLE
                mRecordBtn?.setImageResource(R.drawable.btn_play)
            }
            else -> {
                mCurRecordStatus = RecordEnum.NOTHING
                RecordUtils.get().setCurPlayState(RecordUtils.PLAY_STATE.STOP)
                mTimeTxt?.text = "00:00:00"
                mSubscribe?.dispose()
                mWaveView?.visibility = View.INVISIBLE
                mRecordBtn?.setImageResource(R.drawable.btn_record)
            }
        }
        Log.v("fmod_demo", "mCurRecordStatus:$mCurRecordStatus")
    }

    enum class RecordEnum {
        RECORD, PLAY, PAUSE, NOTHING
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_record_layout, null)
        mTimeTxt = view.findViewById(R.id.time_txt)
        mWaveView = view.findViewById(R.id.waveview)

        mRecordBtn = view.findViewById(R.id.btn_record)
        mOkBtn = view.findViewById(R.id.btn_ok)
        mRetryRecord = view.findViewById<Button>(R.id.retry_record_btn)
        mEditBtnLayout = view.findViewById(R.id.edit_btn_layout)

        mTitle = view.findViewById(R.id.voice_edit_title)
        mDelBtn = view.findViewById(R.id.img_del)
        mSaveBtn = view.findViewById(R.id.save_btn)
        mLoading = view.findViewById(R.id.loading)
        // Created on the main thread in onCreateView, so it posts to the main looper; adapters use
        // it for their 200 ms delay.
        mHandler = Handler()
        mRecordBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UMPostUtils.onEvent(requireContext(), "ly_page_record_click")
                // When RECORD_AUDIO is missing, all three permissions are requested and this tap
                // does nothing more.
                val permission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO)
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(requireActivity(), permissions, 1)
                    return
                }
                // Any playback is stopped first, whatever the state.
                RecordUtils.get().stopPlay()
                Log.v("fmod_demo", "mCurRecordStatus:$mCurRecordStatus")
                when (mCurRecordStatus) {

                    // NOTHING to RECORD: the icon changes before the recorder starts, and
                    // statusListener.onStartRecording later sets RECORD again and starts the
                    // clock.
                    RecordFrag.RecordEnum.NOTHING -> {
                        changeRecordStatus(RecordEnum.RECORD)
                        RecordUtils.get().startRecord(statusListener)
                    }


                    // PLAY to PAUSE: ends playback and freezes the clock.
                    RecordFrag.RecordEnum.PLAY -> {
                        RecordUtils.get().stopPlay()
                        mSubscribe?.dispose()
                        changeRecordStatus(RecordEnum.PAUSE)
                    }


                    RecordFrag.RecordEnum.PAUSE -> {
                        // PAUSE with no saved path stays as it is; otherwise the file plays with
                        // the clock running, and completion returns the screen to PAUSE.
                        if (TextUtils.isEmpty(mCurVoicePath)) {
                            return
                        }
                        changeRecordStatus(RecordEnum.PLAY)
                        countTimer()
                        RecordUtils.get().stopPlay()
                        RecordUtils.get().playFromFilePath(activity!!, mCurVoicePath, object : MediaPlayer.OnCompletionListener {
                            override fun onCompletion(mp: MediaPlayer?) {
                                mSubscribe?.dispose()
                                RecordUtils.get().setCurPlayState(RecordUtils.PLAY_STATE.STOP)
                                changeRecordStatus(RecordEnum.PAUSE)
                            }
                        }, null)

                    }


                    // RECORD to PAUSE: the state changes before the recorder is told to stop.
                    RecordFrag.RecordEnum.RECORD -> {
                        changeRecordStatus(RecordEnum.PAUSE)
                        RecordUtils.get().stopRecord()
                    }
                }

            }
        })

        mOkBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UMPostUtils.onEvent(requireContext(), "ly_page_confirm_click")
                // Proceeds when a file has been saved or a recording is still running.
                if (TextUtils.isEmpty(mCurVoicePath) && !RecordUtils.get().isRecordIng) {
                    Toast.makeText(activity!!, "请先尝试录一段语音试试!", Toast.LENGTH_LONG).show()
                    return
                }

                mEditBtnLayout?.visibility = LinearLayout.VISIBLE
                mWaveView?.visibility = View.GONE
                mTitle?.visibility = View.VISIBLE
                mTimeTxt?.text = "00:00:00"
                mSubscribe?.dispose()
                // Stops any running recording before the reset; mCurVoicePath is kept so effects
                // can play it.
                RecordUtils.get().stopRecord()
                changeRecordStatus(RecordEnum.NOTHING)
                RecordUtils.get().stopPlay()
                showPopWindow()
            }
        })

        mRetryRecord?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                UMPostUtils.onEvent(requireContext(), "yxbj_record_again_click")
                // Stops a running effect preview before its file is deleted.
                if (isVoiceChangePlaying) {
                    VoiceTools.voiceStop()
                }
                stopCountTimer()
                // Deletes the recording and resets path and mode, returning to a fresh NOTHING
                // screen with the popup closed.
                FileUtils.deleteFile(mCurVoicePath)
                mCurVoicePath = ""
                mCurVoiceMode = 0
                mEditBtnLayout?.visibility = View.GONE
                mWaveView?.visibility = View.VISIBLE
                mTitle?.visibility = View.GONE
                changeRecordStatus(RecordEnum.NOTHING)
                mVoicePopupWindow?.dismiss()

            }

        })

        mDelBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UMPostUtils.onEvent(requireContext(), "ly_page_delete_click")
                if (TextUtils.isEmpty(mCurVoicePath)) {
                    return
                }

                // Asks for confirmation; on sure, recording and playback stop, and deletion runs
                // 1000 ms later.
                SureDialog(this@RecordFrag.activity!!, "确认是否删除？", object : SureDialog.OnClick {
                    override fun sure() {
                        RecordUtils.get().stopRecord()
                        RecordUtils.get().stopPlay()
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                // Success broadcasts "del" and clears the state; failure keeps
                                // mCurVoicePath so the delete can be tried again.
                                if (FileUtils.deleteFile(mCurVoicePath)) {
                                    sendUpdateFilesBroadcast("del")
                                    Log.v("fmod_demo", "删除文件：" + mCurVoicePath)
                                    Toast.makeText(activity!!, "删除成功!", Toast.LENGTH_LONG).show()
                                    changeRecordStatus(RecordEnum.NOTHING)
                                    mCurVoicePath = ""
                                } else {
                                    Toast.makeText(activity!!, "删除失败!", Toast.LENGTH_LONG).show()
                                }
                            }
                        }, 1000)

                    }
                }).show()
            }
        })

        mSaveBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UMPostUtils.onEvent(requireContext(), "yxbj_record_save_click")
                // -1 is set only after a save, so each new save needs a new effect tap first.
                if (mCurVoiceMode == -1) {
                    Toast.makeText(activity!!, "请先选择一个音效", Toast.LENGTH_LONG).show()
                    return
                }
                stopCountTimer()
                if (isVoiceChangePlaying) {
                    VoiceTools.voiceStop()
                }

                saveVoiceChange()
            }
        })
        return view
    }

    /**
     * Sends a local broadcast on VoiceFileStore.updateFilesAction with the extra "type"; the code
     * here sends "save" or "del".
     */
    fun sendUpdateFilesBroadcast(type: String) {
        val updateFileIntent = Intent(VoiceFileStore.updateFilesAction)
        updateFileIntent.putExtra("type", type)
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(updateFileIntent)
    }


    /**
     * Builds the popup at the bottom of the screen and fills its ViewPager with one 4-column grid
     * per page of up to eight effects.
     */
    fun showPopWindow() {
        val inflater = activity?.layoutInflater
        val view = inflater?.inflate(R.layout.pop_voice_layout, null)

        // 270 dp converted to pixels for the popup height.
        val popupHeight = ScreenUtils.dip2px(activity, 270f)
        mVoicePopupWindow = PopupWindow(view, ViewPager.LayoutParams.MATCH_PARENT, popupHeight)
        mVoicePager = view?.findViewById(R.id.voice_vp)
        mPage1 = view?.findViewById(R.id.page_1)
        mPage2 = view?.findViewById(R.id.page_2)
        mPage3 = view?.findViewById(R.id.page_3)
        mVoicePopupWindow?.isFocusable = true
        mVoicePopupWindow?.isOutsideTouchable = false
        mVoicePopupWindow?.isFocusable = false
        mVoicePopupWindow?.setBackgroundDrawable(ColorDrawable(0xB0000000.toInt()))
        mVoicePopupWindow?.showAtLocation(mRecordBtn, Gravity.BOTTOM, 0, 0)

        val recycleList: ArrayList<RecyclerView> = ArrayList()
        // With 17 names, 17 % 8 + 1 gives 2, and the inclusive range 0..2 builds three grids.
        val count: Int = VoiceFileStore.voiceNames.size % 8 + 1

        for (index in 0..count) {

            val pageNames: ArrayList<String> = ArrayList()
            val pageIcons: ArrayList<Int> = ArrayList()

            // Each page takes the names at index*8 through index*8+7 that exist: with 17 names,
            // page 2 gets only index 16.
            var j = index.times(8)
            var k = j + 7
            while (j <= k) {
                if (j < VoiceFileStore.voiceNames.size) {
                    pageNames.add(VoiceFileStore.voiceNames.get(j))
                    pageIcons.add(VoiceFileStore.voiceIcons.get(j))
                }
                if (j == k) break
                j++
            }

            val voiceRecyclerView = RecyclerView(activity!!)


            voiceRecyclerView.layoutManager = GridLayoutManager(activity!!, 4)
            // Only indexes 0, 1 and 2 get an adapter that is kept in a field; a grid at any other
            // index gets no adapter.
            when (index) {
                0 -> {
                    mVoiceAdapter = VoiceAdapter(pageNames, pageIcons, 0)
                    voiceRecyclerView.adapter = mVoiceAdapter
                }
                1 -> {
                    mVoiceAdapter1 = VoiceAdapter(pageNames, pageIcons, 1)
                    voiceRecyclerView.adapter = mVoiceAdapter1
                }
                2 -> {
                    mVoiceAdapter2 = VoiceAdapter(pageNames, pageIcons, 2)
                    voiceRecyclerView.adapter = mVoiceAdapter2
                }
            }
            recycleList.add(voiceRecyclerView)


        }

        // Queued with post, so the adapter and page listener are set after this method returns.
        mVoicePager?.post(object : Runnable {
            override fun run() {
                mVoicePager?.adapter = VoiceVPAdapter(recycleList)
                mVoicePager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        // Pager positions are 0-based; the dots are 1-based.
                        changePagePoint(position + 1)
                    }
                })
            }
        })

    }

    /**
     * voiceLayout is nullable, so a tile whose layout lacks voice_layout gets no click listener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var voiceName: TextView
        var voiceIcon: ImageView
        var voiceLayout: LinearLayout?
        var selectBg: ImageView

        init {
            voiceName = itemView.findViewById(R.id.voice_name)
            voiceIcon = itemView.findViewById(R.id.voice_icon)
            selectBg = itemView.findViewById(R.id.select_bg)
            voiceLayout = itemView.findViewById(R.id.voice_layout)
        }

    }

    /**
     * One grid page: index is its pager page, and selectPostion is its highlighted item, -1 for
     * none.
     */
    inner class VoiceAdapter
        (var list: ArrayList<String>, private val iconList: ArrayList<Int>, private val index: Int) : RecyclerView.Adapter<ViewHolder>() {

        var selectPostion: Int = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.voice_item, parent, false)
            return ViewHolder(v)
        }


        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            viewHolder.voiceName.text = list[position]
            Glide.with(activity!!).asDrawable().load(iconList[position]).into(viewHolder.voiceIcon)

            // The highlight shows only when this item is selected and this adapter's page had the
            // latest tap; after a tap on page 1, page 0 hides any older selection.
            if (position == selectPostion) {
                viewHolder.selectBg.visibility = View.VISIBLE
            } else {
                viewHolder.selectBg.visibility = View.GONE
            }

            if (mCurVoicePageIndex != index) {
                viewHolder.selectBg.visibility = View.GONE
            }


            viewHolder.voiceLayout?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    UMPostUtils.onEvent(requireContext(), "yxbj_infect_click")
                    Log.v("fmod_demo", "isVoiceChangePlaying:$isVoiceChangePlaying")
                    // A running effect is stopped first; after 200 ms the selection is recorded,
                    // all three grids refresh so only one highlight shows, and the new effect
                    // plays on a worker thread.
                    if (isVoiceChangePlaying) {
                        VoiceTools.voiceStop()
                        stopCountTimer()
                    }
                    mHandler?.postDelayed(object : Runnable {
                        override fun run() {
                            mCurVoicePageIndex = index
                            selectPostion = position
                            mVoiceAdapter?.notifyDataSetChanged()
                            mVoiceAdapter1?.notifyDataSetChanged()
                            mVoiceAdapter2?.notifyDataSetChanged()
                            // 变声播放会阻塞，放到子线程执行
                            Thread(VoiceChangeRunnable(this@RecordFrag, this@VoiceAdapter, position)).start()
                        }
                    }, 200)
                }
            })
        }

        override fun getItemCount(): Int {
            return list.size
        }

    }


}
