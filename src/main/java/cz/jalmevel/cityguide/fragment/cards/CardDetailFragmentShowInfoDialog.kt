package cz.jalmevel.cityguide.fragment.cards

import cz.jalmevel.cityguide.fragment.HtmlBlocksDialogFragment

/** Opens the HTML blocks dialog with the secured data. */
internal class CardDetailFragmentShowInfoDialog(private val fragment: CardDetailFragment, private val dialogTitle: String, private val blocks: String) : (() -> Unit) {

    /**
     * Shows the dialog in the card detail's child fragment manager, with the title and blocks
     * given at construction.
     */
    override fun invoke() {
        HtmlBlocksDialogFragment.showDialog(fragment.childFragmentManager, dialogTitle, blocks)
    }

}
