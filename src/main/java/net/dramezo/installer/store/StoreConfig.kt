package net.dramezo.installer.store

import java.util.Locale

/**
 * Holds only companion members; baseUrl is read again on every access, so later property changes
 * take effect.
 */
class StoreConfig {
    companion object{
        // The base of the store's addresses; the system property store.url moves it
        val baseUrl: String get() = System.getProperty("store.url") ?: "https://store.example/api"

        // Russian locales get the Russian catalogue, all others the English one
        fun getStoreUrl(locale: Locale):String{
            // Compares only the language, so ru-RU and ru-UA both get the Russian catalogue.
            if(locale.language.equals("ru"))
                return "$baseUrl/store.json"
            else return "$baseUrl/store_en.json"
        }
    }


}
