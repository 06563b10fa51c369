/*
 * Shows the user's pay records in a paged list. The first page loads when the activity is created,
 * and each later page loads when the list is scrolled to its last row. loadPayRecords requests the
 * page number held in mLoadedPage and sorts each outcome into records, no data or failure, then
 * hands it to handlePayRecords or handleLoadFail. For the first page an outcome switches the
 * MultiStateLayout between its content, empty and error views. For a later page it only changes
 * the list footer through updateLoadState. mLoadState and mLoadedPage are shared by the scroll
 * listener and the callbacks and decide whether, and which, page is asked for next.
 */
package com.ky.gamesdk.plugin.center.bill

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView
import com.ky.gamesdk.internal.api.ApiResponse
import com.ky.gamesdk.internal.api.ApiResult
import com.ky.gamesdk.plugin.center.BaseCenterFragment
import com.ky.gamesdk.plugin.center.R
import com.ky.gamesdk.plugin.center.internal.PayRecord
import com.ky.gamesdk.plugin.center.internal.httpApi
import com.ky.gamesdk.plugin.center.widget.MultiStateLayout
import com.ky.gamesdk.plugin.center.widget.showContent
import com.ky.gamesdk.plugin.center.widget.showEmpty
import com.ky.gamesdk.plugin.center.widget.showError
import com.ky.gamesdk.util.Logger
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BillFragment : BaseCenterFragment() {
    companion object {
        private const val TAG = "BillFragment"

        /**
         * These states only govern pages after the first. IDLE lets the scroll listener ask for a
         * page, LOADING blocks it while a request is out, ERROR allows a retry and COMPLETE stops
         * further scroll requests.
         */
        private const val STATE_IDLE = 0
        private const val STATE_LOADING = 1
        private const val STATE_ERROR = 2
        private const val STATE_COMPLETE = 3

        fun newInstance(): BillFragment {
            return BillFragment()
        }
    }

    /**
     * Only first-page outcomes switch this layout between its content, empty and error views.
     */
    private lateinit var multiStateLayout: MultiStateLayout
    private lateinit var mListView: ListView
    private lateinit var mAdapter: BillAdapter
    /**
     * The footer is built in onCreateView but is added to the list only when the first page comes
     * back full.
     */
    private lateinit var mFooter: View
    private lateinit var mLoadIndicator: View
    private lateinit var mLoadStateText: TextView
    /**
     * This is the number of the next page to request. It starts at 1 and grows by one only after
     * handlePayRecords has taken a page, so a failed or empty request asks for the same number
     * again.
     */
    private var mLoadedPage = 1
    private var mLoadState = STATE_IDLE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The footer is inflated without a parent because addFooterView attaches it later. Its
        // indicator and text views are kept for updateLoadState.
        mFooter = inflater.inflate(R.layout.abc_load_more, null, false).apply {
            mLoadIndicator = findViewById(R.id.indicator)
            mLoadStateText = findViewById(R.id.load_state_text)
        }
        return inflater.inflate(R.layout.fragment_bill, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(R.id.multi_state_layout)
        // The reload button runs a first-page load again. Since a failure leaves mLoadedPage
        // unchanged, the same page number is requested.
        multiStateLayout.setOnReloadClickListener {
            loadPayRecords()
        }
        mListView = view.findViewById(R.id.list_view)
        mListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Paging starts only from STATE_IDLE, or STATE_ERROR to ask for a failed page again,
                // and only once the last row, the footer when present, is visible. Switching to
                // STATE_LOADING before the request goes out keeps further scroll events from
                // sending the same page twice.
                if (view.lastVisiblePosition == view.count - 1 && (mLoadState == STATE_IDLE || mLoadState == STATE_ERROR)) {
                    // 滑动到了最后
                    Logger.debug(TAG, "load more messages.")
                    mLoadState = STATE_LOADING
                    loadPayRecords(true)
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hostImpl.setCenterTitle(R.string.features_bill)
        // The first request is sent here, after onViewCreated has looked up the layout and list
        // that the callback writes to.
        loadPayRecords()
    }

    private fun loadPayRecords(isLoadMore: Boolean = false) {
        // The request always carries the current mLoadedPage. isLoadMore picks which views the
        // answer may touch.
        httpApi.bill(mLoadedPage).superviseCall().enqueue(object : Callback<ApiResponse<List<PayRecord>>> {
            override fun onResponse(call: Call<ApiResponse<List<PayRecord>>>, resp: Response<ApiResponse<List<PayRecord>>>) {
                // A cancelled call leaves every view and state as it is.
                if (call.isCanceled) {
                    // 调用被取消了，什么都不用做
                    return
                }

                // An HTTP error status, a missing body and a nonzero code in the body all end in
                // handleLoadFail, just as a network failure does.
                if (!resp.isSuccessful) {
                    // 服务器不稳定
                    val result: ApiResult<List<PayRecord>> = ApiResult.Error("服务器不稳定，请稍后重试")
                    when (result) {
                        is ApiResult.Success -> {
                            mLoadState = STATE_IDLE
                            handlePayRecords(result.data, isLoadMore)
                        }
                        else -> handleLoadFail(isLoadMore)
                    }
                    return
                }

                val response = resp.body()
                if (response == null) {
                    // 这时可能是网络不好
                    val result: ApiResult<List<PayRecord>> = ApiResult.Error("网络连接失败，请稍后重试")
                    when (result) {
                        is ApiResult.Success -> {
                            mLoadState = STATE_IDLE
                            handlePayRecords(result.data, isLoadMore)
                        }
                        else -> handleLoadFail(isLoadMore)
                    }
                    return
                }

                if (response.code != 0) {
                    // 服务端返回错误码
                    val result: ApiResult<List<PayRecord>> = ApiResult.Error(response.message, response.code)
                    when (result) {
                        is ApiResult.Success -> {
                            mLoadState = STATE_IDLE
                            handlePayRecords(result.data, isLoadMore)
                        }
                        else -> handleLoadFail(isLoadMore)
                    }
                    return
                }
                // With code 0, a null data field counts as no records. An empty but non-null list
                // instead goes to handlePayRecords, where a first page shows the empty view.
                val result = if (response.data == null) {
                    ApiResult.Nil
                } else {
                    ApiResult.Success(response.data)
                }
                when (result) {
                    is ApiResult.Success -> {
                        mLoadState = STATE_IDLE
                        handlePayRecords(result.data, isLoadMore)
                    }
                    is ApiResult.Error -> handleLoadFail(isLoadMore)
                    is ApiResult.Nil -> {
                        // COMPLETE stops the scroll listener. On a later page the footer then
                        // shows the end-of-list text.
                        mLoadState = STATE_COMPLETE
                        if (isLoadMore) {
                            updateLoadState()
                        } else {
                            multiStateLayout.showEmpty()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ApiResponse<List<PayRecord>>>, tr: Throwable) {
                tr.printStackTrace()
                if (call.isCanceled) {
                    return
                }

                // A timeout and any other failure get different messages, but handleLoadFail
                // receives only isLoadMore, so both lead to the same views.
                val result: ApiResult<List<PayRecord>> = ApiResult.Error(if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试")
                when (result) {
                    is ApiResult.Success -> {
                        mLoadState = STATE_IDLE
                        handlePayRecords(result.data, isLoadMore)
                    }
                    else -> handleLoadFail(isLoadMore)
                }
            }
        })
    }

    /**
     * On the first page the whole layout shows its error view with the reload button. On a later
     * page the footer shows the failure text, and STATE_ERROR lets the next scroll to the end
     * request the page again.
     */
    private fun handleLoadFail(isLoadMore: Boolean) {
        if (isLoadMore) {
            mLoadState = STATE_ERROR
            updateLoadState()
        } else {
            multiStateLayout.showError()
        }
    }

    /**
     * Example: a first page of 20 records adds the footer, keeps IDLE and makes mLoadedPage 2.
     * Scrolling to the end then gets 7 records for page 2. These are appended, the state becomes
     * COMPLETE, the footer shows the end text and mLoadedPage becomes 3.
     */
    private fun handlePayRecords(records: List<PayRecord>, isLoadMore: Boolean) {
        if (isLoadMore) {
            // 加载更多消息时
            mAdapter.addAll(records)
            // A page holds up to 20 records, so a shorter page means nothing is left to fetch. The
            // footer then shows the end-of-list text, else that more can be loaded.
            if (records.size < 20) {
                mLoadState = STATE_COMPLETE
            }
            // This resets the footer from LOADING to either the load-more text or the end-of-list
            // text.
            updateLoadState()
        } else {
            // 首次加载的时候
            if (records.isEmpty()) {
                multiStateLayout.showEmpty()
                return
            }
            // mAdapter is set only here. Later pages add to it with addAll, so they rely on a
            // first page with records having been shown.
            multiStateLayout.showContent()
            mAdapter = BillAdapter(records)
            mListView.adapter = mAdapter
            // Only a full first page can have a successor, so only then does the footer appear. A
            // shorter page sets COMPLETE, and the scroll listener never asks for more.
            if (records.size >= 20) {
                // 添加底部的加载更多布局
                mListView.addFooterView(mFooter)
            } else {
                mLoadState = STATE_COMPLETE
            }
        }
        // This is reached for every page handed over, including an empty later page, which also
        // sets COMPLETE above.
        mLoadedPage += 1
    }

    /**
     * Every call to this method comes from a later-page path, so the footer's look right after it
     * is added comes from its layout, not from here.
     */
    private fun updateLoadState() {
        when (mLoadState) {
            STATE_IDLE -> {
                mLoadStateText.setText("加载更多")
                mLoadStateText.visibility = View.VISIBLE
                mLoadIndicator.visibility = View.GONE
            }
            STATE_LOADING -> {
                mLoadStateText.visibility = View.GONE
                mLoadIndicator.visibility = View.VISIBLE
            }
            STATE_ERROR -> {
                mLoadStateText.setText("加载失败")
                mLoadStateText.visibility = View.VISIBLE
                mLoadIndicator.visibility = View.GONE
            }
            STATE_COMPLETE -> {
                mLoadStateText.setText("没有更多数据了")
                mLoadStateText.visibility = View.VISIBLE
                mLoadIndicator.visibility = View.GONE
            }
        }
    }
}
