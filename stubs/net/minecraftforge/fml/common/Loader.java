package net.minecraftforge.fml.common;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Stand-in for Forge 1.12.2's Loader (not Forge): loads a {@link Mod} class once, as FML does
 * (constructs it, then hands its {@link Mod.EventHandler} methods the lifecycle event), and tells
 * which mods are loaded.
 */
public class Loader {
    private static final Map<String, Object> MODS = new HashMap<>();

    /** Stand-in only: loads {@code modClass} unless a mod of its id is loaded; returns the mod. */
    public static Object load(Class<?> modClass) throws ReflectiveOperationException {
        String modid = modClass.getAnnotation(Mod.class).modid();
        Object mod = MODS.get(modid);
        if (mod == null) {
            mod = modClass.getConstructor().newInstance();
            MODS.put(modid, mod);
            for (Method method : modClass.getMethods()) {
                if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes()[0] == FMLPreInitializationEvent.class) {
                    method.invoke(mod, new FMLPreInitializationEvent());
                }
            }
        }
        return mod;
    }

    public static boolean isModLoaded(String modid) {
        return MODS.containsKey(modid);
    }
}
