/*
 * Holds the NIA identity settings read through a generated Moshi adapter: the base and login URLs,
 * a public key and the service-provider URLs. Each property starts with a built-in default, and
 * values found in the JSON replace it.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Nia {
    @Json(name = "base_url")
    var baseUrl: String? = "https://tma.identitaobcana.cz"
    @Json(name = "login_base_url")
    var loginBaseUrl: String? = "https://tnia.identitaobcana.cz"
    /**
     * This property is non-null, so the generated adapter rejects a JSON null here instead of
     * keeping the default.
     */
    @Json(name = "public_key")
    var publicKey: String = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxv+oZ/69lrOvtXmW9UjWZuX9UOdo7Hfq0ePSHICfWjQkgoToQN4ep7IQhSgY/dS8rVfSgYk6noQgeeMemFDiJ+uNGFvyrq6uwUvpQlUimjdgZMgw5J06tgVJLF32FJi98cEU/2M3d7B/opl/TmeY4vWGTErqewGFfOuhPr6KrPXUHfyyiLffgQLZ/LDGpyjZYi6dRqtcPT6g+G5xKsefR/HE0Rn+5YPT/oUv2X1BZdhNr2qrIlx+qy3oPveu3J4RaWb5yZy22pTJybQ8SqHMdBMs31VTazAfOA48/TQiHi2eWsiBguXvxFsojl0zVsrQ20x/Eu/WFoer1cbaTtaIRQIDAQAB"
    @Json(name = "service_provider_base_url")
    var serviceProviderBaseUrl: String = "https://nia.staging.vendor.example"
    @Json(name = "service_provider_url")
    var serviceProviderUrl: String = "https://nia.staging.vendor.example/api/sep"
}
