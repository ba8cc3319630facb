/*
 * Renders a contact business card into a recycled list row. Callers set the public properties,
 * then bind fills a circular thumbnail, the name, a short HTML description and a collapsible list
 * of rows. The thumbnail is a Glide-loaded image, a configured icon, or initials. The rows cover
 * the description, a map link, phones, emails and web links. The expanded flag lives on the
 * widget, so the title row's click listener and any later bind agree on the state. The
 * accessibility delegate is rebuilt after each toggle so its announced action matches that state.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.DefaultBitmapListener
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.model.MpContact
import cz.jalmevel.cityguide.utils.ignoreEvidencniCislo
import cz.jalmevel.cityguide.utils.ignoreTituls
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.etDrawable
import cz.jalmevel.et_kutils.expand
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import org.sufficientlysecure.htmltextview.HtmlTextView

import java.util.Locale

/**
 * The id is passed to the base twice, as the number and as its decimal string, so the default id
 * gives "-1".
 */
class MpBusinessCardWidget(id: Long = -1L): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, id.toString()) {

    override val viewLayoutId = R.layout.widget_bussiness_card

    /**
     * Supplies the name, description, location, phones, emails, web links and fallback thumbnail.
     * When it is null, bind shows an empty name and adds no rows.
     */
    var businessCard: MpContact? = null

    /**
     * Tints the row icons and the up arrow. The down arrow is drawn without it.
     */
    var tintColor: Int? = null

    var nameTextColor: Int? = null

    var inicialsTextColor: Int? = null

    var inicialsBgColor: Int? = null

    /**
     * When true, the initials are uppercased using the device's default locale.
     */
    var allInicialsUpperCase: Boolean = false

    /**
     * When set, this icon replaces the initials whenever no image is shown.
     */
    var icon: Icon? = null

    /**
     * An explicit URL wins. When it is null, bind copies the card's thumbnail URL into it, so
     * later binds keep that URL even if businessCard changes, unless this is reset to null.
     */
    var thumbnailUrl: String? = null

    /**
     * Read by bind to restore the state without animation, and flipped by the title click
     * listener.
     */
    var expanded = false

    /**
     * Inflates without a parent, so the layout's root layout params are not applied until addView
     * attaches it. The padding of 24/8/16/8 dp matches getButtonView so text and button rows line
     * up.
     */
    fun getTextView(context: Context, text: String): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.widget_text, null)
        view.findViewById<HtmlTextView>(R.id.textView).setText(text)
        view.setPadding(24.getDp(), 8.getDp(), 16.getDp(), 8.getDp())
        return view
    }

    /**
     * The arrow is shown and a click listener is attached only when clickable is true. The ripple
     * foreground is set only on API 23 and later, where View.setForeground exists.
     */
    fun getButtonView(context: Context, iconUrl: String, text: String, clickable: Boolean = true, function: () -> Unit): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.widget_basic_button, null)
        view.findViewById<AppCompatImageView>(R.id.iconAppCompactImageView).setImageDrawable(Icon(iconUrl, tintColor).getDrawable())
        view.findViewById<TextView>(R.id.titleTextView).text = text
        view.setPadding(24.getDp(), 8.getDp(), 16.getDp(), 8.getDp())
        view.findViewById<AppCompatImageView>(R.id.arrowAppCompactImageView).visible(clickable)
        if (clickable) {
            view.setOnClickListener {
                function()
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val outValue = TypedValue()
            view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            view.foreground = ContextCompat.getDrawable(view.context, outValue.resourceId)
        }
        return view
    }

    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView

        // Fills the URL from the card only when none was set explicitly.
        if (thumbnailUrl == null) {
            thumbnailUrl = businessCard?.thumbnailUrl
        }
        // Null, empty or whitespace-only URLs go straight to the icon or initials fallback.
        if (thumbnailUrl.isNullOrBlank()) {
            handleImageWithoutUrl(this, view)
        } else if (thumbnailUrl!!.startsWith("placeholder://")) {
            // placeholder thumbnails are not loaded
        } else {
            // The progress bar is handed to DefaultBitmapListener along with a failure callback
            // that falls back to the icon or initials.
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // If the helper returns a model, that model is loaded. Otherwise the raw URL string is
            // loaded.
            val imageToLoadByGlide = PreparatorUtils.getImageToLoadByGlide(thumbnailUrl)
            if (imageToLoadByGlide != null) {
                getAppContext().let {
                    it
                }.let {
                    // The image is circle-cropped and cached on disk but not in memory, so each
                    // bind reads it back from the disk cache or the network.
                    Glide.with(it).asBitmap().load(imageToLoadByGlide).
                    apply(RequestOptions.circleCropTransform()).apply {
                        diskCacheStrategy(DiskCacheStrategy.ALL)
                        skipMemoryCache(true)
                        listener(
                            DefaultBitmapListener.instance(
                                view.findViewById<ProgressBar>(R.id.progressBar),
                                { handleImageWithoutUrl(this@MpBusinessCardWidget, view) }
                            )
                        )
                    }.into(view.findViewById<AppCompatImageView>(R.id.imageThumb))
                }
                // Visibility is switched right away, before the load finishes, so the image slot
                // shows while loading and a failure callback can still swap in the fallback.
                view.findViewById<AppCompatImageView>(R.id.imageThumb).visible(true)
                view.findViewById<TextView>(R.id.inicialsTextView).visible(false)
                view.findViewById<AppCompatImageView>(R.id.imageThumbBg).visible(false)
            } else {
                getAppContext().let {
                    it
                }.let {
                    Glide.with(it).asBitmap().load(thumbnailUrl!!).
                    apply(RequestOptions.circleCropTransform()).apply {
                        diskCacheStrategy(DiskCacheStrategy.ALL)
                        skipMemoryCache(true)
                        listener(
                            DefaultBitmapListener.instance(
                                view.findViewById<ProgressBar>(R.id.progressBar),
                                { handleImageWithoutUrl(this@MpBusinessCardWidget, view) }
                            )
                        )
                    }.into(view.findViewById<AppCompatImageView>(R.id.imageThumb))
                }
                view.findViewById<AppCompatImageView>(R.id.imageThumb).visible(true)
                view.findViewById<TextView>(R.id.inicialsTextView).visible(false)
                view.findViewById<AppCompatImageView>(R.id.imageThumbBg).visible(false)
            }
        }

        // The colour is applied only when nameTextColor is set.
        view.findViewById<TextView>(R.id.nameTextView).let { textView ->
            textView.text = businessCard?.name
            nameTextColor?.let {
                view.findViewById<TextView>(R.id.nameTextView).setTextColor(it)
            }
        }

        var descriptionExists = true
        // A blank description counts as missing. API 24 and later use compact HTML mode, and older
        // versions use the single-argument overload.
        val spaned = if (!businessCard?.description.isNullOrBlank()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(businessCard!!.description, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(businessCard!!.description)
            }
        } else {
            descriptionExists = false
            ""
        }
        view.findViewById<TextView>(R.id.descriptionTextView).text = spaned

        // Bind can run again on the same holder, so without this clear the rows from earlier binds
        // would pile up.
        view.findViewById<LinearLayout>(R.id.itemsLinearLayout).removeAllViews()

        // The expanded list repeats the description as its first row. For that reason the short
        // description view is hidden when expanded and shown only when collapsed.
        if (descriptionExists) {
            view.findViewById<LinearLayout>(R.id.itemsLinearLayout).addView(getTextView(view.context,
                businessCard!!.description!!))
        }

        val mapData = businessCard?.location
        // The map row is added only when both latitude and longitude yield a Double. For example,
        // a location with latitude set but longitude null gets no map row.
        val mapVisibY = if (mapData?.latitude?.toDouble() != null && mapData.longitude?.toDouble() != null) {
            true
        } else {
            false
        }
        val mapText = if (mapVisibY) {
            "Zobrazit na mapě"
        } else {
            null
        }
        if (mapVisibY && mapText != null) {
            val mapCanBeUsed = mapData?.latitude?.toDouble() != null && mapData.longitude?.toDouble() != null
            view.findViewById<LinearLayout>(R.id.itemsLinearLayout).addView(
                getButtonView(view.context, "assets://poi", mapText, mapCanBeUsed,
                    MpBusinessCardWidgetShowOnMap(mapData?.latitude?.toDouble(), mapData?.longitude?.toDouble()))
            )
        }

        // Null entries are dropped. Each remaining phone gets its own row whose action object is
        // built from that value, and emails and web links below follow the same pattern.
        businessCard?.phones?.filterNotNull()?.forEach {
            view.findViewById<LinearLayout>(R.id.itemsLinearLayout).addView(
                getButtonView(view.context, "assets://phone", it, function = MpBusinessCardWidgetCallPhone(it))
            )
        }

        businessCard?.emails?.filterNotNull()?.forEach {
            view.findViewById<LinearLayout>(R.id.itemsLinearLayout).addView(
                getButtonView(view.context, "assets://email", it, function = MpBusinessCardWidgetSendEmail(it))
            )
        }

        businessCard?.webLinks?.filterNotNull()?.forEach {
            view.findViewById<LinearLayout>(R.id.itemsLinearLayout).addView(
                getButtonView(view.context, "assets://spoon", it, function = MpBusinessCardWidgetOpenWeb(it))
            )
        }

        // The list's height is reset to wrap content before its visibility is chosen, so it sizes
        // to the rows just added.
        view.findViewById<LinearLayout>(R.id.itemsLinearLayout).layoutParams.height =
            ViewGroup.LayoutParams.WRAP_CONTENT
        // Restores the stored state instantly. The expand and collapse animations run only from
        // the click listener.
        if (expanded) {
            view.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(view.etDrawable(R.drawable.ic_arrow_up, tintColor))
            view.findViewById<TextView>(R.id.descriptionTextView).visible(false)
            view.findViewById<LinearLayout>(R.id.itemsLinearLayout).visibility = View.VISIBLE
        } else {
            view.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(view.etDrawable(R.drawable.ic_arrow_down))
            view.findViewById<TextView>(R.id.descriptionTextView).visible(descriptionExists)
            view.findViewById<LinearLayout>(R.id.itemsLinearLayout).visibility = View.GONE
        }
        setupAccessibilityDelegate(this, view)
        // The listener is replaced on each bind. It flips the widget's flag before changing the
        // views, so the accessibility delegate set afterwards reads the new state.
        view.findViewById<LinearLayout>(R.id.titleLinearLayout).setOnClickListener {
            expanded = !expanded
            if (expanded) {
                view.findViewById<TextView>(R.id.descriptionTextView).visible(false)
                view.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(getAppContext().getETDrawable(R.drawable.ic_arrow_up, tintColor))
                view.findViewById<LinearLayout>(R.id.itemsLinearLayout).expand()
                setupAccessibilityDelegate(this, view)
            } else {
                view.findViewById<TextView>(R.id.descriptionTextView).visible(descriptionExists)
                view.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(getAppContext().getETDrawable(R.drawable.ic_arrow_down))
                view.findViewById<LinearLayout>(R.id.itemsLinearLayout).collapse()
                setupAccessibilityDelegate(this, view)
            }
        }
    }

    /**
     * Used both when no URL exists and when a Glide load fails. Without an icon, it builds
     * initials from the first character of each word of the filtered name. For example, "jan
     * novak" gives "jn", or "JN" when allInicialsUpperCase is true, and the empty word from the
     * double space is skipped.
     */
    private fun handleImageWithoutUrl(
        widget: MpBusinessCardWidget,
        view: View
    ) {
        if (widget.icon == null) {
            var words: List<String>? = widget.businessCard?.name?.ignoreTituls()?.ignoreEvidencniCislo()?.split(" ")
            var inicialy = ""
            words?.forEach {
                if (it.isNotEmpty()) {
                    inicialy += it[0]
                }
            }
            widget.inicialsBgColor?.let { view.findViewById<TextView>(R.id.inicialsTextView).setBackgroundColor(it) }
            widget.inicialsTextColor?.let { view.findViewById<TextView>(R.id.inicialsTextView).setTextColor(it) }
            view.findViewById<TextView>(R.id.inicialsTextView).text = if (widget.allInicialsUpperCase)inicialy.uppercase(Locale.getDefault()) else inicialy
            view.findViewById<TextView>(R.id.inicialsTextView).visible(true)
            view.findViewById<AppCompatImageView>(R.id.imageThumb).visible(false)
            view.findViewById<AppCompatImageView>(R.id.imageThumbBg).visible(false)
        } else {
            // The background image is padded by the RC_UI background inset in dp. When
            // C.iconBackgroundIconUrl is null, the background is cleared so a recycled view does
            // not keep an old drawable.
            if (C.iconBackgroundIconUrl != null) {
                view.findViewById<AppCompatImageView>(R.id.imageThumbBg).setPadding(
                    RC_UI.iconListBackgroundInset.left.getDp(),
                    RC_UI.iconListBackgroundInset.top.getDp(),
                    RC_UI.iconListBackgroundInset.right.getDp(),
                    RC_UI.iconListBackgroundInset.top.getDp()
                )
                view.findViewById<AppCompatImageView>(R.id.imageThumbBg).setImageDrawable(Icon(C.iconBackgroundIconUrl).getDrawable())
            } else {
                view.findViewById<AppCompatImageView>(R.id.imageThumbBg).setImageDrawable(null)
            }

            view.findViewById<AppCompatImageView>(R.id.imageThumb).setPadding(
                RC_UI.iconListInset.left.getDp(),
                RC_UI.iconListInset.top.getDp(),
                RC_UI.iconListInset.right.getDp(),
                RC_UI.iconListInset.top.getDp()
            )
            // icon is non-null in this branch. Here both the icon and its background are shown
            // instead of the initials.
            view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageDrawable(widget.icon!!.getDrawable())
            view.findViewById<AppCompatImageView>(R.id.imageThumb).visible(true)
            view.findViewById<AppCompatImageView>(R.id.imageThumbBg).visible(true)
            view.findViewById<TextView>(R.id.inicialsTextView).visible(false)
        }
    }

    private fun setupAccessibilityDelegate(widget: MpBusinessCardWidget, view: View) {
        // The string names the action a click will perform: collapse while expanded, expand while
        // collapsed.
        val resource =
            if (widget.expanded) R.string.access_businesscard_collapse else R.string.access_businesscard_expand
        ViewCompat.setAccessibilityDelegate(
            view.findViewById<LinearLayout>(R.id.titleLinearLayout),
            EtAccessibilityDelegate(getAppContext().getString(resource))
        )
    }
}
