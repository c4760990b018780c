// The start: boots the host with the mods on the class path, shows the title screen, enters a world
// with a player holding an enchanted blade beside a drive, a judgement cut, a slash effect and a
// dropped blade, ticks and renders frames, draws the blade in the inventory, reloads resources and
// logs out, printing what was drawn. Options: --assets DIR, --oculus, --ticex, --shader-pack,
// --frames N, --slash-texture NAMESPACE:PATH (registered as an add-on mod would, by the mod's API).
package host;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.ConcentrationRank;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.entity.EntityDrive;
import mods.flammpfeil.slashblade.entity.EntityJudgementCut;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.registry.slashblade.RenderDefinition;
import mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Path assets = null;
        boolean oculus = false;
        boolean ticex = false;
        boolean shaderPack = false;
        int frames = 2;
        String slashTexture = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--assets" -> assets = Path.of(args[++i]);
                case "--oculus" -> oculus = true;
                case "--ticex" -> ticex = true;
                case "--shader-pack" -> oculus = shaderPack = true;
                case "--frames" -> frames = Integer.parseInt(args[++i]);
                case "--slash-texture" -> slashTexture = args[++i];
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        GameHost host = GameHost.start(new GameHost.Options(assets, oculus, ticex, shaderPack));
        System.out.println("== Title screen, first tick");
        host.openScreen(new TitleScreen());
        host.tick();
        if (slashTexture != null) {
            Class.forName("cn.renralia.a_belated_gift.api.client.SlashEffectRenderRegistry")
                    .getMethod("registerTexture", ResourceLocation.class, int.class, Predicate.class, ResourceLocation.class)
                    .invoke(null, new ResourceLocation("example", "slash"), 0, (Predicate<Object>) effect -> true,
                            new ResourceLocation(slashTexture));
        }

        System.out.println("== Entering a world where the server knows one named blade");
        BladeModelManager.CLIENT_REGISTRY.register(new ResourceLocation("example", "named_blade"),
                new SlashBladeDefinition(new ResourceLocation("example", "named_blade"), new RenderDefinition(
                        SlashBlade.prefix("model/named/blade.obj"), SlashBlade.prefix("model/named/blade.png"))));
        LocalPlayer player = host.joinWorld();
        ItemStack blade = new ItemStack(ticex ? host.ticexBlade : host.blade);
        blade.m_41784_().m_128359_("Enchantments", "sharpness");
        player.setMainHandItem(blade);
        ConcentrationRank rank = new ConcentrationRank();
        player.attachCapability(CapabilityConcentrationRank.RANK_POINT, rank);
        place(host.spawn(new EntityDrive(host.level())), 0, 1, 3);
        place(host.spawn(new EntityJudgementCut(host.level())), 0, 0, 8);
        place(host.spawn(new EntitySlashEffect(host.level())), 1, 1, 2);
        host.spawn(new ItemEntity(host.level(), 2, 0, 2, new ItemStack(host.blade)));
        host.tick();
        rank.addRankPoint(host.level().m_46467_(), 250);
        for (int frame = 1; frame <= frames; frame++) {
            host.tick();
            print("Frame " + frame, host.renderFrame(0.5F));
        }
        System.out.println("== The held blade's MMD pose was computed " + host.layer.motionPlayer.computedPoses
                + " times in " + frames + " frames; the others came from the pose cache");
        print("The blade in the inventory", host.renderItem(blade, ItemDisplayContext.GUI));

        System.out.println("== Reloading resources");
        host.reloadResources();
        host.tick();
        System.out.println("== Logging out");
        host.logout();
        host.tick();
    }

    private static void place(Entity entity, double x, double y, double z) {
        entity.m_6034_(x, y, z);
    }

    private static void print(String title, List<DrawLog.Draw> draws) {
        System.out.println("== " + title + ": " + draws.size() + " draws");
        draws.forEach(draw -> System.out.println("   " + draw));
    }
}
