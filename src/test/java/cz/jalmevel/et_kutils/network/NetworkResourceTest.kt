/*
 * Starts a JDK HttpServer on a free loopback port before each test and builds a Retrofit client
 * whose calls return LiveData of ApiResponse through LiveDataCallAdapterFactory. The server
 * answers the path "missing" with 404 and a fixed text, and any other name with 200 and "content
 * of <name>". Each test wraps a call in one of the library's resources and observes its LiveData
 * through statuses(). statuses() drains Robolectric's main looper until the last value leaves
 * LOADING. The test then checks the sequence of emitted Resource values, and for the bound
 * resource also the store it saved into.
 */
package cz.jalmevel.et_kutils.network

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.sun.net.httpserver.HttpServer
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkBoundResource
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.util.LiveDataCallAdapterFactory
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import java.net.InetSocketAddress

/** The library's network resources over Retrofit's LiveData adapter, against a server on loopback. */
@RunWith(RobolectricTestRunner::class)
class NetworkResourceTest {

    interface Api {
        @GET("/{name}")
        fun get(@Path("name") name: String): LiveData<ApiResponse<String>>
    }

    private lateinit var server: HttpServer
    private lateinit var api: Api

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which is read back through server.address to
        // build the base URL.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val name = exchange.requestURI.path.removePrefix("/")
            // For example, /news gives 200 with "content of news" and /missing gives 404 with "no
            // such item".
            val (code, body) = if (name == "missing") 404 to "no such item" else 200 to "content of $name"
            val bytes = body.toByteArray()
            // The exact byte count is sent as Content-Length, so exactly these bytes must be
            // written after it.
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        api = Retrofit.Builder()
            .baseUrl("http://127.0.0.1:${server.address.port}/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .build()
            .create(Api::class.java)
    }

    @After
    fun stopServer() = server.stop(0)

    private fun <T> LiveData<Resource<T>>.statuses(): List<Resource<T>> {
        val seen = mutableListOf<Resource<T>>()
        // The loop below reads seen.last() straight away, so the LiveData must emit at least one
        // value during this call.
        observeForever { seen += it }
        // A ten-second deadline ends the wait if LOADING never ends; the list is then returned as
        // it stands, and the assertions report the failure.
        val end = System.currentTimeMillis() + 10_000
        while (seen.last().status == Status.LOADING && System.currentTimeMillis() < end) {
            // Values set with postValue wait on the main looper, and Robolectric runs them only
            // when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return seen
    }

    @Test
    fun networkOnlyResourceGoesFromLoadingToSuccessOrError() {
        val ok = object : NetworkOnlyResource<String>() {
            override fun createCall() = api.get("news")
        }.asLiveData().statuses()
        assertEquals(listOf(Status.LOADING, Status.SUCCESS), ok.map { it.status })
        assertEquals("content of news", ok.last().data)

        val missing = object : NetworkOnlyResource<String>() {
            override fun createCall() = api.get("missing")
        }.asLiveData().statuses().last()
        assertEquals(Status.ERROR, missing.status)
        assertEquals("no such item", missing.message)
        assertEquals(404, missing.code)
    }

    @Test
    fun networkBoundResourceSavesFetchedDataAndServesItFromTheStore() {
        // Starting at null makes shouldFetch true on the first load, so the resource goes to the
        // network.
        val store = MutableLiveData<String?>(null)
        val resource = object : NetworkBoundResource<String?, String>() {
            override fun saveCallResult(item: String) = store.postValue(item)
            override fun shouldFetch(data: String?) = data == null
            override fun loadFromDb(): LiveData<String?> = store
            override fun createCall() = api.get("events")
        }
        val seen = resource.asLiveData().statuses()
        assertEquals(Status.LOADING, seen.first().status)
        assertEquals(Status.SUCCESS, seen.last().status)
        assertEquals("content of events", seen.last().data)
        // The posted value is visible here because statuses() has already drained the main looper.
        assertEquals("content of events", store.value)
    }
}
