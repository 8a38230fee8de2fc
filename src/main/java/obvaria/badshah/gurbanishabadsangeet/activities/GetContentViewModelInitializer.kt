/*
 * Wraps Koin's getViewModel lookup as a function object. Each invoke asks the lifecycle owner for
 * a GetContentViewModel and passes the optional qualifier and parameters through unchanged, so it
 * can serve as a lazy initializer.
 */
package obvaria.badshah.gurbanishabadsangeet.activities

import androidx.lifecycle.LifecycleOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import obvaria.badshah.gurbanishabadsangeet.viewModels.GetContentViewModel

class GetContentViewModelInitializer(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> GetContentViewModel {
    override fun invoke(): GetContentViewModel = owner.getViewModel(
        GetContentViewModel::class, qualifier, parameters
    )
}
