/*
 * Shows the user profile page inside the center host, filling its fields from
 * PluginCache.userProfile. onViewCreated sets nickname and birthday once and wires the avatar,
 * nickname, bill and birthday rows to navigation. Avatar changes open AlterAvatarActivity; the
 * other rows go through hostImpl. onActivityCreated sets the host title. The avatar is reloaded on
 * every onResume, so it picks up whatever PluginCache holds on return, while nickname and birthday
 * refresh only when the view is recreated.
 */
package com.ky.gamesdk.plugin.center

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.ktx.loadFormUrl
import com.ky.gamesdk.plugin.base.ktx.requireActivity

class UserProfileFragment : BaseCenterFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val nickname = view.findViewById<TextView>(R.id.nickname)
        val birthday = view.findViewById<TextView>(R.id.birthday)

        val userProfile = PluginCache.userProfile

        // A null or empty value shows a "not set" placeholder instead of a blank field, and the
        // birthday below does the same.
        nickname.text = if (TextUtils.isEmpty(userProfile.nickname)) "未设置" else userProfile.nickname
        birthday.text = if (TextUtils.isEmpty(userProfile.birthday)) "未设置" else userProfile.birthday


        view.findViewById<View>(R.id.alter_avatar).setOnClickListener {
            AlterAvatarActivity.starter(requireActivity())
        }

        view.findViewById<View>(R.id.alter_nickname).setOnClickListener {
            hostImpl.showAlterNicknameFragment()
        }

        view.findViewById<View>(R.id.bill).setOnClickListener {
            hostImpl.showBillFragment()
        }

        view.findViewById<View>(R.id.set_birthday).setOnClickListener {
            hostImpl.showSetBirthdayFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hostImpl.setCenterTitle(R.string.title_user_profile)
    }

    override fun onResume() {
        super.onResume()
        val userProfile = PluginCache.userProfile
        // view is null after the view is destroyed, so the load is skipped then, and a missing
        // avatar view is skipped too.
        view?.apply {
            this.findViewById<ImageView>(R.id.avatar)?.loadFormUrl(userProfile.avatar)
        }
    }

    companion object {
        fun newInstance(): UserProfileFragment {
            return UserProfileFragment()
        }
    }
}
