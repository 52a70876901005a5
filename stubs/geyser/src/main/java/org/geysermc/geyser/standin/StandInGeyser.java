// Stand-in for Geyser's host: loads extension jars by their extension.yml, fires their events and reports the outcome.
package org.geysermc.geyser.standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.geysermc.event.subscribe.Subscribe;
import org.geysermc.geyser.api.GeyserApi;
import org.geysermc.geyser.api.entity.custom.CustomEntityDefinition;
import org.geysermc.geyser.api.entity.data.GeyserEntityDataType;
import org.geysermc.geyser.api.entity.data.GeyserEntityDataTypes;
import org.geysermc.geyser.api.entity.type.GeyserEntity;
import org.geysermc.geyser.api.event.java.ServerSpawnEntityEvent;
import org.geysermc.geyser.api.event.lifecycle.GeyserDefineEntitiesEvent;
import org.geysermc.geyser.api.extension.Extension;
import org.geysermc.geyser.api.extension.ExtensionLogger;
import org.yaml.snakeyaml.Yaml;

/**
 * The host: {@code new StandInGeyser()} becomes {@link GeyserApi#api()} until {@link #close()}.
 * Load extensions with {@link #loadFolder}, {@link #loadJar} or {@link #load}, then fire
 * {@link #fireDefineEntities()} and {@link #fireSpawn(UUID)}.
 */
public final class StandInGeyser implements GeyserApi, AutoCloseable {
    private static volatile StandInGeyser current;
    private static final Map<Extension, ExtensionLogger> LOGGERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<Extension, String> names = new LinkedHashMap<>();
    private final List<CustomEntityDefinition> definitions = new ArrayList<>();
    private final Set<UUID> bedrockPlayers = ConcurrentHashMap.newKeySet();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<URLClassLoader> loaders = new ArrayList<>();

    /** A definition made by {@link CustomEntityDefinition#of(String)}. */
    public record Definition(String identifier) implements CustomEntityDefinition {
    }

    /** What a spawn event was left holding; overrides are those set through its pre-spawn consumer. */
    public record SpawnResult(UUID uuid, boolean cancelled, CustomEntityDefinition definition,
            Map<GeyserEntityDataType<?>, Object> overrides) {
        public Float scale() {
            return (Float) this.overrides.get(GeyserEntityDataTypes.SCALE);
        }
    }

    public StandInGeyser() {
        current = this;
    }

    public static StandInGeyser current() {
        return current;
    }

    /** The logger of an extension: prints "[name] message" to standard output and to {@link #log()}. */
    public static ExtensionLogger loggerOf(Extension extension) {
        ExtensionLogger logger = LOGGERS.get(extension);
        return logger != null ? logger
                : message -> System.out.println("[" + extension.getClass().getSimpleName() + "] " + message);
    }

    /** Loads every *.jar of the folder, in name order. */
    public List<Extension> loadFolder(Path folder) throws IOException {
        List<Path> jars;
        try (Stream<Path> files = Files.list(folder)) {
            jars = files.filter(p -> p.getFileName().toString().endsWith(".jar")).sorted().toList();
        }
        List<Extension> loaded = new ArrayList<>();
        for (Path jar : jars) {
            loaded.add(loadJar(jar));
        }
        return loaded;
    }

    /** Loads one extension jar: its extension.yml names the main class ({@code main}) and the name ({@code name}, else {@code id}). */
    public Extension loadJar(Path jar) throws IOException {
        Map<?, ?> yml;
        try (JarFile file = new JarFile(jar.toFile())) {
            JarEntry entry = file.getJarEntry("extension.yml");
            if (entry == null) {
                throw new IOException(jar + ": no extension.yml");
            }
            try (InputStream in = file.getInputStream(entry)) {
                yml = new Yaml().load(in) instanceof Map<?, ?> map ? map : Map.of();
            }
        }
        Object main = yml.get("main");
        if (main == null) {
            throw new IOException(jar + ": extension.yml has no main");
        }
        Object name = yml.get("name") != null ? yml.get("name") : yml.get("id");
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, StandInGeyser.class.getClassLoader());
        this.loaders.add(loader);
        try {
            return load(Class.forName(main.toString(), true, loader),
                    name != null ? name.toString() : jar.getFileName().toString());
        } catch (ClassNotFoundException e) {
            throw new IOException(jar + ": main class " + main + " not found", e);
        }
    }

    /** Loads an extension whose main class is already loaded (e.g. on the test classpath). */
    public Extension load(Class<?> mainClass, String name) {
        if (!Extension.class.isAssignableFrom(mainClass)) {
            throw new IllegalArgumentException(mainClass.getName() + " does not implement Extension");
        }
        Extension extension;
        try {
            extension = (Extension) mainClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + mainClass.getName(), e);
        }
        LOGGERS.put(extension, message -> {
            String line = "[" + name + "] " + message;
            this.log.add(line);
            System.out.println(line);
        });
        this.names.put(extension, name);
        return extension;
    }

    /** Fires GeyserDefineEntitiesEvent; returns the definitions registered during it. */
    public List<CustomEntityDefinition> fireDefineEntities() {
        List<CustomEntityDefinition> registered = new ArrayList<>();
        fire((GeyserDefineEntitiesEvent) definition -> registered.add(Objects.requireNonNull(definition, "definition")));
        this.definitions.addAll(registered);
        return List.copyOf(registered);
    }

    /** Fires ServerSpawnEntityEvent for an entity; its pre-spawn consumer runs unless the event was cancelled. */
    public SpawnResult fireSpawn(UUID uuid) {
        Spawn event = new Spawn(uuid);
        fire(event);
        Map<GeyserEntityDataType<?>, Object> overrides = new LinkedHashMap<>();
        if (!event.cancelled && event.consumer != null) {
            event.consumer.accept(new GeyserEntity() {
                @Override
                public <T> void override(GeyserEntityDataType<T> type, T value) {
                    overrides.put(type, type.type().cast(value));
                }
            });
        }
        return new SpawnResult(uuid, event.cancelled, event.definition, Collections.unmodifiableMap(overrides));
    }

    public void setBedrockPlayer(UUID uuid, boolean bedrock) {
        if (bedrock) {
            this.bedrockPlayers.add(uuid);
        } else {
            this.bedrockPlayers.remove(uuid);
        }
    }

    @Override
    public boolean isBedrockPlayer(UUID uuid) {
        // Answers only from the set filled by setBedrockPlayer, not from connected Bedrock
        // sessions as Geyser does. A null UUID gives false.
        return uuid != null && this.bedrockPlayers.contains(uuid);
    }

    public List<Extension> extensions() {
        return List.copyOf(this.names.keySet());
    }

    /** Every definition registered by the define events fired so far. */
    public List<CustomEntityDefinition> definitions() {
        return List.copyOf(this.definitions);
    }

    /** Every line the loaded extensions logged, with its "[name] " prefix. */
    public List<String> log() {
        return List.copyOf(this.log);
    }

    /** Stops being {@link GeyserApi#api()} and closes the jars' class loaders. */
    @Override
    public void close() throws IOException {
        if (current == this) {
            current = null;
        }
        for (URLClassLoader loader : this.loaders) {
            loader.close();
        }
    }

    private void fire(Object event) {
        for (Map.Entry<Extension, String> extension : this.names.entrySet()) {
            for (Method method : extension.getKey().getClass().getMethods()) {
                if (!method.isAnnotationPresent(Subscribe.class) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                try {
                    method.invoke(extension.getKey(), event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException cause ? cause
                            : new IllegalStateException(extension.getValue() + ": " + method.getName() + " failed", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static final class Spawn implements ServerSpawnEntityEvent {
        private final UUID uuid;
        private boolean cancelled;
        private CustomEntityDefinition definition;
        private Consumer<GeyserEntity> consumer;

        private Spawn(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public UUID uuid() {
            return this.uuid;
        }

        @Override
        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void definition(CustomEntityDefinition definition) {
            this.definition = definition;
        }

        @Override
        public void preSpawnConsumer(Consumer<GeyserEntity> consumer) {
            this.consumer = consumer;
        }
    }

    /** Loads the extensions of args[0] (default "extensions"), fires the define event and prints what was registered. */
    public static void main(String[] args) throws IOException {
        Path folder = Path.of(args.length > 0 ? args[0] : "extensions");
        if (!Files.isDirectory(folder)) {
            System.err.println("No extensions folder: " + folder.toAbsolutePath());
            System.exit(1);
        }
        try (StandInGeyser geyser = new StandInGeyser()) {
            geyser.loadFolder(folder);
            System.out.println("Loaded " + geyser.names.size() + " extension(s) from " + folder + ": "
                    + String.join(", ", geyser.names.values()));
            System.out.println("GeyserDefineEntitiesEvent: " + geyser.fireDefineEntities().size()
                    + " custom entities registered.");
        }
    }
}
