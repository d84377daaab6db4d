/*
 * Shows a two-column grid of cat or dog sounds, picked by the enum name stored in the arguments,
 * and plays tapped items through a bound PlayAudioService. onAttach builds the ServiceConnection
 * and binds only when the host is HomeActivity, and onCreate then binds again with that same
 * connection. Once the service connects, chooseAudioAction is set and the fragment registers as a
 * playback callback. Each callback adds or removes the current item's id in
 * AnimalAdapter.selectorTag. Playback is paused on resume, pause, stop and hide, and onDestroy
 * removes the callback and unbinds.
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
import com.valrobex.gouyu.adapter.CatDogAdapter
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.service.PlayAudioBinder
import com.valrobex.gouyu.service.PlayAudioService
import com.valrobex.gouyu.ui.activity.HomeActivity
import com.renlalio.baselibrary.utils.dLog

class CatDogVoiceFragment : ChooseAudioFragment(), IPlayAudioCallback {

    companion object {
        /**
         * newInstance stores the enum's name under this key, and animal reads it back.
         */
        private const val ANIMAL_KEY = "animal_key"

        @JvmStatic
        fun newInstance(animal: Animal): CatDogVoiceFragment {
            return CatDogVoiceFragment().apply {
                val bundle = Bundle()
                bundle.putString(ANIMAL_KEY, animal.name)
                arguments = bundle
            }
        }
    }

    enum class Animal(val title: String) {
        cat("猫语合集"), dog("狗语合集")
    }

    private var adController: AdController? = null

    private var catDogAdapter: CatDogAdapter? = null

    private var connection: ServiceConnection? = null
    var playAudioService: PlayAudioService? = null

    private var animalBeans: Array<AnimalBean>? = null

    /**
     * A missing argument falls back to cat, and so does an unknown name such as "bird", because
     * valueOf throws for it and the catch returns cat.
     */
    private val animal by lazy {
        try {
            Animal.valueOf(arguments?.getString(ANIMAL_KEY) ?: Animal.cat.name)
        } catch (e: Exception) {
            Animal.cat
        }
    }

    /**
     * Plays still left for the current sound: chooseAudioAction sets it and onAudioCompletion
     * counts it down.
     */
    var playCount: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            // The ad placement key depends on the animal, so cat and dog pages get separate slots.
            adController = AdController(it, if (animal == Animal.cat) "cat_page" else "dog_page")
        }

        // onAttach always runs before onCreate, so connection is already set here and the service
        // is bound with it again.
        connection?.let { serviceConnection ->
            context?.let {
                val intent = Intent(it, PlayAudioService::class.java)
                it.bindService(
                    intent,
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
                )
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                if (service is PlayAudioBinder) {
                    playAudioService = service.service
                    // Until the service connects this stays null, so grid taps before then play
                    // nothing. It stores the requested count for onAudioCompletion; any count above
                    // 1 is passed to play as true.
                    chooseAudioAction = { animalBean, playCount ->
                        this@CatDogVoiceFragment.playCount = playCount
                        playAudioService?.play(animalBean, playCount > 1)
                    }
                    playAudioService?.addCallback(this@CatDogVoiceFragment)
                }
            }

            // Nothing is cleared here, so playAudioService and chooseAudioAction keep their last
            // values after a disconnect.
            override fun onServiceDisconnected(name: ComponentName?) {

            }

        }
        context?.let {
            // Here `context` is the onAttach parameter, not the lambda's `it`, so binding in this
            // method happens only when the host is HomeActivity.
            if (context is HomeActivity) {
                val intent = Intent(context, PlayAudioService::class.java)
                context.bindService(
                    intent,
                    connection!!,
                    Context.BIND_AUTO_CREATE
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_cat_dog_voice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Turning off change animations makes notifyItemChanged redraw a row without the
        // cross-fade. The cast throws if the animator is not a SimpleItemAnimator.
        val itemAnimator = requireView().findViewById<RecyclerView>(R.id.animalRecycler).itemAnimator
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        requireView().findViewById<RecyclerView>(R.id.animalRecycler).apply {
            layoutManager = GridLayoutManager(context, 2)
            // First access to animalAdapter also fills animalBeans and catDogAdapter, which
            // updateItemStatus dereferences with !!.
            adapter = animalAdapter
        }

        // Grid taps always ask for exactly one play, so playCount becomes 1.
        animalAdapter?.itemClickListener = { _, animalBean ->
            dLog(animalBean.name)
            chooseAudioAction?.invoke(animalBean, 1)
        }

        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            val act = activity
            if (act is HomeActivity) {
                // The fragment is hidden rather than removed, so it stays bound and
                // onHiddenChanged(true) runs.
                act.supportFragmentManager.beginTransaction().hide(this@CatDogVoiceFragment).commit()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // This runs only with a context and a non-null result from setBannerContainer. The extra
        // FrameLayout goes to the adapter as adView and to the controller as its container.
        context?.let { ctx ->
            adController?.setBannerContainer(requireView().findViewById<FrameLayout>(R.id.bannerAd))
                ?.let { controller ->
                    val adContainer = FrameLayout(ctx)
                    animalAdapter?.adView = adContainer
                    controller.setContainer(adContainer)?.showAd()
                }
        }

        // Pauses anything still playing when the page comes back to the front.
        playAudioService?.pause()

        when (animal) {
            Animal.cat -> {
                requireView().findViewById<TextView>(R.id.title_text).text = "猫语库"
            }
            Animal.dog -> {
                requireView().findViewById<TextView>(R.id.title_text).text = "狗语库"
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Only hiding does anything here; showing the fragment again changes nothing in this
        // method.
        if (hidden) {
            playAudioService?.pause()
            updateItemStatus(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is removed before unbinding so that later service events no longer reach
        // this fragment.
        playAudioService?.removeCallback(this@CatDogVoiceFragment)
        connection?.let {
            context?.unbindService(it)
        }
    }

    /**
     * Slides in from the left on enter and out to the right on exit, whatever transit and nextAnim
     * are.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (enter) {
            AnimationUtils.loadAnimation(activity, R.anim.slide_left_in)
        } else {
            AnimationUtils.loadAnimation(activity, R.anim.slide_right_out)
        }
    }

    // Adds or removes the current item's id in the shared playing-state tags
    private fun updateItemStatus(isAdd: Boolean) {
        if (isAdd) {
            // currentIndex indexes both animalBeans and the adapter list, which come from the same
            // resource array, so the two stay aligned.
            AnimalAdapter.selectorTag.add(animalBeans!![catDogAdapter!!.currentIndex].id)
        } else {
            // The row is refreshed only when its id was actually present. The add branch does not
            // notify the adapter.
            if (AnimalAdapter.selectorTag.contains(animalBeans!![catDogAdapter!!.currentIndex].id)) {
                AnimalAdapter.selectorTag.remove(animalBeans!![catDogAdapter!!.currentIndex].id)
                animalAdapter!!.notifyItemChanged(catDogAdapter!!.currentIndex)
            }
        }
    }

    override fun onAudioPlay(animal: AnimalBean) {
        // Starting a new play clears the mark at currentIndex.
        updateItemStatus(false)
    }

    override fun onAudioResume() {
        updateItemStatus(true)
    }

    override fun onAudioPause() {
        updateItemStatus(false)
    }

    /**
     * Example: with playCount 3, completions leave 2, then 1, then 0, and only the third one
     * pauses. A grid tap (count 1) pauses after the first completion.
     */
    override fun onAudioCompletion() {
        --playCount
        if (playCount <= 0) {
            playAudioService?.pause()
        }
        updateItemStatus(false)
    }


    private val animalAdapter by lazy {
        // Side effect: animalBeans keeps the source array so its ids can be matched by index.
        animalBeans = when (animal) {
            Animal.cat -> {
                catDogAdapter = CatDogAdapter(AnimalResources.catResources.toList())
                AnimalResources.catResources
            }
            Animal.dog -> {
                catDogAdapter = CatDogAdapter(AnimalResources.dogResources.toList())
                AnimalResources.dogResources
            }
        }
        // The lazy value is the nullable catDogAdapter, which is why callers use ?. and !! on it.
        catDogAdapter
    }

    override fun onPause() {
        super.onPause()
        // Also paused in onStop, so nothing keeps playing once the page leaves the screen.
        playAudioService?.pause()
    }

    override fun onStop() {
        super.onStop()
        playAudioService?.pause()
    }
}
