package obvaria.badshah.gurbanishabadsangeet.apiUtility

import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

// Delivers the answers of the api calls on the main thread
class RxSingleSchedulers {
    fun <T> applySchedulers(): SingleTransformer<T, T> =
        SingleTransformer { single -> single.observeOn(AndroidSchedulers.mainThread()) }
}
