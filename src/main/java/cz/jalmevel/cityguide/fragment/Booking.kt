/*
 * Mutable booking form state. The check needs a non-empty name, email and time, a set date and a
 * valid email. The phone must be valid unless RC.reservation.phoneRequired is false and the phone
 * is blank.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.RC
import cz.jalmevel.et_kutils.ValidatorUtil
import java.util.Date

data class Booking(
        var name: String = "",
        var email: String = "",
        var phone: String = "",
        var date: Date? = null,
        var time: String = "") {

    fun isAllSetAndValid(): Boolean {
        return name.isNotEmpty() && email.isNotEmpty() &&
                ((phone.isNotEmpty() || RC.reservation.phoneRequired == false)) &&
                date != null && time.isNotEmpty() && (ValidatorUtil.isPhoneValid(phone) || phone.isBlank() && RC.reservation.phoneRequired == false)
                && ValidatorUtil.isEmailValid(email)
    }
}
