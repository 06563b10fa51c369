package com.ky.gamesdk.plugin.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ky.gamesdk.plugin.base.ui.BaseFragment
import com.ky.gamesdk.plugin.center.widget.MultiStateLayout

abstract class BaseMultiStateFragment : BaseFragment() {
    private lateinit var multiStateLayout: MultiStateLayout

    /**
     * Final so every subclass gets the multi-state wrapper; subclasses supply only the content
     * view.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView =
            inflater.inflate(R.layout.abc_multi_state_fragment, container, false)
        multiStateLayout = rootView.findViewById(R.id.multi_state_layout)

        val contentView = onCreateContentView(inflater)
        // The subclass view becomes the content state of the wrapper layout.
        multiStateLayout.setViewForState(contentView, MultiStateLayout.VIEW_STATE_CONTENT)
        // The reload button in the error state calls onRetry.
        multiStateLayout.setOnReloadClickListener { onRetry() }
        return rootView
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cannot be null because onCreateView always registers the content view first.
        val contentView = multiStateLayout.getView(MultiStateLayout.VIEW_STATE_CONTENT)!!
        onContentViewCreated(contentView)
    }

    abstract fun onCreateContentView(
        layoutInflater: LayoutInflater
    ): View

    abstract fun onContentViewCreated(contentView: View)

    abstract fun onRetry()

    // state 1: loading
    protected fun switchToLoadingState() {
        // Only assigns when the state differs, avoiding redundant switches.
        if (multiStateLayout.viewState != 1) {
            multiStateLayout.viewState = 1
        }
    }

    // state 2: error
    protected fun switchToErrorState() {
        if (multiStateLayout.viewState != 2) {
            multiStateLayout.viewState = 2
        }
    }

    /**
     * Unlike the other states, content uses the named constant.
     */
    protected fun switchToContentState() {
        if (multiStateLayout.viewState != MultiStateLayout.VIEW_STATE_CONTENT) {
            multiStateLayout.viewState = MultiStateLayout.VIEW_STATE_CONTENT
        }
    }

    // state 3: empty
    protected fun switchToEmptyState() {
        if (multiStateLayout.viewState != 3) {
            multiStateLayout.viewState = 3
        }
    }
}
