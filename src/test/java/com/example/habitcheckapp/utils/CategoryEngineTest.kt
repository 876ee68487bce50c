/*
 * Checks getCategory on package names. Matching ignores case, the first matching group wins when a
 * name fits several, and names that match no group, the empty name included, fall into Other.
 */
package com.example.habitcheckapp.utils

import com.example.habitcheckapp.utils.CategoryEngine.CATEGORY_GAMING
import com.example.habitcheckapp.utils.CategoryEngine.CATEGORY_OTHER
import com.example.habitcheckapp.utils.CategoryEngine.CATEGORY_PRODUCTIVITY
import com.example.habitcheckapp.utils.CategoryEngine.CATEGORY_SOCIAL
import com.example.habitcheckapp.utils.CategoryEngine.getCategory
import org.junit.Assert.assertEquals
import org.junit.Test

class CategoryEngineTest {

    @Test
    fun firstMatchingGroupWinsOnTheLowercasedName() {
        assertEquals(CATEGORY_SOCIAL, getCategory("com.WhatsApp"))
        // The name holds both a social word and a gaming word and comes out Social, so the social
        // group is checked before gaming.
        assertEquals(CATEGORY_SOCIAL, getCategory("com.youtube.game"))
        assertEquals(CATEGORY_GAMING, getCategory("com.mygame.puzzle"))
        assertEquals(CATEGORY_GAMING, getCategory("com.nianticlabs.pokemongo"))
        assertEquals(CATEGORY_PRODUCTIVITY, getCategory("com.google.android.apps.docs"))
        assertEquals(CATEGORY_OTHER, getCategory("com.android.chrome"))
        assertEquals(CATEGORY_OTHER, getCategory(""))
    }
}
