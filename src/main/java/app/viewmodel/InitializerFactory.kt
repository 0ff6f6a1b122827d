/*
 * Builds ViewModels from a fixed list of class-to-lambda entries. create takes the first entry
 * whose class equals the requested class and runs its lambda with a fresh InitializerScope. A
 * class with no entry throws IllegalArgumentException.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class Initializer<T : ViewModel>(val clazz: Class<T>, val initializer: InitializerScope.() -> T)

class InitializerScope

class InitializerFactory(private vararg val initializers: Initializer<*>) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The match is by class equality, so a subclass of a registered class finds no entry; with
        // duplicate entries, the earliest wins.
        val match = initializers.firstOrNull { it.clazz == modelClass }
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        @Suppress("UNCHECKED_CAST")
        return match.initializer(InitializerScope()) as T
    }
}
