/*
 * Holds a file response: a list of Data entries and a status string.
 */
package obvaria.badshah.pokemonvoices.models.diggiboxFileResponseModel

import obvaria.badshah.gurbanishabadsangeet.models.diggiboxFileResponseModel.Data

data class DiggiboxFileResponse(
    val data: List<Data>,
    val status: String
)
