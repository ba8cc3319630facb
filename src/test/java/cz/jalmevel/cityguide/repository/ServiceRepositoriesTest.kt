/*
 * Four tests, each starting the app through AppHarness and then calling a repository against the
 * harness backend. Each call blocks on result() for the Resource it ends with. Every test checks a
 * success path and the error the server returns for bad input, comparing status, data and the
 * server's message.
 */
package cz.jalmevel.cityguide.repository

import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.result
import cz.jalmevel.cityguide.preparator.CodeVerifyReq
import cz.jalmevel.cityguide.preparator.RatingRepository
import cz.jalmevel.cityguide.preparator.SMSRegistrationReq
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.network.vo.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The repositories' calls to the backend (SMS registration, tickets, surveys, ratings), as the screens make them after the start. */
@RunWith(RobolectricTestRunner::class)
class ServiceRepositoriesTest {

    @Test
    fun smsRegistrationAcceptsOnlyTheCodeThatWasSent() {
        AppHarness.launch()
        val repository = SMSRegistrationRepository()
        val phone = "+420777000111"

        // The registration needs a topic id from the backend's list, passed on as a string.
        val topic = repository.topics().result().data!!.topics!!.first().id
        assertEquals(Status.SUCCESS, repository.registration(SMSRegistrationReq(phone, "Jana", "$topic", null)).result().status)
        // smsCode reads the code the backend issued for this phone number.
        val code = AppHarness.backend.smsCode(phone)!!

        // Picks a code that surely differs from the real one: 1111 if the real one is 0000,
        // otherwise 0000.
        val wrong = repository.codeVerify(CodeVerifyReq(phone, if (code == "0000") "1111" else "0000")).result()
        // A rejected code still comes back with the server's error code in data, here 403.
        assertEquals(403, wrong.data?.errorCode)

        val verified = repository.codeVerify(CodeVerifyReq(phone, code)).result()
        assertEquals(Status.SUCCESS, verified.status)
        assertEquals("Jana", verified.data?.user?.nickname)
    }

    @Test
    fun ticketIsCreatedThenListedAndAMissingFieldGetsTheServersMessage() {
        AppHarness.launch()
        // The ticket needs a category id taken from the backend's category list.
        val category = TicketRepository.loadTickets().result().data!!.body!!.ticketCategoriesList!!.first().id

        val created = TicketRepository.createTicket(TicketDraft().apply {
            title = "Rozbitá lavička"
            description = "V parku u kostela"
            ticketCategoryId = category
        }).result()
        assertEquals(Status.SUCCESS, created.status)

        val listed = TicketRepository.loadTicketsWithOfflineData().result()
        assertEquals("the new ticket first, then the public ones", "Rozbitá lavička", listed.data!!.first().title)

        // A draft with only the category and no title must fail, and the server's message names
        // the missing field.
        val missing = TicketRepository.createTicket(TicketDraft().apply { ticketCategoryId = category }).result()
        assertEquals(Status.ERROR, missing.status)
        assertTrue(missing.message.toString(), missing.message!!.contains("title"))
    }

    @Test
    fun surveyIsListedThenAnsweredAndAMissingRequiredAnswerGetsTheServersMessage() {
        AppHarness.launch()
        val survey = Survey2Repository.loadSurvey2ListWithOfflineData().result().data!!.single()
        assertEquals("Jak se vám líbí opravené náměstí?", survey.title)
        // Takes the ids of the first two questions in sortedQuestion order as rating and wishes.
        val (rating, wishes, _) = survey.sortedQuestion!!.map { it.id!! }

        // Only the wishes question is answered and the rating question is left out, so the server
        // reports a required question.
        val missing = Survey2Repository.sendAnswer(listOf(Survey2AnswerData().apply { id = wishes; choices = mutableListOf("Pítko") }), survey.id).result()
        assertEquals(Status.ERROR, missing.status)
        assertTrue(missing.message.toString(), missing.message!!.contains("povinnou otázku"))

        // A numeric answer of 4 to the rating question alone is enough for success.
        val sent = Survey2Repository.sendAnswer(listOf(Survey2AnswerData().apply { id = rating; number = 4f }), survey.id).result()
        assertEquals(Status.SUCCESS, sent.status)
        assertEquals("Děkujeme za vyplnění ankety", sent.data?.msg)
    }

    @Test
    fun ratingsAreAddedThenSummedUpWithTheirCommentsAndAnOutOfRangeRatingGetsTheServersMessage() {
        AppHarness.launch()
        val ratings = RatingRepository()
        assertEquals(Status.SUCCESS, ratings.addRating("1003", 5, "Krásné trhy").result().status)
        assertEquals(Status.SUCCESS, ratings.addRating("1003", 2, "").result().status)

        // Two ratings of 5 and 2 give count 2 and average (5 + 2) / 2 = 3.5.
        val summary = ratings.rating("1003").result().data!!
        assertEquals(2, summary.count)
        assertEquals(3.5f, summary.avgRating)
        // The empty comment of the second rating does not appear, so only one comment comes back.
        assertEquals(listOf("Krásné trhy"), ratings.ratingComments("1003").result().data!!.map { it.description })
        // addMpRating takes a numeric guid and a Double rating, unlike addRating with its string
        // id and Int.
        assertEquals("the board item's vote joins the two it had", 3, ratings.addMpRating(502L, 4.0, "").result().data?.item?.rating?.voteNumber)

        // A rating of 0 is outside the accepted range, and the server's message names that range.
        val wrong = ratings.addRating("1003", 0, "").result()
        assertEquals(Status.ERROR, wrong.status)
        assertTrue(wrong.message.toString(), wrong.message!!.contains("1 až 5"))
    }
}
