/*
 * Lets the user hold one button to record speech for recognition and then hear a random cat or dog
 * sound, or hold another button to see a random animal phrase. Speech goes through an "asr"
 * EventManager: a press calls start(), a release calls stop(), and onEvent stores the recognized
 * text that stop() needs before it asks the bound PlayAudioService to play. A TimerTask on the
 * shared Timer then pauses playback after as many milliseconds as the recording lasted. Users
 * whose vipGrade is null or 0 spend free uses stored in SPUtil, and once those run out a press
 * opens OpenMemberActivity. onCreate sets up the recognizer listener, the service binding and the
 * ad controller, and onDestroy releases them.
 */
package com.valrobex.gouyu.ui.fragment

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.hjq.permissions.XXPermissions
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.gouyu.AnimalResources
import com.valrobex.gouyu.R
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.service.PlayAudioBinder
import com.valrobex.gouyu.service.PlayAudioService
import com.valrobex.gouyu.view.PressedListenerImageView
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.dLog
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.permission.PermissionUtils
import kotlin.random.Random
import org.json.JSONException
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

/**
 * Gets recognizer callbacks through EventListener.onEvent and playback callbacks through
 * IPlayAudioCallback, of which only onAudioCompletion does any work.
 */
class TranslationFragment : ChooseAudioFragment(), EventListener, IPlayAudioCallback {
    /**
     *首页广告
     * */
    private var adController: AdController? = null

    /**
     * 百度语音识别控制器
     * */
    private val asr: EventManager by lazy {
        // Created lazily on first use, which is the registerListener call in onCreate, so the
        // fragment already has its context at that point.
        EventManagerFactory.create(context, "asr")
    }

    /**
     * 识别结果
     * */
    private var resultText: String? = null

    /**
     * 开始录音的时间戳
     * */
    private var startRecordingTime: Long = 0

    /**
     * 在播放动物叫声阶段的定时器
     * */
    private val timer = Timer()

    /**
     * 播放音频服务
     * */
    private var playAudioService: PlayAudioService? = null

    /**
     * 当前选中的动物
     * */
    private var currentAnimal: AnimalType = AnimalType.cat

    /**
     * 当前录音的时长
     * */
    private var recordingDuration: Long = 0

    /**
     * 当前vip等级
     * */
    private var vipGrade: Int? = null

    /**
     * 猫的叫声缓存的讲话数据
     * */
    private var catSaying = arrayListOf(*AnimalResources.catSaying)

    /**
     * 狗的叫声缓存的讲话数据
     * */
    private var dogSaying = arrayListOf(*AnimalResources.dogSaying)

    /**
     * Copy of the stored free count for speech. The peopleVoice listener reloads it from SPUtil on
     * every press and release, and people() writes it back one lower on release.
     */
    private var peopleFreeCount = 0

    /**
     * Copy of the stored free count for the animal button, reloaded on each press in animal().
     * With the default of 3, the first three presses store 2, 1 and 0. A fourth press reads 0,
     * stores -1 and opens the member screen. Its release then fails the ">= 0" check and shows no
     * phrase for non-members.
     */
    private var animalFreeCount = 0

    /**
     * 免费翻译次数键
     * */
    private val PEOPLE_FREE_COUNT_KEY = "free_count_1"
    /**
     * The two keys count free uses separately. freeDefCount is the value read when a key has never
     * been written, so each mode starts with three free uses.
     */
    private val ANIMAL_FREE_COUNT_KEY = "free_count_2"
    private val freeDefCount = 3

    /**
     * Holds the most recent pause task so that start() can cancel it before a new recording
     * begins. Without this, an older timer could pause audio that belongs to the next recording.
     */
    private var task: TimerTask? = null

    /**
     * Only a PlayAudioBinder is accepted. Any other binder leaves playAudioService null, and every
     * use of it goes through ?., so play and pause calls are skipped until a matching service
     * connects.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            if (binder is PlayAudioBinder) {
                playAudioService = binder.service
                playAudioService?.addCallback(this@TranslationFragment)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {

            playAudioService?.removeCallback(this@TranslationFragment)
        }
    }

    /**
     * The host activity implements this to receive the toolbar clicks. The default body is empty,
     * so an implementor does not have to override it.
     */
    interface OnItemClickListener {
        fun onItemClick(clickView: View) {

        }
    }

    /**
     * Decides which phrase list animal(Int) draws from and which resource array playAnimalVoice
     * uses. The dog and cat tabs switch it, and it starts as cat.
     */
    private enum class AnimalType {
        cat, dog
    }

    /**
     * The listener is registered here, before any asr.send, so that no recognizer event is missed.
     * The ad controller needs the host activity and is created only if one is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        asr.registerListener(this)

        // Binding is asynchronous and BIND_AUTO_CREATE starts the service if it is not running.
        // playAudioService stays null until onServiceConnected runs.
        context?.bindService(
            Intent(context, PlayAudioService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )
        activity?.run {
            adController = AdController(this, "home_page")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_translation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is only non-null after onCreateView returns, and initViewEvent looks up every
        // widget through it.
        initViewEvent()
    }

    /**
     * 点击使用其他工具栏
     * */
    private fun initViewEvent() {
        view?.apply {
            // These four entries do nothing here except pass the clicked view on to setClickEvent.
            findViewById<LinearLayout>(R.id.dog_language).setOnClickListener {
                setClickEvent(this.findViewById(R.id.dog_language))
            }

            findViewById<LinearLayout>(R.id.cat_language).setOnClickListener {
                setClickEvent(this.findViewById(R.id.cat_language))
            }

            findViewById<ImageView>(R.id.openDraw).setOnClickListener {
                setClickEvent(this.findViewById(R.id.openDraw))
            }

            findViewById<LinearLayout>(R.id.zoo_language).setOnClickListener {
                setClickEvent(this.findViewById(R.id.zoo_language))
            }

            // Each tab sets currentAnimal, moves the underline, bolds its own label and swaps the
            // animal button icon. Later presses read currentAnimal to pick phrases and sounds.
            findViewById<LinearLayout>(R.id.dogButton).setOnClickListener {
                this.findViewById<View>(R.id.dog_Underline).visibility = View.VISIBLE
                this.findViewById<View>(R.id.cat_Underline).visibility = View.INVISIBLE
                currentAnimal = AnimalType.dog
                findViewById<TextView>(R.id.dog_tv).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<TextView>(R.id.cat_tv).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<PressedListenerImageView>(R.id.animalVoice).setImageResource(R.mipmap.ic_dog)
            }

            findViewById<LinearLayout>(R.id.catButton).setOnClickListener {
                this.findViewById<View>(R.id.cat_Underline).visibility = View.VISIBLE
                this.findViewById<View>(R.id.dog_Underline).visibility = View.INVISIBLE
                currentAnimal = AnimalType.cat
                findViewById<TextView>(R.id.cat_tv).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<TextView>(R.id.dog_tv).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<PressedListenerImageView>(R.id.animalVoice).setImageResource(R.mipmap.ic_cat)
            }

            // Follows the login state for as long as the view exists. A null bean, or a vip of
            // null or 0, leaves the user treated as a non-member in the checks below.
            LoginBean.liveData.observe(viewLifecycleOwner) {
                vipGrade = it?.vip
            }

            // Both image views must have an AnimationDrawable background in the layout, or these
            // casts throw ClassCastException when the view is set up.
            val peopleAnim = findViewById<ImageView>(R.id.lattice_people).background as AnimationDrawable
            val animalAnim = findViewById<ImageView>(R.id.lattice_animal).background as AnimationDrawable

            var vipOnly = false

            // Called once when the button is pressed and again when it is released, with isPress
            // telling the two apart. Members go straight to people() with subtract false, so they
            // never spend free uses.
            findViewById<PressedListenerImageView>(R.id.peopleVoice).setOnPressedListener { _, isPress ->
                val grade = vipGrade
                vipOnly = false
                if (vipOnly) {
                    when (grade) {
                        null -> {
                            startActivity(Intent(context, OpenMemberActivity::class.java))
                        }
                        0 -> {
                            startActivity(Intent(context, OpenMemberActivity::class.java))
                        }
                        else -> people(isPress, peopleAnim, false)
                    }
                } else {
                    peopleFreeCount = SPUtil.getInstance().getInt(PEOPLE_FREE_COUNT_KEY, freeDefCount)
                    if (grade != null && grade != 0) {
                        people(isPress, peopleAnim, false)
                    } else if (peopleFreeCount <= 0) {
                        if (isPress) startActivity(Intent(context, OpenMemberActivity::class.java))
                    } else {
                        people(isPress, peopleAnim, true)
                    }
                }

            }

            // The permission is checked again on release, so a press that only triggered the
            // permission request does not start animal() on release.
            findViewById<PressedListenerImageView>(R.id.animalVoice).setOnPressedListener { v, isPress ->
                if (isPress) {
                    if (XXPermissions.isGranted(requireContext(), permission)) {
                        animal(true, animalAnim)
                    } else {
                        PermissionUtils.askPermission(
                            requireContext(),
                            "语音翻译需要录音权限以获取音频信息", permission
                        ) {

                        }
                    }
                } else {
                    if (XXPermissions.isGranted(requireContext(), permission)) {
                        animal(false, animalAnim)
                    }
                }
            }

            // Shows a banner in the bannerAd frame only when onCreate was able to create the
            // controller.
            adController?.setBannerContainer(findViewById<FrameLayout>(R.id.bannerAd))?.showAd()
        }
    }

    /**
     * 录音权限
     * */
    private val permission = arrayOf(Manifest.permission.RECORD_AUDIO)

    private fun setClickEvent(view: View) {
        // Clicks are forwarded only when the host activity implements OnItemClickListener.
        // Otherwise they do nothing.
        when (activity) {
            is OnItemClickListener -> {
                (activity as OnItemClickListener).onItemClick(view)
            }
        }
    }

    /**
     * On press, non-members spend one stored animal use, then the "recognizing" text is shown and
     * the animation starts. On release, a random phrase is shown and the animation stops. Members
     * skip the counting.
     */
    private fun animal(isPress: Boolean, animalAnim: AnimationDrawable) {

        val vipGrade: Int? = this.vipGrade
        if (isPress) {
            animalFreeCount = SPUtil.getInstance().getInt(ANIMAL_FREE_COUNT_KEY, freeDefCount)
            when (vipGrade) {
                0, null -> when {
                    animalFreeCount <= 0 -> {
                        // The stored count keeps dropping even when it is already at 0, so a user
                        // who keeps pressing pushes it further below zero.
                        SPUtil.getInstance().putInt(ANIMAL_FREE_COUNT_KEY, --animalFreeCount)
                        startActivity(Intent(context, OpenMemberActivity::class.java))
                    }
                    else -> {
                        SPUtil.getInstance().putInt(ANIMAL_FREE_COUNT_KEY, --animalFreeCount)
                        view?.apply {
                            findViewById<TextView>(R.id.animalSpeak).text = "正在识别....."
                            findViewById<ImageView>(R.id.lattice_animal).visibility = View.VISIBLE
                        }

                        if (!animalAnim.isRunning) {
                            animalAnim.start()
                        }
                    }
                }
                else -> {
                    view?.apply {
                        findViewById<TextView>(R.id.animalSpeak).text = "正在识别....."
                        findViewById<ImageView>(R.id.lattice_animal).visibility = View.VISIBLE
                    }

                    if (!animalAnim.isRunning) {
                        animalAnim.start()
                    }
                }
            }

        } else if (animalFreeCount >= 0) {
            // Taken when the count read at the last non-member press is still zero or more, which
            // includes members who have never spent a use. The next branch covers members once the
            // count has gone negative.
            animal(Random.nextInt(0, Int.MAX_VALUE))
            view?.apply {
                findViewById<ImageView>(R.id.lattice_animal).visibility = View.VISIBLE
            }

            // The lattice image is hidden again only when the animation was running. If it was
            // not, the image is left visible.
            if (animalAnim.isRunning) {
                animalAnim.stop()
                view?.apply {
                    findViewById<ImageView>(R.id.lattice_animal).visibility = View.INVISIBLE
                }
            }
        } else if (vipGrade != null && vipGrade > 0) {
            animal(Random.nextInt(0, Int.MAX_VALUE))
            view?.apply {
                findViewById<ImageView>(R.id.lattice_animal).visibility = View.VISIBLE
            }

            if (animalAnim.isRunning) {
                animalAnim.stop()
                view?.apply {
                    findViewById<ImageView>(R.id.lattice_animal).visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * On press with permission, recognition and the animation start. On release, the animation
     * stops and stop() runs. Without permission a release does nothing, so no free use is spent
     * and stop() is not called.
     */
    private fun people(isPress: Boolean, peopleAnim: AnimationDrawable, subtract: Boolean) {
        if (isPress) {
            if (XXPermissions.isGranted(requireContext(), permission)) {
                iLog("按下")
                start()
                view?.apply {
                    findViewById<ImageView>(R.id.lattice_people).visibility = View.VISIBLE
                }

                if (!peopleAnim.isRunning) {
                    peopleAnim.start()
                }
            } else {
                PermissionUtils.askPermission(
                    requireContext(),
                    "语音识别需要录音权限以获取音频信息", permission
                ) {

                }
            }


        } else {
            if (XXPermissions.isGranted(requireContext(), permission)) {
                iLog("抬起")
                if (peopleAnim.isRunning) {
                    peopleAnim.stop()
                    view?.apply {
                        findViewById<ImageView>(R.id.lattice_people).visibility = View.INVISIBLE
                    }
                }
                stop()
                if (subtract) {
                    // The prefix decrement stores the new value. For example, a stored 3 becomes 2
                    // after one full press and release.
                    SPUtil.getInstance().putInt(PEOPLE_FREE_COUNT_KEY, --peopleFreeCount)
                }
            }
        }

    }


    /**
     * 随机显示动物说的话
     * */
    private fun animal(randomValue: Int) {
        // Draws phrases without repeats: each one shown is removed from the working list. The list
        // is rebuilt from AnimalResources once three or fewer remain, so with 10 phrases at most 7
        // are shown before the list refills.
        when (currentAnimal) {
            AnimalType.cat -> {
                if (catSaying.isEmpty()) catSaying = arrayListOf(*AnimalResources.catSaying)
                // randomValue comes from Random.nextInt(0, Int.MAX_VALUE), so it is never negative
                // and the modulo always gives a valid index. The isEmpty refill above keeps the
                // divisor from being zero.
                val randomIndex = randomValue % catSaying.size
                view?.apply {
                    findViewById<TextView>(R.id.animalSpeak).text = catSaying[randomIndex]

                }

                catSaying.removeAt(randomIndex)

                if (catSaying.size <= 3) {
                    catSaying = arrayListOf(*AnimalResources.catSaying)
                }
            }
            AnimalType.dog -> {
                if (dogSaying.isEmpty()) dogSaying = arrayListOf(*AnimalResources.dogSaying)
                // The same non-negative random value and non-empty list as the cat branch keep
                // this index in range.
                val randomIndex = randomValue % dogSaying.size
                view?.apply {
                    findViewById<TextView>(R.id.animalSpeak).text = dogSaying[randomIndex]

                }


                dogSaying.removeAt(randomIndex)
                if (dogSaying.size <= 3) {
                    dogSaying = arrayListOf(*AnimalResources.dogSaying)
                }
            }
        }
    }

    /*
    * 开始识别
    * */
    private fun start() {
        // Clears the result of the previous recording, pauses any playback still running and
        // records the time from which stop() measures the recording length.
        task?.cancel()
        resultText = null
        playAudioService?.pause()
        startRecordingTime = System.currentTimeMillis()
        asr.send(
            "asr.start",
            "{\"accept-audio-volume\": false}",
            null,
            0,
            0
        )
    }

    /**
     * 停止识别
     * */
    private fun stop() {
        // The elapsed milliseconds become the delay of the pause task in playAnimalVoice.
        recordingDuration = System.currentTimeMillis() - startRecordingTime
        asr.send("asr.stop", null, null, 0, 0)


        // Playback only starts once an asr.partial event of this recording has stored a result;
        // start clears the last one.
        if (resultText != null) {
            playAnimalVoice()
        }
    }

    /**
     * Event names arrive with JSON text in params. Events without params, and events that arrive
     * once the result view is gone or the fragment is detached, return before any parsing or UI
     * change.
     */
    override fun onEvent(
        name: String?,
        params: String?,
        data: ByteArray?,
        offset: Int,
        length: Int
    ) {
        eLog("name:${name},params:${params}\n,\ndata:${data},data:${data}\n,offset:${offset}\n,length:${length}")

        if (params == null) return

        if (view?.findViewById<TextView>(R.id.recognitionResult) == null || !isAdded) return

        //解析JSON对象数据
        val jsObj = JSONObject(params)
        when (name) {

            "asr.ready" -> {
                dLog("准备就绪")

                view?.apply {
                    findViewById<TextView>(R.id.recognitionResult).text = "正在检测..."
                }
            }

            "asr.begin" -> {
                dLog("检测到第一句话说话开始")
            }

            "asr.end" -> {
                dLog("检测到第一句话说话结束")
            }

            "asr.cancel" -> {
                dLog("取消本次识别")
            }

            "asr.finish" -> {
                dLog(" 一句话识别结束（可能含有错误信息）")
                // getInt throws if "error" is absent. Codes other than the six listed leave the
                // result text unchanged.
                when (jsObj.getInt("error")) {
                    1 -> {

                        view?.apply {
                            findViewById<TextView>(R.id.recognitionResult).text = "网络超时"
                        }
                    }
                    2 -> {

                        view?.apply {
                            findViewById<TextView>(R.id.recognitionResult).text = "网络连接失败"
                        }
                    }
                    3 -> {
                        view?.apply {
                            findViewById<TextView>(R.id.recognitionResult).text = "音频错误"
                        }
                    }
                    6 -> {
                        view?.apply {
                            findViewById<TextView>(R.id.recognitionResult).text = "超时"
                        }
                    }
                    7 -> {
                        view?.apply {
                            findViewById<TextView>(R.id.recognitionResult).text = "没有检测到你说话，请避开嘈杂的环境等"
                        }
                    }
                    9 -> {
                        view?.apply {
                            findViewById<TextView>(R.id.recognitionResult).text = "缺少权限"
                        }
                    }
                }
            }

            "asr.error" -> {
                dLog("识别出错的提示音")


            }

            "asr.exit" -> {
                dLog("识别结束，资源释放")
            }

            "asr.partial" -> {
                dLog("识别结果")

                // A missing or empty "results_recognition" array makes getJSONArray or get(0)
                // throw JSONException. In that case result stays null and the error text is shown.
                var result: String? = null
                try {
                    result =
                        jsObj.getJSONArray("results_recognition").get(0).toString().removeSuffix(",")
                } catch (e: JSONException) {

                }
                // Together with the removeSuffix call above, at most two trailing commas are
                // stripped: "abc,," becomes "abc".
                resultText = result?.removeSuffix(",")

                if (resultText == null) {
                    view?.apply {
                        findViewById<TextView>(R.id.recognitionResult).text = "出错了"
                    }
                } else {
                    view?.apply {
                        findViewById<TextView>(R.id.recognitionResult).text = resultText
                    }
                }

            }
        }
    }

    /**
     * Starts at 1 and is decreased by every completion. The first completion brings it to 0 and
     * pauses playback, and later completions go below 0 and pause as well.
     */
    private var playCount = 1

    override fun onAudioCompletion() {
        playCount--
        if (playCount <= 0) {
            playAudioService?.pause()
        }
    }

    /**
     * 自动生成翻译结果
     * 根据录音时长播放动物叫声
     * */
    private fun playAnimalVoice() {


        // A non-negative value, so taking it modulo the array size below always gives a valid
        // index.
        val randomIndex = Random.nextInt(0, Int.MAX_VALUE)

        val audioArray =
            when (currentAnimal) {
                AnimalType.cat -> {
                    when (recordingDuration) {
                        in 0 until 10001 -> {
                            AnimalResources.shortCatAudioDuration
                        }
                        in 10001 until 20001 -> {
                            AnimalResources.middleCatAudioDuration
                        }
                        else -> {
                            AnimalResources.longCatAudioDuration
                        }
                    }
                    AnimalResources.catResources
                }
                else -> {
                    when (recordingDuration) {
                        in 0 until 20001 -> {
                            AnimalResources.shortDogAudioDuration
                        }
                        else -> {
                            AnimalResources.longDogAudioDuration
                        }
                    }
                    AnimalResources.dogResources
                }
            }

        // Plays one element of the resource array for the current animal, picked by the random
        // index.
        playAudioService?.play(
            audioArray[randomIndex % audioArray.size],
            true
        )

        // 录音时长结束后暂停播放
        val newTask = object : TimerTask() {
            // TimerTask runs on the Timer's own thread, so the pause is posted to the UI thread.
            // If the fragment has no activity by then, nothing is paused.
            override fun run() {
                activity?.runOnUiThread {
                    playAudioService?.pause()
                }
            }
        }
        task = newTask


        // A Timer cancelled in onDestroy rejects new tasks with IllegalStateException, so this
        // only works while the fragment is alive.
        timer.schedule(newTask, recordingDuration)
    }


    /**
     * 将语音识别结果转成音频识别
     * @param text 需要转译的文本
     * */
    @Deprecated("")
    private fun translationText(text: String): Pair<AnimalBean, Int>? {
        // Picks a sound bucket by character count, finds the AnimalBean whose id matches the
        // chosen pair's first value, and returns it with a repeat count. It returns null when no
        // bean matches.
        val wordCount = text.length
        val audioArray = when (currentAnimal) {
            AnimalType.cat -> {
                //0-15字播放shortCatAudioDuration
                //16-25字播放middleCatAudioDuration
                //其余播放longCatAudioDuration
                when (wordCount) {
                    in 0..15 -> {
                        AnimalResources.shortCatAudioDuration
                    }
                    in 15..25 -> {
                        AnimalResources.middleCatAudioDuration
                    }
                    else -> {
                        AnimalResources.longCatAudioDuration
                    }
                }
            }
            else -> {
                //0-20字播放shortDogAudioDuration
                //其余播放longDogAudioDuration
                when (wordCount) {
                    in 0..20 -> {
                        AnimalResources.shortDogAudioDuration
                    }
                    else -> {
                        AnimalResources.longDogAudioDuration
                    }
                }
            }
        }

        val audio = audioArray[Random.nextInt(0, Int.MAX_VALUE) % audioArray.size]

        val animal = when (currentAnimal) {
            AnimalType.cat ->
                AnimalResources.catResources.firstOrNull {
                    it.id == audio.first.toInt()
                }
            AnimalType.dog ->
                AnimalResources.dogResources.firstOrNull {
                    it.id == audio.first.toInt()
                }
        } ?: return null

        // Allows 500 ms per character. For example, 30 characters need 15000 ms, and against a
        // 4000 ms sound the integer division gives 3 repeats rather than 3.75. If the sound is at
        // least as long as needed, 1 is returned.
        val requiredDuration = (wordCount * 500)

        //需要的时长超过音频时长时，返回需要重复的倍数
        return if (requiredDuration > audio.second) {
            val duration = requiredDuration / audio.second
            animal to duration
        } else {
            animal to 1
        }
    }


    /**
     * The cancel is sent while the listener is still registered. Any event that arrives after the
     * view is gone stops at the view check in onEvent. Cancelling the Timer also drops a pending
     * pause task.
     */
    override fun onDestroy() {
        super.onDestroy()
        asr.send("asr.cancel", "{}", null, 0, 0)

        context?.unbindService(connection)
        asr.unregisterListener(this)
        timer.cancel()
    }


    /**
     * These callbacks only exist to satisfy IPlayAudioCallback and have no effect.
     */
    override fun onAudioPause() {
    }

    override fun onAudioPlay(animal: AnimalBean) {
    }

    override fun onAudioResume() {
    }
}
