/*
 * Declares, as one Retrofit interface, the HTTP calls the app makes, and builds the clients that
 * carry them out. getInstance assembles an OkHttpClient with 30-second read and write timeouts and
 * optional interceptors, then has Retrofit generate an implementation bound to one base URL and
 * one converter factory. The companion keeps one lazily created client per property, and several
 * properties are getters that hand back another property's client, so those names share one
 * object. Every client implements the whole interface, so which backend a relative path such as
 * items reaches depends only on the client the method is called on. Most methods return
 * LiveData<ApiResponse<T>>, while a few return Call or are suspend functions for use without an
 * observer.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData

import com.chuckerteam.chucker.api.ChuckerInterceptor

import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.CardRes
import cz.jalmevel.cityguide.model.CardsRes
import cz.jalmevel.cityguide.model.ConfigErrorReq
import cz.jalmevel.cityguide.model.EshopBuyReq
import cz.jalmevel.cityguide.model.EshopBuyRes
import cz.jalmevel.cityguide.model.EshopCustomPaymentRes
import cz.jalmevel.cityguide.model.EshopDetailRes
import cz.jalmevel.cityguide.model.EshopPayReq
import cz.jalmevel.cityguide.model.EshopRes
import cz.jalmevel.cityguide.model.EshopTokenRes
import cz.jalmevel.cityguide.model.FeelingReq
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MPItemResponse
import cz.jalmevel.cityguide.model.MPItemsResponse
import cz.jalmevel.cityguide.model.MPLAPaymentRes
import cz.jalmevel.cityguide.model.MpCommentReq
import cz.jalmevel.cityguide.model.MpCommentsRes
import cz.jalmevel.cityguide.model.MpRatingReq
import cz.jalmevel.cityguide.model.MpReportReq
import cz.jalmevel.cityguide.model.MplaCard
import cz.jalmevel.cityguide.model.MplaPriceRes
import cz.jalmevel.cityguide.model.NiaEnvelope
import cz.jalmevel.cityguide.model.NotifResponse
import cz.jalmevel.cityguide.model.NotifUpdateResponse
import cz.jalmevel.cityguide.model.NotificationUpdateReq
import cz.jalmevel.cityguide.model.PermissionLinkRes
import cz.jalmevel.cityguide.model.ReservationAvailabilityCalendarRes
import cz.jalmevel.cityguide.model.ReservationCreateReq
import cz.jalmevel.cityguide.model.ReservationCreateRes
import cz.jalmevel.cityguide.model.ReservationCurrentTermsRes
import cz.jalmevel.cityguide.model.ReservationDayViewReq
import cz.jalmevel.cityguide.model.ReservationDayViewRes
import cz.jalmevel.cityguide.model.ReservationDetailRes
import cz.jalmevel.cityguide.model.ReservationListRes
import cz.jalmevel.cityguide.model.ReservationMyOrganizationsRes
import cz.jalmevel.cityguide.model.ReservationPayReq
import cz.jalmevel.cityguide.model.ReservationPayRes
import cz.jalmevel.cityguide.model.ReservationPricePreviewReq
import cz.jalmevel.cityguide.model.ReservationPricePreviewRes
import cz.jalmevel.cityguide.model.ReservationVenueDetailRes
import cz.jalmevel.cityguide.model.ReservationVenuesRes
import cz.jalmevel.cityguide.model.WasteSubmissionReq
import cz.jalmevel.cityguide.model.WasteSubmissionRes
import cz.jalmevel.cityguide.model.WasteYardDetailRes
import cz.jalmevel.cityguide.model.TopicsRequest
import cz.jalmevel.cityguide.model.VoucherDetailRes
import cz.jalmevel.cityguide.model.VoucherRedeemReq
import cz.jalmevel.cityguide.model.VouchersRes
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.addFlipperInterceptor
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.util.LiveDataCallAdapterFactory
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import cz.jalmevel.et_kutils.tickets.Survey2ListRes
import cz.jalmevel.et_kutils.tickets.TicketCommentReq
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.tickets.TicketListRes
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginReq
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginRes
import cz.jalmevel.et_kutils.tickets.TicketRes

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody

import pl.gumyns.retrofit_progress.ProgressInterceptor
import pl.gumyns.retrofit_progress.ProgressListener
import pl.gumyns.retrofit_progress.ProgressListenerPool
import pl.gumyns.retrofit_progress.annotation.DownloadProgress

import retrofit2.Call
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface CityguideClient {

    companion object {

        /**
         * One listener pool, created on first read and shared by every client built with
         * hasProgress, since each ProgressInterceptor is given this same object.
         */
        val pool by lazy { ProgressListenerPool() }

        /**
         * Created eagerly when the companion is initialised, unlike the lazily built client
         * properties around it.
         */
        val config = CityguideClientConfig()

        /**
         * Kotlin lazy runs the given initializer once, on first read, in the default synchronized
         * mode, and returns the cached result afterwards. The same holds for every by lazy
         * property below. getInstance builds a fresh OkHttpClient, with its own connection pool,
         * on each call, so this caching keeps one client per property instead of one per use.
         */
        val instance by lazy(CityguideClientCompanionInstanceInit)

        val surveyInstance by lazy(CityguideClientSurveyInstance)

        /**
         * A getter, not a separate client: each read returns the surveyInstance object, so both
         * names share base URL, interceptors and connection pool. Reading mapInstance first still
         * triggers surveyInstance's initializer.
         */
        val mapInstance get() = surveyInstance

        val jsonInstance by lazy(CityguideClientCompanionJsonInstanceInit)

        val ticketInstance by lazy(CityguideClientTicketInstance)

        val ticketProfiInstance by lazy(CityguideClientTicketProfiInstance)

        val loginTicketInstance by lazy(CityguideClientCompanionLoginTicketInstanceInit)

        val mplaInstance by lazy(CityguideClientCompanionMplaInstanceInit)

        val niaInstance by lazy(CityguideClientCompanionNiaInstanceInit)

        val eshopWithoutOnterceptorInstance by lazy(CityguideClientCompanionEshopWithoutOnterceptorInstanceInit)

        val eshopWithoutNia by lazy(CityguideClientCompanionEshopWithoutNiaInit)

        val eshopInstance by lazy(CityguideClientCompanionEshopInstanceInit)

        val mpInstance by lazy(CityguideClientCompanionMpInstanceInit)

        val smsRegistrationInstance by lazy(CityguideClientSmsRegistrationInstance)

        val ratingInstance by lazy(CityguideClientCompanionRatingInstanceInit)

        val weatherInstance by lazy(CityguideClientWeatherInstance)

        val feelingsInstance by lazy(CityguideClientCompanionFeelingsInstanceInit)

        val editorInstance by lazy(CityguideClientCompanionEditorInstanceInit)

        val reservationInstance by lazy(CityguideClientCompanionReservationInstanceInit)

        val reservationNiaInstance by lazy(CityguideClientCompanionReservationNiaInstanceInit)

        val wastePublicInstance by lazy(CityguideClientCompanionWastePublicInstanceInit)

        /**
         * survey2Instance, notificationInstance, configInstance and testInstance all resolve to
         * ticketInstance, so a change to how ticketInstance is built affects all four.
         */
        val survey2Instance get() = ticketInstance

        val notificationInstance get() = ticketInstance

        val configInstance get() = ticketInstance

        val testInstance get() = ticketInstance

        /**
         * Builds a new Retrofit implementation of this interface on every call. url must be a
         * valid base URL whose path ends in a slash, or Retrofit rejects it; when omitted it is
         * read from c.clientBaseUrl at call time. converterFactory has no default, so each client
         * chooses its own body format.
         */
        fun getInstance(
            url: String = c.clientBaseUrl,
            converterFactory: Converter.Factory,
            hasAuth: Boolean = false,
            hasProgress: Boolean = true,
            hasAuthById: Boolean = false,
            customInterceptors: List<Interceptor>? = null
        ): CityguideClient {

            val builder = Retrofit.Builder()
                .baseUrl(url)

            // Each OkHttpClient.Builder starts from default settings. The connect timeout is left
            // at the OkHttp default, while the read and write timeouts are raised below.
            val client = OkHttpClient.Builder()
            // These limits apply to each socket read or write, not to the whole call, so a long
            // download that keeps streaming data does not hit them.
            client.readTimeout(30, TimeUnit.SECONDS)
            client.writeTimeout(30, TimeUnit.SECONDS)
            client.addFlipperInterceptor()
            // Chucker is added as a network interceptor, so it runs after all application
            // interceptors added below and sees the request with the headers they attach. It is
            // only added when this DevPrefs call returns true.
            if (DevPrefs.getBooleanReturnTrueIfDebug("CHUCKER")) {
                client.addNetworkInterceptor(ChuckerInterceptor(appContext))
            }
            // Application interceptors run in the order they are added: AuthByIdInterceptor, then
            // FirebaseAuthInterceptor, then ProgressInterceptor, then any custom ones. hasAuthById
            // and hasAuth are independent, so passing both installs both.
            if (hasAuthById) {
                client.addInterceptor(AuthByIdInterceptor())
            }
            if (hasAuth) {
                client.addInterceptor(FirebaseAuthInterceptor())
            }
            // hasProgress defaults to true, so a client shares the pool unless its caller passes
            // false.
            if (hasProgress) {
                client.addInterceptor(ProgressInterceptor(pool))
            }
            // A null list and an empty list both add nothing. Custom interceptors come last, in
            // list order.
            if (!customInterceptors.isNullOrEmpty()) {
                customInterceptors?.forEach {
                    client.addInterceptor(it)
                }
            }

            // LiveDataCallAdapterFactory serves methods returning LiveData<ApiResponse<T>>.
            // Methods returning Call<T> fall back to Retrofit's built-in adapter, and Retrofit
            // handles suspend methods itself. By default create checks each method's annotations
            // when that method is first invoked, so an invalid combination throws at that point
            // and not here.
            return builder
                .client(client.build())
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .addConverterFactory(converterFactory)
                .build().create(CityguideClient::class.java)
        }
    }

    /**
     * Multipart form with one part per field, where the lastname parameter fills the surname part.
     * The json part is a Boolean, so the client's converter factory serialises it. When it is
     * omitted, Kotlin fills in the default of true at the call site.
     */
    @Multipart
    @POST("register")
    fun registration(
        @Part("email") email: RequestBody,
        @Part("password") password: RequestBody,
        @Part("firstname") firstname: RequestBody,
        @Part("surname") lastname: RequestBody,
        @Part("phone") phoneNumber: RequestBody,
        @Part("json") json: Boolean = true
    ): LiveData<ApiResponse<UserInfo>>

    @Multipart
    @POST("login")
    fun login(@Part("email") email: RequestBody, @Part("password") password: RequestBody, @Part("json") json: Boolean = true): LiveData<ApiResponse<UserInfo>>

    /**
     * A null listener leaves out the X-DProgress header, because Retrofit drops headers whose
     * value is null.
     */
    @GET
    fun import(@Url url: String, @DownloadProgress @Header("X-DProgress") listener: ProgressListener? = null): LiveData<ApiResponse<CityguidePreparatorResponse>>

    /**
     * Makes the same request as import, but returns a Call that can be run with execute or
     * enqueue, and sends no progress header.
     */
    @GET
    fun importForTest(@Url url: String): Call<CityguidePreparatorResponse>

    @GET
    fun fetchMhd(@Url url: String): LiveData<ApiResponse<CityguidePreparatorResponse>>

    /**
     * As a suspend function it returns the parsed body directly. A non-2xx status makes Retrofit
     * throw HttpException instead, so callers need to catch it.
     */
    @GET
    suspend fun importSync(@Url url: String): CityguidePreparatorResponse

    @GET
    fun getGeojson(@Url url: String): LiveData<ApiResponse<String>>

    @GET
    fun getStyle(@Url url: String): LiveData<ApiResponse<String>>

    /**
     * stopId and limit are appended to whatever url is passed, as the busStopId and limit query
     * parameters. limit is sent as text exactly as given.
     */
    @GET
    fun getBusDeparts(
        @Url url: String,
        @Query("busStopId") stopId: String,
        @Query("limit") limit: String
    ): LiveData<ApiResponse<CityguidePreparatorResponse>>

    @GET
    fun getClosureItems(@Url url: String): LiveData<ApiResponse<EditorItemResponse>>

    /**
     * A null pogoID leaves out the poboID part, because Retrofit skips null parts, while
     * cinnostID, day and attributeItem are always sent.
     */
    @Multipart
    @POST
    fun getBookingTerms(
        @Url url: String,
        @Part("cinnostID") cinnostID: RequestBody,
        @Part("poboID") pogoID: RequestBody?,
        @Part("day") day: RequestBody,
        @Part("attributeItem") attributeItem: RequestBody
    ): LiveData<ApiResponse<CityguidePreparatorResponse>>

    @Multipart
    @POST
    fun getBookingDates(
        @Url url: String,
        @Part("cinnostID") cinnostID: RequestBody,
        @Part("poboID") pogoID: RequestBody?,
        @Part("attributeItem") attributeItem: RequestBody
    ): LiveData<ApiResponse<CityguidePreparatorResponse>>

    /**
     * attachments are ready-made parts added without a name from this declaration, and an empty
     * list adds none. Null place, placeNote, eventUrl and phone are left out of the form, and
     * every other field is required.
     */
    @Multipart
    @POST
    fun sendEvent(
        @Url url: String,
        @Part attachments: MutableList<MultipartBody.Part>,
        @Part("name") name: RequestBody,
        @Part("type") type: RequestBody,
        @Part("place") place: RequestBody?,
        @Part("placeNote") placeNote: RequestBody?,
        @Part("description") description: RequestBody,
        @Part("url") eventUrl: RequestBody?,
        @Part("dateFrom") dateFrom: RequestBody,
        @Part("dateTo") dateTo: RequestBody,
        @Part("email") email: RequestBody,
        @Part("phone") phone: RequestBody?,
        @Part("lat") lat: RequestBody,
        @Part("lng") lng: RequestBody
    ): LiveData<ApiResponse<ResponseBody>>

    /**
     * Exactly one attachment part is required, unlike the list in sendEvent. A null email is left
     * out of the form.
     */
    @Multipart
    @POST
    fun sendDefect(
        @Url url: String,
        @Part attachment: MultipartBody.Part,
        @Part("customer") customer: RequestBody,
        @Part("name") name: RequestBody,
        @Part("email") email: RequestBody?,
        @Part("desc") desc: RequestBody,
        @Part("latitude") latitude: RequestBody,
        @Part("longitude") longitude: RequestBody,
        @Part("address") address: RequestBody,
        @Part("time") time: RequestBody,
        @Part("category") category: RequestBody,
        @Part("userId") userId: RequestBody
    ): LiveData<ApiResponse<CityguidePreparatorResponse>>

    /**
     * The customer parameter fills the cinnostID part and pogoID fills poboID, the same part names
     * getBookingTerms and getBookingDates use.
     */
    @Multipart
    @POST
    fun sendBooking(
        @Url url: String,
        @Part("cinnostID") customer: RequestBody,
        @Part("poboID") pogoID: RequestBody?,
        @Part("name") name: RequestBody,
        @Part("email") email: RequestBody,
        @Part("phone") phone: RequestBody?,
        @Part("day") day: RequestBody,
        @Part("time") time: RequestBody,
        @Part("attributeItem") attributeItem: RequestBody
    ): LiveData<ApiResponse<CityguidePreparatorResponse>>

    /**
     * Everything travels in the query string: email and surveyName first, then one parameter per
     * qaa entry, then validTo, oneSignalId and instanceId. For example, qaa = {q1=yes} adds
     * q1=yes. Retrofit URL-encodes the map's keys and values.
     */
    @POST
    fun sendSurvey(
        @Url url: String,
        @Query("email") email: String,
        @Query("surveyName") surveyName: String,
        @QueryMap qaa: Map<String, String>,
        @Query("validTo") validTo: String,
        @Query("oneSignalId") oneSignalId: String,
        @Query("instanceId") instanceId: String
    ): LiveData<ApiResponse<String>>

    @GET
    fun testCertificate(@Url url: String): LiveData<ApiResponse<ResponseBody>>

    /**
     * Form-encoded body. A null description is dropped from the form, so the server then receives
     * only the three required fields.
     */
    @FormUrlEncoded
    @POST("add_feeling")
    fun addFeeling(
        @Field("feelingTypeId")feelingTypeId: Int,
        @Field("latitude")latitude: Double,
        @Field("longitude")longitude: Double,
        @Field("description")description: String? = null,
    ) : LiveData<ApiResponse<ResponseBody>>

    /**
     * Uses the same add_feeling path as addFeeling, but sends a FeelingReq through the client's
     * converter as the request body instead of a form.
     */
    @POST("add_feeling")
    fun addFeelingJson(
        @Body reqBody: FeelingReq
    ): LiveData<ApiResponse<ResponseBody>>

    @FormUrlEncoded
    @POST("add_rating")
    fun addRating(
        @Field("guid")guid: String,
        @Field("rating")rating: Int,
        @Field("description")description: String,
    ) : LiveData<ApiResponse<ResponseBody>>

    /**
     * The fixed withVoteCount=1 query in the path is kept by Retrofit and combined with any
     * parameters added to the call.
     */
    @GET("feeling_types?withVoteCount=1")
    fun getFelingTypes(): LiveData<ApiResponse<List<FeelingType>>>

    @GET("feelings")
    fun getFelings(): LiveData<ApiResponse<String>>

    @GET("get_ratings_info")
    fun getRating(@Query("guid")guid: String): LiveData<ApiResponse<Rating>>

    @GET("get_ratings")
    fun getRatingComments(@Query("guid")guid: String, @Query("limit")limit: Int): LiveData<ApiResponse<List<RatingComment>>>

    @POST("verify")
    fun verifyCode(@Body reqBody: CodeVerifyReq): LiveData<ApiResponse<SMSRegistrationResp>>

    /**
     * Takes the same CodeVerifyReq as verifyCode, but its response is parsed as
     * SMSRegistrationError.
     */
    @POST("logout")
    fun logout(@Body reqBody: CodeVerifyReq): LiveData<ApiResponse<SMSRegistrationError>>

    @POST("register_sms")
    fun smsRegistration(@Body reqBody: SMSRegistrationReq): LiveData<ApiResponse<SMSRegistrationResp>>

    @GET("topics")
    fun smsRegistrationTopics(): LiveData<ApiResponse<SMSRegistrationTopics>>

    @GET("resident_cards")
    fun resindetCards(): LiveData<ApiResponse<CardsRes>>

    @GET("resident_cards/{id}")
    fun residentCard(@Path("id")id: String): LiveData<ApiResponse<CardRes>>

    @GET("eshop/{id}")
    fun eshopDetail(@Path("id")id: String): LiveData<ApiResponse<EshopDetailRes>>

    @GET("eshop")
    fun eshop(): LiveData<ApiResponse<EshopRes>>

    /**
     * A null history omits the parameter; otherwise true or false is sent as text.
     */
    @GET("vouchers")
    fun vouchers(@Query("history") history: Boolean?): LiveData<ApiResponse<VouchersRes>>

    @GET("vouchers/{id}")
    fun voucherDetail(@Path("id") id: String): LiveData<ApiResponse<VoucherDetailRes>>

    @POST("vouchers/{id}/redeem")
    fun voucherRedeem(@Path("id") id: String, @Body body: VoucherRedeemReq): LiveData<ApiResponse<VoucherDetailRes>>

    // Rezervace sportovišť a kulturních prostor (organizace = volitelný správce, jinak přihlášený občan přes NIA)
    @GET("reservation/venues")
    fun reservationVenues(): LiveData<ApiResponse<ReservationVenuesRes>>

    /**
     * A null organizationId drops the organization query parameter. The same holds for every
     * reservation method below that takes it.
     */
    @GET("reservation/venues/{id}")
    fun reservationVenueDetail(@Path("id") id: String, @Query("organization") organizationId: String?): LiveData<ApiResponse<ReservationVenueDetailRes>>

    @GET("reservation/organizations")
    fun reservationMyOrganizations(): LiveData<ApiResponse<ReservationMyOrganizationsRes>>

    @GET("reservation/venues/{id}/availability_calendar")
    fun reservationAvailabilityCalendar(
        @Path("id") id: String,
        @Query("month") month: Int,
        @Query("year") year: Int,
        @Query("organization") organizationId: String?
    ): LiveData<ApiResponse<ReservationAvailabilityCalendarRes>>

    /**
     * A POST that combines a date_from and date_to query with a body. Both dates are sent as the
     * strings passed in, with no formatting applied here.
     */
    @POST("reservation/venues/{id}/day_view")
    fun reservationDayView(
        @Path("id") id: String,
        @Query("date_from") dateFrom: String,
        @Query("date_to") dateTo: String,
        @Body body: ReservationDayViewReq
    ): LiveData<ApiResponse<ReservationDayViewRes>>

    @POST("reservation/venues/{id}/price_preview")
    fun reservationPricePreview(@Path("id") id: String, @Body body: ReservationPricePreviewReq): LiveData<ApiResponse<ReservationPricePreviewRes>>

    @GET("reservation/venues/{id}/current_terms")
    fun reservationCurrentTerms(@Path("id") id: String): LiveData<ApiResponse<ReservationCurrentTermsRes>>

    @GET("reservation/reservations")
    fun reservations(@Query("organization") organizationId: String?): LiveData<ApiResponse<ReservationListRes>>

    @POST("reservation/reservations")
    fun createReservation(@Query("organization") organizationId: String?, @Body body: ReservationCreateReq): LiveData<ApiResponse<ReservationCreateRes>>

    @GET("reservation/reservations/{id}")
    fun reservationDetail(@Path("id") id: String, @Query("organization") organizationId: String?): LiveData<ApiResponse<ReservationDetailRes>>

    @POST("reservation/reservations/{id}/pay")
    fun reservationPay(@Path("id") id: String, @Query("organization") organizationId: String?, @Body body: ReservationPayReq): LiveData<ApiResponse<ReservationPayRes>>

    @POST("reservation/reservations/{id}/cancel")
    fun reservationCancel(@Path("id") id: String, @Query("organization") organizationId: String?): LiveData<ApiResponse<ReservationDetailRes>>

    // Sběrné dvory
    @POST("waste/yards/{id}/submissions")
    fun wasteSubmit(@Path("id") id: String, @Body request: WasteSubmissionReq): LiveData<ApiResponse<WasteSubmissionRes>>

    @GET("waste/yards/{id}")
    fun wasteYardDetail(@Path("id") id: String): LiveData<ApiResponse<WasteYardDetailRes>>

    @POST("eshop/pay")
    fun eshopPay(@Body req: EshopPayReq): LiveData<ApiResponse<EshopBuyRes>>

    @DELETE("eshop/logout")
    fun eshopLogout(): LiveData<ApiResponse<ResponseBody>>

    @POST("eshop/demo_delete_all_payments")
    fun eshopDeleteDemo(): LiveData<ApiResponse<ResponseBody>>

    /**
     * When req is omitted, Kotlin fills in a newly constructed EshopBuyReq(), so a body is always
     * sent.
     */
    @POST("eshop/{id}/buy")
    fun eshopBuy(@Path("id")id: String, @Body req: EshopBuyReq = EshopBuyReq()): LiveData<ApiResponse<EshopBuyRes>>

    @GET("session/{id}")
    fun getMplaPayment(@Path("id")id: String): LiveData<ApiResponse<MPLAPaymentRes>>

    /**
     * place and plate are URL-encoded into separate path segments. lang defaults to cs.
     */
    @GET("place/{place}/plate/{plate}")
    fun getPriceOnScreet(@Path("place")place: String, @Path("plate")plate: String, @Query("lang")lang: String = "cs"): LiveData<ApiResponse<MplaPriceRes>>

    @GET("card")
    fun card(@Query("handle")handleId: String, @Query("lang")lang: String = "cs"): LiveData<ApiResponse<MplaCard>>

    /**
     * The session id appears twice, once in the path through id and once as the id form field
     * through id2, and the caller supplies both.
     */
    @FormUrlEncoded
    @POST("session/{id}/process")
    fun processMplaPayment(
        @Path("id")id: String,
        @Field("id")id2: String,
        @Field("email")email: String,
        @Field("piggyback")piggyback: String,
        @Field("pan")pan: String,
        @Field("index")index: String,
        @Field("lang")lang: String = "cs",
    ): LiveData<ApiResponse<MPLAPaymentRes>>

    /**
     * magic is omitted when null. app and lang default to ETERNAL and cs.
     */
    @GET("permission_link")
    fun permissionLink(
        @Query("email")email: String,
        @Query("magic")magic: Boolean? = null,
        @Query("app")appName: String = "ETERNAL",
        @Query("lang")lang: String = "cs"
    ): LiveData<ApiResponse<PermissionLinkRes>>

    @POST("mobileapi/register")
    fun niaRegister(@Body req: NiaEnvelope): LiveData<ApiResponse<NiaEnvelope>>

    @POST("mobileapi/login")
    fun niaLogin(@Body req: NiaEnvelope): LiveData<ApiResponse<NiaEnvelope>>

    /**
     * Posts to the same path and body as niaLogin, but returns a Call that can be run with execute
     * on a background thread instead of being observed.
     */
    @POST("mobileapi/login")
    fun niaLogin2(@Body req: NiaEnvelope): Call<NiaEnvelope>

    @GET("eshop/payment_history")
    fun paymentHistory(): LiveData<ApiResponse<EshopCustomPaymentRes>>

    @POST("sign_in")
    fun loginTicketingProfi(@Body body: TicketProfiLoginReq): LiveData<ApiResponse<TicketProfiLoginRes>>

    /**
     * Any response body is parsed as BaseError, so the caller reads success or failure from that
     * object and the ApiResponse wrapper.
     */
    @POST("tickets")
    fun createTickets(@Body body: TicketDraft): LiveData<ApiResponse<BaseError>>

    @PUT("tickets/{id}")
    fun editTicket(@Path("id")id: String, @Body body: TicketDraft): LiveData<ApiResponse<TicketRes>>

    @GET("tickets/{id}")
    fun getTicket(@Path("id")id: String): LiveData<ApiResponse<TicketRes>>

    @GET("tickets")
    fun getTickets(): LiveData<ApiResponse<TicketListRes>>

    @POST("tickets/{ticket_id}/comments")
    fun createCommentForTickets(@Path("ticket_id")ticketId: String, @Body body: TicketCommentReq): LiveData<ApiResponse<BaseError>>

    @GET("surveys")
    fun getSurvey2(): LiveData<ApiResponse<Survey2ListRes>>

    /**
     * Parameter order does not matter to Retrofit: the list becomes the body and id fills the
     * path.
     */
    @POST("surveys/{id}/answer")
    fun sendSurvey2Answer(
        @Body body: List<Survey2AnswerData>,
        @Path("id")id: String
    ) : LiveData<ApiResponse<BaseError>>

    /**
     * Returns a Call rather than LiveData, so it can be executed without an observer.
     */
    @POST("mobile_users/update_token")
    fun updateToken(@Body req: NotificationUpdateReq): Call<NotifUpdateResponse>

    @GET("mobile_users/device_info")
    fun deviceInfo(): LiveData<ApiResponse<NotifResponse>>

    /**
     * GET items with a slug query. getItems below uses the same path with parent_section and
     * creator, and only the client each is called on separates the two backends.
     */
    @GET("items")
    fun getMPItems(@Query("slug") slugname: String): LiveData<ApiResponse<MPItemsResponse>>

    @GET("items/user")
    fun getMPItemsForUser(@Query("slug") slugname: String): LiveData<ApiResponse<MPItemsResponse>>

    @GET
    fun getMPItemsCustomUrl(@Url url: String): LiveData<ApiResponse<MPItemsResponse>>

    @POST("item/rate")
    fun addMpRating(@Body body: MpRatingReq): LiveData<ApiResponse<MPItemResponse>>

    @POST("comment/report")
    fun addMpCommentReport(@Body body: MpReportReq): LiveData<ApiResponse<MPItemResponse>>

    @POST("item/report")
    fun addMpReport(@Body body: MpReportReq): LiveData<ApiResponse<MPItemResponse>>

    @GET("comments")
    fun getComments(@Query("id")itemId: Long): LiveData<ApiResponse<MpCommentsRes>>

    @POST("comment")
    fun sendComment(@Body body: MpCommentReq): LiveData<ApiResponse<MpCommentsRes>>

    /**
     * Two deleteItem overloads exist: this one sends a Long id as a query on item, the other an
     * Int path id plus creator on items/{itemId}. Whether the argument is a Long or an Int picks
     * which one is called.
     */
    @DELETE("item")
    fun deleteItem(
        @Query("id")id: Long,
    ): LiveData<ApiResponse<MPItemResponse>>

    @POST("item")
    fun createMPItem(@Body body: MPItem): LiveData<ApiResponse<MPItemResponse>>

    @PUT("item")
    fun editItem(@Body body: MPItem): LiveData<ApiResponse<MPItemResponse>>

    @GET("items")
    fun getItems(
        @Query("parent_section")section: String,
        @Query("creator") creator: String,
    ): LiveData<ApiResponse<EditorItemResponse>>

    @POST("items")
    fun createItem(
        @Query("parent_section") section: String,
        @Body body: EditorItemRequestContainer
    ): LiveData<ApiResponse<EditorSingleItemResponse>>

    @PUT("items/{itemId}")
    fun updateItem(
        @Path("itemId") itemId: Int,
        @Query("creator") creator: String,
        @Body body: EditorItemRequestContainer
    ): LiveData<ApiResponse<EditorSingleItemResponse>>

    @DELETE("items/{itemId}")
    fun deleteItem(
        @Path("itemId") itemId: Int,
        @Query("creator") creator: String,
    ): LiveData<ApiResponse<EditorErrorResponse>>

    /**
     * A POST with no body, where itemId, creator and state all travel in the URL.
     */
    @POST("items/{itemId}/sell_status")
    fun changeSellStatus(
        @Path("itemId") itemId: Int,
        @Query("creator") creator: String,
        @Query("state")state: Int,
    ): LiveData<ApiResponse<EditorItemWithAttributes>>

    /**
     * Returns a raw Call<ResponseBody>, so the body is left unparsed and can be run outside the
     * LiveData flow.
     */
    @POST("device_infos/config_error")
    fun configError(@Body req: ConfigErrorReq): Call<ResponseBody>

    @GET("create_token")
    fun createToken(@Query("access_token")accessToken: String): Call<EshopTokenRes>

    /**
     * updateTopicsCall and updateTopics hit the same path with the same body and differ only in
     * return type.
     */
    @POST("mobile_users/notification_groups")
    fun updateTopicsCall(@Body topics: TopicsRequest): Call<NotifResponse>

    @POST("mobile_users/notification_groups")
    fun updateTopics(@Body topics: TopicsRequest): LiveData<ApiResponse<NotifResponse>>

    /**
     * The optional units, lang and cnt come before the required lat, lon and appId, so Kotlin
     * callers pass those by name. For example, weather(lat = 50.0, lon = 14.4, appId = key) sends
     * units=metric, lang=cz and cnt=5.
     */
    @GET("forecast/daily")
    fun weather(
        @Query("units") unit: String = "metric",
        @Query("lang")lang: String = "cz",
        @Query("cnt") cnt: Int = 5,
        @Query("lat")lat: Double,
        @Query("lon")lon: Double,
        @Query("APPID")appId: String,
    ): LiveData<ApiResponse<WeatherResponse>>

}
