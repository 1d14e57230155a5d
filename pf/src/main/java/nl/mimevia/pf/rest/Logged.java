/*
 * Name-binding marker: JAX-RS applies a filter bearing it, such as LoggingFilter, only to resource
 * classes or methods that bear it too.
 */
package nl.mimevia.pf.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.NameBinding;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@NameBinding
public @interface Logged {
}
