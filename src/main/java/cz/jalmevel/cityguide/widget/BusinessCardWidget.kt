/*
 * Renders a business card as a collapsible list item. bind fills a view holder with a circular
 * thumbnail, the card's name and an HTML description. The thumbnail is loaded by Glide, or falls
 * back to initials or a configured icon. bind then clears and refills a list of action rows for
 * the address, phones, emails, web links and adding a contact. The expanded flag lives on the
 * widget: bind applies it to the arrow, the description and the list, and the title's click
 * listener flips it. handleImageWithoutUrl serves both as the no-URL path and as the callback
 * handed to the Glide listener, and setupAccessibilityDelegate is re-run after every toggle so the
 * spoken action matches the state.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.ContactsContract
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import cz.jalmevel.cityguide.DefaultBitmapListener
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.preparator.BusinessCard
import cz.jalmevel.cityguide.utils.ignoreEvidencniCislo
import cz.jalmevel.cityguide.utils.ignoreTituls
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.etDrawable
import cz.jalmevel.et_kutils.expand
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getPxToDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

import org.sufficientlysecure.htmltextview.HtmlTextView

import java.util.Locale

/**
 * The id is also passed to the superclass as its decimal string, so every card built with the
 * default gets the same string "-1".
 */
class BusinessCardWidget(
    id: Long = -1L
) : MyDynamicWidget<DynamicViewHolder>(id, id.toString()) {

    override val viewLayoutId: Int = R.layout.widget_bussiness_card
    /**
     * Takes priority over the card's image: bind copies businessCard.image into it only while it
     * is null, so once set it stays even if businessCard is replaced later.
     */
    var thumbnailUrl: String? = null
    var businessCard: BusinessCard? = null

    /**
     * Kept on the widget rather than on the view, so a later bind restores the open or closed
     * state; only the title click listener changes it.
     */
    var expanded: Boolean = false

    // customizable
    var tintColor: Int? = null
    /**
     * Applied only when non-null; otherwise the layout's own text color stays.
     */
    var nameTextColor: Int? = null
    /**
     * Used only on the initials path of handleImageWithoutUrl.
     */
    var inicialsBgColor: Int? = null
    /**
     * Upper-cases the collected first letters with the default locale; otherwise they keep the
     * case they had in the name.
     */
    var allInicialsUpperCase: Boolean = false
    /**
     * When set, handleImageWithoutUrl shows this icon over an optional configured background
     * instead of initials.
     */
    var icon: Icon? = null

    /**
     * Fills the view in a fixed order: thumbnail, name and description first, then the action list
     * is cleared and rebuilt, and only then is the expanded state applied to the visibilities.
     */
    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView

        // Falls back to the card's own image only when no explicit thumbnail was set.
        if (thumbnailUrl == null) {
            thumbnailUrl = businessCard?.image ?: null
        }

        // A blank value such as "  " counts as missing and goes to the initials or icon fallback.
        if (thumbnailUrl != null && !thumbnailUrl!!.isBlank()) {
            // placeholder images are left untouched
            if (!thumbnailUrl!!.startsWith("placeholder://")) {

                v.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

                // A null result from PreparatorUtils sends the raw thumbnailUrl to Glide unchanged
                // in the else branch.
                var url = PreparatorUtils.getImageToLoadByGlide(thumbnailUrl)

                if (url != null) {

                    Glide
                        .with(appContext)
                        .asBitmap()
                        .load(url)
                        .apply(RequestOptions.circleCropTransform())
                        .also {
                            // DiskCacheStrategy.ALL keeps both the source and the circle-cropped
                            // result on disk, while skipping the memory cache makes each bind
                            // decode from disk again.
                            it.diskCacheStrategy(DiskCacheStrategy.ALL)
                            it.skipMemoryCache(true)
                            // The lambda handed to DefaultBitmapListener together with the
                            // progress bar calls handleImageWithoutUrl, which switches the view to
                            // initials or the icon.
                            it.listener(
                                DefaultBitmapListener.instance(v.findViewById<ProgressBar>(R.id.progressBar), {
                                    handleImageWithoutUrl(this, v)
                                })
                            )
                        }.into(v.findViewById<AppCompatImageView>(R.id.imageThumb))


                    // Visibility is switched at once, before the load completes, so the thumbnail
                    // slot is shown while Glide is still working.
                    v.findViewById<AppCompatImageView>(R.id.imageThumb).visible(true)
                    v.findViewById<TextView>(R.id.inicialsTextView).visible(false)
                    v.findViewById<AppCompatImageView>(R.id.imageThumbBg).visible(false)
                } else {
                    // Same request as above, but with the URL exactly as stored.
                    Glide
                        .with(appContext)
                        .asBitmap()
                        .load(thumbnailUrl!!)
                        .apply(RequestOptions.circleCropTransform())
                        .also {
                            it.diskCacheStrategy(DiskCacheStrategy.ALL)
                            it.skipMemoryCache(true)
                            it.listener(
                                DefaultBitmapListener.instance(v.findViewById<ProgressBar>(R.id.progressBar), {
                                    handleImageWithoutUrl(this, v)
                                })
                            )
                        }.into(v.findViewById<ImageView>(R.id.imageThumb))

                    v.findViewById<AppCompatImageView>(R.id.imageThumb).visible(true)
                    v.findViewById<TextView>(R.id.inicialsTextView).visible(false)
                    v.findViewById<AppCompatImageView>(R.id.imageThumbBg).visible(false)
                }
            }
        } else {
            // No usable URL: initials or icon are shown straight away.
            handleImageWithoutUrl(this, v)
        }

        v.findViewById<TextView>(R.id.nameTextView).text = businessCard?.name
        // getDimension returns pixels, so the value goes through getPxToDp before it is set in sp
        // units, which lets the system font scale apply.
        if (RC.hasScalableFont) {
            v.findViewById<TextView>(R.id.nameTextView).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                getPxToDp(appContext.resources.getDimension(R.dimen.text_normal))
            )
        }
        nameTextColor?.let {
            v.findViewById<TextView>(R.id.nameTextView).setTextColor(it)
        }

        val description = businessCard?.text
        // A null, empty or whitespace-only text counts as no description for both the summary and
        // the list row.
        val hasDescription = description != null && !description.isBlank()
        v.findViewById<TextView>(R.id.descriptionTextView).apply {
            if (hasDescription) {
                // FROM_HTML_MODE_COMPACT exists only from API 24; older devices use the
                // one-argument form.
                text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    Html.fromHtml(description)
                }
            } else {
                // Cleared explicitly so a reused view never keeps an earlier card's text.
                text = ""
            }
        }

        val linearLayout = v.findViewById<LinearLayout>(R.id.itemsLinearLayout)
        // Emptied first so that rebinding never stacks a second set of rows.
        linearLayout.removeAllViews()
        if (hasDescription) {
            // In the list, the full description is rendered by HtmlTextView, while the collapsed
            // summary above uses the platform Html parser.
            linearLayout.addView(getTextView(v.context, description!!))
        }

        // A blank address becomes null, and run still executes on that null so the coordinates can
        // supply a fallback row.
        businessCard
            ?.address
            ?.let { address ->
                address.takeIf { !it.isBlank() }
            }
            .run {
                // Coordinates are stored as strings; a missing or unparsable value becomes null,
                // which makes the row non-clickable.
                val lat = businessCard?.latitude?.toDoubleOrNull()
                val lon = businessCard?.longitude?.toDoubleOrNull()

                // With address "Main 1" and no coordinates, the row shows the address but cannot
                // be clicked. With no address and both coordinates, it shows the fixed map label
                // and is clickable. With neither, no row is added.
                val addressText = when {
                    this != null -> this
                    lat != null && lon != null -> "Zobrazit na mapě"
                    else -> null
                }

                if (addressText != null) {
                    linearLayout.addView(
                        getButtonView(v.context, "assets://poi", addressText, lat != null && lon != null, BusinessCardWidgetShowOnMap(lat, lon))
                    )
                }
            }

        // The resulting row order is: description, address, phones, emails, web links, add
        // contact. Each null list adds nothing.
        businessCard?.let {
            it.phones?.forEach { phone ->
                linearLayout.addView(
                    getButtonView(v.context, "assets://phone", phone, function = BusinessCardWidgetCallPhone(phone))
                )
            }
        }
        businessCard?.let {
            it.email?.forEach { email ->
                linearLayout.addView(
                    getButtonView(v.context, "assets://email", email, function = BusinessCardWidgetSendEmail(email))
                )
            }
        }
        // Web rows reuse the same icon as the add-contact row.
        businessCard?.let {
            it.www?.forEach { www ->
                linearLayout.addView(
                    getButtonView(v.context, "assets://spoon", www, function = BusinessCardWidgetOpenWeb(www))
                )
            }
        }
        // Always appended, even for a null card. The intent is built at click time, so it reads
        // whatever businessCard holds then.
        linearLayout.addView(
            getButtonView(v.context, "assets://spoon", "přidat kontakt", function = {

                val intent = Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)

                businessCard?.let {
                    // Only the first three phones fill the primary, secondary and tertiary fields;
                    // with four numbers, the fourth is dropped.
                    it.phones?.forEachIndexed { i, phone ->
                        if (i == 0) {
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, "$phone")
                        }
                        if (i == 1) {
                            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, "$phone")
                        }
                        if (i == 2) {
                            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, "$phone")
                        }
                    }
                }

                businessCard?.let {
                    // Same three-slot mapping for emails; any further addresses are ignored.
                    it.email?.forEachIndexed { i, email ->
                        if (i == 0) {
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, "$email")
                        }
                        if (i == 1) {
                            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, "$email")
                        }
                        if (i == 2) {
                            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, "$email")
                        }
                    }
                }

                businessCard?.let {
                    // The name is cleaned with ignoreTituls and then ignoreEvidencniCislo, the
                    // same steps used for the initials, before it is prefilled.
                    it.name?.let {
                        var name: String? = it.ignoreTituls()
                        name = name?.ignoreEvidencniCislo()
                        name?.let {
                            intent.putExtra(ContactsContract.Intents.Insert.NAME, it)
                        }
                    }
                }

                v.context?.startActivity(intent)
            })
        )

        // Resets the list to wrap its content on every bind.
        val params = linearLayout.layoutParams
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // While expanded, the summary description is hidden because the full text is the first row
        // of the list; only the up arrow gets tintColor.
        if (expanded) {
            v.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(v.etDrawable(R.drawable.ic_arrow_up, tintColor))
            v.findViewById<TextView>(R.id.descriptionTextView).visible(false)
            v.findViewById<LinearLayout>(R.id.itemsLinearLayout).visibility = View.VISIBLE
        } else {
            v.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(v.etDrawable(R.drawable.ic_arrow_down))
            v.findViewById<TextView>(R.id.descriptionTextView).visible(hasDescription)
            v.findViewById<LinearLayout>(R.id.itemsLinearLayout).visibility = View.GONE
        }

        // Must run after the expanded state is applied, because the label it sets depends on that
        // state.
        setupAccessibilityDelegate(this, v)

        // The flag is flipped first so the delegate set afterwards reads the new state. The list
        // is changed through expand and collapse here, rather than by setting visibility directly
        // as bind does.
        v.findViewById<LinearLayout>(R.id.titleLinearLayout).setOnClickListener {

            expanded = !expanded

            if (expanded) {
                v.findViewById<TextView>(R.id.descriptionTextView).visible(false)
                v.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_up, tintColor))
                v.findViewById<LinearLayout>(R.id.itemsLinearLayout).expand()
                setupAccessibilityDelegate(this, v)
            } else {
                v.findViewById<TextView>(R.id.descriptionTextView).visible(hasDescription)
                v.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_down))
                v.findViewById<LinearLayout>(R.id.itemsLinearLayout).collapse()
                setupAccessibilityDelegate(this, v)
            }
        }
    }

    /**
     * Always called with this as the widget. Without an icon it shows the initials as text; with
     * an icon it shows the icon over an optional background image. Either way it leaves exactly
     * one thumbnail path visible.
     */
    private fun handleImageWithoutUrl(widget: BusinessCardWidget, view: View) {
        if (widget.icon == null) {

            var inicials = ""

            // The cleaned name is split on single spaces and empty pieces are skipped: "Jan
            // Novak" gives "Jan", "" and "Novak", so the initials are "JN".
            widget.businessCard?.name
                ?.ignoreTituls()
                ?.ignoreEvidencniCislo()
                ?.split(" ")?.forEach {
                    if (it.isNotEmpty()) {
                        inicials += it[0]
                    }
                }

            // no initials are shown for a director's card
            if (widget.businessCard?.text?.contains("Ředitel") == true) {
                inicials = ""
            }

            // Applied only when configured; otherwise the layout's background stays.
            widget.inicialsBgColor?.let {
                view.findViewById<TextView>(R.id.inicialsTextView).setBackgroundColor(
                    it
                )
            }

            // The configured color is converted with ColorsUtils; a null setting leaves the text
            // color as it is.
            RC_UI.colors.iconContactCardColor
                ?.let { ColorsUtils.colorFromRGB(it) }
                ?.let {
                    view.findViewById<TextView>(R.id.inicialsTextView).setTextColor(it)
                }

            view.findViewById<TextView>(R.id.inicialsTextView).text = if (widget.allInicialsUpperCase) inicials.uppercase(Locale.getDefault()) else inicials

            view.findViewById<TextView>(R.id.inicialsTextView).visible(true)
            view.findViewById<AppCompatImageView>(R.id.imageThumb).visible(false)
            view.findViewById<AppCompatImageView>(R.id.imageThumbBg).visible(false)

        } else {

            // A null or empty background URL clears the drawable, so a reused view does not keep
            // an earlier background. The background view is still made visible below.
            if (!RC_UI.iconContactCardBackgroundUrl.isNullOrEmpty()) {
                view.findViewById<AppCompatImageView>(R.id.imageThumbBg).setPadding(
                    RC_UI.iconListBackgroundInset.left.getDp(),
                    RC_UI.iconListBackgroundInset.top.getDp(),
                    RC_UI.iconListBackgroundInset.right.getDp(),
                    RC_UI.iconListBackgroundInset.bottom.getDp()
                )
                view.findViewById<AppCompatImageView>(R.id.imageThumbBg).setImageDrawable(
                    Icon(
                        RC_UI.iconContactCardBackgroundUrl,
                        RC_UI.colors.iconContactCardBackgroundColor?.let { ColorsUtils.colorFromRGB(it) },
                    ).getDrawable()
                )
            } else {
                view.findViewById<AppCompatImageView>(R.id.imageThumbBg)
                    .setImageDrawable(null)
            }

            // The icon is inset by the configured list insets, converted with getDp.
            view.findViewById<AppCompatImageView>(R.id.imageThumb).setPadding(
                RC_UI.iconListInset.left.getDp(),
                RC_UI.iconListInset.top.getDp(),
                RC_UI.iconListInset.right.getDp(),
                RC_UI.iconListInset.bottom.getDp()
            )
            // icon is known to be non-null in this branch, because of the check at the top.
            view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageDrawable(widget.icon!!.getDrawable())

            view.findViewById<AppCompatImageView>(R.id.imageThumb).visible(true)
            view.findViewById<AppCompatImageView>(R.id.imageThumbBg).visible(true)
            view.findViewById<TextView>(R.id.inicialsTextView).visible(false)
        }
    }

    /**
     * The delegate's label names the action a tap would perform: collapse while expanded, expand
     * while collapsed.
     */
    private fun setupAccessibilityDelegate(widget: BusinessCardWidget, view: View) {
        ViewCompat.setAccessibilityDelegate(
            view.findViewById<LinearLayout>(R.id.titleLinearLayout), EtAccessibilityDelegate(
                appContext.getString(
                    if (widget.expanded) {
                        R.string.access_businesscard_collapse
                    } else {
                        R.string.access_businesscard_expand
                    }
                )
            )
        )
    }

    /**
     * Inflated without a parent, so the root's XML layout params are not applied and the
     * LinearLayout it is added to supplies its own defaults.
     */
    fun getTextView(context: Context, text: String): View {

        var v: View
        val vi = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        v = vi.inflate(R.layout.widget_text, null)

        v.findViewById<HtmlTextView>(R.id.textView).setHtml(text, null)
        // Uses the same padding as the button rows, indenting the text with 24dp on the left.
        v.setPadding(24.getDp(), 8.getDp(), 16.getDp(), 8.getDp())

        return v
    }

    /**
     * clickable controls both the trailing arrow and the click listener, so a non-clickable row
     * shows no arrow and ignores taps. The row icon is tinted with tintColor.
     */
    fun getButtonView(context: Context, iconUrl: String, text: String, clickable: Boolean = true, function: () -> Unit): View {

        var v: View
        val vi = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        v = vi.inflate(R.layout.widget_basic_button, null)

        v.findViewById<AppCompatImageView>(R.id.iconAppCompactImageView)
            .setImageDrawable(Icon(iconUrl, tintColor).getDrawable())
        v.findViewById<TextView>(R.id.titleTextView).text = text
        v.setPadding(24.getDp(), 8.getDp(), 16.getDp(), 8.getDp())

        v.findViewById<AppCompatImageView>(R.id.arrowAppCompactImageView).visible(clickable)

        if (clickable) {
            v.setOnClickListener {
                function()
            }
        }

        // View.setForeground needs API 23; older devices get no pressed-state highlight on the
        // row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val outValue = TypedValue()
            v.context.theme.resolveAttribute(
                android.R.attr.selectableItemBackground,
                outValue,
                true
            )
            v.foreground = ContextCompat.getDrawable(v.context, outValue.resourceId)
        }

        // Same pixel-to-sp conversion as for the card name, so row titles follow the system font
        // scale.
        if (RC.hasScalableFont) {
            v.findViewById<TextView>(R.id.titleTextView).setTextSize(
                TypedValue.COMPLEX_UNIT_SP, getPxToDp(appContext.resources.getDimension(R.dimen.text_normal))
            )
        }

        return v
    }
}
