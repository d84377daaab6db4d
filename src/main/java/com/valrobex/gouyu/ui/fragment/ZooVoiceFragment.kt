/*
 * Shows the zoo animals in a two-column grid and plays an animal's sound through the bound
 * PlayAudioService when its cell is tapped. The service is bound with one ServiceConnection in
 * onAttach (only when the host is HomeActivity) and again in onCreate. Once connected, the
 * connection sets chooseAudioAction and registers the fragment as the service's playback callback.
 * Those callbacks mark or unmark the cell at the adapter's currentIndex through the shared
 * AnimalAdapter.selectorTag. Hiding, pausing and stopping the fragment all pause playback, and
 * onDestroy removes the callback and unbinds.
 */
package com.valrobex.gouyu.ui.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.valrobex.adlibrary.manager.AdController
import com.valrobex.gouyu.AnimalResources
import com.valrobex.gouyu.R
import com.valrobex.gouyu.adapter.AnimalAdapter
import com.valrobex.gouyu.adapter.ZooAdapter
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.service.PlayAudioBinder
import com.valrobex.gouyu.service.PlayAudioService
import com.valrobex.gouyu.ui.activity.HomeActivity
import com.renlalio.baselibrary.utils.dLog

class ZooVoiceFragment : ChooseAudioFragment(), IPlayAudioCallback {

    private val dataList = AnimalResources.zooResources.toList()

    private var adController: AdController? = null

    var playAudioService: PlayAudioService? = null

    private val zooAdapter = ZooAdapter(dataList)

    private var connection: ServiceConnection? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                if (service is PlayAudioBinder) {
                    playAudioService = service.service
                    // Until this runs, taps do nothing, because the click listener calls
                    // chooseAudioAction with ?.invoke. The flag passed to play is true only when
                    // more than one play is asked for: a count of 3 gives true, a count of 1 gives
                    // false.
                    chooseAudioAction = { audioAnimalBean, count ->
                        playCount = count
                        playAudioService?.play(audioAnimalBean, count > 1)
                    }
                    // Registering the fragment routes the service's play, resume, pause and
                    // completion events to the overrides below. onDestroy removes it again.
                    playAudioService?.addCallback(this@ZooVoiceFragment)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        if (context is HomeActivity) {
            val intent = Intent(context, PlayAudioService::class.java)
            context.bindService(intent, connection!!, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Counts the plays still owed and is lowered on each completion. It is reset whenever
     * chooseAudioAction runs.
     */
    var playCount = 1//播放次数

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            adController = AdController(it, "zoo_page")
        }
        connection?.let {
            context?.bindService(
                Intent(context, PlayAudioService::class.java),
                it,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_animal_voice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireView().findViewById<RecyclerView>(R.id.zoomRecycler).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        requireView().findViewById<RecyclerView>(R.id.zoomRecycler).layoutManager =
            GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.zoomRecycler).adapter = zooAdapter
        // A tap always asks for exactly one play.
        zooAdapter.itemClickListener = { _, animal ->
            dLog(animal.name)
            chooseAudioAction?.invoke(animal, 1)
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "其他动物语言库"
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            val activity = activity
            // The back button hides the fragment instead of removing it. The hide reaches
            // onHiddenChanged, which pauses the audio.
            if (activity is HomeActivity)
                activity.supportFragmentManager.beginTransaction().hide(this).commit()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Only hiding acts here. Showing the fragment again leaves playback and the marks as they
        // are.
        if (hidden) {
            playAudioService?.pause()
            updateItemStatus(false)
        }
    }

    override fun onResume() {
        super.onResume()
        context?.let { con ->
            adController?.let {
                // This return leaves onResume itself, so the pause at the end is skipped when the
                // layout has no zooBannerAd view.
                val flBanner = requireView().findViewById<FrameLayout>(R.id.zooBannerAd) ?: return
                it.setBannerContainer(flBanner)?.let { controller ->
                    val view = FrameLayout(con)
                    // A new FrameLayout is made on every resume and handed to the adapter as
                    // adView, and the ad is then shown inside it.
                    zooAdapter.adView = view
                    controller.setContainer(view)?.showAd()
                }
            }
        }
        playAudioService?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        playAudioService?.removeCallback(this)
        connection?.let {
            context?.unbindService(it)
        }
    }

    /**
     * Adds or removes the id of the item at zooAdapter.currentIndex in the shared
     * AnimalAdapter.selectorTag. Only the removal path calls notifyItemChanged, and only when the
     * id was present. The removal reads a fresh list from zooResources at the same index.
     */
    private fun updateItemStatus(isSelector: Boolean) {
        if (isSelector) {
            AnimalAdapter.selectorTag.add(dataList[zooAdapter.currentIndex].id)
        } else {
            if (AnimalAdapter.selectorTag.contains(dataList[zooAdapter.currentIndex].id)) {
                AnimalAdapter.selectorTag.remove(
                    AnimalResources.zooResources.toList()[zooAdapter.currentIndex].id
                )
                zooAdapter.notifyItemChanged(zooAdapter.currentIndex)
            }
        }
    }

    /**
     * Starting a new sound clears the mark. Only onAudioResume sets it.
     */
    override fun onAudioPlay(animal: AnimalBean) {
        updateItemStatus(false)
    }

    override fun onAudioResume() {
        updateItemStatus(true)
    }

    override fun onAudioPause() {
        updateItemStatus(false)
    }

    override fun onAudioCompletion() {
        // With a count of 3, the third completion drops playCount to 0 and pauses the service.
        // With a count of 1, the first completion pauses it.
        playCount--
        if (playCount <= 0) playAudioService?.pause()//播放次数用完则暂停，不是列表播放
        updateItemStatus(false)
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            ZooVoiceFragment()

        private const val ANIMAL_KEY = "animal_key"
    }

    override fun onPause() {
        super.onPause()
        playAudioService?.pause()
    }

    override fun onStop() {
        super.onStop()
        playAudioService?.pause()
    }

    /**
     * Entering slides in with slide_left_in and leaving slides out with slide_right_out. transit
     * and nextAnim are not used.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        return if (enter) {
            AnimationUtils.loadAnimation(activity, R.anim.slide_left_in)
        } else {
            AnimationUtils.loadAnimation(activity, R.anim.slide_right_out)
        }
    }
}
