// Stand-in (stub-only) for the loader's mod loading: boots the host, checks the mod against the
// META-INF/mods.toml descriptors, constructs it and posts the loading events on its mod bus.
package net.minecraftforge.fml;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.Registry;
import net.minecraft.locale.Language;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import sonar.fluxnetworks.FluxNetworks;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private ModLoader() {
    }

    /**
     * Loads the @Mod class with the host and the given other mods present; returns the mod
     * instance. The game loads a mod once: a second load registers its screens again, which the game refuses.
     */
    public static Object load(Class<?> modClass, String... otherPresentMods) {
        FluxNetworks.bootstrap();
        ClassLoader loader = modClass.getClassLoader();
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
        }
        if (!declaredModIds(loader).contains(mod.value())) {
            throw new IllegalStateException("No META-INF/mods.toml declares the mod id " + mod.value());
        }
        Set<String> loaded = new LinkedHashSet<>(List.of("minecraft", "forge", FluxNetworks.MODID, mod.value()));
        Collections.addAll(loaded, otherPresentMods);
        ModList.get().setLoaded(loaded);

        IEventBus bus = IEventBus.create();
        FMLJavaModLoadingContext.setModEventBus(bus);
        Object instance;
        try {
            instance = modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + mod.value() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod " + mod.value() + " cannot be constructed", e);
        }
        // Only these four registries get a RegisterEvent, in this order; the loader fires one for
        // every registry.
        for (Registry<?> registry : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS,
                ForgeRegistries.BLOCK_ENTITY_TYPES, ForgeRegistries.MENU_TYPES)) {
            bus.post(new RegisterEvent(registry));
        }
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        // The loader's own capability.
        capabilities.register(IEnergyStorage.class);
        bus.post(capabilities);
        // Dispatched in turn on this thread; the loader dispatches setup events to mods in
        // parallel.
        bus.post(new FMLCommonSetupEvent());
        FluxNetworks.CREATIVE_TAB.getDisplayItems().clear();
        bus.post(new BuildCreativeModeTabContentsEvent(FluxNetworks.CREATIVE_TAB));
        // Posted on every load; the loader posts client setup only on a physical client.
        bus.post(new FMLClientSetupEvent());
        for (String modId : loaded) {
            loadLanguage(loader, modId);
        }
        return instance;
    }

    /** The modId of every [[mods]] entry of every META-INF/mods.toml on the class path. */
    private static Set<String> declaredModIds(ClassLoader loader) {
        Set<String> ids = new LinkedHashSet<>();
        for (URL url : resources(loader, "META-INF/mods.toml")) {
            String section = "";
            for (String line : read(url).split("\\R")) {
                String trimmed = line.trim();
                if (trimmed.startsWith("[")) {
                    section = trimmed;
                }
                // A line-wise regex, not a TOML parser: only modId = "..." lines under [[mods]]
                // count.
                Matcher matcher = MOD_ID.matcher(line);
                if (section.equals("[[mods]]") && matcher.find()) {
                    ids.add(matcher.group(1));
                }
            }
        }
        return ids;
    }

    private static void loadLanguage(ClassLoader loader, String modId) {
        for (URL url : resources(loader, "assets/" + modId + "/lang/en_us.json")) {
            Map<String, String> entries = new Gson().fromJson(read(url), new TypeToken<Map<String, String>>() {}.getType());
            // Merged straight into the global Language; the game builds languages from resource
            // packs on reload.
            Language.getInstance().putAll(entries);
        }
    }

    private static List<URL> resources(ClassLoader loader, String name) {
        try {
            return Collections.list(loader.getResources(name));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list " + name, e);
        }
    }

    private static String read(URL url) {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + url, e);
        }
    }
}
