/*
 * Adapts pay records to rows of a ListView-style widget. It keeps its own list that starts from
 * the constructor argument and grows only through addAll. addAll notifies the widget so it
 * redraws. Rows are recycled: each inflated row stores a ViewHolder in its tag, and bindItem
 * rewrites every field and colour. lastItemId gives the id of the last record held, or null when
 * the list is empty.
 */
package com.ky.gamesdk.plugin.center.bill

import android.graphics.Color
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ky.gamesdk.plugin.center.R
import com.ky.gamesdk.plugin.center.internal.PayRecord

internal class BillAdapter(items: List<PayRecord>) : BaseAdapter() {

    /**
     * The adapter copies the records into its own list, so later changes to the caller's list do
     * not reach it.
     */
    private val mItems = mutableListOf<PayRecord>()

    init {
        mItems.addAll(items)
    }

    override fun getCount(): Int = mItems.size

    override fun getItem(position: Int): PayRecord = mItems[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v = convertView
        val holder: ViewHolder
        // A recycled row already carries its holder in tag, which skips inflation and the
        // findViewById lookups.
        if (v == null) {
            v = LayoutInflater.from(parent.context).inflate(R.layout.item_pay_record, parent, false)
            holder = ViewHolder(v)
            v.tag = holder
        } else {
            holder = v.tag as ViewHolder
        }
        bindItem(holder, mItems[position])
        return v
    }

    private fun bindItem(h: ViewHolder, record: PayRecord) {
        // record.datetime is in seconds, and format expects milliseconds; for example, 90 becomes
        // 90000.
        h.datetime.text = DateFormat.format("yyyy-MM-dd HH:mm", record.datetime * 1000L)
        h.productName.text = record.productName
        h.sum.text = "金额：${record.amount}"
        h.status.text = if (record.isPaySuccess()) "支付成功" else "支付失败"
        // Both colours are set on every bind because a recycled row would otherwise keep the red
        // of an earlier failed record.
        h.status.setTextColor(if (record.isPaySuccess()) Color.BLACK else Color.RED)
        h.productName.setTextColor(if (record.isPaySuccess()) Color.BLACK else Color.RED)
    }

    private class ViewHolder(view: View) {
        /**
         * The !! throws if item_pay_record lacks one of these ids.
         */
        val datetime: TextView = view.findViewById<TextView>(R.id.pay_time)!!
        val productName: TextView = view.findViewById<TextView>(R.id.pay_info)!!
        val sum: TextView = view.findViewById<TextView>(R.id.pay_amount)!!
        val status: TextView = view.findViewById<TextView>(R.id.pay_status)!!
    }

    fun addAll(items: List<PayRecord>) {
        mItems.addAll(items)
        // Tells the widget to query getCount and getView again so the appended rows appear.
        notifyDataSetChanged()
    }

    fun lastItemId(): String? = if (mItems.isEmpty()) null else mItems.last().id
}
