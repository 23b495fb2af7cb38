/*
 * Marks a method as an event handler for a numeric tag; runtime retention lets reflection find it.
 */
package business.surdoc.utils.rxbus.annotation;

import business.surdoc.utils.rxbus.event.EventThread;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {

    int tag();

    /**
     * Without a value, the handler runs on the main thread.
     */
    EventThread thread() default EventThread.MAIN_THREAD;
}
