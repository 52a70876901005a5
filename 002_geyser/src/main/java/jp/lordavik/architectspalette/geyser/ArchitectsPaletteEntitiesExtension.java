/*
 * Registers one custom Bedrock entity definition per creature id in a scale table when Geyser
 * defines entities, then rewrites matching server spawns to use that definition and scale. The two
 * handlers share the definitions map, so spawn handling finds no replacement until registration
 * has run. Each spawn decision reads JVM system properties keyed by the entity UUID: one can hide
 * the entity, and the other names its creature id.
 */
package jp.lordavik.architectspalette.geyser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.geysermc.event.subscribe.Subscribe;
import org.geysermc.geyser.api.entity.custom.CustomEntityDefinition;
import org.geysermc.geyser.api.entity.data.GeyserEntityDataTypes;
import org.geysermc.geyser.api.event.java.ServerSpawnEntityEvent;
import org.geysermc.geyser.api.event.lifecycle.GeyserDefineEntitiesEvent;
import org.geysermc.geyser.api.extension.Extension;

public final class ArchitectsPaletteEntitiesExtension implements Extension {
    /**
     * For an entity with UUID U, the property named BASE_PROPERTY + U holds its creature id, and
     * VISUAL_PROPERTY + U holds a visibility flag.
     */
    private static final String BASE_PROPERTY = "architectspalette.creature.";
    private static final String VISUAL_PROPERTY = BASE_PROPERTY + "visual.";

    /**
     * Keys decide which creature ids get registered, and values set their Bedrock scale, for
     * example reef_snapper spawns at 1.15.
     */
    private static final Map<String, Float> CREATURE_SCALES = Map.ofEntries(
            Map.entry("petal_pip", 0.72f),
            Map.entry("dew_wing", 0.62f),
            Map.entry("mossback_fawn", 0.88f),
            Map.entry("bloomtail_fox", 0.90f),
            Map.entry("grove_shell", 1.00f),
            Map.entry("pollen_ram", 1.08f),
            Map.entry("thornling", 0.88f),
            Map.entry("root_mauler", 1.12f),
            Map.entry("spore_mantis", 1.02f),
            Map.entry("briar_wraith", 0.92f),
            Map.entry("sakura_guardian", 1.85f),
            Map.entry("coral_puff", 0.70f),
            Map.entry("sunscale_gecko", 0.72f),
            Map.entry("lagoon_otter", 0.88f),
            Map.entry("palmback_tortoise", 1.08f),
            Map.entry("tidehorn_crab", 1.02f),
            Map.entry("mirage_serval", 1.00f),
            Map.entry("reef_snapper", 1.15f),
            Map.entry("dune_stalker", 1.04f),
            Map.entry("ember_wasp", 0.90f),
            Map.entry("abyss_siren", 1.06f),
            Map.entry("solar_leviathan", 1.95f),
            Map.entry("acorn_sprite", 0.62f),
            Map.entry("lantern_moth", 0.68f),
            Map.entry("orchard_boarling", 0.86f),
            Map.entry("maple_stag", 1.12f),
            Map.entry("harvest_raccoon", 0.92f),
            Map.entry("amber_owl", 0.88f),
            Map.entry("husk_gremlin", 0.88f),
            Map.entry("emberfang_wolf", 1.08f),
            Map.entry("scarecrow_reaper", 1.15f),
            Map.entry("rotcap_shambler", 1.12f),
            Map.entry("harvest_colossus", 2.00f),
            Map.entry("snowpuff", 0.68f),
            Map.entry("aurora_ermine", 0.76f),
            Map.entry("crystal_penguin", 0.82f),
            Map.entry("frosthorn_yak", 1.18f),
            Map.entry("moonice_owl", 0.90f),
            Map.entry("glacier_seal", 1.04f),
            Map.entry("rimefang_hound", 1.10f),
            Map.entry("shard_crawler", 1.08f),
            Map.entry("blizzard_wraith", 0.96f),
            Map.entry("starved_yeti", 1.28f),
            Map.entry("aurora_titan", 2.05f));

    /**
     * Filled by onDefineEntities and read by onServerSpawn; maps a bare creature id to its
     * registered definition.
     */
    private final Map<String, CustomEntityDefinition> definitions = new LinkedHashMap<>();

    @Subscribe
    public void onDefineEntities(GeyserDefineEntitiesEvent event) {
        // A repeated define event skips registration, so no id is registered twice.
        if (!this.definitions.isEmpty()) {
            return;
        }

        for (String id : CREATURE_SCALES.keySet()) {
            // The bare id gets the architects_palette namespace, for example snowpuff becomes
            // architects_palette:snowpuff.
            CustomEntityDefinition definition = CustomEntityDefinition.of("architects_palette:" + id);
            event.register(definition);
            this.definitions.put(id, definition);
        }
        this.logger().info("Registered 44 ArchitectsPalette custom Bedrock entities.");
    }

    @Subscribe
    public void onServerSpawn(ServerSpawnEntityEvent event) {
        // Per-entity creature ids and visibility flags are passed in through system properties keyed by UUID.
        if ("hide".equals(System.getProperty(VISUAL_PROPERTY + event.uuid()))) {
            // The hide check runs before the creature lookup, so a hidden entity is cancelled even
            // when it also has a creature id.
            event.setCancelled(true);
            return;
        }

        String creatureId = System.getProperty(BASE_PROPERTY + event.uuid());
        CustomEntityDefinition replacement = this.definitions.get(creatureId);
        // An unset property or an unknown id yields null here, and the spawn goes ahead unchanged.
        if (replacement == null) {
            return;
        }

        event.definition(replacement);
        // Every registered id has an entry in the table, for example glacier_seal gives 1.04.
        float scale = CREATURE_SCALES.getOrDefault(creatureId, 1.0f);
        // The scale is set through the pre-spawn consumer, which overrides the entity's SCALE data
        // when it spawns.
        event.preSpawnConsumer(entity -> entity.override(GeyserEntityDataTypes.SCALE, scale));
    }
}
