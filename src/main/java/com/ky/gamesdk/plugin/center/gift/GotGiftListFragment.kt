/*
 * Loads the gifts the current user has already claimed for this app and shows them in a list,
 * switching the multi-state base view between content, empty and error states. Both
 * onActivityCreated and onRetry start loadGotGifts. Its Retrofit callback sorts the response into
 * an outcome and either switches state or passes the list to showGotGifts. showGotGifts builds a
 * new GotGiftsAdapter for each successful load and sends item clicks to a GiftDisplayDialog.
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
import com.ky.gamesdk.plugin.base.ktx.requireActivity
import com.ky.gamesdk.plugin.center.BaseMultiStateFragment
import com.ky.gamesdk.plugin.center.ItemActionHandler
import com.ky.gamesdk.plugin.center.R
import com.ky.gamesdk.plugin.center.internal.Gift
import com.ky.gamesdk.plugin.center.internal.httpApi
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GotGiftListFragment : BaseMultiStateFragment() {
    /**
     * Set in onContentViewCreated and read by showGotGifts, so the content view must exist before
     * a successful load returns, or reading this lateinit throws.
     */
    private lateinit var mListView: ListView
    private lateinit var mAdapter: GotGiftsAdapter

    companion object {
        fun newInstance(): GotGiftListFragment = GotGiftListFragment()
    }

    override fun onCreateContentView(layoutInflater: LayoutInflater): View =
        layoutInflater.inflate(R.layout.abc_list, null, false)

    override fun onContentViewCreated(contentView: View) {
        mListView = contentView as ListView
        // A transparent selector removes the default highlight shown when a row is pressed.
        mListView.selector = ColorDrawable(Color.TRANSPARENT)
    }

    /**
     * Retry sends the same request as the first load and resets no other state.
     */
    override fun onRetry() {
        loadGotGifts()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadGotGifts()
    }

    private fun loadGotGifts() {
        // The call goes through superviseCall before it is enqueued, and both callbacks first
        // check whether it was canceled.
        superviseCall(httpApi.loadMyGifts())
            .enqueue(object : Callback<ApiResponse<List<Gift>>> {
                override fun onResponse(
                    call: Call<ApiResponse<List<Gift>>>,
                    resp: Response<ApiResponse<List<Gift>>>
                ) {
                    // A canceled call returns here without changing the screen state.
                    if (call.isCanceled) return

                    // A non-2xx HTTP status goes straight to the error state, before the body is
                    // read.
                    if (!resp.isSuccessful) {
                        ApiResult.Error("服务器不稳定，请稍后重试")
                        switchToErrorState()
                        return
                    }

                    val response = resp.body()
                    if (response == null) {
                        ApiResult.Error("网络连接失败，请稍后重试")
                        switchToErrorState()
                        return
                    }

                    // Any nonzero business code is treated as failure, even if data is also
                    // present.
                    if (response.code != 0) {
                        ApiResult.Error(response.message, response.code)
                        switchToErrorState()
                        return
                    }

                    // Null data leads to the empty state, and a non-null list goes to
                    // showGotGifts. That method also sends an empty list to the empty state, so
                    // code 0 with data [] ends up empty as well.
                    when (val result = if (response.data == null) ApiResult.Nil else ApiResult.Success(response.data)) {
                        is ApiResult.Nil -> switchToEmptyState()

                        is ApiResult.Success -> showGotGifts(result.data)

                        is ApiResult.Error -> switchToErrorState()
                    }
                }

                override fun onFailure(call: Call<ApiResponse<List<Gift>>>, tr: Throwable) {
                    tr.printStackTrace()

                    // The stack trace is printed even for canceled calls, but a canceled call
                    // never changes the state.
                    if (call.isCanceled) return

                    ApiResult.Error(if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试")
                    switchToErrorState()
                }
            })
    }

    private fun showGotGifts(gifts: List<Gift>) {
        if (gifts.isEmpty()) {
            switchToEmptyState()
            return
        }

        switchToContentState()

        // Each successful load, including one after a retry, replaces the previous adapter instead
        // of updating it.
        mAdapter = GotGiftsAdapter(gifts).also { adapter ->
            adapter.setItemClickHandler(object : ItemActionHandler<Gift> {
                override fun onItemClick(item: Gift, position: Int) {
                    handleGiftItemClick(item)
                }
            })
        }
        mListView.adapter = mAdapter
    }

    /**
     * Needs the fragment to be attached, because requireActivity supplies the
     * supportFragmentManager that shows the dialog.
     */
    private fun handleGiftItemClick(gift: Gift) {
        GiftDisplayDialog.newInstance(gift)
            .show(requireActivity().supportFragmentManager)
    }
}
