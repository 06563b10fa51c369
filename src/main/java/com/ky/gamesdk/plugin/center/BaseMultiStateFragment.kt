/*
 * Wraps a subclass's content view in a MultiStateLayout that switches among loading, error, empty
 * and content views. onCreateView inflates the container, keeps the layout, registers the
 * subclass's view as the content state and routes reload clicks to onRetry. onViewCreated then
 * passes that same view to onContentViewCreated. Both lifecycle methods are final, so subclasses
 * hook in only through the three abstract methods. The switch helpers need onCreateView to have
 * run first, because multiStateLayout is lateinit.
 */
package com.ky.gamesdk.plugin.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ky.gamesdk.plugin.base.ui.BaseFragment
import com.ky.gamesdk.plugin.center.widget.MultiStateLayout

abstract class BaseMultiStateFragment : BaseFragment() {
    private lateinit var multiStateLayout: MultiStateLayout

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView =
            inflater.inflate(R.layout.abc_multi_state_fragment, container, false)
        multiStateLayout = rootView.findViewById(R.id.multi_state_layout)

        val contentView = onCreateContentView(inflater)
        multiStateLayout.setViewForState(contentView, MultiStateLayout.VIEW_STATE_CONTENT)
        multiStateLayout.setOnReloadClickListener { onRetry() }
        return rootView
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is non-null because onCreateView registered this view as the content state just
        // before.
        val contentView = multiStateLayout.getView(MultiStateLayout.VIEW_STATE_CONTENT)!!
        onContentViewCreated(contentView)
    }

    abstract fun onCreateContentView(
        layoutInflater: LayoutInflater
    ): View

    abstract fun onContentViewCreated(contentView: View)

    abstract fun onRetry()

    protected fun switchToLoadingState() {
        // The state is set only when it differs, so repeated calls leave the layout untouched.
        if (multiStateLayout.viewState != MultiStateLayout.VIEW_STATE_LOADING) {
            multiStateLayout.viewState = MultiStateLayout.VIEW_STATE_LOADING
        }
    }

    protected fun switchToErrorState() {
        if (multiStateLayout.viewState != MultiStateLayout.VIEW_STATE_ERROR) {
            multiStateLayout.viewState = MultiStateLayout.VIEW_STATE_ERROR
        }
    }

    protected fun switchToContentState() {
        if (multiStateLayout.viewState != MultiStateLayout.VIEW_STATE_CONTENT) {
            multiStateLayout.viewState = MultiStateLayout.VIEW_STATE_CONTENT
        }
    }

    protected fun switchToEmptyState() {
        if (multiStateLayout.viewState != MultiStateLayout.VIEW_STATE_EMPTY) {
            multiStateLayout.viewState = MultiStateLayout.VIEW_STATE_EMPTY
        }
    }
}
