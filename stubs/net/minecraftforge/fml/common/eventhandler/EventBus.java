package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Forge 1.12.2's EventBus (not Forge): {@link #register} takes a class (its static
 * {@link SubscribeEvent} methods) or an object (its instance ones), once; {@link #post} calls the
 * listeners of the event's type by priority, skipping cancelled events unless they receiveCanceled.
 */
public class EventBus {
    private final Set<Object> targets = new HashSet<>();
    private final List<Object[]> listeners = new ArrayList<>();

    public void register(Object target) {
        if (!this.targets.add(target)) {
            return;
        }
        boolean isClass = target instanceof Class;
        for (Method method : (isClass ? (Class<?>) target : target.getClass()).getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == isClass) {
                this.listeners.add(new Object[] {isClass ? null : target, method});
            }
        }
        this.listeners.sort(Comparator.comparing(l -> ((Method) l[1]).getAnnotation(SubscribeEvent.class).priority()));
    }

    /** @return whether the event was cancelled */
    public boolean post(Event event) {
        for (Object[] listener : new ArrayList<>(this.listeners)) {
            Method method = (Method) listener[1];
            if (method.getParameterTypes()[0].isInstance(event) && (!event.isCanceled() || method.getAnnotation(SubscribeEvent.class).receiveCanceled())) {
                try {
                    method.invoke(listener[0], event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        return event.isCanceled();
    }
}
