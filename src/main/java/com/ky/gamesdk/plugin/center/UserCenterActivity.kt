/*
 * Hosts the user-center screens as fragments swapped into one container. It also serves as the
 * UserCenterHost that those fragments call to navigate, retitle the bar, and show or hide a
 * loading dialog. The launch intent's action picks the first fragment, and each show method then
 * replaces whatever the container holds. handleBack finishes the activity rather than popping the
 * last back-stack entry. An observer registered in onCreate and removed in onDestroy closes the
 * activity whenever bind-mobile or real-name auth reports completion.
 */
package com.ky.gamesdk.plugin.center

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.annotation.StringRes
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.ky.gamesdk.plugin.base.cardview.CardView
import com.ky.gamesdk.plugin.base.ktx.replaceFragment
import com.ky.gamesdk.plugin.base.ui.HomePressListeningActivity
import com.ky.gamesdk.plugin.base.ui.LoadIndicatorDialog
import com.ky.gamesdk.plugin.center.bill.BillFragment
import com.ky.gamesdk.plugin.center.gift.GiftsActivity
import com.ky.gamesdk.plugin.center.internal.Message
import com.ky.gamesdk.plugin.center.message.MessageDetailFragment
import com.ky.gamesdk.plugin.center.message.MessagesFragment

import java.util.Observable
import java.util.Observer

/**
 * 用户中心
 *
 */
class UserCenterActivity : HomePressListeningActivity(), UserCenterHost, LoadIndicatorDialog.OnCancelListener {
    companion object {

        /**
         * These are action codes read in onCreate. Any other value, or a missing extra (which
         * reads as 0), opens the main user-center fragment.
         */
        const val ACTION_REALNAME_AUTH: Int = 51

        const val ACTION_BIND_MOBILE: Int = 34

        const val KEY_ACTION = "ACTION"

        private const val TAG = "UserCenterActivity"

        private val CONTAINER_ID = R.id.container

        /**
         * Launches the activity with an action code that onCreate turns into its first fragment.
         */
        fun starter(ctx: Context, action: Int) {
            val intent = Intent(ctx, UserCenterActivity::class.java)
            intent.putExtra(KEY_ACTION, action)
            // Adding new task flag.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // NEW_TASK lets this start from a Context that is not an Activity, which Android
            // otherwise rejects.
            ctx.startActivity(intent)
        }
    }

    private lateinit var mContainerParent: CardView

    private lateinit var mTitleText: TextView

    private lateinit var mTitleBarCustomContainer: FrameLayout

    /**
     * Finishes on any notification, ignoring both the observable and the argument.
     */
    private val bindMobileOrRealnameAuthObserver = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)
        mContainerParent = findViewById(R.id.container_parent)
        mTitleText = findViewById(R.id.abc_title)
        mTitleBarCustomContainer = findViewById(R.id.title_custom_container)
        findViewById<View>(R.id.abc_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                handleBack()
            }
        })
        findViewById<View>(R.id.back_to_game).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // ACTION_BIND_MOBILE opens the bind-mobile fragment with action 1 through the same method
        // that fragments call via the host interface.
        when (intent.getIntExtra(KEY_ACTION, 0)) {
            ACTION_REALNAME_AUTH -> showRealnameAuth()
            ACTION_BIND_MOBILE -> showBindMobileFragment(1)
            else -> showUserCenterFragment()
        }

        // 观察绑定手机/实名认证的完成回调
        BindMobileOrRealnameAuthObservable.addObserver(bindMobileOrRealnameAuthObserver)
    }

    override fun onBackPressed() {
        handleBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here keeps the observable from holding the observer, and through it this
        // activity, after destruction.
        BindMobileOrRealnameAuthObservable.deleteObserver(bindMobileOrRealnameAuthObserver)
    }

    private fun showUserCenterFragment() {
        replaceFragment(CONTAINER_ID, UserCenterFragment.newInstance(), true)
    }

    override fun setCenterTitle(title: String) {
        mTitleText.text = title
    }

    override fun setCenterTitle(@StringRes res: Int) {
        mTitleText.setText(res)
    }

    /**
     * The custom view takes the title's place. Calling this twice stacks both views, and
     * removeTitleBarCustomView clears all of them and shows the title again.
     */
    override fun addTitleBarCustomView(view: View) {
        mTitleText.visibility = View.GONE
        mTitleBarCustomContainer.addView(view)
    }

    override fun removeTitleBarCustomView() {
        mTitleBarCustomContainer.removeAllViews()
        mTitleText.visibility = View.VISIBLE
    }

    override fun startGiftsActivity() {
        GiftsActivity.starter(this)
    }

    /**
     * Like every show method here, this passes true to replaceFragment. handleBack decides from
     * the fragment manager's back-stack count whether to pop or finish.
     */
    override fun showMessagesFragment() {
        replaceFragment(CONTAINER_ID, MessagesFragment.newInstance(), true)
    }

    override fun showMessageDetail(message: Message) {
        replaceFragment(CONTAINER_ID, MessageDetailFragment.newInstance(message.content), true)
    }

    override fun showUserProfileFragment() {
        replaceFragment(CONTAINER_ID, UserProfileFragment.newInstance(), true)
    }

    override fun showAccountSecurityFragment() {
        replaceFragment(CONTAINER_ID, AccountSecurityFragment.newInstance(), true)
    }

    override fun showContactServiceFragment() {
        replaceFragment(CONTAINER_ID, ContactServiceFragment.newInstance(), true)
    }

    override fun showBillFragment() {
        replaceFragment(CONTAINER_ID, BillFragment.newInstance(), true)
    }

    override fun showAboutUsFragment() {
        replaceFragment(CONTAINER_ID, AboutUsFragment.newInstance(), true)
    }

    override fun showAlterNicknameFragment() {
        replaceFragment(CONTAINER_ID, AlterNicknameFragment.newInstance(), true)
    }

    override fun showSetBirthdayFragment() {
        replaceFragment(CONTAINER_ID, SetBirthdayFragment.newInstance(), true)
    }

    override fun showBindMobileFragment(action: Int) {
        replaceFragment(CONTAINER_ID, BindOrAlterMobileFragment.newInstance(action), true)
    }

    override fun showAlterPasswordFragment() {
        replaceFragment(CONTAINER_ID, AlterPasswordFragment.newInstance(), true)
    }

    override fun showRealnameAuth(fromSecurity: Boolean) {
        replaceFragment(CONTAINER_ID, RealNameAuthFragment.newInstance(), true)
    }

    override fun showLoadIndicator() {
        val dialog = LoadIndicatorDialog.newInstance()
        // The dialog is not cancelable, so it stays until dismissLoadIndicator runs, and onCancel
        // is left empty.
        dialog.isCancelable = false
        dialog.show(supportFragmentManager)
    }

    override fun dismissLoadIndicator() {
        // Looks the dialog up by the tag "LoadIndicatorDialog". If no fragment under that tag is a
        // LoadIndicatorDialog, the call does nothing.
        val dialog = supportFragmentManager.findFragmentByTag("LoadIndicatorDialog")
        if (dialog is LoadIndicatorDialog) {
            dialog.dismiss()
        }
    }

    private fun handleBack() {
        val fragmentManager = supportFragmentManager
        // Popping the only remaining entry would leave the container empty, so the activity
        // finishes instead. For example, launched with ACTION_BIND_MOBILE, one back press closes
        // it. With more entries, the default handling pops the top fragment.
        if (fragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Required by LoadIndicatorDialog.OnCancelListener. A cancel needs no action here.
     */
    override fun onCancel(dialog: DialogInterface) {
        // do nothing
    }
}
