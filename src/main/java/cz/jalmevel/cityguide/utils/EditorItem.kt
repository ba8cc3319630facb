/*
 * Converts an editable guide item to and from the attribute-list form used by requests, and
 * derives a publish-state label for it. toEditorItemRequestContainer keeps the scalar fields on
 * the item and turns media, contacts, category, payment, SMS payment and sell status into typed
 * AttrEditor entries. fromEditorItemWithAttributesRes reverses this by looking attributes up by
 * attribute_type. Both directions must use the same AttributeType for each field, or that field
 * will not survive a round trip. getPublishStateString reads only approved_at, sellStatus and
 * type.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.preparator.AttrEditor
import cz.jalmevel.cityguide.preparator.EditorItemRequestContainer
import cz.jalmevel.cityguide.preparator.EditorItemWithAttributes
import cz.jalmevel.cityguide.preparator.FileObj
import java.io.Serializable

/**
 * photos is the only var field, so a copy's images can be replaced without rebuilding the rest.
 */
data class EditorItem(
    val type: ItemType,
    val title: String,
    val description: String? = null,
    val latitude: Float? = null,
    val longitude: Float? = null,
    val place: String? = null,
    val category: String? = null,
    val email: String? = null,
    val phone: String? = null,
    var photos: List<AttachmentBase64> = emptyList(),
    val attachments: List<AttachmentBase64> = emptyList(),
    val paymentInfo: PaymentInfo? = null,
    val smsInfo: SMSInfo? = null,
    val endDate: String? = null,
    val creator: String? = null,
    val id: Int? = null,
    val sellStatus: SellStatus? = null,
    val approved_at: String? = null,
    val subtitle: String? = null,
) : Serializable {
    /**
     * Attributes are appended in a fixed order: photos, attachments, category, email, phone,
     * payment, SMS payment, sell status. instanceId becomes the creator, and the item's own
     * creator field is not sent.
     */
    fun toEditorItemRequestContainer(instanceId: String): EditorItemRequestContainer {
        val title = this.title

        val description = this.description

        val latitude = this.latitude

        val longitude = this.longitude

        val place = this.place

        // fromEditorItemWithAttributesRes matches this value against ItemType values and falls
        // back to NONE when nothing matches.
        val view_type = type.value

        // attributes
        val attrs = mutableListOf<AttrEditor>()

        // images
        this.photos.forEachIndexed { idx, att ->
            val index = idx + 1
            // A null or blank name gets a 1-based default. For example, an unnamed second photo
            // becomes "Obrázek č.2". The same string is used as the file name and as the attribute
            // value.
            val fileName = att.name.takeIf { it.isNullOrBlank().not() } ?: "Obrázek č.${index}"

            val attr = AttrEditor(
                id = att.id,
                attribute_type = AttributeType.ONLINE_IMAGE.value,
                file = FileObj(url = att.url, name = fileName, data = att.data),
                value = fileName
            )
            attrs.add(attr)
        }

        // files / samostatné přílohy
        this.attachments.forEachIndexed { idx, att ->
            val fileIndex = idx + 1
            // Attachments are numbered separately from photos, so the first unnamed attachment is
            // "Příloha č.1" even when photos come before it.
            val fileName = att.name.takeIf { it.isNullOrBlank().not() } ?: "Příloha č.${fileIndex}"

            val attr = AttrEditor(
                id = att.id,
                attribute_type = AttributeType.ATTACHMENT_PDF.value,
                file = FileObj(url = att.url, name = fileName, data = att.data),
                value = fileName
            )
            attrs.add(attr)
        }

        // category
        if (category.isNullOrBlank().not()) {
            // A null or blank category adds no TAG attribute, and reading it back gives null.
            val attr = AttrEditor(
                attribute_type = AttributeType.TAG.value, value = category
            )
            attrs.add(attr)
        }

        // email
        if (email.isNullOrBlank().not()) {
            // The email is stored in both text and value, and reading it back uses only value.
            val attr = AttrEditor(
                text = email, attribute_type = AttributeType.CONTACT_EMAIL.value, value = email
            )
            attrs.add(attr)
        }

        // phone
        if (phone.isNullOrBlank().not()) {
            val attr = AttrEditor(
                text = phone, attribute_type = AttributeType.CONTACT_PHONE.value, value = phone
            )
            attrs.add(attr)
        }

        // add payment info if available
        this.paymentInfo?.let { info ->
            val valueJson = info.toJson() ?: null
            // When toJson returns null, the QR_CODE attribute is skipped rather than sent empty.
            valueJson?.let {
                val attr = AttrEditor(
                    attribute_type = AttributeType.QR_CODE.value, value = it
                )
                attrs.add(attr)
            }
        }

        // add sms payment if present
        this.smsInfo?.let { info ->
            val smsJson = info.toJson()
            // Same rule as payment: the SMS_PAYMENT attribute is only added when serialization
            // yields a string.
            smsJson?.let {
                val attr = AttrEditor(
                    attribute_type = AttributeType.SMS_PAYMENT.value, value = it
                )
                attrs.add(attr)
            }
        }

        // add sellStatus attribute
        this.sellStatus?.let { status ->
            val attr = AttrEditor(
                attribute_type = AttributeType.SELL_STATUS.value,
                value = status.value.toString()
            )
            // The numeric status is stored as text, and extractSellStatusFromValue parses it back
            // with toIntOrNull.
            attrs.add(attr)
        }

        val req = EditorItemRequestContainer(
            item = EditorItemWithAttributes(
                title = title,
                description = description,
                latitude = latitude,
                longitude = longitude,
                place = place,
                creator = instanceId,
                view_type = view_type,
                attributes = attrs
            )
        )
        return req
    }

    companion object {
        @Suppress("unused")
        fun fromEditorItemWithAttributesRes(orig: EditorItemWithAttributes): EditorItem {
            // Převod zpět na ItemType
            val itemType = orig.view_type?.let { viewInt ->
                ItemType.values().firstOrNull { it.value == viewInt }
            } ?: ItemType.NONE
            // This produces photos with data set to null, so a mapped item holds image URLs and
            // names but no payload. endDate is not filled.
            return EditorItem(
                type = itemType,
                title = orig.title,
                description = orig.description,
                latitude = orig.latitude,
                longitude = orig.longitude,
                place = orig.place,
                category = extractFirstAttrValueString(orig.attributes, AttributeType.TAG),
                email = extractFirstAttrValueString(orig.attributes, AttributeType.CONTACT_EMAIL),
                phone = extractFirstAttrValueString(orig.attributes, AttributeType.CONTACT_PHONE),
                photos = extractImages(orig.attributes),
                attachments = extractAttachments(orig.attributes),
                paymentInfo = extractPaymentFromValue(orig.attributes),
                smsInfo = extractSmsInfoFromValue(orig.attributes),
                id = orig.id,
                sellStatus = extractSellStatusFromValue(orig.attributes),
                approved_at = orig.approved_at,
                subtitle = orig.subtitle,
                creator = orig.creator
            )
        }

        private fun extractFirstAttrValueString(
            attrs: List<AttrEditor>?,
            type: AttributeType
        ): String? {
            // A null attribute list gives null. When several attributes share a type, only the
            // first one's value is returned.
            return attrs?.let { list ->
                list.find { editorItem -> editorItem.attribute_type == type.value }?.value
            }
        }

        private fun extractSmsInfoFromValue(attrs: List<AttrEditor>?): SMSInfo? {
            val smsJson =
                attrs?.let { list ->
                    list.find { editorItem -> editorItem.attribute_type == AttributeType.SMS_PAYMENT.value }?.value
                }
            // Fails soft: with no SMS_PAYMENT attribute the result is null, and SMSInfo.fromJson
            // is not called.
            return smsJson?.let { SMSInfo.fromJson(it) }
        }

        private fun extractPaymentFromValue(attrs: List<AttrEditor>?): PaymentInfo? {
            val qrString =
                attrs?.let { list ->
                    list.find { editorItem -> editorItem.attribute_type == AttributeType.QR_CODE.value }?.value
                }
            return qrString?.let { PaymentInfo.fromJson(it) }
        }

        private fun extractImages(attrs: List<AttrEditor>?): List<AttachmentBase64> {
            // SLIDER_IMAGE entries also become photos. Converting back writes every photo as
            // ONLINE_IMAGE, so a round trip changes their type.
            return extract(attrs, listOf(AttributeType.ONLINE_IMAGE, AttributeType.SLIDER_IMAGE))
        }

        private fun extractAttachments(attrs: List<AttrEditor>?): List<AttachmentBase64> {
            return extract(attrs, listOf(AttributeType.ATTACHMENT_PDF))
        }

        private fun extract(
            attrs: List<AttrEditor>?,
            type: List<AttributeType>
        ): List<AttachmentBase64> {
            // Accepted types are compared by their value, against attribute_type.
            val types = type.map { it.value }
            // A null list gives an empty list. Matches keep their original order and carry only
            // id, file name and URL.
            return attrs?.let { list ->
                list.filter {
                    it.attribute_type in types
                }.map {
                    AttachmentBase64(
                        id = it.id,
                        name = it.file?.name,
                        data = null,
                        url = it.file?.url,
                    )
                }
            } ?: emptyList()
        }

        private fun extractSellStatusFromValue(attrs: List<AttrEditor>?): SellStatus? {
            val valueString =
                attrs?.firstOrNull { it.attribute_type == AttributeType.SELL_STATUS.value }?.value
            // A missing or non-numeric value, for example "x", yields null. "1" matches the
            // SellStatus whose value is 1, if one exists.
            val value = valueString?.toIntOrNull()
            return value?.let { v -> SellStatus.values().firstOrNull { it.value == v } }
        }

        private fun lazyValue(lazy: Lazy<String>): String = lazy.value

        /**
         * A null item gives "Neznámý stav", and a null or blank approved_at gives "NEPUBLIKOVÁNO".
         * Only approved items look at sellStatus.
         */
        fun getPublishStateString(item: EditorItem?): String {
            // The fallback label is computed only when a branch needs it, so unapproved or typed
            // cases never create it.
            val publishedSupplier = lazy(EditorItemCompanionPublishedSupplierInit)
            return item?.let {
                if (it.approved_at.isNullOrBlank().not())
                    when (it.sellStatus) {
                        // For example, an approved AVAILABLE item of type NABIDKA gives "K
                        // dispozici". Any other type falls back to the lazy label.
                        SellStatus.AVAILABLE -> getAvailableForType(it.type) ?: lazyValue(
                            publishedSupplier
                        )

                        // A null sellStatus, or one that is neither AVAILABLE nor SOLD, goes to
                        // the else branch.
                        SellStatus.SOLD -> getSoldForType(it.type) ?: lazyValue(
                            publishedSupplier
                        )

                        else -> lazyValue(publishedSupplier)
                    }
                else
                    "NEPUBLIKOVÁNO"
            } ?: "Neznámý stav"
        }

        /**
         * Vrati string get sold pokud je pro dany typ zabito a neni jine info
         */
        fun getSoldForType(itemType: ItemType?): String? {
            // Only NABIDKA, POPTAVKA and DOBROVOLNICTVI have a sold label, and every other type,
            // including null, returns null.
            return when (itemType) {
                ItemType.NABIDKA -> "Ukončeno"
                ItemType.POPTAVKA -> "Ukončeno"
                ItemType.DOBROVOLNICTVI -> "Ukončeno"
                else -> null
            }
        }

        /**
         * Vrati string get available pokud je pro dany typ zabito a neni jine info
         */
        fun getAvailableForType(itemType: ItemType?): String? {
            // Covers the same three types as getSoldForType, so both status labels apply to the
            // same set of item types.
            return when (itemType) {
                ItemType.NABIDKA -> "K dispozici"
                ItemType.POPTAVKA -> "K dispozici"
                ItemType.DOBROVOLNICTVI -> "K dispozici"
                else -> null
            }
        }
    }
}
