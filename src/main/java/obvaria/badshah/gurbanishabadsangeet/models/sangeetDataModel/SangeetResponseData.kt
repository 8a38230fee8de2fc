/*
 * Wraps a response's allData, which defaults to a new AllData().
 */
package obvaria.badshah.gurbanishabadsangeet.models.sangeetDataModel

data class SangeetResponseData(
    val allData: AllData = AllData()
)
