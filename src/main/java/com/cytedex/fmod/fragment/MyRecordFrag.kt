/*
 * Lists the recordings in the cache directory in a RecyclerView and lets each row play, seek,
 * delete, rename or share its file. The file names live in VoiceFileStore.fileHolder.files, a
 * shared list that initData fills and the adapter reads and edits in place; each full path is the
 * cache directory prefix plus the name. All playback goes through the single MediaPlayer held by
 * RecordUtils.get(), and the adapter's curPlayIngFile ties that player to one row. The fragment's
 * onPause and onResume pause and continue that player, and updateData reloads the list from disk.
 */
package com.cytedex.fmod.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dotools.umlibrary.UMPostUtils
import com.cytedex.fmod.VoiceFileStore
import com.cytedex.fmod.dialog.AlertDialog
import com.cytedex.fmod.dialog.RenameDialog
import com.cytedex.fmod.dialog.SureDialog
import com.cytedex.fmod.service.AudioFocusService
import com.cytedex.fmod.utils.FileUtils
import com.cytedex.fmod.utils.IntentUtils
import com.cytedex.fmod.utils.PopWindowUtils
import com.cytedex.fmod.utils.RecordUtils
import com.cytedex.fmod.utils.TimeUtils
import com.wj.fmod.R
import kotlinx.android.synthetic.main.frag_myrecord_layout.*

class MyRecordFrag : Fragment() {
    // Created once with the fragment; it keeps no copy of the names and reads the shared store on
    // every call, so a refresh only needs the store refilled and a notify.
    var mVoiceAdapter = VoiceFileAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_myrecord_layout, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        // Runs after onCreateView, so the synthetic listview exists; initData has already filled
        // the store, so the first getItemCount sees the loaded list.
        listview.layoutManager = LinearLayoutManager(activity!!)
        listview.adapter = mVoiceAdapter
    }

    private fun initData() {
        val voiceList = FileUtils.getFilesAllByPath(FileUtils.getCacheFileDirectory())
        // A null or empty result becomes an empty list, so the adapter never reads null; otherwise
        // the order is reversed into a new ArrayList, e.g. [a, b, c] becomes [c, b, a], which
        // later removeAt and set calls can edit.
        VoiceFileStore.fileHolder.files = if (voiceList != null && voiceList.size > 0) ArrayList(voiceList.reversed()) else arrayListOf()
    }

    inner class VoiceFileAdapter : RecyclerView.Adapter<ViewHolder>() {
        // The name of the file that a row started playing, or null; held by the adapter and
        // matched by name, so it outlives rebinds and moved rows.
        var curPlayIngFile: String? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.myvoice_item, parent, false))
        }

        override fun getItemCount(): Int {
            // Reads the shared list live, so every change to it must be followed by a notify or
            // RecyclerView's count goes stale.
            return VoiceFileStore.fileHolder.files.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.seekBar.thumb.setColorFilter(Color.parseColor("#d75995"), PorterDuff.Mode.SRC_ATOP)
            holder.seekBar.progressDrawable.setColorFilter(Color.parseColor("#8853B0"), PorterDuff.Mode.SRC_ATOP)
            // Every bind resets the bar and icon to idle, because a recycled holder may still show
            // another row's playback state.
            holder.seekBar.progress = 0
            holder.playImg.setImageResource(R.drawable.img_play)
            holder.fileName.setText(VoiceFileStore.fileHolder.files[position])
            // The duration comes back in milliseconds and is cut to whole seconds before
            // formatting, e.g. 65400 ms gives 65.
            holder.playTime.setText(TimeUtils.getmmssStrs(RecordUtils.get().getAudioFileVoiceTime(FileUtils.getCacheFileDirectory() + VoiceFileStore.fileHolder.files[position])/1000))
            holder.playImg.setOnClickListener {
                UMPostUtils.onEvent(requireContext(), "minely_play_click")
                // A tap starts this row only when the shared player is idle; while anything plays,
                // the else branch acts only if this row's file is the one playing, so taps on
                // other rows do nothing. The position used here is the one captured at bind time.
                if (!RecordUtils.get().mediaPlayer!!.isPlaying()) {
                    holder.playImg.setImageResource(R.drawable.img_pause)
                    RecordUtils.get().playFromFilePath(activity!!, (FileUtils.getCacheFileDirectory() + VoiceFileStore.fileHolder.files[position]),
                            object : MediaPlayer.OnCompletionListener {
                                override fun onCompletion(mp: MediaPlayer?) {
                                    holder.playImg.setImageResource(R.drawable.img_play)
                                    // Completion marks the shared player stopped and clears the
                                    // playing name; the bar is zeroed after 500 ms rather than at
                                    // once.
                                    RecordUtils.get().curPlayState = RecordUtils.PLAY_STATE.STOP
                                    curPlayIngFile = null
                                    Handler().postDelayed({
                                        holder.seekBar.progress = 0
                                    }, 500)
                                }

                            },
                            object : MediaPlayer.OnPreparedListener {
                                override fun onPrepared(mp: MediaPlayer?) {
                                    // The name is set only once the file is prepared, and
                                    // countTimer then drives this row's seek bar.
                                    curPlayIngFile = VoiceFileStore.fileHolder.files[position]
                                    RecordUtils.get().countTimer(holder.seekBar)
                                }

                            }
                    )
                } else {
                    if (VoiceFileStore.fileHolder.files[position] == curPlayIngFile) {
                        holder.playImg.setImageResource(R.drawable.img_play)
                        // Pauses rather than stops the player, then cancels the timer and zeroes
                        // the bar.
                        RecordUtils.get().mediaPlayer!!.pause()
                        curPlayIngFile = null
                        RecordUtils.get().countTimerCannel()
                        holder.seekBar.progress = 0
                    }
                }
            }
            holder.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // The bar's progress is passed straight to MediaPlayer.seekTo, which takes
                    // milliseconds; with no player the safe call skips the seek.
                    RecordUtils.get().mediaPlayer?.seekTo(seekBar!!.progress)
                }

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

            })
            holder.del.setOnClickListener {
                UMPostUtils.onEvent(requireContext(), "minely_delete_click")
                SureDialog(activity!!, "确认是否删除?", object : SureDialog.OnClick {
                    override fun sure() {
                        // The list and any playback are touched only if the file was really
                        // deleted; a failed delete leaves the row as it was.
                        if (FileUtils.deleteFile(FileUtils.getCacheFileDirectory() + VoiceFileStore.fileHolder.files[position])) {
                            if (VoiceFileStore.fileHolder.files[position] == curPlayIngFile){
                                RecordUtils.get().playerStop()
                                curPlayIngFile = null
                                RecordUtils.get().countTimerCannel()
                            }
                            VoiceFileStore.fileHolder.files.removeAt(position)
                            // A full refresh rebinds every row, which also updates the positions
                            // captured by the other rows' listeners after the removal shifted
                            // them.
                            notifyDataSetChanged()
                        }
                    }
                }).show()
            }
            holder.edit.setOnClickListener {
                UMPostUtils.onEvent(requireContext(), "minely_rename_click")
                RenameDialog(activity!!, "重命名", VoiceFileStore.fileHolder.files[position], object : RenameDialog.OnClick {
                    override fun sure(value: String) {
                        // Stops the shared player before renaming, whichever row was playing.
                        RecordUtils.get().playerStop()
                        var isSuccess = FileUtils.reNameFile(FileUtils.getCacheFileDirectory() + VoiceFileStore.fileHolder.files[position], value, requireContext())
                        if (isSuccess){
                            // The list takes the dialog's value only after the rename on disk
                            // succeeds.
                            VoiceFileStore.fileHolder.files[position] = value
                            notifyDataSetChanged()
                        }
                    }
                }).show()
            }
            holder.share.setOnClickListener {
                UMPostUtils.onEvent(requireContext(), "minely_share_click")
                // Sharing takes two steps: picking a target in the popup, then confirming in an
                // AlertDialog.
                PopWindowUtils.showShareWindow(activity!!, holder.share, object : PopWindowUtils.OnShareClick {
                    override fun onClick(share: PopWindowUtils.ShareEnum) {
                        AlertDialog(requireContext(), object : AlertDialog.OnClick {
                            override fun sure() {
                                var i = Intent(activity!!, AudioFocusService::class.java)
                                i.putExtra("from", "cache")
                                // The service gets the source tag and the full path of this row's
                                // file as extras.
                                i.putExtra("voice_path", FileUtils.getCacheFileDirectory() + VoiceFileStore.fileHolder.files[position])
                                when(share){
                                    PopWindowUtils.ShareEnum.WEIXIN -> {
                                        IntentUtils.startWeiXinApp(activity)
                                    }
                                    PopWindowUtils.ShareEnum.QQ -> {
                                        IntentUtils.startQQApp(activity)
                                    }
                                }
                                // The chosen app is launched first and the service is started
                                // after it.
                                activity!!.startService(i)
                            }
                        }).show()
                    }
                })
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Row views are looked up once per inflated holder and reused on each bind.
         */
        var fileName: TextView = itemView.findViewById(R.id.file_name)
        var playImg: ImageView = itemView.findViewById(R.id.img_play)
        var playTime: TextView = itemView.findViewById(R.id.file_time)
        var share: ImageView = itemView.findViewById(R.id.share)
        var edit: ImageView = itemView.findViewById(R.id.edit)
        var del: ImageView = itemView.findViewById(R.id.del)
        var seekBar: SeekBar = itemView.findViewById(R.id.seekBar)
    }

    override fun onPause() {
        super.onPause()
        // Pauses only a player that is actually playing when the fragment leaves the foreground.
        if (RecordUtils.get().mediaPlayer!!.isPlaying()) {
            RecordUtils.get().playerPause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Continues playback only when the shared state reads PAUSE; a stopped or idle player is
        // left alone.
        if (RecordUtils.get().curPlayState === RecordUtils.PLAY_STATE.PAUSE) {
            RecordUtils.get().playerContinue()
        }
    }

    // Reloads the names from the cache directory and rebinds all rows, for use after files there
    // change.
    fun updateData() {
        initData()
        mVoiceAdapter.notifyDataSetChanged()
    }
}
