/*
 * Finds functions annotated with ksp.annotation.Test and writes a ksp.gen.TestCaseLoader class
 * whose load method registers one TestCase per function in Tests. Each case carries the
 * annotation's title argument, the name of the enclosing declaration and the function's simple
 * name, so TestCaseExecutor can later find and call it by reflection. init must run before
 * process, because process writes through the code generator that init stores.
 */
package ksp.compiler

import com.google.devtools.ksp.processing.CodeGenerator
import com.google.devtools.ksp.processing.Resolver
import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.processing.SymbolProcessorEnvironment
import com.google.devtools.ksp.symbol.KSAnnotated
import com.google.devtools.ksp.symbol.KSFunctionDeclaration
import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.CodeBlock
import com.squareup.kotlinpoet.FileSpec
import com.squareup.kotlinpoet.FunSpec
import com.squareup.kotlinpoet.TypeSpec
import com.squareup.kotlinpoet.ksp.writeTo

class TestSymbolProcessor : SymbolProcessor {
    /**
     * Set only by init; because the property is lateinit, calling process before init throws.
     */
    private lateinit var codeGenerator: CodeGenerator

    override fun process(resolver: Resolver): List<KSAnnotated> {
        val symbols = resolver.getSymbolsWithAnnotation("ksp.annotation.Test")
            .filterIsInstance<KSFunctionDeclaration>()
            .toList()
        // 后续轮次没有新的用例时不再重复生成入口类
        if (symbols.isEmpty()) return emptyList()

        // 生成主程序调用的入口类
        val fileSpec = FileSpec.builder(GENERATED_PACKAGE, LOADER_CLASS_NAME).apply {
            addType(
                TypeSpec.classBuilder(LOADER_CLASS_NAME).addFunction(
                    FunSpec.builder("load").addCode(
                        CodeBlock.builder().apply {
                            for (symbol in symbols) {
                                // Matches by short name only, so any annotation named Test
                                // qualifies.
                                val annotation = symbol.annotations.find {
                                    it.shortName.getShortName() == "Test"
                                }
                                // Throws if no title argument is found or its value is not a
                                // String.
                                val name = annotation!!.arguments.find { it.name!!.getShortName() == "title" }!!.value as String
                                // Drops the last segment of the qualified name, e.g.
                                // a.b.Helper.run gives a.b.Helper, the class name that
                                // Class.forName later resolves.
                                val className = symbol.qualifiedName!!.getQualifier()
                                val funName = symbol.simpleName.getShortName()
                                addStatement(
                                    "%T.addCase(%T(%S, %S, %S))",
                                    ClassName("ksp", "Tests"),
                                    ClassName("ksp", "TestCase"),
                                    name,
                                    className,
                                    funName
                                )
                            }
                        }.build()
                    ).build()
                ).build()
            )
        }.build()
        // The true argument marks the file as aggregating, since one file is built from every
        // annotated function rather than from a single source.
        fileSpec.writeTo(codeGenerator, true)

        // No symbols are deferred to a later round.
        return emptyList()
    }

    /**
     * TestProcessor.create calls this right after construction.
     */
    fun init(environment: SymbolProcessorEnvironment) {
        codeGenerator = environment.codeGenerator
    }

    companion object {
        private const val GENERATED_PACKAGE = "ksp.gen"
        private const val LOADER_CLASS_NAME = "TestCaseLoader"
    }
}
