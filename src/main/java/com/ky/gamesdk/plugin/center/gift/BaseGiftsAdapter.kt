/*
 * Shows a fixed list of gifts as list rows, each with an icon, title, content, a remaining-percent
 * bar and a claim/view button. getView inflates a row only when no recycled view is given, and
 * caches its child views in a GiftItemHolder kept in the view's tag. bindGift then fills that
 * holder from the gift at the same position. Button taps go to whatever handler
 * setItemClickHandler last set.
 */
package com.ky.gamesdk.plugin.center.gift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.ky.gamesdk.plugin.base.ktx.loadFormUrl
import com.ky.gamesdk.plugin.center.ItemActionHandler
import com.ky.gamesdk.plugin.center.R
import com.ky.gamesdk.plugin.center.internal.Gift

internal abstract class BaseGiftsAdapter(protected val gifts: List<Gift>) : BaseAdapter() {

    /**
     * Stays null until setItemClickHandler is called; button taps before then are ignored.
     */
    private var mItemClickHandler: ItemActionHandler<in Gift>? = null

    fun setItemClickHandler(itemActionHandler: ItemActionHandler<in Gift>) {
        mItemClickHandler = itemActionHandler
    }

    override fun getCount(): Int {
        return gifts.size
    }

    override fun getItem(position: Int): Gift {
        return gifts[position]
    }

    /**
     * The id is just the position, not a value taken from the Gift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: GiftItemHolder?
        if (convertView == null) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gift, parent, false)
            holder = GiftItemHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // If a recycled view carries some other tag, holder is null and the view is returned
            // without new data.
            holder = view.tag as? GiftItemHolder
        }
        if (holder != null) {
            bindGift(holder, position)
        }
        return view
    }

    private fun bindGift(holder: GiftItemHolder, position: Int) {
        val gift = getItem(position)
        holder.icon.loadFormUrl(gift.icon)
        holder.title.text = gift.title
        holder.content.text = gift.content
        val residuePercent = gift.residuePercent
        holder.residueBar.progress = residuePercent
        // The same value drives the bar and the label, and "%%" prints a literal percent sign, so
        // 37 gives "剩余37%".
        holder.residue.text = String.format("剩余%d%%", residuePercent)
        // The checked state and the label both follow got(): a claimed gift shows "查看", an
        // unclaimed one "领取".
        holder.getBtn.isChecked = gift.got()
        holder.getBtn.text = if (gift.got()) "查看" else "领取"
        // The listener is set again on every bind, so a recycled row reports its current gift and
        // position rather than an old one.
        holder.getBtn.setOnClickListener {
            mItemClickHandler?.onItemClick(gift, position)
        }
    }

    /**
     * Looks up each child view once per inflated row, so later binds skip findViewById.
     */
    class GiftItemHolder(view: View) {
        val icon: ImageView = view.findViewById(R.id.gift_icon)
        val title: TextView = view.findViewById(R.id.gift_title)
        val residueBar: ProgressBar = view.findViewById(R.id.gift_residue_bar)
        val residue: TextView = view.findViewById(R.id.gift_residue)
        val content: TextView = view.findViewById(R.id.gift_content)
        val getBtn: CheckedTextView = view.findViewById(R.id.gift_get)
    }
}
