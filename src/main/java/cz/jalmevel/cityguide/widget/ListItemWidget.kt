package cz.jalmevel.cityguide.widget

import androidx.appcompat.widget.AppCompatImageView

fun AppCompatImageView.setPadding(p: List<Int>) {
    if (p.size == 1) {
        p.first().let {
            this.setPadding(it, it, it, it)
        }
    } else if (p.size >= 4) {
        this.setPadding(p[0], p[1], p[2], p[3])
    } else {
        throw Exception("Unsupported size for padding")
    }
}
