/*
 * Collects typed ViewModel initializers in order and packs them into one factory.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class ViewModelInitializers {

    private val initializers = mutableListOf<Initializer<*>>()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: InitializerScope.() -> T) {
        // A class registered twice is simply appended again.
        initializers.add(Initializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory = InitializerFactory(*initializers.toTypedArray())
}
