// Stand-in for the app's backend server (content export and JSON/XML services), keeping state in memory.
package backend

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.sin

private typealias Obj = MutableMap<String, Any?>

/**
 * One loopback HTTP server for all the app's backend services, each under its own path prefix:
 * export/ (content XML), files/ (PNG images), api/ (clientBaseUrl: accounts, events, old surveys), sms/, cert,
 * mpp/api/ (tickets, surveys, devices), editor/ (MP items, online editor, closures, the debug text blocks), rating/, feelings/, mpla/,
 * nia/ and nia-login/ (NIA), sp/ (NIA service provider: token, e-shop, cards, vouchers, reservations, waste, pay), card-modules/,
 * bus/, parking/, promo, booking/, defects/, weather/. remoteConfigValues() points the app at them.
 */
class BackendServer(private val contentDir: File = File("stubs/backend/content")) {
    private class Reply(val code: Int, val type: String, val bytes: ByteArray, val headers: Map<String, String> = emptyMap())
    private class Fail(val code: Int, val payload: Any) : RuntimeException(payload.toString())
    private class Part(val name: String, val fileName: String?, val value: String, val size: Int)
    private class Call(val ex: HttpExchange, val seg: List<String>, val query: Map<String, String>, val body: ByteArray) {
        val method: String = ex.requestMethod
        fun header(name: String): String? = ex.requestHeaders.getFirst(name)
        val bearer: String? get() = header("Authorization")?.removePrefix("Bearer")?.trim()?.ifEmpty { null }
        val contentType: String get() = header("Content-Type") ?: ""
        fun at(i: Int) = seg.getOrNull(i)
        val path: String get() = seg.joinToString("/")
    }
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val lock = Any()
    private val random = SecureRandom()
    private val moshi = Moshi.Builder().build()
    private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java)
    private val mapAdapter: JsonAdapter<Map<String, Any?>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    private val secret = ByteArray(32).also { random.nextBytes(it) }
    private val serverKeys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val publicKeyBase64: String = Base64.getEncoder().encodeToString(serverKeys.public.encoded)
    private var seq = 1000L
    val baseUrl: String get() = "http://127.0.0.1:${server?.address?.port ?: error("BackendServer is not started")}/"
    fun start(port: Int = 0): BackendServer {
        val pool = Executors.newFixedThreadPool(8) { r -> Thread(r, "backend").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply { executor = pool; createContext("/") { handle(it) }; start() }
        executor = pool
        return this
    }
    fun stop() { server?.stop(0); executor?.shutdownNow(); server = null }

    /** Firebase Remote Config values (Config fields of the same name and mpp_config) pointing the app at this server. */
    fun remoteConfigValues(): Map<String, String> {
        val b = baseUrl
        val root = b.removeSuffix("/")
        val mpp = mapOf("has_beacons" to false, "has_carousel_news" to true, "has_favorites" to true, "has_leave_app_dialog" to false,
            "has_scalable_font" to true, "has_tab_bar" to true, "has_weather" to true, "has_color_switch" to false,
            "has_mpla" to true, "has_old_ticketing" to true, "has_secret_login" to true,
            "bus_positions_url" to b + "bus/positions", "departures_url" to b + "bus/departures",
            "default_absolute_base_url" to root, "editor_base_url" to "$root/editor", "mpla" to mapOf("base_url" to "$root/mpla", "token" to MPLA_TOKEN),
            "eshop" to mapOf("has_custom_payment" to true), "feelings" to mapOf("base_url" to "$root/feelings", "login_required" to false, "has_photos" to true),
            "general" to mapOf("customer_id" to "mestec", "default_location" to mapOf("lat" to LAT, "lon" to LON), "mpp_base_url" to "$root/mpp"),
            "old_surveys_url" to b + "api/surveys/old", "promo_url" to b + "promo", "rating_base_url" to "$root/rating",
            "reservation" to mapOf("base_url" to "$root/booking", "phone_required" to false),
            "trafic_info_url" to b + "editor/closures", "parking_capacity_url" to b + "parking/capacity",
            "ticketing" to mapOf("has_email" to true, "has_phone_number" to true, "phone_number_required" to false, "has_profi" to true,
                "info_text" to "Podněty vyřizuje odbor správy majetku do 30 dnů."),
            "old_ticketing" to mapOf("base_url" to "$root/defects", "has_email" to true, "categories" to DEFECT_CATEGORIES, "ask_picked_location" to true),
            "dynamic_link" to mapOf("android_package" to "cz.jalmevel.cityguide", "fallback_url" to b, "ios_package" to "cz.jalmevel.cityguide", "url" to "$root/link"),
            "nia" to mapOf("base_url" to "$root/nia", "login_base_url" to "$root/nia-login", "public_key" to publicKeyBase64,
                "service_provider_base_url" to "$root/sp", "service_provider_url" to "$root/sp/api/sep"))
        return linkedMapOf("preparatorUrl" to b + "export/export.xml", "clientBaseUrl" to b + "api/", "smsRegisterBaseURL" to b + "sms/",
            "addEventUrl" to b + "api/events/add", "testCertificateUrl" to b + "cert", "departsProviderUrl" to b + "bus/departures",
            "mpp_config" to anyAdapter.toJson(mpp), "ui_config" to "{}")
    }

    /** The code that register_sms sent (and logged) for this phone number, or null. */
    fun smsCode(phone: String): String? = synchronized(lock) { (smsPending[phone] ?: smsUsers[phone])?.get("code") as String? }

    // ---------------------------------------------------------------- plumbing
    private fun handle(ex: HttpExchange) {
        val reply = try {
            val seg = (ex.requestURI.rawPath ?: "").split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
            val call = Call(ex, seg, parseForm(ex.requestURI.rawQuery), ex.requestBody.readBytes())
            synchronized(lock) { route(call) }
        } catch (f: Fail) { json(f.payload, f.code)
        } catch (e: Exception) { json(err(500, "Chyba serveru: $e", "Chyba serveru"), 500) }
        try {
            reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            ex.responseHeaders.add("Content-Type", reply.type)
            if (reply.bytes.isEmpty()) ex.sendResponseHeaders(reply.code, -1) else {
                ex.sendResponseHeaders(reply.code, reply.bytes.size.toLong())
                ex.responseBody.write(reply.bytes)
            }
        } finally { ex.close() }
    }
    private fun route(c: Call): Reply = when (c.at(0)) {
        "export" -> content(c)
        "files" -> files(c)
        "api" -> clientApi(c)
        "sms" -> sms(c)
        "cert" -> text("Certifikát serveru je v pořádku.")
        "mpp" -> when (if (c.at(1) == "api") c.at(2) else null) {
            "sign_in", "tickets" -> tickets(c)
            "surveys" -> surveys(c)
            "mobile_users", "device_infos" -> devices(c)
            else -> notFound(c)
        }
        "editor" -> when {
            c.at(1) == "closures" -> closures()
            c.path == "editor/public/get_xml" -> content(c, "text-blocks.xml")
            c.at(1) == "items" && ("slug" in c.query || c.at(2) == "user") -> mpItems(c)
            c.at(1) == "items" -> editorItems(c)
            else -> mpItems(c)
        }
        "rating" -> ratings(c)
        "feelings" -> feelings(c)
        "mpla" -> mpla(c)
        "nia" -> nia(c)
        "nia-login" -> niaLoginPage(c)
        "sp" -> when (c.at(1)) {
            "api" -> niaToken(c)
            "eshop" -> eshop(c)
            "pay" -> payGate(c)
            "resident_cards" -> cards(c)
            "vouchers" -> vouchers(c)
            "reservation" -> reservations(c)
            "waste" -> waste(c)
            else -> notFound(c)
        }
        "bus" -> if (c.at(1) == "positions") busPositions(c) else departures(c)
        "parking" -> parking(c)
        "promo" -> promo(c)
        "card-modules" -> cardModulePage(c)
        "booking" -> booking(c)
        "defects" -> defects(c)
        "weather", "data" -> weather(c)
        else -> notFound(c)
    }
    private fun json(v: Any?, code: Int = 200) =
        Reply(code, "application/json; charset=utf-8", (if (v == null) "null" else anyAdapter.toJson(v)).toByteArray())
    private fun text(s: String, code: Int = 200, type: String = "text/plain; charset=utf-8") = Reply(code, type, s.toByteArray())
    private fun html(s: String) = text("<!DOCTYPE html><html><body><p>$s</p></body></html>", type = "text/html; charset=utf-8")
    private fun redirect(url: String) = Reply(302, "text/html; charset=utf-8", "<a href=\"$url\">$url</a>".toByteArray(), mapOf("Location" to url))
    private fun err(code: Int, msg: String, title: String) = mapOf("msg" to msg, "title" to title, "errorCode" to code, "errorMessage" to msg)
    private fun fail(code: Int, msg: String, title: String = TITLES[code] ?: "Chyba"): Nothing = throw Fail(code, err(code, msg, title))
    private fun notFound(c: Call): Nothing = fail(404, "Neznámá adresa ${c.method} /${c.path}")
    private fun log(s: String) = println("[backend] $s")
    private fun parseForm(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val i = it.indexOf('=')
        URLDecoder.decode(if (i < 0) it else it.substring(0, i), "UTF-8") to (if (i < 0) "" else URLDecoder.decode(it.substring(i + 1), "UTF-8"))
    }
    private fun norm(v: Any?): Any? = when (v) {
        is Double -> if (v == floor(v) && abs(v) < 1e15) v.toLong() else v
        is Map<*, *> -> v.entries.associate { it.key.toString() to norm(it.value) }.toMutableMap()
        is List<*> -> v.map { norm(it) }.toMutableList()
        else -> v
    }
    private fun Call.parse(): Any? = try {
        norm(anyAdapter.fromJson(String(body, Charsets.UTF_8)))
    } catch (e: Exception) { fail(400, "Tělo požadavku není platný JSON") }
    private fun Call.obj(): Map<String, Any?> = parse().asObj() ?: fail(400, "Tělo požadavku musí být JSON objekt")

    /** Multipart parts (name, file name, text value, size in bytes). */
    private fun Call.parts(): List<Part> {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1)
            ?: fail(400, "Požadavek není multipart/form-data")
        return String(body, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { chunk ->
            val headEnd = chunk.indexOf("\r\n\r\n")
            if (headEnd < 0) return@mapNotNull null
            val head = chunk.substring(0, headEnd)
            val name = Regex("(?<![a-z])name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            val data = chunk.substring(headEnd + 4).removeSuffix("\r\n")
            Part(name, Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1), String(data.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8), data.length)
        }
    }

    /** Text fields of a multipart or url-encoded body. */
    private fun Call.fields(): Map<String, String> =
        if (contentType.startsWith("multipart/")) parts().filter { it.fileName == null }.associate { it.name to it.value }
        else parseForm(String(body, Charsets.UTF_8))
    @Suppress("UNCHECKED_CAST")
    private fun Any?.asObj(): Map<String, Any?>? = this as? Map<String, Any?>
    private fun Any?.asList(): List<Any?> = (this as? List<*>) ?: emptyList<Any?>()
    private fun Map<String, *>.opt(key: String): String? = this[key]?.let { v ->
        if (v is Double && v == floor(v)) v.toLong().toString() else v.toString()
    }?.trim()?.ifEmpty { null }
    private fun Map<String, *>.need(key: String): String = opt(key) ?: fail(400, "Chybí povinné pole $key")
    private fun Map<String, *>.num(key: String): Double? = (this[key] as? Number)?.toDouble() ?: opt(key)?.toDoubleOrNull()
    private fun obj(vararg p: Pair<String, Any?>): Obj = mutableMapOf(*p)
    private fun nextId() = ++seq
    private fun token(n: Int = 24) = (1..n).map { ALNUM[random.nextInt(ALNUM.length)] }.joinToString("")
    private val now: Long get() = System.currentTimeMillis()
    private fun fmt(pattern: String, d: Date = Date()) = SimpleDateFormat(pattern, Locale.ROOT).apply { timeZone = PRAGUE }.format(d)
    /** JSON dates (the app's MyDateAdapter and Rfc3339DateJsonAdapter both read it) */
    private fun iso(d: Any? = Date()): String? = when (d) {
        is Date -> fmt("yyyy-MM-dd'T'HH:mm:ss.SSSZ", d)
        is Long -> fmt("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Date(d))
        else -> null
    }
    /** dates of the export XML and of the MP items */
    private fun czDate(d: Long = now) = fmt("dd.MM.yyyy HH:mm:ss", Date(d))
    private fun day(d: Long) = fmt("yyyy-MM-dd", Date(d))
    private fun parseDate(s: String, vararg patterns: String): Date? = patterns.firstNotNullOfOrNull {
        runCatching { SimpleDateFormat(it, Locale.ROOT).apply { timeZone = PRAGUE; isLenient = false }.parse(s) }.getOrNull()
    }
    private fun fileUrl(name: String) = baseUrl + "files/" + name
    private fun userKey(c: Call) = c.header("InstanceId")?.takeIf { it.isNotBlank() && it != "null" } ?: c.bearer ?: "anonym"
    private fun round2(d: Double) = round(d * 100) / 100
    private fun money(d: Double) = String.format(Locale.ROOT, "%.2f", d)

    // ---------------------------------------------------------------- tokens and crypto
    private fun b64u(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)
    private fun b64(b: ByteArray) = Base64.getEncoder().encodeToString(b)
    private fun b64d(s: String) = Base64.getMimeDecoder().decode(s.lines().filter { !it.startsWith("-----") }.joinToString(""))
    private fun hmac(key: ByteArray, data: ByteArray, alg: String = "HmacSHA256") = Mac.getInstance(alg).run { init(SecretKeySpec(key, alg)); doFinal(data) }
    private val revoked = HashSet<String>()

    /** JWT-like token (HS256) of a staff member or a NIA citizen. */
    private fun jwt(kind: String, sub: String, hours: Int = 12): String {
        val head = b64u("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = b64u(anyAdapter.toJson(mapOf("iss" to ISSUER, "kind" to kind, "sub" to sub, "iat" to now / 1000, "exp" to now / 1000 + hours * 3600)).toByteArray())
        return "$head.$claims." + b64u(hmac(secret, "$head.$claims".toByteArray()))
    }

    /** Subject of the request's token of this kind, or null (401 when required, or when such a token is broken or expired). */
    private fun subject(c: Call, kind: String, required: Boolean): String? {
        val t = c.bearer
        val p = t?.split('.')
        val claims = if (p?.size == 3) runCatching { mapAdapter.fromJson(String(Base64.getUrlDecoder().decode(p[1]))) }.getOrNull() else null
        if (claims == null || claims["iss"] != ISSUER || claims["kind"] != kind) {
            if (required) fail(401, "Požadavek vyžaduje přihlášení")
            return null
        }
        val valid = b64u(hmac(secret, "${p!![0]}.${p[1]}".toByteArray())) == p[2] &&
            (claims["exp"] as Double) * 1000 > now && t !in revoked
        if (!valid) fail(401, "Přihlášení vypršelo nebo je neplatné")
        return claims["sub"] as String
    }
    private fun totp(secret: String, step: Long): String {
        val h = hmac(secret.toByteArray(), ByteBuffer.allocate(8).putLong(step).array(), "HmacSHA1")
        val o = h[h.size - 1].toInt() and 0xf
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return (bin % 1_000_000).toString().padStart(6, '0')
    }
    private fun totpOk(secret: String, otp: String?) = (-1..1).any { totp(secret, now / 30_000 + it) == otp }

    // ---------------------------------------------------------------- content export and files
    /** An export from contentDir: {base} is this server's URL, {year} next year (the events' dates stay ahead of the clock). */
    private fun content(c: Call, name: String = c.at(1) ?: ""): Reply {
        val file = File(contentDir, name)
        if (!Regex("[\\w-]+\\.xml").matches(name) || !file.isFile) fail(404, "Export $name neexistuje")
        return Reply(200, "application/xml; charset=utf-8", file.readText().replace("{base}", baseUrl)
            .replace("{year}", "${Calendar.getInstance(PRAGUE).get(Calendar.YEAR) + 1}").toByteArray())
    }
    private val images = HashMap<String, ByteArray>()
    private fun files(c: Call): Reply {
        val name = c.at(1) ?: ""
        if (!name.endsWith(".png")) fail(404, "Soubor $name neexistuje")
        return Reply(200, "image/png", images.getOrPut(name) {
            val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            val rgb = Color.HSBtoRGB((name.hashCode() and 0xFF) / 256f, 0.45f, 0.8f) // a hue of its own for each file
            for (x in 0 until 64) for (y in 0 until 64) img.setRGB(x, y, rgb)
            ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        })
    }
    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    private fun el(name: String, vararg attrs: Pair<String, Any?>) =
        "<$name" + attrs.filter { it.second != null }.joinToString("") { (k, v) ->
            " $k=\"${esc(if (v is Double) String.format(Locale.ROOT, "%.6f", v) else v.toString())}\""
        } + "/>"
    /** A reply in the content-export shape (root and entities). */
    private fun export(entities: List<String>, code: Int = 200) = Reply(code, "application/xml; charset=utf-8",
        ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cityguidePreparatorResponse date=\"${czDate()}\"><entities>\n" +
            entities.joinToString("\n") + "\n</entities></cityguidePreparatorResponse>\n").toByteArray())

    // ---------------------------------------------------------------- clientBaseUrl: accounts, events, old surveys
    private val accounts = HashMap<String, Obj>()
    private val events = mutableListOf<Obj>()
    private val oldSurveys = mutableListOf<Obj>()
    private fun clientApi(c: Call): Reply = when ("${c.method} ${c.seg.drop(1).joinToString("/")}") {
        "POST register" -> {
            val f = c.fields()
            val email = f.need("email")
            val password = f.need("password")
            if (!EMAIL.matches(email)) fail(400, "Neplatný e-mail")
            if (email in accounts) fail(409, "Účet s e-mailem $email už existuje", "Registrace")
            val u = obj("email" to email, "firstname" to f["firstname"], "surname" to f["surname"], "phone" to f["phone"], "token" to token(), "password" to password)
            accounts[email] = u
            json(u - "password")
        }
        "POST login" -> {
            val f = c.fields()
            val u = accounts[f.need("email")]
            if (u == null || u["password"] != f.need("password")) fail(401, "Nesprávný e-mail nebo heslo", "Přihlášení")
            u["token"] = token()
            json(u - "password")
        }
        "POST events/add" -> {
            val parts = c.parts()
            val f = parts.filter { it.fileName == null }.associate { it.name to it.value }
            val e = obj("id" to nextId())
            listOf("name", "type", "description", "dateFrom", "dateTo", "email", "lat", "lng").forEach { e[it] = f.need(it) }
            listOf("place", "placeNote", "url", "phone").forEach { e[it] = f[it] }
            if (!EMAIL.matches(e["email"] as String)) fail(400, "Neplatný e-mail")
            if (f.need("lat").toDoubleOrNull() == null || f.need("lng").toDoubleOrNull() == null) fail(400, "Neplatná poloha")
            val files = parts.filter { it.fileName != null }
            e["attachments"] = files.size
            e["attachmentBytes"] = files.sumOf { it.size }
            events += e
            json(mapOf("msg" to "Akce byla odeslána ke schválení", "title" to "Děkujeme", "id" to e["id"], "attachments" to files.size))
        }
        "POST surveys/old" -> {
            val q = c.query
            val name = q.need("surveyName")
            val answers = q.keys.mapNotNull { Regex("questions\\[(\\d+)]").matchEntire(it)?.groupValues?.get(1) }
                .associate { i -> q.getValue("questions[$i]") to q["answers[$i]"] }
            if (answers.isEmpty()) fail(400, "Odpovědi chybí")
            // a refusal is a 403 whose text the app shows as it is
            val validTo = parseDate(q.need("validTo"), "dd.MM.yyyy HH:mm:ss") ?: fail(400, "Neplatné datum ${q["validTo"]}")
            when {
                validTo.time < now -> text("Anketa už skončila.", 403)
                oldSurveys.any { it["survey"] == name && it["instanceId"] == q["instanceId"] } -> text("Tuto anketu jste už vyplnili.", 403)
                else -> {
                    oldSurveys += obj("survey" to name, "email" to q["email"], "instanceId" to q["instanceId"], "answers" to answers, "created" to iso())
                    text("OK")
                }
            }
        }
        else -> notFound(c)
    }

    // ---------------------------------------------------------------- SMS registration
    private val smsTopics = listOf(1 to "Doprava a uzavírky", 2 to "Kultura a sport", 3 to "Krizové zprávy")
    private val smsPending = HashMap<String, Obj>()
    private val smsUsers = HashMap<String, Obj>()
    /** SMSRegistrationError with the app's errorCode (403 wrong code, 401 wrong code at logout, 404 unknown number, 422 wrong input), in a 200 body as the app reads it. */
    private fun smsFail(code: Int, message: String, description: String): Nothing =
        throw Fail(200, mapOf("errorCode" to code, "message" to message, "description" to description, "msg" to message, "title" to description))
    private fun smsUser(phone: String, u: Map<String, Any?>) = mapOf("user" to mapOf("phone" to phone, "nickname" to u["nickname"],
        "usersTopics" to smsTopics.filter { it.first in u["topics"].asList() }.map { mapOf("id" to it.first, "name" to it.second, "description" to it.second) }))
    private fun sms(c: Call): Reply {
        if (c.method == "GET" && c.at(1) == "topics") return json(mapOf("topics" to smsTopics.map { (id, name) ->
            mapOf("id" to id, "name" to name, "description" to "Zprávy: $name", "enabled" to true, "created_at" to "2026-01-01T00:00:00.000+0100",
                "updated_at" to "2026-01-01T00:00:00.000+0100", "messages_topics_count" to 0,
                "users_topics_count" to smsUsers.values.count { id in it["topics"].asList() })
        }))
        if (c.method != "POST") notFound(c)
        val b = c.obj()
        val phone = b.opt("phone")?.replace(" ", "") ?: smsFail(422, "Chybí telefonní číslo", "Zadejte telefonní číslo.")
        if (!Regex("\\+?\\d{9,12}").matches(phone)) smsFail(422, "Neplatné telefonní číslo", "Číslo má mít 9 až 12 číslic.")
        when (c.at(1)) {
            "register_sms" -> {
                val nickname = b.opt("nickname") ?: smsFail(422, "Chybí přezdívka", "Zadejte přezdívku.")
                val topics = (b.opt("topics") ?: "").split(',').mapNotNull { it.trim().toLongOrNull() }.filter { t -> smsTopics.any { it.first.toLong() == t } }
                if (topics.isEmpty()) smsFail(422, "Nevybrali jste žádné téma", "Vyberte alespoň jedno téma zpráv.")
                val known = smsUsers[phone]
                val code = b.opt("code")
                if (known != null && code != null) {
                    if (known["code"] != code) smsFail(403, "Neplatný kód", "Kód nesouhlasí s kódem z SMS.")
                    known["nickname"] = nickname
                    known["topics"] = topics.map { it.toInt() }
                    return json(smsUser(phone, known))
                }
                val newCode = (100000 + random.nextInt(900000)).toString()
                smsPending[phone] = obj("code" to newCode, "nickname" to nickname, "topics" to topics.map { it.toInt() })
                log("SMS code for $phone: $newCode")
                return json(smsUser(phone, smsPending[phone]!!))
            }
            "verify" -> {
                val code = b.opt("code") ?: smsFail(422, "Chybí kód", "Zadejte kód z SMS.")
                val pending = smsPending[phone]
                val known = smsUsers[phone]
                when {
                    pending != null && pending["code"] == code -> smsUsers[phone] = smsPending.remove(phone)!!
                    known != null && known["code"] == code -> {}
                    pending == null && known == null -> smsFail(404, "Číslo není registrováno", "Nejprve se zaregistrujte.")
                    else -> smsFail(403, "Neplatný kód", "Kód nesouhlasí s kódem z SMS.")
                }
                return json(smsUser(phone, smsUsers[phone]!!))
            }
            "logout" -> {
                val known = smsUsers[phone] ?: smsFail(404, "Číslo není registrováno", "Odběr zpráv už je zrušen.")
                if (known["code"] != b.opt("code")) smsFail(401, "Neplatný kód", "Kód nesouhlasí s kódem z SMS.")
                smsUsers.remove(phone)
                return json(mapOf("message" to "Odběr zpráv byl zrušen"))
            }
        }
        notFound(c)
    }

    // ---------------------------------------------------------------- MPP: tickets (helpdesk)
    private val ticketCategories = listOf("1" to "Komunikace a chodníky", "2" to "Veřejná zeleň", "3" to "Veřejné osvětlení", "4" to "Odpady")
    private val tickets = mutableListOf<Obj>()
    private fun categoryJson(id: Any?) = ticketCategories.indexOfFirst { it.first == id }.takeIf { it >= 0 }?.let {
        mapOf("id" to ticketCategories[it].first, "name" to ticketCategories[it].second, "sort_index" to it)
    }
    private fun ticketJson(t: Obj) = mapOf(
        "id" to t["id"], "title" to t["title"], "description" to t["description"], "importance" to 1, "category" to categoryJson(t["category"]),
        "images" to t["images"].asList().map { fileUrl(it.toString()) }, "created" to iso(t["created"]),
        "mobile_user" to mapOf("id" to t["owner"], "name" to "Občan"), "creator" to mapOf("id" to t["owner"], "name" to "Občan"),
        "status" to t["status"], "assignee" to t["assignee"], "latitude" to t["latitude"], "longitude" to t["longitude"], "public" to t["public"],
        "watched" to false, "last_modified" to iso(t["modified"]), "watchers" to emptyList<Any>(),
        "comments" to t["comments"].asList().map { it.asObj()!! + ("date" to iso(it.asObj()!!["date"])) })
    private fun ticketSettings(staff: Boolean) = mapOf("allow_archive_tickets" to staff, "allow_close_tickets" to staff, "allow_edit_tickets" to staff,
        "allow_public_comments" to true, "allow_publish_tickets" to staff, "close_ticket_comment_photo" to false, "show_only_assigned_tickets" to false)
    private fun ticketImages(id: Any?, list: Any?) = list.asList().mapIndexedNotNull { i, img ->
        if (img.asObj()?.opt("data") == null) null else "ticket-$id-${i + 1}.png"
    }
    private fun tickets(c: Call): Reply {
        if (c.at(2) == "sign_in") {
            val user = c.obj()["user"].asObj() ?: fail(400, "Chybí přihlašovací údaje")
            val email = user.need("email")
            if (STAFF[email] != user.need("password"))
                throw Fail(401, err(401, "Nesprávný e-mail nebo heslo", "Přihlášení selhalo") + ("error" to "Nesprávný e-mail nebo heslo"))
            return json(mapOf("jwt" to jwt("staff", email), "data" to mapOf("id" to "staff-1", "email" to email,
                "first_name" to "Jana", "last_name" to "Nováková", "name" to "Jana Nováková")))
        }
        val staff = subject(c, "staff", required = c.method == "PUT") != null
        val me = userKey(c)
        fun visible(t: Obj) = staff || t["owner"] == me || t["public"] == true
        val id = c.at(3)
        fun find() = tickets.firstOrNull { it["id"] == id && visible(it) } ?: fail(404, "Podnět $id neexistuje")
        fun one(t: Obj) = json(mapOf("body" to mapOf("ticket" to ticketJson(t), "settings" to ticketSettings(staff))))
        return when {
            c.method == "GET" && id == null -> json(mapOf("body" to mapOf("tickets_list" to tickets.filter { visible(it) }.sortedByDescending { it["id"].toString().toLong() }.map { ticketJson(it) },
                "ticket_categories_list" to ticketCategories.map { categoryJson(it.first) })))
            c.method == "GET" && c.seg.size == 4 -> one(find())
            c.method == "POST" && id == null -> {
                val d = c.obj()
                val title = d.need("title")
                val category = d.need("ticket_category_id")
                if (categoryJson(category) == null) fail(400, "Neznámá kategorie $category")
                val newId = nextId().toString()
                tickets += obj("id" to newId, "title" to title, "description" to d.opt("description"), "category" to category,
                    "images" to ticketImages(newId, d["images"]), "created" to Date(), "modified" to Date(), "owner" to me, "status" to 1,
                    "latitude" to d.num("latitude"), "longitude" to d.num("longitude"), "public" to false, "phone" to d.opt("phone_number"),
                    "comments" to mutableListOf<Obj>())
                json(mapOf("msg" to "Podnět č. $newId byl přijat", "title" to "Děkujeme", "id" to newId), 201)
            }
            c.method == "PUT" && c.seg.size == 4 -> {
                val t = find()
                val d = c.obj()
                d.opt("ticket_category_id")?.let { if (categoryJson(it) == null) fail(400, "Neznámá kategorie $it"); t["category"] = it }
                d.num("status")?.toInt()?.let { if (it !in 1..3) fail(400, "Neplatný stav $it"); t["status"] = it }
                listOf("title", "description").forEach { k -> d.opt(k)?.let { t[k] = it } }
                listOf("latitude", "longitude").forEach { k -> d.num(k)?.let { t[k] = it } }
                t["modified"] = Date()
                one(t)
            }
            c.method == "POST" && c.at(4) == "comments" -> {
                val t = find()
                val d = c.obj()
                val close = d["close"] == true
                if (close && !staff) subject(c, "staff", required = true)
                val text = if (close) d.opt("text") ?: "Podnět byl uzavřen." else d.need("text")
                val n = t["comments"].asList().size + 1
                @Suppress("UNCHECKED_CAST")
                (t["comments"] as MutableList<Obj>) += obj("id" to "${t["id"]}-$n", "text" to text, "title" to d.opt("title"),
                    "public" to (d["public"] ?: true), "date" to Date(), "creator" to mapOf("id" to if (staff) "staff-1" else me, "name" to if (staff) "Jana Nováková" else "Občan"),
                    "images" to ticketImages("${t["id"]}-c$n", d["images"]).map { fileUrl(it) })
                if (close) t["status"] = 3 else if (staff && t["status"] == 1) t["status"] = 2
                t["modified"] = Date()
                json(mapOf("msg" to "Komentář byl přidán", "title" to "Hotovo"), 201)
            }
            else -> notFound(c)
        }
    }

    // ---------------------------------------------------------------- MPP: surveys
    private val surveys = mutableListOf<Obj>()
    private fun surveyJson(s: Obj, me: String): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST") val answers = s["answers"] as MutableMap<String, List<Map<String, Any?>>>
        val all = answers.values.flatten()
        return mapOf("id" to s["id"], "title" to s["title"], "description" to s["description"], "created" to iso(s["created"]), "last_modified" to iso(s["created"]),
            "date_range" to mapOf("from_date" to iso(s["from"]), "to_date" to iso(s["to"])), "status" to 1, "is_geolocated" to false,
            "is_login_required" to false, "show_results" to true, "answer_status" to if (me in answers) "answered" else "not_answered",
            "questions" to s["questions"].asList().map { qa ->
                val q = qa.asObj()!!
                val given = all.filter { it["question_id"] == q["id"] }
                val numbers = given.mapNotNull { it.num("number") }
                q + mapOf("half_value" to false, "created" to iso(s["created"]), "last_modified" to iso(s["created"]),
                    "answer" to answers[me]?.firstOrNull { it["question_id"] == q["id"] }?.let { it + ("id" to q["id"]) },
                    "statistics" to mapOf("vote_count" to given.size, "number" to if (numbers.isEmpty()) null else round2(numbers.average()),
                        "text" to given.count { it.opt("text") != null }, "other_text" to given.count { it.opt("other_text") != null },
                        "choices" to q["choices"].asList().map { ch -> mapOf("text" to ch, "value" to given.count { ch in it["choices"].asList() }) }))
            })
    }
    private fun surveys(c: Call): Reply {
        val me = userKey(c)
        if (c.method == "GET" && c.seg.size == 3) return json(mapOf("body" to mapOf("surveys_list" to surveys.map { surveyJson(it, me) })))
        if (c.method != "POST" || c.at(4) != "answer") notFound(c)
        val s = surveys.firstOrNull { it["id"] == c.at(3) } ?: fail(404, "Anketa ${c.at(3)} neexistuje")
        @Suppress("UNCHECKED_CAST") val answers = s["answers"] as MutableMap<String, List<Map<String, Any?>>>
        if (me in answers) fail(409, "Anketu jste už vyplnili", "Anketa")
        if ((s["to"] as Date).time < now) fail(400, "Anketa už skončila", "Anketa")
        val given = (c.parse() as? List<*> ?: fail(400, "Tělo musí být seznam odpovědí")).map { it.asObj() ?: fail(400, "Odpověď musí být objekt") }
        val questions = s["questions"].asList().map { it.asObj()!! }
        given.forEach { a ->
            val q = questions.firstOrNull { it["id"] == a["question_id"] } ?: fail(400, "Neznámá otázka ${a["question_id"]}", "Neplatná odpověď")
            when (q["question_type"]) {
                "rating" -> a.num("number")?.let { if (it < 1 || it > (q.num("max_rating") ?: 5.0)) fail(400, "Hodnocení mimo rozsah: ${q["title"]}", "Neplatná odpověď") }
                "checkbox" -> {
                    val chosen = a["choices"].asList()
                    if (chosen.any { it !in q["choices"].asList() }) fail(400, "Neznámá volba: ${q["title"]}", "Neplatná odpověď")
                    if (chosen.size > (q.num("max_selected_answers") ?: 99.0)) fail(400, "Příliš mnoho voleb: ${q["title"]}", "Neplatná odpověď")
                }
                "text" -> if ((a.opt("text")?.length ?: 0) > (q.num("max_text_input") ?: 1000.0)) fail(400, "Text je příliš dlouhý", "Neplatná odpověď")
            }
        }
        questions.filter { it["is_required"] == true }.forEach { q ->
            val a = given.firstOrNull { it["question_id"] == q["id"] }
            if (a == null || (a.opt("text") == null && a.num("number") == null && a["choices"].asList().isEmpty() && a.opt("other_text") == null))
                fail(400, "Nezodpověděli jste povinnou otázku: ${q["title"]}", "Neúplná odpověď")
        }
        answers[me] = given
        return json(mapOf("msg" to "Děkujeme za vyplnění ankety", "title" to "Odesláno"))
    }

    // ---------------------------------------------------------------- MPP: device token, notification groups, config errors
    private val devices = HashMap<String, Obj>()
    private val configErrors = mutableListOf<Map<String, Any?>>()
    private fun device(id: String) = devices.getOrPut(id) {
        obj("id" to "dev-${nextId()}", "instance_id" to id, "topics" to mutableSetOf("radnice", "krize"), "created" to iso())
    }
    private fun notifGroups(d: Obj) = NOTIF_GROUPS.map { (title, items) ->
        mapOf("title" to title, "foldable" to true, "header_type" to "default", "notif_items" to items.map { (topic, name) ->
            mapOf("title" to name, "topic" to topic, "default_val" to (topic in setOf("radnice", "krize")), "value" to (d["topics"] as Set<*>).contains(topic))
        })
    }
    private fun devices(c: Call): Reply {
        val me = userKey(c)
        return when ("${c.method} ${c.seg.drop(3).joinToString("/")}") {
            "POST update_token" -> {
                val b = c.obj()
                val id = b.need("instance_id")
                val d = b.opt("instance_id_old")?.let { devices.remove(it) } ?: device(id)
                d["instance_id"] = id
                d["name"] = b.opt("name") ?: d["name"]
                d["last_modified"] = iso()
                devices[id] = d
                json(mapOf("body" to mapOf("device_info" to d + mapOf("platform" to "android", "application" to "cityguide",
                    "topics" to (d["topics"] as Set<*>).toList(), "notif_groups" to notifGroups(d)))))
            }
            "GET device_info" -> json(mapOf("body" to mapOf("notif_groups" to notifGroups(device(me)))))
            "POST notification_groups" -> {
                val b = c.obj()
                val known = NOTIF_GROUPS.flatMap { g -> g.second.map { it.first } }
                val on = b["subscribed_topics"].asList().map { it.toString() }
                val off = b["unsubscribed_topics"].asList().map { it.toString() }
                (on + off).firstOrNull { it !in known }?.let { fail(400, "Neznámé téma $it") }
                val d = device(me)
                @Suppress("UNCHECKED_CAST") val topics = d["topics"] as MutableSet<String>
                topics += on
                topics -= off.toSet()
                json(mapOf("body" to mapOf("notif_groups" to notifGroups(d))))
            }
            "POST config_error" -> { configErrors += c.obj() + ("instance" to me); json(mapOf("msg" to "Uloženo")) }
            else -> notFound(c)
        }
    }

    // ---------------------------------------------------------------- editor base: MP items
    private val mpList = mutableListOf<Obj>()
    private val mpComments = mutableListOf<Obj>()
    private fun mpJson(m: Obj): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST") val votes = m["ratings"] as MutableMap<String, Double>
        return mapOf("id" to m["id"], "title" to m["title"], "type" to m["type"], "text" to m["text"], "textHtml" to m["text"], "price" to m["price"],
            "subTitle" to m["subTitle"], "categories" to m["categories"], "sortIndex" to 0, "color" to "#2E7D32", "iconUrl" to "assets://noticeboard",
            "thumbnailUrl" to m["images"].asList().firstOrNull()?.let { fileUrl(it.toString()) },
            "images" to m["images"].asList().mapIndexed { i, f -> mapOf("id" to i + 1, "name" to f, "type" to 1, "url" to fileUrl(f.toString())) },
            "attachments" to emptyList<Any>(), "location" to m["location"], "contacts" to m["contacts"],
            "rating" to mapOf("currentValue" to if (votes.isEmpty()) 0.0 else round2(votes.values.average()), "ratingType" to 1, "voteNumber" to votes.size),
            "parent" to mapOf("id" to m["slug"], "slug" to m["slug"]), "creator" to mapOf("uuid" to m["creator"], "name" to m["creatorName"]),
            "updateDate" to czDate(m["updated"] as Long), "realeaseDate" to czDate(m["created"] as Long), "itemDates" to m["dates"].asList())
    }
    private fun mpSet(m: Obj, b: Map<String, Any?>) {
        m["title"] = b.need("title")
        listOf("text", "subTitle").forEach { m[it] = b.opt(it) }
        m["price"] = b.num("price")
        m["categories"] = b["categories"].asList()
        m["location"] = b["location"].asObj()
        m["contacts"] = b["contacts"].asList()
        m["dates"] = b["itemDates"].asList()
        val kept = b["images"].asList().mapNotNull { it.asObj()?.opt("url")?.substringAfterLast('/') }
        val added = b["images"].asList().filter { it.asObj()?.opt("data") != null }.mapIndexed { i, _ -> "mp-${m["id"]}-${now % 100000}-$i.png" }
        m["images"] = kept + added
        m["updated"] = now
    }
    private fun mpComment(cm: Obj) = mapOf("id" to cm["id"], "comment_id" to cm["parent"], "text" to cm["text"],
        "creator" to mapOf("uuid" to cm["creator"], "name" to "Občan"), "realeaseDate" to czDate(cm["created"] as Long), "realeaseDateUtc" to iso(cm["created"]),
        "updateDate" to czDate(cm["created"] as Long), "updateDateUtc" to iso(cm["created"]))
    private fun mpThreads(itemId: Any?) = mapOf("commentThreads" to mpComments.filter { it["item"] == itemId && it["parent"] == null && it["hidden"] != true }.map { main ->
        mapOf("main" to mpComment(main), "commentReactions" to mpComments.filter { it["parent"] == main["id"] && it["hidden"] != true }.map { mpComment(it) })
    })
    private fun mpItems(c: Call): Reply {
        val me = userKey(c)
        fun item(id: Long?) = mpList.firstOrNull { it["id"] == id && it["hidden"] != true } ?: fail(404, "Položka $id neexistuje")
        fun own(m: Obj) = m.also { if (it["creator"] != me) fail(403, "Položku může měnit jen její autor") }
        fun one(m: Obj) = json(mapOf("item" to mpJson(m)))
        fun listing(owner: String?): Reply {
            val slug = c.query.need("slug")
            if (slug !in MP_SLUGS) fail(404, "Neznámá nástěnka $slug")
            val page = c.query["page"]?.toIntOrNull() ?: 1
            val all = mpList.filter { it["slug"] == slug && it["hidden"] != true && (owner == null || it["creator"] == owner) }.sortedByDescending { it["created"] as Long }
            return json(mapOf("items" to all.drop((page - 1) * 20).take(20).map { mpJson(it) }, "nextPage" to if (all.size > page * 20) page + 1 else null,
                "basicConf" to mapOf("actionsAvailable" to listOf("add", "modifie", "remove", "my_list", "rating", "comment", "report", "to_map").map {
                    mapOf("actionType" to it, "authorizationType" to if (it in setOf("add", "modifie", "remove", "my_list")) "login_required" else "no_authorization")
                }, "availableParams" to listOf("title", "description", "gallery", "categories", "where", "contacts", "price"), "requiredParams" to listOf("title", "description")),
                "filterConf" to mapOf("operators" to emptyList<String>(), "categories" to MP_SLUGS.getValue(slug).mapIndexed { i, n ->
                    mapOf("main" to mapOf("id" to n, "name" to n, "sortIndex" to i), "subCategories" to emptyList<Any>())
                })))
        }
        return when ("${c.method} ${c.seg.drop(1).joinToString("/")}") {
            "GET items" -> listing(null)
            "GET items/user" -> listing(me)
            "POST item" -> {
                val b = c.obj()
                val slug = b["parent"].asObj()?.opt("slug") ?: c.query["slug"] ?: fail(400, "Chybí nástěnka (parent.slug)")
                if (slug !in MP_SLUGS) fail(404, "Neznámá nástěnka $slug")
                b.need("text")
                val m = obj("id" to nextId(), "slug" to slug, "type" to 11, "creator" to me, "creatorName" to "Občan", "created" to now, "ratings" to mutableMapOf<String, Double>(), "reports" to 0)
                mpSet(m, b)
                mpList += m
                one(m)
            }
            "PUT item" -> c.obj().let { b -> own(item(b.num("id")?.toLong())).also { mpSet(it, b) }.let { one(it) } }
            "DELETE item" -> own(item(c.query["id"]?.toLongOrNull())).let { mpList.remove(it); one(it) }
            "POST item/rate" -> {
                val b = c.obj()
                val m = item(b.num("id")?.toLong())
                val v = b["rating"].asObj()?.num("value") ?: fail(400, "Chybí hodnocení")
                if (v < 0 || v > 5) fail(400, "Hodnocení musí být 0 až 5")
                @Suppress("UNCHECKED_CAST")
                val votes = m["ratings"] as MutableMap<String, Double>
                votes[me] = v
                one(m)
            }
            "POST item/report" -> {
                val m = item(c.obj().num("id")?.toLong())
                m["reports"] = (m["reports"] as Int) + 1
                if (m["reports"] as Int >= 3) m["hidden"] = true
                json(mapOf("item" to mpJson(m)))
            }
            "POST comment/report" -> {
                val id = c.obj().num("id")?.toLong()
                val cm = mpComments.firstOrNull { it["id"] == id } ?: fail(404, "Komentář $id neexistuje")
                cm["reports"] = (cm["reports"] as Int) + 1
                if (cm["reports"] as Int >= 3) cm["hidden"] = true
                one(item(cm["item"] as Long))
            }
            "GET comments" -> json(mpThreads(item(c.query["id"]?.toLongOrNull())["id"]))
            "POST comment" -> {
                val b = c.obj()
                val parent = b["parent"].asObj() ?: fail(400, "Chybí parent")
                val m = item(parent.num("id")?.toLong())
                val reply = parent.num("comment_id")?.toLong()
                if (reply != null && mpComments.none { it["id"] == reply && it["item"] == m["id"] }) fail(404, "Komentář $reply neexistuje")
                mpComments += obj("id" to nextId(), "item" to m["id"], "parent" to reply, "text" to b.need("text"), "creator" to me, "created" to now, "reports" to 0)
                json(mpThreads(m["id"]))
            }
            else -> notFound(c)
        }
    }

    // ---------------------------------------------------------------- editor base: online editor items and closures
    private val editorList = mutableListOf<Obj>()
    private val editorFields = listOf("title", "description", "latitude", "longitude", "place", "view_type", "icon_url", "release_date", "subtitle", "color", "item_dates")
    private fun editorJson(e: Obj) = e - "section"
    private fun editorSet(e: Obj, item: Map<String, Any?>) {
        item.need("title")
        editorFields.forEach { if (it in item) e[it] = item[it] }
        e["item_attributes"] = item["item_attributes"].asList().mapIndexed { i, a ->
            val attr = a.asObj() ?: emptyMap()
            val file = attr["file"].asObj()
            if (file?.opt("data") == null) attr + ("id" to (attr["id"] ?: i + 1))
            else attr - "file" + mapOf("id" to (attr["id"] ?: i + 1), "path" to fileUrl("editor-${e["id"]}-${i + 1}.png"))
        }.toMutableList()
    }
    private fun editorItems(c: Call): Reply {
        val id = c.at(2)?.toLongOrNull()
        fun owned(): Obj {
            val e = editorList.firstOrNull { it["id"] == id } ?: fail(404, "Položka ${c.at(2)} neexistuje")
            if (c.query.need("creator") != e["creator"]) fail(403, "Položku může měnit jen její autor")
            return e
        }
        return when {
            c.method == "GET" && c.seg.size == 2 -> {
                val section = c.query.need("parent_section")
                val creator = c.query["creator"]
                // the section's approved items, and the asker's own ones still waiting for approval
                json(mapOf("items" to editorList.filter { it["section"] == section && (it["approved_at"] != null || it["creator"] == creator) }.map { editorJson(it) }))
            }
            c.method == "POST" && c.seg.size == 2 -> {
                val section = c.query.need("parent_section")
                val item = c.obj()["item"].asObj() ?: fail(400, "Chybí položka (item)")
                val e = obj("id" to nextId(), "section" to section, "creator" to (item.opt("creator") ?: c.query["creator"] ?: userKey(c)), "created_at" to czDate())
                editorSet(e, item)
                editorList += e
                json(mapOf("item" to editorJson(e)), 201)
            }
            c.method == "PUT" && c.seg.size == 3 -> {
                val e = owned()
                editorSet(e, c.obj()["item"].asObj() ?: fail(400, "Chybí položka (item)"))
                json(mapOf("item" to editorJson(e)))
            }
            c.method == "DELETE" && c.seg.size == 3 -> { editorList.remove(owned()); json(emptyMap<String, Any>()) }
            c.method == "POST" && c.at(3) == "sell_status" -> {
                val e = owned()
                val state = c.query.need("state").toIntOrNull() ?: fail(400, "Neplatný stav")
                @Suppress("UNCHECKED_CAST") val attrs = e["item_attributes"] as MutableList<Map<String, Any?>>
                attrs.removeAll { it["attribute_type"] == 37L || it["attribute_type"] == 37 }
                attrs += mapOf("id" to nextId(), "attribute_type" to 37, "value" to state.toString())
                json(editorJson(e))
            }
            else -> notFound(c)
        }
    }
    private fun closures(): Reply {
        val day = 86_400_000L
        return json(mapOf("items" to listOf(
            mapOf("id" to 1, "title" to "Uzavírka Husovy ulice", "subtitle" to "Oprava kanalizace", "description" to "Objízdná trasa vede ulicí Mlýnskou.",
                "latitude" to 49.5531, "longitude" to 15.3072, "place" to "Husova ulice", "view_type" to 1, "color" to "E53935", "icon_url" to "assets://closure",
                "item_dates" to listOf(mapOf("start_date" to czDate(now - 2 * day), "end_date" to czDate(now + 12 * day)))),
            mapOf("id" to 2, "title" to "Most přes Mlýnský potok", "subtitle" to "Částečná uzavírka", "description" to "Provoz řízen semafory.",
                "latitude" to 49.5489, "longitude" to 15.2998, "place" to "Mlýnská", "view_type" to 1, "color" to "FB8C00", "icon_url" to "assets://closure",
                "item_dates" to listOf(mapOf("start_date" to czDate(now + 3 * day), "end_date" to czDate(now + 40 * day)))))))
    }

    // ---------------------------------------------------------------- ratings and feelings
    private val ratingList = mutableListOf<Obj>()
    private fun ratings(c: Call): Reply = when ("${c.method} ${c.at(1)}") {
        "POST add_rating" -> {
            val f = c.fields()
            val rating = f.need("rating").toIntOrNull()?.takeIf { it in 1..5 } ?: fail(400, "Hodnocení musí být 1 až 5")
            ratingList += obj("id" to nextId(), "guid" to f.need("guid"), "rating" to rating, "description" to f["description"].orEmpty(), "created" to now)
            json(mapOf("msg" to "Hodnocení bylo uloženo", "title" to "Děkujeme"))
        }
        "GET get_ratings_info" -> {
            val guid = c.query.need("guid")
            val l = ratingList.filter { it["guid"] == guid }
            json(mapOf("guid" to guid, "count" to l.size, "avgRating" to if (l.isEmpty()) 0.0 else round2(l.map { (it["rating"] as Int).toDouble() }.average())))
        }
        "GET get_ratings" -> {
            val guid = c.query.need("guid")
            val limit = c.query["limit"]?.toIntOrNull() ?: 10
            json(ratingList.filter { it["guid"] == guid && it["description"] != "" }.reversed().take(limit).map {
                mapOf("id" to it["id"], "guid" to guid, "rating" to it["rating"], "description" to it["description"], "user" to "Návštěvník",
                    "createdAtText" to fmt("d. M. yyyy", Date(it["created"] as Long)))
            })
        }
        else -> notFound(c)
    }
    private val feelingTypes = listOf(Triple(1, "Bezpečné místo", "#43A047"), Triple(2, "Nebezpečné místo", "#E53935"), Triple(3, "Příjemné místo", "#1E88E5"), Triple(4, "Nepořádek", "#8D6E63"))
    private val feelingList = mutableListOf<Obj>()
    private fun feelings(c: Call): Reply {
        val me = userKey(c)
        fun used(type: Int) = feelingList.count { it["type"] == type && it["user"] == me }
        return when ("${c.method} ${c.at(1)}") {
            "GET feeling_types" -> json(feelingTypes.map { (id, name, color) ->
                mapOf("id" to id, "name" to name, "color" to color, "maxVoteCount" to FEELING_VOTES, "freeVoteCount" to max(0, FEELING_VOTES - used(id)))
            })
            "POST add_feeling" -> {
                val isJson = c.contentType.contains("json")
                val m: Map<String, Any?> = if (isJson) c.obj() else c.fields()
                val type = m.need(if (isJson) "feelingType" else "feelingTypeId").toDoubleOrNull()?.toInt()
                if (feelingTypes.none { it.first == type }) fail(400, "Neznámý typ pocitu")
                val lat = m.need("latitude").toDoubleOrNull() ?: fail(400, "Neplatná zeměpisná šířka")
                val lon = m.need("longitude").toDoubleOrNull() ?: fail(400, "Neplatná zeměpisná délka")
                if (used(type!!) >= FEELING_VOTES) fail(400, "Pro tento pocit už nemáte žádné hlasy", "Hlasování")
                feelingList += obj("id" to nextId(), "type" to type, "user" to me, "latitude" to lat, "longitude" to lon, "description" to m.opt("description"),
                    "imageBytes" to (m["image"].asObj()?.opt("data")?.length ?: 0), "created" to iso())
                json(mapOf("msg" to "Děkujeme za váš pocit", "title" to "Uloženo"))
            }
            "GET feelings" -> json(anyAdapter.toJson(mapOf("type" to "FeatureCollection", "features" to feelingList.map { f ->
                val t = feelingTypes.first { it.first == f["type"] }
                mapOf("type" to "Feature", "geometry" to mapOf("type" to "Point", "coordinates" to listOf(f["longitude"], f["latitude"])),
                    "properties" to mapOf("id" to f["id"], "feelingTypeId" to t.first, "name" to t.second, "color" to t.third, "description" to f["description"], "created" to f["created"]))
            })))
            else -> notFound(c)
        }
    }

    // ---------------------------------------------------------------- MPLA parking payments
    private val mplaSessions = HashMap<String, Obj>()
    private val mplaCards = HashMap<String, Obj>()
    private fun mplaFail(code: Int, msg: String): Nothing = throw Fail(code, mapOf("error" to msg, "message" to msg, "msg" to msg, "title" to "Parkování"))
    private fun mplaSession(s: Obj) = mapOf("id" to s["id"], "place" to s["place"], "plate" to s["plate"], "status" to s["status"], "currency" to "CZK",
        "amount" to s["amount"]?.let { money(it as Double) }, "created" to iso(s["created"]), "due" to iso((s["created"] as Long) + 15 * 60_000),
        "paid_from" to iso(s["from"]), "paid_till" to iso(s["till"]), "paid" to iso(s["paidAt"]), "confirmed" to iso(s["paidAt"]),
        "method" to s["method"], "shortname" to s["placeName"], "language" to "cs",
        "text" to if (s["status"] == "paid") "Zaplaceno do ${fmt("HH:mm", Date(s["till"] as Long))}" else "Čeká na zaplacení")
    /** The app's dynamic link for a paired card: its inner link carries handleid, "<source>.<card handle>". */
    private fun mplaAppLink(handle: String) = "https://cityguide.page.link/?apn=cz.jalmevel.cityguide&link=" +
        URLEncoder.encode("${baseUrl}mpla/paired?handleid=mpla.$handle", "UTF-8")
    private fun mpla(c: Call): Reply {
        val s = c.seg.drop(1)
        // the permission page grants it and leads the browser on to the app's dynamic link with the card's handle
        if (s.firstOrNull() == "link") return redirect(mplaAppLink(s.getOrNull(1) ?: notFound(c)))
        if (c.header("Authorization") != MPLA_TOKEN) mplaFail(401, "Neplatný klíč API")
        fun session(id: String) = mplaSessions[id] ?: mplaFail(404, "Platba $id neexistuje")
        return when {
            c.method == "GET" && s.size == 4 && s[0] == "place" && s[2] == "plate" -> {
                val (placeName, rate) = MPLA_PLACES[s[1].uppercase()] ?: mplaFail(404, "Neznámé parkovací místo ${s[1]}")
                val plate = s[3].uppercase().replace(" ", "")
                if (!Regex("[A-Z0-9]{5,8}").matches(plate)) mplaFail(422, "Neplatná registrační značka")
                val id = UUID.randomUUID().toString()
                val active = mplaSessions.values.filter { it["plate"] == plate && it["status"] == "paid" }.maxOfOrNull { it["till"] as Long } ?: 0L
                val start = max(now, active)
                mplaSessions[id] = obj("id" to id, "place" to s[1].uppercase(), "placeName" to placeName, "plate" to plate, "rate" to rate, "status" to "new", "created" to now, "start" to start)
                json(mapOf("piggyback" to id, "list" to mapOf("id" to id, "created" to iso(), "place" to s[1].uppercase(), "plate" to plate,
                    "message" to if (active > now) "Vozidlo má zaplaceno do ${fmt("HH:mm", Date(active))}, prodloužení navazuje." else null,
                    "items" to MPLA_MINUTES.mapIndexed { i, m ->
                        val price = rate * m / 60.0
                        mapOf("index" to i, "label" to if (m < 60) "$m min" else "${m / 60} h", "price" to money(price), "computedPrice" to "${money(price)} Kč",
                            "currency" to "CZK", "from" to iso(start), "to" to iso(start + m * 60_000L), "preselect" to (i == 1), "important" to false)
                    })))
            }
            c.method == "GET" && s.size == 2 && s[0] == "session" -> json(mplaSession(session(s[1])))
            c.method == "POST" && s.size == 3 && s[0] == "session" && s[2] == "process" -> {
                // the app names the new payment (path and id); piggyback is the price offer that it pays
                val f = c.fields()
                val offer = session(f.need("piggyback"))
                if (f.need("id") != s[1]) mplaFail(422, "Neplatné id platby")
                if (offer["payment"] != null || s[1] in mplaSessions) mplaFail(409, "Platba už proběhla")
                if (!EMAIL.matches(f.need("email"))) mplaFail(422, "Neplatný e-mail")
                val index = f.need("index").toIntOrNull()?.takeIf { it in MPLA_MINUTES.indices } ?: mplaFail(422, "Neplatná volba délky parkování")
                val amount = (offer["rate"] as Int) * MPLA_MINUTES[index] / 60.0
                val card = mplaCards.values.firstOrNull { it["pan"] == f.need("pan") }
                if (card != null) {
                    if ((card["balance100"] as Int) < amount * 100) mplaFail(422, "Na parkovací kartě není dost peněz")
                    card["balance100"] = (card["balance100"] as Int) - (amount * 100).toInt()
                }
                val sess = offer.toMutableMap().apply { this["id"] = s[1] }
                mplaSessions[s[1]] = sess
                offer["payment"] = s[1]
                sess.putAll(mapOf("status" to "paid", "amount" to amount, "paidAt" to now, "from" to sess["start"], "till" to (sess["start"] as Long) + MPLA_MINUTES[index] * 60_000L,
                    "method" to if (card != null) "wallet" else "card"))
                json(mplaSession(sess))
            }
            c.method == "GET" && s == listOf("card") -> { val card = mplaCards[c.query.need("handle")] ?: mplaFail(404, "Neznámá karta"); json(card - "email") }
            c.method == "GET" && s == listOf("permission_link") -> {
                val email = c.query.need("email")
                if (!EMAIL.matches(email)) mplaFail(422, "Neplatný e-mail")
                val existing = mplaCards.entries.firstOrNull { it.value["email"] == email }?.key
                if (c.query["magic"] == "true" && existing != null) {
                    // an account with this e-mail: the pairing link goes by e-mail
                    log("MPLA e-mail for $email: ${mplaAppLink(existing)}")
                    return json(mapOf("embed" to false, "handle" to existing, "link" to null))
                }
                val handle = existing ?: token(16).also {
                    mplaCards[it] = obj("email" to email, "pan" to "4000%012d".format(nextId()), "state" to "active", "balance100" to 50_000, "currency" to "CZK",
                        "limit100" to 200_000, "limitPeriod" to "month", "limitRenewal" to day(now + 30 * 86_400_000L), "validFrom" to day(now), "validTill" to day(now + 365 * 86_400_000L))
                }
                json(mapOf("embed" to false, "handle" to handle, "link" to baseUrl + "mpla/link/" + handle))
            }
            else -> notFound(c)
        }
    }

    // ---------------------------------------------------------------- NIA (login page, envelopes) and the service provider's token
    private val niaAccess = HashMap<String, String>()
    private val niaApps = HashMap<String, Obj>()
    private fun niaLoginPage(c: Call): Reply {
        if (c.path != "nia-login/FPSTS/oauth2/authorize") notFound(c)
        val target = c.query.need("redirect_uri")
        val access = token(32)
        niaAccess[access] = CITIZEN["id"] as String
        log("NIA access token for ${CITIZEN["name"]}: $access")
        return redirect(target + (if ('?' in target) "&" else "?") + "access_token=" + access)
    }
    private fun envelope(errorCode: Int, code: Int = 200) = json(mapOf("EnvelopeVersion" to "1.0", "ErrorCode" to errorCode), code)
    private fun envelope(payload: Map<String, Any?>, appKey: String): Reply {
        val aes = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val iv = ByteArray(16).also { random.nextBytes(it) }
        val data = iv + Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, aes, IvParameterSpec(iv)) }.doFinal(anyAdapter.toJson(payload).toByteArray())
        val key = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply {
            init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(b64d(appKey))))
        }.doFinal(aes.encoded)
        return json(mapOf("EnvelopeVersion" to "1.0", "Data" to b64(data), "Key" to b64(key), "ErrorCode" to 0))
    }
    private fun nia(c: Call): Reply {
        val op = c.seg.drop(1).joinToString("/")
        if (c.method != "POST" || op !in setOf("mobileapi/register", "mobileapi/login")) notFound(c)
        val env = c.obj()
        val req = runCatching {
            val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, serverKeys.private) }
            val aes = SecretKeySpec(rsa.doFinal(b64d(env.need("Key"))), "AES")
            val bytes = b64d(env.need("Data"))
            val plain = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, aes, IvParameterSpec(bytes, 0, 16)) }.doFinal(bytes, 16, bytes.size - 16)
            norm(mapAdapter.fromJson(String(plain, Charsets.UTF_8))).asObj()!!
        }.getOrNull() ?: return envelope(400, 400)
        if (op == "mobileapi/register") {
            val citizen = niaAccess.remove(req.opt("AccessToken") ?: "") ?: return envelope(401, 401)
            val appKey = req.opt("ApplicationPublicKey") ?: return envelope(422, 422)
            if (runCatching { KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(b64d(appKey))) }.isFailure) return envelope(422, 422)
            val appId = UUID.randomUUID().toString()
            val otpSecret = token(20)
            niaApps[appId] = obj("key" to appKey, "otp" to otpSecret, "partition" to 1, "citizen" to citizen)
            return envelope(mapOf("ApplicationId" to appId, "ErrorCode" to 0, "OtpSecret" to otpSecret, "PartitionId" to 1), appKey)
        }
        val cred = req["Credentials"].asObj() ?: return envelope(422, 422)
        val app = niaApps[cred.opt("ApplicationId") ?: ""] ?: return envelope(1)
        val signed = "${cred.opt("ApplicationId")}${cred.opt("Otp")}${cred.opt("PartitionId")}${req.opt("SessionId")}"
        val signatureOk = runCatching {
            Signature.getInstance("SHA256withRSA").run {
                initVerify(KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(b64d(app["key"] as String))))
                update(signed.toByteArray())
                verify(b64d(req.need("Signature")))
            }
        }.getOrDefault(false)
        if (!signatureOk) return envelope(2)
        if (!totpOk(app["otp"] as String, cred.opt("Otp"))) return envelope(3)
        val access = token(32)
        niaAccess[access] = app["citizen"] as String
        return envelope(mapOf("AccessToken" to access, "ErrorCode" to 0, "InResponseTo" to req.opt("SessionId")), app["key"] as String)
    }
    private fun niaToken(c: Call): Reply = when (c.path) {
        "sp/api/sep/create_token" -> {
            val citizen = niaAccess.remove(c.query["access_token"] ?: "")
                ?: throw Fail(401, err(401, "Neplatný přístupový token NIA", "Přihlášení selhalo") + ("error" to mapOf("title" to "Přihlášení selhalo", "msg" to "Neplatný přístupový token NIA")))
            json(mapOf("token" to jwt("citizen", citizen), "user" to CITIZEN))
        }
        "sp/api/sep/login_result" -> html("Přihlášení přes NIA proběhlo.")
        else -> notFound(c)
    }

    // ---------------------------------------------------------------- service provider: payments, e-shop, cards, vouchers
    private val payments = mutableListOf<Obj>()
    private val shopItems = HashMap<String, MutableList<Obj>>()
    private val residentCards = HashMap<String, MutableList<Obj>>()
    private val accessLogs = mutableListOf<Obj>()
    private val voucherLists = HashMap<String, MutableList<Obj>>()
    private fun newPayment(payer: String, amount: Double, kind: String, target: Any?, redirectUrl: String?): Obj {
        val p = obj("id" to "pay-${nextId()}", "payer" to payer, "amount" to amount, "kind" to kind, "target" to target, "redirect" to redirectUrl, "state" to "created", "created" to now)
        payments += p
        return p
    }
    private fun payUrl(p: Obj) = baseUrl + "sp/pay/" + p["id"]
    private fun paymentJson(p: Obj) = mapOf("id" to p["id"], "payment_id" to if (p["kind"] == "custom") p["target"] else p["id"], "amount" to p["amount"], "created" to iso(p["created"]), "currency" to "CZK",
        "payer_id" to p["payer"], "refund_amount" to 0.0, "payment_state" to if (p["state"] == "paid") 1 else 0,
        "payment_state_text" to if (p["state"] == "paid") "paid" else "unknown", "shop_item_id" to p["target"], "order_number" to p["id"],
        "created_at" to iso(p["created"]), "last_modified" to iso(p["created"]))

    /** The payment gateway page: paying changes the item, card or reservation, then goes back to the app's redirect URL. */
    private fun payGate(c: Call): Reply {
        val p = payments.firstOrNull { it["id"] == c.at(2) } ?: fail(404, "Platba ${c.at(2)} neexistuje")
        if (p["state"] != "paid") {
            p["state"] = "paid"
            when (p["kind"]) {
                "item" -> shopItems.values.flatten().firstOrNull { it["id"] == p["target"] }?.let { item ->
                    item["state"] = "paid"
                    if (item["id"].toString().endsWith("parking")) cardsOf(p["payer"] as String) += parkingCard()
                }
                "reservation" -> bookings.firstOrNull { it["id"] == p["target"] }?.let { it["state"] = "confirmed"; it["modified"] = now }
            }
        }
        return (p["redirect"] as String?)?.let { redirect(it) } ?: html("Platba ${p["id"]} ve výši ${money(p["amount"] as Double)} Kč proběhla.")
    }
    private fun itemsOf(citizen: String) = shopItems.getOrPut(citizen) {
        SHOP.map { (id, name, price) -> obj("id" to id, "name" to name, "price" to price, "state" to "no_payment", "category" to if (id.endsWith("parking")) "parkovani" else "poplatky") }.toMutableList()
    }
    private fun shopItemJson(i: Obj) = mapOf("id" to i["id"], "name" to i["name"], "description" to "${i["name"]} – splatnost do 31. 3.", "price" to i["price"],
        "icon_url" to "assets://eshop", "category" to SHOP_CATEGORIES[i["category"] as String], "claim_type" to 1, "payment" to 1, "account_number" to "19-2000145399/0800",
        "variable_symbol" to i["id"].hashCode().let { abs(it) % 1_000_000_000 }.toString(), "constant_symbol" to "0308",
        "saldo" to if (i["state"] == "paid") 0.0 else i["price"], "total_saldo" to if (i["state"] == "paid") 0.0 else i["price"],
        "state" to i["state"], "state_text" to mapOf("paid" to "Uhrazeno", "progress" to "Zpracovává se", "no_payment" to "Neuhrazeno")[i["state"] as String], "due_date" to iso(DUE_DATE), "payments" to payments.filter { it["target"] == i["id"] }.map { paymentJson(it) })
    private fun eshop(c: Call): Reply {
        val s = c.seg.drop(2)
        if (c.method == "POST" && s == listOf("pay")) {
            val b = c.obj()
            val amount = b.num("amount")?.takeIf { it > 0 } ?: fail(400, "Částka musí být kladná")
            val vs = b.need("variable_symbol")
            if (!Regex("\\d{1,10}").matches(vs)) fail(400, "Variabilní symbol má mít 1 až 10 číslic")
            val p = newPayment(userKey(c), amount, "custom", vs, b.opt("redirect_url"))
            return json(mapOf("data" to mapOf("url" to payUrl(p), "payments" to listOf(paymentJson(p)))))
        }
        if (c.method == "GET" && s == listOf("payment_history"))
            return json(mapOf("payments" to payments.filter { it["kind"] == "custom" && it["payer"] == userKey(c) }.reversed().map { paymentJson(it) }))
        val citizen = subject(c, "citizen", required = true)!!
        val items = itemsOf(citizen)
        fun find(id: String) = items.firstOrNull { it["id"] == id } ?: fail(404, "Položka $id neexistuje")
        return when {
            c.method == "GET" && s.isEmpty() -> json(mapOf("shop_categories_list" to SHOP_CATEGORIES.values.toList(), "shop_items_list" to items.map { shopItemJson(it) },
                "statuses" to mapOf("synchronized" to true, "valid_to" to iso(now + 86_400_000L))))
            c.method == "DELETE" && s == listOf("logout") -> { revoked += c.bearer!!; json(mapOf("msg" to "Odhlášeno")) }
            c.method == "POST" && s == listOf("demo_delete_all_payments") -> {
                items.forEach { it["state"] = "no_payment" }
                payments.removeAll { p -> items.any { it["id"] == p["target"] } }
                residentCards[citizen]?.removeAll { it["id"] == "card-parking" }
                json(mapOf("msg" to "Platby byly smazány"))
            }
            c.method == "GET" && s.size == 1 -> json(mapOf("shop_item" to shopItemJson(find(s[0]))))
            c.method == "POST" && s.size == 2 && s[1] == "buy" -> {
                val item = find(s[0])
                if (item["state"] == "paid") fail(409, "Položka je už uhrazena", "E-shop")
                val p = newPayment(citizen, item["price"] as Double, "item", item["id"], c.obj().opt("redirect_url"))
                item["state"] = "progress"
                json(mapOf("data" to mapOf("url" to payUrl(p), "payments" to listOf(paymentJson(p)),
                    "shop_item" to mapOf("id" to item["id"], "name" to item["name"], "description" to item["name"], "price" to item["price"], "state" to item["state"]))))
            }
            else -> notFound(c)
        }
    }
    private fun parkingCard() = obj("id" to "card-parking", "title" to "Parkovací karta rezidenta", "number" to "PK-${nextId()}", "color" to "#1565C0",
        "apps" to listOf(mapOf("id" to "app-parking", "title" to "Parkování v zóně A", "description" to "Neomezené parkování v zóně A", "enabled" to true)))
    private fun cardsOf(citizen: String) = residentCards.getOrPut(citizen) {
        mutableListOf(obj("id" to "card-resident", "title" to "Karta občana Městce", "number" to "MNL-000123", "color" to "#2E7D32", "apps" to listOf(
            mapOf("id" to "app-yard", "title" to "Sběrný dvůr", "description" to "Vjezd na sběrný dvůr", "enabled" to true),
            mapOf("id" to "app-library", "title" to "Městská knihovna", "description" to "Výpůjčky a rezervace knih", "enabled" to true))))
    }
    private fun cardJson(k: Obj) = mapOf("id" to k["id"], "title" to k["title"], "number" to k["number"], "color" to k["color"], "icon_url" to "assets://card",
        "background_image" to fileUrl("${k["id"]}.png"), "card_type" to "id", "qr_code_scheme" to "cityguide://card/${k["number"]}", "totp_secret" to "KARTA${k["number"]}",
        "check_result" to true, "offline" to false,
        "card_applications" to k["apps"].asList().map { it.asObj()!!.let { app -> app + mapOf("icon_url" to "assets://card", "offline" to false, "url" to "${baseUrl}card-modules/${app["id"]}") } })
    /** A card module's page, which the card detail opens. */
    private fun cardModulePage(c: Call): Reply {
        val app = residentCards.values.flatten().flatMap { it["apps"].asList() }.mapNotNull { it.asObj() }.firstOrNull { it["id"] == c.at(1) } ?: notFound(c)
        return html("${esc(app["title"].toString())}: ${esc(app["description"].toString())}")
    }
    private fun cards(c: Call): Reply {
        val citizen = subject(c, "citizen", required = true)!!
        val list = cardsOf(citizen)
        val id = c.at(2) ?: return json(mapOf("cards_list" to list.map { cardJson(it) }))
        val card = list.firstOrNull { it["id"] == id } ?: fail(404, "Karta $id neexistuje")
        return json(mapOf("card" to cardJson(card), "card_access_logs_list" to accessLogs.filter { it["card"] == id && it["citizen"] == citizen }.reversed().map {
            mapOf("id" to it["id"], "created" to iso(it["created"]), "message" to it["message"], "result" to true, "last_modified" to iso(it["created"]),
                "card" to mapOf("id" to id, "name" to card["title"], "number" to card["number"]), "gate_terminal" to mapOf("id" to "gate-1", "name" to "Sběrný dvůr – vjezd"))
        }))
    }
    private fun vouchersOf(citizen: String) = voucherLists.getOrPut(citizen) {
        val day = 86_400_000L
        mutableListOf(
            obj("id" to "v1", "title" to "Vstup do městských lázní zdarma", "partner" to "Městské lázně", "mode" to "single", "max" to 1, "from" to now - day, "to" to now + 60 * day),
            obj("id" to "v2", "title" to "Sleva 20 % v kavárně Na Rynku", "partner" to "Kavárna Na Rynku", "mode" to "reusable", "max" to 5, "from" to now - day, "to" to now + 30 * day),
            obj("id" to "v3", "title" to "Káva v infocentru", "partner" to "Infocentrum", "mode" to "single", "max" to 1, "from" to now - 40 * day, "to" to now - 10 * day))
            .onEach { it.putAll(mapOf("uses" to 0, "totp" to token(16), "code" to "MNL-${it["id"]}-${token(5)}")) }
    }
    private fun voucherStatus(v: Obj) = when {
        (v["to"] as Long) < now -> "expired"
        (v["uses"] as Int) >= (v["max"] as Int) -> "redeemed"
        else -> "active"
    }
    private fun voucherJson(v: Obj) = mapOf("id" to v["id"], "title" to v["title"], "description" to "Voucher pro občany Městce nad Lesem.",
        "partner" to mapOf("id" to "p-${v["id"]}", "name" to v["partner"]), "voucher_type" to "discount", "status" to voucherStatus(v),
        "code_format" to "qr", "qr_code_scheme" to "cityguide://voucher/${v["code"]}", "code" to v["code"], "code_source" to "generated", "totp_secret" to v["totp"],
        "valid_from" to iso(v["from"]), "valid_to" to iso(v["to"]), "expires_at" to iso(v["to"]), "enabled" to true, "allow_self_redeem" to true,
        "usage_mode" to v["mode"], "max_uses" to v["max"], "uses" to v["uses"], "redeemed_at" to iso(v["redeemedAt"]), "redeemed_by" to v["redeemedBy"],
        "redeem_description" to v["redeemDescription"], "color" to "#6A1B9A", "icon_url" to "assets://voucher", "user" to mapOf("id" to CITIZEN["id"], "name" to CITIZEN["name"]),
        "created" to iso(v["from"]), "last_modified" to iso(v["redeemedAt"] ?: v["from"]))
    private fun vouchers(c: Call): Reply {
        val list = vouchersOf(subject(c, "citizen", required = true)!!)
        val id = c.at(2)
        fun find() = list.firstOrNull { it["id"] == id } ?: fail(404, "Voucher $id neexistuje")
        return when {
            c.method == "GET" && id == null -> {
                val history = c.query["history"] == "true"
                val l = list.filter { (voucherStatus(it) != "active") == history }
                json(mapOf("vouchers_list" to l.map { voucherJson(it) }, "paging" to mapOf("page" to 1, "page_size" to 50, "count" to l.size)))
            }
            c.method == "GET" && c.seg.size == 3 -> json(mapOf("voucher" to voucherJson(find())))
            c.method == "POST" && c.at(3) == "redeem" -> {
                val v = find()
                val b = c.obj()
                if (voucherStatus(v) != "active") fail(409, "Voucher nelze uplatnit (${voucherStatus(v)})", "Voucher")
                b.opt("totp")?.let { if (!totpOk(v["totp"] as String, it)) fail(400, "Neplatný ověřovací kód", "Voucher") }
                v.putAll(mapOf("uses" to (v["uses"] as Int) + 1, "redeemedAt" to now, "redeemedBy" to CITIZEN["name"], "redeemDescription" to b.opt("redeem_description")))
                json(mapOf("voucher" to voucherJson(v)))
            }
            else -> notFound(c)
        }
    }

    // ---------------------------------------------------------------- service provider: reservations
    private val bookings = mutableListOf<Obj>()

    /** venue id, name, type, opening hour, closing hour, prices by tier (CZK/hour) */
    private class Venue(val id: String, val name: String, val type: String, val open: Int, val close: Int, val prices: Map<String, Double>)
    private val venues = listOf(Venue("venue-hala", "Sportovní hala Na Ostrově", "sports", 8, 21, mapOf("public" to 400.0, "resident" to 300.0, "organization" to 200.0)),
        Venue("venue-sal", "Malý sál kulturního domu", "cultural", 9, 22, mapOf("public" to 250.0, "resident" to 180.0, "organization" to 120.0)))
    private fun venueBrief(v: Venue) = mapOf("id" to v.id, "name" to v.name, "venue_type" to v.type, "status" to "active",
        "thumbnail" to mapOf("id" to "img-${v.id}", "name" to v.name, "url" to fileUrl("${v.id}.png"), "sort_index" to 0))
    private fun rule(v: Venue) = mapOf("id" to "rule-${v.id}", "reservation_venue_id" to v.id, "step_minutes" to 60, "min_duration_minutes" to 60, "max_duration_minutes" to 180,
        "max_slots_per_reservation" to 3, "min_lead_time_hours" to 2, "max_horizon_days" to 60, "cancellation_deadline_hours" to 24, "lock_strategy" to "payment",
        "preview_timeout_minutes" to 10, "payment_timeout_minutes" to 30, "allow_multi_day" to false, "max_consecutive_days" to 1, "enforce_contiguous" to true,
        "enforce_continuous_day" to true, "enforce_continuous_multiday" to false)
    private fun termsId(v: Venue) = "terms-${v.id}-1"
    private fun slotStart(date: String, hour: Int) = parseDate("$date ${"%02d".format(hour)}:00", "yyyy-MM-dd HH:mm")!!.time
    private fun slotTime(ms: Long) = fmt("yyyy-MM-dd'T'HH:mm:ssXXX", Date(ms))
    private fun taken(v: Venue, date: String, hour: Int, except: Any? = null) = bookings.firstOrNull { b ->
        b["venue"] == v.id && b["id"] != except && b["state"] in setOf("pending_payment", "confirmed") && b["slots"].asList().contains("$date/$hour")
    }
    private fun cellReason(v: Venue, date: String, hour: Int, except: Any? = null): String? {
        val start = slotStart(date, hour)
        return when {
            start > now + 60 * 86_400_000L -> "max_horizon_exceeded"
            start < now + 2 * 3_600_000L -> "lead_time"
            taken(v, date, hour, except) != null -> "occupied"
            else -> null
        }
    }

    /** Checks slot picks ("venue/date/hour" guids): pickable, one day, contiguous, at most 3. Gives (date, hours) and the errors. */
    private fun checkPicks(v: Venue, picks: List<Any?>, except: Any? = null): Triple<String?, List<Int>, List<String>> {
        val errors = mutableListOf<String>()
        val parsed = picks.mapNotNull { p ->
            val parts = p.asObj()?.opt("guid")?.split('/')
            if (parts == null || parts.size != 3 || parts[0] != v.id || parts[2].toIntOrNull() == null || parseDate(parts[1], "yyyy-MM-dd") == null) { errors += "Neplatný výběr ${p.asObj()?.opt("guid")}"; null }
            else parts[1] to parts[2].toInt()
        }
        if (parsed.isEmpty()) errors += "Vyberte alespoň jeden čas"
        val date = parsed.firstOrNull()?.first
        val hours = parsed.map { it.second }.sorted()
        if (parsed.any { it.first != date }) errors += "Rezervace musí být v jednom dni"
        if (hours.size > 3) errors += "Nejvýše 3 hodiny v jedné rezervaci"
        if (hours.zipWithNext().any { (a, b) -> b != a + 1 }) errors += "Vybrané časy musí navazovat"
        if (date != null) hours.forEach { h ->
            if (h < v.open || h >= v.close) errors += "$h:00 je mimo otevírací dobu"
            else cellReason(v, date, h, except)?.let { errors += "$date $h:00 nelze rezervovat ($it)" }
        }
        return Triple(date, hours, errors)
    }
    private fun price(v: Venue, tier: String, hours: Int) = min(v.prices.getValue(tier) * hours, v.prices.getValue(tier) * 8)
    private fun bookingJson(b: Obj): Map<String, Any?> {
        val v = venues.first { it.id == b["venue"] }
        val hours = b["slots"].asList().map { it.toString().substringAfter('/').toInt() }
        val date = b["date"] as String
        val person = mapOf("id" to b["owner"], "name" to b["contactName"])
        return mapOf("id" to b["id"], "reservation_venue" to venueBrief(v), "state" to b["state"], "channel" to "mobile",
            "user" to person, "nia_user" to if (b["org"] == null) person else null, "organization" to b["org"]?.let { mapOf("id" to it, "name" to ORG_NAME) },
            "reservation_term" to mapOf("id" to termsId(v), "version" to 1, "created" to iso(TERMS_DATE)),
            "date_from" to date, "date_to" to date, "start_at" to slotTime(slotStart(date, hours.first())), "end_at" to slotTime(slotStart(date, hours.last() + 1)),
            "total_duration_minutes" to hours.size * 60, "price" to b["price"], "subtotal" to b["price"], "currency" to "CZK", "price_tier_applied" to b["tier"],
            "capped_by_max_day_price" to false, "terms_accepted_at" to b["termsAcceptedAt"], "note" to b["note"],
            "contact_snapshot" to mapOf("name" to b["contactName"], "email" to b["contactEmail"], "phone" to b["contactPhone"]),
            "rules_snapshot" to rule(v), "cancellation_reason" to b["cancelReason"], "cancelled_at" to iso(b["cancelledAt"]),
            "cancelled_by" to b["cancelledAt"]?.let { person }, "hold_phase" to if (b["state"] == "pending_payment") "payment" else null,
            "hold_expires_at" to if (b["state"] == "pending_payment") iso((b["created"] as Long) + 30 * 60_000L) else null,
            "payments" to payments.filter { it["target"] == b["id"] }.map { paymentJson(it) },
            "reservation_slots" to hours.map { h -> mapOf("id" to "${b["id"]}-$h", "reservation_id" to b["id"], "start_at" to slotTime(slotStart(date, h)),
                "end_at" to slotTime(slotStart(date, h + 1)), "amount" to v.prices.getValue(b["tier"] as String), "currency" to "CZK", "reservation_state" to b["state"]) },
            "created" to iso(b["created"]), "last_modified" to iso(b["modified"]))
    }
    private fun reservations(c: Call): Reply {
        val citizen = subject(c, "citizen", required = false)
        val staff = if (citizen == null) subject(c, "staff", required = false) else null
        val org = if (staff != null) (c.query["organization"] ?: ORG_ID) else null
        if (org != null && org != ORG_ID) fail(403, "Nejste správcem organizace $org")
        val owner = citizen ?: staff
        val tier = if (org != null) "organization" else if (citizen != null) "resident" else "public"
        fun login(): String = owner ?: fail(401, "Rezervace vyžaduje přihlášení")
        val s = c.seg.drop(2)
        fun venue() = venues.firstOrNull { it.id == s.getOrNull(1) } ?: fail(404, "Prostor ${s.getOrNull(1)} neexistuje")
        fun mine(): Obj = bookings.firstOrNull { it["id"] == s.getOrNull(1) && it["owner"] == login() } ?: fail(404, "Rezervace ${s.getOrNull(1)} neexistuje")
        fun body(v: Any?) = json(mapOf("body" to v))
        return when {
            c.method == "GET" && s == listOf("venues") -> body(venues.map { venueBrief(it) })
            c.method == "GET" && s == listOf("organizations") -> {
                subject(c, "staff", required = true)
                body(mapOf("organizations_list" to listOf(mapOf("id" to ORG_ID, "name" to ORG_NAME))))
            }
            s.firstOrNull() == "venues" && c.method == "GET" && s.size == 2 -> {
                val v = venue()
                body(mapOf("displayed_price_tier" to tier, "displayed_price" to v.prices.getValue(tier),
                    "reservation_venue" to venueBrief(v) + mapOf("description" to "${v.name} v Městci nad Lesem.", "enabled" to true,
                        "contact_name" to "Správa sportovišť", "contact_email" to "rezervace@mestec.example", "contact_phone" to "+420 566 000 111",
                        "location" to mapOf("latitude" to LAT + 0.002, "longitude" to LON - 0.003, "place" to v.name), "images" to listOf(venueBrief(v)["thumbnail"]),
                        "reservation_rule" to rule(v), "created" to iso(TERMS_DATE), "last_modified" to iso(TERMS_DATE)),
                    "reservation_availabilities" to (1..7).map { d -> mapOf("id" to "av-${v.id}-$d", "reservation_venue_id" to v.id, "day_of_week" to d,
                        "time_from" to "%02d:00".format(v.open), "time_to" to "%02d:00".format(v.close), "is_all_day" to false) },
                    "reservation_prices" to v.prices.map { (t, p) -> mapOf("id" to "price-${v.id}-$t", "price" to p, "max_day_price" to p * 8, "tier" to t, "currency" to "CZK",
                        "reservation_venue" to mapOf("id" to v.id, "name" to v.name, "venue_type" to v.type, "status" to "active")) }))
            }
            s.firstOrNull() == "venues" && s.getOrNull(2) == "availability_calendar" -> {
                val v = venue()
                val month = c.query.need("month").toIntOrNull()?.takeIf { it in 1..12 } ?: fail(400, "Neplatný měsíc")
                val year = c.query.need("year").toIntOrNull()?.takeIf { it in 2000..2100 } ?: fail(400, "Neplatný rok")
                val cal = Calendar.getInstance(PRAGUE).apply { clear(); set(year, month - 1, 1) }
                body(mapOf("availability_calendar" to (1..cal.getActualMaximum(Calendar.DAY_OF_MONTH)).associate { d ->
                    val date = "%04d-%02d-%02d".format(year, month, d)
                    val reasons = (v.open until v.close).map { cellReason(v, date, it) }
                    date to mapOf("available" to reasons.any { it == null }, "reason" to if (reasons.any { it == null }) null
                        else if (reasons.all { it == "occupied" }) "fully_occupied" else reasons.first { it != "occupied" })
                }))
            }
            s.firstOrNull() == "venues" && s.getOrNull(2) == "day_view" && c.method == "POST" -> {
                val v = venue()
                val b = c.obj()
                val from = parseDate(c.query.need("date_from").take(10), "yyyy-MM-dd") ?: fail(400, "Neplatné datum date_from")
                val to = parseDate(c.query.need("date_to").take(10), "yyyy-MM-dd") ?: fail(400, "Neplatné datum date_to")
                if (to.time < from.time || to.time - from.time > 14 * 86_400_000L) fail(400, "Rozsah dnů musí být 1 až 15 dnů")
                val picks = b["slot_picks"].asList()
                val selected = picks.mapNotNull { it.asObj()?.opt("guid") }.toSet()
                val except = b.opt("reservation_id")
                val check = if (picks.isEmpty()) null else checkPicks(v, picks, except)
                val days = (0..(to.time - from.time + 3_600_000L) / 86_400_000L).map { day(from.time + it * 86_400_000L + 12 * 3_600_000L) }
                body(mapOf("venue_id" to v.id, "rules_info" to rule(v), "reservation_id" to except,
                    "price_info" to mapOf("id" to "price-${v.id}-$tier", "price" to v.prices.getValue(tier), "max_day_price" to v.prices.getValue(tier) * 8, "tier" to tier, "currency" to "CZK"),
                    "validation" to mapOf("status" to if (check == null || check.third.isEmpty()) "ok" else "invalid", "errors" to (check?.third ?: emptyList())),
                    "price" to money(price(v, tier, check?.second?.size ?: 0)), "day_view" to days.map { date ->
                        val cells = (v.open until v.close).map { h ->
                            val reason = cellReason(v, date, h, except)
                            val guid = "${v.id}/$date/$h"
                            mapOf("guid" to guid, "venue_id" to v.id, "date" to date, "start_at" to slotTime(slotStart(date, h)), "end_at" to slotTime(slotStart(date, h + 1)),
                                "duration_minutes" to 60, "is_pickable" to (reason == null), "is_selected" to (guid in selected), "unavailable_reason" to (reason ?: "unknown"),
                                "price" to money(v.prices.getValue(tier)), "amount" to money(v.prices.getValue(tier)))
                        }
                        val occupied = (v.open until v.close).mapNotNull { h -> taken(v, date, h, except)?.let { bk -> h to bk } }
                        mapOf("date" to iso(parseDate(date, "yyyy-MM-dd")), "available" to cells.any { it["is_pickable"] == true },
                            "unavailable_reason" to if (cells.any { it["is_pickable"] == true }) "unknown" else if (occupied.size == cells.size) "fully_occupied" else cells.first()["unavailable_reason"],
                            "max_date" to iso(now + 60 * 86_400_000L), "blackouts" to emptyList<Any>(), "pickable_cells" to cells,
                            "opening_hours" to listOf(mapOf("id" to "av-${v.id}", "reservation_venue_id" to v.id, "time_from" to "%02d:00".format(v.open), "time_to" to "%02d:00".format(v.close), "is_all_day" to false)),
                            "occupied_slots" to occupied.map { (h, bk) -> mapOf("id" to "${bk["id"]}-$h", "reservation_id" to bk["id"], "start_at" to iso(slotStart(date, h)),
                                "end_at" to iso(slotStart(date, h + 1)), "currency" to "CZK", "reservation_state" to bk["state"]) })
                    }))
            }
            s.firstOrNull() == "venues" && s.getOrNull(2) == "price_preview" && c.method == "POST" -> {
                val v = venue()
                val b = c.obj()
                val (date, hours, errors) = checkPicks(v, b["slot_picks"].asList(), b.opt("reservation_id"))
                val total = price(v, tier, hours.size)
                body(mapOf("price_preview" to mapOf("displayed_price_tier" to tier, "currency" to "CZK", "slots_count" to hours.size, "total_duration_minutes" to hours.size * 60,
                    "date_from" to date, "date_to" to date, "is_multi_day" to false, "subtotal" to money(total), "amount" to money(total), "reservation_id" to b.opt("reservation_id"),
                    "max_day_price" to money(v.prices.getValue(tier) * 8), "capped_by_max_day_price" to false,
                    "slots" to hours.map { h -> mapOf("date" to date, "start_at" to slotTime(slotStart(date!!, h)), "end_at" to slotTime(slotStart(date, h + 1)),
                        "duration_minutes" to 60, "amount" to money(v.prices.getValue(tier))) },
                    "pricing_breakdown" to listOfNotNull(date?.let { mapOf("day" to it, "cells_count" to hours.size, "subtotal" to money(total), "total_day" to money(total), "capped" to false) }),
                    "validation" to mapOf("status" to if (errors.isEmpty()) "ok" else "invalid", "errors" to errors))))
            }
            s.firstOrNull() == "venues" && s.getOrNull(2) == "current_terms" -> {
                val v = venue()
                body(mapOf("id" to termsId(v), "reservation_venue" to venueBrief(v), "version" to 1, "created" to iso(TERMS_DATE), "last_modified" to iso(TERMS_DATE),
                    "created_by" to mapOf("id" to ORG_ID, "name" to "Městský úřad Městec nad Lesem"),
                    "content" to "Rezervaci lze zrušit nejpozději 24 hodin předem. Prostor předejte uklizený."))
            }
            c.method == "GET" && s == listOf("reservations") -> body(mapOf("tags_list" to emptyList<String>(),
                "reservations_list" to bookings.filter { it["owner"] == login() && it["org"] == org }.sortedByDescending { it["created"] as Long }.map { bookingJson(it) }))
            c.method == "POST" && s == listOf("reservations") -> {
                val me = login()
                val b = c.obj()
                val r = b["reservation"].asObj() ?: fail(400, "Chybí rezervace")
                val v = venues.firstOrNull { it.id == r.need("reservation_venue_id") } ?: fail(404, "Prostor ${r["reservation_venue_id"]} neexistuje", "Nenalezeno")
                if (r.need("reservation_term_id") != termsId(v)) fail(400, "Je třeba souhlasit s aktuálními podmínkami", "Podmínky")
                val acceptedAt = r.need("terms_accepted_at")
                val contact = r["contact_snapshot"].asObj() ?: fail(400, "Chybí kontaktní údaje")
                val email = contact.need("email")
                if (!EMAIL.matches(email)) fail(400, "Neplatný e-mail")
                val name = contact.need("name")
                val (date, hours, errors) = checkPicks(v, r["slot_picks"].asList())
                if (errors.isNotEmpty()) throw Fail(422, err(422, errors.joinToString("; "), "Rezervace") + ("errors" to errors))
                val total = price(v, tier, hours.size)
                val bk = obj("id" to "res-${nextId()}", "venue" to v.id, "owner" to me, "org" to org, "date" to date, "slots" to hours.map { "$date/$it" }, "tier" to tier,
                    "price" to total, "state" to if (org != null) "confirmed" else "pending_payment", "created" to now, "modified" to now, "note" to r.opt("note"),
                    "termsAcceptedAt" to acceptedAt, "contactName" to name, "contactEmail" to email, "contactPhone" to contact.opt("phone"))
                bookings += bk
                val p = if (org == null) newPayment(me, total, "reservation", bk["id"], b.opt("redirect_url")) else null
                json(mapOf("body" to mapOf("reservation" to bookingJson(bk), "payment_id" to p?.get("id"), "url" to p?.let { payUrl(it) })), 201)
            }
            c.method == "GET" && s.size == 2 && s[0] == "reservations" -> body(mapOf("reservation" to bookingJson(mine())))
            c.method == "POST" && s.size == 3 && s[0] == "reservations" && s[2] == "pay" -> {
                val bk = mine()
                if (bk["state"] != "pending_payment") fail(409, "Rezervaci nelze zaplatit (${bk["state"]})", "Rezervace")
                val p = newPayment(login(), bk["price"] as Double, "reservation", bk["id"], c.obj().opt("redirect_url"))
                body(mapOf("payment_id" to p["id"], "url" to payUrl(p)))
            }
            c.method == "POST" && s.size == 3 && s[0] == "reservations" && s[2] == "cancel" -> {
                val bk = mine()
                if (bk["state"] == "cancelled") fail(409, "Rezervace už je zrušena", "Rezervace")
                val start = slotStart(bk["date"] as String, bk["slots"].asList().first().toString().substringAfter('/').toInt())
                if (start < now + 24 * 3_600_000L) fail(400, "Rezervaci lze zrušit nejpozději 24 hodin předem", "Rezervace")
                bk.putAll(mapOf("state" to "cancelled", "cancelledAt" to now, "modified" to now, "cancelReason" to "Zrušeno uživatelem"))
                body(mapOf("reservation" to bookingJson(bk)))
            }
            else -> notFound(c)
        }
    }

    // ---------------------------------------------------------------- service provider: waste yard
    private val wasteSubmissions = mutableListOf<Obj>()
    private fun wasteTypeJson(t: Triple<String, String, String>) = mapOf("id" to t.first, "name" to t.second, "description" to "Odevzdání: ${t.second}",
        "dangerous" to (t.first == "nebezpecny"), "enabled" to true, "waste_type_unit" to mapOf("name" to t.third, "unit" to t.third, "label" to t.third))
    private fun submissionJson(s: Obj) = mapOf("id" to s["id"], "can_edit" to true, "associated_license_plate" to s["plate"], "license_plate" to s["plate"],
        "items" to s["items"].asList().map { it.asObj()!! }.map { i -> mapOf("waste_type" to wasteTypeJson(WASTE_TYPES.first { it.first == i["type"] }), "value" to i["value"]) })
    private fun waste(c: Call): Reply {
        if (c.at(2) != "yards" || c.at(3) != YARD_ID) fail(404, "Sběrný dvůr ${c.at(3)} neexistuje")
        val citizen = subject(c, "citizen", required = c.method == "POST")
        if (c.method == "GET" && c.seg.size == 4) {
            val cal = Calendar.getInstance(PRAGUE)
            val dow = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
            val hour = cal.get(Calendar.HOUR_OF_DAY)
            val hours = mapOf(1 to (13 to 18), 3 to (13 to 18), 5 to (13 to 18), 6 to (8 to 12))
            return json(mapOf("body" to mapOf("can_access" to (citizen != null),
                "waste_submission" to wasteSubmissions.lastOrNull { it["citizen"] == citizen && citizen != null }?.let { submissionJson(it) },
                "collection_yard" to mapOf("id" to YARD_ID, "name" to "Sběrný dvůr Za Tratí", "description" to "Odpad od občanů s trvalým pobytem zdarma.", "contact_name" to "Technické služby Městec", "contact_phone" to "+420 566 000 222", "contact_email" to "dvur@mestec.example",
                    "thumbnail" to mapOf("url" to fileUrl("sberny-dvur.png")), "images" to listOf(mapOf("url" to fileUrl("sberny-dvur.png"))),
                    "location" to mapOf("place" to "Za Tratí 12, Městec nad Lesem"), "waste_types" to WASTE_TYPES.map { wasteTypeJson(it) },
                    "open_now" to (hours[dow]?.let { hour >= it.first && hour < it.second } ?: false),
                    "opening_hours" to hours.map { (d, h) -> mapOf("day_of_week" to d, "valid_from_month" to 1, "valid_from_day" to 1, "valid_to_month" to 12,
                        "valid_to_day" to 31, "time_from" to "%02d:00".format(h.first), "time_to" to "%02d:00".format(h.second), "enabled" to true) }))))
        }
        if (c.method != "POST" || c.at(4) != "submissions") notFound(c)
        val p = c.obj()["waste_submission"].asObj() ?: fail(400, "Chybí waste_submission")
        val plate = p.need("associated_license_plate").uppercase().replace(" ", "")
        if (!Regex("[A-Z0-9]{5,8}").matches(plate)) fail(400, "Neplatná registrační značka")
        val items = p["items"].asList().map { it.asObj() ?: fail(400, "Neplatná položka") }
        if (items.isEmpty()) fail(400, "Vyberte alespoň jeden druh odpadu")
        val parsed = items.map { i ->
            val type = i.need("waste_type_id")
            if (WASTE_TYPES.none { it.first == type }) fail(400, "Neznámý druh odpadu $type")
            val value = i.num("value")?.takeIf { it > 0 } ?: fail(400, "Množství musí být kladné")
            mapOf("type" to type, "value" to value)
        }
        val sub = obj("id" to "ws-${nextId()}", "citizen" to citizen, "plate" to plate, "items" to parsed, "created" to now)
        wasteSubmissions += sub
        cardsOf(citizen!!)
        accessLogs += obj("id" to "log-${nextId()}", "card" to "card-resident", "citizen" to citizen, "created" to now, "message" to "Vjezd povolen, SPZ $plate")
        return json(mapOf("body" to mapOf("waste_submission" to submissionJson(sub))), 201)
    }

    // ---------------------------------------------------------------- XML services: bus, parking, promo, old booking, old defects
    private fun departures(c: Call): Reply {
        val stop = c.query["busStopId"] ?: c.query["stopId"] ?: fail(400, "Chybí busStopId")
        val stopName = BUS_STOPS[stop] ?: fail(404, "Zastávka $stop neexistuje")
        val limit = c.query["limit"]?.toIntOrNull() ?: 16
        val item = c.query["attributeItem"]?.toLongOrNull() ?: (80_000L + stop.toLong())
        val minuteNow = now / 60_000
        val rows = BUS_LINES.flatMap { (line, dest, headway) ->
            val offset = (stop.hashCode() + line.hashCode()).mod(headway)
            (0 until 180).map { minuteNow + it }.filter { (it - offset).mod(headway.toLong()) == 0L }.map { t ->
                val delay = ((t / headway) + line.length).mod(4L).toInt()
                Triple(t - minuteNow + delay, line, "$line;$dest;;${t - minuteNow + delay} min;${if (delay == 0) 0 else if (delay < 3) 1 else 2};${(t / headway).mod(2L)}")
            }
        }.sortedBy { it.first }.take(limit)
        val entities = mutableListOf(el("Item", "guid" to item, "title" to stopName, "type" to 5, "latitude" to BUS_STOP_POS[stop]?.first, "longitude" to BUS_STOP_POS[stop]?.second))
        if (stop == "1002") entities += el("Attribute", "guid" to 81_000, "attributeItem" to item, "type" to 802, "value" to "Linka 5 jede do 31. 12. odklonem přes Lesní ulici.")
        rows.forEachIndexed { i, r -> entities += el("Attribute", "guid" to 81_001 + i, "attributeItem" to item, "type" to 801, "sortIndex" to i, "value" to r.third) }
        return export(entities)
    }
    private fun busPositions(c: Call): Reply {
        val t = now / 1000.0
        val entities = BUS_LINES.flatMapIndexed { i, (line, dest, headway) ->
            val (a, b) = BUS_STOP_POS.getValue("1001") to BUS_STOP_POS.getValue(if (i % 2 == 0) "1002" else "1003")
            val phase = (t / 60.0 / headway) % 1.0
            val f = if (phase < 0.5) phase * 2 else 2 - phase * 2
            val guid = 90_000 + i
            listOf(el("Item", "guid" to guid, "title" to line, "subtitle" to "Směr $dest, poloha ${fmt("HH:mm:ss")}", "type" to 5, "iconUrl" to "assets://bus",
                "latitude" to a.first + (b.first - a.first) * f, "longitude" to a.second + (b.second - a.second) * f, "itemSectionID" to c.query["guid"]),
                el("Attribute", "guid" to 91_000 + i, "attributeItem" to guid, "type" to 40, "value" to bearing(if (phase < 0.5) a to b else b to a)))
        }
        return export(entities)
    }
    /** The bus's heading in degrees from north (the app turns the marker's arrow by it), going from the first stop to the second. */
    private fun bearing(way: Pair<Pair<Double, Double>, Pair<Double, Double>>): Int {
        val (from, to) = way
        val deg = Math.toDegrees(atan2((to.second - from.second) * cos(Math.toRadians(from.first)), to.first - from.first))
        return (deg.roundToInt() + 360) % 360
    }
    private fun parking(c: Call): Reply {
        if (c.at(1) != "capacity") notFound(c)
        val hour = Calendar.getInstance(PRAGUE).get(Calendar.HOUR_OF_DAY) + Calendar.getInstance(PRAGUE).get(Calendar.MINUTE) / 60.0
        val occupancy = 0.45 + 0.4 * sin((hour - 7) / 24 * 2 * PI).coerceAtLeast(0.0)
        val entities = c.query.mapNotNull { (k, lot) ->
            val guid = Regex("g\\[(\\d+)]").matchEntire(k)?.groupValues?.get(1)?.toLong() ?: return@mapNotNull null
            val capacity = PARKING_LOTS[lot] ?: 50
            el("Attribute", "guid" to 85_000 + guid % 10_000, "attributeItem" to guid, "type" to 901, "value" to "${(capacity * (1 - occupancy)).toInt()}/$capacity",
                "title" to "Volná místa", "text" to "z $capacity")
        }
        return export(entities)
    }
    private val promoCodes = HashMap<String, String>()
    private fun promo(c: Call): Reply {
        val user = c.query.need("id")
        // each user is offered the promo once: later asks get an export without items
        if (user in promoCodes) return export(emptyList())
        val code = promoCodes.getOrPut(user) { "MESTEC-" + token(6).uppercase() }
        return export(listOf(el("Item", "guid" to 95_000, "title" to "Sleva 10 % v infocentru", "text" to "Ukažte kód v infocentru na náměstí.", "type" to 1,
            "releaseDate" to czDate()), el("Attribute", "guid" to 95_001, "attributeItem" to 95_000, "type" to 700, "value" to code, "title" to "Promo kód")))
    }
    private val oldBookings = mutableListOf<Obj>()
    private fun terms(cinnost: String, date: Date): List<String> {
        val cal = Calendar.getInstance(PRAGUE).apply { time = date }
        if (cal.get(Calendar.DAY_OF_WEEK) in setOf(Calendar.SATURDAY, Calendar.SUNDAY)) return emptyList()
        val d = day(date.time)
        return (16 until 32).map { "%02d:%02d".format(it / 2, it % 2 * 30) }
            .filter { t -> slotStart(d, 0) + (t.take(2).toInt() * 60 + t.takeLast(2).toInt()) * 60_000L > now }
            .filter { t -> oldBookings.none { it["cinnost"] == cinnost && it["day"] == d && it["time"] == t } }
    }
    private fun booking(c: Call): Reply {
        if (c.method != "POST") notFound(c)
        val f = c.fields()
        val cinnost = f.need("cinnostID")
        val item = f["attributeItem"]?.toLongOrNull() ?: 0
        fun dayOf(): Date = parseDate(f.need("day"), "d.M.yyyy", "yyyy-MM-dd") ?: fail(400, "Neplatné datum ${f["day"]}", "Neplatný údaj")
        return when (c.at(1)) {
            "available_days" -> export((0 until 21).map { now + it * 86_400_000L }.filter { terms(cinnost, Date(it)).isNotEmpty() }.mapIndexed { i, d ->
                el("Attribute", "guid" to 96_000 + i, "attributeItem" to item, "type" to 401, "sortIndex" to i, "value" to day(d))
            })
            "available_terms" -> export(terms(cinnost, dayOf()).mapIndexed { i, t ->
                el("Attribute", "guid" to 97_000 + i, "attributeItem" to item, "type" to 400, "sortIndex" to i, "value" to t)
            })
            "reserve" -> {
                val name = f.need("name")
                val email = f.need("email")
                if (!EMAIL.matches(email)) fail(400, "Neplatný e-mail")
                val date = dayOf()
                val time = f.need("time")
                if (time !in terms(cinnost, date)) fail(409, "Termín ${day(date.time)} $time už není volný", "Rezervace")
                val id = nextId()
                oldBookings += obj("id" to id, "cinnost" to cinnost, "pobo" to f["poboID"], "day" to day(date.time), "time" to time, "name" to name, "email" to email, "phone" to f["phone"])
                export(listOf(el("Item", "guid" to 98_000_000 + id, "title" to "Rezervace potvrzena", "type" to 1, "text" to "$name, ${fmt("d. M. yyyy", date)} v $time")))
            }
            else -> notFound(c)
        }
    }
    private val defectList = mutableListOf<Obj>()
    private fun defectEntities(d: Obj): List<String> {
        val guid = 97_000_000 + (d["id"] as Long)
        return listOf(el("Item", "guid" to guid, "title" to d["name"], "subtitle" to d["category"], "text" to d["desc"], "type" to 99, "latitude" to d["lat"], "longitude" to d["lon"],
            "place" to d["address"], "releaseDate" to czDate(d["created"] as Long), "thumbnailPath" to if ((d["photo"] as Int) > 0) fileUrl("defect-${d["id"]}.png") else null),
            el("Attribute", "guid" to guid * 10 + 1, "attributeItem" to guid, "type" to 24, "value" to
                "{'category':'${d["category"]}','status':${if (now - (d["created"] as Long) < 600_000) 1 else 2}}"),
            el("Attribute", "guid" to guid * 10 + 2, "attributeItem" to guid, "type" to 601, "title" to "Stav", "value" to
                if (now - (d["created"] as Long) < 600_000) "Přijato, čeká na posouzení" else "Předáno technickým službám"))
    }
    private fun defects(c: Call): Reply = when ("${c.method} ${c.at(1)}") {
        "POST send_report" -> {
            val parts = c.parts()
            val f = parts.filter { it.fileName == null }.associate { it.name to it.value }
            val category = f.need("category")
            if (category !in DEFECT_CATEGORIES) fail(400, "Neznámá kategorie $category")
            val lat = f.need("latitude").toDoubleOrNull() ?: fail(400, "Neplatná zeměpisná šířka")
            val lon = f.need("longitude").toDoubleOrNull() ?: fail(400, "Neplatná zeměpisná délka")
            f["email"]?.takeIf { it.isNotBlank() }?.let { if (!EMAIL.matches(it)) fail(400, "Neplatný e-mail") }
            val d = obj("id" to nextId(), "user" to f.need("userId"), "desc" to f.need("desc"), "category" to category, "lat" to lat, "lon" to lon,
                "address" to f["address"], "name" to f["name"], "email" to f["email"], "customer" to f["customer"], "time" to f["time"], "created" to now,
                "photo" to (parts.filter { it.fileName != null }.sumOf { it.size }))
            defectList += d
            export(defectEntities(d), 201)
        }
        "GET my_defects" -> c.query.need("userId").let { u -> export(defectList.filter { it["user"] == u }.flatMap { defectEntities(it) }) }
        else -> notFound(c)
    }

    // ---------------------------------------------------------------- weather
    private fun weather(c: Call): Reply {
        if (!c.path.endsWith("forecast/daily")) notFound(c)
        val lat = c.query["lat"]?.toDoubleOrNull() ?: fail(400, "Chybí nebo je neplatné lat", "Neplatný údaj")
        val lon = c.query["lon"]?.toDoubleOrNull() ?: fail(400, "Chybí nebo je neplatné lon", "Neplatný údaj")
        if (abs(lat) > 90 || abs(lon) > 180) fail(400, "Souřadnice mimo rozsah", "Neplatný údaj")
        val cnt = (c.query["cnt"]?.toIntOrNull() ?: 5).coerceIn(1, 16)
        // Unlike OpenWeatherMap, whose default units are kelvin, any units value other than
        // imperial gives Celsius here, and no API key is checked.
        val imperial = c.query["units"] == "imperial"
        val noon = now / 86_400_000L * 86_400_000L + 11 * 3_600_000L
        val doy = Calendar.getInstance(PRAGUE).get(Calendar.DAY_OF_YEAR)
        val list = (0 until cnt).map { i ->
            val season = -cos(2 * PI * (doy + i - 15) / 365.0) * (if (lat < 0) -1 else 1)
            val day = 27 - 0.45 * abs(lat) + 10 * season + 2.5 * sin(lon / 7 + i * 1.3)
            val night = day - 6 - 3 * abs(sin(lat + i))
            fun unit(t: Double) = round((if (imperial) t * 9 / 5 + 32 else t) * 10) / 10
            // Each day comes from a formula of season, latitude, longitude and day index, not a
            // forecast; temp holds only day and night, where OpenWeatherMap also gives min, max,
            // morn and eve.
            mapOf("dt" to (noon / 1000 + i * 86_400L), "temp" to mapOf("day" to unit(day), "night" to unit(night)),
                "weather" to listOf(mapOf("id" to listOf(800, 801, 802, 803, 500, 600)[abs((lat * 7 + lon * 3).toInt() + i * 5) % if (day < 2) 6 else 5])))
        }
        return json(mapOf("cod" to "200", "cnt" to cnt, "city" to mapOf("coord" to mapOf("lat" to lat, "lon" to lon)), "list" to list))
    }

    // ---------------------------------------------------------------- seed data
    init {
        val day = 86_400_000L
        tickets += obj("id" to "1", "title" to "Nesvítí lampa v Lipové ulici", "description" to "Lampa u domu č. 12 nesvítí už týden.", "category" to "3",
            "images" to listOf("ticket-1-1.png"), "created" to Date(now - 6 * day), "modified" to Date(now - 2 * day), "owner" to "demo", "status" to 2,
            "latitude" to 49.5523, "longitude" to 15.3051, "public" to true, "comments" to mutableListOf(obj("id" to "1-1", "text" to "Předáno technickým službám.", "public" to true, "date" to Date(now - 2 * day), "creator" to mapOf("id" to "staff-1", "name" to "Jana Nováková"), "images" to emptyList<String>())))
        tickets += obj("id" to "2", "title" to "Přeplněné kontejnery na tříděný odpad", "description" to "Stanoviště u školy.", "category" to "4",
            "images" to emptyList<String>(), "created" to Date(now - day), "modified" to Date(now - day), "owner" to "demo", "status" to 1,
            "latitude" to 49.5507, "longitude" to 15.3019, "public" to true, "comments" to mutableListOf<Obj>())
        surveys += obj("id" to "s1", "title" to "Jak se vám líbí opravené náměstí?", "description" to "Krátká anketa k úpravám náměstí Míru.",
            "created" to Date(now - 10 * day), "from" to Date(now - 10 * day), "to" to Date(now + 20 * day), "answers" to mutableMapOf<String, List<Map<String, Any?>>>(),
            "questions" to listOf(
                mapOf("id" to "q1", "title" to "Jak hodnotíte úpravu náměstí?", "question_type" to "rating", "max_rating" to 5, "is_required" to true, "sort_index" to 1),
                mapOf("id" to "q2", "title" to "Co byste na náměstí přivítali?", "question_type" to "checkbox", "choices" to listOf("Více laviček", "Více zeleně", "Pítko", "Dětské hřiště"),
                    "max_selected_answers" to 2, "show_other" to true, "is_required" to false, "sort_index" to 2),
                mapOf("id" to "q3", "title" to "Váš vzkaz radnici", "question_type" to "text", "max_text_input" to 500, "is_required" to false, "sort_index" to 3)))
        mpList += obj("id" to 501L, "slug" to "bazar", "type" to 11, "title" to "Dětské kolo 20\"", "text" to "Zachovalé, modré, i s blatníky.", "price" to 1200.0,
            "subTitle" to "Prodám", "categories" to listOf("Sport"), "location" to mapOf("latitude" to 49.5512, "longitude" to 15.3040, "place" to "Lesní 4"),
            "contacts" to listOf(mapOf("name" to "Petr", "phones" to listOf("+420 777 000 111"))), "images" to listOf("mp-501-1.png"), "dates" to emptyList<Any>(),
            "creator" to "demo", "creatorName" to "Petr", "created" to now - 3 * day, "updated" to now - 3 * day, "ratings" to mutableMapOf<String, Double>(), "reports" to 0)
        mpList += obj("id" to 502L, "slug" to "tipy", "type" to 1, "title" to "Vyhlídka na Skalce", "text" to "Krásný výhled na celé město, 20 minut od náměstí.",
            "subTitle" to "Tip na výlet", "categories" to listOf("Příroda"), "location" to mapOf("latitude" to 49.5601, "longitude" to 15.2950, "place" to "Skalka"),
            "contacts" to emptyList<Any>(), "images" to listOf("mp-502-1.png"), "dates" to emptyList<Any>(), "creator" to "demo", "creatorName" to "Infocentrum",
            "created" to now - 8 * day, "updated" to now - 8 * day, "ratings" to mutableMapOf("a" to 5.0, "b" to 4.0), "reports" to 0)
        mpComments += obj("id" to 601L, "item" to 502L, "text" to "Byli jsme minulý víkend, doporučuji!", "creator" to "a", "created" to now - 2 * day, "reports" to 0)
        editorList += obj("id" to 701L, "section" to "500", "creator" to "demo", "title" to "Farmářské trhy", "description" to "Každou sobotu na náměstí.", "latitude" to LAT,
            "longitude" to LON, "place" to "Náměstí Míru", "view_type" to 1, "created_at" to czDate(now - 5 * day), "approved_at" to czDate(now - 4 * day), "release_date" to czDate(now - 4 * day),
            "item_attributes" to mutableListOf<Map<String, Any?>>(), "item_dates" to listOf(mapOf("start_date" to czDate(now + 2 * day), "end_date" to czDate(now + 2 * day + 5 * 3_600_000L))))
    }

    companion object {
        private const val ISSUER = "cityguide-backend"
        private const val MPLA_TOKEN = "mpla-demo-token"
        private const val ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789"
        private const val LAT = 49.5518
        private const val LON = 15.3034
        private const val FEELING_VOTES = 5
        private const val YARD_ID = "yard-1"
        private const val ORG_ID = "org-sokol"
        private const val ORG_NAME = "TJ Sokol Městec nad Lesem"
        private val TITLES = mapOf(400 to "Chybný požadavek", 401 to "Nepřihlášeno", 403 to "Zakázáno", 404 to "Nenalezeno", 409 to "Konflikt", 422 to "Neplatný údaj")
        private val PRAGUE: TimeZone = TimeZone.getTimeZone("Europe/Prague")
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val STAFF = mapOf("spravce@mestec.example" to "heslo123")
        private val CITIZEN = mapOf("id" to "obcan-1", "email" to "jan.novak@mestec.example", "first_name" to "Jan", "last_name" to "Novák", "name" to "Jan Novák",
            "date_of_birth" to "1985-04-12", "address" to mapOf("thoroughfare" to "Lesní", "locator_designator" to "4", "post_code" to "58901",
                "post_name" to "Městec nad Lesem", "cvaddress_area" to "Městec nad Lesem"))
        private val DEFECT_CATEGORIES = listOf("Výtluk v silnici", "Nefunkční osvětlení", "Černá skládka", "Poškozený mobiliář")
        private val NOTIF_GROUPS = listOf("Zprávy z radnice" to listOf("radnice" to "Oznámení úřadu", "krize" to "Krizové situace"),
            "Volný čas" to listOf("kultura" to "Kultura", "sport" to "Sport"))
        private val MP_SLUGS = mapOf("bazar" to listOf("Sport", "Děti", "Domácnost"), "tipy" to listOf("Příroda", "Kultura"))
        private val MPLA_PLACES = mapOf("A1" to ("Náměstí Míru" to 30), "B2" to ("U Nádraží" to 20), "C3" to ("Sídliště Lesní" to 10))
        private val MPLA_MINUTES = listOf(30, 60, 120, 240)
        private val SHOP = listOf(Triple("poplatek-odpad", "Poplatek za komunální odpad", 900.0), Triple("poplatek-pes", "Poplatek ze psa", 500.0),
            Triple("karta-parking", "Parkovací karta rezidenta", 1200.0))
        private val SHOP_CATEGORIES = mapOf("poplatky" to mapOf("id" to "poplatky", "name" to "Místní poplatky", "icon_url" to "assets://eshop"),
            "parkovani" to mapOf("id" to "parkovani", "name" to "Parkování", "icon_url" to "assets://parking"))
        private val DUE_DATE = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse("2027-03-31")
        private val TERMS_DATE = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse("2026-01-01")
        private val WASTE_TYPES = listOf(Triple("bio", "Bioodpad", "kg"), Triple("sut", "Stavební suť", "kg"), Triple("elektro", "Elektrozařízení", "ks"),
            Triple("nebezpecny", "Nebezpečný odpad", "kg"))
        private val BUS_STOPS = mapOf("1001" to "Náměstí", "1002" to "Nádraží", "1003" to "Nemocnice")
        private val BUS_STOP_POS = mapOf("1001" to (49.5518 to 15.3034), "1002" to (49.5460 to 15.3120), "1003" to (49.5580 to 15.2960))
        private val BUS_LINES = listOf(Triple("1", "Nádraží", 15), Triple("2", "Nemocnice", 20), Triple("5", "Sídliště Lesní", 30))
        private val PARKING_LOTS = mapOf("P1" to 120, "P2" to 60)

        /** Starts the server (args: [port] [content dir]), prints its base URL and remote config, and blocks. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer(args.getOrNull(1)?.let { File(it) } ?: File("stubs/backend/content")).start(args.firstOrNull()?.toIntOrNull() ?: 0)
            println("Backend stand-in at ${server.baseUrl}")
            server.remoteConfigValues().forEach { (k, v) -> println("  $k = $v") }
            Thread.currentThread().join()
        }
    }
}
