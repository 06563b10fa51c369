/*
 * Shows the user's gift list, loaded from the gift API, and lets the user view a claimed code or
 * claim a new gift. loadGifts runs when the host activity is created and again on retry. Its
 * response picks the error, empty or content state of the multi-state base fragment. Tapping a row
 * either opens the code dialog or goes through takeGift, which may first send the user to mobile
 * binding or real-name authentication before realTakeGift claims the gift. A successful claim
 * writes the returned code into the shown Gift object and refreshes the adapter, so the list is
 * not reloaded.
 */
package com.ky.gamesdk.plugin.center.gift

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import com.ky.gamesdk.internal.api.ApiResponse
import com.ky.gamesdk.internal.api.ApiResult
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.ktx.requireActivity
import com.ky.gamesdk.plugin.base.ktx.requireContext
import com.ky.gamesdk.plugin.base.ktx.toast
import com.ky.gamesdk.plugin.center.BaseMultiStateFragment
import com.ky.gamesdk.plugin.center.BindMobileOrRealnameAuthObservable
import com.ky.gamesdk.plugin.center.ItemActionHandler
import com.ky.gamesdk.plugin.center.R
import com.ky.gamesdk.plugin.center.UserCenterActivity
import com.ky.gamesdk.plugin.center.internal.Gift
import com.ky.gamesdk.plugin.center.internal.GiftCode
import com.ky.gamesdk.plugin.center.internal.GiftsWrap
import com.ky.gamesdk.plugin.center.internal.httpApi
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GiftListFragment : BaseMultiStateFragment() {

    /**
     * Assigned only when showGifts gets a non-empty list. realTakeGift reads it after a claim, and
     * a claim can only start from a row of this adapter.
     */
    private lateinit var mAdapter: GiftsAdapter
    private lateinit var mListView: ListView

    override fun onCreateContentView(layoutInflater: LayoutInflater): View {
        return layoutInflater.inflate(R.layout.abc_list, null, false)
    }

    override fun onContentViewCreated(contentView: View) {
        // The root of the inflated layout must be a ListView, or this cast throws.
        mListView = contentView as ListView
        // A transparent selector draws nothing behind tapped rows.
        mListView.selector = ColorDrawable(Color.TRANSPARENT)
    }

    /**
     * Retry repeats the whole list request from scratch.
     */
    override fun onRetry() {
        loadGifts()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The list is first requested once the host activity has been created.
        loadGifts()
    }

    private fun loadGifts() {
        // The call goes through superviseCall before it is enqueued. Both callbacks return early
        // when the call was cancelled, so a cancelled request leaves the views untouched.
        superviseCall(httpApi.loadGifts()).enqueue(object : retrofit2.Callback<ApiResponse<GiftsWrap>?> {

            override fun onFailure(call: Call<ApiResponse<GiftsWrap>?>, tr: Throwable) {
                tr.printStackTrace()
                if (call.isCanceled) {
                    return
                }
                // A SocketTimeoutException picks the timeout message and any other failure picks
                // the generic one. The screen switches to the error state in both cases.
                val error = ApiResult.Error(
                        if (tr is SocketTimeoutException)
                            "网络连接超时，请稍后重试"
                        else
                            "网络连接失败，请稍后重试"
                )
                switchToErrorState()
            }

            override fun onResponse(call: Call<ApiResponse<GiftsWrap>?>, resp: Response<ApiResponse<GiftsWrap>?>) {
                if (call.isCanceled) {
                    return
                }
                // A non-2xx HTTP status goes straight to the error state.
                if (!resp.isSuccessful) {
                    val error = ApiResult.Error("服务器不稳定，请稍后重试")
                    switchToErrorState()
                    return
                }
                val apiResponse = resp.body()
                // A 2xx reply with a null body is treated like a network failure.
                if (apiResponse == null) {
                    val error = ApiResult.Error("网络连接失败，请稍后重试")
                    switchToErrorState()
                    return
                }
                // Any nonzero server code counts as an error, even when data is present.
                if (apiResponse.code != 0) {
                    val error = ApiResult.Error(apiResponse.message, apiResponse.code)
                    switchToErrorState()
                    return
                }
                // With code 0, null data maps to Nil (empty state) and non-null data maps to
                // Success.
                val result = if (apiResponse.data == null) {
                    ApiResult.Nil
                } else {
                    ApiResult.Success(apiResponse.data)
                }
                when (result) {
                    is ApiResult.Success -> {
                        result.data.apply {
                            // An empty gift list inside a successful reply still ends in the empty
                            // state, through showGifts.
                            showGifts(gifts)
                        }
                    }
                    is ApiResult.Error -> {
                        switchToErrorState()
                    }
                    is ApiResult.Nil -> {
                        switchToEmptyState()
                    }
                }
            }
        })
    }

    /**
     * Each non-empty list builds a new adapter, so a retry after success rebuilds the rows from
     * the fresh list.
     */
    private fun showGifts(gifts: List<Gift>) {
        if (gifts.isEmpty()) {
            switchToEmptyState()
        } else {
            switchToContentState()
            mAdapter = GiftsAdapter(gifts).apply {
                setItemClickHandler(object : ItemActionHandler<Gift> {
                    override fun onItemClick(item: Gift, position: Int) {
                        handleGiftItemClick(item)
                    }

                })
            }
            mListView.adapter = mAdapter
        }
    }

    private fun handleGiftItemClick(gift: Gift) {
        // got() decides the path: claimed gifts show their code, and unclaimed ones start a claim.
        if (gift.got()) {
            showGiftCode(gift)
        } else {
            takeGift(gift)
        }
    }

    private fun showGiftCode(giftBag: Gift) {
        // The dialog is shown on the host activity's fragment manager, not this fragment's child
        // manager.
        GiftDisplayDialog.newInstance(giftBag).show(requireActivity().supportFragmentManager)
    }

    private fun takeGift(gift: Gift) {
        if (gift.type == 5) {//绑定手机
            // A null or empty mobile number counts as not bound.
            if (PluginCache.userProfile.mobile.isNullOrEmpty()) {//未绑定手机
                startBindMobile()
            } else {
                realTakeGift(gift)
            }
        } else if (gift.type == 6) {//实名认证
            if (PluginCache.userProfile.isRealnameAuth) {
                realTakeGift(gift)
            } else {
                startRealnameAuth()
            }
        } else {
            // Any other type is claimed with no precondition.
            realTakeGift(gift)
        }
    }

    private fun startBindMobile() {
        // The observable is notified first. Then the user center is opened with the bind-mobile
        // action and the host activity is finished.
        BindMobileOrRealnameAuthObservable.onBindMobile()
        requireActivity().let {
            UserCenterActivity.starter(it, UserCenterActivity.ACTION_BIND_MOBILE)
            it.finish()
        }
    }

    private fun startRealnameAuth() {
        // This follows the same sequence as startBindMobile, but uses the real-name action.
        BindMobileOrRealnameAuthObservable.onRealnameAuth()
        requireActivity().let {
            UserCenterActivity.starter(it, UserCenterActivity.ACTION_REALNAME_AUTH)
            it.finish()
        }
    }

    /**
     * The host must be GiftsActivity, or the cast throws. The indicator shown here is dismissed in
     * both callbacks unless the call was cancelled.
     */
    private fun realTakeGift(gift: Gift) {
        (requireActivity() as GiftsActivity).showLoadIndicator()
        val call = httpApi.takeGift(gift.id).apply {
            superviseCall(this)
        }
        call.enqueue(object : retrofit2.Callback<ApiResponse<GiftCode>?> {

            override fun onFailure(call: Call<ApiResponse<GiftCode>?>, tr: Throwable) {
                tr.printStackTrace()
                // A cancelled call returns before dismissing the indicator.
                if (call.isCanceled) {
                    return
                }
                (requireActivity() as GiftsActivity).dismissLoadIndicator()
                // Failures here show a toast instead of switching state, so the list stays visible
                // and the gift is unchanged.
                val error = ApiResult.Error(
                        if (tr is SocketTimeoutException)
                            "网络连接超时，请稍后重试"
                        else
                            "网络连接失败，请稍后重试"
                )
                requireContext()?.let {
                    toast(it, error.error)
                }
            }

            override fun onResponse(call: Call<ApiResponse<GiftCode>?>, resp: Response<ApiResponse<GiftCode>?>) {
                if (call.isCanceled) {
                    return
                }
                (requireActivity() as GiftsActivity).dismissLoadIndicator()
                // Each failed check shows a toast with its message and returns without touching
                // the gift.
                if (!resp.isSuccessful) {
                    val error = ApiResult.Error("服务器不稳定，请稍后重试")
                    requireContext()?.let {
                        toast(it, error.error)
                    }
                    return
                }
                val apiResponse = resp.body()
                if (apiResponse == null) {
                    val error = ApiResult.Error("网络连接失败，请稍后重试")
                    requireContext()?.let {
                        toast(it, error.error)
                    }
                    return
                }
                if (apiResponse.code != 0) {
                    val error = ApiResult.Error(apiResponse.message, apiResponse.code)
                    requireContext()?.let {
                        toast(it, error.error)
                    }
                    return
                }
                val result = if (apiResponse.data == null) {
                    ApiResult.Nil
                } else {
                    ApiResult.Success(apiResponse.data)
                }
                // Success stores the code. Error shows a toast. Nil, meaning code 0 with null
                // data, does nothing beyond the indicator that was already dismissed.
                when (result) {
                    is ApiResult.Success -> {
                        result.data.apply {
                            // The code is written onto the same Gift instance the adapter holds,
                            // and notifyDataSetChanged redraws the rows from it.
                            gift.code = this.code
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                    is ApiResult.Error -> {
                        requireContext()?.let {
                            toast(it, result.error)
                        }
                    }
                    is ApiResult.Nil -> {
                    }
                }
            }
        })
    }


    companion object {
        /**
         * Takes no arguments, so no state is carried in the fragment.
         */
        fun newInstance(): GiftListFragment {
            return GiftListFragment()
        }
    }
}
