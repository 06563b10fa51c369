/*
 * Shows a paged list of messages of the type a subclass picks, fetched through httpApi and kept in
 * a ListView with a "load more" footer. The first request starts in onActivityCreated. Its result
 * drives the whole-screen MultiStateLayout, and each later page drives only the footer. The scroll
 * listener and the network callbacks share mLoadState and mPage, and updateLoadState redraws the
 * footer from mLoadState. Tapping a message fetches it through readMessage, lowers the cached
 * unread count if the message was unread, and asks the host to show its detail.
 */
package com.ky.gamesdk.plugin.center.message

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.ky.gamesdk.internal.api.ApiResponse
import com.ky.gamesdk.internal.api.ApiResult
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.PluginHostCompat
import com.ky.gamesdk.plugin.base.ktx.requireContext
import com.ky.gamesdk.plugin.base.ktx.toast
import com.ky.gamesdk.plugin.center.BaseCenterFragment
import com.ky.gamesdk.plugin.center.R
import com.ky.gamesdk.plugin.center.internal.httpApi
import com.ky.gamesdk.plugin.center.internal.Message
import com.ky.gamesdk.plugin.center.widget.MultiStateLayout
import com.ky.gamesdk.plugin.center.widget.showContent
import com.ky.gamesdk.plugin.center.widget.showEmpty
import com.ky.gamesdk.plugin.center.widget.showError
import com.ky.gamesdk.util.Logger

import java.net.SocketTimeoutException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Subclasses supply only loadType. Paging, state display and read handling all live here.
 */
abstract class BaseMessageFragment : BaseCenterFragment() {
    private lateinit var mListView: ListView
    private lateinit var mFooterView: View
    private lateinit var mLoadIndicator: View
    private lateinit var mLoadStateText: TextView
    private lateinit var messageAdapter: MessageAdapter
    private lateinit var multiStateLayout: MultiStateLayout

    /**
     * Holds one of the companion STATE_ values. The scroll listener moves it from IDLE or ERROR to
     * LOADING, and the callbacks then set it to IDLE, ERROR or COMPLETE.
     */
    private var mLoadState = STATE_IDLE
    /**
     * The page number sent with the next request. It starts at 1 and grows only after a successful
     * page, so a failed page is requested again with the same number.
     */
    private var mPage = 1

    /**
     * Passed as the first argument of httpApi.messages, so each subclass lists its own kind of
     * message.
     */
    abstract fun loadType(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The footer is inflated without a parent so onViewCreated can attach it to the list. Its
        // views must exist before updateLoadState runs.
        mFooterView = inflater.inflate(R.layout.abc_load_more, null, false)
        mLoadIndicator = mFooterView.findViewById(R.id.indicator)
        mLoadStateText = mFooterView.findViewById(R.id.load_state_text)
        return inflater.inflate(R.layout.message_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(R.id.multi_state_layout)
        // Reload passes firstLoad = true, so the result goes back to the whole-screen state, not
        // the footer.
        multiStateLayout.setOnReloadClickListener { loadMessages(true) }
        mListView = view.findViewById(R.id.list_view)
        // The footer is attached here, before handleLoadSuccess first sets an adapter.
        mListView.addFooterView(mFooterView)
        mListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // The last position includes the footer, so this fires only once the footer is on
                // screen. Requiring STATE_IDLE or STATE_ERROR means a load that is already running
                // or has completed starts no new request, while a failed page is asked for again.
                if (view.lastVisiblePosition == view.count - 1 && (mLoadState == STATE_IDLE || mLoadState == STATE_ERROR)) {
                    Logger.debug(TAG, "load more messages.")
                    mLoadState = STATE_LOADING
                    updateLoadState()
                    loadMessages(false)
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) = Unit
        })
        // The safe cast skips positions that hold no Message, such as the footer row, so tapping
        // the footer opens nothing.
        mListView.setOnItemClickListener { parent, _, position, _ ->
            Log.d(TAG, "onViewCreated: position = $position")
            (parent.getItemAtPosition(position) as? Message)?.let { readMessage(it) }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first page is requested with firstLoad defaulting to true.
        loadMessages()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting here means a recreated view starts again from page 1 with an idle footer.
        mPage = 1
        mLoadState = STATE_IDLE
    }

    private fun loadMessages(firstLoad: Boolean = true) {
        // The callback checks isCanceled first, so a cancelled request changes no view.
        httpApi.messages(loadType(), mPage).apply(::superviseCall).enqueue(object : Callback<ApiResponse<List<Message>>> {
            override fun onResponse(call: Call<ApiResponse<List<Message>>>, resp: Response<ApiResponse<List<Message>>>) {
                if (call.isCanceled) return

                // A 2xx response with code 0 becomes Success, or Nil when data is null. A non-zero
                // code becomes Error carrying the server message. A missing body or a non-2xx
                // status becomes Error with fixed text.
                val result: ApiResult<List<Message>> = if (resp.isSuccessful) {
                    resp.body()?.let { result ->
                        if (result.code == 0) {
                            if (result.data == null) ApiResult.Nil else ApiResult.Success(result.data)
                        } else {
                            ApiResult.Error(result.message, result.code)
                        }
                    } ?: ApiResult.Error("网络连接失败，请稍后重试")
                } else {
                    ApiResult.Error("服务器不稳定，请稍后重试")
                }

                // firstLoad decides where the outcome shows. For example, Nil on the first request
                // shows the empty screen, while Nil on page 3 marks the footer complete.
                when (result) {
                    is ApiResult.Error -> handleLoadError(firstLoad)
                    is ApiResult.Success -> handleLoadSuccess(firstLoad, result.data)
                    is ApiResult.Nil -> {
                        if (firstLoad) {
                            multiStateLayout.showEmpty()
                        } else {
                            mLoadState = STATE_COMPLETE
                            updateLoadState()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ApiResponse<List<Message>>>, tr: Throwable) {
                tr.printStackTrace()
                if (!call.isCanceled) {
                    val result: ApiResult.Error = ApiResult.Error(if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试")
                    handleLoadError(firstLoad)
                }
            }
        })
    }

    /**
     * On the first load a new MessageAdapter replaces any earlier one. Later pages are appended,
     * and the state returns to IDLE so the next footer scroll can load.
     */
    private fun handleLoadSuccess(firstLoad: Boolean, messages: List<Message>) {
        if (firstLoad) {
            multiStateLayout.showContent()
            messageAdapter = MessageAdapter(messages)
            mListView.adapter = messageAdapter
        } else {
            mLoadState = STATE_IDLE
            messageAdapter.add(messages)
        }
        // A short page means there is nothing more to load
        if (messages.size < 10) {
            mLoadState = STATE_COMPLETE
        }
        updateLoadState()
        // The counter advances even when COMPLETE was just set. Only the state check in the scroll
        // listener stops further requests.
        mPage++
    }

    /**
     * A failed first load shows the error screen with its reload action. A failed later page only
     * marks the footer, and the scroll listener retries it when the footer comes back into view.
     */
    private fun handleLoadError(firstLoad: Boolean) {
        if (firstLoad) {
            multiStateLayout.showError()
        } else {
            mLoadState = STATE_ERROR
            updateLoadState()
        }
    }

    /**
     * While loading, only the indicator is visible. Every other state hides the indicator and
     * shows its own text.
     */
    private fun updateLoadState() {
        when (mLoadState) {
            STATE_IDLE -> {
                mLoadStateText.text = "加载更多"
                mLoadStateText.visibility = View.VISIBLE
                mLoadIndicator.visibility = View.GONE
            }
            STATE_LOADING -> {
                mLoadStateText.visibility = View.GONE
                mLoadIndicator.visibility = View.VISIBLE
            }
            STATE_ERROR -> {
                mLoadStateText.text = "加载失败"
                mLoadStateText.visibility = View.VISIBLE
                mLoadIndicator.visibility = View.GONE
            }
            STATE_COMPLETE -> {
                mLoadStateText.text = "没有更多数据了"
                mLoadStateText.visibility = View.VISIBLE
                mLoadIndicator.visibility = View.GONE
            }
        }
    }

    /**
     * The host's loading indicator stays up until one of the callbacks below dismisses it.
     */
    private fun readMessage(message: Message) {
        hostImpl.showLoadIndicator()

        httpApi.readMessage(message.id)
            .let(::superviseCall)
            .enqueue(object : Callback<ApiResponse<Message>> {
                override fun onResponse(call: Call<ApiResponse<Message>>, resp: Response<ApiResponse<Message>>) {
                    if (call.isCanceled) return
                    hostImpl.dismissLoadIndicator()

                    val result: ApiResult<Message> = if (resp.isSuccessful) {
                        resp.body()?.let { result ->
                            if (result.code == 0) {
                                if (result.data == null) ApiResult.Nil else ApiResult.Success(result.data)
                            } else {
                                ApiResult.Error(result.message, result.code)
                            }
                        } ?: ApiResult.Error("网络连接失败，请稍后重试")
                    } else {
                        ApiResult.Error("服务器不稳定，请稍后重试")
                    }

                    when (result) {
                        is ApiResult.Error -> requireContext()?.toast(result.error)
                        is ApiResult.Success -> {
                            // Reading an unread message lowers the cached unread count by one, down
                            // to 0. The floater is refreshed only when the count reaches 0.
                            if (!message.isRead && PluginCache.userProfile.unread > 0) PluginCache.userProfile.unread.minus(1).apply {
                                PluginCache.userProfile.unread = this
                                if (this == 0) {
                                    PluginHostCompat.updateFloater()
                                }
                            }
                            // The detail screen gets the message returned by the server, not the
                            // list item that was tapped.
                            hostImpl.showMessageDetail(result.data)
                        }
                        // An empty body leaves the list as it is
                        is ApiResult.Nil -> Unit
                    }
                }

                // A cancelled call only prints the stack trace. It neither dismisses the indicator
                // nor shows a toast.
                override fun onFailure(call: Call<ApiResponse<Message>>, tr: Throwable) {
                    tr.printStackTrace()
                    if (!call.isCanceled) {
                        hostImpl.dismissLoadIndicator()
                        val result: ApiResult.Error = ApiResult.Error(if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试")
                        requireContext()?.toast(result.error)
                    }
                }
            })
    }

    companion object {
        private const val TAG = "BaseMessageFragment"
        /**
         * IDLE and ERROR are the only states from which the scroll listener starts a new page
         * request.
         */
        private const val STATE_IDLE = 0
        private const val STATE_LOADING = 1
        private const val STATE_ERROR = 2
        private const val STATE_COMPLETE = 3
    }
}
