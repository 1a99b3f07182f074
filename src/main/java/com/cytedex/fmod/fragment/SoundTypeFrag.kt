/*
 * Shows one category of sounds as a list, choosing a bundled JSON asset by the type label, parsing
 * it with Gson into a SoundBean and handing its sounds to an inner RecyclerView adapter.
 * onCreateView finds the list view and onActivityCreated, which runs after it, fills it. Tapping a
 * row plays that sound's mp3 and marks the row as selected until playback ends. The share icon
 * opens a share popup and a confirm dialog, then launches WeChat or QQ and starts
 * AudioFocusService with the same mp3 name.
 */
package com.cytedex.fmod.fragment

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dotools.umlibrary.UMPostUtils
import com.cytedex.fmod.bean.SoundBean
import com.cytedex.fmod.dialog.AlertDialog
import com.cytedex.fmod.service.AudioFocusService
import com.cytedex.fmod.utils.IntentUtils
import com.cytedex.fmod.utils.JsonUtils
import com.cytedex.fmod.utils.PopWindowUtils
import com.cytedex.fmod.utils.RecordUtils
import com.wj.fmod.R
import android.content.Intent

class SoundTypeFrag(var type: String, var soundFrag: SoundFrag) : Fragment() {
    // The system re-creates a restored fragment through this empty constructor and hands back its
    // arguments; onActivityCreated reads the type from them and takes its parent as soundFrag.
    constructor() : this("", SoundFrag())

    /**
     * The type is stored in the arguments bundle so that it outlives re-creation through the empty
     * constructor.
     */
    init {
        arguments = Bundle().apply { putString("type", type) }
    }

    var mListView: RecyclerView? = null
    var mAdapter: SoundAdapter? = null
    var mSoundBean = SoundBean()
    var mGson = Gson()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The !! needs the "type" key to be present, which the init block always provides.
        type = requireArguments().getString("type")!!
        // This fragment must be nested inside a SoundFrag, or the cast throws.
        soundFrag = parentFragment as SoundFrag
        mListView?.layoutManager = LinearLayoutManager(activity!!)

        // Each of the eight known labels maps to one JSON file among the app's assets.
        val json = when (type) {
            "原氏" -> {
                JsonUtils.readJsonFromAssets(activity!!, "yuansi.json")
            }
            "天使" -> {
                JsonUtils.readJsonFromAssets(activity!!, "tianshi.json")
            }
            "笑声" -> {
                JsonUtils.readJsonFromAssets(activity!!, "xiaosheng.json")
            }
            "李云龙" -> {
                JsonUtils.readJsonFromAssets(activity!!, "liyunlong.json")
            }
            "55开" -> {
                JsonUtils.readJsonFromAssets(activity!!, "kai55.json")
            }
            "pdd" -> {
                JsonUtils.readJsonFromAssets(activity!!, "ppd.json")
            }
            "呆妹吃鸡" -> {
                JsonUtils.readJsonFromAssets(activity!!, "chiji.json")
            }
            "小猪佩奇" -> {
                JsonUtils.readJsonFromAssets(activity!!, "peiqi.json")
            }
            else -> ""
        }
        // The parsed bean replaces the empty SoundBean that was set at construction.
        mSoundBean = mGson.fromJson(json, SoundBean::class.java)
        // The adapter keeps a reference to the parsed list, which nothing here changes afterwards.
        mAdapter = SoundAdapter(mSoundBean.sounds)
        mListView?.adapter = mAdapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, saveInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.frag_soundtype_layout, container, false)
        mListView = v.findViewById(R.id.listview)
        return v
    }

    inner class SoundAdapter(internal var sounds: List<SoundBean.SoundsBean>) : RecyclerView.Adapter<ViewHolder>() {

        /**
         * Holds the adapter position of the row whose sound is playing; -1 means no row is
         * selected.
         */
        var clickPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sound_item, parent, false))
        }

        override fun getItemCount(): Int {
            return sounds.size
        }

        /**
         * Called from the end-of-playback callback so the next bind draws every row as idle.
         */
        fun resetClickPosition() {
            clickPosition = -1
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.name.text = sounds[position].name

            // play_anim is set first so the cast to AnimationDrawable holds.
            holder.icIcon.setBackgroundResource(R.drawable.play_anim)
            val drawable = holder.icIcon.background as AnimationDrawable
            // For example, with clickPosition 3, row 3 is drawn in pink with a running animation,
            // while every other row is white with the static ic_sound icon.
            if (position != clickPosition) {
                holder.name.setTextColor(Color.parseColor("#ffffff"))
                drawable.stop()
                holder.icIcon.setBackgroundResource(R.drawable.ic_sound)
            } else {
                holder.name.setTextColor(Color.parseColor("#E84D97"))
                drawable.start()
            }

            holder.itemLayout.setOnClickListener {
                UMPostUtils.onEvent(requireContext(), "yyb_play_click")
                // The position is set before notifyAllAdapter on the parent, so any rebind that
                // follows draws this row as the selected one.
                clickPosition = position;
                soundFrag.notifyAllAdapter()
                // Once playback ends the row is no longer selected and its animation stops; the
                // tap redraws the row, so its current background is the running animation
                RecordUtils.get().playFromAssets(activity!!, "${sounds[position].name}.mp3") {
                    resetClickPosition()
                    (holder.icIcon.background as? AnimationDrawable)?.stop()
                }
            }

            holder.share.setOnClickListener {
                PopWindowUtils.showShareWindow(activity!!, holder.share, object : PopWindowUtils.OnShareClick {
                    override fun onClick(share: PopWindowUtils.ShareEnum) {
                        AlertDialog(requireContext(), object :
                            AlertDialog.OnClick {
                            override fun sure() {
                                // The WeChat or QQ app is launched while the intent is being
                                // built, before the service starts.
                                val intent = Intent(activity!!, AudioFocusService::class.java).apply {
                                    putExtra("from", "assets")
                                    putExtra("voice_path", "${sounds[position].name}.mp3")
                                    when(share){
                                        PopWindowUtils.ShareEnum.WEIXIN -> {
                                            IntentUtils.startWeiXinApp(activity)
                                        }
                                        PopWindowUtils.ShareEnum.QQ -> {
                                            IntentUtils.startQQApp(activity)
                                        }
                                    }
                                }
                                // The service starts only after the user confirms the dialog.
                                activity!!.startService(intent)
                            }
                        }).show()
                    }
                })
            }
        }
    }

    /**
     * Looks up a row's four views once when the row is inflated, so binding doesn't search the
     * view tree again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icIcon: ImageView = itemView.findViewById(R.id.ic_icon)
        var name: TextView = itemView.findViewById(R.id.name)
        var share: ImageView = itemView.findViewById(R.id.share)
        var itemLayout: ConstraintLayout = itemView.findViewById(R.id.sound_layout)
    }

}
