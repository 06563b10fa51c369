/*
 * Lets the user pick a birthday on a date picker, submits it to the server and copies the saved
 * value into PluginCache.userProfile. The picker listener keeps mPickedBirthday current. The
 * submit button sends it through httpApi.setBirthday, and the async callback chooses between an
 * error toast and success. On success the cached birthday is written, so a later visit finds it
 * set, opens the picker on that date and disables the submit button.
 */
package com.ky.gamesdk.plugin.center

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ky.gamesdk.internal.api.ApiResponse
import com.ky.gamesdk.internal.api.ApiResult
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.ktx.requireActivity
import com.ky.gamesdk.plugin.base.ktx.requireContext
import com.ky.gamesdk.plugin.base.ktx.toast
import com.ky.gamesdk.plugin.base.widget.LoadingButton
import com.ky.gamesdk.plugin.center.internal.httpApi
import com.ky.gamesdk.plugin.center.widget.picker.DatePicker

import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SetBirthdayFragment : BaseCenterFragment() {
    companion object {
        fun newInstance(): SetBirthdayFragment {
            return SetBirthdayFragment()
        }
    }

    private lateinit var mDatePicker: DatePicker
    private lateinit var mSubmitBtn: LoadingButton

    /**
     * Date text sent to the server in year-month-day form. It stays empty until the picker reports
     * a change, and setBirthday refuses to submit while it is empty.
     */
    private var mPickedBirthday: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_set_birthday, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mDatePicker = view.findViewById(R.id.date_picker)
        mDatePicker.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_text_primary))
        mDatePicker.setFlagTextColor(ContextCompat.getColor(requireContext(), R.color.color_text_primary))
        mDatePicker.setBackground(ContextCompat.getColor(requireContext(), R.color.color_background))
        mDatePicker.setOnDateChangedListener(object : DatePicker.OnDateChangedListener {
            override fun onDateChanged(picker: DatePicker, year: Int, month: Int, day: Int) {
                // Zero-pads month and day to two digits, so year 1990, month 3, day 7 gives
                // "1990-03-07". The numbers are used as the picker delivers them.
                mPickedBirthday = "%d-%02d-%02d".format(year, month, day)
            }
        })

        mSubmitBtn = view.findViewById(R.id.abc_submit)
        mSubmitBtn.setText("提交")
        val birthday = PluginCache.userProfile.birthday
        // A cached birthday disables the button and moves the picker to that date. It is parsed
        // with the same yyyy-MM-dd shape the listener produces.
        if (!birthday.isNullOrEmpty()) {
            mSubmitBtn.isEnabled = false
            @Suppress("SimpleDateFormat")
            mDatePicker.setDate(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday))
        }
        mSubmitBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setBirthday()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hostImpl.setCenterTitle(R.string.set_birthday)
    }

    private fun setBirthday() {
        // Empty means the picker has not reported a date, so no request is made and the user is
        // prompted instead.
        if (mPickedBirthday.isEmpty()) {
            toast("请选择您的生日")
            return
        }
        // Every callback path clears this loading state except the early returns for a cancelled
        // call.
        mSubmitBtn.showLoading()

        httpApi.setBirthday(mPickedBirthday).superviseCall()
            .enqueue(object : Callback<ApiResponse<Void>> {
                override fun onFailure(call: Call<ApiResponse<Void>>, t: Throwable) {
                    t.printStackTrace()
                    // A cancelled call returns before touching the button, so its loading state is
                    // left as is.
                    if (call.isCanceled) {
                        return
                    }
                    mSubmitBtn.hideLoading()

                    // Timeouts get their own message, and every other transport failure shares the
                    // generic connection message.
                    val err = if (t is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试"
                    requireContext()?.toast(ApiResult.Error(err).error)
                }

                override fun onResponse(
                    call: Call<ApiResponse<Void>>,
                    resp: Response<ApiResponse<Void>>
                ) {
                    if (call.isCanceled) {
                        return
                    }
                    mSubmitBtn.hideLoading()
                    // A status outside 2xx is reported before the body is read. A missing body
                    // then gets the connection-failure message.
                    if (!resp.isSuccessful) {
                        requireContext()?.toast(ApiResult.Error("服务器不稳定，请稍后重试").error)
                        return
                    }

                    val body: ApiResponse<Void> = resp.body() ?: run {
                        requireContext()?.toast(ApiResult.Error("网络连接失败，请稍后重试").error)
                        return
                    }

                    // A non-zero code is an application error, and the server's message and code
                    // go into the toast.
                    if (body.code != 0) {
                        requireContext()?.toast(ApiResult.Error(body.message, body.code).error)
                        return
                    }

                    // A response with null data becomes ApiResult.Nil, a success like any other,
                    // since the data is typed Void.
                    val result: ApiResult<Void> = body.data?.let {
                        ApiResult.Success(it)
                    } ?: ApiResult.Nil

                    // Both success shapes are handled alike. The user sees a confirmation, the
                    // picked string is stored in the cache so the form reopens locked, and the
                    // fragment is left through the activity's back handling.
                    when (result) {
                        is ApiResult.Error -> requireContext()?.toast(result.error)
                        is ApiResult.Success, ApiResult.Nil -> {
                            toast("生日设置成功")
                            PluginCache.userProfile.birthday = mPickedBirthday
                            requireActivity().onBackPressed()
                        }
                    }
                }
            })
    }
}
