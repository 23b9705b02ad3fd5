/*
 * Walks the target's class and its superclasses, stopping at the first class whose name starts
 * with "android.". Each declared field marked ViewInject is set to the view with that id in root.
 * Each method marked OnClick gets a click listener on every listed id that has a view, and the
 * listener calls the method with the clicked view. Members of superclasses are bound too, so a
 * base class's annotated fields are filled for every subclass.
 */
package com.obdatia.networkapp.xutils;

import android.view.View;

import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds the {@link ViewInject} fields and {@link OnClick} methods of a screen to the views of its
 * layout. Ids that match no view are skipped.
 */
public class ViewUtils {

    public static void inject(final Object target, View root) {
        // Stops before framework classes such as the support Fragment, so their members are never
        // scanned.
        for (Class<?> cls = target.getClass(); cls != null && !cls.getName().startsWith("android."); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // An id missing from the layout sets the field to null without an error.
                    field.set(target, root.findViewById(inject.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (final Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                // Lets private handlers be called from the listener.
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = root.findViewById(id);
                    // Ids with no view in this layout are skipped, so one handler can list views
                    // that only some layouts have.
                    if (view == null) {
                        continue;
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The handler must take exactly one View; any other signature
                                // makes invoke throw IllegalArgumentException at click time.
                                method.invoke(target, v);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            } catch (InvocationTargetException e) {
                                // Rethrows the handler's own exception rather than the reflection
                                // wrapper, so the real failure shows.
                                throw new RuntimeException(e.getCause());
                            }
                        }
                    });
                }
            }
        }
    }
}
