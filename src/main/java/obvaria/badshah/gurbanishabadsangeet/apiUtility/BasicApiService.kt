/*
 * Declares the three Retrofit calls of the api layer, each answering as an RxJava Single. Every
 * call takes its full address through @Url, so one interface can reach any host. The GET returns
 * the body unparsed; the two POSTs send a map as the request body, one to log in to digibox and
 * one, with an Authorization header, to get a file.
 */
package obvaria.badshah.gurbanishabadsangeet.apiUtility

import io.reactivex.Single
import okhttp3.ResponseBody
import obvaria.badshah.gurbanishabadsangeet.models.diggiLoginResponseModel.DiggiLoginResponse
import obvaria.badshah.pokemonvoices.models.diggiboxFileResponseModel.DiggiboxFileResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface BasicApiService {

    @GET
    fun confirmUrl(@Url url: String): Single<ResponseBody>

    @POST
    fun hitUrlToRectifyDigibox(
        @Url url: String,
        @Header("Authorization") header: String,
        @Body map: HashMap<String, Any>
    ): Single<DiggiboxFileResponse>

    @POST
    fun hitDigiboxLogin(@Url url: String, @Body map: HashMap<String, Any>): Single<DiggiLoginResponse>
}
