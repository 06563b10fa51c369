/*
 * Hosts the gift list and swaps in the claimed-gifts list when the gift box view is tapped. The
 * box is hidden while that list is shown and becomes visible again on back. The base class
 * provides the loading indicator that GiftListFragment drives while a claim runs.
 */
package com.ky.gamesdk.plugin.center.gift

import android.content.Intent
import android.app.Activity
import android.os.Bundle
import android.view.View
import com.ky.gamesdk.plugin.base.ktx.replaceFragment
import com.ky.gamesdk.plugin.center.BaseLoadIndicatorActivity
import com.ky.gamesdk.plugin.center.R

class GiftsActivity : BaseLoadIndicatorActivity() {

    private lateinit var mGiftsBox: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gifts)
        mGiftsBox = findViewById(R.id.gift_box)
        mGiftsBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The box is hidden while the claimed-gifts list is up. This replace passes true,
                // unlike the initial one below, and onBackPressed counts on that back-stack entry.
                mGiftsBox.visibility = View.GONE
                replaceFragment(R.id.container, GotGiftListFragment.newInstance(), true)
            }

        })
        findViewById<View>(R.id.abc_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        // The initial list is placed with false as the third argument.
        replaceFragment(R.id.container, GiftListFragment.newInstance(), false)
    }

    override fun onBackPressed() {
        // A back-stack entry means the claimed list is showing, so the box is restored before the
        // super call leaves that list.
        if (supportFragmentManager.backStackEntryCount > 0) {
            mGiftsBox.visibility = View.VISIBLE
        }
        super.onBackPressed()
    }

    companion object {
        fun starter(ctx: Activity) {
            ctx.startActivity(Intent(ctx, GiftsActivity::class.java))
        }
    }
}
