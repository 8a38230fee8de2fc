/*
 * Declares the Koin graph: one OkHttpClient is injected into one Retrofit with Gson conversion and
 * RxJava2 call adapters, which creates BasicApiService; the view model module resolves its two
 * constructor arguments from this graph.
 */
package obvaria.badshah.gurbanishabadsangeet.apiUtility

import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import obvaria.badshah.gurbanishabadsangeet.viewModels.GetContentViewModel

// Each call names its full address; the base address is only Retrofit's default
val networkModule = module {
    single { OkHttpClient.Builder().build() }
    single {
        Retrofit.Builder()
            .baseUrl("https://api.digiboxx.com/")
            .client(get())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
    // Singles are created lazily on first get and then shared by every caller.
    single { get<Retrofit>().create(BasicApiService::class.java) }
    single { RxSingleSchedulers() }
}

val viewModelModule = module {
    viewModel { GetContentViewModel(get(), get()) }
}
