package com.galvalio.x9xtream.database

import android.database.Cursor
import android.os.Bundle
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.MyUtils

@Entity(
    tableName = "category",
    indices = [
        Index(value = ["categoryId"], unique = true) // single-column unique index
    ]
)
class Category {
    /**
     * Row key. Leaving it at 0 before insert lets Room assign the value.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    @SerializedName("category_id")
    var categoryId: String = ""
    @SerializedName("category_name")
    @ColumnInfo(name = "category_name")
    var categoryName: String = ""
    @SerializedName("sort")
    var sort: Int = 0
    @SerializedName("type")
    var type: Int = 0
    @SerializedName("count")
    var count: Int = 0




    override fun toString(): String {
        // The label id shows categoryId, not the row key.
        return "id =$categoryId name= $categoryName count= $count type=$type isLocked $isLocked"
    }

    // Two categories are the same when their category ids match
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        try {
            if (javaClass != other?.javaClass) return false
            other as Category
            if (categoryId != other.categoryId) return false
        } catch (e: Throwable) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Hashes categoryId alone, so any two categories that equals treats as the same also hash
        // alike.
        return categoryId?.hashCode() ?: 0
    }


    @SerializedName("isLocked")
    var isLocked: Boolean = false



    fun toBundle(): Bundle {
        val b = Bundle()
        val gson = Gson()
        // Gson skips only transient and static fields, so isMyCategory is serialized here despite
        // Room's Ignore, and fromBundle restores it.
        val json = gson.toJson(this)
        b.putString("data", json)
        return b
    }


    @Ignore
    var isMyCategory: Boolean = false


    companion object {
        fun fromBundle(bundle: Bundle?): Category? {
            // Returns null when there is no bundle or no data key.
            if (bundle == null || !bundle.containsKey("data")) return null
            val json = bundle.getString("data")
            val gson = Gson()
            return gson.fromJson(json, Category::class.java)
        }

        /**
         * Any missing column makes getColumnIndexOrThrow throw. An empty cursor gives an empty
         * list. The cursor is closed here, even when it throws, so the caller must not use it
         * afterwards.
         */
        fun fromCursor(cursor: Cursor): List<Category> {
            val list = mutableListOf<Category>()

            try {
                if (cursor.moveToFirst()) {
                    do {
                        val category = Category()
                        category.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                        category.categoryId = cursor.getString(cursor.getColumnIndexOrThrow("categoryId"))
                        category.categoryName = cursor.getString(cursor.getColumnIndexOrThrow("category_name"))
                        category.sort = cursor.getInt(cursor.getColumnIndexOrThrow("sort"))
                        category.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"))
                        category.count = cursor.getInt(cursor.getColumnIndexOrThrow("count"))
                        // Room stores the boolean as an integer, and any non-zero value reads back
                        // as locked; for example, 1 gives true and 0 gives false.
                        category.isLocked = cursor.getInt(cursor.getColumnIndexOrThrow("isLocked")) != 0

                        list.add(category)
                    } while (cursor.moveToNext())
                }
            } finally {
                cursor.close()
            }
            return list
        }


        /**
         * Types 1, 2 and 3 pick the movie, series and tv prefixes, and any other type gives an
         * empty key. A null playlistKey is interpolated as the text null, so type 2 with a null
         * key and id 7 gives show_cat_series_null_7.
         */
        fun getKeyForPrefsNamed(type: Int, playlistKey: String?, categoryId: String): String {
            return when (type) {
                1 -> "show_cat_movies_${playlistKey}_${categoryId}"
                2 -> "show_cat_series_${playlistKey}_${categoryId}"
                3 -> "show_cat_tvs_${playlistKey}_${categoryId}"
                else -> ""
            }
        }

        fun newMyCategory(id:String, name:String,type:Int): Category
        {
            val cat = Category()
            cat.categoryName = name
            cat.type = type
            cat.categoryId = id
            cat.isMyCategory = true

            // App.playlist may be null, which puts null into the key as shown above.
            val prefsKey =  getKeyForPrefsNamed(type, App.playlist?.key, id)
            var shown = App.prefsX?.showCategory(prefsKey)
            MyUtils.log("key = $prefsKey    value = $shown")
            // A missing prefs store or a null result counts as shown, so the category starts
            // unlocked; only a stored false locks it.
            shown = shown?:true
            cat.isLocked = !shown

            MyUtils.log("c.isLocked "+cat.isLocked)
            return  cat
        }
    }
}
