/*
 * Lazily builds one HTTP client, XML parser and Retrofit instance, with open hooks that let
 * subclasses adjust each one. Reading retrofit first builds tikXml, which in turn builds
 * httpClient, so all three end up sharing the same client.
 */
package cz.jalmevel.et_importer.data

import com.tickaroo.tikxml.TikXml
import com.tickaroo.tikxml.converter.htmlescape.HtmlEscapeStringConverter
import com.tickaroo.tikxml.retrofit.TikXmlConverterFactory
import cz.jalmevel.et_importer.data.type.StringPath
import cz.jalmevel.et_importer.data.typeconverterxml.BooleanConverter
import cz.jalmevel.et_importer.data.typeconverterxml.DateTypeConverter
import cz.jalmevel.et_importer.data.typeconverterxml.FloatConverter
import cz.jalmevel.et_importer.data.typeconverterxml.IntConverter
import cz.jalmevel.et_importer.data.typeconverterxml.LongConverter
import cz.jalmevel.et_importer.data.typeconverterxml.StringPathTypeConverter
import cz.jalmevel.et_kutils.network.util.LiveDataCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.Date

abstract class BasePreparatorClientConfig() {

    /**
     * Created once on first access, then used both by StringPathTypeConverter and by Retrofit.
     */
    open val httpClient : OkHttpClient by lazy { OkHttpClient() }

    // Hook for subclasses to adjust string paths before they are resolved
    open fun interceptStringPath(value : String?) : String = value ?: ""

    /**
     * Unread XML elements are ignored rather than thrown. Long, Int and Boolean each get a
     * converter for both the boxed and the primitive class, so nullable and non-null fields both
     * parse. interceptStringPath is passed as a function reference, so a subclass override applies
     * whenever a StringPath is converted.
     */
    open val tikXml : TikXml by lazy {
        val builder = TikXml.Builder()
            .exceptionOnUnreadXml(false)
            .addTypeConverter(String::class.java, HtmlEscapeStringConverter())
            .addTypeConverter(Float::class.javaObjectType, FloatConverter(false))
            .addTypeConverter(Date::class.java, DateTypeConverter(false))
            .addTypeConverter(Long::class.javaObjectType, LongConverter(false))
            .addTypeConverter(Long::class.java, LongConverter(false))
            .addTypeConverter(Int::class.javaObjectType, IntConverter(false))
            .addTypeConverter(Int::class.java, IntConverter(false))
            .addTypeConverter(Boolean::class.javaObjectType, BooleanConverter(false))
            .addTypeConverter(Boolean::class.java, BooleanConverter(false))
            .addTypeConverter(StringPath::class.java, StringPathTypeConverter(httpClient, ::interceptStringPath))

        // Runs after the default converters are added and before build, so a subclass can add its
        // own.
        interceptTikXml(builder)
        builder.build()
    }

    open fun interceptTikXml(builder: TikXml.Builder){

    }

    open val retrofit : Retrofit by lazy {

        val builder = Retrofit.Builder()
            .baseUrl( "http://api.example/data/")
            .addConverterFactory(TikXmlConverterFactory.create( tikXml ) )
            .addCallAdapterFactory( LiveDataCallAdapterFactory() )
            .client( httpClient )

        // Runs after the base URL, converter, adapter and client are set, so an override can
        // change any of them.
        this.interceptRetrofit(builder)

        builder.build()
    }

    open fun interceptRetrofit(builder: Retrofit.Builder){

    }

}
