/*
 * Checks that getStoreUrl gives store.json for a Russian locale and store_en.json for a German
 * one, both under StoreConfig.baseUrl.
 */
package net.dramezo.installer

import java.util.Locale
import net.dramezo.installer.store.StoreConfig
import org.junit.Assert.assertEquals
import org.junit.Test

class StoreConfigTest {
    @Test
    fun russianGetsTheRussianCatalogueAndAnyOtherTheEnglishOne() {
        assertEquals(StoreConfig.baseUrl + "/store.json", StoreConfig.getStoreUrl(Locale("ru", "RU")))
        assertEquals(StoreConfig.baseUrl + "/store_en.json", StoreConfig.getStoreUrl(Locale.GERMANY))
    }
}
