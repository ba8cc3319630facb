/*
 * Exposes the app's identity-login and e-shop server calls as LiveData. Each method builds an
 * anonymous resource whose createCall picks one CityguideClient endpoint, then returns that
 * resource's asLiveData(). Registration and login go through niaInstance, which exchanges
 * NiaEnvelope objects, and login builds its signed, encrypted request from a prior NiaRegisterRes
 * plus keys from NiaPrefs and RC. Only cards and cardDetail also save results to CityguidePrefs
 * and read them back from there.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.model.CardRes
import cz.jalmevel.cityguide.model.CardsRes
import cz.jalmevel.cityguide.model.EshopBuyRes
import cz.jalmevel.cityguide.model.EshopCustomPaymentRes
import cz.jalmevel.cityguide.model.EshopDetailRes
import cz.jalmevel.cityguide.model.EshopPayReq
import cz.jalmevel.cityguide.model.EshopRes
import cz.jalmevel.cityguide.model.NiaApplication
import cz.jalmevel.cityguide.model.NiaEnvelope
import cz.jalmevel.cityguide.model.NiaLoginReq
import cz.jalmevel.cityguide.model.NiaRegisterRes
import cz.jalmevel.cityguide.model.VoucherDetailRes
import cz.jalmevel.cityguide.model.VoucherRedeemReq
import cz.jalmevel.cityguide.model.VouchersRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.CryptoTools
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkBoundResource
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.Credentials
import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody

object NiaRepository {

    /**
     * Shared TOTP settings are 30-second steps, 6-digit codes and HMAC-SHA1, so codes generated at
     * second 5 and at second 29 of a minute match, while second 30 starts a new code.
     */
    private val OtpConfig = TimeBasedOneTimePasswordConfig(30, TimeUnit.SECONDS,6, HmacAlgorithm.SHA1)

    /**
     * Sends an already-built NiaEnvelope unchanged, so the caller does the building and
     * encrypting.
     */
    fun registrationNIA(req: NiaEnvelope) =
        object : NetworkOnlyResource<NiaEnvelope>() {
            override fun createCall(): LiveData<ApiResponse<NiaEnvelope>> {
                return CityguideClient.niaInstance.niaRegister(req)
            }
        }.asLiveData()


    fun loginNIA(niaRegRes: NiaRegisterRes) = object : NetworkOnlyResource<NiaEnvelope>() {
        // Everything below runs inside createCall, so the OTP, request id and signature are made
        // when createCall runs, not when loginNIA is called.
        override fun createCall(): LiveData<ApiResponse<NiaEnvelope>> {

            // A null otpSecret gives an empty key, and otherwise the secret's UTF-8 bytes are the
            // HMAC key.
            val otpGenerator = TimeBasedOneTimePasswordGenerator(niaRegRes.otpSecret?.toByteArray() ?: byteArrayOf(), getOtpConfig())
            val otp = otpGenerator.generate(Date(System.currentTimeMillis()))

            // todo somehow check, if this value changes in the app lifecycle
            val requestId = UUID.randomUUID()
            val credentials =
                Credentials(niaRegRes.applicationId, otp, niaRegRes.partitionId ?: 0)
            // Signs the values joined with no separators, so applicationId "A", otp "123456" and
            // partition 0 give "A1234560" followed by the UUID text. That same UUID is sent as
            // sessionId below, and a missing private key is passed as an empty string.
            val signature = CryptoTools.sign(credentials.applicationId + credentials.otp + credentials.partitionId + requestId, NiaPrefs.privateKey ?: "")

            // todo check if we need public key at runtime
            val publicKey = NiaPrefs.publicKey

            val serviceProviderUrl = RC.nia.serviceProviderUrl

            val niaLoginReq = NiaLoginReq(
                application = NiaApplication(serviceProviderUrl),
                credentials = credentials,
                protocolVersion = "1.0",
                sessionId = requestId.toString(),
                signature = signature
            )

            val jsonRequest = TypeConvertors().niaLoginReqToJson(niaLoginReq)

            // The login JSON, or an empty string if conversion gives null, is encrypted with the
            // remote-config public key, and the two Base64 outputs become Data and Key. A null
            // encryption result throws here because of the !! assertion.
            val envelope = CryptoTools.encrypt(plainData = jsonRequest ?: "", rsaPublicKey = RC.nia.publicKey)!!.let {
                NiaEnvelope(
                    EnvelopeVersion = "1.0",
                    Data = it.dataBase64,
                    Key = it.keyBase64
                )
            }

            return CityguideClient.niaInstance.niaLogin(envelope)

        }
    }.asLiveData()


    fun getOtpConfig() = OtpConfig

    fun eshop() = object : NetworkOnlyResource<EshopRes>() {
        override fun createCall(): LiveData<ApiResponse<EshopRes>> =
            CityguideClient.eshopInstance.eshop()
    }.asLiveData()

    /**
     * Stores each fetched CardsRes in CityguidePrefs.cards and exposes the stored copy via
     * getCardsLiveData. shouldFetch returns true for any cached value, null included, so every use
     * requests the network.
     */
    fun cards() = object :
        NetworkBoundResource<CardsRes, CardsRes>() {
        override fun saveCallResult(item: CardsRes) {
            CityguidePrefs.cards = item
        }
        override fun shouldFetch(data: CardsRes?): Boolean = true
        override fun loadFromDb(): LiveData<CardsRes> = CityguidePrefs.getCardsLiveData()
        override fun createCall(): LiveData<ApiResponse<CardsRes>> = CityguideClient.eshopInstance.resindetCards()
    }.asLiveData()

    /**
     * The id is used for the cached read and the network path, but putDetailCard receives only the
     * response item.
     */
    fun cardDetail(id: String) = object :
        NetworkBoundResource<CardRes, CardRes>() {
        override fun saveCallResult(item: CardRes) {
            CityguidePrefs.putDetailCard(item)
        }
        override fun shouldFetch(data: CardRes?): Boolean = true
        override fun loadFromDb(): LiveData<CardRes> = CityguidePrefs.getDetailCardLiveData(id)
        override fun createCall(): LiveData<ApiResponse<CardRes>> = CityguideClient.eshopInstance.residentCard(id)
    }.asLiveData()

    fun eshopDeleteDemo() = object : NetworkOnlyResource<ResponseBody>() {
        override fun createCall(): LiveData<ApiResponse<ResponseBody>> =
            CityguideClient.eshopInstance.eshopDeleteDemo()
    }.asLiveData()

    fun eshopLogout() = object : NetworkOnlyResource<ResponseBody>() {
        override fun createCall(): LiveData<ApiResponse<ResponseBody>> =
            CityguideClient.eshopInstance.eshopLogout()
    }.asLiveData()

    fun eshopDetail(id: String) =
        object : NetworkOnlyResource<EshopDetailRes>() {
            override fun createCall(): LiveData<ApiResponse<EshopDetailRes>> =
                CityguideClient.eshopInstance.eshopDetail(id)
        }.asLiveData()

    /**
     * paymentHistory and pay use eshopWithoutNia, unlike the other e-shop calls here, which use
     * eshopInstance.
     */
    fun paymentHistory() =
        object : NetworkOnlyResource<EshopCustomPaymentRes>() {
            override fun createCall(): LiveData<ApiResponse<EshopCustomPaymentRes>> =
                CityguideClient.eshopWithoutNia.paymentHistory()
        }.asLiveData()

    /**
     * history is passed through unchanged, including null.
     */
    fun vouchers(history: Boolean?) =
        object : NetworkOnlyResource<VouchersRes>() {
            override fun createCall(): LiveData<ApiResponse<VouchersRes>> =
                CityguideClient.eshopInstance.vouchers(history)
        }.asLiveData()

    fun voucherDetail(id: String) =
        object : NetworkOnlyResource<VoucherDetailRes>() {
            override fun createCall(): LiveData<ApiResponse<VoucherDetailRes>> =
                CityguideClient.eshopInstance.voucherDetail(id)
        }.asLiveData()

    fun voucherRedeem(id: String, request: VoucherRedeemReq) =
        object : NetworkOnlyResource<VoucherDetailRes>() {
            override fun createCall(): LiveData<ApiResponse<VoucherDetailRes>> =
                CityguideClient.eshopInstance.voucherRedeem(id, request)
        }.asLiveData()

    /**
     * Wraps amount and variableSymbol in an EshopPayReq body.
     */
    fun pay(amount: Int, variableSymbol: String) =
        object : NetworkOnlyResource<EshopBuyRes>() {
            override fun createCall(): LiveData<ApiResponse<EshopBuyRes>> =
                CityguideClient.eshopWithoutNia.eshopPay(EshopPayReq(amount, variableSymbol))
        }.asLiveData()

    fun buy(id: String) =
        object : NetworkOnlyResource<EshopBuyRes>() {
            override fun createCall(): LiveData<ApiResponse<EshopBuyRes>> =
                CityguideClient.eshopInstance.eshopBuy(id)
        }.asLiveData()
}
