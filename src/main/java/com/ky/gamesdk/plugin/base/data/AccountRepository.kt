/*
 * Opens a SQLite helper over a single database file, reached only through the lazy instance.
 * onCreate builds an account table keyed by user id and a login_record table. The methods here
 * only clear passwords, set avatars or empty login_record, each writing at once through
 * writableDatabase.
 */
package com.ky.gamesdk.plugin.base.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ky.gamesdk.plugin.base.PluginHostCompat

/**
 * The accounts the SDK remembers on this device (with their saved passwords) and its login
 * records.
 */
class AccountRepository private constructor(context: Context) :
    SQLiteOpenHelper(context, "gamesdk_accounts.db", null, 1) {

    companion object {
        /**
         * Built on first access from PluginHostCompat.context, so the host must have set that
         * lateinit context first, or this access throws.
         */
        val instance: AccountRepository by lazy { AccountRepository(PluginHostCompat.context) }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE account (user_id TEXT PRIMARY KEY, username TEXT NOT NULL, password TEXT, avatar TEXT)")
        db.execSQL("CREATE TABLE login_record (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL, login_time INTEGER NOT NULL)")
    }

    /**
     * With version 1 and an empty upgrade, raising the version would keep the old tables
     * unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * Keeps the account in the list but forgets its password.
     */
    fun deleteAccountPassword(userId: String) {
        // The user id is a bound argument, so quotes in it need no escaping.
        writableDatabase.execSQL("UPDATE account SET password = NULL WHERE user_id = ?", arrayOf(userId))
    }

    fun deleteAllLoginRecords() {
        writableDatabase.execSQL("DELETE FROM login_record")
    }

    fun updateAccountAvatar(userId: String, avatar: String) {
        writableDatabase.execSQL("UPDATE account SET avatar = ? WHERE user_id = ?", arrayOf(avatar, userId))
    }
}
