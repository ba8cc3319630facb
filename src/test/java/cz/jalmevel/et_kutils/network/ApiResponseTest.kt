/*
 * Feeds Retrofit responses and thrown exceptions to ApiResponse.create and checks which subtype it
 * returns and what it carries. Then it checks how Resource.error picks its status from an HTTP
 * code. No network or Android runtime is involved.
 */
package cz.jalmevel.et_kutils.network

import cz.jalmevel.et_kutils.network.api.ApiEmptyResponse
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import okhttp3.Headers
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response
import java.io.IOException
import java.net.UnknownHostException

class ApiResponseTest {

    @Test
    fun successCarriesBodyAndLinkHeader() {
        val response = ApiResponse.create(Response.success("body", Headers.headersOf("link", "<next>")))
        response as ApiSuccessResponse
        assertEquals("body", response.body)
        assertEquals("<next>", response.linkHeader)
    }

    @Test
    fun emptyBodyAnd204AreEmpty() {
        assertTrue(ApiResponse.create(Response.success<String>(null)) is ApiEmptyResponse)
        // A 204 counts as empty even though a body is passed.
        assertTrue(ApiResponse.create(Response.success(204, "ignored")) is ApiEmptyResponse)
    }

    @Test
    fun errorCarriesServerMessageAndCode() {
        // The raw error body text becomes errorMessage unchanged.
        val response = ApiResponse.create(Response.error<String>(422, "wrong code".toResponseBody(null)))
        response as ApiErrorResponse
        assertEquals("wrong code", response.errorMessage)
        assertEquals(422, response.errorCode)
    }

    @Test
    fun thrownErrorsTellNetworkUnavailability() {
        // Of the two exceptions, UnknownHostException counts as no network and a plain IOException
        // does not.
        assertTrue(ApiResponse.create<String>(UnknownHostException("host")).isNetworkUnavailable)
        assertFalse(ApiResponse.create<String>(IOException("broken")).isNetworkUnavailable)
    }

    @Test
    fun errorResourceSeparatesAuthorizationFromOtherErrors() {
        // Of 401, 404, 400 and 500, only 401 maps to ERROR_AUTHORIZATION; the others give plain
        // ERROR.
        assertEquals(Status.ERROR_AUTHORIZATION, Resource.error("denied", null, 401).status)
        assertEquals(Status.ERROR, Resource.error("missing", null, 404).status)
        assertEquals(Status.ERROR, Resource.error("bad", null, 400).status)
        assertEquals(Status.ERROR, Resource.error("server", null, 500).status)
    }
}
