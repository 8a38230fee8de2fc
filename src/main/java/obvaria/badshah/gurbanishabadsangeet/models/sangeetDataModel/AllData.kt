/*
 * Bundles the gurbani and paath category lists, both empty unless given, so the class can be built
 * with no arguments.
 */
package obvaria.badshah.gurbanishabadsangeet.models.sangeetDataModel

import java.util.ArrayList

data class AllData(
    val gurbani: ArrayList<Gurbani> = arrayListOf(),
    val paath: ArrayList<Paath> = arrayListOf()
)
