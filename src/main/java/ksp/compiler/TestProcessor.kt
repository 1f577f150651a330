/*
 * KSP entry point: create builds a TestSymbolProcessor and calls init at once, so the code
 * generator is set before process runs.
 */
package ksp.compiler

import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.processing.SymbolProcessorEnvironment
import com.google.devtools.ksp.processing.SymbolProcessorProvider

class TestProcessor : SymbolProcessorProvider {

    override fun create(environment: SymbolProcessorEnvironment): SymbolProcessor = TestSymbolProcessor().also {
        it.init(environment)
    }
}
