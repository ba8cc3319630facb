/*
 * Loads a weather forecast for the configured default location and shows up to five days of it in
 * a dynamic widget. bind either fetches data or redraws the cached response, and wires the refresh
 * control to fetch again. getWeather switches the progress, refresh and content layouts by request
 * status; on success it stores the response and calls refreshView, which fills each day slot using
 * getTempText and getImage.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.drawable.Drawable
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.preparator.WeatherResponse
import cz.jalmevel.cityguide.repository.WeatherRepository
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_weather.view.*
import java.util.Date
import kotlin.math.roundToInt

class WeatherWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {

	override val viewLayoutId: Int = R.layout.widget_weather
	var weatherResponse: WeatherResponse? = null
	var lastHolder: DynamicViewHolder? = null

	override fun bind(holder: DynamicViewHolder) {
		lastHolder = holder
		// The response is kept on the widget, so a rebind redraws cached data and only the first
		// bind or a refresh click starts a network load.
		if(weatherResponse == null)
			getWeather(holder)
		else
			refreshView(holder)
		// The listener captures this holder, so it is set again on each bind.
		holder.itemView.refreshLayout.setOnClickListener {
			getWeather(holder)
		}
	}

	fun getWeather(holder: DynamicViewHolder) {
		val i = holder.itemView
		lets(RC.general.defaultLocation.lat, RC.general.defaultLocation.lon) { lat, lon ->
			WeatherRepository()
				.loadWeather(lat, lon)
				.observeOnceWhenFinished(i.context as MainActivity) {
					when {
						it.status == Status.LOADING -> {
							i.progressBarLayout.visible(true)
							i.refreshLayout.visible(false)
							i.contentLayout.visible(false)
						}
						// Any finished status other than SUCCESS hides the content and shows the
						// refresh layout so the user can retry.
						it.status != Status.SUCCESS -> {
							i.progressBarLayout.visible(false)
							i.refreshLayout.visible(true)
							i.contentLayout.visible(false)
						}
						else -> {
							i.progressBarLayout.visible(false)
							i.refreshLayout.visible(false)
							i.contentLayout.visible(true)
							// The field must be set before refreshView runs, because refreshView
							// reads it rather than taking the data as a parameter.
							weatherResponse = it.data
							refreshView(holder)
						}
					}
				}
		}
	}

	fun refreshView(holder: DynamicViewHolder) {
		val i = holder.itemView
		// A null response or list leaves the views unchanged. Entries after index 4 are ignored,
		// and a shorter list leaves the later slots showing their previous content.
		weatherResponse?.list?.forEachIndexed { index, day ->
			// dt is in seconds
			val date = Date((day.dt ?: 0L) * 1000)
			when(index) {
				0 -> {
					i.day1TextView.text = date.toString("EE").toUpperCase()
					i.day1ImageView.setImageDrawable(getImage(day.weather?.firstOrNull()?.id))
					i.temperature1TextView.text = getTempText(day.temp)
				}
				1 -> {
					i.day2TextView.text = date.toString("EE").toUpperCase()
					i.day2ImageView.setImageDrawable(getImage(day.weather?.firstOrNull()?.id))
					i.temperature2TextView.text = getTempText(day.temp)
				}
				2 -> {
					i.day3TextView.text = date.toString("EE").toUpperCase()
					i.day3ImageView.setImageDrawable(getImage(day.weather?.firstOrNull()?.id))
					i.temperature3TextView.text = getTempText(day.temp)
				}
				3 -> {
					i.day4TextView.text = date.toString("EE").toUpperCase()
					i.day4ImageView.setImageDrawable(getImage(day.weather?.firstOrNull()?.id))
					i.temperature4TextView.text = getTempText(day.temp)
				}
				4 -> {
					i.day5TextView.text = date.toString("EE").toUpperCase()
					i.day5ImageView.setImageDrawable(getImage(day.weather?.firstOrNull()?.id))
					i.temperature5TextView.text = getTempText(day.temp)
				}
			}
		}
	}

	/**
	 * Rounds the day and night temperatures and joins them with a bar, e.g. 21.6 and 12.4 give
	 * "22|12". A missing temp puts the text null in its place.
	 */
	fun getTempText(temp: WeatherResponse.Day.Temp?) = "${temp?.day?.roundToInt()}|${temp?.night?.roundToInt()}"


	// Maps a weather condition id to its icon
	fun getImage(id: Int?): Drawable? = when(id) {
		null -> null
		// The ranges don't overlap, so their order doesn't matter. Ids outside them, such as 599
		// or 0, return null, and setImageDrawable then clears the icon. Every icon is tinted with
		// the theme's primaryEtColor.
		800 -> appContext.getETDrawable(R.drawable.sunny_icon, appContext.getThemeColor(R.attr.primaryEtColor))
		in 801..802 -> appContext.getETDrawable(R.drawable.cloud_sun_icon, appContext.getThemeColor(R.attr.primaryEtColor))
		in 803..804 -> appContext.getETDrawable(R.drawable.cloud_icon, appContext.getThemeColor(R.attr.primaryEtColor))
		in 300..598 -> appContext.getETDrawable(R.drawable.rain_icon, appContext.getThemeColor(R.attr.primaryEtColor))
		in 600..698 -> appContext.getETDrawable(R.drawable.snow_icon, appContext.getThemeColor(R.attr.primaryEtColor))
		in 700..799 -> appContext.getETDrawable(R.drawable.fog_icon, appContext.getThemeColor(R.attr.primaryEtColor))
		in 200..299 -> appContext.getETDrawable(R.drawable.storm_icon, appContext.getThemeColor(R.attr.primaryEtColor))
		else -> null
	}
}
