// Stand-in for the app's server (ad config, accounts, feedback, clip audio), started in-process
// on a free port of 127.0.0.1. start() points the JVM's http.proxyHost/http.proxyPort at it, so
// every http:// request of the app (its own URLs, any host) arrives here as a proxy request and is
// dispatched on the URI's path; nothing goes to an outside address.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

class AppServer {
    /** Ad config served by /ytkapplicaton/anChengXingfanyi; re-read on every request. */
    @Volatile var adConfigFile: File = File("stubs/server/ad_config.json")

    private class User(val id: Long, var mobile: String?, var password: String?, var vip: Int,
                       val type: Int, val openid: String?, var nickname: String)

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val lock = Any()
    private val users = LinkedHashMap<Long, User>()
    private val codes = HashMap<String, String>()
    private val feedbackList = ArrayList<String>()
    private var nextId = 10001L
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    val port: Int get() = server?.address?.port ?: -1

    fun start(): AppServer {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val p = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = p
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        s.start()
        server = s; pool = p
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", s.address.port.toString())
        return this
    }

    fun stop() {
        server?.stop(0); pool?.shutdownNow()
        server = null; pool = null
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    // ---- test API ----
    fun codeFor(phone: String): String? = synchronized(lock) { codes[phone] }
    fun setVip(id: Long, vip: Int) = synchronized(lock) { users[id]?.vip = vip }
    fun userId(phone: String): Long? = synchronized(lock) { byPhone(phone)?.id }
    fun userExists(id: Long): Boolean = synchronized(lock) { id in users }
    val feedbacks: List<String> get() = synchronized(lock) { feedbackList.toList() }

    // ---- HTTP ----
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path ?: ""
        try {
            if (path.endsWith(".mp3")) return send(ex, 200, "audio/wav", wav(path.hashCode()))
            val p = params(ex)
            val body: Any = when (path) {
                "/ytkapplicaton/anChengXingfanyi" ->
                    ok(JsonParser.parseString(adConfigFile.readText(Charsets.UTF_8)))
                "/wx/accessToken" -> p["code"].let { code ->
                    if (code.isNullOrEmpty()) mapOf("errcode" to 40029, "errmsg" to "invalid code")
                    else mapOf("access_token" to "at_" + UUID.randomUUID().toString().replace("-", ""),
                        "expires_in" to 7200, "openid" to "wx_" + sha256Hex(code).take(16))
                }
                "/feedback" -> synchronized(lock) {
                    val content = p["content"]?.trim()
                    if (content.isNullOrEmpty()) err(400, "内容不能为空") else { feedbackList += content; ok() }
                }
                else -> (if (path.startsWith("/user/")) synchronized(lock) { user(path.removePrefix("/user/"), p) } else null)
                    ?: return send(ex, 404, JSON, err(404, "not found"))
            }
            send(ex, 200, JSON, body)
        } catch (e: Exception) {
            send(ex, 500, JSON, err(500, "服务器错误: $e"))
        }
    }

    private fun user(op: String, p: Map<String, String>): Any? {
        val phone = p["phone"] ?: ""
        val openid = p["openid"] ?: ""
        val type = p["type"]?.toIntOrNull() ?: 0
        fun codeOk() = p["code"].let { it != null && it == codes[phone] }
        return when (op) {
            "sendCode" -> if (!phone.matches(Regex("\\d{11}"))) err(400, "手机号格式错误")
                          else { codes[phone] = Random.nextInt(1_000_000).toString().padStart(6, '0'); ok() }
            "register" -> when {
                !codeOk() -> err(400, "验证码错误")
                byPhone(phone) != null -> err(700, "号码已被注册")
                p["password"].isNullOrEmpty() -> err(400, "密码不能为空")
                else -> { codes.remove(phone); add(phone, p["password"], 0, null); ok() }
            }
            "login" -> byPhone(phone).let { u ->
                when {
                    u == null -> err(404, "账号不存在")
                    u.password != p["password"] -> err(401, "密码错误")
                    else -> ok(u)
                }
            }
            "newPassword" -> byPhone(phone).let { u ->
                when {
                    !codeOk() -> err(400, "验证码错误")
                    u == null -> err(404, "账号不存在")
                    p["password"].isNullOrEmpty() -> err(400, "密码不能为空")
                    else -> { codes.remove(phone); u.password = p["password"]; ok() }
                }
            }
            "writeOff" -> if (users.remove(p["id"]?.toLongOrNull()) == null) err(404, "账号不存在") else ok()
            "thirdCheck" -> ok(if (byOpenid(openid, type) != null) "1" else "0")
            "thirdRegister" -> when {
                openid.isEmpty() -> err(400, "参数错误")
                byOpenid(openid, type) != null -> err(700, "账号已注册")
                else -> { add(null, null, type, openid); ok() }
            }
            "thirdLogin" -> byOpenid(openid, type)?.let { ok(it) } ?: err(404, "账号不存在")
            else -> null
        }
    }

    private fun add(mobile: String?, password: String?, type: Int, openid: String?): User {
        val id = nextId++
        val nick = if (mobile != null) "用户" + mobile.takeLast(4) else "用户$id"
        return User(id, mobile, password, 0, type, openid, nick).also { users[id] = it }
    }

    private fun byPhone(phone: String) = users.values.firstOrNull { it.mobile != null && it.mobile == phone }
    private fun byOpenid(openid: String, type: Int) =
        if (openid.isEmpty()) null else users.values.firstOrNull { it.openid == openid && it.type == type }

    private fun ok(data: Any? = null): JsonObject = result(200, "OK").also {
        if (data != null) it.add("data", gson.toJsonTree(data))
    }
    private fun err(ret: Int, msg: String) = result(ret, msg)
    private fun result(ret: Int, msg: String) = JsonObject().apply { addProperty("ret", ret); addProperty("msg", msg) }

    /** Query string and x-www-form-urlencoded body (UTF-8); body values win. */
    private fun params(ex: HttpExchange): Map<String, String> {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        return listOfNotNull(ex.requestURI.rawQuery, body).flatMap { it.split('&') }.filter { it.isNotEmpty() }
            .associate { kv ->
                val i = kv.indexOf('=')
                fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
                if (i < 0) dec(kv) to "" else dec(kv.substring(0, i)) to dec(kv.substring(i + 1))
            }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, body: Any) {
        val bytes = body as? ByteArray ?: gson.toJson(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (ex.requestMethod == "HEAD") -1 else bytes.size.toLong())
        if (ex.requestMethod != "HEAD") ex.responseBody.write(bytes)
    }

    /** ~0.5 s of 16-bit mono 8 kHz PCM WAV, a sine tone whose pitch depends on [seed]. */
    private fun wav(seed: Int): ByteArray {
        val rate = 8000; val n = rate / 2
        val freq = 300 + Math.floorMod(seed, 600)
        val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(n * 2)
        for (i in 0 until n) b.putShort((sin(2 * PI * freq * i / rate) * 8000).toInt().toShort())
        return b.array()
    }

    private fun sha256Hex(s: String) = MessageDigest.getInstance("SHA-256")
        .digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    private companion object { const val JSON = "application/json; charset=utf-8" }
}
