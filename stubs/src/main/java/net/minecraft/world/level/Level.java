// Stand-in for Minecraft 1.20.1's Level: its game time.
package net.minecraft.world.level;

public class Level {
    private long gameTime;

    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }
}
