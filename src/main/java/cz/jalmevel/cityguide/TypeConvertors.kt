/*
 * Converts model objects, string maps, string sets and Long-to-Int maps to and from JSON text
 * through one shared Moshi instance. Each method asks Moshi for an adapter for its type on every
 * call, then writes or parses with it. A null nullable argument yields null, several readers also
 * treat blank text as null, and some writers return null for an empty collection instead of "[]"
 * or "{}". Map and set readers copy results into TreeMap or TreeSet so iteration follows sorted
 * order. Parse failures are not caught here and reach the caller as Moshi exceptions.
 */
package cz.jalmevel.cityguide

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.model.ContainerProgress
import cz.jalmevel.cityguide.model.EshopTokenRes
import cz.jalmevel.cityguide.model.FilterGroup
import cz.jalmevel.cityguide.model.MplaCard
import cz.jalmevel.cityguide.model.MplaError
import cz.jalmevel.cityguide.model.NiaApplication
import cz.jalmevel.cityguide.model.NiaLoginReq
import cz.jalmevel.cityguide.model.NiaLoginRes
import cz.jalmevel.cityguide.model.NiaRegisterReq
import cz.jalmevel.cityguide.model.NiaRegisterRes
import cz.jalmevel.cityguide.preparator.EtError
import cz.jalmevel.cityguide.preparator.SMSRegistrationResp
import cz.jalmevel.cityguide.preparator.UserInfo
import cz.jalmevel.cityguide.utils.GeonotifTime
import cz.jalmevel.cityguide.utils.PaymentInfo
import cz.jalmevel.cityguide.utils.SMSInfo
import cz.jalmevel.et_kutils.tickets.Credentials
import java.io.IOException
import java.util.TreeMap
import java.util.TreeSet

/**
 * Its only state is moshi, so any two instances convert alike as long as that field keeps its
 * built value.
 */
class TypeConvertors {

    /**
     * KotlinJsonAdapterFactory lets Moshi read and write Kotlin classes by reflection, honouring
     * constructor defaults and non-null properties. Reassigning this field changes every
     * conversion in the class.
     */
    var moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Serializes a login request, and a null request gives null rather than the JSON text null.
     */
    fun niaLoginReqToJson(niaRegReq: NiaLoginReq?) : String? {
        if (niaRegReq == null) return null
        val mType = Types.newParameterizedType(NiaLoginReq::class.java, NiaApplication::class.java, Credentials::class.java, Int::class.javaObjectType)
        val adapter = moshi.adapter<NiaLoginReq>(mType)
        return adapter?.toJson(niaRegReq) ?: null
    }

    /**
     * Malformed JSON, or a response missing a required non-null property, makes Moshi throw
     * instead of returning null, so callers must catch.
     */
    fun niaLoginResFromJson(niaLoginResStr: String?) : NiaLoginRes? {
        if (niaLoginResStr == null) return null
        val mType = Types.newParameterizedType(NiaLoginRes::class.java, Int::class.javaObjectType)
        val adapter = moshi.adapter<NiaLoginRes>(mType)
        // A body that is exactly the JSON literal null makes fromJson return null, and that null
        // is passed straight through.
        return adapter?.fromJson(niaLoginResStr) ?: null
    }

    fun niaRegisterReqToJson(niaRegReq: NiaRegisterReq?) : String? {
        if (niaRegReq == null) return null
        val mType = Types.newParameterizedType(NiaRegisterReq::class.java, NiaApplication::class.java)
        val adapter = moshi.adapter<NiaRegisterReq>(mType)
        return adapter?.toJson(niaRegReq) ?: null
    }

    fun niaRegisterResToJson(niaRegRes: NiaRegisterRes?) : String? {
        if (niaRegRes == null) return null
        val mType = Types.newParameterizedType(NiaRegisterRes::class.java, String::class.java, Int::class.javaObjectType)
        val adapter = moshi.adapter<NiaRegisterRes>(mType)
        return adapter?.toJson(niaRegRes) ?: null
    }

    /**
     * Reads the same structure that niaRegisterResToJson writes, so a response stored through that
     * writer can be read back here.
     */
    fun niaRegisterResFromJson(niaRegResStr: String?) : NiaRegisterRes? {
        if (niaRegResStr == null) return null
        val mType = Types.newParameterizedType(NiaRegisterRes::class.java, String::class.java, Int::class.javaObjectType)
        val adapter = moshi.adapter<NiaRegisterRes>(mType)
        return adapter?.fromJson(niaRegResStr) ?: null
    }

    fun niaTokenResToJson(niaRegRes: EshopTokenRes?) : String? {
        if (niaRegRes == null) return null
        val mType = Types.newParameterizedType(EshopTokenRes::class.java, String::class.java, Int::class.javaObjectType)
        val adapter = moshi.adapter<EshopTokenRes>(mType)
        return adapter?.toJson(niaRegRes) ?: null
    }

    /**
     * Counterpart of niaTokenResToJson and follows the same null rules.
     */
    fun niaTokenResFromJson(niaRegResStr: String?) : EshopTokenRes? {
        if (niaRegResStr == null) return null
        val mType = Types.newParameterizedType(EshopTokenRes::class.java, String::class.java, Int::class.javaObjectType)
        val adapter = moshi.adapter<EshopTokenRes>(mType)
        return adapter?.fromJson(niaRegResStr) ?: null
    }

    fun mplaCardToJson(card: MplaCard?) : String? {
        if (card == null) return null
        val mType = Types.newParameterizedType(MplaCard::class.java, String::class.java, Int::class.javaObjectType)
        val adapter = moshi.adapter<MplaCard>(mType)
        return adapter?.toJson(card) ?: null
    }

    /**
     * Declared for Java callers, because Moshi raises IOException on malformed text such as an
     * unterminated object.
     */
    @Throws(IOException::class)
    fun mplaCardFromJson(str: String?) : MplaCard? {
        if (str == null) return null
        val mType = Types.newParameterizedType(MplaCard::class.java, String::class.java, Int::class.javaObjectType)
        val adapter = moshi.adapter<MplaCard>(mType)
        return adapter?.fromJson(str) ?: null
    }

    /**
     * A null argument returns null, but JSON text that is just null returns an empty TreeMap,
     * because the copy below runs on nothing.
     */
    fun mapSSFromJson(str: String?) : TreeMap<String, String>? {
        if (str == null) return null
        val mType = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
        val adapter = moshi.adapter<Map<String, String>>(mType)
        val map = adapter?.fromJson(str) ?: null
        val res = TreeMap<String, String>()
        // Copying into a TreeMap sorts the entries by key, so {"b":"1","a":"2"} iterates a then b.
        // Moshi itself rejects a key that appears twice, by throwing.
        map?.forEach { (t, u) -> res[t] = u }
        return res
    }

    /**
     * Entries are written in TreeMap key order, so maps with equal contents and natural ordering
     * produce identical text.
     */
    fun mapSSToJson(hm: TreeMap<String, String>) : String? {
        val mType = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
        val adapter = moshi.adapter<Map<String, String>>(mType)
        return adapter?.toJson(hm) ?: null
    }

    /**
     * Follows the same null and empty-map rules as mapSSFromJson, but each value is a set.
     */
    fun mapSSetSFromJson(str: String?) : TreeMap<String, Set<String>>? {
        if (str == null) return null
        val mType = Types.newParameterizedType(Map::class.java, String::class.java,
            Set::class.java, String::class.java)
        val adapter = moshi.adapter<Map<String, Set<String>>>(mType)
        val map = adapter?.fromJson(str) ?: null
        val res = TreeMap<String, Set<String>>()
        // Only the outer keys are sorted here, and each inner set is stored exactly as Moshi
        // produced it.
        map?.forEach { (t, u) -> res[t] = u }
        return res
    }

    fun mapSSetSToJson(hm: TreeMap<String, Set<String>>) : String? {
        val mType = Types.newParameterizedType(Map::class.java, String::class.java,
            Set::class.java, String::class.java)
        val adapter = moshi.adapter<Map<String, Set<String>>>(mType)
        return adapter?.toJson(hm) ?: null
    }

    /**
     * Elements stay Strings and are ordered as text, so ["9","10","9"] becomes a TreeSet of "10"
     * then "9", with the duplicate dropped.
     */
    fun longSetFromJson(setStr: String?) : TreeSet<String>? {
        if (setStr == null) return null
        val mType = Types.newParameterizedType(Set::class.java, String::class.java)
        val adapter = moshi.adapter<Set<String>>(mType)
        val impl = adapter?.fromJson(setStr) ?: null

        val set = TreeSet<String>()
        impl?.forEach {
            set.add(it)
        }

        // Returns an empty set when the parsed JSON was null, never null itself.
        return set
    }

    /**
     * Writes elements in the TreeSet's text order, so the output matches what longSetFromJson
     * would rebuild.
     */
    fun longSetToJson(list: TreeSet<String>) : String? {
        val mType = Types.newParameterizedType(Set::class.java, String::class.java)
        val adapter = moshi.adapter<Set<String>>(mType)
        return adapter?.toJson(list) ?: null
    }

    fun filterGroupToJson(filterGroup: FilterGroup?) : String? {
        if (filterGroup == null) return null
        val mType = Types.newParameterizedType(FilterGroup::class.java)
        val adapter = moshi.adapter<FilterGroup>(mType)
        return adapter?.toJson(filterGroup) ?: null
    }

    /**
     * Declared for Java callers, because Moshi throws IOException on malformed filter JSON.
     */
    @Throws(IOException::class)
    fun filterGroupFromJson(str: String?) : FilterGroup? {
        if (str == null) return null
        val mType = Types.newParameterizedType(FilterGroup::class.java)
        val adapter = moshi.adapter<FilterGroup>(mType)
        return adapter?.fromJson(str) ?: null
    }

    /**
     * Empty text is not screened here, so it reaches Moshi, which throws on it.
     */
    fun errorFromJson(str: String?) : EtError? {
        if (str == null) return null
        val mType = Types.newParameterizedType(EtError::class.java, String::class.java)
        val adapter = moshi.adapter<EtError>(mType)
        return adapter?.fromJson(str) ?: null
    }

    /**
     * Has the same null handling as errorFromJson, applied to a different error model.
     */
    fun mplaErrorFromJson(str: String?) : MplaError? {
        if (str == null) return null
        val mType = Types.newParameterizedType(MplaError::class.java, String::class.java)
        val adapter = moshi.adapter<MplaError>(mType)
        return adapter?.fromJson(str) ?: null
    }

    /**
     * An empty list returns null rather than "[]", so an empty list written here reads back as
     * null through geonotifTimeFromJson.
     */
    fun geonotifTimeToJson(list: List<GeonotifTime>?) : String? {
        if (list.isNullOrEmpty()) return null
        val mType = Types.newParameterizedType(List::class.java, GeonotifTime::class.java, Long::class.javaObjectType, Long::class.javaObjectType)
        val adapter = moshi.adapter<List<GeonotifTime>>(mType)
        return adapter?.toJson(list) ?: null
    }

    fun geonotifTimeFromJson(str: String?) : List<GeonotifTime>? {
        // Blank or whitespace-only text returns null, in line with the writer's null for an empty
        // list.
        if (str.isNullOrBlank()) return null
        val mType = Types.newParameterizedType(List::class.java, GeonotifTime::class.java, Long::class.javaObjectType, Long::class.javaObjectType)
        val adapter = moshi.adapter<List<GeonotifTime>>(mType)
        return adapter?.fromJson(str) ?: null
    }

    /**
     * Uses a plain class adapter rather than a parameterized type, and null in gives null out.
     */
    fun userInfoFromJson(str: String?): UserInfo? {
        if (str == null) {
            return null
        }
        return moshi.adapter<UserInfo>(UserInfo::class.java).fromJson(str)
    }

    fun userInfoToJson(userInfo: UserInfo?): String? {
        if (userInfo == null) return null
        return moshi.adapter<UserInfo>(UserInfo::class.java).toJson(userInfo)
    }

    /**
     * Blank text returns null before parsing, and malformed text throws the declared IOException.
     */
    @Throws(IOException::class)
    fun containerProgressFromJson(jsonString: String?): ContainerProgress? {
        if (jsonString.isNullOrBlank()) return null

        val mType = Types.newParameterizedType(ContainerProgress::class.java, String::class.java)
        val adapter = moshi.adapter<ContainerProgress>(mType)
        return adapter?.fromJson(jsonString) ?: null
    }

    /**
     * An empty map returns null instead of "{}". Moshi writes each Long key as a JSON name, so
     * {12=3} becomes {"12":3}.
     */
    fun dashboardMapToJson(map: Map<Long, Int>): String? {
        if (map.isEmpty()) return null

        val mType = Types.newParameterizedType(Map::class.java, Long::class.javaObjectType, Int::class.javaObjectType)
        val adapter = moshi.adapter<Map<Long, Int>>(mType)
        return adapter?.toJson(map) ?: null
    }


    fun dashboardMapFromJson(str: String?): Map<Long, Int>? {
        // Trimming before the blank check makes whitespace-only text return null, and name keys
        // such as "12" are read back as the Long 12.
        if (str?.trim().isNullOrBlank()) return null

        val mType = Types.newParameterizedType(Map::class.java, Long::class.javaObjectType, Int::class.javaObjectType)
        val adapter = moshi.adapter<Map<Long, Int>>(mType)
        val map = adapter?.fromJson(str) ?: null

        LinkedHashMap<Long, Int>().let{
                destination -> map?.forEach {
                    destination.put(it.key, it.value)
                }
        }
        return map
    }

    /**
     * Takes its adapter straight from the nested User class, and a null user gives null.
     */
    fun sMSUserToJson(user: SMSRegistrationResp.User?): String? {
        if (user == null) return null
        val adapter = moshi.adapter(SMSRegistrationResp.User::class.java)
        return adapter?.toJson(user) ?: null
    }
    fun sMSUserFromJson(str: String?): SMSRegistrationResp.User? {
        // Blank text returns null without reaching Moshi.
        if (str.isNullOrBlank()) return null
        return moshi.adapter(SMSRegistrationResp.User::class.java)?.fromJson(str)
    }

    fun paymentFromJson(jsonString: String?): PaymentInfo? {
        // Blank text returns null, and a malformed payment payload throws from Moshi.
        if (jsonString.isNullOrBlank()) return null
        val adapter = moshi.adapter(PaymentInfo::class.java)
        return adapter?.fromJson(jsonString) ?: null
    }

    /**
     * Declared for Java callers, because a malformed SMS payload makes Moshi throw IOException,
     * while blank text returns null first.
     */
    @Throws(IOException::class)
    fun smsFromJson(jsonString: String?): SMSInfo? {
        if (jsonString.isNullOrBlank()) return null
        val adapter = moshi.adapter(SMSInfo::class.java)
        return adapter?.fromJson(jsonString) ?: null
    }
}
