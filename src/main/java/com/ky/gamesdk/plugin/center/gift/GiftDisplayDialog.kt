/*
 * Shows one gift in a dialog: its icon, content, optional usage text and code, with a button that
 * copies the code. newInstance puts the gift into the fragment arguments as a Parcelable, and
 * onCreate reads it back into mGift. onViewCreated then binds the views from mGift. As a result,
 * the dialog must be built through newInstance, or onCreate throws.
 */
package com.ky.gamesdk.plugin.center.gift

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ky.gamesdk.plugin.base.ktx.copyText
import com.ky.gamesdk.plugin.base.ktx.loadFormUrl
import com.ky.gamesdk.plugin.base.ktx.requireContext
import com.ky.gamesdk.plugin.base.ktx.toast
import com.ky.gamesdk.plugin.center.BaseMinWidthDialog
import com.ky.gamesdk.plugin.center.R
import com.ky.gamesdk.plugin.center.internal.Gift

internal class GiftDisplayDialog : BaseMinWidthDialog() {

    companion object {
        private const val KEY_GIFT = "GIFT"

        /**
         * Fragment arguments are kept when the system recreates the fragment, so the gift is still
         * there after, for example, a rotation.
         */
        fun newInstance(gift: Gift): GiftDisplayDialog {
            return GiftDisplayDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_GIFT, gift)
                }
            }
        }
    }

    /**
     * Set in onCreate, which runs before onViewCreated reads it.
     */
    private lateinit var mGift: Gift

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gift = arguments?.getParcelable<Gift>(KEY_GIFT)
        // With no gift in the arguments, creation fails here and not later with a null.
        mGift = gift ?: throw IllegalArgumentException("what the fuck")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_gift_show, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val icon = view.findViewById<ImageView>(R.id.gift_icon)
        val content = view.findViewById<TextView>(R.id.gift_content)
        val usage = view.findViewById<TextView>(R.id.gift_usage)
        val code = view.findViewById<TextView>(R.id.gift_code)

        icon.loadFormUrl(mGift.icon)
        content.text = mGift.content
        // A TextView scrolls a marquee only while it is selected.
        content.isSelected = true
        // A null or empty usage hides the whole view instead of leaving a blank line.
        if (mGift.usage.isNullOrEmpty()) {
            usage.visibility = View.GONE
        } else {
            usage.text = mGift.usage
        }

        code.text = mGift.code
        view.findViewById<View>(R.id.copy_gift_code).setOnClickListener {
            requireContext().copyText(mGift.code)
            // The toast tells the user that the gift code was copied to the clipboard.
            toast("礼包码已复制到剪切板")
        }

        view.findViewById<View>(R.id.abc_close).setOnClickListener {
            dismiss()
        }
    }

    fun show(fm: FragmentManager) {
        // Shows the dialog with no tag, so it can't be found again with findFragmentByTag.
        super.show(fm, null)
    }

}
