package com.almedex.fadskit.config.state

import org.json.JSONObject

/**
 * Внутренний слой хранение данных для SDK.
 */
interface KeyValueStorage {
    /**
     * Сохраняет значение с указанным ключом
     * @param key ключ
     * @param value значение
     */
    fun putString(key: String, value: String)

    /**
     * Сохраняет значение с указанным ключом
     * @param key ключ
     * @param value значение
     */
    fun putBoolean(key: String, value: Boolean)

    /**
     * Сохраняет значение с указанным ключом
     * @param key ключ
     * @param value значение
     */
    fun putInt(key: String, value: Int)

    /**
     * Сохраняет значение с указанным ключом
     * @param key ключ
     * @param value значение
     */
    fun putLong(key: String, value: Long)

    /**
     * Возвращает сохраненную строку
     * @param key ключ
     */
    fun getString(key: String): String

    /**
     * Возвращает сохраненную булевое значение
     * @param key ключ
     */
    fun getBoolean(key: String): Boolean

    /**
     * Удаление
     * @param key ключ
     */
    fun remove(key: String)

    /**
     * Возвращает сохраненное int значение
     * @param key ключ
     */
    fun getInt(key: String): Int

    /**
     * Возвращает сохраненне long значение
     * @param key ключ
     */
    fun getLong(key: String): Long

    /** Возвращает true, если хранилище содержит значение с Id
     * @param key ключ
     * @return [Boolean] результат
     */
    fun contains(key: String): Boolean

    /** Возвращает карту всех элементов в хранилище
     * @return [Map] с парами ключ-значение
     */
    fun getAll(): Map<String, *>

    /** Возвращает JSON объект с данными хранилища
     * @return [JSONObject]
     */
    fun toJson(): JSONObject?

    /**
     * Записывает объект JSON в хранилище
     * @param json [JSONObject]
     * @return [Boolean] результат записи
     */
    fun putJson(json: JSONObject): Boolean

    /**
     * Очистить хранилище
     */
    fun clear()

    /**
     * Возвращает сохраненную строку
     */
    fun getStoredString(): String

    /**
     * Возвращает сохраненное Id
     */
    fun getStoredId(): String

    /**
     * Сохраняет строковое значение с указанным ключом
     * @param key ключ
     * @param id значение
     */
    fun storeValue(key: String, id: String)
}
