/*
 * Parses survey JSON with Moshi and turns the first page of the result into a widget list model.
 * getSurwayFromJson produces the object that getModelForSurvay consumes. getModelForSurvay walks
 * that page's elements in order and appends one widget per recognised type (radio group, checkbox,
 * text, rating), handing each widget its element. A null survey, page list, first page or element
 * list yields an empty model rather than an error.
 */
package cz.jalmevel.et_kutils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.et_kutils.model.Survay
import cz.jalmevel.et_kutils.model.Type
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.survay.CheckBoxSurvayWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.survay.RadioButtonSurvayWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.survay.RatingSurvayWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.survay.TextSurvayWidget

class SurvayUtils {
    companion object {


        fun getSurwayFromJson(json: String): Survay? {
            // A new Moshi instance is built on every call. KotlinJsonAdapterFactory lets it
            // populate Kotlin classes by reflection, and malformed JSON throws instead of
            // returning null.
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val jsonAdapter: JsonAdapter<Survay> = moshi.adapter(Survay::class.java)
            return jsonAdapter.fromJson(json)
        }

        fun getModelForSurvay(survay: Survay?): MyDynamicWidgetListModel {
            val model = MyDynamicWidgetListModel()
            survay?.let {
                it.pages?.let { pages ->
                    if (pages.isNotEmpty()) {
                        // Only page 0 is read; any later pages are ignored.
                        pages[0]?.let { page ->
                            page.elements?.let { elements ->
                                var i = 0
                                for (element in elements) {
                                    element?.let { e ->
                                        if (e.type == Type.RADIO_GROUP) {
                                            val rbuttons = RadioButtonSurvayWidget(i)
                                            rbuttons.element = e
                                            model.add(rbuttons)
                                        } else if (e.type == Type.CHECKBOX) {
                                            val rbuttons = CheckBoxSurvayWidget(i)
                                            rbuttons.element = e
                                            model.add(rbuttons)
                                        } else if (e.type == Type.TEXT) {
                                            val rbuttons = TextSurvayWidget(i)
                                            rbuttons.element = e
                                            model.add(rbuttons)
                                        } else if (e.type == Type.RATING) {
                                            val rbuttons = RatingSurvayWidget(i)
                                            rbuttons.element = e
                                            model.add(rbuttons)
                                        }

                                        // The counter advances for every non-null element,
                                        // including types without a widget, so the number passed
                                        // to a widget is its element position: [TEXT,
                                        // unrecognised, RATING] gives TextSurvayWidget(0) and
                                        // RatingSurvayWidget(2).
                                        i++
                                    }
                                }

                            }
                        }
                    }
                }
            }
            return model
        }

    }
}
