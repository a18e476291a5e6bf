/* Stand-in for the Weex engine (not served): marks a module method that the JS page may call. */
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /** true: the bridge runs the method on the main looper; false: on the JS thread. */
    boolean uiThread() default true;
}
