package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.preparator.CodeVerifyReq
import cz.jalmevel.cityguide.preparator.SMSRegistrationReq
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.network.vo.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The repositories' calls to the backend, as the screens make them after the start. */
@RunWith(RobolectricTestRunner::class)
class ServiceRepositoriesTest {

    private fun <T> LiveData<Resource<T>>.result(): Resource<T> {
        var last: Resource<T>? = null
        observeForever { last = it }
        AppHarness.waitFor { last != null && last!!.status != Status.LOADING }
        return last!!
    }

    @Test
    fun smsRegistrationAcceptsOnlyTheCodeThatWasSent() {
        AppHarness.launch()
        val repository = SMSRegistrationRepository()
        val phone = "+420777000111"

        val topic = repository.topics().result().data!!.topics!!.first().id
        assertEquals(Status.SUCCESS, repository.registration(SMSRegistrationReq(phone, "Jana", "$topic", null)).result().status)
        val code = AppHarness.backend.smsCode(phone)!!

        val wrong = repository.codeVerify(CodeVerifyReq(phone, if (code == "0000") "1111" else "0000")).result()
        assertEquals(Status.ERROR, wrong.status)

        val verified = repository.codeVerify(CodeVerifyReq(phone, code)).result()
        assertEquals(Status.SUCCESS, verified.status)
        assertEquals("Jana", verified.data?.user?.nickname)
    }

    @Test
    fun ticketIsCreatedThenListedAndAMissingFieldGetsTheServersMessage() {
        AppHarness.launch()
        val category = TicketRepository.loadTickets().result().data!!.body!!.ticketCategoriesList!!.first().id

        val created = TicketRepository.createTicket(TicketDraft().apply {
            title = "Rozbitá lavička"
            description = "V parku u kostela"
            ticketCategoryId = category
        }).result()
        assertEquals(Status.SUCCESS, created.status)

        val listed = TicketRepository.loadTicketsWithOfflineData().result()
        assertEquals("the new ticket first, then the public ones", "Rozbitá lavička", listed.data!!.first().title)

        val missing = TicketRepository.createTicket(TicketDraft().apply { ticketCategoryId = category }).result()
        assertEquals(Status.ERROR, missing.status)
        assertTrue(missing.message.toString(), missing.message!!.contains("title"))
    }
}
