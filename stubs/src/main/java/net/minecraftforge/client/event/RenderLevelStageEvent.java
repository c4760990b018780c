// Stand-in for Forge's RenderLevelStageEvent; its Stage is a class of constants, as in Forge.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Holds only the stage; Forge's also gives pose stack, camera and partial tick.
 */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;

    public RenderLevelStageEvent(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }

    public static class Stage {
        public static final Stage AFTER_ENTITIES = new Stage("after_entities");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
