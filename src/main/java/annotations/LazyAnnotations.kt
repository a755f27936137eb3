/*
 * Presents a Java element's annotations as resolved annotation descriptors, resolving each one
 * lazily and only once. Iteration and name lookup both go through the memoized mapping, and an
 * annotation found through JavaAnnotationMapper is added to the results or used as a fallback.
 */
package annotations

import builtins.BuiltInNames
import descriptors.AnnotationDescriptor
import descriptors.Annotations
import javamodel.JavaAnnotation
import javamodel.JavaAnnotationOwner
import mapping.JavaAnnotationMapper
import names.FqName

class LazyAnnotations(
    private val c: LazyJavaResolverContext,
    private val annotationOwner: JavaAnnotationOwner,
    private val fromSource: Boolean = false
) : Annotations {

    /**
     * Caches one result per JavaAnnotation, null results included, so repeated iteration or lookup
     * does not resolve the same annotation again.
     */
    private val annotationCache = c.components.storageManager.createNullableMemoizedFunction { annotation: JavaAnnotation ->
        JavaAnnotationMapper.mapOrResolveJavaAnnotation(annotation, c, fromSource)
    }

    override fun iterator(): Iterator<AnnotationDescriptor> {
        // The mapped annotation goes after the owner's own ones, and filterNotNull drops any null
        // from either source.
        return annotationOwner.annotations.asSequence()
            .map(annotationCache)
            .plus(
                JavaAnnotationMapper.findMappedJavaAnnotation(BuiltInNames.FqNames.mappedAnnotationName, annotationOwner, c)
            )
            .filterNotNull()
            .iterator()
    }

    override fun findAnnotation(fqName: FqName): AnnotationDescriptor? {
        val annotation = annotationOwner.findAnnotation(fqName)
        val found = if (annotation != null) {
            annotationCache(annotation)
        } else {
            null
        }
        // 캐시에서 얻지 못하면 매핑된 어노테이션으로 대체
        return found ?: JavaAnnotationMapper.findMappedJavaAnnotation(fqName, annotationOwner, c)
    }

    override fun hasAnnotation(fqName: FqName): Boolean = super.hasAnnotation(fqName)

    override fun isEmpty(): Boolean {
        // An owner whose annotations all map to null still counts as non-empty here.
        return annotationOwner.annotations.isEmpty() && !annotationOwner.hasMappedAnnotation()
    }
}
