/*
 * Shows the HTML body of one message in a WebView inside the plugin center. newInstance puts the
 * text into the fragment arguments, and onCreate reads it back and holds it until the page is
 * ready. onCreateView builds a fixed-height container around a configured WebView.
 * onActivityCreated sets the title and loads a built-in HTML template. When that page finishes
 * loading, the client calls the template's insert function with the message, and onDestroy
 * detaches and destroys the WebView.
 */
package com.ky.gamesdk.plugin.center.message

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.ky.gamesdk.plugin.base.PluginHostCompat
import com.ky.gamesdk.plugin.center.BaseCenterFragment
import com.ky.gamesdk.plugin.center.R
import com.ky.gamesdk.util.getDp
import org.json.JSONObject

class MessageDetailFragment : BaseCenterFragment() {

    /**
     * Set in onCreate, so reading it before then throws UninitializedPropertyAccessException; it
     * holds markup, not plain text, because insert assigns it to innerHTML.
     */
    private lateinit var mMessageContent: String

    private lateinit var mWebContainer: FrameLayout
    private lateinit var mWebView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment created without newInstance, or given a null string, fails here at once
        // instead of showing an empty page.
        mMessageContent = arguments?.getString(KEY_MESSAGE_CONTENT)
            ?: throw IllegalArgumentException("what the fuck!")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Views are built in code with the host context from PluginHostCompat, not the inflater's
        // context, and no layout resource is inflated.
        val context = PluginHostCompat.context
        mWebContainer = FrameLayout(context).apply {
            // Width fills the parent and height is fixed at 300 dp converted by getDp, so the
            // message area never grows past that height.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDp(300))
        }
        mWebView = WebView(context)
        // Settings and the client must be in place before onActivityCreated loads the template,
        // because the client's onPageFinished is what injects the message.
        setupWebView()
        mWebContainer.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return mWebContainer
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        hostImpl.setCenterTitle(R.string.title_message_detail)
        // With a null base URL the template loads as a data page; the message is not in this HTML
        // and only appears once onPageFinished calls insert.
        mWebView.loadDataWithBaseURL(null, HTML, "text/html", "utf-8", null)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        with(mWebView.settings) {
            // Enable JS
            javaScriptEnabled = true
            // Will support SDK call JS window.open
            javaScriptCanOpenWindowsAutomatically = true
            // Support local storage
            domStorageEnabled = true
            // Auto scale page
            loadWithOverviewMode = true
            // Fit scale page
            useWideViewPort = true
            // Disable build-in zoom view
            builtInZoomControls = false
            setSupportZoom(false)
            // Default text encoding
            defaultTextEncodingName = "UTF-8"
            // Cached resources are used when their HTTP cache headers allow it; otherwise they are
            // fetched from the network.
            cacheMode = WebSettings.LOAD_DEFAULT
        }

        mWebView.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load the link itself, and returning true cancels
            // it. Any URL starting with "http" stays in the WebView, while others such as
            // "tel:123" or "mailto:a@b" are handed to the system as ACTION_VIEW.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // 非http/https使用手机浏览器
                if (url.startsWith("http") || url.startsWith("https")) {
                    return false
                }
                try {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // NEW_TASK makes the target app open in its own task rather than on this
                    // fragment's back stack.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } catch (e: Exception) {
                    // If no app handles the scheme or parsing fails, the exception is only
                    // printed; the method still returns true, so the WebView never tries to load
                    // that URL.
                    e.printStackTrace()
                }
                return true
            }

            // Runs after every finished load, including the template. The quoted string becomes
            // the data argument of insert, which adds a div holding it as HTML to the container.
            override fun onPageFinished(view: WebView, url: String) {
                // Pass the content as a properly escaped JS string literal
                mWebView.loadUrl("javascript:insert(${JSONObject.quote(mMessageContent)})")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            // The WebView is taken out of its parent before destroy. Any exception is swallowed,
            // including the UninitializedPropertyAccessException raised when onCreateView never
            // ran.
            mWebContainer.removeView(mWebView)
            mWebView.destroy()
        } catch (e: Exception) {
            // do nothing
        }
    }

    companion object {
        /**
         * The only key read in onCreate, so callers must go through newInstance to supply it.
         */
        private const val KEY_MESSAGE_CONTENT = "MESSAGE_CONTENT"

        /**
         * The content is stored in arguments, which the system keeps when it recreates the
         * fragment, so onCreate can read it again.
         */
        fun newInstance(messageContent: String) = MessageDetailFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_MESSAGE_CONTENT, messageContent)
            }
        }

        /**
         * Template with a fixed viewport that blocks user scaling, telephone-number detection
         * turned off, styles for message paragraphs and a small tip icon, and the insert function.
         * insert finds its target by the id "container", so that div's id must match the script.
         */
        private const val HTML = """
            <!DOCTYPE html>
            <html lang="en">
            <head>
                <meta charset="UTF-8">
                <meta name="viewport" content="initial-scale=1, maximum-scale=1, user-scalable=no">
                <meta name="format-detection" content="telephone=no">
                <title>消息详情</title>
                <style>
                body{
                    font-family:Tahoma,Verdana,Menlo,Monaco,Consolas,"Helvetica Neue",Helvetica,"Courier New",'微软雅黑', monospace, Arial,sans-serif,'幼圆','黑体';
                    color: #454545;
                    font-size: 14px;
                }
                .div-tip{
                    background: url('data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNi1jMTM4IDc5LjE1OTgyNCwgMjAxNi8wOS8xNC0wMTowOTowMSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTcgKFdpbmRvd3MpIiB4bXBNTTpJbnN0YW5jZUlEPSJ4bXAuaWlkOjU2RTI1ODc3NEE3NzExRTc5RTc1QzA4M0YzMURDMTYwIiB4bXBNTTpEb2N1bWVudElEPSJ4bXAuZGlkOjU2RTI1ODc4NEE3NzExRTc5RTc1QzA4M0YzMURDMTYwIj4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6NTZFMjU4NzU0QTc3MTFFNzlFNzVDMDgzRjMxREMxNjAiIHN0UmVmOmRvY3VtZW50SUQ9InhtcC5kaWQ6NTZFMjU4NzY0QTc3MTFFNzlFNzVDMDgzRjMxREMxNjAiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRmOlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz44pAxGAAADIUlEQVR42rSXPWhTURTHX1JbHFKq4McgLSpoK+1UVGpB1Iqpk6JDrB+LpYtW2mzqJKig4tAWrEEyuCiNHQq6NQ62gxAiOilWAooiHdIWU6pDI2n9H/lfOV7y8l5MPPAjN/fj/N+977x7zw3snrrh+LBa0A2OgD1gO1jHthz4CF6B52AS/PRyuMajXZxHwUWw0aXPZrIPDIB5MAqG+VBFLVhCtAfMgGslRIvZBo6ZoQ/fwjXgPhjjTIx9Abe55I1gLagHu8BRtn2yVmKMvmpskYD1jqXDODhpCV5hfcFjtjKRU3yIJlU/ASJ6vD3jYUv0GWjjkxd8LPMK+7by15j4HHFbannSS+q/dDwBllRdF3gAMmCZZFh3WPX7Ds6CIVXXT42/llqi9wPYxPon4DRY5f8WEAMHPWY8BS4wsH7758yNYBY0S7SbGUeVqLzTPiV6AKR9iDrsk+YYhz766NOhRtQsdR2/U2NXuVRmpk8ZvX6tnmNa1LJfVu2iVSfCYfWdfgYJtUwPQYNTvjVwbID/x+nboVbYCBtLMDIdBkuH8+/WoQJuRU1IrFuE21XFC1WOOJVbxMV3uwjvVBVvrU+nUuty8b0jaL3DeVVurIKw9jGnY6DUIbHs/EcT4UXrZDE2WwX/X1VZn3CLQW55xlpVOV0F4Zeq3KbKGRF+7RIMj6sg/EiVD6nyGxFOWgeFee9Sn6pANMVUSB+XxpJGeIEVW9W3J/vseSsG/JqM6VX7fYS+TXRPinAe3FOD7oAQy3LKHLeORi9b4pj3/B+iT2OSkeSDKgHIsiyZQ1zts9Ngr89lT7HvtNrv4yobmaPWn/eZY4aoE70h1S4z72S+FWc6KynsD7bF2dZpncV3rYRvwGSeOr2Vw38/MwWxQbANnOPyrTIekj5mHmJWckbVjeqDwt65BpmYGTvGPbbHIxXW/qTvO0t0gr5d09sCIzCm6pqYvkjqeovH6BbeLmpZDrMtw746w4zZGWax9NZO6EdUSlSuZTnLRLk3iQQTs+vqO/djCxzT7Cbq5+6U43XkJqM2rC5t69nnm7q0meDLez3dLwEGAIcfttV7GGTOAAAAAElFTkSuQmCC') no-repeat left center;
                    background-size:12px 12px;
                    width: 12px;
                    height: 12px;
                    float: left;
                    margin:2px 5px 0 0;
                }
                .div-inline{display:inline;}
                .c_g{color: #34c083;}
                .my_msg p{line-height: 22px; margin-bottom: 10px;}
                .my_msg .div-tip{ margin-top:5px;}
                </style>
                <script language="javascript">
                    function insert(data){
                        var container = document.getElementById('container')
                        var i = 0
                        for(i = 0;i < container.childElementCount;i++){
                            container.removeChild(container.children[0])
                        }
                        var div = document.createElement("div")
                        div.innerHTML = data
                        container.appendChild(div)
                    }
                </script>
            </head>
            <body>
            <div id="container" class="my_msg"></div>
            </body>
            </html>
        """
    }
}
