/*
 * Runs three network calls through the API service, subscribing on the IO scheduler and then
 * applying the injected scheduler transformer. Each success is posted to that call's own LiveData,
 * and every failure posts its message to the shared errorMessage, so observers cannot tell which
 * call failed. Subscriptions go into one CompositeDisposable, which is cleared when the ViewModel
 * is cleared so pending calls stop delivering.
 */
package obvaria.badshah.gurbanishabadsangeet.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import obvaria.badshah.gurbanishabadsangeet.apiUtility.BasicApiService
import obvaria.badshah.gurbanishabadsangeet.apiUtility.RxSingleSchedulers
import obvaria.badshah.gurbanishabadsangeet.models.diggiLoginResponseModel.DiggiLoginResponse
import obvaria.badshah.pokemonvoices.models.diggiboxFileResponseModel.DiggiboxFileResponse

class GetContentViewModel(val apiService: BasicApiService, val schedulers: RxSingleSchedulers) :
    ViewModel() {
    val dataResponse = MutableLiveData<ResponseBody>()
    val digiboxFileResponse = MutableLiveData<DiggiboxFileResponse>()
    val digiboxLoginResponse = MutableLiveData<DiggiLoginResponse>()
    val errorMessage = MutableLiveData<String>()
    private val disposables = CompositeDisposable()

    fun getfinalUrl(url: String) {
        apiService.confirmUrl(url)
            .subscribeOn(Schedulers.io())
            .compose(schedulers.applySchedulers())
            .subscribe({
                // postValue is safe from any thread, but several posts made before the main thread
                // runs can coalesce, and only the last one is then delivered.
                dataResponse.postValue(it)
            }, {
                errorMessage.postValue(it.message)
            }).let { disposables.add(it) }
    }

    fun hitUrlToRectifyDigibox(url: String, header: String, map: HashMap<String, Any>) {
        apiService.hitUrlToRectifyDigibox(url, header, map)
            .subscribeOn(Schedulers.io())
            .compose(schedulers.applySchedulers())
            .subscribe({
                digiboxFileResponse.postValue(it)
            }, {
                errorMessage.postValue(it.message)
            }).let { disposables.add(it) }
    }

    fun hitDigiboxLogin(url: String, map: HashMap<String, Any>) {
        apiService.hitDigiboxLogin(url, map)
            .subscribeOn(Schedulers.io())
            .compose(schedulers.applySchedulers())
            .subscribe({
                digiboxLoginResponse.postValue(it)
            }, {
                errorMessage.postValue(it.message)
            }).let { disposables.add(it) }
    }

    override fun onCleared() {
        // clear disposes every pending subscription but keeps the container usable.
        disposables.clear()
    }
}
