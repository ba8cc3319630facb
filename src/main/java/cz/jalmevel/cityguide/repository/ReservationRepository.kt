/*
 * Wraps each reservation API call in a NetworkOnlyResource and exposes it as LiveData. Before each
 * call, getReservationInstance picks the client from the current preferences. If no reservation
 * organization is stored and a NIA token exists, it returns the NIA client. Otherwise it returns
 * the standard reservation client. Most endpoints take an optional organizationId that is passed
 * to the client unchanged, so the selected organization and the explicit argument are separate
 * inputs.
 */
package cz.jalmevel.cityguide.repository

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
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

object ReservationRepository {

    // Uses the NIA client only when no organization is selected and a NIA token is present.
    fun getReservationInstance(): CityguideClient {

        val niaJwt = cz.jalmevel.cityguide.utils.NiaPrefs.niaJWTTokenRes?.token
        val orgId = cz.jalmevel.cityguide.utils.CityguidePrefs.reservationOrganizationId
        // isNullOrBlank also treats whitespace-only values as absent. For example, orgId " " with
        // a non-empty token selects NIA. Any non-blank orgId selects the standard client whether
        // or not a token exists.
        val usesNia = orgId.isNullOrBlank() && !niaJwt.isNullOrBlank()
        return if (usesNia) cz.jalmevel.cityguide.preparator.CityguideClient.reservationNiaInstance  else cz.jalmevel.cityguide.preparator.CityguideClient.reservationInstance
    }

    /**
     * getReservationInstance runs inside createCall rather than when this function is called. The
     * client is therefore chosen whenever the resource asks for its call, using the preferences at
     * that moment.
     */
    fun reservationVenues() = object : NetworkOnlyResource<ReservationVenuesRes>() {
        override fun createCall() = getReservationInstance().reservationVenues()
    }.asLiveData()

    /**
     * Passing an organizationId here does not affect client selection, which reads only the stored
     * preference.
     */
    fun reservationVenueDetail(id: String, organizationId: String? = null) =
        object : NetworkOnlyResource<ReservationVenueDetailRes>() {
            override fun createCall() = getReservationInstance().reservationVenueDetail(id, organizationId)
        }.asLiveData()

    fun reservationMyOrganizations() = object : NetworkOnlyResource<ReservationMyOrganizationsRes>() {
        // Always uses the standard reservation client, even when getReservationInstance would pick
        // the NIA client.
        override fun createCall() = cz.jalmevel.cityguide.preparator.CityguideClient.reservationInstance.reservationMyOrganizations()
    }.asLiveData()

    fun reservationAvailabilityCalendar(id: String, month: Int, year: Int, organizationId: String? = null) =
        object : NetworkOnlyResource<ReservationAvailabilityCalendarRes>() {
            override fun createCall() = getReservationInstance()
                .reservationAvailabilityCalendar(id, month, year, organizationId)
        }.asLiveData()

    /**
     * The default body is evaluated on each call that omits it, so calls never share one
     * ReservationDayViewReq instance.
     */
    fun reservationDayView(id: String, dateFrom: String, dateTo: String, body: ReservationDayViewReq = ReservationDayViewReq()) =
        object : NetworkOnlyResource<ReservationDayViewRes>() {
            override fun createCall() = getReservationInstance().reservationDayView(id, dateFrom, dateTo, body)
        }.asLiveData()

    fun reservationPricePreview(id: String, body: ReservationPricePreviewReq) =
        object : NetworkOnlyResource<ReservationPricePreviewRes>() {
            override fun createCall() = getReservationInstance().reservationPricePreview(id, body)
        }.asLiveData()

    fun reservationCurrentTerms(id: String) =
        object : NetworkOnlyResource<ReservationCurrentTermsRes>() {
            override fun createCall() = getReservationInstance().reservationCurrentTerms(id)
        }.asLiveData()

    fun reservations(organizationId: String? = null) =
        object : NetworkOnlyResource<ReservationListRes>() {
            override fun createCall() = getReservationInstance().reservations(organizationId)
        }.asLiveData()

    /**
     * Because the optional organizationId comes before the required body, callers that omit
     * organizationId must pass body by name.
     */
    fun createReservation(organizationId: String? = null, body: ReservationCreateReq) =
        object : NetworkOnlyResource<ReservationCreateRes>() {
            override fun createCall() = getReservationInstance().createReservation(organizationId, body)
        }.asLiveData()

    fun reservationDetail(id: String, organizationId: String? = null) =
        object : NetworkOnlyResource<ReservationDetailRes>() {
            override fun createCall() = getReservationInstance().reservationDetail(id, organizationId)
        }.asLiveData()

    /**
     * As with the day view, omitting body creates a new ReservationPayReq for each call.
     */
    fun reservationPay(id: String, organizationId: String? = null, body: ReservationPayReq = ReservationPayReq()) =
        object : NetworkOnlyResource<ReservationPayRes>() {
            override fun createCall() = getReservationInstance().reservationPay(id, organizationId, body)
        }.asLiveData()

    /**
     * The cancel call is typed to return the same ReservationDetailRes as reservationDetail.
     */
    fun reservationCancel(id: String, organizationId: String? = null) =
        object : NetworkOnlyResource<ReservationDetailRes>() {
            override fun createCall() = getReservationInstance().reservationCancel(id, organizationId)
        }.asLiveData()
}
