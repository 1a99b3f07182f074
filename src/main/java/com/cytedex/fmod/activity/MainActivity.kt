/*
 * Hosts the app's four main screens as pages of a pager tied to a bottom navigation bar. onCreate
 * builds the fragments, links the pager and bar so each follows the other, registers a local
 * broadcast receiver and schedules a launch-count check. Tapping a bar item moves the pager
 * through navListener, and a page change selects the matching bar item. The page order in the
 * fragment list, navListener and onPageSelected must therefore agree. The receiver refreshes the
 * recordings page when files change and is unregistered in onDestroy.
 */
package com.cytedex.fmod.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.dotools.umlibrary.UMPostUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.wj.fmod.R
import com.cytedex.fmod.VoiceFileStore
import com.cytedex.fmod.fragment.MyRecordFrag
import com.cytedex.fmod.fragment.RecordFrag
import com.cytedex.fmod.fragment.SettingFrag
import com.cytedex.fmod.fragment.SoundFrag
import com.cytedex.fmod.utils.DialogUtils
import com.cytedex.fmod.utils.PreferencesUtil
import com.cytedex.fmod.view.NoScrollViewPager
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Created in onCreate and kept so onBackPressed can read its recording status.
    private var recordFrag : RecordFrag? = null
    // Exposed through getMyRecordFrag so the broadcast receiver can refresh its list.
    private var myRecordFrag : MyRecordFrag? = null
    private var settingFrag : SettingFrag? = null
    private var soundFrag: SoundFrag? = null
    private lateinit var pagerAdapter: MainPagerAdapter
    private var localBroadcastManager: LocalBroadcastManager? = null
    private var requestPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO
    )
    private var receiver :BroadcastReceiver? = null

    fun getMyRecordFrag() : MyRecordFrag? = myRecordFrag


    // Listens only for VoiceFileStore.updateFilesAction through LocalBroadcastManager, so only
    // broadcasts sent within this process arrive. It must run before onDestroy, which unregisters
    // this same receiver.
    fun initBroadcastReceiver(){
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(VoiceFileStore.updateFilesAction)
        receiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                // Any file update refreshes the recordings page. A type extra of "save" also
                // switches to page 1, which is that page.
                getMyRecordFrag()?.updateData()
                when(intent?.getStringExtra("type")){
                    "save"->{
                        home_vp.setCurrentItem(1)
                    }
                }
            }
        }
        localBroadcastManager?.registerReceiver(receiver!!,intentFilter)
    }

    override fun onBackPressed() {
        // Back is ignored while the record page reports RECORD status. A null recordFrag compares
        // unequal to RECORD and lets back through.
        if ((recordFrag?.mCurRecordStatus != RecordFrag.RecordEnum.RECORD)) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        recordFrag = RecordFrag()
        myRecordFrag = MyRecordFrag()
        settingFrag = SettingFrag()
        soundFrag = SoundFrag()
        // Position in this list is the pager page index: 0 record, 1 my recordings, 2 sound, 3
        // setting.
        val fragments = listOf(recordFrag, myRecordFrag, soundFrag, settingFrag)

        bottomView.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        bottomView.setOnNavigationItemSelectedListener(navListener)

        // All four entries were just assigned, so the list holds no nulls when it is cast.
        pagerAdapter = MainPagerAdapter(fragments as List<Fragment>, supportFragmentManager)
        home_vp.noScroll = true
        home_vp.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                when(position){
                    0->{
                        // Keeps the bar in step when the page changes from code, such as the
                        // receiver's jump to page 1.
                        bottomView.setSelectedItemId(R.id.record)
                    }
                    1->{
                        // Pages 1 and 2 also send a named event through UMPostUtils each time they
                        // are selected.
                        UMPostUtils.onEvent(this@MainActivity, "minely_show")
                        bottomView.setSelectedItemId(R.id.my_record)
                    }
                    2->{
                       UMPostUtils.onEvent(this@MainActivity, "yyb_page_show")
                        bottomView.setSelectedItemId(R.id.pkg_sound)
                    }
                    3->{
                        bottomView.setSelectedItemId(R.id.setting)
                    }
                }
            }

        })
        // With four pages, a limit of 4 keeps every page loaded while switching, so none is
        // rebuilt.
        home_vp.setOffscreenPageLimit(4)
        home_vp.setAdapter(pagerAdapter)
        initBroadcastReceiver()

        // After one second, increments the stored run_time count and shows the app market dialog
        // once it reaches 2. The first onCreate stores 1 and shows nothing, the second stores 2
        // and shows the dialog, and every later one shows it again.
        Handler().postDelayed(object : Runnable {

            override fun run() {
                var runNum = PreferencesUtil.getInt("run_time",0)
                runNum++
                PreferencesUtil.saveValue("run_time",runNum)
                if (PreferencesUtil.getInt("run_time",0) >= 2){
                    DialogUtils.showAppMarketDialog(this@MainActivity)
                }
            }

        }, 1000) // 延时1秒


    }

    override fun onDestroy() {
        super.onDestroy()
        localBroadcastManager?.unregisterReceiver(receiver!!)
    }
    // Maps each bar item to its pager index and returns true so the bar marks the item selected.
    // An unknown id returns false and leaves the selection unchanged.
    private val navListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.my_record -> {
                    home_vp.setCurrentItem(1)
                    return true
                }

                R.id.pkg_sound -> {
                    home_vp.setCurrentItem(2)
                    return true
                }

                R.id.record -> {
                    home_vp.setCurrentItem(0)
                    return true
                }

                R.id.setting -> {
                    home_vp.setCurrentItem(3)
                    return true
                }

            }
            return false
        }
    }
    // Serves the prebuilt fragment list by position, and getItem returns those same instances
    // rather than creating new ones.
    class MainPagerAdapter( list: List<Fragment>, fm: FragmentManager ) : FragmentPagerAdapter(fm) {
        private var fragments = listOf<Fragment>()
        private var pageTitles: Array<String>? = null

        init {
            this.fragments = list
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return pageTitles!![position]
        }

    }
}
