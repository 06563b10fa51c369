/*
 * Keeps the day wheel's upper bound matched to the chosen year and month. Both setDate and every
 * wheel change run fitDays before a day is set or reported. The one shared listener then reads all
 * three current values, not only the wheel that moved.
 */
package com.ky.gamesdk.plugin.center.widget.picker

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.ky.gamesdk.plugin.center.R
import java.util.Calendar
import java.util.Date

/**
 * Year, month (1-12) and day wheels, the day wheel always fitting the month. It starts on today.
 * The listener hears the user's picks, not setDate.
 */
class DatePicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnDateChangedListener {
        fun onDateChanged(picker: DatePicker, year: Int, month: Int, day: Int)
    }

    private val mYearPicker: NumberPicker
    private val mMonthPicker: NumberPicker
    private val mDayPicker: NumberPicker
    private var mListener: OnDateChangedListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.abc_date_picker, this, true)
        mYearPicker = findViewById(R.id.year_picker)
        mMonthPicker = findViewById(R.id.month_picker)
        mDayPicker = findViewById(R.id.day_picker)
        val today = Calendar.getInstance()
        // Years run from 1900 to the current year. NumberPicker clamps values to its bounds, so
        // the bounds are set before setDate.
        mYearPicker.minValue = 1900
        mYearPicker.maxValue = today.get(Calendar.YEAR)
        mMonthPicker.minValue = 1
        mMonthPicker.maxValue = 12
        mDayPicker.minValue = 1
        setDate(today.time)
        // Moving January 31 to February 2021 lowers the day maximum to 28, which clamps the day,
        // so the listener gets (2021, 2, 28).
        val onChange = NumberPicker.OnValueChangeListener { _, _, _ ->
            fitDays()
            mListener?.onDateChanged(this, mYearPicker.value, mMonthPicker.value, mDayPicker.value)
        }
        listOf(mYearPicker, mMonthPicker, mDayPicker).forEach { it.setOnValueChangedListener(onChange) }
    }

    private fun fitDays() {
        val calendar = Calendar.getInstance()
        calendar.clear()
        // clear() drops the current time fields, and Calendar months are 0-based. For 2020 and
        // month 2 the maximum is 29.
        calendar.set(mYearPicker.value, mMonthPicker.value - 1, 1)
        mDayPicker.maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    fun setOnDateChangedListener(listener: OnDateChangedListener) {
        mListener = listener
    }

    fun setDate(date: Date) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        mYearPicker.value = calendar.get(Calendar.YEAR)
        mMonthPicker.value = calendar.get(Calendar.MONTH) + 1
        // The day is set after fitDays, so a 31st is not clamped by the previous month's shorter
        // maximum.
        fitDays()
        mDayPicker.value = calendar.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * Colour of the numbers; the wheels take one from Android 10 on.
     */
    fun setTextColor(color: Int) {
        // NumberPicker.setTextColor exists only from API 29.
        if (Build.VERSION.SDK_INT < 29) return
        listOf(mYearPicker, mMonthPicker, mDayPicker).forEach { it.textColor = color }
    }

    /**
     * Colour of the 年, 月 and 日 flags beside the wheels.
     */
    fun setFlagTextColor(color: Int) {
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<TextView>().forEach { it.setTextColor(color) }
    }

    fun setBackground(color: Int) {
        setBackgroundColor(color)
    }
}
