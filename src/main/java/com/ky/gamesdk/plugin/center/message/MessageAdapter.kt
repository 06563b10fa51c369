/*
 * Shows a list of Message items in a list widget, one row per message with title, intro and a
 * yyyy-MM-dd date, dimmed once read. The adapter keeps its own copy of the messages, and add
 * appends more and refreshes the list. Rows are reused through a ViewHolder kept in each row
 * view's tag.
 */
package com.ky.gamesdk.plugin.center.message

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ky.gamesdk.plugin.center.R
import com.ky.gamesdk.plugin.center.internal.Message

internal class MessageAdapter(messages: List<Message>) : BaseAdapter() {

    /**
     * A private copy, so later changes to the list passed to the constructor do not change the
     * rows. Only add grows it.
     */
    private val mMessages = mutableListOf<Message>()

    init {
        mMessages.addAll(messages)
    }

    override fun getCount(): Int {
        return mMessages.size
    }

    override fun getItem(position: Int): Message {
        return mMessages[position]
    }

    override fun getItemId(position: Int): Long {
        // The row id is simply its position.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var view = convertView
        val holder: ViewHolder
        if (view == null) {
            view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            // A reused row already carries its holder in the tag, so the findViewById lookups run
            // once per inflated row, not on every bind.
            holder = view.tag as ViewHolder
        }
        bindItem(holder, position)
        return view
    }

    private class ViewHolder(view: View) {
        val title: TextView = view.findViewById(R.id.message_title)
        val time: TextView = view.findViewById(R.id.message_time)
        val content: TextView = view.findViewById(R.id.message_content)

    }

    private fun bindItem(holder: ViewHolder, position: Int) {
        val message = mMessages[position]
        holder.title.text = message.title
        holder.content.text = message.intro
        // The message date is stored in seconds
        holder.time.text = DateFormat.format("yyyy-MM-dd", message.date.toLong() * 1000)

        // Read messages are shown dimmed
        val alpha = if (message.isRead) 0.4f else 1.0f
        holder.title.alpha = alpha
        holder.content.alpha = alpha
        holder.time.alpha = alpha
    }

    fun add(messages: List<Message>) {
        mMessages.addAll(messages)
        // This makes the list widget ask for getCount again and redraw. Without it, the appended
        // messages would not show.
        notifyDataSetChanged()
    }
}
