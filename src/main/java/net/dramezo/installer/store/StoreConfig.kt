package net.dramezo.installer.store

import java.util.Locale

class StoreConfig {
    companion object{
        // Russian locales get the Russian catalogue, all others the English one
        fun getStoreUrl(locale: Locale):String{
            if(locale.language.equals("ru"))
                return "https://store.example/api/store.json"
            else return "https://store.example/api/store_en.json"
        }
    }


}
