/*
 * Keeps one view per state in mStateViews, indexed by the VIEW_STATE constants, and shows only the
 * one for viewState. Loading, error and empty views are inflated in init from attributes or
 * default layouts; onFinishInflate fills the content slot with the first XML child that is none of
 * them. Every assignment to viewState, even of the same value, reapplies visibility, which is why
 * the code writes viewState = viewState after changing a slot.
 */
package com.ky.gamesdk.plugin.center.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.ky.gamesdk.plugin.center.R

/**
 * Shows one of four views: the content (a child from XML, or one set in code), loading, error
 * (its reload button switches to loading and calls the reload listener) or empty.
 */
class MultiStateLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    companion object {
        const val VIEW_STATE_CONTENT = 0
        const val VIEW_STATE_LOADING = 1
        const val VIEW_STATE_ERROR = 2
        const val VIEW_STATE_EMPTY = 3
    }

    private val mStateViews = arrayOfNulls<View>(4)

    private var mReloadListener: View.OnClickListener? = null

    var viewState: Int = VIEW_STATE_CONTENT
        set(value) {
            field = value
            // A state with no view is skipped, so with an empty content slot the content state
            // hides everything.
            mStateViews.forEachIndexed { state, view -> view?.visibility = if (state == value) VISIBLE else GONE }
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateLayout)
        val inflater = LayoutInflater.from(context)
        val loading = a.getResourceId(R.styleable.MultiStateLayout_loading_view, R.layout.abc_loading)
        val error = a.getResourceId(R.styleable.MultiStateLayout_error_view, R.layout.abc_load_failed)
        val empty = a.getResourceId(R.styleable.MultiStateLayout_empty_view, R.layout.abc_load_completed)
        setViewForState(inflater.inflate(loading, this, false), VIEW_STATE_LOADING)
        setViewForState(inflater.inflate(error, this, false), VIEW_STATE_ERROR)
        setViewForState(inflater.inflate(empty, this, false), VIEW_STATE_EMPTY)
        viewState = a.getInt(R.styleable.MultiStateLayout_view_state, VIEW_STATE_CONTENT)
        a.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it !in mStateViews }?.let {
            mStateViews[VIEW_STATE_CONTENT] = it
            viewState = viewState
        }
    }

    fun setViewForState(view: View, state: Int) {
        // Replacing a state's view takes the old one out of the layout first.
        mStateViews[state]?.let { removeView(it) }
        mStateViews[state] = view
        // A view that already has a parent is not added again, since addView throws for it.
        if (view.parent == null) addView(view)
        if (state == VIEW_STATE_ERROR) {
            // Only a child with id reload in the error view gets the listener; an error view
            // without one offers no retry.
            view.findViewById<View>(R.id.reload)?.setOnClickListener {
                viewState = VIEW_STATE_LOADING
                mReloadListener?.onClick(it)
            }
        }
        viewState = viewState
    }

    fun getView(state: Int): View? = mStateViews[state]

    fun setOnReloadClickListener(listener: View.OnClickListener) {
        mReloadListener = listener
    }
}

fun MultiStateLayout.showContent() {
    viewState = MultiStateLayout.VIEW_STATE_CONTENT
}

fun MultiStateLayout.showEmpty() {
    viewState = MultiStateLayout.VIEW_STATE_EMPTY
}

fun MultiStateLayout.showError() {
    viewState = MultiStateLayout.VIEW_STATE_ERROR
}
