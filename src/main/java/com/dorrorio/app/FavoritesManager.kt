/*
 * Persists favorites as one JSON array in a private SharedPreferences file, using Gson to read and
 * write it. Every query parses the whole stored list. Add and remove each read the list, change it
 * and write it back, and they write only when the list actually changed.
 */
package com.dorrorio.app

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object FavoritesManager {
    private const val PREFS_NAME = "favorites_prefs"
    private const val KEY_FAVORITES = "favorites_list"
    private val gson = Gson()
    private val listType = object : TypeToken<MutableList<FavoriteItem>>() {}.type

    // Simpan item favorit baru (hanya simpan jika belum ada)
    fun addFavorite(context: Context, item: FavoriteItem) {
        val current = getFavorites(context)
        // An item is present when both id and type match, so adding an existing pair does nothing.
        if (current.none { it.id == item.id && it.type == item.type }) {
            current.add(item)
            val json = gson.toJson(current)
            // apply updates memory at once and writes to disk in the background, so the next
            // getFavorites already sees the change.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_FAVORITES, json)
                .apply()
        }
    }

    // Ambil semua daftar favorit yang disimpan
    fun getFavorites(context: Context): MutableList<FavoriteItem> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key, a null parse result or any parse failure all return a new empty list
        // instead of an error.
        val jsonStr = prefs.getString(KEY_FAVORITES, null) ?: return mutableListOf()
        return try {
            gson.fromJson<MutableList<FavoriteItem>>(jsonStr, listType) ?: mutableListOf()
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    // Ambil favorit berdasarkan tipe
    fun getFavoritesByType(context: Context, type: FavoriteType): ArrayList<FavoriteItem> {
        return getFavorites(context).filter { it.type == type }.toCollection(ArrayList())
    }

    // Cek apakah item ini sudah disimpan di favorit
    fun isFavorite(context: Context, id: String, type: FavoriteType): Boolean {
        return getFavorites(context).any { it.id == id && it.type == type }
    }

    // Hapus item dari daftar favorit
    fun removeFavorite(context: Context, id: String, type: FavoriteType) {
        val current = getFavorites(context)
        // removeAll deletes every matching entry and reports whether any was removed.
        val removed = current.removeAll { it.id == id && it.type == type }
        if (removed) {
            val json = gson.toJson(current)
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_FAVORITES, json)
                .apply()
        }
    }
}
